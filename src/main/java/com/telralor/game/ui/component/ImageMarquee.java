/*
 * Items go into one horizontal LinearLayout inside the scroll view. A task posted every 50 ms
 * moves the scroll position by speed pixels and wraps around at either end. The scrolling flag
 * survives detaching: detach cancels the task, and reattaching reposts it if scrolling was
 * started.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向跑马灯: addItem 加入的视图排成一行, startScroll 后自动滚动, 到头后从另一端重新开始.
 * 方向: DIRECTION_RIGHT(1) 内容向右移, DIRECTION_LEFT(2) 内容向左移. 速度: 每50毫秒移动的像素.
 */
public class ImageMarquee extends HorizontalScrollView {
	public static final int DIRECTION_RIGHT = 1;
	public static final int DIRECTION_LEFT = 2;
	private static final int TICK_MS = 50;

	private LinearLayout itemsLayout;
	private int speed = 2;
	private int direction = DIRECTION_LEFT;
	private int viewMargin = 0;
	private boolean scrolling = false;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (!scrolling) {
				return;
			}
			// range is how far the row can scroll. When the items fit in the view it is zero or
			// less and nothing moves, but the task keeps polling, so scrolling begins once the
			// items grow wider.
			int range = itemsLayout.getWidth() - getWidth();
			if (range > 0) {
				// Example with range 500 and speed 2: moving left from scrollX 499 gives 501,
				// which wraps to 0. Moving right from 1 gives -1, which wraps to 500.
				int x = getScrollX() + (direction == DIRECTION_LEFT ? speed : -speed);
				if (x > range) {
					x = 0;
				} else if (x < 0) {
					x = range;
				}
				scrollTo(x, 0);
			}
			postDelayed(this, TICK_MS);
		}
	};

	public ImageMarquee(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void addItem(View view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Uses the current margin. setViewMargin updates items that were added earlier.
		lp.rightMargin = viewMargin;
		itemsLayout.addView(view, lp);
	}

	public void setScrollSpeed(int speed) {
		this.speed = speed;
	}

	public void setScrollDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * 项之间的间距(dp)
	 */
	public void setViewMargin(int margin) {
		// Converts dp to pixels, truncating any fraction: 8 dp at density 2.0 is 16 px.
		viewMargin = (int) (margin * getResources().getDisplayMetrics().density);
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			((LinearLayout.LayoutParams) child.getLayoutParams()).rightMargin = viewMargin;
			child.requestLayout();
		}
	}

	public void startScroll() {
		scrolling = true;
		// Removing any pending task first keeps repeated calls from stacking tasks, which would
		// multiply the speed.
		removeCallbacks(scrollTask);
		// If the view is not attached yet, onAttachedToWindow posts the task later, because the
		// flag is already set.
		if (isAttachedToWindow()) {
			postDelayed(scrollTask, TICK_MS);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrolling) {
			removeCallbacks(scrollTask);
			postDelayed(scrollTask, TICK_MS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling here stops the task from running on for a view that is no longer attached.
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
