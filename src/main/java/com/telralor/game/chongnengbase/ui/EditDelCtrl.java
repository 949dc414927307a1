/*
 * Horizontal layout that builds its own single-line EditText and a "×" TextView, and copies hint,
 * inputType and maxLength from the XML attributes onto the EditText. The button shows only while
 * the field is enabled and not empty. A text watcher and setEnabled both call updateDelButton to
 * keep that visibility current. Text, focus and key-listener calls are forwarded to the inner
 * EditText.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带清除按钮的输入框: 有内容且可编辑时右侧显示"×", 点击清空.
 * 布局里的 hint / inputType / maxLength 交给内部的 EditText.
 */
public class EditDelCtrl extends LinearLayout {
    /**
     * Namespace used to read the standard android: attributes from the raw AttributeSet.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private EditText edit;
    private TextView delButton;

    public EditDelCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        edit = new EditText(context);
        // Drops the EditText's default background drawable.
        edit.setBackgroundDrawable(null);
        edit.setSingleLine(true);
        if (attrs != null) {
            // A resource reference gives a nonzero id; a literal hint gives 0 and is read as plain
            // text instead.
            int hintRes = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hintRes != 0) {
                edit.setHint(hintRes);
            } else {
                edit.setHint(attrs.getAttributeValue(ANDROID_NS, "hint"));
            }
            // 0 means the attribute is absent, which leaves EditText's default input type.
            int inputType = attrs.getAttributeIntValue(ANDROID_NS, "inputType", 0);
            if (inputType != 0) {
                edit.setInputType(inputType);
            }
            int maxLength = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 0);
            if (maxLength > 0) {
                // Replaces any existing filters with this single length filter.
                edit.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(maxLength)});
            }
        }
        // Zero width with weight 1 lets the field take all the space the button does not use.
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        delButton = new TextView(context);
        delButton.setText("×");
        delButton.setTextSize(18);
        delButton.setPadding(16, 0, 16, 0);
        // Hidden at first; it becomes visible only after the text changes.
        delButton.setVisibility(View.GONE);
        delButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which hides the button again.
                edit.setText("");
            }
        });
        addView(delButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelButton();
            }
        });
    }

    private void updateDelButton() {
        delButton.setVisibility(edit.isEnabled() && edit.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public EditText getEdit() {
        return edit;
    }

    public Editable getText() {
        return edit.getText();
    }

    public void setText(String text) {
        edit.setText(text);
        // Moves the cursor to the end of the new text.
        edit.setSelection(edit.length());
    }

    public void addTextChangedListener(TextWatcher watcher) {
        edit.addTextChangedListener(watcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        edit.setEnabled(enabled);
        // Updated here because enabling or disabling does not change the text, so the watcher
        // would not fire.
        updateDelButton();
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus requests go to the inner EditText so input lands in it.
        return edit.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        edit.setOnKeyListener(l);
    }
}
