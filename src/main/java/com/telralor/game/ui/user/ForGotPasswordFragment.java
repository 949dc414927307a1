/*
 * Runs the forgot-password screen: phone, new password and its confirmation, SMS code, and a
 * switch that shows or hides both password fields. Tapping the get-code text checks the phone
 * length, sends a signed code request and starts a per-second cooldown on that text. The cooldown
 * outlives the view: onDestroyView saves the remaining seconds in PreferenceStore, and createView
 * reads them back and resumes the countdown. Tapping submit checks the fields in order, then sends
 * the reset request with the encoded password. On success it shows a toast and finishes the host
 * activity.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.PreferenceStore;
import com.telralor.game.api.MallRequest;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.CountDownHelper;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class ForGotPasswordFragment extends FragmentRoot implements View.OnClickListener, CountDownHelper.CountdownListener {
    /**
     * PreferenceStore key for the seconds left when the view was last destroyed.
     */
    private final String verifyCodeTimeKey = "RegisterVCode_Time";
    private EditText phoneEdit, newPasswordEdit, confirmPasswordEdit, codeEdit;
    private SwitchView passwordSwitch;
    private Button submitButton, unusedButton;
    private TextView getCodeText;
    /**
     * The get-code text colour captured before greying it out, restored when the countdown ends.
     */
    private int savedTextColor = 0;
    private final int COUNTDOWN_SECONDS = 120;
    /**
     * 0 means no cooldown; a positive value means one is running or was restored from preferences.
     */
    private int remainingSeconds = 0;
    private CountDownHelper countDownTimer = null;
    /**
     * Tag that ties start, cancel and onTick to this one countdown.
     */
    private final int REQUEST_COUNTDOWN = 2015;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // view is always null here, so the layout is inflated every time.
        if (view == null) {
            view = inflater.inflate(R.layout.forgot_password, null);
        }
        // Must run before the restore below, because startCountdown uses getCodeText.
        this.initViews(view);

        showTitleBar();

        // 判断上次是否退出时,验证码还在有效期?
        String verifyCodeTime = PreferenceStore.getString(verifyCodeTimeKey);
        // Parsed with PriceUtil.toInt; only a positive value resumes. Example: a stored "45" sets
        // remainingSeconds to 45, and startCountdown keeps it instead of resetting to 120.
        if (verifyCodeTime != null) {
            int time = PriceUtil.toInt(verifyCodeTime);
            if (time > 0) {
                remainingSeconds = time;
                startCountdown();
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // remainingSeconds is positive only after startCountdown has run, so countDownTimer is not
        // null here.
        if (remainingSeconds > 0) {
            countDownTimer.cancel(REQUEST_COUNTDOWN);
            PreferenceStore.putString(verifyCodeTimeKey, String.valueOf(remainingSeconds));
        } else {
            // With the count at zero, the key is removed so the next view starts without a
            // cooldown.
            PreferenceStore.remove(verifyCodeTimeKey);
        }
    }

    // 启动验证码倒记时
    private void startCountdown() {
        // Disabled for the whole cooldown; onTick enables it again and restores the saved
        // colour when the count drops below zero.
        getCodeText.setEnabled(false);

        savedTextColor = getCodeText.getCurrentTextColor();
        getCodeText.setTextColor(0xFF888888);


        // A restored positive count is kept; only zero starts a fresh 120-second cooldown.
        if (remainingSeconds == 0) {
            remainingSeconds = COUNTDOWN_SECONDS;
        }

        // The helper is created on first use; otherwise the earlier countdown is cancelled so that
        // ticks do not double up.
        if (countDownTimer == null) {
            countDownTimer = new CountDownHelper(this);
        } else {
            countDownTimer.cancel(REQUEST_COUNTDOWN);
        }

        countDownTimer.start(REQUEST_COUNTDOWN, 0, 1000);
    }

    @Override
    public void onTick(int tag) {
        // Ignores ticks for any other tag.
        if (tag == REQUEST_COUNTDOWN) {
            String leftSecondStr;
            // The label shows the count before the decrement. From 2: the ticks show "2", then
            // "1", then the reset text, the count goes to -1 and the block below ends it, so N
            // seconds take N+1 ticks.
            if (remainingSeconds - 1 >= 0) {
                leftSecondStr = String.format("%s秒后重新获取", remainingSeconds);
            } else {
                leftSecondStr = "获取短信验证码";
            }
            getCodeText.setText(leftSecondStr);
            remainingSeconds--;

            // Clamped back to 0 so that onDestroyView removes the saved key instead of storing -1.
            if (remainingSeconds < 0) {
                remainingSeconds = 0;
                countDownTimer.cancel(tag);
                getCodeText.setEnabled(true);
                getCodeText.setTextColor(savedTextColor);
            }
        }
    }

    /**
     * 找回登录密码接口
     *
     * @param phone
     */
    private void resetPassword(String phone, String password, String vcode) {
        String apiUrl = String.format("%s/user/find_login_password", MallRequest.apiUrl);
        MallRequest request = new MallRequest(apiUrl, 1);
        request.addParam("phone", phone);
        // The reset request carries type "0", the phone number, the encoded password and the code
        // typed in by the user.
        request.addParam("type", "0");
        request.addParam("password", password);
        request.addParam("vcode", vcode);

        // Both branches re-enable submit, which onClick disabled before calling this method.
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject jsonRoot, boolean bSuccess) {
                if (bSuccess) {
                    // Shows the server's message, or the fallback text when getMessage finds none.
                    String msg = MallRequest.getMessage(jsonRoot, url, "成功");
                    ToastUtil.show(getActivity(), msg);

                    submitButton.setEnabled(true);
                    // On success the host activity is finished, closing the screen.
                    getActivity().finish();
                } else {
                    String msg = MallRequest.getMessage(jsonRoot, url, "wrong");
                    ToastUtil.show(getActivity(), msg);
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * 发送短信接口
     *
     * @param phone
     * @param md5
     */
    private void sendVerifyCode(String phone, String md5) {
        String apiUrl = String.format("%s/user/send_vcode", MallRequest.apiUrl);
        MallRequest request = new MallRequest(apiUrl, 1);
        request.addParam("phone", phone);
        // The code request is type "2" and signed with the MD5 that onClick computed.
        request.addParam("type", "2");
        request.addParam("sign", md5);

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject jsonRoot, boolean bSuccess) {
                // Only shows a toast; the caller has already started the cooldown without waiting
                // for this result.
                if (bSuccess) {
                    String msg = MallRequest.getMessage(jsonRoot, url, "成功");
                    ToastUtil.show(getActivity(), msg);
                } else {
                    String msg = MallRequest.getMessage(jsonRoot, url, "wrong");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        String phone = "";
        String newpassword = "";
        String checknewpassword = "";
        String yanzhengma = "";
        String password;
        String md5;
        switch (v.getId()) {
            case R.id.tv_forgot_getyanzhengma:
                phone = phoneEdit.getText().toString();
                // The signature is the MD5 of the phone number followed by a fixed suffix; it is
                // computed before the phone is checked.
                md5 = Md5Util.md5(phone + "SMS_SIGN_SALT_PLACEHOLDER");
                // Only a minimum length is checked, so any phone input of 11 or more characters is
                // accepted.
                if (phone.length() < 11) {
                    ToastUtil.show(getContext(), "当前手机号输入错误！");
                } else {
                    sendVerifyCode(phone, md5);
                    startCountdown();
                }
                break;
            case R.id.btn_forgot_zhaohui:
                phone = phoneEdit.getText().toString();
                newpassword = newPasswordEdit.getText().toString();
                checknewpassword = confirmPasswordEdit.getText().toString();
                yanzhengma = codeEdit.getText().toString();
                // The password is encoded before the checks, but the checks use the raw text.
                password = PasswordEncoder.encode(newpassword);
                // The checks run in order and the first failure shows its toast and stops.
                // Example: an 11-digit phone with the password "abc12" (5 characters) gets the
                // length toast, and the confirmation is not compared.
                if (phone.length() < 11) {
                    ToastUtil.show(getContext(), "当前手机号输入错误！");
                } else if (newpassword.length() < 6) {
                    ToastUtil.show(getContext(), "密码长度不能小于6位！");
                } else if (!checknewpassword.equals(newpassword)) {
                    ToastUtil.show(getContext(), "密码重新输入错误！");
                } else if (yanzhengma.length() == 0) {
                    ToastUtil.show(getContext(), "验证码不能为空!");
                } else {
                    // Disabled until resetPassword's callback re-enables it, so the request cannot
                    // be submitted twice.
                    submitButton.setEnabled(false);
                    resetPassword(phone, password, yanzhengma);
                }
        }
    }

    private void initViews(View view) {
        phoneEdit = (EditText) view.findViewById(R.id.edit_forgot_oldphone);
        newPasswordEdit = (EditText) view.findViewById(R.id.edit_forgot_newpassword);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.edit_forgot_checknewpassword);
        codeEdit = (EditText) view.findViewById(R.id.edit_forgot_yanzhengma);
        passwordSwitch = (SwitchView) view.findViewById(R.id.switch_forgot_btn);
        submitButton = (Button) view.findViewById(R.id.btn_forgot_zhaohui);
        // Both clickable views go to this fragment's onClick, which tells them apart by view id.
        submitButton.setOnClickListener(this);
        getCodeText = (TextView) view.findViewById(R.id.tv_forgot_getyanzhengma);
        getCodeText.setOnClickListener(this);

        setupPasswordToggle();
    }

    private void setupPasswordToggle() {
        // Both fields start masked, using the text class with the password variation.
        newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        confirmPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        passwordSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View v) {
                passwordSwitch.setState(true);
                // Switches both fields to the visible-password variation.
                newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                Editable ea = newPasswordEdit.getText();
                Editable eb = confirmPasswordEdit.getText();
                // Moves the cursor to the end of each field after the input type changes.
                Selection.setSelection(ea, ea.length());
                Selection.setSelection(eb, eb.length());
            }

            @Override
            public void toggleToOff(View v) {
                passwordSwitch.setState(false);
                // Restores the same masked input type that setupPasswordToggle set at the start.
                newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                confirmPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                Editable ea = newPasswordEdit.getText();
                Selection.setSelection(ea, ea.length());
                Editable eb = confirmPasswordEdit.getText();
                Selection.setSelection(eb, eb.length());
            }
        });
    }


    private void showTitleBar() {
        // Sets the title and back button once per createView; nothing reapplies them later.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("忘记登入密码");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int viewType) {
    }
}
