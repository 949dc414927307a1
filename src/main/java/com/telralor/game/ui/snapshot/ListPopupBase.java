package com.telralor.game.ui.snapshot;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 显示一组数据的弹出窗口：子类在 initViews 里查找视图并绑定数据，在 setListeners 里设置监听。
 */
public abstract class ListPopupBase<T> extends PopupWindow {

	protected Context context;
	protected List<T> items;
	private View contentView;

	public ListPopupBase(View contentView, int width, int height, boolean focusable, List<T> items, Object... params) {
		super(contentView, width, height, focusable);
		this.contentView = contentView;
		this.context = contentView.getContext();
		this.items = items;
		setOutsideTouchable(true);
		onPrepare(params);
		initViews();
		setListeners();
	}

	public View findView(int id) {
		return contentView.findViewById(id);
	}

	protected abstract void onPrepare(Object... params);

	public abstract void initViews();

	public abstract void setListeners();

	public abstract void onDismiss();

	@Override
	public void dismiss() {
		super.dismiss();
		onDismiss();
	}
}
