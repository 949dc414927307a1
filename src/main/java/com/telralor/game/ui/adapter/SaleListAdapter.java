/*
 * Renders sale sections in two row layouts. Positions 0 and 1 show type-1 sections as up to three
 * priced offers, and positions 2 and 3 show type-0 sections as up to four region entries.
 * getItemViewType picks the layout; getView then inflates a row or reuses one through its holder,
 * and findSection maps the position to the section shown. A row whose section is not found keeps
 * whatever it last displayed.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.ui.SaleSection;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class SaleListAdapter extends BaseAdapter {

	private Context context;
    private final LayoutInflater inflater;
    /**
     * This is the caller's list, shared by reference. getCount reports its full size, while the
     * mapping in getView picks sections only for positions 0 through 3.
     */
    private ArrayList<SaleSection> sales;
    /**
     * These must stay final with constant initializers so they can serve as case labels, and they
     * must lie in the range 0 to getViewTypeCount() minus 1.
     */
    final int viewTypeSpecial = 0;
    final int viewTypeRatio = 1;
	
	/**
	 * Caches the special layout's views: a heading and three slots, each with an icon, a title, a
	 * price and a struck-through reference price.
	 */
	class SpecialHolder {
		TextView specialName;
		ImageView rankIcon1;
		ImageView rankIcon2;
		ImageView rankIcon3;
		TextView title1;
		TextView title2;
		TextView title3;
		TextView price1;
		TextView price2;
		TextView price3;
		TextView discountPrice1;
		TextView discountPrice2;
		TextView discountPrice3;
    }
	
	/**
	 * Caches the ratio layout's views: a heading and four slots, each with region, stock and rate
	 * text plus the container that is hidden when the slot is empty.
	 */
	class RatioHolder {
		TextView title;
		TextView region1;
		TextView region2;
		TextView region3;
		TextView region4;
		TextView stock1;
		TextView stock2;
		TextView stock3;
		TextView stock4;
		TextView equivPrice1;
		TextView equivPrice2;
		TextView equivPrice3;
		TextView equivPrice4;
		LinearLayout regionLayout1;
		LinearLayout regionLayout2;
		LinearLayout regionLayout3;
		LinearLayout regionLayout4;
    }
	
	public SaleListAdapter(Context context, ArrayList<SaleSection> sales) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sales = sales;
    }

	@Override
	public int getCount() {
		return sales.size();
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, which here is two.
		return 2;
	}
	
	/**
	 * The mapping is positional: 0–1 special, 2–3 ratio, and anything else falls back to special.
	 * getViewTypeCount reports both types, so recycling hands getView a row of the matching
	 * layout.
	 */
	@Override
    public int getItemViewType(int i) {
        if (i == 0 || i == 1) {
            return viewTypeSpecial;
        } else if (i == 2 || i == 3) {
            return viewTypeRatio;
        } 
        return 0;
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
		SpecialHolder specialHolder = null;
		RatioHolder ratioHolder = null;
		// The type is read first so that inflation, the tag cast and the binding all use the same
		// layout.
		final int type = this.getItemViewType(i);
		if (view == null) {
            switch (type) {
                case viewTypeSpecial:
                    view = inflater.inflate(R.layout.list_item_gamespecial_sale, null);
                    specialHolder = new SpecialHolder();
                    specialHolder.specialName = (TextView)view.findViewById(R.id.tv_specialName);
                    specialHolder.rankIcon1 = (ImageView)view.findViewById(R.id.iv_rankIcon1);
                    specialHolder.rankIcon2 = (ImageView)view.findViewById(R.id.iv_rankIcon2);
                    specialHolder.rankIcon3 = (ImageView)view.findViewById(R.id.iv_rankIcon3);
                    specialHolder.title1 = (TextView)view.findViewById(R.id.tv_title1);
                    specialHolder.title2 = (TextView)view.findViewById(R.id.tv_title2);
                    specialHolder.title3 = (TextView)view.findViewById(R.id.tv_title3);
                    specialHolder.price1 = (TextView)view.findViewById(R.id.tv_price1);
                    specialHolder.price2 = (TextView)view.findViewById(R.id.tv_price2);
                    specialHolder.price3 = (TextView)view.findViewById(R.id.tv_price3);
                    specialHolder.discountPrice1 = (TextView)view.findViewById(R.id.tv_disPrice1);
                    // setFlags replaces the whole flag set with strike-through alone, so
                    // anti-aliasing is switched back on right after; the other two price views
                    // repeat this.
                    specialHolder.discountPrice1.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
                    specialHolder.discountPrice1.getPaint().setAntiAlias(true);
                    specialHolder.discountPrice2 = (TextView)view.findViewById(R.id.tv_disPrice2);
                    specialHolder.discountPrice2.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
                    specialHolder.discountPrice2.getPaint().setAntiAlias(true);
                    specialHolder.discountPrice3 = (TextView)view.findViewById(R.id.tv_disPrice3);
                    specialHolder.discountPrice3.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
                    specialHolder.discountPrice3.getPaint().setAntiAlias(true);
                    view.setTag(specialHolder);
                    break;
                case viewTypeRatio:
                	view = inflater.inflate(R.layout.list_item_ratio, null);
                	ratioHolder = new RatioHolder();
                	ratioHolder.title = (TextView)view.findViewById(R.id.tv_title);
                	ratioHolder.region1 = (TextView)view.findViewById(R.id.tv_region1);
                	ratioHolder.region2 = (TextView)view.findViewById(R.id.tv_region2);
                	ratioHolder.region3 = (TextView)view.findViewById(R.id.tv_region3);
                	ratioHolder.region4 = (TextView)view.findViewById(R.id.tv_region4);
                	ratioHolder.stock1 = (TextView)view.findViewById(R.id.tv_stock1);
                	ratioHolder.stock2 = (TextView)view.findViewById(R.id.tv_stock2);
                	ratioHolder.stock3 = (TextView)view.findViewById(R.id.tv_stock3);
                	ratioHolder.stock4 = (TextView)view.findViewById(R.id.tv_stock4);
                	ratioHolder.equivPrice1 = (TextView)view.findViewById(R.id.tv_equiv_price1);
                	ratioHolder.equivPrice2 = (TextView)view.findViewById(R.id.tv_equiv_price2);
                	ratioHolder.equivPrice3 = (TextView)view.findViewById(R.id.tv_equiv_price3);
                	ratioHolder.equivPrice4 = (TextView)view.findViewById(R.id.tv_equiv_price4);
                	ratioHolder.regionLayout1 = (LinearLayout)view.findViewById(R.id.ll_regionGolden1);
                	ratioHolder.regionLayout2 = (LinearLayout)view.findViewById(R.id.ll_regionGolden2);
                	ratioHolder.regionLayout3 = (LinearLayout)view.findViewById(R.id.ll_regionGolden3);
                	ratioHolder.regionLayout4 = (LinearLayout)view.findViewById(R.id.ll_regionGolden4);
                	
                	view.setTag(ratioHolder);
                	break;
            }
        } else {
            // The cast to this type's holder holds because the list widget hands back only rows of
            // the reported view type.
            switch (type) 
            {
            	case viewTypeSpecial:
            		specialHolder = (SpecialHolder) view.getTag();
                	break;
            	case viewTypeRatio:
                	ratioHolder = (RatioHolder) view.getTag();
                    break;
            }
        }   
		
		switch (type) 
		{
			case viewTypeSpecial:
				if (sales != null && sales.size() > 0) {
					// Position i is the rank among type-1 sections, so position 1 gets the second
					// type-1 section wherever it sits in sales.
					SaleSection item = SaleSection.findSection(sales, 1, i);
					if (item != null) {
						specialHolder.specialName.setText(item.title);
						// Caps the slots at three: 5 entries fill all three, while 2 entries fill
						// slots 0 and 1 and the loop below blanks slot 2.
						int maxItemCount = (item.items.size() < 3) ? item.items.size() : 3;
						ImageView[] rankIcons = { specialHolder.rankIcon1, specialHolder.rankIcon2, specialHolder.rankIcon3 };
						TextView[] titles = { specialHolder.title1, specialHolder.title2, specialHolder.title3 };
						TextView[] prices = { specialHolder.price1, specialHolder.price2, specialHolder.price3 };
						TextView[] discountPrices = { specialHolder.discountPrice1, specialHolder.discountPrice2, specialHolder.discountPrice3 };
						for (int j = 0; j < maxItemCount; ++j) {
							// This cast holds because parseItems builds only SaleItem entries for
							// type-1 sections.
							SaleSection.SaleItem saleItem = (SaleSection.SaleItem)item.items.get(j);
							titles[j].setText(saleItem.title);
							// Each price is shown as a yen sign followed by PriceUtil.formatPrice
							// with false; the struck-through view gets the reference price.
							prices[j].setText("¥" + PriceUtil.formatPrice(saleItem.price, false));
							discountPrices[j].setText("¥" + PriceUtil.formatPrice(saleItem.refTaobaoPrice, false));
							// An empty URL skips the load and leaves the icon that the recycled
							// row had.
							if (saleItem.iconUrl.length() > 0) {
								ImageLoaderUtils.displayImage2(saleItem.iconUrl, rankIcons[j], false);
							}
						}
						// Unused slots are blanked and their icons hidden, so a recycled row shows
						// no leftover offers.
						for (int j = maxItemCount; j < rankIcons.length; ++j) {
							titles[j].setText("");
							prices[j].setText("");
							discountPrices[j].setText("");
							rankIcons[j].setVisibility(View.INVISIBLE);
						}
					}
				}
				break;
			case viewTypeRatio:
				// Ratio rows start at position 2, so position 2 takes the first type-0 section and
				// position 3 the second.
				SaleSection item = SaleSection.findSection(sales, 0, i - 2);
				if (item != null) {
					ratioHolder.title.setText(item.title);
					// Caps the slots at four; for example, 3 entries fill slots 0 to 2, and the
					// loop below blanks and hides slot 3.
					int maxItemCount = (item.items.size() < 4) ? item.items.size() : 4;
					
					TextView[] regions = {ratioHolder.region1, ratioHolder.region2, ratioHolder.region3, ratioHolder.region4 };
					TextView[] stocks = {ratioHolder.stock1, ratioHolder.stock2, ratioHolder.stock3, ratioHolder.stock4 };
					TextView[] equivPrices = {ratioHolder.equivPrice1, ratioHolder.equivPrice2, ratioHolder.equivPrice3, ratioHolder.equivPrice4 };
					LinearLayout[] regionLayouts = {ratioHolder.regionLayout1, ratioHolder.regionLayout2, ratioHolder.regionLayout3, ratioHolder.regionLayout4 };
					for (int j = 0; j < maxItemCount; ++j) {
						// This cast holds because parseItems builds only RegionItem entries for
						// type-0 sections.
						SaleSection.RegionItem regionItem = (SaleSection.RegionItem)item.items.get(j);
						regions[j].setText(regionItem.region);
						
						// A stock of 999 or more shows a fixed text instead of the number; a stock
						// of 12 shows "库存12".
						if (regionItem.stock >= 999) {
							stocks[j].setText("库存充足");
						} else {
							stocks[j].setText("库存" + regionItem.stock);
						}
						
						// Float concatenation gives the rate text; an equivPrice of 12.5 with unit
						// name "X" shows "1元=12.5X".
						equivPrices[j].setText("1元=" + regionItem.equivPrice + regionItem.unitName);
					}
					// Unused region slots are blanked and their containers hidden, so a recycled
					// row shows no stale regions.
					for (int j = maxItemCount; j < regions.length; ++j) {
						regions[j].setText("");
						stocks[j].setText("");
						equivPrices[j].setText("");
						regionLayouts[j].setVisibility(View.INVISIBLE);
					}
				}
				break;
		}
        
        return view;
	}

}
