/*
 * Lets the user replace the email on their profile. createView reads the current address from the
 * hosting activity's intent under emailExtraKey and shows it. The confirm button validates the new
 * address with isEmailValid, encodes it with PasswordEncoder and hands it to submitEmail.
 * submitEmail posts it as a one-field json_user object to update_user_info_by_fields. On success
 * it returns the encoded value to the calling activity under the same key with RESULT_OK and
 * finishes it.
 */
package com.telralor.game.ui.personal_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.zhaodd.R;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ModificationEmailFragment extends FragmentRoot{

    private View rootView;
    private String currentEmail;
    private String firstArg, secondArg;
    /**
     * Intent extra key used both to receive the current email and to return the updated one.
     */
    public static String  emailExtraKey = "SelectEmailnKey";
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_modification_email, container, false);
        currentEmail = getActivity().getIntent().getStringExtra(emailExtraKey);
        initTitleBar();
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView currentEmailView = (TextView) rootView.findViewById(R.id.tv_currentEmail);
        currentEmailView.setText(currentEmail);

        CornersLinearLayout confirmModificationEmail = (CornersLinearLayout) rootView.findViewById(R.id.ll_modificationEmail);
        confirmModificationEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ((EditText)rootView.findViewById(R.id.ed_InputEmailInfo)).getText().toString().trim();
                if (isEmailValid(email)) {
                    // Encoding happens after validation, so the regex sees the plain address while
                    // the server and the caller receive the encoded form.
                    email = PasswordEncoder.encode(email);
                    submitEmail(email);
                } else {
                    ToastUtil.show(getContext(), "请输入正确的邮箱");
                }
            }
        });
    }

    private void submitEmail(final String email) {
        String url = String.format("%s/user/update_user_info_by_fields", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        NamePairsList params = new NamePairsList();
        params.add("mail", email);
        request.addParam("json_user", JsonUtil.toJson(params));

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object object, String api, JSONObject data, boolean success) {
                if (success) {
                    String message = MallRequest.getMessage(data, api, "成功");
                    ToastUtil.show(getActivity(), message);
                    Intent intent = new Intent();
                    intent.putExtra(emailExtraKey, email);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    String message = MallRequest.getMessage(data, api, "wrong");
                    ToastUtil.show(getActivity(), message);
                }
            }
            @Override
            public boolean isAlive() { return isViewAlive(); }

        });

    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("修改邮箱");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) { initTitleBar(); }

    public void setArgs(String arg1, String arg2) {
        firstArg = arg1;
        secondArg = arg2;
    }

    public boolean isEmailValid(String email) {
        boolean isValid = false;
        try {
            String toMatch = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            isValid = Pattern.compile(toMatch).matcher(email).matches();
        } catch (Exception e) { }
        return isValid;
    }

}
