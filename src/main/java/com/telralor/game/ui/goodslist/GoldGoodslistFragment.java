/*
 * Lists gold-type goods with the GoodsQuery presenter and four sort tabs: sales, price, delivery
 * time and seller reputation. Each row that casts to GoldenInfo gets a region-server-platform
 * title and has its normal price block hidden. In its place the row shows a "1元 = weight unit"
 * ratio, a two-decimal unit price read from orderTime and the promised delivery time in minutes.
 * The header needs no extra binding.
 */
package com.telralor.game.ui.goodslist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class GoldGoodslistFragment extends GoodslistBaseFragment {

    @Override
    public GoodsListPresenter createPresenter() {
        return new GoodsQuery();
    }

    @Override
    public void setTabs(ArrayList<String> tabs) {
        tabs.add("销量");
        tabs.add("价格");
        tabs.add("发货时间");
        tabs.add("商家信誉");
    }

    @Override
    protected void bindItem(View view, GoodsInfo baseInfo) {
        // cast returns null for items that are not GoldenInfo, and such rows are left untouched
        // here.
        GoodsInfo.GoldenInfo goods = GoodsInfo.cast(baseInfo, GoodsInfo.GoldenInfo.class);
        if (goods != null) {
            TextView titleView = (TextView) view.findViewById(R.id.goods_title);
            titleView.setText(buildTitle(baseInfo));
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_goodslist_price);
            layout.setVisibility(View.GONE);

            TextView biliView = (TextView) view.findViewById(R.id.goods_bili);
            biliView.setVisibility(View.VISIBLE);
            // Built by plain concatenation; for example, weight "100" and unit "g" give "1元 =
            // 100g".
            biliView.setText("1元 = " + baseInfo.weight + baseInfo.unit);

            TextView priceView = (TextView) view.findViewById(R.id.goods_price);
            // The unit price comes from the orderTime field; for example, "1.5" is displayed as
            // "1.50".
            float unitPrice = PriceUtil.toFloat(baseInfo.orderTime);
            priceView.setText(String.format("%.2f", unitPrice));

            TextView maxDeliverTimeView = (TextView) view.findViewById(R.id.tv_max_deliver_time);
            maxDeliverTimeView.setVisibility(View.VISIBLE);
            maxDeliverTimeView.setText("承诺" + baseInfo.subtitle + "分钟发货");
        }
    }

    String buildTitle(GoodsInfo item) {
        String strResult = "";

        String server = item.server;
        String platform = item.gameOs;

        // Order is region, server, platform; for example, region "East", server "S2" and an empty
        // platform give "East-S2".
        strResult = joinWithDash(strResult, item.region);
        strResult = joinWithDash(strResult, server);
        strResult = joinWithDash(strResult, platform);

        return strResult;
    }

    /**
     * Adds '-' only between non-empty parts and returns prefix unchanged for null or empty text;
     * prefix must not be null.
     */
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
    }
}
