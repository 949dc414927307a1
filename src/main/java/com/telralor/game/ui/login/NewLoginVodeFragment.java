/*
 * Lets a user log in with a phone number and an SMS verification code. Tapping the get-code view
 * signs the trimmed phone with an MD5 over the phone plus a fixed suffix, posts both to the
 * send_vcode endpoint and starts a countdown that keeps the view disabled. The login button hands
 * the account and code to the shared login manager; on success it sets RESULT_OK, finishes the
 * activity and opens MainActivity. The countdown runs on CountDownHelper ticks tagged with
 * requestCode. Remaining seconds are saved to PreferenceStore in onDestroyView and read back in
 * bindViews, under the same key RegisterFragment uses, so a wait left on either screen resumes on
 * the other.
 */
package com.telralor.game.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.login.LoginCallbacks;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.PreferenceStore;
import com.telralor.game.util.CountDownHelper;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 使用验证码登陆
 */
public class NewLoginVodeFragment extends FragmentRoot implements View.OnClickListener, CountDownHelper.CountdownListener {

    /**
     * Preference key for the remaining countdown seconds, stored as a string; RegisterFragment
     * reads and writes the same key.
     */
    private final String vcodeTimeKey = "RegisterVCode_Time";
    /**
     * Full wait length, applied only when startCountdown finds countdown at 0.
     */
    private final int countdownSeconds = 60;
    private TextView getVcodeView;
    private EditText vcodeEdit;
    private EditText accountEdit;
    /**
     * Text color of the get-code view, captured on each startCountdown call and restored when the
     * countdown runs out.
     */
    private int savedTextColor = 0;
    private CountDownHelper timer = null;
    /**
     * Tag given to CountDownHelper; onTick ignores ticks carrying any other tag.
     */
    private final int requestCode = 2015;
    /**
     * Seconds left; 0 means idle. A nonzero value on entry to startCountdown is a restored wait
     * and is kept.
     */
    private int countdown = 0;
    /**
     * Passed as the first argument of the login call and never changed here, so this screen always
     * logs in by code.
     */
    private boolean loginByVcode = true;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_login_vode, container, false);
        showTitle();
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        getVcodeView = (TextView) view.findViewById(R.id.tv_get_vcode);
        getVcodeView.setOnClickListener(this);
        vcodeEdit = (EditText) view.findViewById(R.id.vcode);
        accountEdit = (EditText) view.findViewById(R.id.account_id);
        Button loginBtn = (Button) view.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);

        // 继续对没有完成的验证码计数
        String remainsStr = PreferenceStore.getString(vcodeTimeKey);
        if (remainsStr != null) {
            int remains = PriceUtil.toInt(remainsStr);
            if (remains > 0) {
                countdown = remains;
                startCountdown();
            }
        }
    }

    public void showTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("请登录");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_vcode:
                // Trimmed, so leading or trailing spaces are neither checked nor sent.
                String phone = accountEdit.getText().toString().trim();
                // The sign is computed before the empty check but is used only when the phone is
                // non-empty.
                String sign = Md5Util.md5(phone + "SIGN_SALT_PLACEHOLDER");
                // Only emptiness is checked here; any non-empty text is sent as the phone.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getActivity(), "请输入正确的手机号！");
                } else {
                    sendVcode(phone, sign);
                    // The countdown starts at once rather than after the reply, so a failed send
                    // still locks the view for the full wait.
                    startCountdown();
                }
                break;
            case R.id.login_btn:
                login();
                break;
        }
    }

    private void sendVcode(String phone, String sign) {
        String url = String.format("%s/user/send_vcode", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);

        request.addParam("phone", phone);
        request.addParam("type", "5");
        request.addParam("sign", sign);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object request, String argString, JSONObject resultJson, boolean success) {
                // Both outcomes show a toast; the third argument is the default text passed for
                // success or failure respectively.
                if (success) {
                    String msg;
                    msg = MallRequest.getMessage(resultJson, argString, "成功");
                    ToastUtil.show(getActivity(), msg);
                } else {
                    String msg = MallRequest.getMessage(resultJson, argString, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }

            @Override
            public boolean isAlive() {
                // Reports whether this fragment's view still exists, via isViewAlive.
                return isViewAlive();
            }
        });
    }

    private void login() {
        // Loading is shown before validation, so the empty-input branch has to hide it again
        // before returning.
        showLoading(true, false);
        final String account = accountEdit.getText().toString().trim();
        final String pwd_vcode = vcodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd_vcode)) {
            ToastUtil.show(getContext(), "用户名或验证码不能为空");
            showLoading(false, false);
            return;
        }

        AccountManager.getLoginManager().login(loginByVcode, account, pwd_vcode,
                new LoginCallbacks.LoginCallback() {

                    @Override
                    public void onResult(boolean succed, @Nullable UserInfo user, @Nullable String msg) {
                        // The result can arrive after the view is gone; returning early skips all
                        // UI work then.
                        if (!isViewAlive()) {
                            return;
                        }
                        if (succed) {
                            // Only the success flag and message are used; the returned UserInfo is
                            // ignored.
                            onLoginResult(true, null);
                            showLoading(false, false);
                        } else {
                            onLoginResult(false, msg);
                            showLoading(false, false);
                        }
                    }
                }); // 发送登陆请求；对结果进行处理用户信息及界面跳转

    }


    // 登陆结果处理：成功则跳转主界面，失败则提示
    private void onLoginResult(boolean isSucceed, String errMsg) {
        if (isSucceed) {
            // The result is set before goToMain finishes the activity, so the caller receives
            // RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK);
            goToMain();
        } else {
            ToastUtil.show(getActivity(), errMsg, 2000);
        }
    }

    //登陆成功后跳转到主界面
    private void goToMain() {
        // finish() only schedules the activity's end, so getActivity() is still usable for the
        // intent and startActivity that follow.
        getActivity().finish();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    private void startCountdown() {
        getVcodeView.setEnabled(false);
        // Captured before the color change, so the restore in onTick brings back the color in
        // effect before the countdown.
        savedTextColor = getVcodeView.getCurrentTextColor();
        getVcodeView.setTextColor(Color.parseColor("#3c9efa"));
        // Example: a restored value of 37 is kept, while a fresh tap from 0 sets 60.
        if (countdown == 0) {
            countdown = countdownSeconds;
        }
        if (timer == null) {
            timer = new CountDownHelper(this);
        } else {
            // Cancelling first keeps a single tick series under requestCode.
            timer.cancel(requestCode);
        }
        timer.start(requestCode, 0, 1000);
    }

    @Override
    public void onTick(int arg) {
        if (arg == requestCode) {
            String text;
            // Trace from 60: ticks show 60, 59 … 1, with countdown dropping to 0; the next tick
            // shows the reset text, drops countdown to -1, and the block below clamps it to 0 and
            // re-enables the view, so 61 ticks in all.
            if (countdown - 1 >= 0) {
                text = String.format("%s秒后重新获取", countdown);
            } else {
                text = "获取短信验证码";
            }
            getVcodeView.setText(text);
            if (--countdown < 0) {
                countdown = 0;
                timer.cancel(arg);
                getVcodeView.setEnabled(true);
                getVcodeView.setTextColor(savedTextColor);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // countdown is positive only after startCountdown has run, so timer is non-null here.
        if (countdown > 0) {
            timer.cancel(requestCode);
            PreferenceStore.putString(vcodeTimeKey, String.valueOf(countdown));
        } else {
            PreferenceStore.remove(vcodeTimeKey);
        }
    }
}
