/*
 * Shows a full-screen loading overlay with one line of text, taken either from a string resource
 * or given directly. Both constructors inflate the same layout and wrap it in a PopupWindow. show
 * then centres the overlay over the window of the given view, or dismisses it if it is showing.
 */
package com.telralor.game.ui.login;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

public class LoadingPopupWindow
{
    private PopupWindow popupWindow = null;
    private View contentView = null;

    public LoadingPopupWindow(Context context, int stringId)
    {
        String loadingText = context.getResources().getString(stringId);
        contentView = View.inflate(context, R.layout.loading_popupwindow, null);
        TextView textView = (TextView)contentView.findViewById(R.id.loading_popwnd_overlay_text);
        textView.setText(loadingText);

        // Width and height of -1 are ViewGroup.LayoutParams.MATCH_PARENT, so the overlay covers
        // the window; false keeps the popup unfocusable.
        popupWindow = new PopupWindow(contentView, -1, -1, false);
        popupWindow.setContentView(contentView);
    }

    public LoadingPopupWindow(Context context, String text)
    {
        contentView = View.inflate(context, R.layout.loading_popupwindow, null);
        TextView textView = (TextView)contentView.findViewById(R.id.loading_popwnd_overlay_text);
        textView.setText(text);

        popupWindow = new PopupWindow(contentView, -1, -1, false);
        popupWindow.setContentView(contentView);
    }

    public void show(View attachToView, boolean visiable)
    {
        if (visiable)
        {
            popupWindow.showAtLocation(attachToView, Gravity.CENTER, 0, 0);
        }
        else
        {
            if (popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
        }
    }
}
