/*
 * Shows a game's listings as one swipeable page per sale type, with a matching tab strip. It first
 * fetches the game's allowed sale-type codes from the server. It then walks the game's sale tree,
 * maps each item's code to a sale type and files the item in saleTypeTable, whose rows hold tab
 * index, sale type, title and item list. Only rows that received items get a tab index, assigned
 * in row order by renumberTabs, and only after that are the tab adapter, the pager and its
 * AuctionListFragments built. Tab taps and page swipes both go through selectTab, which keeps the
 * tab strip, the pager and the page's onShow in step.
 */
package com.telralor.game.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.SaleGroup;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameAuctionsFragment extends FragmentRoot {

	/**
	 * Intent extra keys read in createView: the game code, and the raw sale-type code of the tab
	 * to open first.
	 */
	public static String GAME_TAG_EXTRA = "GameTagKey";
	public static String SALE_TYPE_EXTRA = "SaleTypeKey";

	/**
	 * Marks a row that has no tab index and is returned when a lookup fails; mapSaleType signals
	 * failure with the same -1.
	 */
	public static final int NONE = -1;
	public static final int SALE_TYPE_COIN = 0; // "金币类型"
	public static final int SALE_TYPE_BOOST = 1; // "代练类型"
	public static final int SALE_TYPE_ITEM = 2; // "物品类型"
	public static final int SALE_TYPE_ACCOUNT = 3; // "账号类型"
	public static final int SALE_TYPE_VOUCHER = 4; // "点券类型"
	public static final int SALE_TYPE_CARD = 5; // "点卡类型"

	// NOTE: order is tab index
	Object[] saleTypeTable = { NONE, SALE_TYPE_BOOST, "代练", null, NONE, SALE_TYPE_COIN, "金币", null, NONE, SALE_TYPE_ITEM, "物品", null, NONE, SALE_TYPE_ACCOUNT,
			"账号", null, NONE, SALE_TYPE_VOUCHER, "点券", null, NONE, SALE_TYPE_CARD, "点卡", null, };

	private final int tableColumns;

	View rootView;
	TabIndicatorView tabIndicator;
	ViewPager pager;
	/**
	 * Number of tabs and pages, set by setupPager from countTabs; both adapters read it.
	 */
	int pageCount;

	String gameCode;
	ArrayList<BaseFragment> pageFragments;

	public GameAuctionsFragment() {
		tableColumns = 4;
		pageCount = 0;
	}

	/**
	 * Maps a tab index to the sale type in the same row, and returns NONE if no row has that
	 * index.
	 */
	int saleTypeOfTab(int tabIndex) {
		int nRet = NONE;
		int nCount = saleTypeTable.length / 4;
		for (int i = 0; i < nCount; i += 1) {
			if ((Integer) saleTypeTable[i * 4 + 0] == tabIndex) {
				nRet = (Integer) saleTypeTable[i * 4 + 1];
				break;
			}
		}
		return nRet;
	}

	/**
	 * Finds the row whose sale type equals the argument and returns its tab index, the reverse of
	 * saleTypeOfTab; the result is still NONE if that row got no items.
	 */
	int toSaleType(int tab) {
		if (tab == NONE)
			return NONE;

		int nRet = NONE;
		int nCount = saleTypeTable.length / 4;
		for (int i = 0; i < nCount; i += 1) {
			if ((Integer) saleTypeTable[i * 4 + 1] == tab) {
				nRet = (Integer) saleTypeTable[i * 4 + 0];
				break;
			}
		}
		return nRet;
	}

	/**
	 * Converts a raw item code to a sale type: 0, 1, 2 and 3 keep their value, 4 becomes
	 * SALE_TYPE_CARD (5), 5 becomes SALE_TYPE_VOUCHER (4), and any other code gives -1.
	 */
	int mapSaleType(int title) {
		int nValue = SALE_TYPE_ITEM;
		if (title == 0) {
			nValue = SALE_TYPE_COIN;
		} else if (title != 2) {
			nValue = title == 1 ? SALE_TYPE_BOOST : title == 3 ? SALE_TYPE_ACCOUNT : title == 5 ? SALE_TYPE_VOUCHER : title == 4 ? SALE_TYPE_CARD : -1;
		}
		return nValue;
	}

	/**
	 * Looks the row up by sale type, not tab index, and when isAdd is true creates its list on
	 * first use; a null list is what keeps a row out of countTabs and renumberTabs.
	 */
	ArrayList<FragmentCallbackData> getTabItems(int tab, boolean isAdd) {
		ArrayList<FragmentCallbackData> pRet = null;
		int nCount = saleTypeTable.length / 4;
		for (int i = 0; i < nCount; i += 1) {
			if ((Integer) saleTypeTable[i * 4 + 1] == tab) {
				pRet = (ArrayList<FragmentCallbackData>) saleTypeTable[i * 4 + 3];
				if (pRet == null && isAdd) {
					pRet = new ArrayList<FragmentCallbackData>();
					saleTypeTable[i * 4 + 3] = pRet;
				}
				break;
			}
		}
		return pRet;
	}

	/**
	 * Looks the row up by tab index, so it returns the right list only after renumberTabs has run.
	 */
	ArrayList<FragmentCallbackData> getItemsOf(int saleType) {
		ArrayList<FragmentCallbackData> pRet = null;
		int nCount = saleTypeTable.length / 4;
		for (int i = 0; i < nCount; i += 1) {
			if ((Integer) saleTypeTable[i * 4 + 0] == saleType) {
				pRet = (ArrayList<FragmentCallbackData>) saleTypeTable[i * 4 + 3];
				break;
			}
		}
		return pRet;
	}

	void addItem(int tab, FragmentCallbackData item) {
		ArrayList<FragmentCallbackData> pItems = getTabItems(tab, true);
		if (pItems != null) {
			pItems.add(item);
		}
	}

	int countTabs() {
		int nRet = 0;
		int nCount = saleTypeTable.length / 4;
		for (int i = 0; i < nCount; i += 1) {
			if ((ArrayList<FragmentCallbackData>) saleTypeTable[i * 4 + 3] != null) {
				nRet += 1;
			}
		}
		return nRet;
	}

	/**
	 * Matches its argument against the tab index column and returns that row's title.
	 */
	String getTabTitle(int saleType) {
		String pRet = null;
		int nCount = saleTypeTable.length / 4;
		for (int i = 0; i < nCount; i += 1) {
			if ((Integer) saleTypeTable[i * 4 + 0] == saleType) {
				pRet = (String) saleTypeTable[i * 4 + 2];
				break;
			}
		}
		return pRet;
	}

	/**
	 * Gives rows that have an item list consecutive tab indices from 0, in table order. With only
	 * coin and account items, coin becomes tab 0, account becomes tab 1, and the rest stay NONE.
	 */
	void renumberTabs() {
		int nTab = 0;
		int nCount = saleTypeTable.length / 4;
		for (int i = 0; i < nCount; i += 1) {
			if ((ArrayList<FragmentCallbackData>) saleTypeTable[i * 4 + 3] != null) {
				saleTypeTable[i * 4 + 0] = nTab;
				nTab += 1;
			}
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.game_auctions, null);

		gameCode = getActivity().getIntent().getStringExtra(GAME_TAG_EXTRA);
		// Tabs are not built here; they are set up in the request callback once the allowed sale
		// types are known.
		saleType = getActivity().getIntent().getIntExtra(SALE_TYPE_EXTRA, NONE);

		loadGameTitle();
		requestSaleTypes();

		return rootView;
	}

	private void loadGameTitle() {
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle(AccountManager.getGameDataManager().getGame(gameCode).name);
		titleBar.showBackButton();
		titleBar.setRightVisible(false);
	}

	@Override
	public void onVisibilityChanged(int param) {
		loadGameTitle();
	}

	private int saleType;

	/**
	 * Turns the intent's raw code into the tab to open first: code 5 maps to SALE_TYPE_VOUCHER and
	 * then to that row's tab index. A missing extra, an unknown code or a sale type without items
	 * all fall back to tab 0.
	 */
	private int defaultTabIndex() {
		int nValue = 0;
		if (saleType != -1) {
			int nMap = mapSaleType(saleType);
			if (nMap != -1) {
				nValue = toSaleType(nMap);
				if (nValue == -1)
					nValue = 0;
			}
		}
		return nValue;
	}

	private void requestSaleTypes() {
		// 获取该游戏可用的出售类型
		String url = String.format("%s/home/get_game_all_sale_type", MallRequest.apiUrl);
		MallRequest request = new MallRequest(url, 0);
		request.addParam("game", gameCode);
		request.execute(new MallRequest.ResultCallback() {

			@Override
			public boolean isAlive() {
				// Answers with isViewAlive() so the request can tell whether the view still
				// exists.
				return isViewAlive();
			}

			@Override
			public void onResult(Object tag, String uri, JSONObject result, boolean success) {
				// On failure an empty list is passed, which turns off filtering, so every mappable
				// item in the sale tree is shown.
				String nList = success ? JsonUtil.getString(result, "sale_types") : "";
				addSaleItems(nList);

				setupTabs();
			}

		});
	}

	/**
	 * 设置自适应分页(必须先把数据筛选出来)。
	 */
	private void setupTabs() {
		tabIndicator = (TabIndicatorView) rootView.findViewById(R.id.tab_indicator);

		GameAuctionsFragment.SaleTabAdapter tabAdapter = new SaleTabAdapter();
		tabIndicator.setTabViewAdapter(tabAdapter);

		setupPager();

		// Selection runs after setupPager because selectTab reads pageFragments and pager.
		selectTab(defaultTabIndex());
	}

	void addSaleItems(String nValidCodes) {
		String nValidSet = "";
		if (nValidCodes.length() > 0) {
			// Commas around the list make each match a whole code: "1,13" becomes ",1,13,", so
			// item code 3 tests ",3," and is not matched by 13.
			nValidSet = "," + nValidCodes + ",";
		}
		FragmentCallbackData sale = AccountManager.getGameDataManager().findGame(gameCode).getSaleTree();
		int categoryCount = sale.getGroupCount();
		for (int i = 0; i < categoryCount; i++) // foreach category
		{
			SaleGroup group = sale.getGroup(i);
			int itemCount = group.getItemCount();
			for (int j = 0; j < itemCount; j++) // foreach item
			{
				FragmentCallbackData item = group.getItem(j);
				// The filter uses the item's raw code; the mapped sale type only picks the row.
				if (nValidSet.length() > 0 && nValidSet.indexOf("," + item.saleType + ",") < 0)
					continue;
				int nNewSaleType = mapSaleType(item.saleType);
				if (nNewSaleType == -1)
					continue;
				addItem(nNewSaleType, item);
			}
		}
		// Renumbering must come after all items are added, because it numbers only rows whose list
		// exists.
		renumberTabs();
	}

	private void setupPager() {
		pageCount = countTabs();
		pageFragments = new ArrayList<BaseFragment>(pageCount);
		// Builds one AuctionListFragment per tab, given that tab's item list and the row's sale
		// type passed through mapSaleType.
		for (int i = 0; i < pageCount; i++) {
			ArrayList<FragmentCallbackData> itemArray = getItemsOf(i);
			AuctionListFragment newFragment = new AuctionListFragment(this, mapSaleType(saleTypeOfTab(i)), gameCode, itemArray);
			pageFragments.add(i, newFragment);
		}

		pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setVisibility(View.VISIBLE);
		pager.setAdapter(new SalePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swiping updates the tab strip and calls onShow on the page that became visible.
				selectTab(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	void selectTab(int position) {
		// Positions beyond the built pages are ignored, which covers the tab-0 default when no tab
		// exists.
		if (pageFragments.size() > position) {
			tabIndicator.setCurrentTab(position, false);

			BaseFragment fragment = pageFragments.get(position);
			if (fragment != null)
				fragment.onShow();

			pager.setCurrentItem(position);
		}
	}

	private class SalePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page object is the fragment's own view, added to the container, so
			// isViewFromObject can compare by identity; that view must exist before the pager asks
			// for it.
			BaseFragment fragment = pageFragments.get(position);
			container.addView(fragment.getView());

			return fragment.getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	class SaleTabAdapter extends TabIndicatorView.TabViewAdapter {

		public SaleTabAdapter() {
		}

		@Override
		public int getItemCount() {
			return pageCount;
		}

		@Override
		public View createTabView(LayoutInflater layoutInflater, ViewGroup parent) {
			return layoutInflater.inflate(R.layout.game_auctions_tab_oneitem, parent, false);
		}

		int tabColor(int tabIndex) {
			// Colour follows the tab's sale type; a tab without a known type gets 0, which is
			// fully transparent.
			int color_str = 0;
			int type = saleTypeOfTab(tabIndex);
			if (type == SALE_TYPE_BOOST)
				color_str = Color.parseColor("#72adf1");
			else if (type == SALE_TYPE_COIN)
				color_str = Color.parseColor("#ffd951");
			else if (type == SALE_TYPE_ITEM)
				color_str = Color.parseColor("#90c96f");
			else if (type == SALE_TYPE_ACCOUNT)
				color_str = Color.parseColor("#75d2b2");
			else if (type == SALE_TYPE_VOUCHER)
				color_str = Color.parseColor("#72adf0");
			else if (type == SALE_TYPE_CARD)
				color_str = Color.parseColor("#90c96f");

			return color_str;
		}

		@Override
		public void bindTabView(View convertView, int tabIndex) {
			TextView itemNormalTv = (TextView) convertView.findViewById(R.id.item_normal_title);
			TextView itemSelectTv = (TextView) convertView.findViewById(R.id.item_select_title);

			for (int i = 0; i < pageCount; i++) {
				// The title comes from the row whose tab index is tabIndex.
				String title = getTabTitle(tabIndex);
				itemNormalTv.setText(title);
				itemSelectTv.setText(title);
			}

			boolean selected = tabIndex == getSelectedIndex();
			View selectLl = convertView.findViewById(R.id.item_select_ll);
			View normalLl = convertView.findViewById(R.id.item_noraml_ll);
			ImageView normalImg = (ImageView) normalLl.findViewById(R.id.item_noraml_img);
			// mutate() gives this tab its own drawable state, so setting the colour does not
			// change other tabs that share the same background resource.
			GradientDrawable normalDrawable = (GradientDrawable) normalImg.getBackground().mutate();
			int color = tabColor(tabIndex);
			normalDrawable.setColor(color);
			normalImg.setBackgroundDrawable(normalDrawable);

			// A selected tab shows its layout filled with the tab colour and hides the normal one;
			// other tabs show the normal layout with the coloured icon.
			if (selected) {
				selectLl.setBackgroundColor(color);
				selectLl.setVisibility(View.VISIBLE);
				normalLl.setVisibility(View.GONE);
			} else {
				selectLl.setVisibility(View.GONE);
				convertView.findViewById(R.id.item_noraml_ll).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTabSelected(int tabIndex) {
			// Tab taps reuse selectTab, which also moves the pager.
			selectTab(tabIndex);
		}
	}
}
