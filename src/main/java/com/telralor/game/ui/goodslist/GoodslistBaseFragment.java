/*
 * Shows a tabbed, pull-to-refresh list of goods for one game and category, with filters for seller
 * region/server, faction and price. createView reads the game tag, category, title, product ids
 * and filter pairs from the launching Intent, then builds the title bar and views. Subclasses
 * supply the presenter, the tab titles, a header and per-row extras. Selecting a tab or changing
 * filters calls loadData, which asks the presenter to load; the presenter reports back through
 * onLoadFinished, which either reloads for a newer tab or refreshes the list. The same
 * searchParams object goes to the presenter, the filter screens and the detail screens, and the
 * cancel actions clear its keys before reloading.
 */
package com.telralor.game.ui.goodslist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.pullrefreshctrl.PullListener;
import com.telralor.game.ui.component.pullrefreshctrl.PullRefreshHelper;
import com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.PullToRefreshListView;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public abstract class GoodslistBaseFragment extends FragmentRoot implements GoodsListCallback {
	/**
	 * Extra names read from the launching Activity's Intent in createView; they are static but not
	 * final.
	 */
	public static String GAME_TAG_KEY = "GameTagKey";
	public static String CATEGORY_KEY = "CategoryKey";
	public static String TITLE_KEY = "TitleKey";
	public static String PIDS_KEY = "PidsKey";
	public static String SEARCH_PARAM_KEY = "SearchParamKey";

	View rootView;
	TabIndicatorView tabIndicator;

	String gameTag;
	String category;
	String title;
	String pids;
	NamePairsList searchParams;
	/**
	 * Describes the list kind; its saleType, buyFunc and game fields decide which filter rows
	 * show, how rows are bound and which detail screen opens.
	 */
	protected FragmentCallbackData listType;
    /**
     * Assigned only when buyFunc is "ShougouJB"; every use of it sits under that same check.
     */
    private EditText shougouInput;
	private LinearLayout cancelLayout;
	private TextView regionServerText;
	private TextView zhenyingText;
	private TextView payPriceText;

    GoodsListPresenter presenter;
	private PullRefreshHelper pullRefreshHelper;
	private GoodsListAdapter listAdapter;

	private TitleBar filterDialog;

	/**
	 * True while a presenter load is in flight; loadData returns early while it is set, and
	 * onLoadFinished clears it.
	 */
	boolean loading = false;
	// one bit per tab index, set once that tab has finished loading
	int filterBits = 0;
	/**
	 * Index of the tab whose goods should be shown; it stays -1 until a tab is selected.
	 */
	int selectedTab = -1;
	/**
	 * Tab index that the running load was started for, compared in onLoadFinished to detect a tab
	 * switch during the load.
	 */
	private int loadingTab = -1;
	/**
	 * Filled through setTabs; the tab adapter reads titles and count from it, and loadData passes
	 * the current entry to the presenter.
	 */
	ArrayList<String> tabTitles = new ArrayList<String>();
	/**
	 * Filter names chosen on the filter screens, kept only to rebuild the filter labels in
	 * onVisibilityChanged.
	 */
	private String regionName;
	private String serverName;
	private String zhenyingName;
	private String priceRangeLow;
	private String priceRangeHigh;
	private String selectedZhenying;
	private boolean hasZhenying;

	/**
	 * Lets a caller preset the list kind before createView; if it is left null, createView looks
	 * it up from the Intent's game tag and category.
	 */
	public void setCategory(FragmentCallbackData listener) {

		this.listType = listener;
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.goods_list, null);
		Intent it = this.getActivity().getIntent();
		gameTag = it.getStringExtra(GAME_TAG_KEY);
		category = it.getStringExtra(CATEGORY_KEY);
		title = it.getStringExtra(TITLE_KEY);
		pids = it.getStringExtra(PIDS_KEY);
		searchParams = it.getParcelableExtra(SEARCH_PARAM_KEY);

		// listType must be resolved before initFilterDialog and initViews, because both read its
		// fields.
		if (this.listType == null) {
			this.listType = AccountManager.getGameDataManager().getCallbackData(gameTag, category);
		}

		this.initFilterDialog();
		this.initViews();
		return rootView;
	}

	/**
	 * Builds the title bar whose right-hand action clears filters. It clears the seller keys for
	 * every list kind, the price and search keys only for saleType 3, and the sub-category and
	 * buy-function keys only for saleType 4. It then reloads and resets all three labels and the
	 * cached names, so onVisibilityChanged shows the defaults.
	 */
	private void initFilterDialog() {
		filterDialog = new TitleBar(getActivity());
		filterDialog.setTitle(this.title);
		filterDialog.showBackButton();
		filterDialog.showRightText("取消过滤", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchParams.set("seller_server", "");
				searchParams.set("seller_region", "");
				searchParams.set("seller_zhenying", "");
				searchParams.set("seller_game_os", "");
				if (listType.saleType == 3) {
					searchParams.set( "min_price", "");
					searchParams.set("max_price", "");
					searchParams.set("search", "");
				}
				if (listType.saleType == 4) {
					searchParams.set("sub_category_id", "");
					searchParams.set("buy_func", "");
				}
				loadData(true);
				regionServerText.setText("过滤大区/服务器");
				payPriceText.setText("过滤充值面额");
				zhenyingText.setText("选择阵营");
                regionName = null;
				zhenyingName = null;
				serverName = null;
				priceRangeLow = null;
				priceRangeHigh = null;
				selectedZhenying = null;
			}
		});
	}

	/**
	 * On each visibility change it rebuilds the title bar, reloads, empties the amount input and
	 * redraws the labels from the cached names. For category games the region label shows the
	 * price range, e.g. low "10" and high "50" give "10-50". For other games it shows the server
	 * name followed by the region name. The faction label is refreshed only when the game has
	 * factions.
	 */
	@Override
	public void onVisibilityChanged(int visibility) {
		this.initFilterDialog();
		this.loadData(true);

		if (listType.buyFunc.equals("ShougouJB")) {
			shougouInput.setText("");
		}

		if (GameTypes.isCategoryGame(listType.game)) {
			if (priceRangeLow != null && priceRangeHigh != null) {
				regionServerText.setText(priceRangeLow + "-" + priceRangeHigh);
			}
			else {
				regionServerText.setText("过滤大区/服务器");
			}
		} else {
			if (hasZhenying) {
				if (selectedZhenying != null) {
					zhenyingText.setText(selectedZhenying);
				}
				else {
					zhenyingText.setText("选择阵营");
				}

				// Both names must be set; if only one is set, the default label stays.
				if (regionName != null && serverName != null) {
					regionServerText.setText(serverName + "-" + regionName);
				}
				else {
					regionServerText.setText("过滤大区/服务器");
				}
			} else {
				if (regionName != null && serverName != null) {
					regionServerText.setText(serverName + "-" + regionName);
				}
				else {
					regionServerText.setText("过滤大区/服务器");
				}
			}
		}
	}

    /**
     * Called once from initViews; the result then receives the game info, ids, this callback and
     * the filters before any load.
     */
    public abstract GoodsListPresenter createPresenter();

    public GoodsListPresenter getPresenter() {
        return this.presenter;
    }

    /**
     * Finds and wires all views. The presenter is created before setTabs and initListView, and the
     * pull helper exists before setCurrentTab(0, true), so a load started by that selection finds
     * both ready.
     */
    private void initViews() {
		tabIndicator = (TabIndicatorView) rootView.findViewById(R.id.tab_indicator);
		GoodsTabAdapter adapter = new GoodsTabAdapter();
		tabIndicator.setTabViewAdapter(adapter);
		adapter.setSelectable(true);
        presenter = createPresenter();
        presenter.setGameInfo(gameTag, category);
        presenter.setPids(pids);
        presenter.setCallback(this);
        presenter.setFilters(searchParams);
		setTabs(tabTitles);
		initListView();
		tabIndicator.setCurrentTab(0, true);

		LinearLayout shougouLayout = (LinearLayout)rootView.findViewById(R.id.goodslist_shougouJb_ll);

		// In "ShougouJB" mode an amount input is shown, and its hint names the unit taken from
		// listType.
		if (listType.buyFunc.equals("ShougouJB")) {
			shougouLayout.setVisibility(View.VISIBLE);
			shougouInput = (EditText)rootView.findViewById(R.id.edit_goodslist_shougouJb);
			shougouInput.setHint("请输入您要出售的金币数量（" + listType.getUnitName() + ")");
		}
		else {
			shougouLayout.setVisibility(View.GONE);
		}

		// The faction row shows only for games that report factions; clicking it opens the faction
		// picker with the same filter list.
		hasZhenying = AccountManager.getGameDataManager().getGame(listType.game).hasZhenying();
		LinearLayout zhenyingLayout = (LinearLayout)rootView.findViewById(R.id.goodslist_zhenying_ll);
		zhenyingText = (TextView)rootView.findViewById(R.id.tv_show_zhenying);
		if (hasZhenying) {
			zhenyingLayout.setVisibility(View.VISIBLE);
		}
		else {
			zhenyingLayout.setVisibility(View.GONE);
		}

		zhenyingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HasZhenyingInfoFragment fgHZI = new HasZhenyingInfoFragment();
				fgHZI.setPairsList(searchParams);
				fgHZI.setParentFragment(GoodslistBaseFragment.this);
				FragmentNavigator.gotoFragment(GoodslistBaseFragment.this, fgHZI, 0, false);
			}
		});

		LinearLayout regionLayout = (LinearLayout) rootView.findViewById(R.id.goodslist_server_region_ll);
		// The region/server row is shown for saleType 0, 2, 3 and 5 and hidden for every other
		// kind.
		if (listType.saleType == 2 || listType.saleType == 3 || listType.saleType == 0
				|| listType.saleType == 5) {
			regionLayout.setVisibility(View.VISIBLE);
		} else {
			regionLayout.setVisibility(View.GONE);
		}

		regionServerText = (TextView) rootView.findViewById(R.id.tv_show_region_server);
		cancelLayout = (LinearLayout) rootView.findViewById(R.id.goodslist_cancel_ll);
		// Unlike the title-bar action, this clears only the four seller keys, hides itself and
		// resets the region label; the cached names and the other labels keep their values.
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchParams.set("seller_server", "");
				searchParams.set("seller_region", "");
				searchParams.set("seller_zhenying", "");
				searchParams.set("seller_game_os", "");

				loadData(true);
				cancelLayout.setVisibility(View.GONE);
				regionServerText.setText("过滤大区/服务器");
			}
		});
		regionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Category games open the mobile region screen; all others open the account region
				// screen, which also receives listType.
				if (GameTypes.isCategoryGame(listType.game)) {
					IsMobileGameServeRegionInfoFragment mobileGameServeRegionInfo = new IsMobileGameServeRegionInfoFragment();
					mobileGameServeRegionInfo.setNamePairs(searchParams);
					mobileGameServeRegionInfo.setGoodslistFragment(GoodslistBaseFragment.this);
					FragmentNavigator.gotoFragment(GoodslistBaseFragment.this, mobileGameServeRegionInfo, 0, false);
				}
				else {
					WpAccServeRegionInfoFragment wpAccFg = new WpAccServeRegionInfoFragment();
					wpAccFg.setCategory(listType);
					wpAccFg.setNamePairs(searchParams);
					wpAccFg.setListFragment(GoodslistBaseFragment.this);
					FragmentNavigator.gotoFragment(GoodslistBaseFragment.this,wpAccFg,0, false);
				}
			}
		});

		payPriceText = (TextView)rootView.findViewById(R.id.tv_show_pay_price);

		// Subclass hook, called last, after every base view is found and wired.
		bindHeader(rootView);
	}

	protected abstract void bindHeader(View v);

	/**
	 * Pull-to-refresh always calls loadData(true), and load-more paging is switched off.
	 */
	private void initListView() {
		PullToRefreshListView lv = (PullToRefreshListView) rootView.findViewById(R.id.goods_lv);
		pullRefreshHelper = new PullRefreshHelper(lv) {
			@Override
			public void onRefresh(PullListener.PullEvent e) {
				loadData(true);
			}
		};
		pullRefreshHelper.setLoadMoreEnabled(false);
		pullRefreshHelper.setVisibility(View.VISIBLE);
		listAdapter = new GoodsListAdapter();
		lv.setAdapter(listAdapter);
	}

	/**
	 * Tests the per-tab loaded bit. Java masks the shift count to five bits, so only indexes 0 to
	 * 31 get distinct bits (tab 32 would reuse bit 0).
	 */
	private boolean isBitSet(int tab) {
		return (this.filterBits & (1 << tab)) != 0;
	}

	/**
	 * Negative indexes, such as the initial -1, are ignored. Clearing uses the inverted mask, e.g.
	 * tab 2 with bits 0b101 leaves 0b001.
	 */
	private void setBit(int tab, boolean markIt) {
		if (tab >= 0) {
			if (markIt) {
				this.filterBits |= (1 << tab);
			} else {
				this.filterBits &= ~(1 << tab);
			}
		}
	}

	/**
	 * Called by the tab adapter on selection. If a load is already running, loadData returns
	 * early, and onLoadFinished later sees the tab change and reloads.
	 */
	void setSelectedTab(int tab) {
		this.selectedTab = tab;
		this.loadData(true);
	}

	/**
	 * Starts one load for the current tab. The loading flag keeps a second call from starting an
	 * overlapping load, and the spinner is skipped when the pull helper reports it is already
	 * refreshing.
	 */
	protected void loadData(boolean reload) {
		if (this.loading) {
			return;
		}

		this.loading = true;
		if (!this.pullRefreshHelper.isRefreshing()) {
			this.showLoading(true, false);
		}

		// hasData holds the current tab index here, not a flag.
		int hasData = this.getCurrentTab();
		if(presenter == null) {
			this.loading = false;
			return;
		}
		this.loadingTab = hasData;
		// The tab's loaded bit stays cleared until onLoadFinished sets it again.
		this.setBit(hasData, false);
		presenter.setTabTitle(this.tabTitles.get(hasData));
		this.refreshPresenter(presenter, reload);
	}

	/**
	 * With at least one item the list shows and the error panel hides; with zero items it is the
	 * other way round, and the adapter is not notified.
	 */
	private void updateListState() {
		boolean hasData = presenter.getCount() > 0;
		pullRefreshHelper.setVisibility(hasData ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.goods_error_info_ll).setVisibility(hasData ? View.GONE : View.VISIBLE);

		if (hasData) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Public so subclasses can change how a load is started; reload is passed through unchanged.
	 */
	public void refreshPresenter(GoodsListPresenter presenter, boolean reload) {
		presenter.load(reload);
	}

	/**
	 * Presenter callback for both outcomes; success is not inspected here. If the selected tab
	 * changed since the load began, the result is dropped and a fresh load starts. For example,
	 * tab 0 is loading, the user picks tab 1, then tab 0 finishes: loadingTab 0 differs from 1, so
	 * tab 1 loads. Otherwise it hides the spinner, marks the tab loaded, ends the pull refresh,
	 * updates the list and clears the flag last.
	 */
	@Override
	public void onLoadFinished(Object data, boolean success) {
		if (this.loadingTab != this.getCurrentTab()) {
			// The flag must be cleared first, or the guard in loadData would return at once.
			this.loading = false;
			this.loadData(true);
			return;
		}
		this.showLoading(false, false);
		this.setBit(this.getCurrentTab(), true);
		this.pullRefreshHelper.onRefreshComplete();
		this.updateListState();
		this.loading = false;
	}

	private int getCurrentTab() {
		return this.selectedTab;
	}

	/**
	 * Row adapter that takes its count from the presenter; getItem returns null because each row
	 * fetches its GoodsInfo from the presenter directly.
	 */
	private class GoodsListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return presenter == null ? 0 : presenter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View createItemView() {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			return inflater.inflate(R.layout.goods_list_lv_one_item, null);
		}

        /**
         * Empty input shows a toast and returns false, which keeps the detail screen from opening.
         */
        private boolean checkShougouInput() {
            boolean rc = true;
            EditText et =  GoodslistBaseFragment.this.shougouInput;
            if (et.getText().toString().length() <= 0) {
                ToastUtil.show(GoodslistBaseFragment.this.getContext(), "请输入您要出售的金币数量");
                rc = false;
            }

            return rc;
        }

		/**
		 * Binds one recycled row: click handler, picture or avatar, rating stars and seller badge.
		 * It then sets either the amount-driven price of "ShougouJB" mode or the stored price and
		 * sales text. A null item leaves the row as it was last bound.
		 */
		private void bindGoodsItem(View v, int pos) {

			final GoodsInfo info = (GoodsInfo) presenter.getItem(pos);
			if (info == null) {
				return;
			}

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In "ShougouJB" mode a row opens only once an amount has been typed.
					if (GoodslistBaseFragment.this.listType.buyFunc.equals("ShougouJB")) {
						if (!GoodsListAdapter.this.checkShougouInput()) {
							return;
						}
					}
					openDetail(info);
				}
			});

			TextView title = (TextView) v.findViewById(R.id.goods_title);
			final TextView price = (TextView) v.findViewById(R.id.goods_price);
			TextView saleInfo = (TextView) v.findViewById(R.id.sale_info);
			TextView infoShow = (TextView) v.findViewById(R.id.goodlist_info_show);
			TextView name = (TextView) v.findViewById(R.id.seller_name);
			name.setText(info.remark);
            RelativeLayout seller_picture_ll = (RelativeLayout)v.findViewById(R.id.seller_picture_ll);
			ImageView seller_head = (ImageView)v.findViewById(R.id.seller_head);
            ImageView seller_picture = (ImageView)v.findViewById(R.id.seller_picture);
            TextView tv_show_size = (TextView)v.findViewById(R.id.tv_show_size);
			// Types 2 and 3 show the first option's picture instead of the seller avatar; a
			// missing or empty options list shows the placeholder picture.
			if (listType.saleType == 2 || listType.saleType == 3) {
				seller_head.setVisibility(View.GONE);
                seller_picture_ll.setVisibility(View.VISIBLE);
				if (info.options != null && !info.options.isEmpty()) {
					ImageLoaderUtils.displayImage2(info.options.get(0).optionValue, seller_picture,true);
                    int number = info.options.size();
                    tv_show_size.setText(info.shopIcon);
				}
				else {
					seller_picture.setImageResource(R.drawable.pictures_no);
					tv_show_size.setVisibility(View.GONE);
				}

			} else {
				seller_head.setVisibility(View.VISIBLE);
                seller_picture_ll.setVisibility(View.GONE);
				String sourcePath = info.source;
				// A null or empty source path falls back to the default head picture.
				if (sourcePath != null && sourcePath.length() > 0) {
					ImageLoaderUtils.displayImage2(sourcePath, seller_head, true);
				} else {
					seller_head.setImageResource(R.drawable.head_0);
				}
			}

			// 评级
			GoodslistBaseFragment.setRankStars(v, PriceUtil.toInt(info.credit));

			title.setText(info.formatValue());
			ImageView salerImg = (ImageView) v.findViewById(R.id.img_goodslist_salerimg);
			// shopUrl picks the seller badge: "1" gives the VIP icon, "2" the ziying icon, and "0"
			// or any other value the personal icon.
			if (info.shopUrl.equals("0")) {
				salerImg.setImageResource(R.drawable.ic_personal);
			} else if (info.shopUrl.equals("1")) {
				salerImg.setImageResource(R.drawable.ic_vip);
			} else if (info.shopUrl.equals("2")) {
				salerImg.setImageResource(R.drawable.ic_ziying);
			} else {
				salerImg.setImageResource(R.drawable.ic_personal);
			}

			if (listType.buyFunc.equals("ShougouJB")) {
				saleInfo.setText("已收购:" + info.rarity + info.unit);
				infoShow.setText("最低" + info.minAmount + info.unit + "起收，单笔收金最大数量：" + info.brand + info.unit
						+ "   最大收金数量：" + info.icon + info.unit);

				// 输入框
                EditText et =  GoodslistBaseFragment.this.shougouInput;
				// Each bound row keeps one watcher on the shared input, replacing the one from its
				// previous bind, so every bound row's price follows the typed amount. The price is
				// the amount divided by info.weight, for example 500 / 2.5 gives "200.00".
				TextWatcher oldWatcher = (TextWatcher) price.getTag(R.id.goods_price);
				// Removing the previous watcher stops a recycled row from also updating this price
				// view for the item it showed before.
				if (oldWatcher != null) {
					et.removeTextChangedListener(oldWatcher);
				}
				TextWatcher watcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (start < 0) {
							return;
						}
						float weight = PriceUtil.toFloat(s.toString()) / PriceUtil.toFloat(info.weight);
						String priceValue = String.format("%.2f", weight);
						// The typed amount and the computed price are stored on the GoodsInfo,
						// which openDetail later hands to the detail screen.
						info.valueText = s.toString();
						info.displayName = priceValue;
						price.setText(priceValue);
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				// The watcher is stored on the price view under the view's own id, so the next
				// bind of this view can find and remove it.
				price.setTag(R.id.goods_price, watcher);
				et.addTextChangedListener(watcher);
                title.setVisibility(View.GONE);
			} else {
				// Kinds other than 2, 3 and 4 show the formatTitle price with a sold count; kinds
				// 2, 3 and 4 show the formatSubtitle price with the stock count. Prices print with
				// two decimals, e.g. 12.5 becomes "12.50".
				if (listType.saleType != 4 && listType.saleType != 2 && listType.saleType != 3) {
					price.setText(String.format("%.2f", PriceUtil.toFloat(info.formatTitle(false))));
					saleInfo.setText("已销售" + info.soldCount + "单");
				} else {
					price.setText(String.format("%.2f", PriceUtil.toFloat(info.formatSubtitle(false))));
					saleInfo.setText("库存" + info.suffix + "件");
				}
				// A requirement of "0" hides the guarantee line with INVISIBLE, which keeps its
				// space in the layout.
				if (!info.requirement.equals("0")) {
					infoShow.setVisibility(View.VISIBLE);
					infoShow.setText("保障: 无货赔偿 延误赔偿");
				} else {
					infoShow.setVisibility(View.INVISIBLE);
				}


			}


            // Subclass hook that runs last, so it can override anything set above.
            bindItem(v, info);
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			// A null convertView is inflated fresh; a recycled one is rebound in full.
			if (v == null) {
				v = createItemView();
			}
			this.bindGoodsItem(v, position);
			return v;
		}
	}

    /**
     * Replaces the stars inside rankStar with one star per level value from CreditHelper. Removing
     * the old stars first keeps recycled rows from piling them up.
     */
    public static void setRankStars(View view, int rank) {
        ViewGroup gr = (ViewGroup) view.findViewById(R.id.rankStar);
        CreditHelper.CreditLevel level = CreditHelper.createCredit(rank, true);

        int num = CreditHelper.getLevelValue(level);
        gr.removeAllViews();
        for (int i =0; i< num; i++) {
            View star = RankStarView.create(view.getContext(), level);
            gr.addView(star);
        }
    }


	protected abstract void bindItem(View v, GoodsInfo info);

	/**
	 * dealType 1 wins over saleType. After that, saleType 4, then 2 or 3, then 5 each pick a
	 * screen, and any other kind opens the default detail screen; each screen gets the item and
	 * the current filter list.
	 */
	protected void openDetail(GoodsInfo info) {
		if (info.dealType == 1) {
			Goods_DD_detailFragment newFragment = new Goods_DD_detailFragment();
			newFragment.setGoodsData(info, searchParams);
			FragmentNavigator.gotoFragment(this, newFragment, 0, false);
		} else if (listType.saleType == 4) {
			Goods_Pay_detailFragment pay_detail = new Goods_Pay_detailFragment();
			pay_detail.setGoodsData(info, searchParams);
			FragmentNavigator.gotoFragment(this, pay_detail, 0, false);
		} else if (listType.saleType == 2 || listType.saleType == 3) {
			Goods_WP_wp_detailFragment newFragment = new Goods_WP_wp_detailFragment();
			newFragment.setGoodsData(info, searchParams);
			FragmentNavigator.gotoFragment(this, newFragment, 0, false);
		} else if (listType.saleType == 5) {
			Goods_DS_detailFragment newFragment = new Goods_DS_detailFragment();
			newFragment.setGoodsData(info, searchParams);
			FragmentNavigator.gotoFragment(this, newFragment, 0, false);
		} else {
			Goods_WP_detailFragment newFragment = new Goods_WP_detailFragment();
			newFragment.setGoodsData(info, searchParams);
			FragmentNavigator.gotoFragment(this, newFragment, 0, false);
		}
	}

    /**
     * Only stores the names; the labels change on the next onVisibilityChanged.
     */
    public void setSellerFilter(String regionName, String serverName, String zhenyingName) {
         this.regionName = regionName;
         this.serverName = serverName;
		 this.zhenyingName = zhenyingName;
    }

	/**
	 * Stored for the region label of category games, which shows "low-high" once both values are
	 * set.
	 */
	public void setPriceRange(String sMinPrice, String sMaxPrice) {
		priceRangeLow = sMinPrice;
		priceRangeHigh = sMaxPrice;
	}

	public void setSelectedZhenying(String selectedZhenyingName) {
		this.selectedZhenying = selectedZhenyingName;
	}

	/**
	 * Receives the same list that the tab adapter and loadData read, so titles added to it are
	 * what the tabs show.
	 */
	public abstract void setTabs(ArrayList<String> tabs);

	/**
	 * Tab strip adapter over tabTitles; selecting a tab goes through setSelectedTab into loadData.
	 */
	class GoodsTabAdapter extends TabIndicatorView.TabViewAdapter {

		@Override
		public View createTabView(LayoutInflater inflater, ViewGroup container) {
			return inflater.inflate(R.layout.goods_list_tab_oneitem, container, false);
		}

		@Override
		public void bindTabView(View tabView, int tab_idx) {
			TextView title = (TextView) tabView.findViewById(R.id.item_title);
			View selImg = tabView.findViewById(R.id.item_select_img);
			title.setText(tabTitles.get(tab_idx));
			// Only the selected tab shows its marker; the others use INVISIBLE, so each tab keeps
			// the marker's space.
			boolean isSelectTab = (tab_idx == this.getSelectedIndex());
			selImg.setVisibility(isSelectTab ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void onTabSelected(int idx) {
			setSelectedTab(idx);
		}

		@Override
		public int getItemCount() {
			return tabTitles.size();
		}
	}
}
