/*
 * Goods-list variant that supplies WPGoodsListPresenter, four sort-tab labels and per-row binding.
 * Binding applies only to items that cast to GoldenInfo. Each such row shows a short price
 * subtitle unless the presenter's static sortType is 2 or 4, a delivery-promise line built from
 * the item's subtitle, and a server-region line joined from up to four parts.
 */
package com.telralor.game.ui.goodslist;

import android.view.View;
import android.widget.TextView;

import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class WPGoodslistFragment extends GoodslistBaseFragment {

    @Override
    public GoodsListPresenter createPresenter() {
        return new WPGoodsListPresenter();
    }

    @Override
    public void setTabs(ArrayList<String> tabs) {
        // Tabs appear in the order they are added to the list passed in.
        tabs.add("销量");
        tabs.add("价格");
        tabs.add("发货时间");
        tabs.add("商家信誉");
    }

    @Override
    protected void bindHeader(View root) {
    }

    @Override
    protected void bindItem(View childView, GoodsInfo goodsInfo) {
        // When the cast yields null, none of the three row views is touched.
        GoodsInfo.GoldenInfo goldenInfo = GoodsInfo.cast(goodsInfo, GoodsInfo.GoldenInfo.class);
        if (goldenInfo != null) {
            TextView tvGoodsSubTitle = (TextView)childView.findViewById(R.id.goods_subtitle);
            // sortType is a static field on the presenter, read fresh for each row bound.
            if (WPGoodsListPresenter.sortType == 4 || WPGoodsListPresenter.sortType == 2) {
                tvGoodsSubTitle.setVisibility(View.GONE);
            } else {
                tvGoodsSubTitle.setVisibility(View.VISIBLE);
                tvGoodsSubTitle.setText(goldenInfo.formatPriceShort());
            }

            TextView tvMaxDeliverTime = (TextView)childView.findViewById(R.id.tv_max_deliver_time);
            tvMaxDeliverTime.setVisibility(View.VISIBLE);
            // The item's subtitle is placed between the two fixed text pieces, for example
            // "承诺30分钟发货" for a subtitle of "30".
            tvMaxDeliverTime.setText("承诺"+goodsInfo.subtitle +"分钟发货");

            // 区服
            TextView tvServerRegion = (TextView)childView.findViewById(R.id.goods_server_region);
            tvServerRegion.setVisibility(View.VISIBLE);
            String strServerRegion = buildServerRegion(goodsInfo);
            tvServerRegion.setText("区服: " + strServerRegion);
        }
    }

    /**
     * Joins zhenying, profession, server and region in that order. For example, "A", "", "S1" and
     * null give "A-S1". If all four are empty, the result is "", and the row reads "区服: ".
     */
    String buildServerRegion(GoodsInfo goodsInfo) {
        String strRet = "";

        strRet = appendPart(strRet, goodsInfo.zhenying);
        strRet = appendPart(strRet, goodsInfo.profession);
        strRet = appendPart(strRet, goodsInfo.server);
        strRet = appendPart(strRet, goodsInfo.region);

        return strRet;
    }

    /**
     * Null or empty parts are skipped. A dash is added only when something is already present, so
     * there is never a leading, trailing or doubled dash.
     */
    String appendPart(String strRet, String strAppend) {
        if (strAppend == null || strAppend.length() == 0) {
            return strRet;
        }

        if (strRet.length() > 0) {
            strRet += "-";
        }
        strRet += strAppend;
        return strRet;
    }
}
