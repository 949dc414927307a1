/*
 * Feeds a list with four fixed rows, each showing a title image and a sale image chosen by
 * position from bundled drawables. A row is inflated once and its two ImageViews are cached in a
 * holder stored as the view's tag, so a recycled row skips the lookups.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telralor.game.zhaodd.R;

public class AccessoryAdapter extends BaseAdapter {

	private Context context;
    private final LayoutInflater inflater;
	
	class AccessoryHolder {
        ImageView titleIcon;
        ImageView saleIcon;
    }
	
	
	public AccessoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
		
    }

	@Override
	public int getCount() {
		// Must match the four position branches in getView.
		return 4;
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
		AccessoryHolder holder;
		
		// A null view means there is no row to recycle; otherwise the tag set below returns the
		// cached views.
		if (view == null) {
            view = inflater.inflate(R.layout.list_item_gameside_type, null);
            
            holder = new AccessoryHolder();
            holder.titleIcon = (ImageView) view.findViewById(R.id.iv_saleTitleIcon);
            holder.saleIcon = (ImageView) view.findViewById(R.id.iv_saleIcon);
            
            view.setTag(holder);
        }
        else {
        	holder = (AccessoryHolder)view.getTag();
        }
        
        // Each branch sets both images, so a recycled row never keeps the previous position's
        // pictures.
        if (i == 0) {
        	holder.titleIcon.setImageResource(R.drawable.peripheral_headset);
        	holder.saleIcon.setImageResource(R.drawable.home_peripheral_headset);
        }
        else if (i == 1) {
        	holder.titleIcon.setImageResource(R.drawable.peripheral_gamepad);
        	holder.saleIcon.setImageResource(R.drawable.home_peripheral_gamepad);
        }
        else if (i == 2) {
        	holder.titleIcon.setImageResource(R.drawable.peripheral_glasses);
        	holder.saleIcon.setImageResource(R.drawable.home_peripheral_glasses);
        }
        else if (i == 3) {
        	holder.titleIcon.setImageResource(R.drawable.peripheral_chair);
        	holder.saleIcon.setImageResource(R.drawable.home_peripheral_chair);
        }
        
        return view;
	}



}
