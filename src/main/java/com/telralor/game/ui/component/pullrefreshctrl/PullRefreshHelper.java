/*
 * Adapts PullToRefreshListView to the PullListener callback, so subclasses implement onRefresh and
 * receive PULL_DOWN or PULL_UP. Two flags track whether pull-down and load-more are enabled. Each
 * setter updates a flag and recomputes the list's mode from both, so the two can change
 * independently. After loading, callers must call onRefreshComplete, because the list ignores
 * pulls while refreshing.
 */
package com.telralor.game.ui.component.pullrefreshctrl;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.PullToRefreshBase;
import com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.PullToRefreshListView;

/**
 * 包装 PullToRefreshListView: 下拉/上拉时回调 onRefresh, 加载结束后调用 onRefreshComplete.
 * 默认可下拉刷新和上拉加载更多.
 */
public abstract class PullRefreshHelper implements PullListener {
	private PullToRefreshListView listView;
	private boolean pullEnabled = true;
	private boolean loadMoreEnabled = true;

	public PullRefreshHelper(PullToRefreshListView listView) {
		this.listView = listView;
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase<?> view, boolean fromStart) {
				PullRefreshHelper.this.onRefresh(fromStart ? PullEvent.PULL_DOWN : PullEvent.PULL_UP);
			}
		});
		applyMode();
	}

	/**
	 * @param mode 0: 不可拉动, 1: 只下拉刷新, 2: 只上拉加载, 3: 两者都可以
	 */
	public void setMode(int mode) {
		// Values outside 0..3 map to PULL_FROM_START, which leaves only pull-down enabled.
		PullToRefreshBase.Mode m = PullToRefreshBase.Mode.mapIntToValue(mode);
		pullEnabled = m.showHeader();
		loadMoreEnabled = m.showFooter();
		applyMode();
	}

	public void setPullEnabled(boolean enabled) {
		pullEnabled = enabled;
		applyMode();
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		applyMode();
	}

	private void applyMode() {
		// Pull-down is bit 1 and load-more is bit 2; for example, both enabled give 3, which maps
		// to BOTH, and both disabled give 0, which maps to DISABLED.
		listView.setMode(PullToRefreshBase.Mode.mapIntToValue((pullEnabled ? 1 : 0) | (loadMoreEnabled ? 2 : 0)));
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public ListView getListView() {
		return listView.getRefreshableView();
	}

	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	public void onRefreshComplete() {
		listView.onRefreshComplete();
	}

	public void setVisibility(int visibility) {
		listView.setVisibility(visibility);
	}
}
