/*
 * Shows the user's money figures and leads to the money pages. On creation, and again each time
 * the page becomes visible, loadBalance asks a BalanceLoader for the figures and writes five of
 * them into text views. The withdrawable balance, the product deposit and the transit amount are
 * also kept in fields. Taps on the bound rows do one of two things. Most open a page in a new
 * CommonFragmentActivity by class name. The two transfer pages are built here instead, given the
 * two stored figures through setBalances and pushed with FragmentNavigator.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.user.BalanceLoader;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 资金操作
 */
public class CapitalPerationFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Replaced by a new BalanceLoader on every loadBalance call; the result callback stops it once
     * a result arrives.
     */
    private BalanceLoader loader; //余额

    private TextView withdrawDepositText; //可提现余额
    private TextView commodityDepositText; //商品保证金
    private TextView usedDepositText; //保证金占用
    private TextView transitText; //待转入余额

    private TextView mallDepositText;  //商城保证金

    /**
     * balance and availableDeposit stay null until the first result arrives, and they are what the
     * two transfer pages receive in onClick.
     */
    private String balance;  //可提现余额
    private String availableDeposit; // 商品保证金
    private String transit; //待转入金额
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_capital_peration, null);

        setupTitleBar();

        // bindViews has to run before loadBalance, because the result callback writes into the
        // text view fields that bindViews assigns.
        bindViews(v);

        loadBalance();

        return v;
    }


    private void loadBalance() {
        loader = new BalanceLoader();
        // isAlive ties the request to this fragment's view through isViewAlive.
        loader.load(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object state, String msg, JSONObject jsonRoot, boolean bNetSuccess) {

                loader.stop();

                //解析

                balance = JsonUtil.getString(jsonRoot, "balance");
                // Five keys are read from the response root. used_deposit and mall_deposit are
                // only displayed, while the other three are also stored in fields.
                transit = JsonUtil.getString(jsonRoot, "transit");
                availableDeposit =  JsonUtil.getString(jsonRoot, "available_deposit");
                String usedDeposit = JsonUtil.getString(jsonRoot, "used_deposit");
                String mall_deposit = JsonUtil.getString(jsonRoot, "mall_deposit");

                //填入到view中
                withdrawDepositText.setText(balance);
                transitText.setText(transit);
                commodityDepositText.setText(availableDeposit);
                usedDepositText.setText(usedDeposit);
                mallDepositText.setText(mall_deposit);
            }
        });
    }


    /**
     * 绑定控件
     */
    private void bindViews(View v) {
        withdrawDepositText = (TextView) v.findViewById(R.id.tv_capital_withdraw_deposit);
        commodityDepositText = (TextView) v.findViewById(R.id.tv_capital_commodity_deposit);
        usedDepositText = (TextView) v.findViewById(R.id.tv_capital_used_deposit);
        transitText = (TextView) v.findViewById(R.id.tv_capital_transit);
        mallDepositText = (TextView) v.findViewById(R.id.tv_capital_mall_deposit);

        ((LinearLayout) v.findViewById(R.id.balance_ll)).setOnClickListener(this);
        ((LinearLayout) v.findViewById(R.id.balance_to_commodity_ll)).setOnClickListener(this);
        ((LinearLayout) v.findViewById(R.id.transit_money_ll)).setOnClickListener(this);
        ((LinearLayout) v.findViewById(R.id.withdrawal)).setOnClickListener(this);
        ((LinearLayout) v.findViewById(R.id.recharge_ll)).setOnClickListener(this);
        ((LinearLayout) v.findViewById(R.id.mall_deposit_ll)).setOnClickListener(this);
        ((LinearLayout) v.findViewById(R.id.commodity_to_balance_ll)).setOnClickListener(this);

    }


    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("资金操作");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // A fresh TitleBar on the host activity is configured on every visibility change, so the
        // title is set again whenever the page is shown or hidden.
        setupTitleBar();

        // View.VISIBLE is 0, so each time the page comes back into view the figures are fetched
        // again and reflect any transfer made in the meantime.
        if (visibility == 0) {
            loadBalance();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Pages that need no data from this fragment are started in a new CommonFragmentActivity
        // from their class name.
        switch (view.getId()) {
            //可提现余额
            case R.id.balance_ll:
                CommonFragmentActivity.startWithFragment(getActivity(), DetailWithdrawFragment.class.getName());
                break;
            //提现
            case R.id.withdrawal:
                CommonFragmentActivity.startWithFragment(getActivity(), WithdrawMoneyFragment.class.getName());
                break;
            //转入到商品保证金
            case R.id.balance_to_commodity_ll:
                // The transfer pages are built here rather than by class name because they need
                // the two stored figures before they are shown. Tapping before the first result
                // arrives hands them nulls.
                CommoditydepositFragment fragment = new CommoditydepositFragment();
                fragment.setBalances(balance, availableDeposit);
                FragmentNavigator.gotoFragment(this, fragment, 0, false);
                break;
            //充值
            case R.id.recharge_ll:
                String name = RechargeFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), name);
                break;
            //商品保证金转入到可提现余额
            case R.id.commodity_to_balance_ll:
                CommodityToBalanceFragment commodityToBalanceFragment = new CommodityToBalanceFragment();
                commodityToBalanceFragment.setBalances(balance, availableDeposit);
                FragmentNavigator.gotoFragment(this, commodityToBalanceFragment, 0, false);
                break;
            //待转入余额
            case R.id.transit_money_ll:
                String name1 = TransitMoneyFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), name1);
                break;
            default:
                break;
        }
    }
}
