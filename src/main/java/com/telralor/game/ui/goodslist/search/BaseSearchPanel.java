/*
 * Base for a game search form. A subclass inflates the layout, and init then wires the shared
 * region, server and platform inputs and starts loading region data for config.game through an
 * AutoCompleteController. When that load reports back, setupInputs picks default choices, and
 * subclasses may extend it. show then turns on loading, hides the form and calls the subclass's
 * search. openResults resolves the result screen from config and either opens the taocan fragment,
 * hands the search to GoodsItemViewOne, or starts a result activity that carries the search
 * parameters.
 */
package com.telralor.game.ui.goodslist.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.model.game.region.LoadCallback;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.AutoCompleteController;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.goodslist.DDCustomTaocanListFragment;
import com.telralor.game.ui.goodslist.GoodsListClassResolver;
import com.telralor.game.ui.goodslist.GoodslistBaseFragment;
import com.telralor.game.ui.goodslist.TimeEquipResultFragment;
import com.telralor.game.util.ViewUtil;
import com.telralor.game.zhaodd.R;

/**
 * Abstract base for game search panels.
 * Encapsulates shared lifecycle: view init, selector setup, and fragment launching.
 */
public abstract class BaseSearchPanel {

    /**
     * Set by init from createView and null until then; every other method here reads views through
     * it.
     */
    protected View rootView;
    protected FragmentRoot root;
    protected FragmentCallbackData config;
    protected AutoCompleteController selector;
    SuperAutoComplete serverInput;
    SuperAutoComplete regionInput;
    /**
     * Assigned only in setupInputs for category games; for other games it stays null.
     */
    SuperAutoComplete platformInput;

    /**
     * Platform suggestions for category games; index 0 is the default choice.
     */
    private String[] osNames = {"安卓系统", "苹果系统"};

    public static final String KEY_USER_BUY_AMOUNT = "user_buy_amount";
    public static final String KEY_SEARCH_EXT = "search_ext";
    public static final String KEY_START_DUANWEI = "start_duanwei";
    public static final String KEY_TARGET_DUANWEI = "target_duanwei";
    public static final String KEY_USER_BUY_QTY = "user_buy_qty";
    public static final String KEY_SELLER_ZHENYING = "seller_zhenying";
    public static final String KEY_GAME_OS = "game_os";
    public static final String KEY_SELLER_REGION = "seller_region";
    public static final String KEY_SELLER_SERVER = "seller_server";
    public static final String KEY_TARGET_POINT = "target_point";
    public static final String KEY_MINGWEN_LEVEL = "mingwen_level";
    public static final String KEY_NEXT_PID = "next_pid";

    /**
     * Stores root and config only; no view exists until init is called.
     */
    public BaseSearchPanel(FragmentRoot root, FragmentCallbackData config) {
        this.root = root;
        this.config = config;
    }

    /** Create and return the inflated view from layout. Called once during {@link #init}. */
    protected abstract android.view.View createView(android.view.LayoutInflater inflater, android.widget.LinearLayout container);

    /** Build the parameter list for the search request. */
    protected abstract NamePairsList buildParams();

    /** Execute the search and navigate to results. */
    protected abstract void search();

    /**
     * Initialize the panel: create the view, find inputs, and load region/server data.
     * Calls {@link #createView} (implemented by subclasses) then {@link #setupInputs()}
     * once the server region drop-down data has been fetched.
     */
    public void init(LayoutInflater inflater, LinearLayout container) {
        // createView must run first because every lookup below searches its result; the region,
        // server, platform and label views must all exist in a subclass's layout.
        rootView = createView(inflater, container);
        regionInput = (SuperAutoComplete) rootView.findViewById(R.id.game_region_tv);
        serverInput = (SuperAutoComplete) rootView.findViewById(R.id.game_server_tv);
        rootView.findViewById(R.id.game_region_ll);
        View serverLayout = rootView.findViewById(R.id.game_server_ll);
        View platformLayout = rootView.findViewById(R.id.game_platform_ll);
        TextView regionTv = (TextView) rootView.findViewById(R.id.tv_game_region_tv);
        // Category games show the platform row, hide the server row and put a fixed label on the
        // region row.
        if (GameTypes.isCategoryGame(config.game)) {
            platformLayout.setVisibility(View.VISIBLE);
            serverLayout.setVisibility(View.GONE);
            regionTv.setText("账号类型：");
        }
        // Loading starts here; setupInputs runs only later, from the selector's callback.
        initSelector();
    }

