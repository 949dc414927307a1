/*
 * Feeds a list with four fixed rows, each showing a title image and a sale image chosen by
 * position from bundled drawables. A row is inflated once from the same layout as
 * AccessoryAdapter, and its two ImageViews are cached in a holder kept as the view's tag.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telralor.game.zhaodd.R;

public class SideGoodsAdapter extends BaseAdapter {

	
	private Context context;
    private final LayoutInflater inflater;
	
	class SideGoodsHolder {
        ImageView titleIcon;
        ImageView saleIcon;
    }
	
	public SideGoodsAdapter(Context context) {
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
		SideGoodsHolder holder;
		
		// A null view means there is no row to recycle; otherwise the tag set below gives back the
		// cached views.
		if (view == null) {
            view = inflater.inflate(R.layout.list_item_gameside_type, null);
            
            holder = new SideGoodsHolder();
            holder.titleIcon = (ImageView) view.findViewById(R.id.iv_saleTitleIcon);
            holder.saleIcon = (ImageView) view.findViewById(R.id.iv_saleIcon);
            
            view.setTag(holder);
        }
        else {
        	holder = (SideGoodsHolder)view.getTag();
        }
        
        // Each branch sets both images, so a recycled row never keeps another position's pictures.
        if (i == 0) {
        	holder.titleIcon.setImageResource(R.drawable.side_cup_icon);
        	holder.saleIcon.setImageResource(R.drawable.home_side_cup);
        }
        else if (i == 1) {
        	holder.titleIcon.setImageResource(R.drawable.side_poster_icon);
        	holder.saleIcon.setImageResource(R.drawable.home_side_poster);
        }
        else if (i == 2) {
        	holder.titleIcon.setImageResource(R.drawable.side_mokcup_icon);
        	holder.saleIcon.setImageResource(R.drawable.home_side_mokeup);
        }
        else if (i == 3) {
        	holder.titleIcon.setImageResource(R.drawable.side_mouse_icon);
        	holder.saleIcon.setImageResource(R.drawable.home_side_mousepad);
        }
        
        return view;
	}

}
