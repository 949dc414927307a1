/*
 * Shows a customer-service page for one order: the order number, which can be copied by long
 * press, a service QQ number loaded from the server, a button to join a QQ group and a next
 * button. setOrderNo must be called before the view is created, since initViews copies the number
 * into its text view once. createView builds the title bar and views and then starts loadKefu; the
 * join button runs joinQqGroup, which asks the server for a group key and passes it to joinQQGroup
 * to launch an intent. The next button opens OneToOneProfitFragment with the same order number.
 */
package com.telralor.game.ui.help;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class OneToOneCustomerFragment extends FragmentRoot implements View.OnClickListener, View.OnLongClickListener {

    private View rootView;

    private TextView orderNoText, qqText, addGroupView;

    private String orderNo;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one_to_one_customer, container, false);
        initTitleBar();
        initViews();
        loadKefu();
        return rootView;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("一对一服务");
        titleBar.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initViews() {
        orderNoText = (TextView) rootView.findViewById(R.id.tv_orderNo);
        orderNoText.setOnLongClickListener(this);
        orderNoText.setText(orderNo);
        ((TextView) rootView.findViewById(R.id.tv_next)).setOnClickListener(this);
        qqText = (TextView) rootView.findViewById(R.id.tv_QQNum);
        addGroupView = (TextView) rootView.findViewById(R.id.tv_addQQGroup);
        addGroupView.setOnClickListener(this);
    }

    /**
     * 获取客服信息
     */
    private void loadKefu() {
        // Builds apiUrl + "/order/order_kefu"; the callback fills qqText only on success with a
        // non-empty "kefu_qq", otherwise the layout's own text stays.
        String url = String.format("%s/order/order_kefu", MallRequest.apiUrl);
        new MallRequest(url, 1).execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object result, String response, JSONObject ret, boolean success) {
                if (success) {
                    String qqNum = JsonUtil.getString(ret, "kefu_qq");
                    JsonUtil.getString(ret, "kefu_weixin");
                    if (!TextUtils.isEmpty(qqNum)) {
                        qqText.setText(qqNum);
                    }
                } else {
                    // On failure shows the server's message, or "未知错误" (unknown error) when none
                    // can be read.
                    String msg = MallRequest.getMessage(ret, response, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    /**
     * 加入QQ群
     */
    private void joinQqGroup() {
        String url = String.format("%s/appqq/get_buyer_qq_group", MallRequest.apiUrl);
        new MallRequest(url, 0).execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object result, String response, JSONObject ret, boolean success) {
                if (success) {
                    JsonUtil.getString(ret, "qq_group");
                    JsonUtil.getString(ret, "msg_title");
                    JsonUtil.getString(ret, "msg_content");
                    // The "qq_url" value is used as the group key; an empty key makes the tap do
                    // nothing.
                    String groupKey = JsonUtil.getString(ret, "qq_url");
                    if (!TextUtils.isEmpty(groupKey)) {
                        joinQQGroup(groupKey);
                    }
                } else {
                    String msg = MallRequest.getMessage(ret, response, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    /****************
     * 发起添加群流程。
     *
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/

    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // startActivity throws when no installed app handles this URI; the exception is caught and
        // false is returned instead of letting it crash the page.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
// 未安装手Q或安装的版本不支持
            return false;
        }
    }

    @Override
    public void onVisibilityChanged(int state) {
        // Re-applies the title bar whenever visibility changes, so the title and back icon are
        // restored when this page is shown again.
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                OneToOneProfitFragment fragment = new OneToOneProfitFragment();
                // The order number set on this fragment is passed on unchanged.
                fragment.setOrderNo(orderNo);
                FragmentNavigator.gotoFragment(this, fragment, 0, false);
                break;
            case R.id.tv_addQQGroup:
                joinQqGroup();
                break;
        }
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tv_orderNo:
                copyToClipboard(orderNoText.getText().toString());
                break;
        }
        // Returning true consumes every long press this listener receives, so no click follows it.
        return true;
    }

    private void copyToClipboard(String s) {
        // Copies the given text through the system clipboard service and confirms with a toast.
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        cmb.setText(s);
        ToastUtil.show(getActivity(), "已复制到剪切板");
    }
}