    void initSelector() {
        selector = new AutoCompleteController();
        selector.setSource(new LoadCallback() {
            @Override
            public boolean isAvailable() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object obj, boolean bOk) {
                // Region and server are bound to the controller only when config.regionMode is
                // non-zero; with 0 the inputs are still set up but not bound.
                if (config.regionMode != 0) {
                    selector.bindInputs(rootView, R.id.game_region_tv, R.id.game_server_tv);
                }
                // Runs whatever bOk says, so the inputs are set up even after a failed load.
                setupInputs();
            }
        }, config.game);
    }

    /**
     * Sets up common inputs (server, region, platform) after selector data is loaded.
     */
    protected void setupInputs() {
        if (GameTypes.isCategoryGame(config.game)) {              //账号类游戏设置安卓与苹果
            platformInput = (SuperAutoComplete) rootView.findViewById(R.id.game_platform_tv);
            platformInput.setSuggestions(osNames, null);
            platformInput.setTextFromSuggestion(0);
            platformInput.clearKeyListener();
        }

        // The region default is picked before refreshSecondary, and the server default only after
        // it, and only for non-category games, whose server row is visible.
        regionInput.setTextFromSuggestion(0);
        regionInput.clearKeyListener();
        serverInput.clearKeyListener();
        selector.refreshSecondary();

        if (!GameTypes.isCategoryGame(config.game)) {
            serverInput.setTextFromSuggestion(0);
        }

        // Added after the defaults are set, so the initial region choice does not clear the
        // server; any later region change empties the server input.
        regionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                serverInput.setText("");
                serverInput.clearKeyListener();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /** Show the loading state, hide the panel view and run {@link #search()}. */
    public void show() {
        // Loading is turned on here, and the search path has to turn it off again; openResults
        // does so itself in every branch except the GoodsItemViewOne hand-off.
        root.showLoading(true, false);
        ViewUtil.setVisible(rootView, false);
        search();
    }

    /**
     * Opens a search results fragment.
     *
     * @param root   fragment root
     * @param config search configuration
     * @param pids   optional PIDs string; empty/null omits the extra
     * @param search search parameters built by the caller
     */
    public static void openResults(FragmentRoot root, FragmentCallbackData config, String pids, NamePairsList search) {
        // The resolved class depends only on config; null means there is no result screen, which
        // ends in an error toast.
        GoodsListClassResolver resolver = new GoodsListClassResolver(config);
        Class<?> cls = resolver.resolve();
        if (null != cls)
        {
            if (cls.getName().equals(DDCustomTaocanListFragment.class.getName())) {
                DDCustomTaocanListFragment f = new DDCustomTaocanListFragment();
                f.setCategory(config);
                f.setNamePairs(search);
                FragmentNavigator.gotoFragment(root, f, 0, false);
                root.showLoading(false, false);
            }
            // openDdList comes back here with null pids when it finds several goods; those open
            // the result list activity below instead of counting again.
            else if (pids != null && cls.getName().equals(TimeEquipResultFragment.class.getName())) {
                GoodsItemViewOne itemView = new GoodsItemViewOne(root, config);
                itemView.openDdList(root, config, search);
            }
            else {
                // Game, category and title always go as extras, and the search list goes in a
                // Bundle via putParcelable, which requires NamePairsList to be Parcelable.
                Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), cls.getName());
                intent.putExtra(GoodslistBaseFragment.GAME_TAG_KEY, config.game);
                intent.putExtra(GoodslistBaseFragment.CATEGORY_KEY, config.category);
                intent.putExtra(GoodslistBaseFragment.TITLE_KEY, config.title);
                // Null or empty pids are left out, so a caller passing null, as GoldSearchPanel
                // does, never sets PIDS_KEY.
                if (pids != null && pids.length() > 0) {
                    intent.putExtra(GoodslistBaseFragment.PIDS_KEY, pids);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable(GoodslistBaseFragment.SEARCH_PARAM_KEY, search);
                intent.putExtras(bundle);
                root.startActivity(intent);
                root.showLoading(false, false);
            }
        }
        else {
            root.showLoading(false, false);
            ToastUtil.show(root.getActivity(), "数据错误!");
        }
    }
}
