/*
 * One-shot password prompt: each show inflates a fresh view and a focusable full-screen
 * PopupWindow centred on root. The go button closes it and hands the typed text to onConfirm; the
 * cancel button and the back key close it and call onCancel. With a null callback the buttons only
 * close the popup.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.zhaodd.R;

public class QueryPasswordPopup {
	private Context context;
	private QueryPasswordCallback callback;

	public QueryPasswordPopup(Context context, QueryPasswordCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	public void show(View root) {
		PopupWindow popup = createPopup();
		popup.showAtLocation(root, Gravity.CENTER, 0, 0);
		
	}
	
	private PopupWindow createPopup() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.query_password_dlg, null, false);
		
		final PopupWindow popup = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		
		TextView goButton = (TextView) contentView.findViewById(R.id.query_go);
		TextView cancelButton = (TextView) contentView.findViewById(R.id.query_cancel);

		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		final EditDelCtrl passwordInput = (EditDelCtrl) contentView.findViewById(R.id.query_password);
		
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup closes before the callback runs, and the text is passed even when
				// empty.
				popup.dismiss();
				if (callback != null) {
					callback.onConfirm(passwordInput.getText().toString());
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
		
		
		passwordInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Reacts to any back-key event on the field, press or release, and consumes it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popup.dismiss();
					result = true;
					if (callback != null) {
						callback.onCancel();
					}
				}
				return result;
			}
		});
		// Focus starts in the field so typed keys and the back key reach its listener.
		passwordInput.requestFocus();
		
		return popup;
		
	}
	
	public static interface QueryPasswordCallback {
		void onConfirm(String password);
		
		void onCancel();
	}

}
