/*
 * Lists goods for a counted-pay category, using the GoodsQuery presenter and the same four sort
 * tabs as the gold list. bindItem shows the promised delivery time in minutes for every GoldenInfo
 * row. For saleType 5 it also switches the row to a region-server-platform title, a "1元 = weight
 * unit" ratio and a two-decimal unit price. For saleType 4 the header shows a pay-price selector
 * that opens PayChoosePriceFragment. That fragment receives this one so it can call
 * setPayPriceChoice, and the chosen title is written into the header when this fragment becomes
 * visible again.
 */
package com.telralor.game.ui.goodslist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class CountPayGoodslistFragment extends GoodslistBaseFragment implements View.OnClickListener {

    /**
     * Set from outside through setPayPriceChoice; while it is null, the header text is left
     * unchanged.
     */
    private PayChoosePriceFragment.SubCategory payPriceChoice;

    private TextView payPriceView;

    @Override
    public GoodsListPresenter createPresenter() {
        return new GoodsQuery();
    }

    @Override
    public void setTabs(ArrayList<String> tabs) {
        // Tab order: sales, price, delivery time, seller reputation.
        tabs.add("销量");
        tabs.add("价格");
        tabs.add("发货时间");
        tabs.add("商家信誉");
    }

    @Override
    protected void bindItem(View view, GoodsInfo baseInfo) {
        // cast returns null when the item is not GoldenInfo, and nothing in such a row is changed
        // here.
        GoodsInfo.GoldenInfo goods = GoodsInfo.cast(baseInfo, GoodsInfo.GoldenInfo.class);
        if (goods != null) {
            TextView subtitleView = (TextView) view.findViewById(R.id.goods_subtitle);
            if (this.listType.saleType == 5) {
                TextView titleView = (TextView) view.findViewById(R.id.goods_title);
                titleView.setText(buildTitle(baseInfo));

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_goodslist_price);
                layout.setVisibility(View.GONE);

                TextView biliView = (TextView) view.findViewById(R.id.goods_bili);
                biliView.setVisibility(View.VISIBLE);
                biliView.setText("1元 = " + baseInfo.weight + baseInfo.unit);

                TextView priceView = (TextView) view.findViewById(R.id.goods_price);
                // The unit price is parsed from orderTime rather than a price field; for example,
                // "0.5" is shown as "0.50".
                float unitPrice = PriceUtil.toFloat(baseInfo.orderTime);
                priceView.setText(String.format("%.2f", unitPrice));

            }

            TextView maxDeliverTimeView = (TextView) view.findViewById(R.id.tv_max_deliver_time);
            maxDeliverTimeView.setVisibility(View.VISIBLE);
            maxDeliverTimeView.setText("承诺" + baseInfo.subtitle + "分钟发货");
        }
    }

    /**
     * Joins region, server and game OS with '-' and skips null or empty parts; for example, region
     * "East", server null and OS "Android" give "East-Android".
     */
    String buildTitle(GoodsInfo item) {
        String strResult = "";

        String server = item.server;
        String platform = item.gameOs;

        strResult = joinWithDash(strResult, item.region);
        strResult = joinWithDash(strResult, server);
        strResult = joinWithDash(strResult, platform);

        return strResult;
    }

    String joinWithDash(String prefix, String text) {
        String value = text;

        if (value == null || value.length() == 0) {

        } else {
            if (prefix.length() > 0) {
                prefix += "-";
            }
            prefix += value;
        }

        return prefix;
    }

    @Override
    protected void bindHeader(View itemView) {
        // Only saleType 4 gets the selector, so for other types payPriceView stays null.
        if (this.listType.saleType == 4) {

            LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.goodslist_pay_price_ll);
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(this);
            payPriceView = (TextView) itemView.findViewById(R.id.tv_show_pay_price);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goodslist_pay_price_ll:

                PayChoosePriceFragment fragment = new PayChoosePriceFragment();
                fragment.setCategory(listType);
                fragment.setNamePairs(searchParams);
                fragment.setCountPayFragment(this);
                // The chooser's result comes back through setPayPriceChoice, not as a return
                // value.
                FragmentNavigator.gotoFragment(this, fragment, 0, false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(int state) {
        super.onVisibilityChanged(state);

        // payPriceView is assigned only when the header was bound for saleType 4, so a non-null
        // choice relies on that header having been bound.
        if (payPriceChoice != null) {
            payPriceView.setText(payPriceChoice.title);
        }
    }

    public void setPayPriceChoice(PayChoosePriceFragment.SubCategory payPriceChoice) {
        this.payPriceChoice = payPriceChoice;
    }
}
