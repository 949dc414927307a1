package com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh;

/**
 * 把内部列表的越界滚动交给刷新控件: 惯性滑到顶端(或底端)时短暂拉出头部(或尾部)再弹回.
 */
public final class OverscrollHelper {

	private OverscrollHelper() {
	}

	public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
									boolean isTouchEvent) {
		// Drags are handled by the view's own touch handling; only flings reach the edge here.
		if (!isTouchEvent && deltaY != 0) {
			// Negative deltaY is overscroll past the top and pulls the header; positive deltaY
			// pulls the footer.
			view.bounceEdge(deltaY);
		}
	}
}
