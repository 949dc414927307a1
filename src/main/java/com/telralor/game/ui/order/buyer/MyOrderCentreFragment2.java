/*
 * Shows the buyer's orders as five tabs, each backed by a page fragment inside a ViewPager, and
 * keeps a tab indicator in step with the pager. createView turns the intent's tab type into an
 * index, builds the title bar and then wires the indicator and pager, which needs rootView to be
 * inflated first. Swipes and tab taps both call selectTab, which updates the indicator, the pager
 * and currentIndex together. The title bar's right icon fetches group details, asks for
 * confirmation in a dialog, and on confirm opens an external URI built from the returned qq_url.
 */
package com.telralor.game.ui.order.buyer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
public class MyOrderCentreFragment2 extends FragmentRoot {

    /**
     * Intent extra key holding one of the type constants below; createView uses it to pick the
     * opening tab.
     */
    public static String pageTypeKey = "PageTypeKey";
    public static int typeObligation   = 0;
    public static int typeWaitReceive  = 1;
    public static int typeReceiving    = 2;
    public static int typeConfirm      = 3;
    public static int typeFinished     = 4;

    /**
     * The number of titles sets the tab count, the pager count and the size of pages; tabTypes and
     * the switch in getPageFragment must keep the same order and length.
     */
    private static final String[] tabTitles = {"待付款", "待接单", "待收货", "待确认", "已完成"};

    /**
     * Tab index to type constant; each type currently equals its index, but lookups still search
     * this array.
     */
    private static int[] tabTypes = new int[] {typeObligation, typeWaitReceive, typeReceiving, typeConfirm,typeFinished} ;

