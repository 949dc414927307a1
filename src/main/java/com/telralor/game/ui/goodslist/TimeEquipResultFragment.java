/*
 * Result list page for time-based boosting goods. It loads through a DdItemList presenter, offers
 * four sort tabs, and adds a completion-time subtitle to each row whose goods is an
 * EquipmentTimeInfo.
 */
package com.telralor.game.ui.goodslist;

import android.view.View;
import android.widget.TextView;

import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

/**
 * 代练（按时间计的）商品的结果列表，每行另显示完成时间。
 */
public class TimeEquipResultFragment extends GoodslistBaseFragment {

    @Override
    public GoodsListPresenter createPresenter() {
        return new DdItemList();
    }

    @Override
    public void setTabs(ArrayList<String> tabs) {
        tabs.add("销量");
        tabs.add("价格");
        tabs.add("发货时间");
        tabs.add("商家信誉");
    }

    @Override
    protected void bindHeader(View v) {
    }

    @Override
    protected void bindItem(View view, GoodsInfo goods) {
        GoodsInfo.EquipmentTimeInfo info = GoodsInfo.cast(goods, GoodsInfo.EquipmentTimeInfo.class);
        // Rows whose goods is not that type get no subtitle change here.
        if (info != null) {
            TextView subtitle = (TextView) view.findViewById(R.id.goods_subtitle);
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText("完成时间: " + info.getRemainingText());
        }
    }
}
