/*
 * Builds and drives the marketplace home tab, where the first lazyInit binds every view and then
 * fires independent network requests whose callbacks fill the fragment's shared lists and update
 * the screen: order badge, banners, order tickers, flash-sale and group-buy sections, and two
 * price charts. The charts are a chain: the support-games response picks the first gold and dd
 * game, their game data is loaded, default selector text is set, then the last seven days of
 * prices are fetched and turned into right-aligned chart data. Later picks in the selectors rerun
 * the later links of that chain. Taps are routed through one onClick switch and a few grid
 * listeners that open fragments with saleType, category or modeType extras. Views must be bound
 * before any response arrives, because every callback writes to fields that bindHomeViews assigns.
 */
package com.telralor.game.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telralor.game.GameApp;
import com.telralor.game.api.MallRequest;
import com.telralor.game.api.MallRequest.ResultCallback;
import com.telralor.game.chongnengbase.DateFormatter;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.game.region.LoadCallback;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.model.OrderTips;
import com.telralor.game.ui.adapter.AccessoryAdapter;
import com.telralor.game.ui.adapter.GameListAdapter;
import com.telralor.game.ui.adapter.LifestyleAdapter;
import com.telralor.game.ui.adapter.SeckillAdapter;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.ui.component.ConfirmDialog.ConfirmListener;
import com.telralor.game.ui.component.GridViewForScrollView;
import com.telralor.game.ui.component.ImageMarquee;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.firstflush.FirstFlushFragment;
import com.telralor.game.ui.game.OnLineAllGameFragment;
import com.telralor.game.ui.goodslist.HomeSideFragment;
import com.telralor.game.ui.playwithpartners.PlayWithPartnersFragment;
import com.telralor.game.ui.seckillaction.SeckillFragment;
import com.telralor.game.ui.user.ShareMakeMoneyFragment;
import com.telralor.game.ui.user.SystemMessagesConversationsFragment;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.zhaodd.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so most tiles share the one onClick switch keyed by view id; the
 * FragmentRoot passed in supplies the activity, context, liveness check and startActivity used
 * throughout.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated once by createView; every findViewById in this class searches this view, so it must
     * exist before any bind method runs.
     */
    private View rootView;
    /**
     * Filled by fillRealtimeFlippers with one row per entry of recentOrders, finishstOrders and
     * wpOrders respectively.
     */
    private ViewFlipper newOrderFlipper, finishFlipper, wPFlipper;
    /**
     * These three lists are emptied at the start of loadRecentOrders and refilled from the
     * response keys items, items_dd_finish and items_wp.
     */
    private ArrayList<RecentOrder> recentOrders = new ArrayList<RecentOrder>();
    private ArrayList<RecentOrder> finishstOrders = new ArrayList<RecentOrder>();
    private ArrayList<RecentOrder> wpOrders = new ArrayList<RecentOrder>();
    /**
     * Badge showing the message count from the user tips response; hidden when there is no count.
     */
    private TextView messageTips;
    private LineChart ddChart, goldChart;
    /**
     * Each history is cleared at the start of its load method and refilled in response order;
     * buildPriceChartData reads only the price and the list position.
     */
    private ArrayList<PricePoint> ddPriceHistory = new ArrayList<PricePoint>();
    private ArrayList<PricePoint> goldPriceHistory = new ArrayList<PricePoint>();
    private ArrayList<HotGame> hotGames = new ArrayList<HotGame>();
    private SuperAutoComplete ddGameSelector, goldGameSelector, durationStartSelector, durationTargetSelector, regionSelector;
    /**
     * Index i here lines up with index i of ddGameNames, because the names are copied in the same
     * order, so a selector position can index this list directly.
     */
    private ArrayList<GameOption> ddGames = new ArrayList<GameOption>();
    private ArrayList<GameOption> goldGames = new ArrayList<GameOption>();
    /**
     * Both stay null until the support-games response sets each to the first entry of its list;
     * the loaders and the buy buttons check for null first.
     */
    private GameOption selectedDdGame, selectedGoldGame;
    /**
     * Set by loadDurationOptions from the loaded game data; the dd ready callbacks only touch the
     * start and target selectors when it is non-null.
     */
    private GameTypes.GameMarketInfo currentMarketInfo;
    private ArrayList<SaleSection> sideItems = new ArrayList<SaleSection>();
    private ArrayList<String> goldGameNames = new ArrayList<String>();
    private ArrayList<String> ddGameNames = new ArrayList<String>();
    /**
     * Names from currentMarketInfo, null until loadDurationOptions runs; filterTargetOptions reads
     * it, so it is only called once the market info has been set.
     */
    private ArrayList<String> regionNames;
    private View seckillAction;
    /**
     * Guards lazyInit so that binding views and starting the requests happen only once per
     * fragment instance.
     */
    private boolean initialized = false;
    private LifestyleAdapter dealAdapter;
    /**
     * Parallel to typeLabels: entry i of each describes the same tile, and both hold six entries,
     * so HomeTypeAdapter can count with one array and index both.
     */
    private int[] typeIcons = {R.drawable.homepage_play, R.drawable.homepage_accountdeal,
            R.drawable.homepage_prodeal, R.drawable.homepage_firstnum, R.drawable.homepage_pointcoupon,
            R.drawable.homepage_pointnum};
    private String[] typeLabels = {"陪玩陪练", "帐号", "物品/道具", "首充号", "点券", "点卡"};


    /**
     * The same list instance is handed to SeckillAdapter, so it must be cleared and filled in
     * place rather than replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<SeckillProduct> seckillProducts = new ArrayList<SeckillProduct>();
    private GameListAdapter gameListAdapter;
    private GridViewForScrollView hotGameGrid;
    private GridViewForScrollView peripheralGrid;
    private GridViewForScrollView sideCategoryGrid;
    private GridViewForScrollView otherCategoryGrid;
    private GridViewForScrollView sideTypeGrid;
    private GridViewForScrollView seckillGrid;
    private LinearLayout noSeckillLayout, seckillWarmLayout;
    private CornersLinearLayout groupBuyingView;
    private SeckillAdapter seckillAdapter;
    private BannerPresenter bannerController;

    /**
     * One flash-sale item; loadSeckillProducts copies each field from the same-named JSON key as a
     * string, except saleType, which is read as an int.
     */
    public class SeckillProduct {
        int saleType;
        public String title;
        public String unitQty;
        public String unitName;
        public String sellerServer;
        String discountOriginalPrice;
        public String sellerRegion;
        public String imageUrl;
        public String unitPrice;
        public String originalPrice;
        public String equivPrice;
    }

    /**
     * One hot-game tile; url is opened and gameId reported when the tile is tapped.
     */
    public class HotGame {
        public HotGame(String t, String l, String u, String gt, String pc, int i) {
            this.title = t;
            this.logo = l;
            this.url = u;
            this.gameType = gt;
            this.playCount = pc;
            this.gameId = i;
        }
        // 游戏标题
        public String title;
        // logo图标
        public String logo;
        // 跳转url
        String url;
        // 游戏类型
        String gameType;
        // 浏览量
        public String playCount;
        // 游戏Id
        int gameId;
    }

    /**
     * One ticker line; only title is shown by fillRealtimeFlippers.
     */
    class RecentOrder {
        public RecentOrder(String t, String st) {
            this.title = t;
            this.subTitle = st;

        }
        String title, subTitle;
    }

    /**
     * A selectable game: name fills the selector list, game is the tag sent to the data manager
     * and to price requests, and category is carried to buyGameItem.
     */
    class GameOption {
        public GameOption(String n, String g, int c) {
            this.name = n;
            this.game = g;
            this.category = c;
        }

        String name;
        String game;
        int category;
    }

    /**
     * One day's average price; date is kept from the response, while the chart places points by
     * list order.
     */
    class PricePoint {
        public PricePoint(String d, float p) {
            this.date = d;
            this.price = p;
        }
        String date;
        float price;
    }

    /**
     * Adapter for the trade-type grid, sized by typeLabels; getItem and getItemId return
     * placeholders because clicks are resolved by position alone.
     */
    class HomeTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, which is
            // acceptable for a fixed six-item grid.
            convertView = View.inflate(root.getActivity(), R.layout.item_horizonal_list, null);
            TextView selltypeTV = (TextView) convertView.findViewById(R.id.tv_home_type);

            ImageView pic = (ImageView) convertView.findViewById(R.id.img_home_type);

            selltypeTV.setText(typeLabels[position]);
            // Same position in typeIcons as in typeLabels, which relies on the two arrays staying
            // the same length.
            pic.setImageResource(typeIcons[position]);

            return convertView;
        }

    }

    /**
     * Calls createView straight away so rootView exists before the pager ever calls lazyInit.
     */
    public HomePageFragment(FragmentRoot root) {
        super(root);

        createView();
    }

    @Override
    public View createView() {
        // Inflates only on the first call and returns the cached view afterwards, so repeated
        // calls share one view tree and its bound listeners.
        if (this.rootView == null) {

            this.rootView = LayoutInflater.from(root.getActivity()).inflate(R.layout.fragment_home_pager, null);
        }

        return this.rootView;

    }

    @Override
    public void onPageSelected(int position) {

        loadUserTips();

    }

    @Override
    public void lazyInit() {
        if (!initialized) {

            initialized = true;
            // Must run first: it assigns messageTips, the selectors, the charts, seckillAction and
            // groupBuyingView, all of which the requests below write to from their callbacks.
            bindHomeViews();
            loadUserTips();
            this.initBannerDisplay();
            loadRecentOrders();
            this.initHomeBanner();
            loadSeckillState();
            loadGroupBuyingState();
            loadSupportGames();
        }
    }

    private void initHomeBanner() {
        // Price display that lives in rootView and loads its own data; lazyInit creates only one
        // because of the initialized guard.
        MarketPriceView marketPriceView = new MarketPriceView(root, rootView);
        marketPriceView.loadPrices();
    }

    // 查询团购活动状态
    private void loadGroupBuyingState() {
        // Queries the group-buy activity state; the card is shown only when status is 1 and hidden
        // for any other status.
        String url = String.format("%s/Huodong/query_tuangou_state", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 0);
        request.execute(new ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
                // On a failed request the card keeps whatever visibility the layout gave it.
                if (success) {
                    int status = JsonUtil.getInt(jsonData, "status");
                    if (status == 1) {
                        groupBuyingView.setVisibility(View.VISIBLE);

                    } else {
                        groupBuyingView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void loadSeckillState() {
        String url = String.format("%s/Huodong/query_miaosha_state", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 0);
        request.execute(new ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
                if (success) {
                    int status = JsonUtil.getInt(jsonData, "status");
                    // Status 1 shows the flash-sale section and loads its products; any other
                    // status hides it and skips the product request.
                    if (status == 1) {
                        seckillAction.setVisibility(View.VISIBLE);
                        // An empty string means no display_time parameter is sent.
                        loadSeckillProducts("");

                    } else {
                        seckillAction.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void loadSeckillProducts(String displayTime) {
        // Cleared before the request, and the adapter shares this list, so the grid may briefly
        // have no items until refreshSeckillView runs.
        this.seckillProducts.clear();

        String url = String.format("%s/Huodong/list_miaosha_products", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 0);

        // display_time is added only for a non-empty value; the only caller here passes "".
        if (displayTime.length() > 0) {
            request.addParam("display_time", displayTime);
        }
        // Caps the response at four products.
        request.addParam("max_count", "4");

        request.execute(new ResultCallback() {
            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
                if (success) {
                    try {
                        // JSONObject.get throws JSONException when items is missing; the catch
                        // keeps whatever entries were parsed before the failure.
                        JSONArray sectionItems = (JSONArray) jsonData.get("items");
                        if (sectionItems != null && sectionItems.length() > 0) {
                            for (int i = 0; i < sectionItems.length(); i++) {
                                JSONObject data = sectionItems.getJSONObject(i);

                                SeckillProduct entry = new SeckillProduct();
                                entry.title = JsonUtil.getString(data, "title");
                                entry.sellerServer = JsonUtil.getString(data, "seller_server");
                                entry.sellerRegion = JsonUtil.getString(data, "seller_region");
                                entry.discountOriginalPrice = JsonUtil.getString(data, "discount_original_price");
                                entry.unitQty = JsonUtil.getString(data, "unit_qty");
                                entry.unitName = JsonUtil.getString(data, "unit_name");
                                entry.saleType = JsonUtil.getInt(data, "sale_type");
                                entry.imageUrl = JsonUtil.getString(data, "url_image");

                                entry.unitPrice = JsonUtil.getString(data, "unit_price");
                                entry.originalPrice = JsonUtil.getString(data, "original_price");
                                entry.equivPrice = JsonUtil.getString(data, "equiv_price");

                                seckillProducts.add(entry);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on success and failure alike, so an empty or failed load still switches to
                // the empty-state layout.
                refreshSeckillView();
            }

            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }
        });
    }

    private void refreshSeckillView() {
        // Zero products swaps the grid for seckillWarmLayout; otherwise the shared list has
        // already been filled and the adapter only needs a redraw.
        int count = this.seckillProducts.size();
        if (count == 0) {
            seckillWarmLayout.setVisibility(View.VISIBLE);
            seckillGrid.setVisibility(View.GONE);
        } else {
            seckillAdapter.notifyDataSetChanged();
        }
    }

    private void loadUserTips() {
        // A logged-out user sends no request; passing null hides the badge.
        if (!(AccountManager.getLoginManager().isLoggedIn())) {
            showOrderTips((OrderTips) null);
            return;
        }

        String url = String.format("%s/user/user_tips2", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
                if (success) {
                    OrderTips ordertips = null;
                    try {
                        // If ordertips is missing, get throws before an OrderTips is created, so
                        // null reaches showOrderTips and the badge is hidden.
                        JSONObject data = (JSONObject) jsonData.get("ordertips");
                        ordertips = new OrderTips();
                        ordertips.parse(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On a failed request nothing runs here, so the badge keeps its previous
                    // state.
                    showOrderTips(ordertips);
                }
            }
        });

    }

    private void showOrderTips(OrderTips ordertips) {
        // For example, a message count of 3 shows the badge with text "3"; null or a count of 0 or
        // less hides it.
        if (ordertips != null && ordertips.getMessageCount() > 0) {
            this.messageTips.setVisibility(View.VISIBLE);
            this.messageTips.setText(ordertips.getMessageCount() + "");
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so surrounding
            // views do not shift when the count changes.
            this.messageTips.setVisibility(View.INVISIBLE);
        }
    }

    private void initBannerDisplay() {
        bannerController = new BannerPresenter(root, rootView);
        bannerController.loadBanners();
    }

    private void loadSupportGames() {
        // Every game and name list is emptied before the request, so a response always rebuilds
        // the selectors from scratch.
        this.ddGames.clear();
        this.goldGames.clear();

        this.ddGames.clear();
        this.goldGameNames.clear();
        this.ddGameNames.clear();

        String url = String.format("%s/MarketPrice/get_support_games", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.execute(new ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
                if (success) {
                    try {

                        // Gold games are parsed first; a JSONException here skips the dd section
                        // as well, because both sit in one try block.
                        JSONArray dataArray = (JSONArray) jsonData.get("gold");
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); ++i) {
                                JSONObject data = dataArray.getJSONObject(i);

                                String name = JsonUtil.getString(data, "name");
                                String game = JsonUtil.getString(data, "game");
                                int category = JsonUtil.getInt(data, "game_category");

                                GameOption entry = new GameOption(name, game, category);
                                goldGames.add(entry);

                                // The first listed game becomes the default selection, which the
                                // loaders and buy buttons then use.
                                if (i == 0) {
                                    selectedGoldGame = entry;
                                }
                            }

                        }

                        dataArray = (JSONArray) jsonData.get("dd");
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); ++i) {
                                JSONObject data = dataArray.getJSONObject(i);

                                String name = JsonUtil.getString(data, "name");
                                String game = JsonUtil.getString(data, "game");
                                int category = JsonUtil.getInt(data, "game_category");

                                GameOption entry = new GameOption(name, game, category);
                                ddGames.add(entry);
                                if (i == 0) {
                                    selectedDdGame = entry;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Names are copied in list order, so selector position i always maps to
                    // goldGames.get(i).
                    if (goldGames != null && goldGames.size() > 0) {
                        int count = goldGames.size();
                        for (int i = 0; i < count; ++i) {
                            // On an empty list, add(i, value) with i equal to the current size
                            // just appends, so the names keep the order of goldGames.
                            goldGameNames.add(i, goldGames.get(i).name);
                        }
                        goldGameSelector.setSuggestionLists(goldGameNames, null);
                    }
                    if (ddGames != null && ddGames.size() > 0) {
                        int count = ddGames.size();
                        for (int i = 0; i < count; ++i) {
                            ddGameNames.add(i, ddGames.get(i).name);
                        }
                        ddGameSelector.setSuggestionLists(ddGameNames, null);
                    }

                    // Gold chain: once the game's region data is bound, the region selector is set
                    // to its first entry and gold prices are fetched for that region.
                    loadGoldGameData(new GoldReadyListener() {
                        @Override
                        public void onReady() {
                            regionSelector.setTextFromSuggestion(0);
                            loadGoldPrices();
                        }
                    });
                    // Dd chain: once the game data is ready, the start selector is set to its
                    // first entry, the target options are narrowed to those after it, and dd
                    // prices are fetched.
                    loadDdGameData(new DdReadyListener() {
                        @Override
                        public void onReady() {
                            // No market info means there are no start or target lists to fill, so
                            // no price request is made.
                            if (currentMarketInfo != null) {
                                durationStartSelector.setTextFromSuggestion(0);
                                filterTargetOptions(0);

                                loadDdPrices();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Called by loadDdGameData once the selected game's market info has been applied to the
     * selectors.
     */
    abstract interface DdReadyListener {
        void onReady();
    }

    /**
     * Called by loadGoldGameData when its data source finishes, whether or not it succeeded.
     */
    abstract interface GoldReadyListener {
        void onReady();
    }

    private void loadDdGameData(final DdReadyListener listener) {
        // Nothing to load until the support-games response has chosen a dd game.
        if (selectedDdGame == null) {
            return;
        }
        // Fast path when the data manager already holds the game and reports load state 1: the
        // options are applied synchronously and the listener runs at once.
        if (AccountManager.getGameDataManager().getGame(selectedDdGame.game) != null
                && AccountManager.getGameDataManager().getLoadState(selectedDdGame.game) == 1) {
            loadDurationOptions(selectedDdGame.game);
            if (listener != null) {
                listener.onReady();
            }
            return;
        }

        // Captures the selection at request time so the response can tell whether the user has
        // since picked another game.
        final GameOption loadingGame = selectedDdGame;
        AccountManager.getGameDataManager().loadGame(loadingGame.game, new DataLoader.LoadListener() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onLoaded(String errorText, boolean bSuccess) {
                if (bSuccess) {
                    // Uses the game that was selected when the load started. If the user switched
                    // games in between, this result is dropped and the newer selection's own load
                    // shows its options.
                    if (loadingGame != selectedDdGame) {
                        return;
                    }
                    // The game data is now loaded, so getGame inside loadDurationOptions can
                    // return it.
                    loadDurationOptions(loadingGame.game);
                    if (listener != null) {
                        listener.onReady();
                    }
                } else {
                    // A failed load is only reported as a toast in debug builds; users see the
                    // selectors unchanged.
                    if (GameApp.isDebug()) {
                        ToastUtil.show(root.getActivity(), "数据错误");
                    }
                }
            }
        });
    }

    private void loadDurationOptions(String gameTag) {
        // Dereferences getGame's result, so callers run this only after the game data is known to
        // be loaded.
        currentMarketInfo = AccountManager.getGameDataManager().getGame(gameTag).getMarketInfo();
        if (currentMarketInfo != null) {
            regionNames = currentMarketInfo.getNames();
            ArrayList<String> regionNames2 = new ArrayList<String>();
            // Every name except the last goes to the start list; for names [A, B, C, D] the start
            // choices are [A, B, C], so every start leaves at least one later target.
            for (int i = 0; i < regionNames.size() - 1; ++i) {
                String name = regionNames.get(i);
                regionNames2.add(name);
            }
            durationStartSelector.setSuggestionLists(regionNames2, null);

            // Narrows the target list to the names after the first start option.
            filterTargetOptions(0);
        }
    }

    private void loadGoldGameData(final GoldReadyListener listener) {
        if (selectedGoldGame == null) {
            return;
        }
        // A new controller per call, so each gold game selection binds its own data source to the
        // region input.
        final AutoCompleteController newController = new AutoCompleteController();
        newController.setSource(new LoadCallback() {
            @Override
            public boolean isAvailable() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object data, boolean success) {
                if (success) {
                    // Only a successful load attaches the controller to the ed_region input that
                    // regionSelector uses.
                    newController.bindPrimaryInput(rootView, R.id.ed_region);
                }

                // Runs even on failure, so the region selector is reset and a price request is
                // still sent with whatever region text it holds.
                if (listener != null) {
                    listener.onReady();
                }
            }
        }, selectedGoldGame.game);
    }

    /**
     * Requests up to eight hot games and rebuilds hotGames in response order.
     */
    private void loadHotGames() {
        this.hotGames.clear();

        String url = String.format("%s/Product_games/list_4399_games", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.addParam("limit", "8");
        request.execute(new ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
                if (success) {
                    try {
                        JSONArray items = (JSONArray) jsonData.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject data = items.getJSONObject(i);

                                String title = JsonUtil.getString(data, "name");
                                String logo = JsonUtil.getString(data, "logo");
                                String gameUrl = JsonUtil.getString(data, "url");
                                String gameType = JsonUtil.getString(data, "game_type");
                                String playCount = JsonUtil.getString(data, "play_count");
                                int gameId = JsonUtil.getInt(data, "id");

                                HotGame game = new HotGame(title, logo, gameUrl, gameType, playCount, gameId);
                                hotGames.add(game);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Called on success and failure alike, so the grid reflects the cleared list even
                // when the request fails.
                gameListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadDdPrices() {
        // Cleared before any early return, so the history is empty whenever no request is made.
        this.ddPriceHistory.clear();
        if (selectedDdGame == null) {
            return;
        }

        String url = null;
        // Only the glory and lol tags have a dd price endpoint; any other game returns without a
        // request and leaves the chart as it was.
        if (selectedDdGame.game.equals("glory")) {
            url = String.format("%s/MarketPrice/get_glory_market_price", MallRequest.apiUrl);
        } else if (selectedDdGame.game.equals("lol")) {
            url = String.format("%s/MarketPrice/get_lol_market_price", MallRequest.apiUrl);
        } else {
            return;
        }

        MallRequest request = new MallRequest(url, 0);
        // from_date is today minus seven days in yyyyMMdd form, matching the seven-day window that
        // buildPriceChartData draws.
        String startDate = DateFormatter.formatDaysFromToday("yyyyMMdd", -7);
        request.addParam("from_date", startDate);
        // The start and target values are taken from the selector text as it is shown, so the
        // selectors must be filled before this runs.
        request.addParam("start_duanwei", durationStartSelector.getText().toString());
        request.addParam("target_duanwei", durationTargetSelector.getText().toString());
        request.execute(new ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
                if (success) {
                    try {
                        JSONArray dataArray = (JSONArray) jsonData.get("items");
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); ++i) {
                                JSONObject data = dataArray.getJSONObject(i);
                                String date = JsonUtil.getString(data, "date");
                                float price = JsonUtil.getFloat(data, "avg_price");

                                PricePoint point = new PricePoint(date, price);
                                ddPriceHistory.add(point);
                            }

                            // The unit label is fixed for dd prices; the chart is only rebuilt
                            // when at least one item came back.
                            com.github.mikephil.charting.data.LineData lineData = buildPriceChartData(ddPriceHistory, 7, "单位：元");
                            bindChartData(ddChart, lineData);
                            ddChart.getData().notifyDataChanged();
                            ddChart.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error returns without touching the chart, so it keeps its
                        // previous data.
                        return;
                    }
                } else {
                    // A failed request draws an empty seven-day chart with a blank unit label
                    // instead of leaving old prices visible.
                    ddPriceHistory.clear();
                    com.github.mikephil.charting.data.LineData lineData = buildPriceChartData(ddPriceHistory, 7, "");
                    bindChartData(ddChart, lineData);
                    ddChart.getData().notifyDataChanged();
                    ddChart.notifyDataSetChanged();
                }

            }
        });
    }

    private void loadGoldPrices() {
        this.goldPriceHistory.clear();
        if (selectedGoldGame == null) {
            return;
        }

        String url = null;
        {
            url = String.format("%s/MarketPrice/get_gold_market_price", MallRequest.apiUrl);
        }

        MallRequest request = new MallRequest(url, 0);
        // Same seven-day window as the dd chart, so both charts cover the same days.
        String startDate = DateFormatter.formatDaysFromToday("yyyyMMdd", -7);
        request.addParam("from_date", startDate);
        request.addParam("game", selectedGoldGame.game);
        // The region filter is the region selector's current text.
        request.addParam("region", regionSelector.getText().toString());
        request.execute(new ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
                if (success) {
                    try {
                        JSONArray dataArray = (JSONArray) jsonData.get("items");
                        if (dataArray != null && dataArray.length() > 0) {
                            String unitName = "";
                            for (int i = 0; i < dataArray.length(); ++i) {
                                JSONObject data = dataArray.getJSONObject(i);
                                String date = JsonUtil.getString(data, "date");
                                float price = JsonUtil.getFloat(data, "avg_price");

                                // The unit comes from the first item that has a non-empty
                                // unit_name; later items do not override it.
                                if (unitName.length() == 0) {
                                    unitName = JsonUtil.getString(data, "unit_name");
                                }

                                PricePoint point = new PricePoint(date, price);
                                goldPriceHistory.add(point);

                            }

                            // For example, unit_name "金" becomes "单位：金"; when no item had a unit
                            // the label stays empty.
                            if (unitName.length() > 0) {
                                unitName = "单位：" + unitName;
                            }
                            com.github.mikephil.charting.data.LineData lineData = buildPriceChartData(goldPriceHistory, 7, unitName);
                            bindChartData(goldChart, lineData);
                            goldChart.getData().notifyDataChanged();
                            goldChart.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    goldPriceHistory.clear();
                    com.github.mikephil.charting.data.LineData lineData = buildPriceChartData(goldPriceHistory, 7, "");
                    bindChartData(goldChart, lineData);
                    goldChart.getData().notifyDataChanged();
                    goldChart.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Applies the shared look to both price charts.
     */
    @SuppressWarnings("deprecation")
    private void styleChart(LineChart chart) {

        // Called once per chart from bindHomeViews; the data is attached later by bindChartData.
        chart.setDrawBorders(false);
        // no description text
        chart.setDescription("");

        // The description text is what the chart shows while it has no data.
        chart.setNoDataTextDescription("暂无数据");
        chart.setNoDataText("");
        // disable the grid background
        chart.setDrawGridBackground(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // Only the left axis is kept, and its labels, grid lines and axis line are all hidden, so
        // it serves solely to scale the values.
        chart.getAxisRight().setEnabled(false);
        com.github.mikephil.charting.components.YAxis yAxis = chart.getAxisLeft();
        yAxis.setEnabled(true);
        yAxis.setDrawLabels(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        // Not starting at zero lets the line fill the chart height, since day-to-day prices vary
        // little compared with their size.
        yAxis.setStartAtZero(false);
        // Adds 20 percent of the value range above and below the line so points and value labels
        // are not clipped at the edges.
        yAxis.setSpaceTop(20f);
        yAxis.setSpaceBottom(20f);

        com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(0xFF6E7996);
        // Keeps the first and last day labels inside the chart bounds instead of cutting them in
        // half.
        xAxis.setAvoidFirstLastClipping(true);

        chart.setPinchZoom(true);

        // set the background color
        chart.setBackgroundColor(0xFFFFFFFF);

        com.github.mikephil.charting.components.Legend l = chart.getLegend();
        l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.SQUARE);
        l.setFormSize(6f);
        l.setTextColor(0xFF6E7996);

    }

    private void bindChartData(LineChart chart, com.github.mikephil.charting.data.LineData data) {
        // buildPriceChartData always puts exactly one data set in, so index 0 is the price line.
        com.github.mikephil.charting.data.LineDataSet set1 = data.getDataSetByIndex(0);

        if (data != null) {
            set1.setLineWidth(1.75f);
            set1.setCircleRadius(3f);

            set1.setHighLightColor(0xff00ff00);
            set1.setCircleColor(0xFF0099FF);
            set1.setCircleColorHole(0xFFCC3366);
            set1.setValueTextSize(6f);
            set1.setColor(0xff00ff00);
            set1.setValueTextColor(0xff00ff00);

            // set data
            chart.setData(data);

            // Every call replaces the chart data and replays a 2500 ms sweep along the x axis, so
            // each selector change animates again.
            chart.animateX(2500);
        }
    }

    /**
     * Builds a chart with one x label per day and places up to days points against the most recent
     * labels.
     */
    private com.github.mikephil.charting.data.LineData buildPriceChartData(ArrayList<PricePoint> data, int days, String unit) {
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < days; ++i) {
            // For days = 7, i = 0 labels the day seven days before today and i = 6 labels
            // yesterday, each formatted as day of month.
            String day = DateFormatter.formatDaysFromToday("dd日", -(days - i));
            xVals.add(day);
        }

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        // At most days points are drawn; with 9 prices and days = 7 only the first seven list
        // entries are used.
        int dataCount = Math.min(data.size(), days);

        for (int i = 0; i < (days - dataCount); ++i) {
        }
        // 数据靠右对齐到最近的日期
        for (int i = 0; i < dataCount; ++i) {
            PricePoint model = data.get(i);
            float price = model.price;
            // Offset example: with 5 prices and days = 7 the offset is 2, so the points sit at x
            // indexes 2 to 6 and the two earliest days stay empty.
            yVals1.add(new Entry(price, (days - dataCount) + i));
        }

        // The legend shows the unit label followed by a fixed note, even when the unit is empty.
        com.github.mikephil.charting.data.LineDataSet set1 = new com.github.mikephil.charting.data.LineDataSet(yVals1, unit + " (数据仅供参考)");
        ArrayList<com.github.mikephil.charting.data.LineDataSet> datasets = new ArrayList<com.github.mikephil.charting.data.LineDataSet>();
        datasets.add(set1); // add the datasets

        // create a data object with the datasets
        com.github.mikephil.charting.data.LineData ld = new com.github.mikephil.charting.data.LineData(xVals, datasets);
        return ld;

    }

    /**
     * Tapping the group-buy card opens the seckill page with action type 2.
     */
    private void bindGroupBuyingView() {
        this.groupBuyingView = (CornersLinearLayout) rootView.findViewById(R.id.cll_groupBuying);
        this.groupBuyingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSeckillPage(2);
            }
        });
    }

    /**
     * One destination for both the flash-sale and group-buy sections; the type extra tells the
     * opened fragment which to show.
     */
    private void openSeckillPage(int type) {
        Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), SeckillFragment.class.getName());
        intent.putExtra("Seckill_Action_Type", type);
        root.startActivity(intent);
    }

    /**
     * The section card and every product tile open the same page with type 1, whichever product is
     * tapped.
     */
    private void bindSeckillViews() {
        this.noSeckillLayout = (LinearLayout) rootView.findViewById(R.id.ll_noSeckill);
        this.seckillWarmLayout = (LinearLayout) rootView.findViewById(R.id.ll_seckillWarm);
        this.seckillAction = rootView.findViewById(R.id.homeSeckillAction);
        this.seckillAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSeckillPage(1);
            }
        });
        this.seckillGrid = (GridViewForScrollView) rootView.findViewById(R.id.gridViewSeckillAction);
        // The adapter receives the seckillProducts instance itself, which is why that list is only
        // ever changed in place.
        this.seckillAdapter = new SeckillAdapter(root.getActivity(), seckillProducts);
        this.seckillGrid.setAdapter(this.seckillAdapter);
        this.seckillGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSeckillPage(1);
            }
        });
    }

    /**
     * Binds every view this fragment touches and attaches click and selection handlers; it holds
     * no data and sends no request of its own.
     */
    private void bindHomeViews() {

        // 新增快捷
        ImageView iv_newDaiLian = (ImageView) rootView.findViewById(R.id.iv_newDaiLian);
        ImageView iv_newJinBi = (ImageView) rootView.findViewById(R.id.iv_newJinBi);
        ImageView iv_newPlay = (ImageView) rootView.findViewById(R.id.iv_newPlay);
        ImageView iv_newZhangHao = (ImageView) rootView.findViewById(R.id.iv_newZhangHao);
        // These quick-entry images are all handled by onClick, which tells them apart by view id.
        iv_newDaiLian.setOnClickListener(this);
        iv_newJinBi.setOnClickListener(this);
        iv_newPlay.setOnClickListener(this);
        iv_newZhangHao.setOnClickListener(this);

        ImageView iv_newWuPin = (ImageView) rootView.findViewById(R.id.iv_newWuPin);
        ImageView iv_newShouChongHao = (ImageView) rootView.findViewById(R.id.iv_newShouChongHao);
        ImageView iv_newDianJuan = (ImageView) rootView.findViewById(R.id.iv_newDianJuan);
        ImageView iv_newDianKa = (ImageView) rootView.findViewById(R.id.iv_newDianKa);
        iv_newWuPin.setOnClickListener(this);
        iv_newShouChongHao.setOnClickListener(this);
        iv_newDianJuan.setOnClickListener(this);
        iv_newDianKa.setOnClickListener(this);

        // Must run before loadSeckillState and loadGroupBuyingState, whose callbacks write to the
        // views bound here.
        bindSeckillViews();
        bindGroupBuyingView();

        // 外设
        this.peripheralGrid = (GridViewForScrollView) rootView.findViewById(R.id.gridViewGamePeripheralType);
        AccessoryAdapter accessoryAdapter = new AccessoryAdapter(root.getActivity());
        peripheralGrid.setAdapter(accessoryAdapter);

        // Attaches the category click mapping to the peripheral grid just given its adapter.
        this.bindPeripheralCategoryClicks();

        newOrderFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        finishFlipper = (ViewFlipper) rootView.findViewById(R.id.finishFlipper);
        wPFlipper = (ViewFlipper) rootView.findViewById(R.id.wPFlipper);

        TextView tk_customerSever = (TextView) rootView.findViewById(R.id.tv_customerSever);
        TextView tv_message = (TextView) rootView.findViewById(R.id.tv_message);
        // Kept as a field because loadUserTips updates it on every page selection, not only during
        // setup.
        this.messageTips = (TextView) rootView.findViewById(R.id.tv_message_tips);
        tk_customerSever.setOnClickListener(this);
        tv_message.setOnClickListener(this);

        ImageView iv_homeGolden = (ImageView) rootView.findViewById(R.id.iv_homeGolden);
        ImageView iv_homeDD = (ImageView) rootView.findViewById(R.id.iv_homeDD);
        iv_homeGolden.setOnClickListener(this);
        iv_homeDD.setOnClickListener(this);

        TextView tv_playTrain = (TextView) rootView.findViewById(R.id.tv_playTrain);
        TextView tv_firstNum = (TextView) rootView.findViewById(R.id.tv_firstNum);
        TextView tv_recharge = (TextView) rootView.findViewById(R.id.tv_recharge);
        TextView tv_propDeal = (TextView) rootView.findViewById(R.id.tv_propDeal);
        TextView tv_accountDeal = (TextView) rootView.findViewById(R.id.tv_accountDeal);
        TextView tv_dianshu = (TextView) rootView.findViewById(R.id.tv_dianshu);

        TextView tv_share = (TextView) rootView.findViewById(R.id.tv_share);
        // The share entry has its own listener instead of going through the shared onClick switch.
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.startWithFragment(root.getActivity(),
                        ShareMakeMoneyFragment.class.getName());
            }
        });

        tv_playTrain.setOnClickListener(this);
        tv_firstNum.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        tv_propDeal.setOnClickListener(this);
        tv_accountDeal.setOnClickListener(this);
        tv_dianshu.setOnClickListener(this);

        TextView tv_buyGolden = (TextView) rootView.findViewById(R.id.tv_buyGolden);
        TextView tv_buyDDLOL = (TextView) rootView.findViewById(R.id.tv_buyDDLOL);
        tv_buyGolden.setOnClickListener(this);
        tv_buyDDLOL.setOnClickListener(this);

        LinearLayout ll_lookAllSide = (LinearLayout) rootView.findViewById(R.id.ll_lookAllSide);
        ll_lookAllSide.setOnClickListener(this);

        LinearLayout ll_lookAllPeripheral = (LinearLayout) rootView.findViewById(R.id.ll_lookAllPeripheral);
        ll_lookAllPeripheral.setOnClickListener(this);

        LinearLayout ll_onlineAllGame = (LinearLayout) rootView.findViewById(R.id.ll_onlineAllGame);
        ll_onlineAllGame.setOnClickListener(this);

        LinearLayout ll_ddGame = (LinearLayout) rootView.findViewById(R.id.ll_ddGame);
        LinearLayout ll_goldGame = (LinearLayout) rootView.findViewById(R.id.ll_goldenGame);

        goldChart = (LineChart) rootView.findViewById(R.id.linechartGolden);
        ddChart = (LineChart) rootView.findViewById(R.id.linechartDD);
        // Both charts get the same look; their data comes later from the price loaders.
        styleChart(ddChart);
        styleChart(goldChart);

        // 选择起始段位
        durationStartSelector = (SuperAutoComplete) rootView.findViewById(R.id.ed_startduanwei);
        // The start, target, dd game, gold game and region selectors are all set up the same way:
        // key listener cleared, full list always shown, first suggestion applied and drop-down
        // width tied to the enclosing card.
        durationStartSelector.clearKeyListener();
        durationStartSelector.setShowAllListAlways(true);

        durationStartSelector.setTextFromSuggestion(0);
        durationStartSelector.setDropDownRefWidthView(ll_ddGame);

        // Picking a start value first narrows the target list, so the target text is valid before
        // loadDdPrices reads it.
        durationStartSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View childView, int position, long arg3) {
                filterTargetOptions(position);
                loadDdPrices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        durationTargetSelector = (SuperAutoComplete) rootView.findViewById(R.id.ed_targetduanwei);
        durationTargetSelector.clearKeyListener();
        durationTargetSelector.setShowAllListAlways(true);
        durationTargetSelector.setTextFromSuggestion(0);
        durationTargetSelector.setDropDownRefWidthView(ll_ddGame);
        // A new target value only needs the dd prices fetched again.
        durationTargetSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View childView, int position, long arg3) {
                loadDdPrices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 选择代练游戏
        ddGameSelector = (SuperAutoComplete) rootView.findViewById(R.id.ed_ddGameName);
        ddGameSelector.clearKeyListener();
        ddGameSelector.setShowAllListAlways(true);
        ddGameSelector.setTextFromSuggestion(0);
        ddGameSelector.setDropDownRefWidthView(ll_ddGame);
        ddGameSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View childView, int position, long arg3) {
                // The position indexes ddGames directly because ddGameNames was built in the same
                // order.
                if (ddGames != null && ddGames.size() > 0) {
                    // Updating the selection before loading is what lets an older pending load
                    // detect that it is stale and drop its result.
                    selectedDdGame = ddGames.get(position);
                    loadDdGameData(new DdReadyListener() {
                        @Override
                        public void onReady() {
                            if (currentMarketInfo != null) {
                                durationStartSelector.setTextFromSuggestion(0);
                                filterTargetOptions(0);
                                loadDdPrices();

                            }
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 金币游戏选择
        goldGameSelector = (SuperAutoComplete) rootView.findViewById(R.id.ed_selectGolenGame);
        goldGameSelector.clearKeyListener();
        goldGameSelector.setShowAllListAlways(true);
        goldGameSelector.setTextFromSuggestion(0);
        goldGameSelector.setDropDownRefWidthView(ll_goldGame);
        // Switching the gold game rebinds region data, resets the region to its first entry and
        // refetches gold prices.
        goldGameSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View childView, int position, long arg3) {
                if (goldGames != null && goldGames.size() > 0) {
                    selectedGoldGame = goldGames.get(position);
                    loadGoldGameData(new GoldReadyListener() {
                        @Override
                        public void onReady() {
                            regionSelector.setTextFromSuggestion(0);
                            loadGoldPrices();
                        }
                    });

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 区
        regionSelector = (SuperAutoComplete) rootView.findViewById(R.id.ed_region);
        regionSelector.clearKeyListener();
        regionSelector.setShowAllListAlways(true);
        regionSelector.setTextFromSuggestion(0);
        regionSelector.setDropDownRefWidthView(ll_goldGame);
        // Picking a region refetches gold prices using the region text.
        regionSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View childView, int position, long arg3) {
                loadGoldPrices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Lays the trade-type grid out as one horizontal row, sizing it from the screen density so it
     * can scroll sideways.
     */
    private void bindTypeGrid() {
        GridView tradeTypeGrid = (GridView) rootView.findViewById(R.id.horizontal_gridview);
        int size = typeIcons.length;
        DisplayMetrics dm = new DisplayMetrics();
        root.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        // Width is count × 65 dp; for six types at density 2.0 that is 6 × 65 × 2 = 780 px, with
        // 60 × 2 = 120 px columns and 5 px spacing.
        tradeTypeGrid.setLayoutParams(new LinearLayout.LayoutParams((int) (size * 65 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        tradeTypeGrid.setColumnWidth((int) (60 * density));
        tradeTypeGrid.setHorizontalSpacing(5);
        tradeTypeGrid.setStretchMode(GridView.NO_STRETCH);
        tradeTypeGrid.setNumColumns(size); // 设置列数量=列表集合数
        tradeTypeGrid.setAdapter(new HomeTypeAdapter());
        tradeTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), GamesFragment.class.getName());
                // Positions follow typeLabels order: 0 and 3 open their own fragments, while 1, 2,
                // 4 and 5 open the game list with saleType 3, 2, 5 and 4.
                switch (position) {
                    case 1:
                        // 账号
                        intent.putExtra("saleType", 3);
                        root.startActivity(intent);
                        break;
                    case 2:
                        // 物品/道具
                        intent.putExtra("saleType", 2);
                        root.startActivity(intent);
                        break;
                    case 3:
                        // 首充号
                        CommonFragmentActivity.startWithFragment(root.getActivity(),
                                FirstFlushFragment.class.getName());
                        break;
                    case 0:
                        // 陪玩陪练
                        CommonFragmentActivity.startWithFragment(root.getActivity(),
                                PlayWithPartnersFragment.class.getName());
                        break;
                    case 4:
                        // 点券
                        intent.putExtra("saleType", 5);
                        root.startActivity(intent);
                        break;
                    case 5:
                        // 点卡
                        intent.putExtra("saleType", 4);
                        root.startActivity(intent);
                        break;
                }
            }
        });

    }

    /**
     * Fills the scrolling marquee with six icon and label rows; the two arrays are parallel and
     * must stay the same length.
     */
    private void bindMarquee() {
        int[] icons = {R.drawable.homepage_play, R.drawable.homepage_pointnum,
                R.drawable.homepage_firstnum, R.drawable.homepage_pointcoupon, R.drawable.homepage_prodeal,
                R.drawable.homepage_accountdeal};
        String[] typeText = {"陪玩陪练", "点数", "首充号", "点券", "道具交易", "账号交易"};
        ImageMarquee marquee = (ImageMarquee) rootView.findViewById(R.id.marqueeImageView);
        // Each row is inflated from the same item layout and added to the marquee in array order.
        for (int i = 0; i < icons.length; i++) {
            View view = View.inflate(this.root.getContext(), R.layout.item_goodstype_detail, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_goodsType);
            TextView textview = (TextView) view.findViewById(R.id.tv_goodsType);
            imageView.setImageResource(icons[i]);
            textview.setText(typeText[i]);
            marquee.addItem(view);
        }
        marquee.setScrollSpeed(8); // 设置滚动速度
        marquee.setScrollDirection(2); // 设置滚动方向
        marquee.setViewMargin(10); // 设置间距
        marquee.startScroll();

    }

    /**
     * Offers as targets only the names after the chosen start; for names [A, B, C, D] and start 1
     * the targets are [C, D].
     */
    private void filterTargetOptions(int startPosition) {
        int count = regionNames.size();
        String oldValue = durationTargetSelector.getText().toString();
        ArrayList<String> targetOptions = new ArrayList<String>();
        // The current target text is kept when it is still among the new options; otherwise the
        // first option is applied, so with old text B and start 1 the target becomes C.
        boolean bChanged = true;
        for (int i = startPosition + 1; i < count; ++i) {
            String name = regionNames.get(i);
            if (oldValue.equals(name)) {
                bChanged = false;
            }
            targetOptions.add(name);
        }

        // An empty option list, when the start is the last name, leaves the previous target
        // suggestions in place.
        if (targetOptions.size() > 0) {
            durationTargetSelector.setSuggestionLists(targetOptions, null);
            if (bChanged) {
                durationTargetSelector.setTextFromSuggestion(0);
            }
        }
    }

    private void bindSideCategoryClicks() {
        sideCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = CommonFragmentActivity.createIntent(root.getActivity(),
                        HomeSideFragment.class.getName());
                // Positions 0 to 3 map to mode 1 with categories 1100, 1200, 1300 and 1400.
                if (position == 0) {
                    intent.putExtra("modeType", 1);
                    intent.putExtra("category", 1100);
                } else if (position == 1) {
                    intent.putExtra("modeType", 1);
                    intent.putExtra("category", 1200);

                } else if (position == 2) {
                    intent.putExtra("modeType", 1);
                    intent.putExtra("category", 1300);
                } else if (position == 3) {
                    intent.putExtra("modeType", 1);
                    intent.putExtra("category", 1400);
                }
                // Any other position still opens the side fragment, only without mode and category
                // extras.
                root.startActivity(intent);

            }
        });
    }

    private void bindPeripheralCategoryClicks() {
        peripheralGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = CommonFragmentActivity.createIntent(root.getActivity(),
                        HomeSideFragment.class.getName());

                // Positions 0 to 3 map to mode 2 with categories 2300, 2400, 2600 and 2700; other
                // positions open without extras.
                if (position == 0) {
                    intent.putExtra("modeType", 2);
                    intent.putExtra("category", 2300);
                } else if (position == 1) {
                    intent.putExtra("modeType", 2);
                    intent.putExtra("category", 2400);

                } else if (position == 2) {
                    intent.putExtra("modeType", 2);
                    intent.putExtra("category", 2600);
                } else if (position == 3) {
                    intent.putExtra("modeType", 2);
                    intent.putExtra("category", 2700);
                }
                root.startActivity(intent);

            }
        });
    }

    private void bindSideTypeClicks() {
        sideTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = CommonFragmentActivity.createIntent(root.getActivity(),
                        HomeSideFragment.class.getName());

                // Positions 0 and 1 map to mode 2 with categories 2100 and 2200; other positions
                // open without extras.
                if (position == 0) {
                    intent.putExtra("modeType", 2);
                    intent.putExtra("category", 2100);
                } else if (position == 1) {
                    intent.putExtra("modeType", 2);
                    intent.putExtra("category", 2200);

                }
                root.startActivity(intent);

            }
        });
    }

    private void bindOtherCategoryClicks() {
        otherCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = CommonFragmentActivity.createIntent(root.getActivity(),
                        HomeSideFragment.class.getName());
                // Positions 0 and 1 map to mode 1 with categories 1600 and 1500, in that order.
                if (position == 0) {
                    intent.putExtra("modeType", 1);
                    intent.putExtra("category", 1600);
                } else if (position == 1) {
                    intent.putExtra("modeType", 1);
                    intent.putExtra("category", 1500);

                }
                root.startActivity(intent);

            }
        });
    }

    private void bindHotGameClicks() {
        hotGameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tap is reported for the game's id before its url is opened, and nothing
                // happens while the list is empty.
                if (hotGames != null && hotGames.size() > 0) {
                    reportGameClick(hotGames.get(position).gameId);
                    CommonUtils.openUrl(root.getActivity(), root, hotGames.get(position).url);
                }
            }
        });
    }

    /**
     * Sends the tapped game's id and ignores the response; the empty onResult means a failed
     * report has no visible effect.
     */
    private void reportGameClick(int gameId) {
        String url = String.format("%s/Product_games/click_game", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.addParam("id", gameId + "");
        request.execute(new ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
            }
        });
    }

    private void loadRecentOrders() {
        this.recentOrders.clear();
        this.finishstOrders.clear();
        this.wpOrders.clear();

        String url = String.format("%s/home/get_recent_orders_by_home", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.execute(new ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
                if (success) {
                    try {
                        // Each key sits in its own try block, so a missing items_dd_finish or
                        // items_wp key does not stop the other lists from being filled.
                        JSONArray items = (JSONArray) jsonData.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject model = items.getJSONObject(i);

                                String title = JsonUtil.getString(model, "title");
                                String subTitle = JsonUtil.getString(model, "sub_title");

                                RecentOrder order = new RecentOrder(title, subTitle);
                                recentOrders.add(order);

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray items = (JSONArray) jsonData.get("items_dd_finish");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject model = items.getJSONObject(i);

                                String title = JsonUtil.getString(model, "title");
                                String subTitle = JsonUtil.getString(model, "sub_title");

                                RecentOrder order = new RecentOrder(title, subTitle);
                                finishstOrders.add(order);

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray items = (JSONArray) jsonData.get("items_wp");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject model = items.getJSONObject(i);

                                String title = JsonUtil.getString(model, "title");
                                String subTitle = JsonUtil.getString(model, "sub_title");

                                RecentOrder order = new RecentOrder(title, subTitle);
                                wpOrders.add(order);

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs only after a successful response; on failure the flippers keep whatever
                    // rows they already have.
                    fillRealtimeFlippers();
                }
            }
        });

    }

    /**
     * Appends one inflated row per order, showing only its title; the rows are added to the
     * flippers, not set in place of existing ones.
     */
    private void fillRealtimeFlippers() {
        for (int i = 0; i < recentOrders.size(); ++i) {
            View view = View.inflate(this.root.getContext(), R.layout.item_realtime_flipper, null);
            TextView contentTextview = (TextView) view.findViewById(R.id.tv_content);
            contentTextview.setText(recentOrders.get(i).title);
            newOrderFlipper.addView(view);
        }

        for (int i = 0; i < finishstOrders.size(); ++i) {
            View view = View.inflate(this.root.getContext(), R.layout.item_realtime_flipper, null);
            TextView contentTextview = (TextView) view.findViewById(R.id.tv_content);
            contentTextview.setText(finishstOrders.get(i).title);
            finishFlipper.addView(view);
        }

        for (int i = 0; i < wpOrders.size(); ++i) {
            View view = View.inflate(this.root.getContext(), R.layout.item_realtime_flipper, null);
            TextView contentTextview = (TextView) view.findViewById(R.id.tv_content);
            contentTextview.setText(wpOrders.get(i).title);
            wPFlipper.addView(view);
        }

    }

    /**
     * Handles every tile registered with this listener, choosing the destination by view id.
     */
    @Override
    public void onClick(View view) {
        // Created up front for the game-list cases; cases that go elsewhere either ignore it or
        // assign a new intent.
        Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), GamesFragment.class.getName());
        switch (view.getId()) {
            case R.id.tv_customerSever: // 客服
                contactCustomerService();
                break;
            case R.id.tv_message: // 消息
                Intent systemintent = CommonFragmentActivity.createIntent(root.getActivity(),
                        SystemMessagesConversationsFragment.class.getName());
                root.startActivity(systemintent);
                break;
            // 新增快捷
            case R.id.iv_newDaiLian: // 代练
                // Game-list saleType values used here: 0 gold, 1 dd, 2 items, 3 accounts, and 4 or
                // 5 for the two card and point entries.
                intent.putExtra("saleType", 1);
                root.startActivity(intent);
                break;
            case R.id.iv_newJinBi: // 金币
                intent.putExtra("saleType", 0);
                root.startActivity(intent);
                break;
            case R.id.iv_newPlay: // 陪玩
                CommonFragmentActivity.startWithFragment(root.getActivity(), PlayWithPartnersFragment.class.getName());
                break;
            case R.id.iv_newZhangHao: // 账号
                intent.putExtra("saleType", 3);
                root.startActivity(intent);
                break;
            case R.id.iv_homeGolden: // 金币
                intent.putExtra("saleType", 0);
                root.startActivity(intent);
                break;
            case R.id.iv_homeDD: // 代练
                intent.putExtra("saleType", 1);
                root.startActivity(intent);
                break;
            case R.id.iv_newWuPin: // 物品
                intent.putExtra("saleType", 2);
                root.startActivity(intent);
                break;
            case R.id.iv_newShouChongHao: // 首充号
                CommonFragmentActivity.startWithFragment(root.getActivity(), FirstFlushFragment.class.getName());
                break;
            case R.id.iv_newDianJuan: // 点券
                intent.putExtra("saleType", 5);
                root.startActivity(intent);
                break;
            case R.id.iv_newDianKa: // 点卡
                intent.putExtra("saleType", 4);
                root.startActivity(intent);
                break;
            case R.id.tv_playTrain: // 陪玩陪练
                CommonFragmentActivity.startWithFragment(root.getActivity(), PlayWithPartnersFragment.class.getName());
                break;
            case R.id.tv_accountDeal: // 账号交易
                intent.putExtra("saleType", 3);
                root.startActivity(intent);
                break;
            case R.id.tv_propDeal: // 道具交易
                intent.putExtra("saleType", 2);
                root.startActivity(intent);
                break;
            case R.id.tv_firstNum: // 首充号
                CommonFragmentActivity.startWithFragment(root.getActivity(), FirstFlushFragment.class.getName());
                break;
            case R.id.tv_dianshu: // 点数
                intent.putExtra("saleType", 5);
                root.startActivity(intent);
                break;
            case R.id.tv_recharge: // 充值
                intent.putExtra("saleType", 4);
                root.startActivity(intent);
                break;
            case R.id.tv_buyGolden: // 购买金币
                // The buy buttons work only after the support-games response has chosen a game;
                // before then the tap does nothing.
                if (selectedGoldGame != null) {
                    buyGameItem(selectedGoldGame.game, selectedGoldGame.category, 0);
                }
                break;
            case R.id.tv_buyDDLOL: // 购买代练
                if (selectedDdGame != null) {
                    buyGameItem(selectedDdGame.game, selectedDdGame.category, 1);
                }

                break;
            case R.id.ll_lookAllSide: // 侧边-查看全部
                // The see-all entries open the side fragment on the first category of their
                // section: 1100 for mode 1 and 2100 for mode 2.
                intent = CommonFragmentActivity.createIntent(root.getActivity(), HomeSideFragment.class.getName());
                intent.putExtra("modeType", 1);
                intent.putExtra("category", 1100);
                root.startActivity(intent);
                break;

            case R.id.ll_lookAllPeripheral: // 外设-查看全部
                intent = CommonFragmentActivity.createIntent(root.getActivity(), HomeSideFragment.class.getName());
                intent.putExtra("modeType", 2);
                intent.putExtra("category", 2100);
                root.startActivity(intent);
                break;

            case R.id.ll_onlineAllGame: // 全部在线游戏
                intent = CommonFragmentActivity.createIntent(root.getActivity(), OnLineAllGameFragment.class.getName());
                root.startActivity(intent);
                break;

        }

    }

    /**
     * Opens the auction list for a game, loading the game's data first when the data manager does
     * not hold it yet.
     */
    private void buyGameItem(final String game, final int category, final int saleType) {
        // Both lookups must find the game for the fast path; otherwise the data is loaded and the
        // list opens only on success.
        if (AccountManager.getGameDataManager().getGame(game) != null
                && AccountManager.getGameDataManager().findGame(game) != null) {
            // The saleType goes into openAuctionList's second parameter, which is sent as
            // SALE_TYPE_EXTRA.
            openAuctionList(game, saleType);
        } else {
            // 无数据
            AccountManager.getGameDataManager().loadGame(game, new DataLoader.LoadListener() {

                @Override
                public boolean isAlive() {
                    return root.isViewAlive();
                }

                @Override
                public void onLoaded(String errorText, boolean bSuccess) {
                    if (bSuccess) {
                        openAuctionList(game, saleType);
                    } else {
                        if (GameApp.isDebug()) {
                            ToastUtil.show(root.getActivity(), "数据错误");
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the auction-list fragment with the game tag and sale type passed as extras.
     */
    private void openAuctionList(String gameName, int category) {
        Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), GameAuctionsFragment.class.getName());
        intent.putExtra(GameAuctionsFragment.GAME_TAG_EXTRA, gameName);
        intent.putExtra(GameAuctionsFragment.SALE_TYPE_EXTRA, category);
        root.startActivity(intent);
    }

    // 联系客服
    private void contactCustomerService() {
        // Fetches the contact details and shows msg_content in a confirm dialog; confirming opens
        // a link built from qq_url.
        String url = String.format("%s/appqq/get_kefu_qq_group", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.execute(new ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject jsonData, boolean success) {
                if (success) {
                    String qq_group = JsonUtil.getString(jsonData, "qq_group");
                    String msg_title = JsonUtil.getString(jsonData, "msg_title");
                    String msg_content = JsonUtil.getString(jsonData, "msg_content");
                    final String qq_url = JsonUtil.getString(jsonData, "qq_url");
                    // qq_url is final so the dialog's listener can use it after this callback has
                    // returned.
                    ConfirmDialog dialog = new ConfirmDialog(root.getActivity(),
                            msg_content, new ConfirmListener() {

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            openQqUrl(qq_url);
                        }
                    });
                    // The dialog is shown against rootView, so the fragment's view must still be
                    // attached.
                    dialog.show(rootView);
                } else {
                    // Failures show the server message when there is one, otherwise errorText or
                    // the default text, as chosen by MallRequest.getMessage.
                    String errorHint = MallRequest.getMessage(jsonData, errorText, "未知错误");
                    ToastUtil.show(root.getActivity(), errorHint);
                }
            }
        });
    }

    /**
     * Returns true only when startActivity did not throw; any exception leaves the result false.
     */
    public boolean openQqUrl(String qq_url) {
        boolean retVal = false;
        Intent intent = new Intent();
        // The value from qq_url is appended as is to the end of a fixed URI prefix.
        intent.setData(Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + qq_url));
        // startActivity throws when no installed app can handle the URI, so the call is wrapped
        // and the failure is reported only through the return value.
        try {
            root.startActivity(intent);
            retVal = true;
        } catch (Exception e) {
            // 未安装手Q或版本不支持时忽略
        }

        return retVal;
    }

}
