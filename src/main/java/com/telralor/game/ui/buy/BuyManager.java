/*
 * Builds a PopupWindow from settings collected by its builder, shows it below an anchor, and dims
 * the hosting activity's window while it is up. The dim is applied on show, and the dismiss
 * listener resets the window to fully opaque whichever way the popup closes. create must run
 * before showAsDropDown, because the window exists only after build.
 */
package com.telralor.game.ui.buy;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 下拉弹出窗: 由 BuyPopupBuilder 设置内容、大小、焦点、点外部关闭和背景变暗程度后 create,
 * showAsDropDown 显示在锚点下方. 显示期间所在Activity的窗口变暗, 关闭后恢复.
 */
public class BuyManager {
	private final Context context;
	private PopupWindow popupWindow;
	private View contentView;
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private boolean focusable = true;
	private boolean outsideTouchable = true;
	private float backgroundAlpha = 1.0f;

	/**
	 * The constructor is private, so instances come only from BuyPopupBuilder.
	 */
	private BuyManager(Context context) {
		this.context = context;
	}

	public BuyManager showAsDropDown(View anchor, int xOff, int yOff) {
		popupWindow.showAsDropDown(anchor, xOff, yOff);
		setWindowAlpha(backgroundAlpha);
		return this;
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void build() {
		popupWindow = new PopupWindow(contentView, width, height, focusable);
		// The background drawable is fully transparent, so only the content view is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(outsideTouchable);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
			}
		});
	}

	private void setWindowAlpha(float alpha) {
		Context c = context;
		// The context may be a wrapper around the activity, so it is unwrapped until an activity
		// is reached. A context that never leads to an activity leaves the window untouched.
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		// With the default alpha of 1 nothing is dimmed, so the reset on dismiss is skipped as
		// well.
		if (backgroundAlpha < 1.0f && c instanceof Activity) {
			Window window = ((Activity) c).getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// For example, 0.5 on show makes the activity window half transparent behind the
			// popup, and the dismiss listener writes 1.0 back.
			lp.alpha = alpha;
			window.setAttributes(lp);
		}
	}

	public static class BuyPopupBuilder {
		private final BuyManager popup;

		public BuyPopupBuilder(Context context) {
			popup = new BuyManager(context);
		}

		public BuyPopupBuilder setContentView(View contentView) {
			popup.contentView = contentView;
			return this;
		}

		public BuyPopupBuilder setFocusable(boolean focusable) {
			popup.focusable = focusable;
			return this;
		}

		public BuyPopupBuilder setSize(int width, int height) {
			popup.width = width;
			popup.height = height;
			return this;
		}

		public BuyPopupBuilder setOutsideTouchable(boolean touchable) {
			popup.outsideTouchable = touchable;
			return this;
		}

		/**
		 * @param alpha 显示时背后窗口的透明度, 1 为不变暗
		 */
		public BuyPopupBuilder setBackgroundAlpha(float alpha) {
			popup.backgroundAlpha = alpha;
			return this;
		}

		/**
		 * Each call builds a fresh PopupWindow on the same BuyManager, replacing any window built
		 * earlier.
		 */
		public BuyManager create() {
			popup.build();
			return popup;
		}
	}
}
