/*
 * Changes the withdrawal (pay) password. The page shows the account's user id, three password
 * fields and a switch that unmasks only the old password field. A tap on the submit row trims the
 * three fields and passes them to validatePasswords, which checks lengths and the confirmation,
 * then encodes both passwords for modifyPayPassword. That call posts them and finishes the
 * activity on success, or shows the server message on failure. initViews must run before
 * initPasswordToggle, because the toggle uses the edit fields that initViews looks up.
 */
package com.telralor.game.ui.personal_info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class ModificationWithDrawPswFragment extends FragmentRoot{
    private View rootView;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_modification_with_draw_psw, container, false);
        setupTitleBar();
        initViews();
        initPasswordToggle();
        return this.rootView;
    }

    /**
     * Receives passwords already encoded by validatePasswords and sends them as two separate form
     * parameters.
     */
    private void modifyPayPassword(String oldPassword, String newPassword) {
        String urlString = String.format("%s/user/modify_pay_password", MallRequest.apiUrl);
        MallRequest request = new MallRequest(urlString, 1);
        request.addParam("old_password", oldPassword);
        request.addParam("new_password", newPassword);

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String fullUrl, JSONObject result, boolean success) {
                if (success) {
                    String info = MallRequest.getMessage(result, fullUrl, "成功");
                    ToastUtil.show(getActivity(), info);
                    // Nothing is returned to the caller here, unlike the WeChat page; the activity
                    // just closes.
                    getActivity().finish();
                } else {
                    String info = MallRequest.getMessage(result, fullUrl, "wrong");
                    ToastUtil.show(getActivity(), info);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }
    private void initViews(){
        final UserInfo userinfo = AccountManager.getInstance().getUserInfo();
        // The user id is what gets shown in the phone-number text view.
        String currentPhoneNumber = userinfo.getUserId();
        TextView tv = this.rootView.findViewById(R.id.tv_currentPhoneNum);
        tv.setText(currentPhoneNumber);

        oldPasswordEdit = this.rootView.findViewById(R.id.edit_oldPassword);
        newPasswordEdit = this.rootView.findViewById(R.id.edit_newPassword);
        confirmPasswordEdit = this.rootView.findViewById(R.id.edit_confirmNewpassword);

        LinearLayout motificationPayPsw = this.rootView.findViewById(R.id.ll_motificationPayPsw);
        // The click listener only reads and trims the fields; all checks and encoding happen in
        // validatePasswords.
        motificationPayPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordEdit.getText().toString().trim();
                String newPassword = newPasswordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();

                validatePasswords(oldPassword, newPassword, confirmPassword);
            }
        });
    }

    private void initPasswordToggle() {
        // The old password starts masked, matching the switch's off state.
        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final SwitchView switchView = (SwitchView)this.rootView.findViewById(R.id.switch_withdrawPsw);
        switchView.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOff(View view) {
                // The listener sets the switch state itself, then changes the input type of the
                // old password field only.
                switchView.setState(false);
                oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                Editable etable = oldPasswordEdit.getText();
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                Selection.setSelection(etable, etable.length());
            }

            @Override
            public void toggleToOn(View view) {
                switchView.setState(true);
                oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                Editable etable = oldPasswordEdit.getText();
                Selection.setSelection(etable, etable.length());
            }
        });
    }

    private void setupTitleBar(){
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("修改提现密码");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }
    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitleBar();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: old password under 6
     * characters, then new password under 6 characters, then new and confirm not equal. For
     * example, old "12345" fails the first check even if the other two match, while old "123456",
     * new "abcdef" and confirm "abcdeg" fail only the last check. The confirm length needs no
     * check of its own, since it must equal the new password. Only when all checks pass are both
     * passwords encoded and sent.
     */
    private void validatePasswords(String oldPassword, String newPassword, String confirmPassword) {
        if(oldPassword.length()<6){
            ToastUtil.show(this.getContext(), "旧密码长度不能小于6位！");
        } else if(newPassword.length()<6){
            ToastUtil.show(this.getContext(), "新密码长度不能小于6位！");
        } else if(!newPassword.equals(confirmPassword)){
            ToastUtil.show(this.getContext(), "确认密码保持一致！");
        } else{
            String encodedOldPassword = PasswordEncoder.encode(oldPassword);
            String encodedNewPassword = PasswordEncoder.encode(newPassword);
            modifyPayPassword(encodedOldPassword, encodedNewPassword);
        }
    }
}
