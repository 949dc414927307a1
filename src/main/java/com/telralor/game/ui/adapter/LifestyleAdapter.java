/*
 * Builds a two-row list in which each row shows a title image and two sale images, chosen by
 * position from bundled drawables. Rows reuse a holder of four ImageViews kept in the view's tag.
 * Both branches hide the second title image and set the first one's width, so each bind overwrites
 * whatever size a recycled row carried.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telralor.game.zhaodd.R;

public class LifestyleAdapter extends BaseAdapter {

	private Context context;
    private final LayoutInflater inflater;
	
	class LifestyleHolder {
        ImageView titleIcon;
        ImageView anotherTitleIcon;
        ImageView saleIcon;
        ImageView anotherSaleIcon;
    }
	
	public LifestyleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
		
    }

	@Override
	public int getCount() {
		return 2;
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
		LifestyleHolder holder;
		
		// A new row is inflated from the same layout that PeripheralAdapter uses, and its four
		// image views are cached.
		if (view == null) {
            view = inflater.inflate(R.layout.list_item_gameside, null);
            
            holder = new LifestyleHolder();
            holder.titleIcon = (ImageView) view.findViewById(R.id.iv_saleTitleIcon);
            holder.anotherTitleIcon = (ImageView) view.findViewById(R.id.iv_saleAnotherTitleIcon);
            holder.saleIcon = (ImageView) view.findViewById(R.id.iv_saleIcon);
            holder.anotherSaleIcon = (ImageView) view.findViewById(R.id.iv_saleAnotherIcon);
            
            view.setTag(holder);
        }
        else {
        	holder = (LifestyleHolder)view.getTag();
        }
        
        if (i == 0) {
        	holder.titleIcon.setImageResource(R.drawable.side_clothes_icon);
        	// The width is in pixels: row 0 uses 450 and row 1 uses 400. Because recycled rows
        	// swap positions, each bind must set it again.
        	ViewGroup.LayoutParams pram1 = holder.titleIcon.getLayoutParams();
        	pram1.width = 450;
        	// Setting the params back makes the view request a new layout with the changed width.
        	holder.titleIcon.setLayoutParams(pram1);
        	// INVISIBLE keeps the hidden view's space in the row, so the other views do not shift.
        	holder.anotherTitleIcon.setVisibility(View.INVISIBLE);
        	holder.saleIcon.setImageResource(R.drawable.home_side_clothes);
        	holder.anotherSaleIcon.setImageResource(R.drawable.home_side_knapsack);
        }
        else if (i == 1) {
        	holder.titleIcon.setImageResource(R.drawable.side_pillow_icon);
        	ViewGroup.LayoutParams pram1 = holder.titleIcon.getLayoutParams();
        	pram1.width = 400;
        	holder.titleIcon.setLayoutParams(pram1);
        	holder.anotherTitleIcon.setVisibility(View.INVISIBLE);
        	holder.saleIcon.setImageResource(R.drawable.home_side_toy);
        	holder.anotherSaleIcon.setImageResource(R.drawable.home_side_pillow);
        }
        
        return view;
	}

}
