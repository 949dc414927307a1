/*
 * Shows a confirmation dialog that, besides a tip and OK and Cancel buttons, lists a WeChat and a
 * QQ contact, each of which can be long-pressed to copy it. The tip and contacts are given at
 * construction and written into the views in createView. Button labels are stored by the setters
 * and applied once the buttons exist. OK and Cancel dismiss the dialog first, then notify the
 * listener when one was given.
 */
package com.telralor.game.ui.component;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.zhaodd.R;

public class ContactConfirmPopup extends BaseDialog implements View.OnLongClickListener {
	public interface ContactConfirmListener
	{
		void onConfirm();
		void onCancel();
	}
	
	private ContactConfirmListener listener;
	private TextView wechatText, qqText;
	private String tipText, okText, cancelText;
	private Button okButton, cancelButton;
	private String weixinContact, qqContact;
	private Context context2;

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.tv_weiXinKeFu:
			copyToClipboard(wechatText.getText().toString());
			break;
		case R.id.tv_QQKeFu:
			copyToClipboard(qqText.getText().toString());
			break;
		}
		return true;
	}
	
	public ContactConfirmPopup(Context context, String tipText, String qqContact, String weixinContact,ContactConfirmListener listener)
	{
		super(context);
		this.qqContact = qqContact;
		this.weixinContact = weixinContact;
		this.listener = listener;
		this.tipText = tipText;
		// Kept for the clipboard service and the toast in copyToClipboard.
		this.context2 = context;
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
		if( button == null ) return;
		if( text != null && text.length()>0 ) button.setText(text);
	}
	
	@Override
	protected View createView(LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.confirm_mm_popwnd, null, false);
		TextView tv = (TextView) view.findViewById(R.id.confirm_tip);
		wechatText = (TextView) view.findViewById(R.id.tv_weiXinKeFu);
		qqText = (TextView) view.findViewById((R.id.tv_QQKeFu));
		
		// The dialog itself is the long-click listener; onLongClick tells the two contact views
		// apart by their id.
		wechatText.setOnLongClickListener(this);
		qqText.setOnLongClickListener(this);
		tv.setText(this.tipText);
		wechatText.setText(this.weixinContact);
		qqText.setText(this.qqContact);
		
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
	
	private void copyToClipboard(String text) {
		// Replaces the clipboard contents with the given text, then confirms with a toast.
		ClipboardManager cm = (ClipboardManager) context2.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
        ToastUtil.show(context2,"已复制到剪切板");
	}
}
