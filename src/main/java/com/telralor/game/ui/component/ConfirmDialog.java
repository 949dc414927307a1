/*
 * Shows a message with OK and Cancel buttons and reports the choice to a ConfirmListener. The
 * label setters store their text and apply it at once if the button already exists. createView
 * applies any stored text when it builds the layout, so labels can be set before or after
 * inflation. Each click dismisses the dialog before calling the listener.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

/**
 * 通用可定制提示框.
 *
 */
public class ConfirmDialog extends BaseDialog {
	private ConfirmListener listener;
	private String message;
    private Button okButton;
    private String okText;
    private Button cancelButton;
    private String cancelText;
	
	public interface ConfirmListener {
		public void onConfirm();
		public void onCancel();
	}
	
	public ConfirmDialog(Context context, String message, ConfirmListener listener) {
		super(context);
		this.listener = listener;
		this.message = message;
	}
	
	public void setOkText(String okText) {
		this.okText = okText;
		// Before createView runs, okButton is still null, so the text is only kept here and
		// applied when the view is built.
		setButtonText(okButton, this.okText);
	}
	
	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
		setButtonText(cancelButton, this.cancelText);
	}

	private void setButtonText(Button button, String text) {
		// Null or empty text leaves the label from the layout in place.
		if (button != null && text != null && text.length() > 0) {
			button.setText(text);
		}
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.add_group_confirm_popwnd, null, false);
		TextView textview = (TextView)view.findViewById(R.id.confirm_tip);
		textview.setText(message);
		okButton = ((Button)view.findViewById(R.id.confirm_ok));
		cancelButton = (Button) view.findViewById(R.id.confirm_cancel);
		setButtonText(okButton, this.okText);
		setButtonText(cancelButton, this.cancelText);

		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissal comes first, so the listener runs with this dialog already closing.
				dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});	
        return view;
	}
}
