/*
 * Shows one row per SeckillProduct from the caller's list, which the adapter keeps by reference.
 * Each row shows a title, a rate line, two prices and an image loaded from a URL. Views are
 * inflated once per row and cached in a holder stored as the view's tag.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.ui.HomePageFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class SeckillAdapter extends BaseAdapter {

	private Context context;
    private final LayoutInflater inflater;
    private ArrayList<HomePageFragment.SeckillProduct> items;

	class SeckillHolder {
        ImageView icon;
        TextView title;
        TextView price;
        TextView discountPrice;
        TextView originalPrice;
    }
	
	public SeckillAdapter(Context context, ArrayList<HomePageFragment.SeckillProduct> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		SeckillHolder holder;
		
		// Only a new row is inflated; a recycled row returns its holder from the tag.
		if (view == null) {
            view = inflater.inflate(R.layout.list_item_seckill_action, null);
            
            holder = new SeckillHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_seckillIcon);
            holder.title = (TextView) view.findViewById(R.id.tv_seckillTitle);
            holder.price = (TextView) view.findViewById(R.id.tv_seckillPrice);
            holder.discountPrice = (TextView) view.findViewById(R.id.tv_seckillDiscountPrice);
            holder.originalPrice = (TextView) view.findViewById(R.id.tv_seckillOriginalPrice);
            
            view.setTag(holder);
        }
        else {
        	holder = (SeckillHolder)view.getTag();
        }
        
        HomePageFragment.SeckillProduct item = items.get(i);
        // Region and server are joined with no separator, so "East" and "S3" show as "EastS3".
        holder.title.setText(item.sellerRegion + item.sellerServer);
        // An equivPrice of 20.0 with unit name "X" shows "1元 = 20.0X", because float concatenation
        // keeps the ".0".
        holder.price.setText("1元 = " + item.equivPrice + item.unitName);
        // The view named originalPrice shows unitPrice, while the view named discountPrice shows
        // originalPrice with strike-through.
        holder.originalPrice.setText("¥" + item.unitPrice);
        holder.discountPrice.getPaint().setAntiAlias(true);
        // setFlags replaces the whole flag set, so anti-aliasing is included in the mask and the
        // line above has no lasting effect. This runs on every bind, so new and recycled rows get
        // the same paint.
        holder.discountPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG );
        holder.discountPrice.setText("¥" + item.originalPrice);
        // An empty URL skips the load and leaves any image the recycled row had.
        if (item.imageUrl.length() > 0) {
        	ImageLoaderUtils.displayImage2(item.imageUrl, holder.icon, false);
        }
        
        return view;
	}

}
