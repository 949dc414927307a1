/*
 * Collects complaint or suggestion text, plus optional phone and QQ contact fields, and posts them
 * to the server. A submit click reads all three fields and rejects empty content with a toast;
 * otherwise it sends them through MallRequest. On success it shows a toast and leaves the page
 * through the back action; on failure it shows the server's message or a fallback text.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class ComplainSuggestFragment extends FragmentRoot implements View.OnClickListener{

    private TextView submitButton;
    private EditText contentEdit;
    private EditText phoneEdit;
    private EditText qqEdit;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_complain_suggest, null);
        }
        setupTitle();
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        contentEdit = (EditText) rootView.findViewById(R.id.edt_content);
        submitButton = (TextView) rootView.findViewById(R.id.tv_btn_submit);
        submitButton.setOnClickListener(this);
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_phone);
        qqEdit = (EditText) rootView.findViewById(R.id.edit_qq);
    }

    /**
     * Posts to the user_suggest path under MallRequest.apiUrl with msg, phone and qq; phone and qq
     * may be empty strings.
     */
    private void submitSuggestion(String msg, String phone, String qq) {
        String url = String.format("%s/user/user_suggest", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);

        request.addParam("msg", msg);
        request.addParam("phone", phone);
        request.addParam("qq", qq);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                // Ties the callback's lifetime to this fragment's view through isViewAlive.
                return isViewAlive();
            }

            @Override
            public void onResult(Object context, String url, JSONObject result, boolean bSuccess) {
                if (bSuccess) {
                    ToastUtil.show(getActivity(), "提交成功");
                    // onBackPressed leaves the page just as a back press would, right after the
                    // success toast.
                    getActivity().onBackPressed();
                }
                else {
                    // Shows the message MallRequest.getMessage derives from the result and URL,
                    // with an unknown-error text as its default.
                    String errmsg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getActivity(), errmsg);
                }
            }
        });
    }

    private void setupTitle() {
        TitleBar titleBar  = new TitleBar(getActivity());
        titleBar.setTitle("投诉建议");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }


    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitle();
    }

    @Override
    public void onClick(View v) {
        // The switch covers only the submit button, the one view given this listener.
        switch (v.getId()){
            case R.id.tv_btn_submit:
                String suggestion = contentEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                String qq = qqEdit.getText().toString();
                // Only empty content is rejected; whitespace-only text has a nonzero length and is
                // sent, and the contact fields are never checked.
                if(suggestion.length() == 0){
                    ToastUtil.show(getContext(),"反馈内容不能为空！");
                    return;
                }
                submitSuggestion(suggestion,phone,qq);
                break;
        }
    }
}
