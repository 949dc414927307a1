/*
 * Shows a full-screen popup that asks for a password and limits wrong attempts with a counter
 * stored in PreferenceStore under a key chosen by the caller. prepare must be called with the key
 * and starting count before confirm is pressed; on first use it seeds the stored count, and if the
 * count is already zero it shows the lock-out message. Each confirm reads the stored count and
 * spends one try, then asks the listener to check the password. A correct password restores the
 * starting count and closes the popup, while a wrong one shows an error with the tries left. A
 * forget-password link closes the popup and starts the registration screen with regtype_key set to
 * 2.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.PreferenceStore;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.ui.login.RegisterFragment;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

public class PasswordConfirmPopup2 {

    private PayForHomeOrderFragment fragment;

    PopupWindow popupWindow;
    View contentView;

    public interface PasswordConfirmListener {
        boolean checkPassword(String password);
        void onPasswordResult(boolean bCorrect, int remainingTries);
        void onCancel();
    }

    PasswordConfirmListener listener;
    EditDelCtrl passwordInput;

    /**
     * Empty until prepare is called. With an empty key nothing is loaded or saved and every count
     * reads as -1, which never locks out.
     */
    private String key = "";
    /**
     * Starting number of tries, restored after a correct password. A value of -1 turns the limit
     * off, because saveTries refuses to store it.
     */
    private int remainingTries = -1;

    public PasswordConfirmPopup2(PayForHomeOrderFragment fragment, Context context, PasswordConfirmListener listener) {
        this.fragment = fragment;

        this.listener = listener;

        contentView = View.inflate(context, R.layout.forget_password_confirm_popwnd, null);
        passwordInput = (EditDelCtrl)contentView.findViewById(R.id.password_tv);
        // MATCH_PARENT in both directions makes the popup cover the whole parent window.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);

        initListeners();
    }

    public void setPopupVisible(View parent, boolean bShow) {
        togglePopup(parent, bShow);
    }

    public void setPasswordHint(String hint) {
        EditDelCtrl passwordInput = (EditDelCtrl)contentView.findViewById(R.id.password_tv);
        EditText etPassword = passwordInput.getEdit();
        etPassword.setHint(hint);
    }

    private void initListeners() {
        Button btn = (Button)contentView.findViewById(R.id.confirm_ok);

        Button btnCancel = (Button)contentView.findViewById(R.id.confirm_cancel);


        TextView tvForgetPassWord = (TextView) contentView.findViewById(R.id.tv_forgetPassWord);

        tvForgetPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss(); // 退出自己
                Intent intent = CommonFragmentActivity.createIntent(fragment.getActivity(), RegisterFragment.class.getName());
                intent.putExtra("regtype_key", 2);
                fragment.startActivity(intent);
            }
        });
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is read here, not this field. A count of 0 means locked out, so
                // the popup closes without checking.
                int remainingTries = loadTries();

                TextView errorText = (TextView)contentView.findViewById(R.id.error_text);

                if (remainingTries == 0) {
                    popupWindow.dismiss();
                    return;
                }

                // A positive count is spent before the check. For example, a wrong password with 3
                // left stores 2 and shows 2; with 1 left it stores 0, which shows the lock-out
                // text and disables the field. A count of -1 is never spent.
                if (remainingTries > 0) {
                    remainingTries = saveTries(remainingTries - 1);
                }

                boolean bPasswordCorrect = false;
                String password = passwordInput.getText().toString();
                // An empty entry counts as wrong without asking the listener, and it still uses up
                // a try.
                if (!password.isEmpty()) {
                    bPasswordCorrect = listener.checkPassword(password);
                }
                // A correct password resets the stored count to the value given to prepare.
                if (bPasswordCorrect) {
                    // 密码正确，恢复初始的尝试次数
                    saveTries(PasswordConfirmPopup2.this.remainingTries);
                } else {
                    showError(remainingTries);
                }

                errorText.setVisibility(bPasswordCorrect ? View.INVISIBLE : View.VISIBLE);
                // The listener hears about every attempt, with the count left after this try was
                // spent.
                listener.onPasswordResult(bPasswordCorrect, remainingTries);

                if (bPasswordCorrect) {
                    popupWindow.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow .dismiss();
                listener.onCancel();
            }
        });
    }

    /**
     * The message depends on the count. A positive count names the tries left, 0 gives the
     * lock-out text and disables the field, and any negative value gives the plain wrong-password
     * text.
     */
    private void showError(int remainingTries) {
        String errorTip = "密码错误";
        if (remainingTries > 0) {
            errorTip = ("密码错误，您还可以尝试" + remainingTries + "次");
        } else if (remainingTries == 0) {
            errorTip = "您密码尝试次数过多，请明天再试!";
        }

        TextView errorText = (TextView)contentView.findViewById(R.id.error_text);
        errorText.setText(errorTip);
        errorText.setVisibility(View.VISIBLE);

        if (remainingTries == 0) {
            passwordInput.setEnabled(false);
        }

    }

    /**
     * Shows the popup centred on the parent's window. Hiding a popup that is already hidden does
     * nothing.
     */
    void togglePopup(View parent, boolean bShow) {
        if (bShow) {
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else if (popupWindow.isShowing()) {
            popupWindow .dismiss();
        }
    }

    /**
     * When nothing is stored yet (-1), the new starting count is saved. An existing count is kept,
     * so tries carry over between uses of the same key.
     */
    public void prepare(String key, int remainingTries) {
        this.key = key;
        this.remainingTries = remainingTries;

        int tries = loadTries();
        if (tries == -1) {
            saveTries(remainingTries);
        } else if (tries == 0) {
            showError(tries);
        }
    }

    private int saveTries(int remainingTries) {
        // An empty key or a count of -1 is not stored, and -1 is returned. Any other negative
        // count is clamped to 0 and saved as text.
        if (key.length() == 0 || remainingTries == -1) {
            return -1;
        }

        if (remainingTries < 0) {
            remainingTries = 0;
        }

        PreferenceStore.putString(key, "" + remainingTries);
        return remainingTries;
    }

    public int loadTries() {
        if (key.length() == 0) {
            return -1;
        }

        String tries = PreferenceStore.getString(key);
        if (tries != null) {
            // The count is stored as a string and converted back with PriceUtil.toInt.
            return PriceUtil.toInt(tries);
        }

        return -1;
    }
}
