/*
 * Toggles a content view's visibility when a header is clicked, and reports each change to a
 * listener. setAnchor must run before isShowing or show, since both read the content view it looks
 * up. The target view is only stored for callers.
 */
package com.telralor.game.ui.component;

import android.view.View;

/**
 * 可展开的详情段: 点击标题行切换详情区的显示, 并通过 StateListener 通知(用于切换箭头图标).
 */
public class IndicatorPopup {
	private View contentView;
	private View target;
	private StateListener listener;

	public interface StateListener {
		void onStateChanged(Object sender, boolean showing);
	}

	/**
	 * @param root      根视图
	 * @param headerId  标题行id, 点击切换
	 * @param contentId 详情区id
	 */
	public void setAnchor(View root, int headerId, int contentId) {
		contentView = root.findViewById(contentId);
		root.findViewById(headerId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anything other than VISIBLE, including INVISIBLE, counts as hidden, so a click
				// shows the content.
				show(!isShowing());
			}
		});
	}

	/**
	 * 箭头图标
	 */
	public void setTarget(View target) {
		this.target = target;
	}

	public View getTarget() {
		return target;
	}

	public void setStateListener(StateListener listener) {
		this.listener = listener;
	}

	public boolean isShowing() {
		return contentView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 显示或收起详情区
	 */
	public void show(boolean showing) {
		// Hiding uses GONE, so the section takes no space. The listener is told on every call,
		// even when the visibility did not change.
		contentView.setVisibility(showing ? View.VISIBLE : View.GONE);
		if (listener != null) {
			listener.onStateChanged(this, showing);
		}
	}
}
