/*
 * Shows a confirmation dialog with a tip message and OK and Cancel buttons, and reports which one
 * the user pressed to a ConfirmListener. Custom button labels may be set before or after the view
 * exists: the setters store the text and apply it only once the buttons are built, and createView
 * applies any stored labels. Either button dismisses the dialog before the listener is told.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

public class ConfirmPopup extends BaseDialog {
	public interface ConfirmListener
	{
		void onConfirm();
		void onCancel();
	}
	
	private ConfirmListener listener;
	private String tipText, okText, cancelText;
	private Button okButton, cancelButton;
	
	public ConfirmPopup(Context context, String tipText, ConfirmListener listener)
	{
		super(context);
		this.listener = listener;
		this.tipText = tipText;
	}
	
	public void setOkText(String text)
	{
		this.okText = text;
		setButtonText(okButton, this.okText);
	}

	public void setCancelText(String text)
	{
		this.cancelText = text;
		setButtonText(cancelButton, this.cancelText);
	}
	
	private void setButtonText(Button button, String text) 
	{
		// Buttons are null until createView runs, so an early label is only stored here and
		// applied there instead.
		if( button == null ) return;
		// Null or empty text leaves the label that the layout already has.
		if( text != null && text.length()>0 ) button.setText(text);
	}
	
	@Override
	protected View createView(LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.confirm_popwnd, null, false);
		TextView tv = (TextView) view.findViewById(R.id.confirm_tip);
		tv.setText(this.tipText);
		
		okButton = (Button) view.findViewById(R.id.confirm_ok);
		cancelButton = (Button) view.findViewById(R.id.confirm_cancel);
		setButtonText(okButton, okText);
		setButtonText(cancelButton, cancelText);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
