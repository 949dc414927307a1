/*
 * Shows a drop-down popup under an anchor view that lists promo items, each row showing an item's
 * text and subText. show builds the popup and assigns the popup field, and the row and button
 * click listeners both dismiss it, so show must run before any click. GiftAdapter reads giftItems
 * from the outer instance on each layout pass.
 */
package com.telralor.game.ui.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.ui.MainFragment;
import com.telralor.game.ui.buy.BuyManager;
import com.telralor.game.zhaodd.R;

import java.util.List;

public class GiftBagPopup {
	protected Context context;
	private BuyManager popup;
	private View anchorView;

	private List<MainFragment.PromoItem> giftItems;

	/**
	 * The list is kept by reference, so changes the caller makes to it appear at the adapter's
	 * next layout pass.
	 */
	public GiftBagPopup(Context context, View anchorView, List<MainFragment.PromoItem> giftItems) {
		this.context = context;
		this.anchorView = anchorView;
		this.giftItems = giftItems;
	}

	/**
	 * The content is inflated and bound before the popup is built, so its listeners are in place
	 * when it first appears. The popup takes the anchor's current width and is offset 0
	 * horizontally and 10 vertically below the anchor.
	 */
	public void show() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_jb_paygift, null);
		bindViews(contentView);

		int popWidth = anchorView.getWidth();

		int offx = 0;
		int offy = 10;

		popup = new BuyManager.BuyPopupBuilder(context).setContentView(contentView)
				.setFocusable(true).setSize(popWidth, ViewGroup.LayoutParams.MATCH_PARENT)
				.setOutsideTouchable(true).setBackgroundAlpha(0.7F).create().showAsDropDown(anchorView, offx, offy);
	}

	private void bindViews(View contentView) {
		ListView listView = (ListView)contentView.findViewById(R.id.listv_jb_gift);
		TextView getGiftBtn = (TextView)contentView.findViewById(R.id.tv_getGiftBag);

		GiftAdapter giftAdapter = new GiftAdapter();
		listView.setAdapter(giftAdapter);
		giftAdapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
			}
		});

		getGiftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

	/**
	 * "gold" and "coupon" each map to their own drawable, and any other value falls back to
	 * ic_launcher. equals is called on baseType, so a null value throws.
	 */
	private int getIconForType(String baseType) {
		int id = 0;

		if (baseType.equals("gold")) {
			id = R.drawable.ic_coupon_blue;
		} else if (baseType.equals("coupon")) {
			id = R.drawable.ic_coupon_orange;
		}

		if (id == 0) {
			id = R.drawable.ic_launcher;
		}

		return id;
	}

	class GiftAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A null list counts as empty, so getView is never asked for a row.
			return giftItems==null? 0 : giftItems.size();
		}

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
			// A recycled row is reused when the list offers one, and item_fuli is inflated only
			// otherwise. Both text fields are rewritten on every call, so a recycled row keeps no
			// text from its earlier item.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_fuli, null);
			}

			TextView titleTV = (TextView)convertView.findViewById(R.id.tv_describe);
			TextView contentTV = (TextView)convertView.findViewById(R.id.tv_describe2);

			MainFragment.PromoItem item = giftItems.get(position);

			titleTV.setText(item.text);
			contentTV.setText(item.subText);

			return convertView;
		}
	}

}
