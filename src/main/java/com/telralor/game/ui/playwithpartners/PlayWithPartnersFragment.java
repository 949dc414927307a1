/*
 * Shows a two-tab screen: a tab strip and a ViewPager hold a play-with page and a train-with page,
 * and a drop-down picks the game that the pages list. On creation it sets up the title bar and
 * wires the views, then asks the server for the supported games. The reply fills the drop-down and
 * pushes the first game's id to the visible page. Tab taps, page swipes and drop-down picks all
 * end in selectTab or setGame, so currentIndex and selectedGame decide which page receives which
 * game id. getPage creates the pages lazily and caches them in pages, which the pager adapter
 * reads.
 */
package com.telralor.game.ui.playwithpartners;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayWithPartnersFragment extends FragmentRoot {


    private TabIndicatorView tabIndicator;
    private ViewPager pager;
    private TextView contentText;
    private SuperAutoComplete gameKinds;
    private MyViewPagerAdapter pagerAdapter;
    /**
     * Tab labels; their count of two sets both the tab count and the page count, and it matches
     * the size of pages and the cases handled in getPage and selectTab.
     */
    private String[] pageTitles = {"陪玩", "陪练"};

    /**
     * Kept parallel to games: position i in the drop-down is games.get(i), which is how a pick
     * becomes a game id.
     */
    private ArrayList<String> gameNames = new ArrayList<String>();
    private ArrayList<GameInfo> games = new ArrayList<GameInfo>();
    /**
     * Index of the shown page in pages; it is only assigned in selectTab.
     */
    private int currentIndex = 0;

    /**
     * Filled lazily by getPage; an entry stays null until the pager first asks for that position,
     * so every pages[currentIndex] call depends on the page having been created.
     */
    PlayWithPageBase[] pages = new PlayWithPageBase[2];
    /**
     * Drop-down position of the chosen game, reused by selectTab so a newly shown page gets the
     * same game.
     */
    private int selectedGame = 0;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_play_with_partners, null);
        }
        // initViews must run before loadSupportGames, because the reply handler uses gameKinds and
        // pager.
        setupTitleBar();
        initViews(view);
        loadSupportGames();
        return view;
    }

    // 请求支持陪玩/陪练的游戏
    private void loadSupportGames() {
        String url = String.format("%s/Pwpl/get_support_games", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Ties the request to this fragment's view through isViewAlive.
                return isViewAlive();
            }

            @Override
            public void onResult(Object userData, String sResultCode, JSONObject objResult, boolean success) {
                // The parsing branch is taken only when success is true; otherwise games stays
                // as it was and the block below runs on whatever was loaded before.
                if (success) {
                    try {
                        // When the "items" key is missing, get throws JSONException, which is
                        // caught below, so games keeps only the entries added so far.
                        JSONArray jsonArray = (JSONArray) objResult.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String name = JsonUtil.getString(jsonObject, "name");
                                String gameId = JsonUtil.getString(jsonObject, "game");
                                int type = JsonUtil.getInt(jsonObject, "game_category");
                                GameInfo gameInfo = new GameInfo(name, gameId, type);
                                games.add(gameInfo);
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // For example, a reply with three items puts names at positions 0 to 2, hands them
                // to the drop-down and shows the first one as its text.
                if (games != null && games.size() > 0) {
                    for (int i = 0; i < games.size(); i++) {
                        gameNames.add(i, games.get(i).name);
                    }
                    gameKinds.setSuggestionLists(gameNames, null);
                    // selectedGame keeps its current value here, so it matches this first entry
                    // only while it is still 0.
                    gameKinds.setTextFromSuggestion(0);
                    // The pager builds its pages on its first layout, which a quick reply can
                    // come before, so the game is pushed once the pager has laid them out.
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            // Always sends the first game, regardless of selectedGame.
                            pages[currentIndex].setGame(games.get(0).gameId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the cached page for a position and creates it on the first request. For example, the
     * first getPage(1) builds a TrainWithViewPagerFragment, gives it index 1 and this fragment as
     * owner, and stores it in pages[1]; later calls return that same object. A position other than
     * 0 or 1 skips the switch and fails on the array index.
     */
    private PlayWithPageBase getPage(int position) {
        switch (position) {
            case 0:
                if (pages[0] == null) {
                    PlayWithPageBase fragment = new PlayWithViewPagerFragment();
                    pages[0] = fragment;
                    pages[0].setPageIndex(position);
                    pages[0].setOwner(PlayWithPartnersFragment.this);
                }
                break;
            case 1:
                if (pages[1] == null) {
                    PlayWithPageBase fragment = new TrainWithViewPagerFragment();
                    pages[1] = fragment;
                    pages[1].setPageIndex(position);
                    pages[1].setOwner(PlayWithPartnersFragment.this);
                }
                break;
        }
        return pages[position];
    }


    private void initViews(View view) {
        gameKinds = (SuperAutoComplete) view.findViewById(R.id.et_gameKinds);
        gameKinds.clearKeyListener();
        gameKinds.setShowAllListAlways(true);
        gameKinds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // The index is recorded before pushing, so a later tab switch in selectTab hands
                // the same game to the other page.
                selectedGame = index;
                if (games != null) {
                    // Only the visible page gets the pick; the other page receives it when
                    // selectTab shows it.
                    pages[currentIndex].setGame(games.get(index).gameId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        contentText = (TextView) view.findViewById(R.id.tv_show_play_content);

        // init tab indicator
        tabIndicator = (TabIndicatorView) view.findViewById(R.id.tab_indicator);
        TabAdapter tabAdapter = new TabAdapter();
        tabIndicator.setTabViewAdapter(tabAdapter);

        // init view pager
        pager = (ViewPager) view.findViewById(R.id.pager_playwithpartner);
        // The child fragment manager ties the pages' lifecycle to this fragment;
        // FragmentStatePagerAdapter calls getItem when it needs a page it does not hold.
        pagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through selectTab so the tab strip, the caption and the game follow
                // the pager.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs once during setup with index 0; games is still empty then, so only the tab, the
        // pager and the caption are set.
        selectTab(this.currentIndex);
    }

    /**
     * Common path for tab taps and swipes. When it is called from onPageSelected, the pager is
     * already on index, so ViewPager does not select that page again and the two listeners do not
     * loop.
     */
    private void selectTab(int index) {
        tabIndicator.setCurrentTab(index, false);
        pager.setCurrentItem(index);
        currentIndex = index;
        if (games.size() > 0) {
            // Example: the user picks game 2 on tab 0 and then taps tab 1; currentIndex becomes 1
            // and pages[1] gets games.get(2).gameId, so both tabs show the same game.
            pages[currentIndex].setGame(games.get(selectedGame).gameId);
        }

        // An index other than 0 or 1 leaves the caption unchanged.
        switch (index) {
            case 0:
                contentText.setText("全程语音，陪你开心打游戏");
                break;
            case 1:
                contentText.setText("带你上分带你飞");
                break;
        }
    }

    /**
     * Sets up the title bar, with the title, a back button and the
     * right area hidden. It is called again on every visibility change so the title stays right
     * when returning to this fragment.
     */
    private void setupTitleBar() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("陪玩陪练");
        title.showBackButton();
        title.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int flag) {
        setupTitleBar();
    }


    /**
     * Serves the cached pages from getPage; the page count follows pageTitles.
     */
    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        public MyViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int index) {
            return getPage(index);
        }


        // returns the number of items in the list page titles
        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager gets no titles; TabAdapter draws the labels.
            return null;
        }
    }

    /**
     * One entry from the supported-games reply: name is shown in the drop-down and gameId is what
     * the pages receive through setGame.
     */
    class GameInfo {
        String name;
        String gameId;
        int category;

        public GameInfo(String name, String gameId, int type) {
            this.name = name;
            this.gameId = gameId;
            category = type;
        }
    }


    /**
     * Builds the two tab views from pageTitles and sends tab taps into selectTab.
     */
    class TabAdapter extends TabIndicatorView.TabViewAdapter {

        @Override
        public int getItemCount() {
            return pageTitles.length;
        }

        @Override
        public View createTabView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.game_auctions_tab_oneitem, parent, false);
        }

        @Override
        public void bindTabView(View v, int position) {
            TextView normalText = (TextView) v.findViewById(R.id.item_normal_title);
            TextView selectText = (TextView) v.findViewById(R.id.item_select_title);
            normalText.setText(pageTitles[position]);
            selectText.setText(pageTitles[position]);

            // selected decides whether the filled or the plain version of this tab is shown.
            boolean selected = position == getSelectedIndex();
            View selectBg = v.findViewById(R.id.item_select_ll);
            View normalBg = v.findViewById(R.id.item_noraml_ll);

            ImageView imgView = (ImageView) normalBg.findViewById(R.id.item_noraml_img);
            // mutate() gives this image its own drawable state, so setting the color does not
            // change other views that share the same background resource.
            GradientDrawable background = (GradientDrawable) imgView.getBackground().mutate();

            int[] colors = new int[]{0xFFFF7293, 0xFF6AB7FF};
            // Example: position 0 gets 0xFFFF7293 and position 1 gets 0xFF6AB7FF; the modulo
            // reuses the colors if more tabs are ever added.
            int wantedColor = colors[position % colors.length];
            background.setColor(wantedColor);
            imgView.setBackgroundDrawable(background);

            // The selected tab shows the filled bar in its color and hides the plain view; an
            // unselected tab does the reverse.
            if (selected) {
                selectBg.setBackgroundColor(wantedColor);
                selectBg.setVisibility(View.VISIBLE);
                normalBg.setVisibility(View.GONE);
            } else {
                selectBg.setVisibility(View.GONE);
                // This lookup finds the same view as normalBg.
                v.findViewById(R.id.item_noraml_ll).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTabSelected(int position) {
            selectTab(position);
        }

    }

}
