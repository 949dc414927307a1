/*
 * Shows an order-confirmation screen for one goods item. setData stores the goods and its name
 * pairs and looks up their callback data, and setDeposit and setDdService optionally add extras.
 * createView inflates the layout, and initViews then fills the picture, title, subtitle, a
 * slash-joined server line and the total price from that state. initViews reads goodsDetail, goods
 * and namePairs without null checks, so setData must be called before the view is created. The
 * deposit and service setters must also be called first if they are to affect which extra rows
 * show.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.DepositInfo;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.UpgradeInfo;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

public class BuyGoodsFragment extends FragmentRoot {

    View rootView;

    GoodsInfo goods;
    NamePairsList namePairs;
    FragmentCallbackData goodsDetail;

    DepositInfo deposit;
    UpgradeInfo ddService;
    TextView totalPriceView;

    public void setData(GoodsInfo goods, NamePairsList namePairs) {
        this.goods = goods;
        this.namePairs = namePairs;

        // Resolves the detail record keyed by the goods' subValue and prefix; initViews later
        // takes the picture URL from it.
        this.goodsDetail = AccountManager.getGameDataManager().getCallbackData(this.goods.subValue, this.goods.prefix);
    }

    public void setDeposit(DepositInfo info) {
        this.deposit = info;
    }

    public void setDdService(UpgradeInfo info) {
        this.ddService = info;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.buy_goods, null);
        this.initTitleBar();

        this.initViews();

        return this.rootView;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("提交订单");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The title bar is rebuilt on every visibility change, as well as once in createView.
        initTitleBar();
    }

    private void initViews() {
        this.totalPriceView = (TextView) this.rootView.findViewById(R.id.total_price_tv);

        LoadingImageView pictureView = (LoadingImageView) this.rootView.findViewById(R.id.pic_view);
        pictureView.setShowCountInfo(false);
        // The single URL is wrapped in an array for setUris, and displayImage3 then loads that
        // same first entry.
        String[] uriList = {goodsDetail.imageUrl};
        pictureView.setUris(uriList);
        pictureView.displayImage3(uriList[0], false);

        TextView titleView = (TextView) this.rootView.findViewById(R.id.goods_title);
        titleView.setText(goods.formatValue());

        TextView subtitleView = (TextView) this.rootView.findViewById(R.id.goods_price);
        subtitleView.setText(goods.formatSubtitle(false));

        TextView serverView = (TextView) this.rootView.findViewById(R.id.game_server_region_tv);
        serverView.setText(buildServerInfo());

        // The service row depends only on whether setDdService got a non-null value before the
        // view was built; it is not updated afterwards.
        if (this.ddService != null) {
            this.rootView.findViewById(R.id.extra_dd_service_ll).setVisibility(View.VISIBLE);
        } else {
            this.rootView.findViewById(R.id.extra_dd_service_ll).setVisibility(View.GONE);
        }

        // The deposit row needs both a deposit object and a positive count, so a count of 0 hides
        // it.
        if (this.deposit != null && this.deposit.getCount() > 0) {
            this.rootView.findViewById(R.id.extra_deposit_ll).setVisibility(View.VISIBLE);
        } else {
            this.rootView.findViewById(R.id.extra_deposit_ll).setVisibility(View.GONE);
        }

        initExtraViews();

        this.bindPrice();
    }


    private void initExtraViews() {

    }

    /**
     * Joins seller_server, seller_region and game_os in that order with '/' between them, skipping
     * null or empty values. For example, server "S1", region null and os "iOS" give "S1/iOS"; all
     * empty gives "".
     */
    String buildServerInfo() {
        String strResult = "";

        String server = namePairs.getValue("seller_server");
        String region = namePairs.getValue("seller_region");
        String os = namePairs.getValue("game_os");

        strResult = joinWithSlash(strResult, server);
        strResult = joinWithSlash(strResult, region);
        strResult = joinWithSlash(strResult, os);

        return strResult;
    }

    /**
     * Appends text to prefix and adds the separator only when prefix is already non-empty, so no
     * leading or doubled slash appears. Returns prefix unchanged when text is null or empty;
     * prefix itself must not be null.
     */
    String joinWithSlash(String prefix, String text) {
        String value = text;

        if (value == null || value.length() == 0) {

        } else {
            if (prefix.length() > 0) {
                prefix += "/";
            }
            prefix += value;
        }

        return prefix;
    }

    private void bindPrice() {
        // The total is parsed from the goods' displayName field and formatted by PriceUtil;
        // deposit and service extras are not added to it.
        float price = PriceUtil.toFloat(goods.displayName);

        this.totalPriceView.setText(PriceUtil.formatPrice(price, true));
    }
}
