/*
 * Shows seckill items in a pager: one page per time slot for limit-time actions, or a single page
 * for group buying, chosen by the Seckill_Action_Type intent extra. For limit-time, createView
 * fetches the slot list from the server and fills the tab strip and pager from it. It then selects
 * the first slot whose state is 1 or 2 and starts two repeating timers. One re-renders the
 * selected tab's countdown label and the other asks the selected page to refresh. selectTab keeps
 * tabs, pager and page settings in step and is called by both the swipe and tab listeners; pages
 * are created lazily into pageCache, and onDestroy cancels both timers.
 */
package com.telralor.game.ui.seckillaction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.CountDownHelper;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeckillFragment extends FragmentRoot {
    /**
     * Compared against the intent extra; with any other value, including the default -1, the tab
     * strip stays hidden, slots are still fetched and pages get an empty display time.
     */
    public final static int TYPE_LIMIT_TIME = 1;
    public final static int TYPE_GROUP_BUYING = 2;


    private TabIndicatorView tabIndicator;
    private ViewPager pager;
    private TabAdapter tabAdapter;
    private SeckillPagerAdapter pagerAdapter;
    private int actionType;


    /**
     * Filled from the server response in its order; the same index addresses the tab, the pager
     * page and the pageCache entry.
     */
    private ArrayList<TimeSlot> timeSlots = new ArrayList<TimeSlot>();

    int currentIndex = 0;

    /**
     * Pages keyed by position and built once by getPage; the pager adapter returns these cached
     * instances from getItem.
     */
    HashMap<Integer, SeckillPageBase> pageCache = new HashMap<Integer, SeckillPageBase>();

    /**
     * Each timer is null while stopped and recreated on every start.
     */
    CountDownHelper limitTimer;
    CountDownHelper pageTimer;

    @Override
    public void onDestroy() {
        // Both timers are cancelled before the fragment is torn down.
        toggleLimitTimer(false);
        togglePageTimer(false);

        super.onDestroy();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = null;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_seckill, null);
        }

        // Yields -1 when the extra is missing.
        actionType = getActivity().getIntent().getIntExtra("Seckill_Action_Type", -1);

        // actionType must be read first because all three calls branch on it; initTabs must run
        // before loadTimeSlots, which notifies the adapters it creates.
        initActionBar();
        initTabs(contentView);
        loadTimeSlots();

        return contentView;
    }

    private void initActionBar() {
        TitleBar tb = new TitleBar(getActivity());

        tb.setTitle("");
        tb.setLeftIconVisible(true);
        tb.showBackButton();
        tb.setRightVisible(false);

        if (actionType == TYPE_LIMIT_TIME) {
            // The title-bar background is the only marker of the action type; the title text is
            // empty.
            tb.setSettingBackground(R.drawable.home_limit_time_scekill_action);
        } else if (actionType == TYPE_GROUP_BUYING) {
            tb.setSettingBackground(R.drawable.home_group_buying_action);
        }
    }


    private void initTabs(View contentView) {
        tabIndicator = (TabIndicatorView) contentView.findViewById(R.id.tab_indicator_seckill);

        if (actionType == TYPE_LIMIT_TIME) {
            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            tabIndicator.setVisibility(View.GONE);
        }

        tabAdapter = new TabAdapter();
        tabIndicator.setTabViewAdapter(tabAdapter);

        pager = (ViewPager) contentView.findViewById(R.id.pager_seckill);
        pagerAdapter = new SeckillPagerAdapter(this.getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // A swipe routes through selectTab so the tab strip and page settings follow the pager.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SeckillFragment.this.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadTimeSlots() {
        if (actionType == TYPE_GROUP_BUYING) {
            // Group buying sends no request: the pager reports one page, slots stay empty, and
            // findActiveSlot returns 0.
            tabAdapter.notifyDataChanged(true);
            pagerAdapter.notifyDataSetChanged();
            this.selectTab(findActiveSlot());
        } else {
            // Cleared before the request so the callback appends to an empty list.
            timeSlots.clear();
            String url = String.format("%s/Huodong/get_miaosha_time_info", MallRequest.apiUrl);
            MallRequest request = new MallRequest(url, 0);
            request.execute(new MallRequest.ResultCallback() {

                @Override
                public void onResult(Object orignalResponse, String content,
                                     JSONObject jsonResponse, boolean isSuccess) {
                    if (isSuccess) {

                        try {
                            // A JSONException stops parsing but keeps the slots already added, and
                            // the adapters are still notified below.
                            JSONArray itemsArray = (JSONArray) jsonResponse.get("items");
                            for (int i = 0; i < itemsArray.length(); ++i) {
                                JSONObject item = (JSONObject) itemsArray.get(i);

                                TimeSlot timeSlot = new TimeSlot();
                                timeSlot.startTime = JsonUtil.getString(item, "start_time");
                                timeSlot.endTime = JsonUtil.getString(item, "end_time");
                                timeSlot.state = JsonUtil.getInt(item, "state");

                                timeSlots.add(timeSlot);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        tabAdapter.notifyDataChanged(true);
                        pagerAdapter.notifyDataSetChanged();
                        SeckillFragment.this.selectTab(findActiveSlot());

                        // Timers start only when at least one slot exists, since their handlers
                        // index timeSlots by the selected position.
                        if (!timeSlots.isEmpty()) {
                            toggleLimitTimer(true);
                            togglePageTimer(true);
                        }
                    }
                }

                @Override
                public boolean isAlive() {
                    return isViewAlive();
                }
            });
        }
    }

    /**
     * Returns the first index whose state is 1 or 2, else 0, e.g. states [0, 0, 1, 2] give 2 and
     * an empty list gives 0.
     */
    private int findActiveSlot() {
        int num = timeSlots.size();
        for (int i = 0; i < num; ++i) {
            TimeSlot slot = timeSlots.get(i);
            if (slot.state == 1 || slot.state == 2) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Moves the indicator and pager to index, records it, then configures that page with the
     * action type and, for limit-time, the slot and its start time.
     */
    private void selectTab(int index) {
        tabIndicator.setCurrentTab(index, false);
        pager.setCurrentItem(index);
        currentIndex = index;

        SeckillPageBase curPage = getPage(currentIndex, true);
        if (curPage != null) {
            curPage.setType(actionType);

            if (actionType == TYPE_LIMIT_TIME) {
                // The size check skips slot settings when the index has no slot, as with an empty
                // list.
                if (timeSlots != null && timeSlots.size() > currentIndex) {
                    TimeSlot slot = timeSlots.get(currentIndex);
                    curPage.setListParams(slot);

                    curPage.setDisplayTime(slot.startTime);
                }
            } else {
                curPage.setDisplayTime("");
            }
        }
    }

    /**
     * Returns the cached page, or builds a SeckillViewPagerFragment bound to this fragment and its
     * position when createIfNew is true; with false, a missing page gives null.
     */
    private SeckillPageBase getPage(int index, boolean createIfNew) {
        SeckillPageBase fragment = pageCache.get(index);
        if (fragment == null) {
            if (!createIfNew) {
                return null;
            }

            SeckillViewPagerFragment viewPagerFragment = new SeckillViewPagerFragment();
            viewPagerFragment.setSeckillFragment(this);
            viewPagerFragment.setPosition(index);
            pageCache.put(index, viewPagerFragment);
        }

        return pageCache.get(index);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    /**
     * Start and end are "HH:mm:ss"-style strings read by parseTime. state comes from the server
     * and is overwritten by updateSlotState with 1 while running and 0 once ended.
     */
    public class TimeSlot {
        public String startTime;
        public String endTime;
        public int state;
    }

    class SeckillPagerAdapter extends FragmentStatePagerAdapter {
        public SeckillPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return getPage(i, true);
        }

        @Override
        public int getCount() {
            // Group buying always has one page, though TabAdapter reports zero tabs for it.
            return actionType == TYPE_GROUP_BUYING ? 1 : timeSlots.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "" + position;
        }
    }

    class TabAdapter extends TabIndicatorView.TabViewAdapter {

        @Override
        public View createTabView(LayoutInflater layoutInflater, ViewGroup parent) {
            View view = layoutInflater.inflate(R.layout.seckill_tab_item, parent, false);
            return view;
        }

        /**
         * Fills both the normal and the selected variants of a tab, then shows only one of them,
         * depending on whether position is the selected index.
         */
        @Override
        public void bindTabView(View tabView, int position) {
            TextView normalTime = (TextView) tabView.findViewById(R.id.item_normal_time);
            TextView normalText = (TextView) tabView.findViewById(R.id.item_normal_text);

            TextView selectTime = (TextView) tabView.findViewById(R.id.item_select_time);
            TextView selectText = (TextView) tabView.findViewById(R.id.item_select_text);

            if (timeSlots == null) {
                return;
            }

            TimeSlot timeSlot = timeSlots.get(position);
            normalTime.setText(timeSlot.startTime);
            normalText.setText(timeSlot.endTime);

            selectTime.setText(timeSlot.startTime);
            selectText.setText(timeSlot.startTime);

            // Passing the view renders the countdown label at bind time, before the first timer
            // tick.
            updateSlotView(tabView, position);

            boolean bSelected = (position == getSelectedIndex());
            if (timeSlot == null) {
                return;
            }

            View selectedTab = tabView.findViewById(R.id.item_select_ll);
            View normalTab = tabView.findViewById(R.id.item_noraml_ll);
            if (bSelected) {
                selectedTab.setVisibility(View.VISIBLE);
                normalTab.setVisibility(View.GONE);
            } else {
                selectedTab.setVisibility(View.GONE);
                tabView.findViewById(R.id.item_noraml_ll).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTabSelected(int position) {
            SeckillFragment.this.selectTab(position);
        }

        @Override
        public int getItemCount() {
            return timeSlots.size();
        }
    }

    /**
     * Starting builds a new helper whose ticks re-render the selected tab; the same id, 2008, is
     * passed to cancel when stopping.
     */
    private void toggleLimitTimer(boolean bStart) {
        if (bStart) {
            limitTimer = new CountDownHelper(new CountDownHelper.CountdownListener() {
                @Override
                public void onTick(int time) {
                    updateSlotView(null, -1);
                }
            });
            limitTimer.start(2008, 0, 1000);
        } else {
            if (limitTimer != null) {
                limitTimer.cancel(2008);
            }
            limitTimer = null;
        }
    }

    /**
     * -1 means the selected tab; when no view is given, the tab is taken as the indicator's child
     * at that position.
     */
    private void updateSlotView(View tabView, int position) {
        if (position == -1) {
            position = tabAdapter.getSelectedIndex();
        }

        TimeSlot timeSlot = timeSlots.get(position);
        if (timeSlot == null) {
            return;
        }
        if (tabView == null) {
            tabView = tabIndicator.getChildAt(position);
        }
        if (tabView == null) {
            return;
        }

        updateSlotState(timeSlot, tabView);
    }

    /**
     * Accepts two or three colon-separated parts and returns seconds since midnight, a missing
     * seconds part counting as 0. "10:30" gives (10*60+30)*60 = 37800 and "10:30:15" gives 37815;
     * any other part count gives 0.
     */
    private static int parseTime(String hhmmss) {
        String[] items = hhmmss.split(":");
        if (items.length > 3 || items.length < 2) {
            return 0;
        }

        int time = 0;
        for (int i = 0; i < 3; ++i) {
            time *= 60;
            time += items.length > i ? PriceUtil.toInt(items[i]) : 0;
        }

        return time;
    }

    /**
     * Compares the current time of day with the slot's range. From start up to, but not including,
     * end it is running. Before start it counts down, e.g. now 09:58:20 (35900) against 10:00:00
     * (36000) leaves 100 s, shown as "01:40", and 3725 s would show "01:02:05". Otherwise it has
     * ended.
     */
    public void updateSlotState(TimeSlot timeSlot, View tabView) {
        boolean bEnd = false;
        String msg = "";
        {
            // Only the local wall-clock time of day is compared; the date plays no part.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            String nowTimeString = timeFormat.format(c.getTime());
            int nowTime = parseTime(nowTimeString);
            int endTime = parseTime(timeSlot.endTime);

            int iStartTime = parseTime(timeSlot.startTime);
            if (nowTime >= iStartTime && nowTime < endTime) {
                msg = "进行中";
                timeSlot.state = 1;
            } else if (nowTime < iStartTime) {
                int iSecond = iStartTime - nowTime;
                int iHour = iSecond / 3600;
                int iMin = (iSecond - iHour * 3600) / 60;
                int iSec = iSecond - iHour * 3600 - iMin * 60;

                if (iHour > 0) {
                    msg = String.format("距开始%02d:%02d:%02d", iHour, iMin, iSec);
                } else {
                    msg = String.format("距开始%02d:%02d", iMin, iSec);
                }
            } else {
                msg = "已结束";
                bEnd = true;
                timeSlot.state = 0;
            }
        }

        {
            TextView textView = (TextView) tabView.findViewById(R.id.tv_hour_decade);
            textView.setText(msg);
        }

        // An ended slot also replaces the normal-state text, which bind set to the end time.
        if (bEnd) {
            TextView textView = (TextView) tabView.findViewById(R.id.item_normal_text);
            textView.setText("已结束");
        }
    }

    /**
     * Ticks call refreshPage(-1) for the selected page with interval argument 2000, against 1000
     * for the label timer; id 2009 is passed to both start and cancel.
     */
    private void togglePageTimer(boolean bStart) {
        if (bStart) {
            pageTimer = new CountDownHelper(new CountDownHelper.CountdownListener() {
                @Override
                public void onTick(int time) {
                    SeckillFragment.this.refreshPage(-1);
                }
            });
            pageTimer.start(2009, 0, 2000);
        } else {
            if (pageTimer != null) {
                pageTimer.cancel(2009);
            }
            pageTimer = null;
        }
    }

    /**
     * -1 selects the current tab index; the page is created if not cached, then asked to refresh.
     */
    private void refreshPage(int position) {
        if (position == -1) {
            position = tabAdapter.getSelectedIndex();
        }
        TimeSlot timeSlot = timeSlots.get(position);
        if (timeSlot == null) {
            return;
        }

        SeckillPageBase viewPagerFragment = getPage(position, true);
        if (viewPagerFragment != null) {
            viewPagerFragment.refresh();
        }
    }
}
