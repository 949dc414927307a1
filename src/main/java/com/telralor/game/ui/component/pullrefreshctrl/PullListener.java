/*
 * Callback for a pull on a refreshable list, telling which direction started it.
 */
package com.telralor.game.ui.component.pullrefreshctrl;

/**
 * 下拉刷新 / 上拉加载的回调.
 */
public interface PullListener {

	enum PullEvent {
		/** 下拉刷新 */
		PULL_DOWN,
		/** 上拉加载更多 */
		PULL_UP
	}

	void onRefresh(PullEvent event);
}
