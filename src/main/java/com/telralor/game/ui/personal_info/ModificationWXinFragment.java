/*
 * Lets the user change the WeChat field of their profile and hands the new value back to the
 * screen that opened it. createView reads the current value from the host activity's intent, shows
 * it, and wires the submit row. A tap trims and encodes the typed text, and submitWxin posts it as
 * a one-field JSON user update. On success the encoded value goes back under extraWxinKey with
 * RESULT_OK and the activity finishes, so the caller has to decode it. On failure only a toast is
 * shown and the page stays open.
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
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class ModificationWXinFragment extends FragmentRoot {

    private View rootView;
    private String currentWxin;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_modification_wxin, container, false);
        // The caller puts the current WeChat value here under extraWxinKey before starting this
        // page; PersonalInfoFragment passes the already decoded value, so it is shown as is.
        this.currentWxin = getActivity().getIntent().getStringExtra(extraWxinKey);
        setupTitleBar();
        initViews();
        return this.rootView;
    }

    private void initViews(){
        TextView tx = this.rootView.findViewById(R.id.tv_currentWxin);
        tx.setText(this.currentWxin);

        CornersLinearLayout mofitcationWxin = (CornersLinearLayout)this.rootView.findViewById(R.id.ll_modificationWXin);
        mofitcationWxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText wxinEditText = ModificationWXinFragment.this.rootView.findViewById(R.id.ed_InputWxinInfo);
                String newWxin = wxinEditText.getText().toString().trim();
                // The value is encoded before sending, and this same encoded string is what the
                // caller later receives in the result intent.
                newWxin= PasswordEncoder.encode(newWxin);
                submitWxin(newWxin);
            }
        });
    }

    private void submitWxin(final String wxin){
        String urlString = String.format("%s/user/update_user_info_by_fields", MallRequest.apiUrl);
        MallRequest request = new MallRequest(urlString, 1);
        NamePairsList infos = new NamePairsList();
        // The server takes field/value pairs serialised to JSON under json_user, so only the
        // weixin field is sent for change here.
        infos.add("weixin", wxin);

        String json_user = JsonUtil.toJson(infos);
        request.addParam("json_user", json_user);

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String fullUrl, JSONObject result, boolean success) {
                if (success) {
                    String info = MallRequest.getMessage(result, fullUrl, "成功");
                    ToastUtil.show(getActivity(), info);

                    Intent intent = new Intent();
                    // The result uses the same key as the incoming extra, but here the value is
                    // still encoded.
                    intent.putExtra(extraWxinKey, wxin);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    String info = MallRequest.getMessage(result, fullUrl, "wrong");
                    ToastUtil.show(getActivity(), info);

                }
            }

            // This returns isViewAlive so the request can tell whether this fragment's view still
            // exists.
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }
    /**
     * Builds a fresh TitleBar for the host activity on each call; it is called from createView and
     * again on every visibility change.
     */
    private void setupTitleBar(){
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("修改微信");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitleBar();
    }

    private String extraFirst;
    private String extraSecond;
    public void setExtras(String first, String second) {
        this.extraFirst = first;
        this.extraSecond = second;
    }
    /**
     * The same key carries the current value in and the updated value back out in the result
     * intent.
     */
    public static String extraWxinKey = "SelectWXInKey";

}
