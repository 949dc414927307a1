package com.telralor.game.ui.snapshot;

import android.view.View;
import android.widget.TextView;

/**
 * 列表项视图的持有者，挂在项视图的 tag 上，记着项的位置。
 */
public class ViewHolder {

	private final View itemView;
	private int position;

	private ViewHolder(View itemView) {
		this.itemView = itemView;
		itemView.setTag(this);
	}

	/** 取项视图上的持有者，没有时新建 */
	public static ViewHolder fromView(View itemView) {
		Object tag = itemView.getTag();
		return tag instanceof ViewHolder ? (ViewHolder) tag : new ViewHolder(itemView);
	}

	public View getItemView() {
		return itemView;
	}

	public int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	public View findView(int id) {
		return itemView.findViewById(id);
	}

	public void setText(int id, String text) {
		((TextView) findView(id)).setText(text);
	}
}
