/*
 * Fetches worker level options for an order and lays out one tappable card per level. A tap
 * reports that level's title, number, amount and its safety and completion values back to the buy
 * fragment, then closes the screen. setOrderInfo and setPrice must be called before the view is
 * created, since createView starts the request using the order's code, ddSafe and requirement plus
 * the price. setBuyFragment must be called before a tap. The response is parsed into the shared
 * levels list and then rendered into the worker_level_content container.
 */
package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.util.BidItem;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerDDLevelFragment extends FragmentRoot {
	View rootView;
	GoodsInfo orderInfo;
	
	BuyDDFragment buyFragment;
	
	ArrayList<BidItem> levels = new ArrayList<BidItem>();
	
	/**
	 * Sent as the price parameter through PriceUtil.formatPrice; stays 0 if setPrice is never
	 * called.
	 */
	float priceValue = 0;

	public void setOrderInfo(GoodsInfo info) {
		this.orderInfo = info;
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
							  @Nullable Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.worker_dd_level, null);
		initTitleBar();
		
		loadLevels();

		return rootView;
	}
	
	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this.getActivity());
		titleBar.setTitle("选择打手等级");
		titleBar.showBackButton();
		titleBar.setRightVisible(false);
	}

	@Override
	public void onVisibilityChanged(int visible) {
		// Re-applies the title bar on every visibility change, whatever the value of visible.
		initTitleBar();
	}
	
	private void loadLevels() {
		String httpUrl = MallRequest.apiUrl + "/PlacingOrder/get_worker_level_desc";
		MallRequest ddRequest = new MallRequest(httpUrl, 0);

		ddRequest.addParam("dbno", orderInfo.code);
		ddRequest.addParam("price", PriceUtil.formatPrice(priceValue, false)); // 代打价格
		ddRequest.addParam("ddsafe", orderInfo.ddSafe);
		ddRequest.addParam("ddcomplete", orderInfo.requirement);

		ddRequest.execute(new MallRequest.ResultCallback() {
			@Override
			public void onResult(Object order, String errCode, JSONObject items, boolean succeeded) {
				// On failure only a toast is shown and no cards are rendered.
				if (!succeeded) {
					ToastUtil.show(getActivity(), "数据错误");
				} else {
					parseLevels(items);
					renderLevels();
				}
			}

			@Override
			public boolean isAlive() {
				return isViewAlive();
			}
		});
	}
	
	private void parseLevels(JSONObject items) {
		// Cleared first so a repeated parse replaces earlier levels; a JSONException ends the loop
		// and keeps the levels parsed before it.
		levels.clear();
		try {
			JSONArray array = (JSONArray) items.get("items");
			int size = array.length();
			for (int i=0; i<size; ++i) {
				JSONObject item = (JSONObject) array.get(i);
				BidItem bidItem = new BidItem();
				bidItem.parse(item);
				levels.add(bidItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void renderLevels() {
		int size = levels.size();
		// With no levels the container is left untouched.
		if (size == 0) {
			return;
		}
		
		final int[] levelIcons = {
				R.drawable.worker_dd_level1, 
				R.drawable.worker_dd_level2, 
				R.drawable.worker_dd_level3 
				};

		LayoutInflater inflater = LayoutInflater.from(this.rootView.getContext());
		LinearLayout layout = (LinearLayout) this.rootView.findViewById(R.id.worker_level_content);
		
		for (int i=0; i<size; ++i) {
			final BidItem item = levels.get(i);
			
			View itemView = inflater.inflate(R.layout.worker_dd_level_one_item, null);
			
			ImageView bk = (ImageView) itemView.findViewById(R.id.bk);
			// Backgrounds cycle through the three icons by index: cards 0, 1 and 2 use level1 to
			// level3, and card 3 wraps back to level1.
			bk.setImageResource(levelIcons[i % levelIcons.length]);
			
			final TextView mainTitle = (TextView) itemView.findViewById(R.id.main_title);
			final String title = item.getString("main_title", "");
			mainTitle.setText(title);

			TextView subTitle = (TextView) itemView.findViewById(R.id.sub_title);
			subTitle.setText(item.getString("sub_title", ""));
			
			TextView content1= (TextView) itemView.findViewById(R.id.content1);
			content1.setText(item.getString("content1", ""));

			TextView content2= (TextView) itemView.findViewById(R.id.content2);
			content2.setText(item.getString("content2", ""));
			
			TextView amount = (TextView) itemView.findViewById(R.id.amount);
			final String amountStr= item.getString("amount", "");
			// The TextView's text from the layout serves as the format pattern, with the amount
			// string as its argument.
			String str = amount.getText().toString();
			amount.setText(String.format(str, item.getString("amount", "")));
			
			// Parsed once per card and captured as finals for that card's click listener.
			final int ddSafe = PriceUtil.toInt(item.getString("worker_ddsafe", ""));
			final int ddComplete = PriceUtil.toInt(item.getString("worker_ddcomplete", ""));
			final int level = PriceUtil.toInt(item.getString("level", ""));
			
			// A tap passes the title, level, amount as a float, ddSafe, ddComplete and null to
			// buyFragment.setWorkerInfo, then leaves through the activity's back press.
			itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//获取点击的item上的价格AmountStr
					buyFragment.setWorkerInfo(title, level, PriceUtil.toFloat(amountStr), ddSafe, ddComplete, null);
					getActivity().onBackPressed();
				}
			});
			
			// Each card is appended after any children already in the container.
			layout.addView(itemView);
		}
	}
	
	public void setBuyFragment(BuyDDFragment fragment) {
		buyFragment = fragment;
	}
	
	public void setPrice(float price) {
		priceValue = price;
	}

}
