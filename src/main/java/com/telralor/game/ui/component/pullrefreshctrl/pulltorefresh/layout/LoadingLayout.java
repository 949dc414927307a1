/*
 * The header or footer shown while pulling: an icon and a label aligned to the bottom, so they
 * stay next to the content as the container grows this layout's height. The container calls
 * pullToRefresh, releaseToRefresh, showRefreshing and reset. Each sets the label for that state
 * and then calls an empty hook that subclasses can override to animate the icon. The constructor
 * picks the pull-down or pull-up texts from the mode.
 */
package com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.PullToRefreshBase;

/**
 * 下拉刷新的头部(或上拉的尾部): 图标加提示文字. 子类通过各 Impl 方法给图标加动画.
 */
public class LoadingLayout extends FrameLayout {
	protected final ImageView imageView;
	protected final Interpolator interpolator = new LinearInterpolator();
	private final TextView labelView;
	private final String pullLabel;
	private final String releaseLabel;
	private final String refreshingLabel;

	/**
	 * @param attrs 可为 null
	 */
	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.ScrollDirection scrollDirection,
						 TypedArray attrs) {
		super(context);
		// Only PULL_FROM_END gets the load-more texts; any other mode gets the refresh texts.
		boolean fromEnd = mode == PullToRefreshBase.Mode.PULL_FROM_END;
		pullLabel = fromEnd ? "上拉加载更多" : "下拉刷新";
		releaseLabel = fromEnd ? "松开加载更多" : "松开立即刷新";
		refreshingLabel = fromEnd ? "正在加载..." : "正在刷新...";

		LinearLayout inner = new LinearLayout(context);
		inner.setGravity(Gravity.CENTER);
		imageView = new ImageView(context);
		inner.addView(imageView);
		labelView = new TextView(context);
		labelView.setTextColor(0xFF666666);
		// A gap of 16 raw pixels, not scaled by density.
		labelView.setPadding(16, 0, 0, 0);
		labelView.setText(pullLabel);
		inner.addView(labelView);
		addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// Called from the constructor, so an override runs before the subclass's own fields are
		// initialised and must not rely on them; 0 means no icon.
		int resId = getDefaultDrawableResId();
		if (resId != 0) {
			Drawable drawable = context.getResources().getDrawable(resId);
			imageView.setImageDrawable(drawable);
			onDrawableSet(drawable);
		}
	}

	/**
	 * @param scale 拉出的距离与刷新所需距离之比
	 */
	public final void onPullScale(float scale) {
		// onPull receives values above 1 once the pull goes past the refresh distance.
		onPull(scale);
	}

	public final void pullToRefresh() {
		labelView.setText(pullLabel);
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		labelView.setText(releaseLabel);
		releaseToRefreshImpl();
	}

	public final void showRefreshing() {
		labelView.setText(refreshingLabel);
		refreshing();
	}

	public final void reset() {
		labelView.setText(pullLabel);
		resetImpl();
	}

	protected void onDrawableSet(Drawable imageDrawable) {
	}

	protected void onPull(float scaleOfLayout) {
	}

	protected void refreshing() {
	}

	protected void resetImpl() {
	}

	protected int getDefaultDrawableResId() {
		return 0;
	}

	protected void pullToRefreshImpl() {
	}

	protected void releaseToRefreshImpl() {
	}
}
