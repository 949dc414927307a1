/*
 * A TextView that always draws its text underlined, because every constructor sets the underline
 * on its paint rather than relying on a styled string.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineTextView extends TextView {
    public UnderlineTextView(Context context) {
        super(context);
        applyUnderline();
    }

    public UnderlineTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyUnderline();
    }

    public UnderlineTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyUnderline();
    }

    private void  applyUnderline() {
        // The OR adds the underline bit and keeps whatever flags the paint already has.
        getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
