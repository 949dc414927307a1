/*
 * Shows a dialog with one action entry and a close icon. Tapping the entry forwards to the
 * listener set by setDealListener; the close icon only dismisses the dialog.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

public class MenuPopup extends BaseDialog{

    View.OnClickListener dealListener = null;

    public MenuPopup(Context context) {
        super(context);
    }

    public void setTitle(String title) {

    }

    public void setTitleRes(int titleRes) {

    }

    public void setDealListener(View.OnClickListener listener) {
        dealListener = listener;
    }

    /**
     * Does nothing when no listener is set. The dialog is not dismissed here, so the listener
     * decides whether it closes.
     */
    public void onDealClick(View view) {
        if (dealListener != null) {
            dealListener.onClick(view);
        }
    }


    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.image_exception_popwnd, null, false);
        TextView tvDealExceptionOrder = (TextView) view.findViewById(R.id.tv_dealExceptionOrder);

        tvDealExceptionOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDealClick(view);
            }
        });

        // Dismisses the dialog without calling the listener.
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_deleteLocation); // 点击取消图标 退出该界面
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
}
