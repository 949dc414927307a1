/*
 * A pull-to-refresh view whose scrolling child is a grid that pulls vertically.
 * createRefreshableView builds that child: on API 9 and later it is an OverScrollGridView that
 * reports each overscroll, together with this outer view, to OverscrollHelper; on older platforms
 * it is a plain InternalGridView. The constructors only pass their arguments to the base class.
 */
package com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.telralor.game.zhaodd.R;

/**
 * Pull-to-refresh view whose refreshable view is a GridView.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	/**
	 * Grid view that hands empty-view calls to the outer pull-to-refresh view.
	 */
	class InternalGridView extends GridView implements AdapterViewSupport.EmptyViewMethodAccessor {
		public InternalGridView(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		@Override
		public void setEmptyView(View empty) {
			PullToRefreshGridView.this.setEmptyView(empty);
		}

		@Override
		public void setEmptyViewInternal(View empty) {
			// Reaches GridView's own setEmptyView, which the override above otherwise hides.
			super.setEmptyView(empty);
		}
	}

	@TargetApi(9)
	final class OverScrollGridView extends InternalGridView {

		public OverScrollGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
				int maxOverScrollY, boolean isTouchEvent) {

			// The grid's own result is returned unchanged. The helper takes its values as delta
			// and scroll pairs per axis, which is a different order from overScrollBy's
			// parameters.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
					isTouchEvent);

			// Pass the overscroll on to the refresh helper
			OverscrollHelper.overScrollBy(PullToRefreshGridView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

			return returnValue;
		}
	}

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public PullToRefreshGridView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}
	
	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final PullToRefreshBase.ScrollDirection getPullToRefreshScrollDirection() {
		return PullToRefreshBase.ScrollDirection.VERTICAL;
	}

	@Override
	protected final GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView;
		// overScrollBy exists only from API 9, so older platforms get the grid without the
		// override.
		if (Build.VERSION.SDK_INT >= 9) {
			gridView = new OverScrollGridView(context, attrs);
		} else {
			gridView = new InternalGridView(context, attrs);
		}

		// A fixed id lets the grid be found by R.id.gridview, and a view with an id has its state
		// saved and restored.
		gridView.setId(R.id.gridview);
		return gridView;
	}

}
