/*
 * Full-screen password prompt that limits attempts by keeping the remaining count as a string in
 * PreferenceStore under a key the caller passes to open. open should run before the OK button is
 * used, because until passwordKey is set, loads return -1 and saves are skipped, and that leaves
 * tries unlimited. Pressing OK uses up a try and stores it, asks the listener to verify the entry,
 * reports the result and closes on success. The OK, cancel and hide paths all close through
 * closePopup, which disables the input and calls onDismissed.
 */
package com.telralor.game.ui.money;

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
import com.telralor.game.ui.personal_info.FindWithDrawPswFragment;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.util.ViewUtil;
import com.telralor.game.zhaodd.R;

public class PasswordConfirmPopup {

    private WithdrawMoneyFragment withdrawFragment;

    View popupView;
    PopupWindow popupWindow;
    EditDelCtrl passwordInput;

    /**
     * verifyPassword is asked only about non-empty entries. onVerifyResult receives the stored
     * count after the decrement, or -1 when no count is kept.
     */
    public interface PasswordConfirmListener {
        public boolean verifyPassword(String password);

        public void onVerifyResult(boolean bSuccess, int remainTime);

        public void onDismissed();

        public void onCancelled();
    }

    PasswordConfirmListener listener;

    public PasswordConfirmPopup(WithdrawMoneyFragment withdrawFragment, Context context, PasswordConfirmListener lsn) {
        this.withdrawFragment = withdrawFragment;
        listener = lsn;

        popupView = View.inflate(context, R.layout.forget_password_confirm_popwnd, null);

        passwordInput = (EditDelCtrl) popupView.findViewById(R.id.password_tv);

        // The window is made focusable afterwards; a focusable PopupWindow receives key input, so
        // the password field can be typed into.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setContentView(popupView);

        popupWindow.setFocusable(true);
        bindListeners();
    }

    public void setPopupShown(View view, boolean bShown) {
        togglePopupAt(view, bShown);
    }

    /**
     * This looks up the same password_tv view held in passwordInput and sets the hint on its inner
     * EditText.
     */
    public void setPasswordHint(String hintText) {
        EditDelCtrl passwordCtrl = (EditDelCtrl) popupView.findViewById(R.id.password_tv);

        EditText editText = passwordCtrl.getEdit();
        editText.setHint(hintText);
    }

    private void bindListeners() {
        Button ok = (Button) popupView.findViewById(R.id.confirm_ok);
        Button cancel = (Button) popupView.findViewById(R.id.confirm_cancel);
        TextView forgetPsw = (TextView) popupView.findViewById(R.id.tv_forgetPassWord);

        // This dismisses the window directly rather than through closePopup, so onDismissed is not
        // called and the input stays enabled when the recovery screen opens.
        forgetPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent findPswFragment = CommonFragmentActivity.createIntent(withdrawFragment.getActivity(), FindWithDrawPswFragment.class.getName());
                withdrawFragment.startActivity(findPswFragment);
            }
        });

        // 获焦
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored count of 0 means no tries are left, so OK only closes the popup. For a
                // positive count the new value is saved before the check; for example, a stored 3
                // becomes 2 whatever the result. -1 (not counted) skips the decrement.
                int oldTryCount = loadRemainingTries();
                int newTryCount = oldTryCount;

                TextView textView = (TextView) popupView.findViewById(R.id.error_text);
                if (oldTryCount == 0) {
                    closePopup();
                } else {
                    if (oldTryCount > 0) {
                        newTryCount = oldTryCount - 1;
                        newTryCount = saveRemainingTries(newTryCount);
                    }

                    String testStr = passwordInput.getText().toString();
                    boolean bPasswordValid = false;
                    // An empty entry never reaches the listener and counts as a failed try.
                    if (!testStr.isEmpty()) {
                        bPasswordValid = listener.verifyPassword(testStr);
                    }

                    if (bPasswordValid) {
                        // A correct password resets the stored count to the default passed to
                        // open. With an empty key the save does nothing.
                        saveRemainingTries(remainingTries);
                    } else {
                        showErrorMessage(newTryCount);
                    }

                    // The error line is hidden on success and shown on failure.
                    textView.setVisibility(bPasswordValid ? View.INVISIBLE : View.VISIBLE);

                    listener.onVerifyResult(bPasswordValid, newTryCount);
                    if (bPasswordValid) {
                        closePopup();
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelled();
                closePopup();
            }
        });
    }

    private void closePopup() {
        ViewUtil.setViewEnabled(passwordInput, false);
        popupWindow.dismiss();
        listener.onDismissed();
    }

    /**
     * The text depends on the count: a positive count shows the remaining tries, 0 shows the
     * lockout text and disables the input, and -1 (not counted) shows the plain wrong-password
     * text.
     */
    private void showErrorMessage(int newTryCount) {
        String errMsg = "密码错误";
        if (newTryCount > 0) {
            errMsg = "密码错误，您还可以尝试" + newTryCount + "次";
        } else if (newTryCount == 0) {
            errMsg = "您密码尝试次数过多，请明天再试!";
        }

        TextView textView = (TextView) popupView.findViewById(R.id.error_text);
        textView.setText(errMsg);
        textView.setVisibility(View.VISIBLE);

        if (newTryCount == 0) {
            EditDelCtrl passwordCtrl = (EditDelCtrl) popupView.findViewById(R.id.password_tv);
            passwordCtrl.setEnabled(false);
        }
    }

    /**
     * Showing centres the window relative to view's window. Hiding calls closePopup only when the
     * window is showing, so the listener hears of no dismissal that did not happen.
     */
    void togglePopupAt(View view, boolean bShown) {

        if (bShown) {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } else {
            if (popupWindow.isShowing()) {
                closePopup();
            }
        }
    }

    /**
     * remainingTries holds the default from open and is used to reset the count after a success.
     * Both fields keep their empty starting values until open is called.
     */
    private int remainingTries = -1;
    private String passwordKey = "";

    /**
     * A missing entry is seeded with defaultTryCount, and a stored 0 shows the lockout text and
     * disables the input at once. A positive stored count is kept, so calling open again does not
     * restore used tries.
     */
    public void open(String passwordKey, int defaultTryCount) {
        this.passwordKey = passwordKey;
        this.remainingTries = defaultTryCount;
        int oldTryCount = loadRemainingTries();
        if (oldTryCount == -1) {
            saveRemainingTries(defaultTryCount);
        } else if (oldTryCount == 0) {
            showErrorMessage(0);
        }
    }

    /**
     * Returns the value actually stored, or -1 when nothing is saved because the key is empty or
     * the input is -1. Other negatives are clamped, so -3 stores "0" and returns 0.
     */
    private int saveRemainingTries(int newTryCount) {
        if (this.passwordKey.length() == 0 || newTryCount == -1) {
            return -1;
        }

        if (newTryCount < 0) {
            newTryCount = 0;
        }

        PreferenceStore.putString(this.passwordKey, "" + newTryCount);
        return newTryCount;
    }

    /**
     * Returns -1 for an empty key or when no value is stored. Otherwise it returns the stored
     * string converted by PriceUtil.toInt.
     */
    public int loadRemainingTries() {
        if (this.passwordKey.length() == 0) {
            return -1;
        }

        String str = PreferenceStore.getString(this.passwordKey);
        if (str == null) {
            return -1;
        }

        return PriceUtil.toInt(str);
    }
}
