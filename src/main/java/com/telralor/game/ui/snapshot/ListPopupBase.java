package com.telralor.game.ui.snapshot;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 显示一个列表的PopupWindow: 构造时依次调用 onPrepare、initViews、setListeners; 点外部关闭,
 * 关闭时回调 onDismiss.
 */
public abstract class ListPopupBase<T> extends PopupWindow implements PopupWindow.OnDismissListener {
	protected View contentView;
	protected Context context;
	protected List<T> items;

	public ListPopupBase(View contentView, int width, int height, boolean focusable, List<T> items, Object... params) {
		super(contentView, width, height, focusable);
		this.contentView = contentView;
		this.context = contentView.getContext();
		this.items = items;

		setBackgroundDrawable(new ColorDrawable(0));
		setTouchable(true);
		setOutsideTouchable(true);
		setOnDismissListener(this);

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
}
