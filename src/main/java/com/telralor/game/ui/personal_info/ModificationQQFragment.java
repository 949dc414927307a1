/*
 * Lets the user change their QQ number. initViews shows the current number, taken from the hosting
 * activity's intent under qqExtraKey. The confirm button checks the new entry with isQqValid,
 * encodes it with PasswordEncoder and passes it to submitQq. submitQq posts a json_user object
 * holding the encoded number and the nickname supplied through setArgs. On success it returns the
 * encoded number to the caller under qqExtraKey with RESULT_OK and finishes the activity.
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

public class ModificationQQFragment extends FragmentRoot{


    private View rootView;
    private String currentQQ;
    private String firstArg, nickName;
    /**
     * Extra key used both to receive the current number and to return the updated one.
     */
    public static String qqExtraKey = "SelectQQKey";
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_modification_qq, container, false);
        initTitleBar();
        initViews();
        return rootView;
    }

    private void initViews() {
        currentQQ = getActivity().getIntent().getStringExtra(qqExtraKey);
        TextView currentQQView = (TextView) rootView.findViewById(R.id.tv_currentQQ);
        currentQQView.setText(currentQQ);

        CornersLinearLayout confirmModificationQQ = (CornersLinearLayout) rootView.findViewById(R.id.ll_modification);
        confirmModificationQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qq = ((EditText)rootView.findViewById(R.id.ed_InputInfo)).getText().toString().trim();
                if (isQqValid(qq)) {
                    // Encoding happens after validation, so the pattern sees plain digits while
                    // the server and the caller receive the encoded form.
                    qq = PasswordEncoder.encode(qq);
                    submitQq(qq);
                } else {
                    ToastUtil.show(getContext(), "请输入正确的QQ号");
                }
            }
        });
    }

    private void submitQq(final String qq) {
        String url = String.format("%s/user/update_user_info_by_fields", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        NamePairsList params = new NamePairsList();
        // nickName holds whatever setArgs last supplied as its second argument, and stays null if
        // setArgs was never called.
        params.add("nickname", nickName);
        params.add("qq", qq);
        request.addParam("json_user", JsonUtil.toJson(params));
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
                              intent.putExtra(qqExtraKey, qq);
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
        titleBar.setTitle("修改QQ");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) { initTitleBar(); }

    /**
     * Only the second argument is sent with the update, as the nickname field.
     */
    public void setArgs(String arg1, String arg2) {
        firstArg = arg1;
        nickName = arg2;
    }

    /**
     * The first digit must be 1 to 9, followed by 4 to 11 more digits, so valid numbers have 5 to
     * 12 digits. "10000" passes, "01234" fails on the leading zero, and "1234" is too short. The
     * whole string must match, so an inner space or any letter fails.
     */
    public boolean isQqValid(String qq) {
        String checkPattern = "[1-9]\\d{4,11}";
        return Pattern.compile(checkPattern).matcher(qq).matches();
    }
}
