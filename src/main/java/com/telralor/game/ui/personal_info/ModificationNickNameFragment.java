/*
 * Lets the user change their nickname. initViews shows the current name, taken from the hosting
 * activity's intent under sendNickNameKey. The confirm button posts the trimmed new name as a
 * one-field json_user object to update_user_info_by_fields. On success the plain new name goes
 * back to the caller under nickNameExtraKey with RESULT_OK and the activity closes. On failure
 * only a message is shown and the screen stays open.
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
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class ModificationNickNameFragment extends FragmentRoot{
    private View rootView;
    private String nickName;
    /**
     * Extra key used to return the new nickname to the caller.
     */
    public static final String nickNameExtraKey  = "SelectNickNameKey";
    /**
     * Extra key under which the caller supplies the current nickname to display.
     */
    public static final  String sendNickNameKey  = "SendNickNameKey";
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_modification_nick_name, container, false);
        initTitleBar();
        initViews();
        return rootView;
    }

    private void initViews() {
        String sentNickName = getActivity().getIntent().getStringExtra(sendNickNameKey);
        TextView currentName = (TextView) rootView.findViewById(R.id.tv_currentName);
        currentName.setText(sentNickName);

        CornersLinearLayout confirmChange = (CornersLinearLayout) rootView.findViewById(R.id.ll_changeNickName);
        confirmChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is only trimmed. No emptiness or length check runs before the request,
                // so an empty entry is sent as an empty nickname.
                final String newName = ((EditText)rootView.findViewById(R.id.ed_getNewName)).getText().toString().trim();
                String url = String.format("%s/user/update_user_info_by_fields", MallRequest.apiUrl);
                MallRequest request = new MallRequest(url, 1);
                NamePairsList nameInfo =new NamePairsList();
                nameInfo.add("nickname", newName);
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
                                      // newName is final so this callback, which runs after the
                                      // request completes, can read the value captured at click
                                      // time.
                                      intent.putExtra(nickNameExtraKey, newName);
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
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("修改昵称");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    public void setNickName(String name) {
        nickName = name;
    }


}
