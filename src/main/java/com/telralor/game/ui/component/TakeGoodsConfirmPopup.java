/*
 * Shows a take-goods confirmation dialog with a tip message and OK and Cancel buttons, reporting
 * the choice to a TakeGoodsConfirmListener. Button labels set through the setters are kept in
 * fields and applied once createView has built the buttons, or at once if they already exist. Each
 * button dismisses the dialog and then calls the listener when one was given.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

public class TakeGoodsConfirmPopup  extends BaseDialog{
	public interface TakeGoodsConfirmListener
	{
		void onConfirm();
		void onCancel();
	}
	
	private TakeGoodsConfirmListener listener;
	private String tipText, okText, cancelText;
	private Button okButton, cancelButton;
	
	public TakeGoodsConfirmPopup(Context context, String tipText, TakeGoodsConfirmListener listener)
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
		// Before createView the buttons are null, so only the stored text is kept.
		if( button == null ) return;
		// A null or empty label keeps the layout's default text.
		if( text != null && text.length()>0 ) button.setText(text);
	}
	
	@Override
	protected View createView(LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.confirm_takegoods_popwnd, null, false);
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