    private View rootView;
    TabIndicatorView tabIndicator;
    ViewPager pager;
    private OrderCentre2PagerAdapter pagerAdapter;
    int currentIndex = 0;
    /**
     * Page fragments cached by tab position; each entry stays null until the pager first asks for
     * that position.
     */
    OrderPageBase[] pages = new OrderPageBase[tabTitles.length];


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_my_order_centre_fragment, null);
        // Without the extra, the default typeObligation selects index 0. An unknown type also
        // lands on 0: an extra of 4 gives index 4, while 7 gives 0.
        this.currentIndex = indexOfType(getActivity().getIntent().getIntExtra(MyOrderCentreFragment2.pageTypeKey, MyOrderCentreFragment2.typeObligation));
        setupTitleBar();
        setupViews();
        return this.rootView;
    }

    /**
     * Returns the position of the first matching type, or 0 when the type is absent.
     */
    private int indexOfType(int type) {
        for (int i = 0; i < tabTypes.length; i++) {
            if (type == tabTypes[i]) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Called from createView and again from onVisibilityChanged, so the bar is recreated each time
     * the fragment is shown. The right icon launches contactKefu.
     */
    private void setupTitleBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("我的订单");
        tb.showBackButton();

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
        OrderCentre2TabAdapter tabAdapter = new OrderCentre2TabAdapter();
        this.tabIndicator.setTabViewAdapter(tabAdapter);
        tabAdapter.notifyDataChanged(true);

        // Page fragments are owned by this fragment's child manager, so they follow its lifecycle.
        pagerAdapter = new OrderCentre2PagerAdapter(getChildFragmentManager());
        pager = (ViewPager) this.rootView.findViewById(R.id.pager);
        this.pager.setVisibility(View.VISIBLE);
        pager.setAdapter(pagerAdapter);
        // onPageSelected forwards swipes to selectTab so the indicator tracks the pager; the
        // scroll callbacks are unused.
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

        // Moves both widgets to the index resolved from the intent.
        selectTab(this.currentIndex);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            setupTitleBar();

        }
    }

    /**
     * Pager adapter whose getItem delegates to getPageFragment. When the state adapter requests a
     * page it dropped earlier, it receives the instance already cached in pages.
     */
    class OrderCentre2PagerAdapter extends FragmentStatePagerAdapter {

        public OrderCentre2PagerAdapter(FragmentManager fm) {

            super(fm);

        }
        @Override
        public Fragment getItem(int position) {
            return MyOrderCentreFragment2.this.getPageFragment(position);
        }

        @Override
        public int getCount() {

            return MyOrderCentreFragment2.tabTitles.length;

        }

        @Override

        public CharSequence getPageTitle(int position) {

            return tabTitles[position];

        }
    }

    /**
     * Tab indicator adapter that inflates one view per title, styles it in bindTabView and sends
     * taps to selectTab.
     */
    class OrderCentre2TabAdapter extends TabIndicatorView.TabViewAdapter {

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

            // Grey text by default; the tab equal to getSelectedIndex gets the indicator's blue
            // and the selected flag.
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
     * Returns the page for a position, creating it once and caching it. Positions 0 and 3 both use
     * ObligationCentreFragment, 1 WaitJieDanCenterFragment, 2 ReceivingCentreFragment and 4
     * FinishedCenterFragment. Valid positions run from 0 to 4 as bounded by getCount; any other
     * value would throw on the array access after the switch.
     */
    OrderPageBase getPageFragment(int position) {

        switch(position) {
            case 0:
            {
                // 待付款
                if (pages[0]==null) {
                    ObligationCentreFragment obligation = new ObligationCentreFragment();
                    pages[0]=obligation;
                }

                break;
            }

            case 1:
            {
                // 待接单
                if (pages[1]==null) {

                    WaitJieDanCenterFragment centerFragment = new WaitJieDanCenterFragment();
                    pages[1]=centerFragment;

                }

                break;
            }

            case 2:
            {
                // 待收货
                if (pages[2] == null) {


                    ReceivingCentreFragment receivingCentreFragment = new ReceivingCentreFragment();
                    pages[2] = receivingCentreFragment;

                }

                break;
            }

            case 3:
            {
                // 待确认
                if (pages[3]==null) {

                    ObligationCentreFragment centerFragment = new ObligationCentreFragment();

                    pages[3]=centerFragment;

                }

                break;
            }

            case 4:
            {
                // 已完成
                if (pages[4]==null) {
                    FinishedCenterFragment centreFragment = new FinishedCenterFragment();
                    pages[4] = centreFragment;

                }

                break;
            }

        }

        // Re-linking host and index on every request keeps a cached page attached to this fragment
        // each time the pager asks for it.
        pages[position].setHostFragment(this);
        pages[position].setPageIndex(position);
        return pages[position];

    }


    /**
     * Shared by initial selection, tab taps and swipes. A page change made by setCurrentItem fires
     * onPageSelected, which re-enters here with the same position; since the pager is already on
     * that item, the nested call does not fire again.
     */
    private void selectTab(int position) {
        tabIndicator.setCurrentTab(position,false);
        this.pager.setCurrentItem(position);
        this.currentIndex = position;
    }

    /**
     * Queries the server for group details. isAlive hands isViewAlive to MallRequest so the result
     * can be checked against whether the view still exists. A failed request shows a toast with
     * the message from getMessage, which is given the fallback text as its third argument.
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

                    // Shows msg_content. Confirming hands qq_url to joinQQGroup, and cancelling
                    // does nothing.
                    ConfirmDialog confirmDlg = new ConfirmDialog(getActivity(), msg_content, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            joinQQGroup(qqUrl);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    confirmDlg.show(MyOrderCentreFragment2.this.rootView);

                } else {
                    String msg = MallRequest.getMessage(json, url, "未知错误");
                    ToastUtil.show(MyOrderCentreFragment2.this.getActivity(), msg);
                }
            }
        });

        return ;
    }
    /**
     * Builds a URI by appending the argument to a fixed prefix and starts an activity for it. It
     * returns true when startActivity returns normally and false when it throws, for example if no
     * app can handle the URI; the dialog's onConfirm ignores the result.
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
