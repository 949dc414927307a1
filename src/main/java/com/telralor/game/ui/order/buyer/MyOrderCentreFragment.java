/*
 * Shows the buyer's orders as six tabs, each backed by a page fragment in a ViewPager, with a tab
 * indicator kept in step with the pager. createView reads the opening tab type from the activity's
 * intent and maps it to a tab index. It then builds the title bar and the views, and setupViews
 * needs rootView to be inflated first. Tab taps and pager swipes both go through selectTab, which
 * moves both widgets and records currentIndex. The title bar's right icon requests group details
 * from the server, shows them in a confirm dialog, and on confirm launches an external URI built
 * from the returned qq_url.
 */
package com.telralor.game.ui.order.buyer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabTextView;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.ui.order.OrderPageBase;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/*
 * 我的订单界面
 */
public class MyOrderCentreFragment extends FragmentRoot  {

    /**
     * Intent extra key that createView reads to choose the opening tab; the type constants below
     * are the values it expects.
     */
    public static String pageTypeKey = "PageTypeKey";
    public static int typeObligation   = 0;
    public static int typeWaitReceive  = 1;
    public static int typeReceiving = 2;
    public static int typeConfirm    = 3;
    public static int typeReview = 4;
    public static int typeRefund = 5;

    /**
     * Tab captions in display order. Their length sets the tab count, the pager count and the size
     * of pages, so adding a tab means extending tabTitles, tabTypes and getPageFragment together.
     */
    private static final String[] tabTitles = {"待付款", "待接单", "待收货", "待确认", "待评价", "退单"};

    /**
     * Maps a tab index to its type constant. Here each type equals its index, but indexOfType
     * searches the array rather than relying on that.
     */
    private static int[] tabTypes = new int[] {typeObligation, typeWaitReceive, typeReceiving, typeConfirm, typeReview, typeRefund} ;

