/*
 * Supplies a ListView as the content of the pull container. Its inner ListView sends setEmptyView
 * calls to the container, which places the view and then sets it on the list through
 * setEmptyViewInternal. The inner list also reports each overscroll to OverscrollHelper, so flings
 * that hit an edge bounce the header or footer.
 */
package com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 内容为ListView的刷新控件.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	class InternalListView extends ListView implements AdapterViewSupport.EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
									   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// The normal overscroll runs first and its result is returned unchanged; the bounce is
			// only an added effect.
			boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
			OverscrollHelper.overScrollBy(PullToRefreshListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
			return result;
		}
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final ScrollDirection getPullToRefreshScrollDirection() {
		return ScrollDirection.VERTICAL;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}
}
