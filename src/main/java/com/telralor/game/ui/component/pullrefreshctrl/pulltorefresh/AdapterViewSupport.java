package com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh;

import android.view.View;

/**
 * 列表类刷新控件与其内部 AdapterView 之间的约定.
 */
public class AdapterViewSupport {

	/**
	 * 内部列表把 setEmptyView 交给外层刷新控件; setEmptyViewInternal 调用列表自身的实现.
	 */
	public interface EmptyViewMethodAccessor {
		void setEmptyView(View emptyView);

		/**
		 * Must reach the list's own setEmptyView, not the overridden one, or the two calls bounce
		 * between list and container.
		 */
		void setEmptyViewInternal(View emptyView);
	}
}
