/*
 * Shows one received red packet and lets the user claim it. The caller must call setBenefit before
 * the view is built, because the title, order number, message and claim state all read that
 * Benefit. Claiming posts its benefitNo; on success the same Benefit object is marked claimed with
 * the returned amount and redrawn. The reload listener is then told, if its view is still alive,
 * so the list screen can refetch later.
 */
package com.telralor.game.ui.user.benefit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.api.MallRequest;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 红包领取详情
 */
public class UserBenefitDetailFrag extends FragmentRoot {
    View rootView;
    /**
     * The Benefit instance passed in from the list screen, so changes made here also show in that
     * list's row.
     */
    UserBenefitsFrag.Benefit benefit;

    BenefitsReloadListener benefitListener;

    View benefitButton;
    TextView amountView;

    public void setBenefit(UserBenefitsFrag.Benefit benefit) {
        this.benefit = benefit;
    }

    public void setBenefitsReloadListener(BenefitsReloadListener benefitListener) {
        this.benefitListener = benefitListener;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, like the list screen's layout.
        rootView = inflater.inflate(R.layout.my_benefit_detail, null);
        setupTitleBar();
        bindViews();
        bindClick();
        return rootView;
    }

    void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        // Reads benefit right away, so setBenefit must come before the view is created.
        titleBar.setTitle("来自" + benefit.sendName + "的红包");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitleBar();
    }

    private void bindViews() {
        this.benefitButton = rootView.findViewById(R.id.benefit_btn);
        this.amountView = (TextView) rootView.findViewById(R.id.benefit_amount);
        renderBenefit();
    }

    private void bindClick() {
        this.benefitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserBenefitDetailFrag.this.claimBenefit();
            }
        });
    }

    private void renderBenefit() {
        View orderNoLayout = rootView.findViewById(R.id.benefit_orderno_ll);
        // Hidden first and shown only when there is an order number, so a benefit without one
        // shows no empty row.
        orderNoLayout.setVisibility(View.GONE);
        if (this.benefit.orderNo.length() > 0) {
            orderNoLayout.setVisibility(View.VISIBLE);
            TextView orderNoView = (TextView) rootView.findViewById(R.id.benefit_orderno);
            orderNoView.setText(this.benefit.orderNo);
        }

        TextView msgView = (TextView) rootView.findViewById(R.id.benefit_msg);
        msgView.setText(this.benefit.msg);
        // State 0 is unclaimed and shows the claim button; any other state hides the button and
        // shows the amount instead.
        if (this.benefit.state == 0) {
            this.benefitButton.setVisibility(View.VISIBLE);
            this.amountView.setVisibility(View.GONE);
        } else {
            this.benefitButton.setVisibility(View.GONE);
            this.amountView.setVisibility(View.VISIBLE);
            this.amountView.setText(PriceUtil.formatPrice(this.benefit.amount, false) + "元");
        }
    }

    //领取红包
    private void claimBenefit() {
        showLoading(true, false);

        String strUrl = MallRequest.apiUrl + "/benefit/claim_receive_benefit";
        MallRequest req = new MallRequest(strUrl, 1);
        req.addParam("benefit_no", this.benefit.benefitNo);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object data, String command, JSONObject result, boolean success) {
                showLoading(false, false);
                if (success) {
                    // Written into the shared Benefit, so the list row shows the claimed amount
                    // when it is next bound, even before any reload.
                    UserBenefitDetailFrag.this.benefit.state = 1;
                    UserBenefitDetailFrag.this.benefit.amount = JsonUtil.getFloat(result, "amount");
                    //更新红包状态和金额
                    renderBenefit();

                    // The listener's view must still be alive; UserBenefitsFrag answers by marking
                    // its data stale so it reloads when shown again.
                    if (UserBenefitDetailFrag.this.benefitListener != null && UserBenefitDetailFrag.this.benefitListener.isViewAlive()) {
                        UserBenefitDetailFrag.this.benefitListener.onBenefitsChanged(UserBenefitDetailFrag.class);
                    }
                } else {
                    String errMsg = MallRequest.getMessage(result, command, "未知错误");
                    ToastUtil.show(getActivity(), errMsg);
                }
            }
        });
    }
}
