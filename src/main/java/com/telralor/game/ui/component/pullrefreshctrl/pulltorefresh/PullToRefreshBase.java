/*
 * Runs the pull gesture for a header, a content view supplied by the subclass, and a footer,
 * stacked vertically. The header and footer start at zero height, and a pull is shown by changing
 * that height. onInterceptTouchEvent takes over a move once it passes the touch slop in a
 * direction the mode allows while the content is at that edge. onTouchEvent then maps finger
 * travel to pull distance and, on release, either starts refreshing or collapses. While
 * refreshing, touches go to the content until onRefreshComplete collapses the layout.
 */
package com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.layout.LoadingLayout;

/**
 * 下拉刷新 / 上拉加载的容器: 头部、可刷新的内容视图、尾部竖直排列.
 * 内容已到顶端时下拉拉出头部, 到底端时上拉拉出尾部; 拉够头部高度后松开进入刷新状态并回调监听,
 * 直到 onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Pull distance is finger travel divided by this, so the header grows at half the finger's
	 * speed.
	 */
	private static final float FRICTION = 2.0f;

	public enum Mode {
		DISABLED(0), PULL_FROM_START(1), PULL_FROM_END(2), BOTH(3);

		final int value;

		Mode(int value) {
			this.value = value;
		}

		/**
		 * Unknown values fall back to PULL_FROM_START rather than failing.
		 */
		public static Mode mapIntToValue(int value) {
			for (Mode m : values()) {
				if (m.value == value) {
					return m;
				}
			}
			return PULL_FROM_START;
		}

		/**
		 * Bit 1 allows pulling the header and bit 2 the footer, so BOTH allows both and DISABLED
		 * neither.
		 */
		public boolean showHeader() {
			return (value & 1) != 0;
		}

		public boolean showFooter() {
			return (value & 2) != 0;
		}
	}

	public enum ScrollDirection {
		VERTICAL
	}

	/** 头部样式, 目前只有一种 */
	public enum AnimationStyle {
		ROTATE
	}

	public interface OnRefreshListener {
		/**
		 * @param fromStart true: 下拉刷新; false: 上拉加载
		 */
		void onRefresh(PullToRefreshBase<?> view, boolean fromStart);
	}

	protected T refreshableView;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener refreshListener;
	private boolean refreshing = false;
	private boolean beingDragged = false;
	private boolean pullingFromStart = true;
	private float initialY;
	private int touchSlop;
	private int refreshHeight;

	/**
	 * Collapses a fling bounce unless a refresh or a new drag has started since it was posted.
	 */
	private final Runnable bounceBack = new Runnable() {
		@Override
		public void run() {
			if (!refreshing && !beingDragged) {
				setPull(0);
			}
		}
	};

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
		this(context, mode);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This is 60 dp in pixels; pulling this far and releasing starts a refresh.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		headerLayout = new LoadingLayout(context, Mode.PULL_FROM_START, getPullToRefreshScrollDirection(), null);
		footerLayout = new LoadingLayout(context, Mode.PULL_FROM_END, getPullToRefreshScrollDirection(), null);
		// This runs during the base-class constructor, so a subclass's own fields are not yet
		// initialised when createRefreshableView is called.
		refreshableView = createRefreshableView(context, attrs);

		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// A height of 0 with weight 1 gives the content all the space the header and footer do not
		// take.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public abstract ScrollDirection getPullToRefreshScrollDirection();

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setPull(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets the content handle the touch normally.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialY = ev.getY();
				beingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - initialY;
				// Once the slop is passed, a downward move pulls the header and an upward move
				// pulls the footer, but only if the mode allows it and the content is at that
				// edge; otherwise later moves keep checking.
				if (!beingDragged && Math.abs(dy) > touchSlop) {
					if (dy > 0 && mode.showHeader() && isReadyForPullStart()) {
						beingDragged = true;
						pullingFromStart = true;
					} else if (dy < 0 && mode.showFooter() && isReadyForPullEnd()) {
						beingDragged = true;
						pullingFromStart = false;
					}
				}
				break;
			default:
				// Up, cancel and any other action end a drag.
				beingDragged = false;
				break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing || !beingDragged) {
			return false;
		}

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Example: a finger 150 px below initialY gives a pull of 75; when pulling from
				// the start, negative moves clamp to 0, so reversing past the start does not open
				// the footer.
				int pull = (int) ((ev.getY() - initialY) / FRICTION);
				setPull(pullingFromStart ? Math.max(0, pull) : Math.min(0, pull));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				beingDragged = false;
				// The active layout's current height is the pulled distance; for example, with
				// refreshHeight 180 (60 dp at density 3), a height of 200 starts a refresh and 100
				// collapses.
				int pulled = ((LayoutParams) (pullingFromStart ? headerLayout : footerLayout).getLayoutParams()).height;
				if (pulled >= refreshHeight) {
					startRefreshing(pullingFromStart);
				} else {
					setPull(0);
				}
				return true;
			default:
				return true;
		}
	}

	/**
	 * 拉出的距离: 正数拉出头部, 负数拉出尾部, 0 收起.
	 */
	private void setPull(int distance) {
		// Only one of the header and footer can be open, because the other gets height 0.
		setLayoutHeight(headerLayout, Math.max(0, distance));
		setLayoutHeight(footerLayout, Math.max(0, -distance));
		LoadingLayout layout = distance >= 0 ? headerLayout : footerLayout;
		int length = Math.abs(distance);
		// A distance of zero resets the labels and icons of both layouts.
		if (length == 0) {
			headerLayout.reset();
			footerLayout.reset();
		} else {
			// The scale reaches 1 at the refresh threshold; for example, 90 of 180 px gives 0.5.
			layout.onPullScale((float) length / refreshHeight);
			if (length >= refreshHeight) {
				layout.releaseToRefresh();
			} else {
				layout.pullToRefresh();
			}
		}
	}

	private void setLayoutHeight(View layout, int height) {
		LayoutParams lp = (LayoutParams) layout.getLayoutParams();
		// Skips the layout request when the height is unchanged, since moves repeat the same value
		// often.
		if (lp.height != height) {
			lp.height = height;
			layout.setLayoutParams(lp);
		}
	}

	private void startRefreshing(boolean fromStart) {
		// Set before the listener call so that isRefreshing is true inside onRefresh and touches
		// are ignored until onRefreshComplete.
		refreshing = true;
		setPull(fromStart ? refreshHeight : -refreshHeight);
		(fromStart ? headerLayout : footerLayout).showRefreshing();
		if (refreshListener != null) {
			refreshListener.onRefresh(this, fromStart);
		}
	}

	/**
	 * 惯性滑到边缘: 按越界量短暂拉出头部或尾部, 随后弹回.
	 */
	void bounceEdge(int deltaY) {
		if (refreshing || beingDragged) {
			return;
		}
		// The distance opposes the overscroll and is clamped to half the refresh height; for
		// example, deltaY -40 gives a header pull of +40, and deltaY -500 with refreshHeight 180
		// gives 90.
		int distance = Math.max(-refreshHeight / 2, Math.min(refreshHeight / 2, -deltaY));
		if ((distance > 0 && mode.showHeader()) || (distance < 0 && mode.showFooter())) {
			setPull(distance);
			// Re-posting replaces any pending collapse, so repeated overscroll keeps the layout
			// open until 200 ms after the last one.
			removeCallbacks(bounceBack);
			postDelayed(bounceBack, 200);
		}
	}
}
