/*
 * Hosts the seller's order centre: a tab strip over a ViewPager with five pages, each a
 * SellerOrderListFragment created on first use and cached in pages. The starting tab comes from
 * the launching intent's pageTypeKey extra, which indexOfTab turns into a position. Tab taps and
 * pager swipes both go through selectTab. selectTab moves the indicator and the pager together and
 * records currentTab. The title bar's refresh icon reads currentTab to reload the visible page and
 * then fades itself out.
 */
package com.telralor.game.ui.order.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabTextView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.order.OrderPageBase;
import com.telralor.game.zhaodd.R;

public class SellerOrderCentreFragment extends FragmentRoot {
	/**
	 * Intent extra key read in createView; its value is expected to be one of the tab constants
	 * below.
	 */
	public static String pageTypeKey = "BussinessPageTypeKey";

	public static int tabPendingAccept = 0;
	public static int tabPendingShip = 1;
	public static int tabPendingConfirm = 2;
	public static int tabRefund = 3;
	public static int tabCompleted = 4;

	private static final String[] tabTitles = {"待接单", "待发货", "待确认", "退款", "已完成"};

	/**
	 * Maps position to tab type. Here each type equals its position, so indexOfTab returns its
	 * input for 0 to 4.
	 */
	private static int[] tabIndexes = {tabPendingAccept, tabPendingShip, tabPendingConfirm, tabRefund, tabCompleted};

	private View rootView;
	private int currentTab = 0;
	/**
	 * Cache of pages by position, sized to match tabIndexes and filled by getPage.
	 */
	OrderPageBase[] pages = new OrderPageBase[tabIndexes.length];


	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and then reused, so later calls skip reading the intent and
		// rebuilding the adapters.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_bussiness_order_centre, null);

			// getIntExtra falls back to tabPendingAccept when the extra is absent, which gives
			// position 0. For example, an extra of 3 selects the refund tab at position 3.
			currentTab = indexOfTab(getActivity().getIntent().getIntExtra(pageTypeKey, tabPendingAccept));
			this.initTitleBar();
			this.setupViews();
		}
		return rootView;
	}

	private void setupViews() {
		// tabIndicator and pager must both be assigned before selectTab runs at the end of this
		// method, since selectTab uses both.
		tabIndicator = (TabIndicatorView)rootView.findViewById(R.id.tab_indicator);
		TabAdapter tabAdapter = new TabAdapter();
		tabIndicator.setTabViewAdapter(tabAdapter);
		tabAdapter.notifyDataChanged(true);

		// Uses the child fragment manager, so the pages belong to this fragment rather than to the
		// activity.
		pagerAdapter = new OrderPagerAdapter(this.getChildFragmentManager());

		pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setVisibility(View.VISIBLE);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swipes update the tab strip and currentTab through the same path as taps.
				SellerOrderCentreFragment.this.selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		this.selectTab(this.currentTab);
	}

	/**
	 * Returns the position whose type matches. An unknown type such as 7 falls back to 0, the
	 * first tab.
	 */
	private int indexOfTab(int tabType) {
		for(int i=0; i<tabIndexes.length; i++) {
			if (tabType == tabIndexes[i]) {
				return i;
			}
		}
		return 0;
	}


	/**
	 * Only positions 0 to 4 are valid, because any other index throws on the array access. Host
	 * and index are set again on every call, including for a cached page.
	 */
	OrderPageBase getPage(int index) {
		switch (index) {
			case 0:
				if (pages[0]==null) {
					pages[0] = new SellerOrderListFragment();
				}
				break;
			case 1:
				if (pages[1]==null) {
					pages[1] = new SellerOrderListFragment();
				}
				break;
			case 2:
				if (pages[2]==null) {
					pages[2] = new SellerOrderListFragment();
				}
				break;
			case 3:
				if (pages[3]==null) {
					pages[3] = new SellerOrderListFragment();
				}
				break;
			case 4:
				if (pages[4]==null) {
					pages[4] = new SellerOrderListFragment();
				}
				break;
		}
		pages[index].setHostFragment(this);
		pages[index].setPageIndex(index);
		return pages[index];
	}


	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("销售订单");
		titleBar.showBackButton();

		titleBar.setRightVisible(true);
		// The rotate icon reloads only the page at currentTab, then fades the icon over two
		// seconds.
		titleBar.showRightIcon(R.drawable.default_ptr_rotate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPage(currentTab).refreshData();
                v.startAnimation(createFadeAnimation());
			}
		});
	}

	@Override
	public void onVisibilityChanged(int visibility) {
		// Rebuilds the whole title bar, including the refresh icon and its listener, each time
		// visibility changes.
		initTitleBar();
	}





	private TabIndicatorView tabIndicator;
	private ViewPager pager;

	/**
	 * When the pager asks for an item, getItem returns the instance cached in pages instead of
	 * building a new fragment each time.
	 */
	class OrderPagerAdapter extends FragmentStatePagerAdapter {
		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count follows the titles array, which must stay the same length as
			// tabIndexes and pages.
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int i) {
			return getPage(i);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}

	private OrderPagerAdapter pagerAdapter;

	class TabAdapter extends TabIndicatorView.TabViewAdapter {
		@Override
		public int getItemCount() {
			return tabTitles.length;
		}

		@Override
		public View createTabView(LayoutInflater inflater, ViewGroup parent) {
			return inflater.inflate(R.layout.orders_tab_oneitem, parent, false);
		}

		@Override
		public void bindTabView(View v, int position) {
			TabTextView textView = (TabTextView)v.findViewById(R.id.tab_title);
			textView.setIndicatorColor(0xff489cea);
			textView.setIndicatorHeight(5);
			for (int i=0; i<tabTitles.length; i++) {
				textView.setText(tabTitles[position]);
			}
			// Every tab starts with the grey color; only the tab at getSelectedIndex switches to
			// the indicator blue and is marked selected.
			textView.setTextColor(0xff6e7996);
			boolean selected = false;
			if (position == getSelectedIndex()) {
				textView.setTextColor(0xff489cea);
				selected = true;
			}
			textView.setSelect(selected);
		}

		@Override
		public void onTabSelected(int position) {
			SellerOrderCentreFragment.this.selectTab(position);
		}
	}

	private void selectTab(int tabIndex) {
		tabIndicator.setCurrentTab(tabIndex, false);
		pager.setCurrentItem(tabIndex);
		// currentTab is recorded last; the refresh icon reads it to pick which page reloads.
		this.currentTab = tabIndex;
	}

	/**
	 * Alpha goes from fully opaque to transparent over 2000 ms, slowing toward the end. No
	 * fill-after is set, so the view draws normally again once the animation ends.
	 */
	public Animation createFadeAnimation() {
		Animation animation = new AlphaAnimation(1.0f,0.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(2000);
		return animation;
	}

}
