/*
 * Resets the account password through an SMS verification code sent to the signed-in user's phone.
 * createView builds the title bar and wires the views, then sets up password masking and resumes
 * any countdown left from an earlier view. initViews must run first because the later steps use
 * the edit fields and code button it assigns. Requesting a code sends a signed send_vcode request
 * and starts a one-second CountDownHelper timer; the button stays disabled until onTick counts
 * countdownSeconds past zero. onDestroyView saves the remaining seconds in PreferenceStore so
 * restoreCountdown can carry the lock across view recreation, and submitting posts the matched,
 * encoded password with the code to find_login_password.
 */
package com.telralor.game.ui.personal_info;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.PreferenceStore;
import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.util.CountDownHelper;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class FindWithDrawPswFragment extends FragmentRoot implements CountDownHelper.CountdownListener{
    private View rootView;
    /**
     * Full lock period in seconds, applied whenever a countdown starts from zero.
     */
    private final int totalCountdownSeconds = 120;
    /**
     * Seconds left on the current lock. 0 means no countdown is running, and startCountdown treats
     * 0 as the signal to begin a fresh 120-second run.
     */
    private int countdownSeconds = 0;
    private CountDownHelper countdownTimer = null;

    /**
     * Text color of the code button, captured before it is grayed so onTick can restore it when
     * the lock ends.
     */
    private int savedTextColor = 0;
    private TextView getVcodeView;
    private EditText newPasswordEdit,confirmPswEdit;
    /**
     * Timer id passed to CountDownHelper; onTick ignores ticks that carry any other id.
     */
    private final int countdownTimerId = 2015;
    /**
     * PreferenceStore key that holds the remaining seconds as a decimal string between views.
     */
    private final String countdownStorageKey = "RegisterVCode_Time";

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_with_draw_psw, container, false);
        showTitleBar();
        initViews();
        initPasswordToggle();
        restoreCountdown();
        return rootView;
    }

    /**
     * Resumes a countdown saved by onDestroyView. A stored "45" sets countdownSeconds to 45, and
     * startCountdown keeps that value because it only resets a count of 0. A missing key, or a
     * value that does not parse to a positive number, leaves the button enabled.
     */
    private void restoreCountdown() {
        String countdown = PreferenceStore.getString(countdownStorageKey);
        if (countdown != null) {
            int storedSeconds = PriceUtil.toInt(countdown);
            if (storedSeconds > 0) {
                countdownSeconds = storedSeconds;
                startCountdown();
            }
        }
    }

    /**
     * Both fields start masked, and the switch flips them between masked and visible text.
     */
    private void initPasswordToggle() {
        final SwitchView switchView = (SwitchView) rootView.findViewById(R.id.switchNewOrOld);
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        switchView.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View view) {
                switchView.setState(true);
                newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmPswEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                Editable pswSpannable = newPasswordEdit.getText();
                Editable confirmSpannable = confirmPswEdit.getText();
                // Moving the selection to the end of each field keeps the cursor after the last
                // character once the input type has been swapped.
                Selection.setSelection(pswSpannable, pswSpannable.length());
                Selection.setSelection(confirmSpannable,confirmSpannable.length());
            }

            @Override
            public void toggleToOff(View view) {
                switchView.setState(false);
                newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirmPswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                Editable pswText = newPasswordEdit.getText();
                Selection.setSelection(pswText, pswText.length());
                Editable confirmSpannable = confirmPswEdit.getText();
                Selection.setSelection(confirmSpannable,confirmSpannable.length());
            }
        });
    }

    /**
     * The user id serves as the phone number in three places: the display, the code request, and
     * both phone and userid in the reset request.
     */
    private void initViews() {
        final String phone = AccountManager.getInstance().getUserInfo().getUserId();
        TextView currentPhoneView = (TextView) rootView.findViewById(R.id.tv_currentPhoneNum);

        getVcodeView = (TextView) rootView.findViewById(R.id.tv_gainVcode);
        getVcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVcodeClick(phone);
            }
        });
        currentPhoneView.setText(phone);

        newPasswordEdit = (EditText) rootView.findViewById(R.id.et_newPassword);
        confirmPswEdit = (EditText) rootView.findViewById(R.id.et_confirmPsw);
        final EditText vcodeEdit = (EditText) rootView.findViewById(R.id.et_inputVcode);

        CornersLinearLayout confirmEdit = (CornersLinearLayout) rootView.findViewById(R.id.ll_findPayPsw);
        confirmEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the new password is trimmed. A confirm entry with surrounding spaces, such
                // as "abc " against "abc", therefore fails the equality check below.
                String newPwd = newPasswordEdit.getText().toString().trim();
                String confirmPwd = confirmPswEdit.getText().toString();

                if(newPwd.length() == 0) {
                    ToastUtil.show(getActivity(), "请输入密码！");
                } else if (!newPwd.equals(confirmPwd)) {
                    ToastUtil.show(getActivity(), "请确认两次输入的密码一致");
                } else {
                    // The password is sent only in PasswordEncoder's encoded form. The code is
                    // sent trimmed but as typed, with no check that it is non-empty.
                    String pass = PasswordEncoder.encode(newPwd);
                    String code = vcodeEdit.getText().toString().trim();
                    String url = String.format("%s/user/find_login_password", MallRequest.apiUrl);
                    MallRequest request = new MallRequest(url, 1);
                    request.addParam("phone", phone);
                    request.addParam("userid", phone);
                    request.addParam("password", pass);
                    request.addParam("vcode", code);
                    request.addParam("type", "3");
                    request.execute(new MallRequest.ResultCallback() {
                        @Override
                        public boolean isAlive() { return isViewAlive(); }

                        @Override
                        public void onResult(Object object, String api, JSONObject data, boolean success) {
                            // On success the server message, or a default text, is shown and the
                            // hosting activity is closed. On failure only the message is shown.
                            if (success) {
                                String message = MallRequest.getMessage(data, api, "成功");
                                ToastUtil.show(getActivity(), message);
                                getActivity().finish();
                            } else {
                                String message = MallRequest.getMessage(data, api, "wrong");
                                ToastUtil.show(getActivity(), message);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * The request is signed with the MD5 of the phone followed by a fixed suffix. The countdown
     * starts at once rather than in the response callback, so a failed send still locks the button
     * for the full period.
     */
    private void onVcodeClick(String phone) {
        String sign = phone + "YOUR_SIGN_SALT";
        String md5Sign = Md5Util.md5(sign);
        sendVcodeRequest(phone, md5Sign);
        startCountdown();
    }

    /**
     * The color is captured before graying so the saved value is the button's normal color.
     */
    private void startCountdown() {
        getVcodeView.setEnabled(false);
        savedTextColor = getVcodeView.getCurrentTextColor();
        getVcodeView.setTextColor(Color.GRAY);
        if (countdownSeconds == 0) {
            countdownSeconds = totalCountdownSeconds;
        }
        // An existing timer is cancelled before restarting, so two periodic runs on the same id
        // cannot both decrement countdownSeconds.
        if (countdownTimer == null) {
            countdownTimer = new CountDownHelper(this);
        } else {
            countdownTimer.cancel(countdownTimerId);
        }
        // With no delay the first tick fires immediately, so the full count shows straight away.
        int delay = 0;
        int period = 1000;
        countdownTimer.start(countdownTimerId, delay, period);
    }

    private void sendVcodeRequest(String phone, String signCode) {
        String url = String.format("%s/user/send_vcode", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("phone", phone);
        request.addParam("type", "2");
        request.addParam("sign", signCode);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object object, String api, JSONObject data, boolean success) {
                if (success) {
                    String message = MallRequest.getMessage(data, api, "成功");
                    ToastUtil.show(getActivity(), message);
                } else {
                    String message = MallRequest.getMessage(data, api, "wrong");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }

    private void showTitleBar(){
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("忘记提现密码");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) { showTitleBar(); }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A positive count means a lock is still running, so its timer is stopped and the
        // remainder is stored for the next view; otherwise the stored key is cleared. The count
        // only becomes positive right before or inside startCountdown, which creates the timer, so
        // countdownTimer is set here.
        if (countdownSeconds > 0) {
            countdownTimer.cancel(countdownTimerId);
            PreferenceStore.putString(countdownStorageKey, String.valueOf(countdownSeconds));
        } else {
            PreferenceStore.remove(countdownStorageKey);
        }
    }

    @Override
    public void onTick(int timerId) {
        if (timerId == countdownTimerId) {
            String tickText = "";
            if(countdownSeconds - 1 >= 0) { tickText = String.format("%s秒后重新获取", countdownSeconds); }
            else { tickText = "获取短信验证码"; }
            getVcodeView.setText(tickText);
            countdownSeconds--;
            if (countdownSeconds < 0) {
                countdownSeconds = 0;
                countdownTimer.cancel(timerId);
                getVcodeView.setEnabled(true);
                getVcodeView.setTextColor(savedTextColor);
            }
        }
    }
}
