/*
 * Base for modal dialogs shown as full-screen popups. A subclass supplies its view through
 * createView, and createPopup builds that view once, wraps it in a DialogPopupWindow and caches
 * both, so show, findViewById and later shows all reuse the same view. Closing goes through
 * dismiss(type), which runs the onBeforeDismiss hook, removes the popup, then reports the
 * CloseType to the listener. The back key closes with CloseType_Cancel only after
 * enableCloseOnBack. Extras let callers attach keyed values to an instance.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.util.HashMap;

public abstract class BaseDialog {
	protected Context context;
	private DialogPopupWindow popup = null;
	private View contentView = null;
	private boolean closeOnBack = false;	
	DismissListener dismissListener = null;

	HashMap<String, Object> extras;

	public static interface DismissListener {
		void onDismiss(CloseType type);
	}

	public static enum CloseType {
		CloseType_None,
		CloseType_OK,
		CloseType_Cancel,
	}
	
	public BaseDialog(Context context) {
		this.context = context;
	}

	public void setDismissListener(DismissListener listener) {
		dismissListener = listener;
	}
	
	public void show(View root) {
		PopupWindowHelper popup = createPopup();
		popup.showAtToken(root, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		dismiss(CloseType.CloseType_None);
	}

	/**
	 * Uses the popup built by createPopup, so show or findViewById must have run before any
	 * dismiss.
	 */
	public void dismiss(CloseType type) {
		onBeforeDismiss();

		this.popup.dismiss(0);

		if(dismissListener != null) {
			dismissListener.onDismiss(type);
		}
	}

	protected void onBeforeDismiss() {

	}
	
	protected abstract View createView(LayoutInflater inflater);
	
	public void enableCloseOnBack() {
		closeOnBack = true;
	}
	
	/**
	 * Returns the cached popup on later calls, so createView runs once per dialog instance and the
	 * views it returned keep their state across shows.
	 */
	private PopupWindowHelper createPopup() {
		if (popup != null) {
			return popup;
		}
		
		contentView = createView(LayoutInflater.from(context));

		this.popup = new DialogPopupWindow(contentView,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		this.popup.setOutsideTouchable(false);

		// The view must be focusable in touch mode to receive key events, or the back-key listener
		// below never fires.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on the release only; the press returns false and passes on. closeOnBack is
				// read at key time, so enableCloseOnBack can be called from inside createView.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					if(closeOnBack) {
						dismiss(CloseType.CloseType_Cancel);
						return true;
					}
				}

				return false;
			}
		});
		return popup;
	}
	
	public View findViewById(int id) {
		if (contentView == null) {
			createPopup();
		}
		
		return contentView.findViewById(id);
	}
	
	public void putExtra(String key, Object data) {
		if(this.extras == null) {
			this.extras = new HashMap<String, Object>();
		} 

		this.extras.put(key, data);
	}

	public Object getExtra(String key) {
		Object data = null;
		if(this.extras != null) {
			data = this.extras.get(key);
		}

		return data;
	}

	public class DialogPopupWindow extends PopupWindowHelper {

		public DialogPopupWindow(View contentView, int w, int h, boolean focusable) {
			super(contentView, w, h, focusable);
		}

		@Override
		public void dismiss(int delayMillis) {
			super.dismiss(delayMillis);
		}
	}
}
