/*
 * Lets the buyer pick a complaint cause from a fixed list, type a free-text reason, and post both
 * with the order number to the order complaint endpoint. createView inflates the layout, then
 * wires the views and the title bar. The selection listener keeps the picked cause in a field, and
 * that field is read only when the commit button is clicked. onClick builds the complaint text and
 * hands it to submitComplaint, whose callback shows the server's message and closes the screen on
 * success.
 */
package com.telralor.game.ui.order.buyer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.user.CustomerServicerFragment;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * Screen for filing a complaint against an order; the order number must be set through
 * setOrderNo before the submit button is pressed, or the request carries a null orderno.
 */
public class ComplaintFragment extends FragmentRoot implements View.OnClickListener {
    private String orderNo;
    /**
     * Only the selection listener sets this field. It stays null until the user picks an entry,
     * and after that it keeps the last pick.
     */
    private String cause;
    /**
     * These are the choices shown in the cause picker. A list position is used directly as an
     * index into this array, so its order must match what setSuggestions receives.
     */
    private String[] causes = {"举报打手私下联系号主，最高奖励50元", "举报打手私下交易，最高奖励100元",
            "代练进度慢", "超时末上号（接单后两小时末上号属超时上号）"};
    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_complaint, container, false);

        this.initViews();
        this.initTitleBar();
        return rootView;
    }

    private void initViews() {
        CornersLinearLayout commit = (CornersLinearLayout) rootView.findViewById(R.id.cl_commit);
        commit.setOnClickListener(this);
        SuperAutoComplete autoComplete = (SuperAutoComplete) rootView.findViewById(R.id.et_chooseCause);
        // With no key listener and no focus, the field cannot be typed into, so picking from the
        // list is the only way to set a cause.
        autoComplete.clearKeyListener();
        autoComplete.setFocusable(false);
        autoComplete.setShowAllListAlways(true);
        autoComplete.setSuggestions(causes, null);
        autoComplete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking position 2, for example, stores causes[2] in cause. The text shown in
                // the field itself is never read back.
                cause = causes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("投诉");
        titleBar.showBackButton();

        titleBar.setRightVisible(true);
        // The right-hand text opens the customer-service screen in a new CommonFragmentActivity
        // instead of replacing this fragment.
        titleBar.showRightText("客服", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fragName = CustomerServicerFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), fragName);
            }
        });

    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_commit:
                // The reason field is read at click time. An empty field still submits, carrying
                // just the cause and the fixed label.
                EditText reason = (EditText) rootView.findViewById(R.id.et_reason);
                String text = reason.getText().toString();
                // The final text is cause, then the fixed label, then the typed reason; if no
                // cause was picked, nothing is written in its place at the front.
                text = "具体内容" + text;
                text = (cause == null ? "" : cause) + text;
                submitComplaint(text);
                break;
        }
    }

    private void submitComplaint(String tousu_content) {
        String url = String.format("%s/message/add_order_tousu", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        // orderNo is read here, when the user submits, so setOrderNo may be called at any point
        // before the click.
        req.addParam("orderno", orderNo);
        req.addParam("tousu_content", tousu_content);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Ties the callback to the fragment's view lifetime through isViewAlive.
                return isViewAlive();
            }

            @Override
            public void onResult(Object sender, String url, JSONObject result, boolean bSucc) {
                if (bSucc) {
                    String message = MallRequest.getMessage(result, url, "已提交");
                    ToastUtil.show(getContext(), message);
                    // After a successful post the screen closes itself. On failure it stays open
                    // with the typed text, so the user can submit again.
                    getActivity().onBackPressed();
                } else {
                    String message = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }
}
