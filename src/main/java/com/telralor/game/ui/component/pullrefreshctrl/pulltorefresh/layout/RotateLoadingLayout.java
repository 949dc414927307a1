/*
 * Rotates the image of a pull-to-refresh loading header. While the user pulls, onPull turns the
 * image through its matrix around the drawable's centre, set by onDrawableSet. Once refreshing, a
 * looping animation spins it, and reset stops that animation and clears the matrix.
 */
package com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.PullToRefreshBase;
import com.telralor.game.zhaodd.R;

public class RotateLoadingLayout extends LoadingLayout {

	final static int ROTATE_DURATION = 1200;

	private final boolean rotateWhilePulling;
	private final Animation rotateAnimation;
	private final Matrix matrix;

	private float pivotX;
	private float pivotY;

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.ScrollDirection scrollDirection,
							   TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		// If the attribute at index 15 is absent, the image turns in step with the pull.
		rotateWhilePulling = attrs.getBoolean(15, true);

		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		matrix = new Matrix();
		imageView.setImageMatrix(matrix);

		// Rotates from 0 to 720 degrees about the view's centre, so each 1200 ms cycle makes two
		// full turns.
		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(ROTATE_DURATION);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}
	
	@Override
	public void onDrawableSet(final Drawable imageDrawable) {
		if (null != imageDrawable) {
			// A 48x48 drawable gives a pivot of (24, 24); a null drawable keeps the previous
			// pivot.
			pivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
			pivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
		}
	}

	@Override
	protected void onPull(float scaleOfLayout) {
		float angle;
		if (rotateWhilePulling) {
			// A scale of 0.5 gives 45 degrees.
			angle = scaleOfLayout * 90f;
		} else {
			//旋转角度限制在0到180度之间
			angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
		}		
		matrix.setRotate(angle, pivotX, pivotY);
		imageView.setImageMatrix(matrix);
	}

	@Override
	protected void refreshing() {
		imageView.startAnimation(rotateAnimation);
	}

	@Override
	protected void resetImpl() {
		// The animation is cleared first so the matrix reset leaves the image upright.
		imageView.clearAnimation();
		resetImageRotation();
	}

	private void resetImageRotation() {
		if (null != matrix) {
			matrix.reset();
			imageView.setImageMatrix(matrix);
		}
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}

	@Override
	protected void pullToRefreshImpl() {
		// NO-OP
	}

	@Override
	protected void releaseToRefreshImpl() {
		// NO-OP
	}
}
