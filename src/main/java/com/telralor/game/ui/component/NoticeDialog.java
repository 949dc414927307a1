/*
 * Single-button notice dialog built on BaseDialog: createView inflates the layout, fills in the
 * title, message and optional alert tip, and wires both the OK and close buttons to a plain
 * dismiss, which reports CloseType_None. The back key also closes it, since createView turns that
 * on. The static show builds and shows a dialog in one call.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

public class NoticeDialog extends BaseDialog {
	private String title = "";
	private String message = "";
	private Button okButton;
	private String alertTip = "";
	private String okText = "";

	public NoticeDialog(Context context,
						String title,
						String message,
						String alertTip) {
		super(context);
		this.title = title;
		this.message = message;
		this.alertTip = alertTip;
	}

	/**
	 * Takes effect only if called before the view is built, that is before the first show or
	 * findViewById; null is ignored and keeps the current text.
	 */
	public void setOkText(String text) {
		if(text != null) {
			this.okText = text;
		}
	}
	public static void show(Context context, View root,
							String title,
							String message,
							String alertTip) {

		NoticeDialog dlg = new NoticeDialog(context, title, message, alertTip);
		dlg.show(root);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		enableCloseOnBack();

		View contentView = inflater.inflate(R.layout.platform_noticewnd, null, false);

		TextView titleView = (TextView) contentView.findViewById(R.id.confirm_title);
		// A null or empty title hides the title view instead of leaving a blank line.
		if(title == null || title.length() == 0) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}

		TextView tipView = (TextView) contentView.findViewById(R.id.confirm_tip);
		tipView.setText(message);

		// alertTip must not be null here; an empty one leaves the alert view as the layout defines
		// it.
		if(alertTip.length() > 0) {
			TextView alertTipView = (TextView) contentView.findViewById(R.id.alert_tip);
			alertTipView.setVisibility(View.VISIBLE);
			alertTipView.setText(alertTip);
		}

		this.okButton = (Button) contentView.findViewById(R.id.confirm_ok);

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NoticeDialog.this.dismiss();
			}

		};
		okButton.setOnClickListener(onClick);
		if(okText != null && okText.length() > 0) {
			okButton.setText(okText);
		}
		contentView.findViewById(R.id.close_btn).setOnClickListener(onClick);
		
		return contentView;
	}

	
	
}
