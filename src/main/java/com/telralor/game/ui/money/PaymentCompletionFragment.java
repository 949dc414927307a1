/*
 * Shows the payment-success screen for one order: the amount paid, the buyer's details, one or two
 * follow-up action rows and a gift popup when the server reports gifts. On view creation it starts
 * three server requests (create mode, order detail and paid gifts), and their callbacks fill the
 * views found in initViews. The create-mode and order replies share the order and
 * createModeEnabled fields, and either one may set the sale-type 1 layout. The order number must
 * be set with setOrderNo before the view is created, because the order and gift requests both send
 * it. The action rows either open the information form for this order or close this screen and
 * open the order centre.
 */
package com.telralor.game.ui.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.buy.FillInformationFragment;
import com.telralor.game.ui.component.ShareSuccessPopup;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付完成
 *
 */
public class PaymentCompletionFragment extends FragmentRoot {
    /**
     * Sent as "orderno" by the order-detail and gift requests, both started in createView, so
     * setOrderNo must be called before the view is created.
     */
    private String orderNo;
    private View rootView;
    private TextView payMoneyText;
    private TextView payRoleText;
    private TextView payPhoneText;
    private TextView payQqText;
    private LinearLayout payRoleLayout;
    private LinearLayout payQqLayout;
    private TextView buyerRoleText;
    private LinearLayout payAddressLayout;
    private TextView payAddressText;
    private TextView lineText;
    private LinearLayout tianxieInfoLayout;
    private LinearLayout completePayLayout;
    private LinearLayout payDdInfoLayout;

    /**
     * Null until the order-detail reply succeeds; the create-mode reply and the fill-information
     * click both check it before using it.
     */
    private OrderDetail order;
    /**
     * Stays false until a successful create-mode reply carries a non-zero "mode".
     */
    private boolean createModeEnabled = false;

