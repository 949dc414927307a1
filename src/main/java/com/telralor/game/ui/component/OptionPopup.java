/*
 * Shows a confirm/cancel dialog whose button labels can be set before or after its view exists.
 * Each setter stores the text and, if the button is already built, applies it at once; createView
 * applies the stored texts again, so the order of calls does not matter. Either button dismisses
 * the dialog and then calls the matching listener method.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

public class OptionPopup extends BaseDialog {

    public interface OptionPopupListener {
        void onConfirm();
        void onCancel();
    }

    private String confirmText;
    private String cancelText;

    private Button confirmButton;
    private Button cancelButton;

    private OptionPopupListener listener;

    public OptionPopup(Context context, OptionPopup.OptionPopupListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        setButtonText(confirmButton, this.confirmText);
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        setButtonText(cancelButton, this.cancelText);
    }

    /**
     * Null or empty text keeps the layout's own label. A null button means the view is not built
     * yet, and the stored text is applied later in createView.
     */
    private void setButtonText(Button button, String title) {
        if (button == null || title == null || title.length() <= 0) {
            return;
        }
        button.setText(title);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.confirm_mm_vip_popwnd, null, false);

        TextView lbTip = (TextView)view.findViewById(R.id.confirm_tip);

        confirmButton = (Button)view.findViewById(R.id.confirm_ok);

        cancelButton = (Button)view.findViewById(R.id.confirm_cancel);

        setButtonText(confirmButton, confirmText);
        setButtonText(cancelButton, cancelText);

        // The listener may be null; in that case both buttons only close the dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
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
