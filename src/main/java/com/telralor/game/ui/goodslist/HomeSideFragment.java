/*
 * Shows a tabbed pager of side-category pages for one of two modes read from the host activity's
 * intent. createView reads modeType and category, then loadData fetches one JSON document holding
 * both the zhoubian and waishe lists and fills the two SideItem lists from it. In its result
 * callback, setupViews binds the tab strip and the pager to the list matching modeType and opens
 * the page whose category equals the one from the intent. Tab taps and pager swipes both go
 * through selectPage, which keeps the strip and the pager on the same index.
 */
package com.telralor.game.ui.goodslist;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSideFragment extends FragmentRoot {

    /**
     * Values read from the modeType intent extra; they choose the list, the title and the pager
     * contents.
     */
    public static final int MODE_ZHOUBIAN = 1;
    public static final int MODE_WAISHE = 2;

    private TabIndicatorView tabIndicator;
    private TabAdapter tabAdapter;
    private ViewPager viewPager;
    private int modeType;
    /**
     * Category from the intent, -1 when absent; used only to pick the starting page.
     */
    private int category;

    /**
     * loadData fills both lists from the zhoubian and waishe arrays of the response, whatever the
     * mode.
     */
    private ArrayList<SideItem> zhoubianItems = new ArrayList<>();
    private ArrayList<SideItem> waisheItems = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_side, null);
        }

        // Both extras default to -1 when missing.
        modeType = getActivity().getIntent().getIntExtra("modeType", -1);
        category = getActivity().getIntent().getIntExtra("category", -1);
        // The pager and tab strip are set up only from loadData's result callback, not here.
        loadData(view);
        showTitle();

        return view;
    }

    private void setupViews(View view) {
        this.tabIndicator = (TabIndicatorView)view.findViewById(R.id.tab_indicator);

        // The tab adapter and the pager adapter share one list object, so tab i and page i
        // describe the same SideItem.
        if (modeType == MODE_ZHOUBIAN) {
            tabAdapter = new TabAdapter(zhoubianItems);
            tabIndicator.setTabViewAdapter(tabAdapter);

            this.viewPager = (ViewPager) view.findViewById(R.id.pager);
            SidePagerAdapter pagerAdapter = new SidePagerAdapter(getChildFragmentManager(), zhoubianItems);
            viewPager.setAdapter(pagerAdapter);
        } else if (modeType == MODE_WAISHE) {
            tabAdapter = new TabAdapter(waisheItems);
            tabIndicator.setTabViewAdapter(tabAdapter);

            this.viewPager = (ViewPager) view.findViewById(R.id.pager);
            SidePagerAdapter pagerAdapter = new SidePagerAdapter(getChildFragmentManager(), waisheItems);
            viewPager.setAdapter(pagerAdapter);
        }

        // Swipes go through selectPage so the tab strip follows the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The starting page comes from the category in the intent.
        int position = getInitialPosition();
        selectPage(position);
    }

    private int getInitialPosition() {
        return findPosition(this.category);
    }

    /**
     * Returns the index of the first item in the active list whose category equals the argument,
     * or 0 when none does. Example: categories 5, 9, 12 with argument 9 give 1; argument -1 from a
     * missing extra gives 0. Any mode other than MODE_ZHOUBIAN searches waisheItems.
     */
    int findPosition(int category) {
        int index = 0;
        if ( modeType == MODE_ZHOUBIAN ) {
            for (index = 0; index < this.zhoubianItems.size(); index++) {
                if (category == this.zhoubianItems.get(index).category) {
                    return index;
                }
            }
        } else {
            for (index = 0; index < this.waisheItems.size(); index++) {
                if (category == this.waisheItems.get(index).category) {
                    return index;
                }
            }
        }
        return 0;
    }

    int currentPage = 0;
    /**
     * Called from tab taps, page swipes and initial setup; moves both the strip and the pager to
     * location and records it in currentPage.
     */
    private void selectPage(int location) {
        this.tabIndicator.setCurrentTab(location, false);
        this.viewPager.setCurrentItem(location);
        currentPage = location;
    }

    private void showTitle() {
        TitleBar dialog = new TitleBar(getActivity());

        // The title stays unset for a modeType that matches neither value.
        if (modeType == MODE_ZHOUBIAN) {
            dialog.setTitle("\u5468\u8fb9");
        } else if (modeType == MODE_WAISHE) {
            dialog.setTitle("\u5916\u8bbe");
        }
        dialog.showBackButton();
        dialog.setRightVisible(false);
    }

    private void loadData(final View view) {
        // One response carries both lists, so the same request serves both modes.
        String apiUrl = String.format("%s/home/v105/home5_zhoubian.json", MallRequest.jsonUrl);
        MallRequest request = new MallRequest(apiUrl, 0);
        request.execute(new MallRequest.ResultCallback(false) {
            @Override
            public boolean isAlive() {
                return HomeSideFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object o, String message, JSONObject json, boolean success) {
                if ( success ) {
                    try {
                        // A missing key makes json.get throw JSONException, which stops parsing;
                        // items already added stay in their lists.
                        JSONArray array = (JSONArray) json.get("zhoubian");
                        for ( int index = 0; index < array.length() ; ++index ) {
                            JSONObject obj = (JSONObject) array.get(index);
                            SideItem item = new SideItem();
                            item.title = JsonUtil.getString(obj, "title");
                            item.saleType = JsonUtil.getString(obj, "sale_type");
                            item.category = JsonUtil.getInt(obj, "category");
                            zhoubianItems.add(item);
                        }

                        array = (JSONArray) json.get("waishe");
                        for ( int index = 0; index < array.length() ; ++index ) {
                            JSONObject obj = (JSONObject) array.get(index);
                            SideItem item = new SideItem();
                            item.title = JsonUtil.getString(obj, "title");
                            item.saleType = JsonUtil.getString(obj, "sale_type");
                            item.category = JsonUtil.getInt(obj, "category");
                            waisheItems.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not the request succeeded.
                setupViews(view);
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        showTitle();
    }

    class SidePagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<SideItem> items;

        public SidePagerAdapter(FragmentManager fm, ArrayList<SideItem> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is created with its index, its item's category and the current mode.
            SideViewPagerFragment frag = new SideViewPagerFragment(position, this.items.get(position).category, modeType);
            return frag;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.items.get(position).title;
        }
    }

    /**
     * One tab/page entry parsed from the response.
     */
    public class SideItem {
        public String title;
        public int category;
        public String saleType;
    }

    class TabAdapter extends TabIndicatorView.TabViewAdapter {
        private final ArrayList<SideItem> items;

        public TabAdapter(ArrayList<SideItem> items) {
            this.items = items;
        }

        @Override
        public View createTabView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.game_auctions_tab_oneitem, parent, false);
        }

        @Override
        public void bindTabView(View view, int position) {
            TextView tx1 = (TextView) view.findViewById(R.id.item_normal_title);
            TextView tx2 = (TextView) view.findViewById(R.id.item_select_title);
            tx1.setText(items.get(position).title);
            tx2.setText(items.get(position).title);
            boolean selected = position == getSelectedIndex();

            View ll1 = view.findViewById(R.id.item_select_ll);
            View ll2 = view.findViewById(R.id.item_noraml_ll);

            ImageView img = (ImageView) ll2.findViewById(R.id.item_noraml_img);

            // mutate gives this view its own drawable state, so coloring one tab does not change
            // other views that share the same background.
            GradientDrawable drawable = (GradientDrawable) img.getBackground().mutate();

            // Tab palette of 8 colors cycled by position; for example, position 9 uses colors[1].
            int[] colors = new int[]{-86432, -6958475, -9261584, -5664788, -23927, -29273, -9055566, -157557};
            drawable.setColor(colors[position % colors.length]);
            img.setBackgroundDrawable(drawable);

            // The selected tab shows the filled layout in the tab's color; other tabs show the
            // normal layout with the colored image.
            if (selected == true) {
                ll1.setBackgroundColor(colors[position % colors.length]);
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
            } else {
                ll1.setVisibility(View.GONE);
                view.findViewById(R.id.item_noraml_ll).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTabSelected(int position) {
            // Tab taps move the pager as well.
            selectPage(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
