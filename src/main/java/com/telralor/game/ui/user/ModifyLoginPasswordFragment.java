/*
 * Lets the logged-in user change their login password. createView reads the user id, builds the
 * title bar and wires the views. One shared text watcher turns the submit button blue and enabled
 * only when all three password fields hold at least 6 characters, and a switch toggles whether the
 * old password is shown. On submit, onClick checks the lengths and that the confirmation matches,
 * encodes both passwords and posts them. A successful change is followed by a logout request, then
 * a local forced logout and a jump to the login screen. A failed change shows the server's message
 * as a toast.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.login.LoginFragment;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class ModifyLoginPasswordFragment extends FragmentRoot implements View.OnClickListener{

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView oldPhoneText;
    private LinearLayout submitBar;
    private Button submitButton;
    /**
     * Holds the user id from AccountManager, not a separately read number; it is shown in
     * oldPhoneText and sent as userid, as phone, and through Md5Util.md5 as accid.
     */
    private String phone;
    private SwitchView passwordSwitch;
    /**
     * Filled from the inputs in onClick only; the watcher reads the EditTexts directly into its
     * own locals.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_modify_login_password, null);
        }
        // Must be set before initViews, which writes it into oldPhoneText at the end.
        phone = AccountManager.getInstance().getUserInfo().getUserId();
        setupTitleBar();
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        submitBar = (LinearLayout)v.findViewById(R.id.ll_motificationPayPsw);
        oldPhoneText = (TextView)v.findViewById(R.id.tv_mlg_oldphone);
        oldPasswordInput = (EditText)v.findViewById(R.id.edit_mlg_oldpassword);
        newPasswordInput = (EditText)v.findViewById(R.id.edit_mlg_newpassword);
        confirmPasswordInput = (EditText)v.findViewById(R.id.edit_mlg_checknewpassword);
        passwordSwitch = (SwitchView)v.findViewById(R.id.switch_mlg_btn);
        submitButton = (Button)v.findViewById(R.id.btn_mlg_xiugai);
        submitButton.setOnClickListener(this);

        // Watchers are attached before any text is typed, so the button state follows the first
        // edit; until then it keeps its layout state.
        bindInputWatchers();

        // The old password field starts masked, matching the switch's off state.
        oldPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);    // 设置输入类型为密码
        passwordSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {

            @Override
            public void toggleToOn(View v) {
                passwordSwitch.setState(true);
                oldPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 设置为可见密码

                Editable etable = oldPasswordInput.getText();
                // Changing the input type can reset the cursor, so it is moved back to the end of
                // the current text.
                Selection.setSelection(etable, etable.length());
            }

            @Override
            public void toggleToOff(View v) {
                passwordSwitch.setState(false);
                oldPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 设置为隐藏密码
                Editable etable = oldPasswordInput.getText();
                Selection.setSelection(etable, etable.length());
            }
        });
        oldPhoneText.setText(phone);
    }


    private void submitPasswordChange( String userId, String accId, String phone, String oldPassword, String newPassword) {

        String url = String.format("%s/user/modify_login_password", MallRequest.apiUrl);
        // The second constructor argument, 1, is passed the same way for both the change and the
        // logout requests.
        MallRequest rr = new MallRequest(url, 1);
        rr.addParam("userid", userId);
        rr.addParam("accid", accId);
        rr.addParam("phone",phone);
        rr.addParam("old_password", oldPassword);
        rr.addParam("new_password", newPassword);
        rr.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object userdata, String error, JSONObject result, boolean bSuc) {
                // Only a successful change triggers the logout call, so the stored session is
                // dropped only after the server accepted the new password.
                if (bSuc) {
                    String logout_url = MallRequest.apiUrl + "/user/logout";
                    MallRequest logout = new MallRequest(logout_url, 1);
                    logout.execute(null, new MallRequest.ResultCallback() {
                        @Override
                        public boolean isAlive() {
                            return ModifyLoginPasswordFragment.this.isViewAlive();
                        }

                        @Override
                        public void onResult(final Object userdata, final String error, final JSONObject result, final boolean bSuc) {
                            // If the logout request fails, nothing happens: the user stays on this
                            // screen, still logged in locally.
                            if (bSuc) {

                                AccountManager.getLoginManager().forceLogout();

                                String targetClassName = LoginFragment.class.getName();
                                // The login screen is started before this activity is finished, so
                                // Back from login does not return to the password form.
                                CommonFragmentActivity.startWithFragment(ModifyLoginPasswordFragment.this.getActivity(), targetClassName);
                                ModifyLoginPasswordFragment.this.getActivity().finish();
                            }
                        }
                    });
                } else {
                    // Passes "wrong" as the default text for getMessage alongside the server
                    // result and error.
                    error = MallRequest.getMessage(result, error, "wrong");
                    ToastUtil.show(ModifyLoginPasswordFragment.this.getActivity(), error);
                }
            }

            @Override
            public boolean isAlive() {
                // Reports isViewAlive, the same check the logout callback uses.
                return ModifyLoginPasswordFragment.this.isViewAlive();
            }
        });
    }

    private void bindInputWatchers() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String oldPassword = oldPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();

                if (oldPassword.length() >= 6 && newPassword.length() >= 6 && confirmPassword.length() >= 6 ) {
                    submitBar.setBackgroundColor(getResources().getColor(R.color.btn_blue));
                    submitButton.setBackgroundColor(getResources().getColor(R.color.btn_blue));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                    submitBar.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                }
            }
        };
        oldPasswordInput.addTextChangedListener(watcher);
        newPasswordInput.addTextChangedListener(watcher);
        confirmPasswordInput.addTextChangedListener(watcher);
    }

    @Override
    public void onVisibilityChanged(int requestCode) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mlg_xiugai:
                oldPassword = oldPasswordInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();

                String userId = phone;
                String accId = Md5Util.md5(phone);
                // Both passwords are encoded before validation, but the encoded values are sent
                // only if every check below passes.
                String pwdOld = PasswordEncoder.encode(oldPassword);
                String pwdNew = PasswordEncoder.encode(newPassword);
                // The checks run in order: old length, new length, then equality. The
                // confirmation's length is not checked on its own, because matching a new password
                // of 6 or more characters implies it. Example: new "abcdef" with confirm "abcdeg"
                // passes both length checks and stops at the mismatch toast.
                if (oldPassword.length() < 6) {
                    ToastUtil.show(getContext(), "旧密码长度不能小于6位！");
                } else if (newPassword.length() < 6 ){
                    ToastUtil.show(getContext(), "新密码长度不能小于6位！");
                } else if ((!confirmPassword.equals(newPassword))) {
                    ToastUtil.show(getContext(), "密码重新输入错误！");
                }else {
                    submitPasswordChange(userId, accId, phone, pwdOld, pwdNew);
                }
        }

    }

    private void setupTitleBar() {
        // The title bar shows a back button and hides the right-side item.
        TitleBar titlebar = new TitleBar(getActivity());
        titlebar.setTitle("修改登入密码");
        titlebar.showBackButton();
        titlebar.setRightVisible(false);
    }
}
