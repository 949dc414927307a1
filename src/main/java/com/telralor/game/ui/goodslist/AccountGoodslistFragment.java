/*
 * Account-goods version of the goods list: it supplies a WPGoodsListPresenter and four sort tabs.
 * For each item it fills the price subtitle, the promised delivery time and a server/region line.
 * The list header shows a "more" entry that opens AccountSearchFragment. That fragment gets this
 * fragment's searchParams list so it can write extra filters into it.
 */
package com.telralor.game.ui.goodslist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class AccountGoodslistFragment extends GoodslistBaseFragment implements View.OnClickListener {

    @Override
    public GoodsListPresenter createPresenter() {
        // Called by the base class to get the presenter that supplies this list's data.
        return new WPGoodsListPresenter();
    }

    @Override
    public void setTabs(ArrayList<String> tabs) {
        // Tabs are appended in this order, which is the order they are shown.
        tabs.add("销量");
        tabs.add("价格");
        tabs.add("发货时间");
        tabs.add("商家信誉");
    }

    @Override
    protected void bindItem(View view, GoodsInfo goods) {
        // Only goods that cast to GoldenInfo get the extra fields; when the cast yields null, the
        // row is left as the base class bound it.
        GoodsInfo.GoldenInfo v = GoodsInfo.cast(goods, GoodsInfo.GoldenInfo.class);
        if (v != null) {
            TextView tvSubtitle = (TextView) view.findViewById(R.id.goods_subtitle);
            // For saleType 3 the short price subtitle is hidden; every other sale type shows it.
            if (this.listType.saleType == 3) {
                tvSubtitle.setVisibility(View.GONE);
            } else {
                tvSubtitle.setVisibility(View.VISIBLE);
                tvSubtitle.setText(v.formatPriceShort());
            }
            TextView tvDeliverTime = (TextView) view.findViewById(R.id.tv_max_deliver_time);
            tvDeliverTime.setVisibility(View.VISIBLE);
            // goods.subtitle is shown as the promised number of minutes, e.g. "30" becomes
            // "承诺30分钟发货".
            tvDeliverTime.setText("承诺" + goods.subtitle + "分钟发货");

            TextView tvServerRegion = (TextView) view.findViewById(R.id.goods_server_region);
            tvServerRegion.setVisibility(View.VISIBLE);
            tvServerRegion.setText("区服: " + buildServerRegion(goods));
        }
    }

    /**
     * Joins zhenying, server, region and profession in that order, skipping empty parts; e.g. "",
     * "A", "B", null gives "A-B".
     */
    String buildServerRegion(GoodsInfo info) {
        String v = "";
        String server = info.server;
        String region = info.region;
        String zhenying = info.zhenying;
        String other = info.profession;

        v = this.joinParts(v, zhenying);
        v = this.joinParts(v, server);
        v = this.joinParts(v, region);
        v = this.joinParts(v, other);

        return v;
    }

    /**
     * Appends suffix to pre with a "-" only when pre is non-empty; a null or empty suffix returns
     * pre unchanged. pre must not be null.
     */
    String joinParts(String pre, String suffix) {
        if (suffix == null || suffix.length() == 0) {
            return pre;
        }
        String join = "-";
        String result = pre;
        if (pre.length() <= 0) {
            join = "";
        }
        result = result + join + suffix;
        return result;
    }

    @Override
    protected void bindHeader(View header) {
        LinearLayout llMore = (LinearLayout) header.findViewById(R.id.goodslist_more_ll);
        llMore.setOnClickListener(this);
        llMore.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goodslist_more_ll:
                AccountSearchFragment searchFragment = new AccountSearchFragment();
                // The search fragment gets the same searchParams object, so values it sets are
                // seen by this list when it returns.
                searchFragment.setFilters(this.searchParams);
                searchFragment.setGoodslistFragment(this);
                FragmentNavigator.gotoFragment(this, searchFragment, 0, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        super.onVisibilityChanged(visibility);
    }
}
