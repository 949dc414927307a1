/*
 * Adds list-specific rules to the pull container: whether the list sits at its top or bottom edge,
 * and an empty view placed beside the list. The container calls isReadyForPullStart and
 * isReadyForPullEnd once a drag passes the touch slop. Their answer decides whether that drag may
 * pull the header or the footer.
 */
package com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 内容为列表(AbsListView)的刷新控件: 列表第一项完整可见时可下拉, 最后一项完整可见时可上拉.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {
	private View emptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshAdapterViewBase(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshAdapterViewBase(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	/**
	 * 空视图放在列表所在的位置上(替换原来的父视图中的位置), 列表为空时显示.
	 */
	public final void setEmptyView(View newEmptyView) {
		// The old empty view is removed only if it is still a child of this container.
		if (emptyView != null && emptyView.getParent() == this) {
			removeView(emptyView);
		}
		if (newEmptyView != null) {
			// A view can have only one parent, so it is detached from its current one first.
			ViewGroup parent = (ViewGroup) newEmptyView.getParent();
			if (parent != null) {
				parent.removeView(newEmptyView);
			}
			// Inserted right after the list, so it sits between the list and the footer.
			addView(newEmptyView, indexOfChild(refreshableView) + 1,
					new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		emptyView = newEmptyView;

		// An accessor list's own setEmptyView forwards back here, so calling it would recurse;
		// setEmptyViewInternal reaches the ListView implementation directly.
		if (refreshableView instanceof AdapterViewSupport.EmptyViewMethodAccessor) {
			((AdapterViewSupport.EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(newEmptyView);
		} else {
			refreshableView.setEmptyView(newEmptyView);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		// An empty adapter or no laid-out children counts as being at the edge, so an empty list
		// can always be pulled.
		if (refreshableView.getCount() == 0 || refreshableView.getChildCount() == 0) {
			return true;
		}
		// The list is at the top only when the first item is shown and its top is not above the
		// list's top padding.
		return refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int count = refreshableView.getCount();
		if (count == 0 || refreshableView.getChildCount() == 0) {
			return true;
		}
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		// The list is at the bottom only when the last item is shown and its bottom is within the
		// list's height minus bottom padding.
		return refreshableView.getLastVisiblePosition() == count - 1
				&& last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}
}
