package com.telralor.game.ui.component;

import android.app.Activity;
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
 * 版本更新提示框: 标题、更新说明, "立即更新"回调 onUpdate, "以后再说"回调 onLater.
 */
public class UpdateDialog extends BaseDialog {
	private Activity activity;
	private String title;
	private String message;
	private Listener listener;

	public interface Listener {
		void onUpdate();

		void onLater();
	}

	public UpdateDialog(Activity activity, String title, String message, Listener listener) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.listener = listener;
	}

	/**
	 * 显示在当前Activity之上
	 */
	public void show() {
		show(activity.getWindow().getDecorView());
	}

	@Override
	protected View createView(LayoutInflater inflater) {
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

		TextView titleView = new TextView(context);
		titleView.setId(R.id.confirm_title);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(0xFF333333);
		titleView.setGravity(Gravity.CENTER);
		card.addView(titleView);

		TextView messageView = new TextView(context);
		messageView.setId(R.id.confirm_tip);
		messageView.setText(message);
		messageView.setTextSize(14);
		messageView.setTextColor(0xFF666666);
		messageView.setPadding(0, pad / 2, 0, 0);
		card.addView(messageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setPadding(0, pad, 0, 0);
		card.addView(buttons);

		Button later = new Button(context);
		later.setId(R.id.confirm_cancel);
		later.setText("以后再说");
		buttons.addView(later, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(CloseType.CloseType_Cancel);
				if (listener != null) {
					listener.onLater();
				}
			}
		});

		Button update = new Button(context);
		update.setId(R.id.confirm_ok);
		update.setText("立即更新");
		buttons.addView(update, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(CloseType.CloseType_OK);
				if (listener != null) {
					listener.onUpdate();
				}
			}
		});
		return frame;
	}
}
