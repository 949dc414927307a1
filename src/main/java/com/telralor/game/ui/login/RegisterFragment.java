/*
 * Shared screen for registering a new account or resetting a password, chosen by the REGTYPE_KEY
 * extra of the hosting activity's intent. In register mode a promoter id is taken from the intent,
 * or else from the current order, and prefilled into a hidden field. In reset mode the protocol
 * row is hidden and the phone is prefilled from PHONE_KEY. A text watcher re-validates on each
 * edit to enable the done button. The get-code and done buttons delegate to GiftBagData with this
 * fragment as callback, whose onRegisterResult and onResetResult decide the next step: a success
 * fragment after registering, or finishing with the phone as result after a reset. The code
 * countdown persists under the same preference key NewLoginVodeFragment uses.
 */
package com.telralor.game.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.PreferenceStore;
import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.logic.order.model.OrderInfo;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.login.model.GiftBagData;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.CountDownHelper;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class RegisterFragment extends FragmentRoot implements GiftBagData.RegisterCallback, CountDownHelper.CountdownListener {
    /**
     * Intent extra holding TYPE_REGISTER or TYPE_RESET_PASSWORD.
     */
    public static final String REGTYPE_KEY = "regtype_key";
    /**
     * Extra used both ways: an incoming phone to prefill in reset mode, and the outgoing phone in
     * the result intent after a successful reset.
     */
    public static final String PHONE_KEY = "register_PhoneKey";
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_RESET_PASSWORD = 2;
    public static final String PROMOTION_ID_KEY = "register_promotionid";
    private EditDelCtrl phoneCtrl = null;
    private EditDelCtrl passwordCtrl;
    private SwitchView passwordSwitch;
    private EditText vcodeEdit;
    private EditText promotionEdit;
    /**
     * Can be null if the intent lacks the extra and no order supplies one; bindViews then skips
     * the prefill.
     */
    String promotionId = "";
    private Button vcodeButton, doneButton;
    private LoadingImageView bgImage;
    private boolean isRegister = true;

    // 验证码倒计时
    private CountDownHelper timer = null;
    private final int requestCode = 2015;
    private final String vcodeTimeKey = "RegisterVCode_Time";
    /**
     * Twice the 60 seconds of the code-login screen, though both write to the same preference key.
     */
    private final int countdownSeconds = 120;
    private int countdown = 0;
    private int savedTextColor = 0;

    /**
     * Rebuilt from the current inputs on every submit.
     */
    private GiftBagData.RegisterInfo registerInfo;
    private LinearLayout showLayout;
    private View rootView;
    private ScrollView scrollView;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_user_register, container, false);
        // A missing extra defaults to register; any value other than TYPE_REGISTER selects reset
        // mode.
        isRegister = (getActivity().getIntent().getIntExtra(REGTYPE_KEY, TYPE_REGISTER) == TYPE_REGISTER);
        if (isRegister) {
            promotionId = getActivity().getIntent().getStringExtra(PROMOTION_ID_KEY);
            // Falls back to the promoter of the order returned for null arguments, only when the
            // intent gives nothing.
            if (promotionId == null || promotionId.length() == 0) {
                OrderInfo order = AccountManager.getOrderModel().getOrder(null, null);
                if (order != null) {
                    promotionId = order.promoterId;
                }
            }
        }
        // Must follow the inflate, because reset mode looks up register_tip_tv in rootView;
        // bindViews must precede initListeners, which uses the bound fields.
        showTitle();

        bindViews();
        initListeners();


        return rootView;
    }

    // 确定标题
    void showTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        if (isRegister) {
            titleBar.setTitle("注册");
        } else {
            titleBar.setTitle("重设登录密码");

            TextView tip = (TextView) rootView.findViewById(R.id.register_tip_tv);
            tip.setText("新密码：");
        }
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // countdown only turns positive inside startCountdown or just before calling it, and that
        // call creates timer, so timer is non-null here.
        if (countdown > 0) {
            timer.cancel(requestCode);
            PreferenceStore.putString(vcodeTimeKey, String.valueOf(countdown));
        } else {
            PreferenceStore.remove(vcodeTimeKey);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.showREgiesterBackground);
        phoneCtrl = (EditDelCtrl) rootView.findViewById(R.id.register_phone_number);
        passwordCtrl = (EditDelCtrl) rootView.findViewById(R.id.register_password);
        passwordSwitch = (SwitchView) rootView.findViewById(R.id.pswd_switch);
        vcodeEdit = (EditText) rootView.findViewById(R.id.register_vcode);
        promotionEdit = (EditText) rootView.findViewById(R.id.register_tjcode);
        // The promotion row is hidden, yet its field is still prefilled and read in submit.
        View vocodeV = rootView.findViewById(R.id.tjcode_ll);
        vocodeV.setVisibility(View.GONE);

        // 预填推荐码
        if (promotionId != null && promotionId.length() > 0) {
            promotionEdit.setText(promotionId);
        }
        vcodeButton = (Button) rootView.findViewById(R.id.get_verification_code_btn);
        doneButton = (Button) rootView.findViewById(R.id.register_btn_done);
        bgImage = (LoadingImageView) rootView.findViewById(R.id.activity_pic);
        showLayout = (LinearLayout) rootView.findViewById(R.id.ll_showRegiestered);
    }

    private void startCountdown() {
        vcodeButton.setEnabled(false);
        // Captured before graying so onTick can restore the pre-countdown color.
        savedTextColor = vcodeButton.getCurrentTextColor();
        vcodeButton.setTextColor(Color.GRAY);
        // A restored value is kept; a fresh start from 0 gets 120.
        if (countdown == 0) {
            countdown = countdownSeconds;
        }
        if (timer == null) {
            timer = new CountDownHelper(this);
        } else {
            // Cancelling first keeps one tick series under requestCode.
            timer.cancel(requestCode);
        }
        timer.start(requestCode, 0, 1000);
    }

    private void initListeners() {
        // 注册/重置按钮
        doneButton.setText(isRegister ? "完成注册" : "设置新密码");
        scrollView.setBackgroundResource(isRegister ? R.drawable.user_resiger_background : R.drawable.user_forget_psw_background_icon);

        // 注册/重置回调的UI显示的区别
        if (!isRegister) {
            View protocolContainer = rootView.findViewById(R.id.protocol_container);
            protocolContainer.setVisibility(View.GONE);
            String phone = getActivity().getIntent().getStringExtra(PHONE_KEY);
            // setText here runs before the watcher is attached, so it does not trigger validation;
            // the done button is disabled below anyway.
            if (phone != null && !phone.equals("")) {
                phoneCtrl.setText(phone);
            }
        }

        // 输入框改变时更新按钮状态
        final TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Silent check: each keystroke only toggles the button, with no toasts.
                boolean enable = checkInputs(false);
                doneButton.setEnabled(enable);
            }
        };
        // The watcher is attached to phone, password and code, but not to the promotion field.
        phoneCtrl.addTextChangedListener(watcher);
        passwordCtrl.addTextChangedListener(watcher);

        // 注册密码显示/隐藏按钮
        passwordSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View v) {
                // The state is set explicitly in both directions so the switch matches the
                // password field.
                passwordSwitch.setState(true);
                togglePasswordVisible(true);
            }

            @Override
            public void toggleToOff(View v) {
                passwordSwitch.setState(false);
                togglePasswordVisible(false);
            }
        });

        // 注册验证码按钮
        vcodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows a toast and stops when the phone is shorter than 11 characters.
                if (!checkPhone(true)) {
                    return;
                }
                sendVcode();
                // Starts without waiting for the send result, so a failed send still locks the
                // button for the full wait.
                startCountdown();
            }
        });
        vcodeEdit.addTextChangedListener(watcher);
        doneButton.setEnabled(false);

        // 注册完成按钮
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkInputs(true)) {
                    submit();
                    // Disabled to block a repeat submit; onRegisterResult on failure and
                    // onResetResult re-enable it.
                    doneButton.setEnabled(false);
                }
            }
        });

        // 用户协议
        TextView protocol = (TextView) rootView.findViewById(R.id.register_protocol);
        protocol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                openProtocol(tv);
            }
        });

        // 继续对没有完成的验证码计数
        String remainsStr = PreferenceStore.getString(vcodeTimeKey);
        if (remainsStr != null) {
            int remains = PriceUtil.toInt(remainsStr);
            if (remains > 0) {
                countdown = remains;
                startCountdown();
            }
        }
        bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bgImage.setLoadingListener(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason r) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only a completed load makes the background image visible; failure or cancel
                // leaves its visibility unchanged.
                bgImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private void togglePasswordVisible(boolean visible) {
        // Selection is saved first and restored after the type change, but only while the field
        // has focus.
        EditText edit = passwordCtrl.getEdit();
        int start = edit.getSelectionStart();
        int end = edit.getSelectionEnd();
        int type = edit.getInputType();
        if (visible) {
            // Visible: clear bits 0x80, then set 0x90. Hidden: clear 0x90 (which also clears
            // 0x80), then set 0x80. Toggling back and forth thus swaps between the two patterns
            // and leaves other bits untouched.
            type &= ~0x80;
            type |= 0x90;
        } else {
            type &= ~0x90;
            type |= 0x80;
        }
        edit.setInputType(type);
        if (edit.hasFocus()) {
            edit.setSelection(start, end);
        }
    }

    // 用户协议
    private void openProtocol(TextView tv) {
        // Built from the static base URL and opened through CommonUtils with this fragment.
        String url = String.format("%s/app_html/service.html", MallRequest.staticUrl);

        CommonUtils.openUrl(getActivity(), this, url);
    }

    @Override
    public void onTick(int arg) {
        if (arg == requestCode) {
            String text;
            // Same trace as the login screen: from 120 it shows 120 down to 1, then the reset
            // text, clamps countdown to 0 and re-enables the button, so 121 ticks.
            if (countdown - 1 >= 0) {
                text = String.format("%s秒后重新获取", countdown);
            } else {
                text = "获取短信验证码";
            }
            vcodeButton.setText(text);
            if (--countdown < 0) {
                countdown = 0;
                timer.cancel(arg);
                vcodeButton.setEnabled(true);
                vcodeButton.setTextColor(savedTextColor);
            }
        }
    }

    private boolean checkInputs(boolean showMessage) {
        // Short-circuits in the order password, code, phone, so with showMessage only the first
        // failure toasts. Example: a 3-character password and an empty code show only the password
        // message.
        return checkPassword(showMessage) && checkVcode(showMessage) && checkPhone(showMessage);
    }

    public static boolean isValidPhone(String s) {
        // Only length is checked: 11 or more characters of any kind pass.
        return s.length() >= 11;
    }

    private boolean checkPhone(boolean showMessage) {
        boolean ok = true;
        String msg = null;
        String phone = phoneCtrl.getText().toString();
        if (!isValidPhone(phone)) {
            ok = false;
            msg = "请输入正确的手机号";
        }

        if (showMessage && msg != null) {
            // The message length is passed as the third argument of the toast.
            ToastUtil.show(getActivity(), msg, msg.length());
        }
        return ok;
    }

    private boolean checkPassword(boolean showMessage) {
        String s = passwordCtrl.getText().toString();
        boolean ok = true;
        String msg = null;
        // Fewer than 6 characters fails; exactly 6 passes.
        if (s.length() < 6) {
            msg = "密码长度不能小于6位!";
            ok = false;
        }

        if (showMessage && msg != null) {
            ToastUtil.show(getActivity(), msg, msg.length());
        }
        return ok;
    }

    private boolean checkVcode(boolean showMessage) {
        String s = vcodeEdit.getText().toString();
        boolean ok = true;
        String msg = null;
        // Any non-empty code passes.
        if (s.length() == 0) {
            ok = false;
            msg = "验证码不能为空!";
        }

        if (showMessage && msg != null) {
            ToastUtil.show(getActivity(), msg, msg.length());
        }
        return ok;
    }

    private void submit() {
        registerInfo = new GiftBagData.RegisterInfo();
        registerInfo.phone = phoneCtrl.getText().toString();
        registerInfo.password = passwordCtrl.getText().toString();
        registerInfo.vcode = vcodeEdit.getText().toString();
        registerInfo.promotionCode = promotionEdit.getText().toString();
        GiftBagData gift = AccountManager.getGiftBagData();
        // The same collected fields go to register or resetPassword depending on the mode.
        if (isRegister) {
            gift.register(registerInfo, this);
        } else {
            gift.resetPassword(registerInfo, this);
        }
    }

    // 注册回调
    @Override
    public void onRegisterResult(boolean success, String msg) {
        if (!success) {
            // A null or empty server message is replaced with the default failure text.
            if (msg == null || msg.length() == 0) {
                msg = "注册失败了:(";
            }
            showLayout.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showLayout.setVisibility(View.GONE);
                }
            };
            // showLayout is shown for 3000 ms and then hidden by the posted runnable.
            handler.postDelayed(runnable, 3000);
            ToastUtil.show(getActivity(), msg);
            // Re-enables the button that the done click disabled, so the user can retry.
            doneButton.setEnabled(true);
        } else {
            onRegisterSuccess();
        }
    }

    //注册成功回调
    private void onRegisterSuccess() { //进入注册成功界面
        onSuccessNext();
    }

    private void onSuccessNext() { // 跳转注册成功界面
        showSuccessPage();
    }

    private void showSuccessPage() { //进入注册成功页面代码
        // Gift bag items are passed to the success fragment only when the list is non-null.
        ArrayList<GiftBagData.GiftBagItem> guideList = AccountManager.getGiftBagData().getGiftBagItems();
        RegisterSuccessFragment fmtRegisterSuccess = new RegisterSuccessFragment();
        fmtRegisterSuccess.setPhoneNumber(phoneCtrl.getText().toString());
        if (guideList != null) {
            fmtRegisterSuccess.setGiftBags(guideList);
        }
        FragmentNavigator.gotoFragment(this, fmtRegisterSuccess, 0, false);
    }

    // 忘记回调
    @Override
    public void onResetResult(boolean success, String msg) {
        // On success the message gets a default but is never shown; that branch only returns the
        // phone and finishes.
        if (success && (msg == null || msg.length() == 0)) {
            msg = "修改密码成功";
        }

        if (!success) {
            if (msg == null || msg.length() == 0) {
                msg = "重置密码失败了:(";
            }
        }
        doneButton.setEnabled(true);
        if (success) {
            Intent intent = new Intent();
            // The phone goes back to the caller under PHONE_KEY, so the caller can prefill it.
            intent.putExtra(PHONE_KEY, phoneCtrl.getText().toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            ToastUtil.show(getActivity(), msg);
        }
    }

    @Override
    public void onVerifyDone(boolean success, String phone) {
    }

    /**
     * Ignores success reports; on failure it toasts only a non-empty message.
     */
    @Override
    public void showError(boolean success, String errMsg) {
        if (success) {
            return;
        }
        if (errMsg.length() > 0) {
            ToastUtil.show(getActivity(), errMsg);
        }
    }

    public void sendVcode() {// 发送验证码
        // Sends the register or reset code request for the current phone text, depending on the
        // mode.
        GiftBagData gift = AccountManager.getGiftBagData();
        if (isRegister) {
            gift.sendRegisterVcode(phoneCtrl.getText().toString(), this);
        } else {
            gift.sendResetVcode(phoneCtrl.getText().toString(), this);
        }
    }
}