    /**
     * Filled from the gift reply and handed as a whole to the popup.
     */
    private ArrayList<GiftItem> giftItems = new ArrayList<GiftItem>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment_completion, container, false);

        // The create-mode request runs at the same time as the order request and nothing orders
        // their replies. If the order reply comes first, the sale-type 1 branch still sees
        // createModeEnabled as false; the create-mode reply then switches the sale-type 1 layout.
        loadCreateMode();
        // initViews runs before the order and gift requests are started, so their callbacks find
        // the view fields already set.
        initTitle();
        initViews(rootView);
        loadOrderDetail();
        loadGifts();
        return rootView;
    }

    /**
     * Asks the server whether create mode is on. Any non-zero "mode" counts as on, so mode 2 gives
     * true and mode 0 gives false. On failure it only shows the server's message, falling back to
     * 未知错误.
     */
    private void loadCreateMode() {
        String url = String.format("%s/Order/get_create_mode", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        MallRequest.ResultCallback callback = new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject resultObject, boolean isSucess) {
                if (isSucess) {
                    createModeEnabled = JsonUtil.getInt(resultObject, "mode") != 0;
                    // Covers the case where the order reply came first. If that reply has not
                    // arrived yet, order is still null and the order callback applies the mode
                    // itself.
                    if (createModeEnabled && order != null && order.saleType == 1) {
                        completePayLayout.setVisibility(View.GONE);
                        tianxieInfoLayout.setVisibility(View.VISIBLE);
                        payDdInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    String msg = MallRequest.getMessage(resultObject, url, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        };
        request.execute(callback);
    }

    /**
     * A reply without an "items" array throws JSONException, which is caught, and no popup is
     * shown. The popup appears only when at least one gift was parsed.
     */
    private void loadGifts() {
        String url = String.format("%s/Order_payed_award/get_payed_gift", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("orderno", orderNo);
        MallRequest.ResultCallback callback = new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean isSuccess) {
                // A failed gift reply skips this whole block, so it shows neither a popup nor a
                // message, unlike the other two requests.
                if (isSuccess) {
                    try {
                        JSONArray arr = (JSONArray) result.get("items");
                        if (arr != null && arr.length() > 0) {
                            int len = arr.length();
                            for (int i = 0; i < len; ++i) {
                                JSONObject item = arr.getJSONObject(i);
                                GiftItem giftItem = new GiftItem();
                                giftItem.type = JsonUtil.getString(item, "type");
                                giftItem.describe = JsonUtil.getString(item, "describe");
                                giftItem.content = JsonUtil.getString(item, "content");
                                giftItem.url = JsonUtil.getString(item, "url");
                                giftItems.add(giftItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (giftItems != null && giftItems.size() > 0) {
                        ShareSuccessPopup popup = new ShareSuccessPopup(PaymentCompletionFragment.this, getContext(), giftItems, orderNo);
                        popup.show(rootView);
                    }

                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        };
        request.execute(callback);
    }

    /**
     * Fetches the order by number and parses it into order. It then fills the amount, role and
     * phone rows, adjusts rows by sale type and picks which action rows show. On failure it shows
     * the server's message and leaves order null.
     */
    private void loadOrderDetail() {
        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);

        request.addParam("orderno", orderNo);
        MallRequest.ResultCallback callback = new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    order = new OrderDetail();
                    order.parse(result);

                    if (order != null) {
                        Formatter fmt = new Formatter();
                        // Formats the amount with two decimals, so an amount of 12.5 is shown as
                        // "您已成功支付 ¥ 12.50".
                        String payMoney = fmt.format("%.2f", Float.valueOf(order.amount)).toString();
                        payMoneyText.setText("您已成功支付 ¥ " + payMoney);
                        payRoleText.setText(order.buyer.role);
                        // The phone is read from the raw reply's buyer_phone field, not from the
                        // parsed buyer, and passes through formatPhone before it is shown.
                        String phone = JsonUtil.getString(result, "buyer_phone");
                        phone = com.telralor.game.account.crypto.PasswordEncoder.formatPhone(phone);
                        payPhoneText.setText(phone);

                        // Sale types 6 and 4 swap the role row for the QQ row. Types 31 and 30
                        // relabel the role row as the receiver, fill it with the buyer's name and
                        // show the address row. Any other type keeps the role text set above.
                        if (order.saleType == 6 || order.saleType == 4 ) {
                            payRoleLayout.setVisibility(View.GONE);
                            payQqLayout.setVisibility(View.VISIBLE);
                            payQqText.setText(order.buyer.qq);
                        } else if(order.saleType == 31 || order.saleType == 30){
                            buyerRoleText.setText("收货人：");
                            payRoleText.setText(order.buyer.name);
                            payAddressLayout.setVisibility(View.VISIBLE);
                            payAddressText.setText(order.buyer.address);
                        }
                    }
                    // Sale type 1 follows create mode: when it is on, only the fill-information
                    // row shows; when it is off, the pay-complete and order-info rows show. Type 7
                    // only makes the order-info row INVISIBLE, which keeps its space, and leaves
                    // the other two rows as inflated. Every other type shows pay-complete and
                    // order-info and hides fill-information.
                    if (order.saleType == 1) {
                        if (createModeEnabled) {
                            completePayLayout.setVisibility(View.GONE);
                            tianxieInfoLayout.setVisibility(View.VISIBLE);
                            payDdInfoLayout.setVisibility(View.GONE);
                        } else {
                            completePayLayout.setVisibility(View.VISIBLE);
                            tianxieInfoLayout.setVisibility(View.GONE);
                            payDdInfoLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (order.saleType==7){
                        payDdInfoLayout.setVisibility(View.INVISIBLE);
                   } else {
                        completePayLayout.setVisibility(View.VISIBLE);
                        tianxieInfoLayout.setVisibility(View.GONE);
                        payDdInfoLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    String msg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }

            }
        };
        request.execute(callback);
    }

    /**
     * Looks up every view field that the request callbacks write to, then wires the two action
     * rows and the back key.
     */
    private void initViews(View rootView) {
        payDdInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay_dd_info);
        lineText = (TextView) rootView.findViewById(R.id.tv_line);
        payMoneyText = (TextView) rootView.findViewById(R.id.payMoney);
        payRoleText = (TextView) rootView.findViewById(R.id.payRole);
        payPhoneText = (TextView) rootView.findViewById(R.id.payPhone);
        payRoleLayout = (LinearLayout) rootView.findViewById(R.id.ll_payRole);
        payQqLayout = (LinearLayout) rootView.findViewById(R.id.ll_payQQ);
        payAddressLayout = (LinearLayout) rootView.findViewById(R.id.ll_payAddress);
        payAddressText = (TextView) rootView.findViewById(R.id.payAddress);
        payQqText = (TextView) rootView.findViewById(R.id.payQQ);
        buyerRoleText = (TextView)rootView.findViewById(R.id.tv_buyer_role);

        completePayLayout = (LinearLayout) rootView.findViewById(R.id.completePay);
        tianxieInfoLayout = (LinearLayout) rootView.findViewById(R.id.completeTianxieInfo);

        tianxieInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form needs the order, so nothing opens before its reply has arrived.
                if (order == null) {
                    return;
                }
                // Hands the loaded order to the information form and navigates to it through
                // FragmentNavigator.
                FillInformationFragment fiFragment = new FillInformationFragment();
                fiFragment.setOrderInfo(order);
                fiFragment.setMode(1);
                FragmentNavigator.gotoFragment(PaymentCompletionFragment.this, fiFragment, 0, false);
            }
        });

        completePayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current activity is finished before the order centre is started, so it is no
                // longer on the back stack beneath the order centre.
                getActivity().finish();
                // Receiving sale types (31 and 30) open the receiving tab. All others open the
                // wait-receive tab. If the order reply has not arrived yet, the wait-receive tab opens.
                if(order != null && (order.saleType == 31 || order.saleType == 30)){
                    Intent intent = CommonFragmentActivity.createIntent(
                            getActivity(), MyOrderCentreFragment.class.getName());
                    intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeReceiving);
                    startActivity(intent);
                }else{
                    Intent intent = CommonFragmentActivity.createIntent(
                            getActivity(), MyOrderCentreFragment.class.getName());
                    intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeWaitReceive);
                    startActivity(intent);
                }
            }
        });

        // Back is consumed by finishing the whole activity; returning true stops the press from
        // being handled further.
        setBackPressInterceptor(true, new CommonFragmentActivity.BackPressListener() {
            @Override
            public boolean interceptBackPress() {
                getActivity().finish();
                return true;
            }
        });
    }

    /**
     * Builds a title bar whose back icon goes through the activity's onBackPressed. It runs at
     * creation and again on every visibility change.
     */
    private void initTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("支付结果");
        titleBar.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onVisibilityChanged(int isVisible) {
        initTitle();
    }

    public void setOrderNo(String text) {
        orderNo = text;
    }

    /**
     * One entry of the gift reply's items array, keeping its type, describe, content and url
     * strings as read by JsonUtil.getString.
     */
    public class GiftItem {
        public String type;
        public String describe;
        public String content;
        public String url;
    }
}
