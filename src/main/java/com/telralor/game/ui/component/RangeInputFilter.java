/*
 * Rebuilds the text an edit would produce, then keeps or drops the edit depending on where that
 * number falls between the two bounds, in whichever order they were given.
 */
package com.telralor.game.ui.component;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the text resulting from the edit parses to an int within [min,
 * max].
 */
public class RangeInputFilter implements InputFilter {
    private int min, max;

    public RangeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Throws NumberFormatException when either string is not an int.
     */
    public RangeInputFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Example: with dest 12, the cursor at the end and source 5, the candidate is 125; with
        // bounds 1 and 100 that is out of range and the edit is dropped.
        try {
            //合并输入的结果
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString());

            // Returning null keeps the edit as typed. The empty string returned below drops it, as
            // it also does for text that fails to parse, such as an emptied field or a lone minus
            // sign.
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Both bounds are included, and they are swapped when given high-first; for example, with
        // 10 and 1, the value 5 passes.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
