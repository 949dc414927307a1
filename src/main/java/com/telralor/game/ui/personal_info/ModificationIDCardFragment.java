/*
 * Lets the user complete their real name, ID number and withdrawal password. The name field is
 * prefilled from the cached user info's remark. createView wires the fields before calling
 * loadUserInfo, because its callback writes the fetched values into idCardEdit and
 * withdrawPswEdit. On confirm the three inputs are length-checked, the ID number and password are
 * encoded, and submitIdInfo posts all three as one json_user object. On success the encoded ID
 * number and the plain name go back to the caller under idCardExtraKey and realNameExtraKey with
 * RESULT_OK.
 */
package com.telralor.game.ui.personal_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class ModificationIDCardFragment extends FragmentRoot{
    private View rootView;
    private EditText idCardEdit, withdrawPswEdit;
    /**
     * Extra key that carries the encoded ID number back to the caller.
     */
    public static final String idCardExtraKey  = "SelectIDCardKey";
    public static final  String realNameExtraKey  = "SelectRealNameKey";
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_modification_idcard, container, false);
        initTitleBar();
        initViews();
        initPswToggle();
        loadUserInfo();
        return rootView;
    }

    /**
     * Fetches the stored withdrawal details. The ID number arrives encoded and is decoded before
     * display, while trade_password is written into the field as received.
     */
    private void loadUserInfo() {
        String url = String.format("%s/user/get_withdraw_userinfo", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object object, String api, JSONObject data, boolean success) {
                if (success) {
                    String idCard = JsonUtil.getString(data, "idcard");
                    String withdrawPsw = JsonUtil.getString(data, "trade_password");
                    idCard = PasswordEncoder.decode(idCard);
                    idCardEdit.setText(idCard);
                    withdrawPswEdit.setText(withdrawPsw);
                } else {
                    String message = MallRequest.getMessage(data, api, "未知错误");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }

    /**
     * Looks up the same et_withdrawPassWord view that initViews stores in withdrawPswEdit, starts
     * it masked and lets the switch toggle visibility. The selection is moved to the end so the
     * cursor stays after the text when the input type changes.
     */
    private void initPswToggle() {
        final SwitchView switchView = (SwitchView) rootView.findViewById(R.id.switch_settingPsw);
        final EditText pswEdit = (EditText) rootView.findViewById(R.id.et_withdrawPassWord);
        pswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        switchView.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View view) {
                switchView.setState(true);
                pswEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                Editable pswSpannable = pswEdit.getText();
                Selection.setSelection(pswSpannable, pswSpannable.length());
            }

            @Override
            public void toggleToOff(View view) {
                switchView.setState(false);
                pswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                Editable pswText = pswEdit.getText();
                Selection.setSelection(pswText, pswText.length());
            }
        });
    }

    private void initViews() {
        final String currentName = AccountManager.getInstance().getUserInfo().remark;
        final EditText nickNameEdit = (EditText) rootView.findViewById(R.id.et_inputNikeName);
        idCardEdit = (EditText) rootView.findViewById(R.id.et_IDInfo);
        // The key listener limits ID input to digits and an uppercase X and requests a phone-style
        // keypad; a lowercase x is rejected.
        idCardEdit.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X'};            }
        });
        withdrawPswEdit = (EditText) rootView.findViewById(R.id.et_withdrawPassWord);

        nickNameEdit.setText(currentName);

        LinearLayout updateLayout = (LinearLayout) rootView.findViewById(R.id.ll_updataInfo);
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = nickNameEdit.getText().toString().trim();
                String idCard = idCardEdit.getText().toString().trim();
                String withdrawPas = withdrawPswEdit.getText().toString().trim();
                // Both values are encoded before validation runs, so encoding happens even when a
                // check below rejects the input.
                String idCardStr = PasswordEncoder.encode(idCard);
                String withDrawPswStr = PasswordEncoder.encode(withdrawPas);
                // Checks run in order and stop at the first failure. An empty name fails first,
                // then an ID number under 15 characters (a 14-digit entry is rejected; 15 or 18
                // pass), then a password under 6 characters.
                if (realName.length() == 0) {
                    ToastUtil.show(getContext(), "真实姓名不能为空！");
                } else if (idCard.length() < 15) {
                    ToastUtil.show(getContext(), "请填写有效的身份证");
                } else if (withdrawPas.length() < 6) {
                    ToastUtil.show(getContext(), "提现密码不能小于6位");
                } else {
                    submitIdInfo(realName, idCardStr, withDrawPswStr);
                }
            }
        });
    }

    /**
     * Despite their Key suffix, the parameters carry values: the real name as typed, and the
     * already encoded ID number and password.
     */
    private void submitIdInfo(final String realNameKey, final String idCardKey, String drawPswKey) {
        String url = String.format("%s/user/update_user_info_by_fields", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        NamePairsList nameInfo =new NamePairsList();
        nameInfo.add("real_name", realNameKey);
        nameInfo.add("idcard", idCardKey);
        nameInfo.add("trade_password", drawPswKey);
        request.addParam("json_user", JsonUtil.toJson(nameInfo));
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
                              Intent intent = new Intent();
                              // The ID number returned is the encoded form passed in, not what the
                              // user typed.
                              intent.putExtra(idCardExtraKey, idCardKey);
                              intent.putExtra(realNameExtraKey, realNameKey);
                              getActivity().setResult(Activity.RESULT_OK, intent);
                              getActivity().finish();
                          } else {
                              String message = MallRequest.getMessage(data, api, "wrong");
                              ToastUtil.show(getActivity(), message);
                          }
                      }
                  }
        );

    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("完善个人信息");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }
}