    private View rootView;
    TabIndicatorView tabIndicator;
    ViewPager pager;
    private OrderCentrePagerAdapter pagerAdapter;
    int currentIndex = 0;
    /**
     * Cache with one page fragment per tab position, filled on demand, so getPageFragment hands
     * back the same instance whenever the pager asks again.
     */
    OrderPageBase[] pages = new OrderPageBase[tabTitles.length];


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_my_order_centre_fragment, null);
        // A missing extra falls back to typeObligation, and a value not found in tabTypes also
        // resolves to index 0; for example, an extra of 3 gives index 3 and an extra of 9 gives 0.
        this.currentIndex = indexOfType(getActivity().getIntent().getIntExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeObligation));
        setupTitleBar();
        setupViews();
        return this.rootView;
    }

    /**
     * Linear search that returns the first index whose type matches the argument, or 0 when none
     * does.
     */
    private int indexOfType(int type) {
        for (int i = 0; i < tabTypes.length; i++) {
            if (type == tabTypes[i]) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Builds a new TitleBar on each call, and onVisibilityChanged calls it again so the bar is
     * rebuilt whenever this fragment becomes visible. The left icon triggers the activity's back
     * handling and the right icon starts contactKefu.
     */
    private void setupTitleBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("我的订单");
        tb.showLeftIcon(com.telralor.game.zhaodd.R.drawable.common_title_back_normal, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        tb.setRightVisible(true);
        tb.showRightIcon(com.telralor.game.zhaodd.R.drawable.home_custuom, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contactKefu();
            }
        });
    }

    private void setupViews(){
        this.tabIndicator = (TabIndicatorView) this.rootView.findViewById(R.id.tab_indicator);
        OrderCentreTabAdapter tabAdapter = new OrderCentreTabAdapter();
        this.tabIndicator.setTabViewAdapter(tabAdapter);
        tabAdapter.notifyDataChanged(true);

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        pagerAdapter = new OrderCentrePagerAdapter(getChildFragmentManager());
        pager = (ViewPager) this.rootView.findViewById(R.id.pager);
        this.pager.setVisibility(View.VISIBLE);
        pager.setAdapter(pagerAdapter);
        // A swipe reports its new page through onPageSelected, which goes through selectTab so the
        // indicator follows the pager. The scroll callbacks are left empty.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Applies the index chosen in createView, moving the indicator and the pager to the
        // opening tab.
        selectTab(this.currentIndex);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            setupTitleBar();

        }
    }

    /**
     * Supplies pages to the ViewPager. A state pager adapter can drop off-screen page fragments
     * and request them again later; getItem then returns the instance cached in pages.
     */
    class OrderCentrePagerAdapter extends FragmentStatePagerAdapter {

        public OrderCentrePagerAdapter(FragmentManager fm) {

            super(fm);

        }
        @Override
        public Fragment getItem(int position) {
            return MyOrderCentreFragment.this.getPageFragment(position);
        }

        @Override
        public int getCount() {

            return MyOrderCentreFragment.tabTitles.length;

        }

        @Override

        public CharSequence getPageTitle(int position) {

            return tabTitles[position];

        }
    }

    /**
     * Drives the tab indicator: it inflates one view per title, styles it in bindTabView and
     * forwards taps to selectTab.
     */
    class OrderCentreTabAdapter extends TabIndicatorView.TabViewAdapter {

        @Override
        public int getItemCount() {

            return tabTitles.length;

        }

        @Override
        public View createTabView(LayoutInflater inflater, ViewGroup list) {

            return  inflater.inflate(R.layout.orders_tab_oneitem, list, false);

        }

        @Override
        public void bindTabView(View view, int position) {

            TabTextView tv = (TabTextView) view.findViewById(R.id.tab_title);
            tv.setIndicatorColor(0xFF489CEA);
            tv.setIndicatorHeight(5);

            for (int i = 0 ; i < tabTitles.length; i ++) {
                tv.setText(tabTitles[position]);

            }

            // Every tab starts with grey text; the one at getSelectedIndex switches to the
            // indicator's blue and is marked selected.
            tv.setTextColor(0xFF6E7996);
            boolean selected = false;

            if (position == this.getSelectedIndex()) {

                tv.setTextColor(0xFF489CEA);

                selected = true;

            }

            tv.setSelect(selected);

        }

        @Override
        public void onTabSelected(int position) {

            selectTab(position);

        }
    }

    /**
     * Returns the cached page for a tab position and creates it on first request. Positions 0, 3
     * and 4 each create an ObligationCentreFragment, 1 a WaitJieDanCenterFragment, 2 a
     * ReceivingCentreFragment and 5 a ChargeBackFragment. Positions come from the pager and are
     * bounded by getCount, so they run from 0 to 5; any other value skips the switch and throws on
     * the array access.
     */
    OrderPageBase getPageFragment(int position) {

        switch(position) {
            case 0:
            {
                if (pages[0]==null) {
                    ObligationCentreFragment obligation = new ObligationCentreFragment();
                    pages[0]=obligation;
                }

                break;
            }

            case 1:
            {
                if (pages[1]==null) {

                    WaitJieDanCenterFragment centerFragment = new WaitJieDanCenterFragment();
                    pages[1]=centerFragment;

                }

                break;
            }

            case 2:
            {
                if (pages[2] == null) {

                    ReceivingCentreFragment receivingCentreFragment = new ReceivingCentreFragment();
                    pages[2] = receivingCentreFragment;

                }

                break;
            }

            case 3:
            {
                if (pages[3]==null) {

                    ObligationCentreFragment centerFragment = new ObligationCentreFragment();

                    pages[3]=centerFragment;

                }

                break;
            }

            case 4:
            {
                if (pages[4]==null) {
                    ObligationCentreFragment centreFragment = new ObligationCentreFragment();
                    pages[4] = centreFragment;

                }

                break;
            }

            case 5:
            {
                if (pages[5]==null) {
                    ChargeBackFragment chargeBackFragment = new ChargeBackFragment();
                    pages[5]=chargeBackFragment;

                } break;

            }

        }

        // Host and index are set on every call, not only on creation, so a cached page is
        // re-linked to this fragment each time the pager requests it.
        pages[position].setHostFragment(this);
        pages[position].setPageIndex(position);
        return pages[position];

    }


    /**
     * Initial selection, tab taps and swipes all come through here. When setCurrentItem changes
     * the page, the pager fires onPageSelected, which calls back with the same position. On that
     * second pass the pager is already on the item, so the cycle stops.
     */
    private void selectTab(int position) {
        tabIndicator.setCurrentTab(position,false);
        this.pager.setCurrentItem(position);
        this.currentIndex = position;
    }

    /**
     * Requests group details from the server. isAlive reports isViewAlive so that MallRequest can
     * check whether the view still exists when the result arrives. On failure, a toast shows the
     * message from getMessage, which is given the fallback text as its third argument.
     */
    private void contactKefu() {

        String apiUrl = String.format("%s/appqq/get_kefu_qq_group", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(apiUrl, 0);
        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean success) {
                if (success) {
                    String qqgroup = JsonUtil.getString(json, "qq_group");
                    String msg_title = JsonUtil.getString(json, "msg_title");
                    String msg_content = JsonUtil.getString(json, "msg_content"); // 用于提示弹框
                    final String qqUrl = JsonUtil.getString(json, "qq_url");

                    // The dialog text is msg_content from the response. Confirming passes qq_url
                    // on to joinQQGroup, and cancelling does nothing.
                    ConfirmDialog confirmDlg = new ConfirmDialog(getActivity(), msg_content, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            joinQQGroup(qqUrl);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    confirmDlg.show(MyOrderCentreFragment.this.rootView);

                } else {
                    String msg = MallRequest.getMessage(json, url, "未知错误");
                    ToastUtil.show(MyOrderCentreFragment.this.getActivity(), msg);
                }
            }
        });

        return ;
    }
    /**
     * Appends the argument to a fixed URI and starts an activity for it. It returns true once
     * startActivity returns and false if that call throws, for instance when no installed app
     * handles the URI; onConfirm does not use the result.
     */
    public boolean joinQQGroup(String qqGroup) {
        boolean bRet = false;
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqGroup));
        try {
            startActivity(intent);
            bRet = true;
        } catch (Exception e) {
        }

        return  bRet;
    }


}
