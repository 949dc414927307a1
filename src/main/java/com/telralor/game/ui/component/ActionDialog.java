/*
 * Dialog showing a message with two buttons from a shared two-button layout, relabelled for
 * contacting support and viewing orders. Each button closes the dialog before notifying the
 * listener, and the back key also closes it.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

/**
 * 下单后的提示框: 显示接单提示, 可联系客服或查看订单.
 */
public class ActionDialog extends BaseDialog {
	private String message;
	private ActionDialogListener listener;

	public interface ActionDialogListener {
		void onServicer();

		void onOrders();
	}

	public ActionDialog(Context context, String message, ActionDialogListener listener) {
		super(context);
		this.message = message;
		this.listener = listener;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		enableCloseOnBack();
		View view = inflater.inflate(R.layout.dialog_two_buttons, null, false);
		((TextView) view.findViewById(R.id.confirm_tip)).setText(message);

		Button servicer = (Button) view.findViewById(R.id.confirm_cancel);
		servicer.setText("联系客服");
		servicer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes even when no listener was given.
				dismiss();
				if (listener != null) {
					listener.onServicer();
				}
			}
		});

		Button orders = (Button) view.findViewById(R.id.confirm_ok);
		orders.setText("查看订单");
		orders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onOrders();
				}
			}
		});
		return view;
	}
}
