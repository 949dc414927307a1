package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.util.CommonUtils;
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
		FrameLayout frame = new FrameLayout(context);
		frame.setBackgroundColor(0x99000000);

		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		int pad = CommonUtils.dip2px(context, 20);
		card.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFFFFFFF);
		bg.setCornerRadius(CommonUtils.dip2px(context, 8));
		card.setBackgroundDrawable(bg);
		frame.addView(card, new FrameLayout.LayoutParams(CommonUtils.dip2px(context, 280),
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		TextView tip = new TextView(context);
		tip.setId(R.id.confirm_tip);
		tip.setText(message);
		tip.setTextSize(16);
		tip.setTextColor(0xFF333333);
		tip.setGravity(Gravity.CENTER);
		card.addView(tip);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setPadding(0, pad, 0, 0);
		card.addView(buttons);

		Button servicer = new Button(context);
		servicer.setId(R.id.confirm_cancel);
		servicer.setText("联系客服");
		buttons.addView(servicer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		servicer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onServicer();
				}
			}
		});

		Button orders = new Button(context);
		orders.setId(R.id.confirm_ok);
		orders.setText("查看订单");
		buttons.addView(orders, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		orders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onOrders();
				}
			}
		});
		return frame;
	}
}
