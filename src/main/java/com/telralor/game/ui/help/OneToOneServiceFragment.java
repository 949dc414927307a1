/*
 * Collects how the buyer wants to be reached for a one-to-one service order and submits it. On
 * creation it fetches the service team's QQ and WeChat contacts into two parallel lists shown as
 * suggestions. Picking one sets selectedKefuIm, selectedContactValue and selectedContactType and
 * shows the matching buyer input. The next button checks the chosen type and input, then
 * submitBuyerContact posts both sides with the order number and, on success, moves to
 * OneToOneProfitFragment for the same order. Long-pressing the order number or the contact field
 * copies its value.
 */
package com.telralor.game.ui.help;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 提交一对一服务页面
 */
public class OneToOneServiceFragment extends FragmentRoot implements View.OnLongClickListener {
    public static java.lang.String FRAGMENT_KEY = "OneToOneServiceFragment_Key";

    private View rootView;

    private TextView orderNoView;//订单编号

    private EditText weixinInput;//微信输入框

    private EditText qqInput;//qq输入框

    private SuperAutoComplete contactInput;//联系对象

    /**
     * Index-aligned with contactValues: entries are added in pairs, QQ first then WeChat, so a
     * picked position reads the matching entry from both lists.
     */
    private ArrayList<String> contactLabels = new ArrayList<>();//联系对象名称

    /**
     * Raw contact values without the label prefix; these are what a long press copies.
     */
    private ArrayList<String> contactValues = new ArrayList<>();//联系对象值

    /**
     * Label text of the picked entry, sent to the server as kefu_im.
     */
    private String selectedKefuIm;//选择的客服类型

    /**
     * Raw value of the picked entry, copied on a long press of the contact field.
     */
    private String selectedContactValue;

    /**
     * 0 until a suggestion is picked; the next button submits nothing while it is 0.
     */
    private int selectedContactType = 0;//1：qq,2:微信

    /**
     * Set through setOrderNo before the view is created; initViews shows it and the submit request
     * sends it.
     */
    private String orderNo;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one_to_one, container, false);

        initTitleBar();
        initViews();
        loadKefuContacts();

        return rootView;
    }

    @Override
    public void onVisibilityChanged(int nSource) {
        // Rebuilds the title bar each time the fragment becomes visible again.
        initTitleBar();
    }

    private void initViews() {
        orderNoView = (TextView)rootView.findViewById(R.id.tv_orderNo);
        orderNoView.setOnLongClickListener(this);
        orderNoView.setText(orderNo);

        final LinearLayout weiXinLayout = (LinearLayout)rootView.findViewById(R.id.ll_weiXin);
        final LinearLayout qqLayout = (LinearLayout)rootView.findViewById(R.id.ll_QQ);

        weixinInput = (EditText)rootView.findViewById(R.id.tv_weixin);
        qqInput = (EditText)rootView.findViewById(R.id.tv_qq);

        rootView.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pick yet the toast is shown and neither branch below matches, so no
                // request is sent.
                if (selectedContactType == 0) {
                    ToastUtil.show(getActivity(), "请选择客服微信或QQ");
                }

                String weixinStr = weixinInput.getText().toString();
                String qqStr = qqInput.getText().toString();

                // Type 1 checks only the QQ box and type 2 only the WeChat box; an empty box gets
                // a prompt instead of a request. For example, QQ picked with 12345 typed submits
                // "玩家QQ:12345".
                if (selectedContactType == 1) {
                    if (qqStr.isEmpty()) {
                        ToastUtil.show(getActivity(), "请输入您的QQ号");
                    } else
                        submitBuyerContact("玩家QQ:" + qqStr);
                } else if (selectedContactType == 2) {
                    if (weixinStr.isEmpty()) {
                        ToastUtil.show(getActivity(), "请输入您的微信号");
                    } else
                        submitBuyerContact("玩家微信:" + weixinStr);
                }

            }
        });

        contactInput = (SuperAutoComplete)rootView.findViewById(R.id.sac_weiXinQQ);
        // A long press on this field copies the raw value of the picked contact.
        contactInput.setOnLongClickListener(this);
        contactInput.setShowAllListAlways(true);
        contactInput.clearKeyListener();

        contactInput.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                selectedKefuIm = contactLabels.get(position);
                selectedContactValue = contactValues.get(position);

                // Position 0 is the QQ entry because loadKefuContacts adds QQ first; any other
                // position is treated as WeChat.
                if (position == 0) {
                    weiXinLayout.setVisibility(View.GONE);
                    qqLayout.setVisibility(View.VISIBLE);

                    selectedContactType = 1;
                } else {
                    weiXinLayout.setVisibility(View.VISIBLE);
                    qqLayout.setVisibility(View.GONE);

                    selectedContactType = 2;
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sends the picked service label, the buyer's prefixed contact and the order number; on
     * success the profit page receives the same orderNo before its view is built, as that page
     * requires.
     */
    private void submitBuyerContact(String buyerIm) {
        String mUrl = String.format("%s/order/add_buyer_qq_wx", MallRequest.apiUrl);

        MallRequest req = new MallRequest(mUrl, 1);
        req.addParam("kefu_im", selectedKefuIm);
        req.addParam("buyer_im", buyerIm);
        req.addParam("orderno", orderNo);

        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return OneToOneServiceFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object core, String strUrl, JSONObject jsonobj, boolean bSucess) {
                if (bSucess) {
                    OneToOneProfitFragment fragment = new OneToOneProfitFragment();
                    fragment.setOrderNo(orderNo);

                    FragmentNavigator.gotoFragment(OneToOneServiceFragment.this, fragment, 0, false);
                } else {
                    String msg = MallRequest.getMessage(jsonobj, strUrl, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    /**
     * 获取客服信息
     */
    private void loadKefuContacts() {
        // Cleared first so a repeated load does not append a second pair and break the position
        // mapping.
        contactLabels.clear();
        contactValues.clear();

        String mUrl = String.format("%s/order/order_kefu", MallRequest.apiUrl);
        MallRequest req = new MallRequest(mUrl, 1);

        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return OneToOneServiceFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object core, String strUrl, JSONObject jobj, boolean bSucess) {
                // Only a successful reply fills the lists; on failure they stay empty and the
                // field has no suggestions.
                if (bSucess) {
                    String chatQq = JsonUtil.getString(jobj, "kefu_qq");
                    String chatWx = JsonUtil.getString(jobj, "kefu_weixin");

                    contactValues.add(chatQq);
                    contactValues.add(chatWx);

                    contactLabels.add("客服QQ:" + chatQq);
                    contactLabels.add("客服微信:" + chatWx);

                    if (contactInput != null) {
                        contactInput.setSuggestionLists(contactLabels, null);
                    }
                } else {
                    String msg = MallRequest.getMessage(jobj, strUrl, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    /**
     * 初始化标题栏控件
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());

        titleBar.setTitle("一对一服务");
        titleBar.showLeftIcon(R.drawable.common_title_back_normal,  new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });


    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Copies the order number or the picked contact value, depending on which view was pressed;
     * returns true for any view so the press is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tv_orderNo:
                copyToClipboard(orderNoView.getText().toString());
                break;
            case R.id.sac_weiXinQQ:
                copyToClipboard(selectedContactValue);
                break;
        }
        return true;
    }

    /**
     * Writes plain text to the system clipboard service and confirms with a toast.
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);

        ToastUtil.show(getActivity(), "已复制到剪切板");
    }
}
