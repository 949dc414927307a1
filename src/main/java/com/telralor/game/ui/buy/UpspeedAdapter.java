/*
 * Shows upgrade options, each with its title and price, discounting the price when an option's
 * discountType is 1. The row count comes from the constructor's count argument rather than the
 * list, so count must not exceed the list's size.
 */
package com.telralor.game.ui.buy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.goods.model.UpgradeInfo.UpgradeOption;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class UpspeedAdapter extends BaseAdapter{
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<UpgradeOption> items;
    /**
     * Returned by getCount as is; positions 0 to count-1 index items directly.
     */
    private final int count;
    private final String discount;

    public UpspeedAdapter(Context context, int count, ArrayList<UpgradeOption> queryUpgradeOptionList, String discount) {
        this.context = context;
        this.items = queryUpgradeOptionList;
        this.count = count;
        inflater = LayoutInflater.from(context);
        this.discount = discount;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    /**
     * No item objects or stable ids are exposed, so callers must map positions back to their own
     * option list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UpspeedViewHolder holder;
        // Fresh rows are inflated and their two text views cached in a tag holder; recycled rows
        // reuse it.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_buydd_upspeed, null);
            holder = new UpspeedViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_item_buyddupspeed_tille);
            holder.priceView = (TextView)convertView
                    .findViewById(R.id.tv_item_buyddupspeed_sellprice);
            convertView.setTag(holder);
        }else{
            holder = (UpspeedViewHolder)convertView.getTag();
        }
        float gold = items.get(position).gold;
        String key = items.get(position).key;
        String value = items.get(position).value;
        int discountType = items.get(position).discountType;

        // discount × gold × 100 is truncated to an int, then divided by 100 and rounded up to a
        // whole unit: discount "0.8" with gold 12.5 gives 1000, then 10, shown "10.00"; "0.85"
        // with 9.99 gives 849, then 8.49 up to 9, shown "9.00".
        if (discountType == 1) {//折扣计算
            int i = (int) (PriceUtil.toFloat(discount) * gold * 100);
            int ceil = (int) Math.ceil((double) i / 100);
            holder.priceView.setText(String.format("%.2f", PriceUtil.toFloat(ceil+"")));
        } else {//不打折
            // Any other type shows gold unchanged with two decimals, e.g. 9.99 as "9.99".
            holder.priceView.setText(String.format("%.2f", gold));
        }
        // The row title comes from the option's value field.
        holder.titleView.setText(value);

        return convertView;
    }

    public class UpspeedViewHolder{
        public TextView titleView;
        public TextView priceView;
    }

}
