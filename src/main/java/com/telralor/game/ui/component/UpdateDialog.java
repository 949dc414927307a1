/*
 * A two-button dialog that tells the user about an update. The constructor keeps the texts and the
 * listener, and createView fills the shared two-button layout with them when the view is built.
 * Each button first dismisses with its own close type and then calls the matching listener method,
 * if a listener was given.
 */
package com.telralor.game.ui.component;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
		// Anchors the dialog to the activity's decor view, so the activity's window must already
		// exist.
		show(activity.getWindow().getDecorView());
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.dialog_two_buttons, null, false);
		TextView titleView = (TextView) view.findViewById(R.id.confirm_title);
		titleView.setText(title);
		// Visibility is set explicitly, so the title shows whatever the layout's default is.
		titleView.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.confirm_tip)).setText(message);

		Button later = (Button) view.findViewById(R.id.confirm_cancel);
		later.setText("以后再说");
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal comes before the callback, so the listener runs while the dialog is
				// already closing.
				dismiss(CloseType.CloseType_Cancel);
				if (listener != null) {
					listener.onLater();
				}
			}
		});

		Button update = (Button) view.findViewById(R.id.confirm_ok);
		update.setText("立即更新");
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(CloseType.CloseType_OK);
				if (listener != null) {
					listener.onUpdate();
				}
			}
		});
		return view;
	}
}
