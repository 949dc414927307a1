/*
 * Shows one order's refund request and lets the buyer act on it: withdraw their own request, or
 * accept or reject one raised by the other side. setRefundInfo must supply the order number and
 * amount before the view is created, because createView binds the views and immediately calls
 * loadRefundDetail, which posts that order number. The detail callback fills the text views and
 * uses refund_state and apply_role to decide which action buttons become visible. Each button
 * posts to a refund endpoint, and on success either opens an order list screen or goes back;
 * failures toast the server message or a default.
 */
package com.telralor.game.ui.order.buyer;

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
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class DetailBackFragment extends FragmentRoot implements View.OnClickListener {
    private String orderNo;
    /**
     * This amount comes from the caller, not from the server. It is shown as the real payment and,
     * for most refund reasons, as the refund amount too.
     */
    private float refundMoney;
    private View rootView;
    private LinearLayout showLayout;
    private TextView tvBackTime, tvBackRole, tvBackReason, tvBackDetailReason, tvRealPay, tvRefundMoney;
    private CornersLinearLayout reBackOrderLayout, agreeLayout, refuseLayout, dealingLayout;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detail_back, container, false);
        this.initTitleBar();
        // The views must be bound before loadRefundDetail runs, because its callback writes
        // straight into them.
        this.initViews();
        loadRefundDetail();
        return rootView;
    }


    private void initViews() {
        showLayout = (LinearLayout) rootView.findViewById(R.id.ll_showLayout);
        tvBackTime = (TextView) rootView.findViewById(R.id.backTime);
        tvBackRole = (TextView) rootView.findViewById(R.id.backRole);
        tvBackReason = (TextView) rootView.findViewById(R.id.backReason);
        tvBackDetailReason = (TextView) rootView.findViewById(R.id.backDetailReason);
        tvRealPay = (TextView) rootView.findViewById(R.id.tv_realPay);
        tvRefundMoney = (TextView) rootView.findViewById(R.id.tv_refundMoney);
        reBackOrderLayout = (CornersLinearLayout) rootView.findViewById(R.id.reBackOrder);
        agreeLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_agree);
        refuseLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_refuse);
        dealingLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_dealingWith);

        agreeLayout.setOnClickListener(this);
        refuseLayout.setOnClickListener(this);
        reBackOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 撤销申请
                String url = String.format("%s/refund/recover_refund_order", MallRequest.apiUrl);
                MallRequest req = new MallRequest(url, 1);
                req.addParam("orderno", orderNo);
                req.execute(new MallRequest.ResultCallback() {
                    @Override
                    public boolean isAlive() {
                        return isViewAlive();
                    }

                    @Override
                    public void onResult(Object sender, String url, JSONObject result, boolean bSucc) {
                        if (bSucc) {
                            ToastUtil.show(getContext(), "已撤销退款");
                            // On success the buyer is taken to the order centre, opened on its
                            // typeReceiving page in a new activity; this screen itself is not
                            // closed.
                            Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment.class.getName());
                            intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeReceiving);
                            startActivity(intent);
                        } else {
                            String message = MallRequest.getMessage(result, url, "未知错误");
                            ToastUtil.show(getContext(), message);
                        }
                    }
                });
            }
        });
    }

    private void loadRefundDetail() {
        // Both branches of the callback below clear the loading overlay, and both show the content
        // layout.
        showLoading(true, false);

        String url = String.format("%s/refund/refund_detail", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object sender, String url, JSONObject result, boolean bSucc) {

                if (bSucc) {
                    int apply_role = JsonUtil.getInt(result, "apply_role");
                    String applay_refund_time = JsonUtil.getString(result, "applay_refund_time");
                    int require_indemnity = JsonUtil.getInt(result, "require_indemnity");
                    String group = JsonUtil.getString(result, "group");
                    String refund_reason = JsonUtil.getString(result, "refund_reason");
                    int refund_state = JsonUtil.getInt(result, "refund_state");
                    float refund_money_to_buyer = JsonUtil.getFloat(result, "refund_money_to_buyer");
                    float refund_money_to_seller = JsonUtil.getFloat(result, "refund_money_to_seller");

                    // Button choice: refund_state 0 with apply_role 1 shows withdraw, and
                    // refund_state 0 with any other role shows accept and reject. A non-zero state
                    // adds the in-progress marker, still shows withdraw for role 1, and hides
                    // accept and reject for other roles.
                    if (refund_state == 0) {
                        if (apply_role == 1) {
                            tvBackRole.setText("由买家发起退款");
                            reBackOrderLayout.setVisibility(View.VISIBLE);
                        } else {
                            tvBackRole.setText("由卖家发起退款");
                            agreeLayout.setVisibility(View.VISIBLE);
                            refuseLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        dealingLayout.setVisibility(View.VISIBLE);
                        if (apply_role == 1) {
                            tvBackRole.setText("由买家发起退款");
                            reBackOrderLayout.setVisibility(View.VISIBLE);
                        } else {
                            tvBackRole.setText("由卖家发起退款");
                            agreeLayout.setVisibility(View.GONE);
                            refuseLayout.setVisibility(View.GONE);
                        }
                    }

                    tvBackTime.setText(applay_refund_time);
                    tvBackReason.setText("原因：" + group);
                    tvBackDetailReason.setText("详细原因：" + refund_reason);
                    // The real-payment line always uses the amount from setRefundInfo, printed
                    // with Java's float formatting, so an amount of 30 shows as "¥ 30.0".
                    tvRealPay.setText("¥ " + refundMoney);

                    // The server's refund_money_to_buyer is shown only for this one reason text.
                    // For example, with refundMoney 30 and refund_money_to_buyer 12.5, the line
                    // reads "¥ 12.5" for this reason and "¥ 30.0" for any other.
                    if (group.equals("由于玩家原因终止代练，按进度结算")) {
                        tvRefundMoney.setText("¥ " + refund_money_to_buyer);
                    } else {
                        tvRefundMoney.setText("¥ " + refundMoney);
                    }

                    showLoading(false, false);
                    showLayout.setVisibility(View.VISIBLE);

                } else {
                    showLoading(false, false);
                    // The layout is shown even when loading fails, so the fields keep their layout
                    // defaults and this callback makes no action button visible.
                    showLayout.setVisibility(View.VISIBLE);
                    String message = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("退单详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the title bar each time visibility changes, so the title and the hidden right
        // side are set again whenever this screen returns.
        this.initTitleBar();
    }

    public void setRefundInfo(String orderNo, float refundMoney) {
        this.orderNo = orderNo;
        this.refundMoney = refundMoney;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_agree:
                // Accept and reject call the same endpoint and differ only in the agree_refund
                // value they send: "2" from the accept button and "1" from the reject button.
                agreeRefund("2");
                break;
            case R.id.ll_refuse:
                refuseRefund("1");
                break;
        }
    }


    private void agreeRefund(String agree_refund) {
        String url = String.format("%s/refund/buyer_agree_refund_status", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.addParam("agree_refund", agree_refund);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object sender, String url, JSONObject result, boolean bSucc) {
                if (bSucc) {

                    // After acceptance the buyer goes to the second order centre, opened on its
                    // typeFinished page in a new activity.
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment2.class.getName());
                    intent.putExtra(MyOrderCentreFragment2.pageTypeKey, MyOrderCentreFragment2.typeFinished);
                    startActivity(intent);

                } else {
                    String message = MallRequest.getMessage(result, url, "未知错误!");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }

    private void refuseRefund(String agree_refund) {
        String url = String.format("%s/refund/buyer_agree_refund_status", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.addParam("agree_refund", agree_refund);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object sender, String url, JSONObject result, boolean bSucc) {
                if (bSucc) {
                    // After rejection the screen simply goes back and shows no toast.
                    getActivity().onBackPressed();
                } else {
                    String message = MallRequest.getMessage(result, url, "未知错误!");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }
}
