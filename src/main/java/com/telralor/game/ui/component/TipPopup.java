/*
 * Builds a dialog from a fixed layout whose only wired control is a close icon. The icon dismisses
 * the dialog and then calls onClose on the listener.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telralor.game.zhaodd.R;

public class TipPopup extends BaseDialog {

    private Context context5;

    private TipPopup.TipListener listener;

    private View contentView2;



    public interface TipListener {
        void onGiftGained();
        void onClose();

    }

    public TipPopup(Context context, TipPopup.TipListener listener) {
        super(context);
        this.context5 = context;
        this.listener = listener;

    }


    @Override
    protected View createView(LayoutInflater inflater) {
        // The inflated view is also kept in contentView2 and returned as the dialog's content.
        contentView2 = inflater.inflate(R.layout.gain_giftbag_popwnd, null, false);

        ImageView iv_delete = (ImageView) contentView2.findViewById(R.id.iv_deleteLocation); // 点击取消图标 退出该界面
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The listener may be null; the dialog is dismissed either way.
                if (listener != null) {
                    listener.onClose();
                }
            }
        });



        return contentView2;
    }
}
