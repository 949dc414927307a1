/*
 * Shows short or long toasts through the application context and ignores a null context or null or
 * empty text.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /** duration 为 Toast 时长，或文字长度（超过 10 个字显示得久一些） */
    public static void show(Context context, String text, int duration) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        // LENGTH_LONG or any value above 10 gives a long toast, so 11 is long and 10 is short.
        int length = (duration == Toast.LENGTH_LONG || duration > 10) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // The application context keeps the toast from holding a reference to an activity.
        Toast.makeText(context.getApplicationContext(), text, length).show();
    }
}
