/*
 * Builds a two-row list in which each row shows a title image and two sale images, chosen by
 * position from bundled drawables. Rows reuse a holder of four ImageViews kept in the view's tag.
 * Both branches hide the second title image, force the first title image to 450 pixels wide and
 * the first sale image to 300 pixels high. Because every bind sets these values, a recycled row
 * never keeps sizes from another position.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telralor.game.zhaodd.R;

public class PeripheralAdapter extends BaseAdapter {

	private Context context;
    private final LayoutInflater inflater;

	class PeripheralHolder {
        ImageView titleIcon;
        ImageView anotherTitleIcon;
        ImageView saleIcon;
        ImageView anotherSaleIcon;
    }
	
	public PeripheralAdapter(Context context) {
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
		PeripheralHolder holder;
		
		// A new row is inflated from the layout that LifestyleAdapter also uses, and its four
		// image views are cached.
		if (view == null) {
            view = inflater.inflate(R.layout.list_item_gameside, null);
            
            holder = new PeripheralHolder();
            holder.titleIcon = (ImageView) view.findViewById(R.id.iv_saleTitleIcon);
            holder.anotherTitleIcon = (ImageView) view.findViewById(R.id.iv_saleAnotherTitleIcon);
            holder.saleIcon = (ImageView) view.findViewById(R.id.iv_saleIcon);
            holder.anotherSaleIcon = (ImageView) view.findViewById(R.id.iv_saleAnotherIcon);
            
            view.setTag(holder);
        }
        else {
        	holder = (PeripheralHolder)view.getTag();
        }
        
        if (i == 0) {
        	holder.titleIcon.setImageResource(R.drawable.peripheral_mouse);
        	// The width is changed on the existing params and set back, so the view lays out again
        	// at 450 pixels.
        	ViewGroup.LayoutParams pram1 = holder.titleIcon.getLayoutParams();
        	pram1.width = 450;
        	holder.titleIcon.setLayoutParams(pram1);
        	// INVISIBLE keeps the hidden title's space, so the other views stay where the layout
        	// puts them.
        	holder.anotherTitleIcon.setVisibility(View.INVISIBLE);
        	holder.saleIcon.setImageResource(R.drawable.home_peripheral_mouse);
        	holder.anotherSaleIcon.setImageResource(R.drawable.home_peripheral_mouse2);
        	// Only the first sale image gets the 300-pixel height; the second keeps the height
        	// from the layout.
        	ViewGroup.LayoutParams pram2 = holder.saleIcon.getLayoutParams();
        	pram2.height = 300;
        	holder.saleIcon.setLayoutParams(pram2);
        }
        else if (i == 1) {
        	holder.titleIcon.setImageResource(R.drawable.peripheral_keyboard_first);
        	ViewGroup.LayoutParams pram1 = holder.titleIcon.getLayoutParams();
        	pram1.width = 450;
        	holder.titleIcon.setLayoutParams(pram1);
        	holder.anotherTitleIcon.setVisibility(View.INVISIBLE);
        	holder.saleIcon.setImageResource(R.drawable.home_peripheral_keyboard);
        	holder.anotherSaleIcon.setImageResource(R.drawable.home_peripheral_keyborad2);
        	ViewGroup.LayoutParams pram2 = holder.saleIcon.getLayoutParams();
        	pram2.height = 300;
        	holder.saleIcon.setLayoutParams(pram2);
        }
        
        return view;
	}

}
