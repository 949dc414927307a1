/*
 * ConfirmCallback is a ConfirmListener with no added methods, so the callback passes straight to
 * the parent constructor.
 */
package com.telralor.game.ui.component;

import android.content.Context;

/**
 * 确认框(确定/取消), 与 ConfirmDialog 相同, 回调接口为 ConfirmCallback.
 */
public class ConfirmDialog2 extends ConfirmDialog {

	public interface ConfirmCallback extends ConfirmDialog.ConfirmListener {
	}

	public ConfirmDialog2(Context context, String message, ConfirmCallback callback) {
		super(context, message, callback);
	}
}
