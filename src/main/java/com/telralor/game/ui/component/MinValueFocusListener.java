package com.telralor.game.ui.component;

import android.view.View;
import android.widget.EditText;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.util.PriceUtil;

/**
 * Replaces a number below the minimum with the minimum when its field loses focus, and tells the
 * user, so a number can still be typed digit by digit. An empty field is left empty.
 */
public class MinValueFocusListener implements View.OnFocusChangeListener {
    /**
     * Minimum that a non-empty entry is raised to when the field loses focus.
     */
    private final int minValue;
    private final String message;

    public MinValueFocusListener(int minValue, String message) {
        this.minValue = minValue;
        this.message = message;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Attach only to an EditText; any other view fails this cast.
        EditText edit = (EditText) v;
        // Example: with minValue 10, "7" becomes "10" on focus loss, "12" stays, and an empty
        // field is not touched.
        if (!hasFocus && edit.length() > 0 && PriceUtil.toInt(edit.getText().toString()) < minValue) {
            edit.setText("" + minValue);
            ToastUtil.show(v.getContext(), message);
        }
    }
}
