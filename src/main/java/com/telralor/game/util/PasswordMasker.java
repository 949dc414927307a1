package com.telralor.game.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 密码框的占位显示：为保存过的账号显示掩码（如 "********"），用户一旦改动就视为输入了新密码。
 */
public class PasswordMasker implements TextWatcher {

    private EditText edit;
    private boolean changed = true;
    private boolean settingText = false;

    public void attach(EditText edit, String mask) {
        this.edit = edit;
        edit.addTextChangedListener(this);
        if (mask != null) {
            setText(mask);
        }
    }

    /** 显示掩码（或清空），此时密码视为未改动 */
    public void setText(String mask) {
        settingText = true;
        edit.setText(mask);
        settingText = false;
        changed = mask == null || mask.length() == 0;
    }

    /** 用户是否输入了新密码（没有掩码时总是 true） */
    public boolean isChanged() {
        return changed;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!settingText) {
            changed = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
