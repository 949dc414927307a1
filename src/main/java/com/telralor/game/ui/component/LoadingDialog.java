/*
 * Lazily builds one Dialog holding a spinner and a text line, then reuses it for every later show.
 * Hiding only dismisses it, so the same dialog and its last message return next time.
 */
package com.telralor.game.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中提示框：转圈加一行文字。
 */
public class LoadingDialog {

    private final Activity activity;
    private Dialog dialog;
    private TextView messageView;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(boolean show, boolean cancelable) {
        showMessage(show, cancelable, null);
    }

    public void showMessage(boolean show, boolean cancelable, String message) {
        if (!show) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        }
        // Nothing is shown when there is no activity or the activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // Converts 16 dp to pixels, truncating any fraction: 48 px at density 3.0.
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(activity));
            messageView = new TextView(activity);
            messageView.setPadding(pad, 0, 0, 0);
            layout.addView(messageView);
            dialog = new Dialog(activity);
            dialog.setContentView(layout);
        }
        // A null message keeps the previous text, so show(true, ...) repeats whatever showMessage
        // set last.
        if (message != null) {
            messageView.setText(message);
        }
        // cancelable is reapplied on every show, so one call's choice does not carry over to the
        // next.
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
