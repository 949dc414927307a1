/*
 * Drives a game-currency search panel whose inputs and search action depend on config.buyFunc. For
 * seller searches ("BuyMallDS" or "BuyDS"), the user picks whether to buy by money amount or by
 * quantity and then enters a number. The server's minimum purchase for the current game, region,
 * server and way is fetched and shown as the input hint. Each change of region, server or way
 * refetches that minimum and clears the number. The search button validates the input and calls
 * show(), which either queries goods directly or defers to the base panel; buildParams turns the
 * inputs into the filter list used by both.
 */
package com.telralor.game.ui.goodslist.search;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.data.game.GameConstants;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.goodslist.GoodsListCallback;
import com.telralor.game.ui.goodslist.GoodsQuery;
import com.telralor.game.ui.goodslist.Goods_DS_detailFragment;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.util.ViewUtil;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class GoldSearchFragment extends BaseSearchPanel {
    /**
     * Order matters: index 0 is "按金额" (by amount), which setTextFromSuggestion(0) selects by
     * default and the way listener maps to wayIndex 0; any other text counts as by quantity.
     */
    private String[] wayOptions = new String[]{"按金额", "按数量"};

    /**
     * buyWayInput, amountUnitText and numberInput are assigned only in the seller branch of
     * setupInputs, so loadMinBuy and the seller branch of buildParams rely on that branch having
     * run first.
     */
    private SuperAutoComplete buyWayInput;
    private TextView amountUnitText;
    private SuperAutoComplete numberInput;

    /**
     * Set to 0 (amount) or 1 (quantity) by the buy-way listener each time the way text changes.
     */
    private int wayIndex;

    public GoldSearchFragment(FragmentRoot root, FragmentCallbackData callbackData) {
        super(root, callbackData);
    }

    @Override
    protected View createView(LayoutInflater inflater, LinearLayout nsvc_columnLayout) {
        root.showLoading(false, false);
        return inflater.inflate(R.layout.search_gold, nsvc_columnLayout);
    }

    @Override
    protected void setupInputs() {
        super.setupInputs();
        // The faction row is shown only for games that have factions; clearKeyListener makes it
        // selectable from suggestions only, and it starts on the first faction name.
        if (AccountManager.getGameDataManager().getGame(config.game).hasZhenying()) {
            // 游戏阵营
            rootView.findViewById(R.id.game_zhenying_ll).setVisibility(View.VISIBLE);
            SuperAutoComplete gameZhenyingTV = (SuperAutoComplete) rootView.findViewById(R.id.game_zhenying_tv);
            gameZhenyingTV.setSuggestions(GameConstants.ZHENYING_NAMES, null);
            gameZhenyingTV.clearKeyListener();
            gameZhenyingTV.setTextFromSuggestion(0);
        }
        LinearLayout choose_way_ll = (LinearLayout) rootView.findViewById(R.id.search_choose_way_ll);
        LinearLayout amout_number_ll = (LinearLayout) rootView.findViewById(R.id.search_buynumber_ll);
        LinearLayout linear_searchbtn_ll = (LinearLayout) rootView.findViewById(R.id.linear_searchbtn_ll);
        // An empty themeColor falls back to black; a non-empty value must be a colour string that
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        if (config.themeColor.length() > 0) {
            linear_searchbtn_ll.setBackgroundColor(Color.parseColor(config.themeColor));
            rootView.findViewById(R.id.search_btn).setBackgroundColor(Color.parseColor(config.themeColor));
        }else{
            linear_searchbtn_ll.setBackgroundColor(Color.parseColor("#000000"));
            rootView.findViewById(R.id.search_btn).setBackgroundColor(Color.parseColor("#000000"));
        }

        // 根据购买功能处理
        String func = config.buyFunc;
        if (func.equals("BuyMallDS") || func.equals("BuyDS")) {
            // 卖家搜索
            choose_way_ll.setVisibility(View.VISIBLE);
            amout_number_ll.setVisibility(View.VISIBLE);
            // 选择购买方式
            buyWayInput = (SuperAutoComplete) rootView.findViewById(R.id.buygold_way_tv);
            // 数量，金额输入框
            numberInput = (SuperAutoComplete) rootView.findViewById(R.id.super_number_tv);
            // 单位 元 ，万金.....
            amountUnitText = (TextView) rootView.findViewById(R.id.gold_new_amount_unit);
            // 标题
            final TextView amountTile = (TextView) rootView.findViewById(R.id.tv_buyway_show);
            // 初始化购买方式
            buyWayInput.setSuggestions(wayOptions, null);
            // The default way is set before any listener is attached below, so it does not fire
            // the way watcher; loadMinBuy is therefore called explicitly right after.
            buyWayInput.setTextFromSuggestion(0);
            buyWayInput.clearKeyListener();
            // 初始化最小购买金额
            loadMinBuy();
            View searchBtn = rootView.findViewById(R.id.search_btn);
            searchBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // checkSearchInput shows its own toast and returns false when the number field
                    // is empty, so show() runs only when a number has been entered.
                    if (checkSearchInput()) {
                        if (numberInput.getText().toString().length() != 0) {
                            show();
                        } else {
                            ToastUtil.show(GoldSearchFragment.this.root.getContext(), "输入量不能为空!");
                        }
                    }
                }
            });
            // 通用处理地区，服务器更改事件
            TextWatcher doSearchWatcher = new TextWatcher() {
                // One watcher instance is shared by the region and server fields, so every text
                // change in either one sends a new minimum-purchase request.
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The minimum depends on region and server, so it is reloaded and the old
                    // number is cleared because it may no longer meet the new minimum.
                    loadMinBuy();
                    numberInput.setText("");
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

            // 更改地区，服务器重新查询最小购买属性
            regionInput.addTextChangedListener(doSearchWatcher);
            serverInput.addTextChangedListener(doSearchWatcher);
            // 更改交易方式，处理UI ，重新查询最小购买属性
            buyWayInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only the exact text "按金额" selects amount mode with the unit "元"; anything
                    // else switches to quantity mode with the configured unit name.
                    String way = buyWayInput.getText().toString();
                    if (way.equals("按金额")) {
                        wayIndex = 0;
                        amountTile.setText("输入金额:");
                        amountUnitText.setText("元");
                    } else {
                        wayIndex = 1;
                        amountTile.setText("输入数量:");
                        amountUnitText.setText(config.getUnitName());
                    }
                    loadMinBuy();
                    numberInput.setText("");
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        } else if (func.equals("BuyBuyerDS")) {
            // 买家求购
            choose_way_ll.setVisibility(View.GONE);
            amout_number_ll.setVisibility(View.GONE);

            View searchBtn = rootView.findViewById(R.id.search_btn);
            searchBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    show();
                }
            });
        }
    }

    /**
     * Asks the server for the minimum purchase under the current game, category, buy function,
     * region, server and faction text, then writes it into numberInput's hint asynchronously.
     */
    private void loadMinBuy() {
        String url = String.format("%s/dianshu/get_min_buy", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        // 游戏, 区
        request.addParam("game", config.game);
        request.addParam("category", config.category);

        request.addParam("buy_func", config.buyFunc);
        // 地区
        // seller_region
        String region = regionInput.getText().toString();
        request.addParam("seller_region", region);

        // seller_server
        // 区
        String server = serverInput.getText().toString();
        request.addParam("seller_server", server);
        // seller_zhenying
        // 阵营
        SuperAutoComplete gameZhenyingTV = (SuperAutoComplete) rootView.findViewById(R.id.game_zhenying_tv);
        String zhenYingStr = gameZhenyingTV.getText().toString();
        request.addParam("seller_zhenying", zhenYingStr);

        // seller_game_os
        String game_os = null;
        // seller_game_os is always sent as a null value.
        request.addParam("seller_game_os", game_os);

        MallRequest.ResultCallback resultCallback = new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject jsonData, boolean success) {
                // The hint follows the way shown when the response arrives, not when the request
                // was sent; e.g. min_buy_qty "100" in quantity mode gives the hint "100起售" and
                // re-applies the unit name.
                if (success) {
                    String minQty = JsonUtil.getString(jsonData, "min_buy_qty");
                    String minMoney = JsonUtil.getString(jsonData, "min_buy_amount");
                    String way = buyWayInput.getText().toString();
                    if (way.equals("按数量")) {
                        numberInput.setHint(minQty + "起售");
                        amountUnitText.setText(config.getUnitName());
                    } else {
                        numberInput.setHint(minMoney + "起售");
                    }
                } else {
                    // On failure, the server's message is shown, or "未知错误" when none can be
                    // extracted.
                    String errMsg = MallRequest.getMessage(jsonData, url, "未知错误");
                    ToastUtil.show(root.getActivity(), errMsg);
                }
            }

            @Override
            public boolean isAlive() {
                // Reports the root's view state to the request on each check.
                return root.isViewAlive();
            }
        };

        request.execute(resultCallback);
    }

    @Override
    protected NamePairsList buildParams() {
        NamePairsList params = new NamePairsList();
        // game_category=1 is added only for games GameTypes treats as category games.
        if (GameTypes.isCategoryGame(config.game)) {
            params.add("game_category", "1");
        }

        // 游戏, 区
        params.add("game", config.game);
        params.add("category", config.category);
        // seller_server
        // 区
        String server = serverInput.getText().toString();
        params.add("seller_server", server);

        // 地区
        // seller_region
        String region = regionInput.getText().toString();
        params.add("seller_region", region);

        // seller_zhenying
        // 阵营
        SuperAutoComplete gameZhenyingTV = (SuperAutoComplete) rootView.findViewById(R.id.game_zhenying_tv);
        // Faction is added only when the field has text, unlike loadMinBuy, which always sends it.
        if (gameZhenyingTV.getText().length() > 0) {
            String zhenYingStr = gameZhenyingTV.getText().toString();
            params.add("seller_zhenying", zhenYingStr);
        }
        String func = config.buyFunc;
        if (func.equals("BuyMallDS") || func.equals("BuyDS")) {
            // 按数量
            String way = buyWayInput.getText().toString();
            // The number is parsed as a float, so input "50" is sent as "50.0"; zero or negative
            // values send neither the amount/quantity nor unit_name.
            float buyNumber = PriceUtil.toFloat(numberInput.getText().toString());
            if (way.equals("按数量")) {
                if (buyNumber > 0) {
                    params.add("user_buy_qty", buyNumber + "");
                    params.add("unit_name", config.getUnitName());
                }
            } else {
                // 按金额
                if (buyNumber > 0) {
                    params.add("user_buy_amount", buyNumber + "");
                    params.add("unit_name", config.getUnitName());
                }
            }
        } else {
            // 买家求购
            params.add("user_buy_amount", "");
            params.add("unit_name", config.getUnitName());
        }
        return params;
    }

    /**
     * Returns true for any non-empty text, including text that parses to zero; an empty field
     * shows a toast and returns false.
     */
    private boolean checkSearchInput() {
        if (numberInput.getText().toString().length() > 0) {
            return true;
        } else {
            ToastUtil.show(this.root.getContext(), "搜索条件不能为空");
            return false;
        }
    }

    @Override
    public void show() {
        String func = config.buyFunc;
        // Only "BuyMallDS" queries goods here; every other buy function uses the base panel's
        // show().
        if (func.equals("BuyMallDS")) {
            ViewUtil.showSoftInput(rootView, false);
            // The parameter list is built once and shared by the query filters and the detail or
            // result page opened afterwards, so all of them see the same criteria.
            final GoodsQuery golsQuery = new GoodsQuery();
            final NamePairsList nameList = buildParams();
            golsQuery.setGameInfo(config.game, config.category);
            golsQuery.setCallback(new GoodsListCallback() {
                @Override
                public boolean isViewAlive() {
                    return root.isViewAlive();
                }

                @Override
                public void onLoadFinished(Object task, boolean success) {
                    int goodsCount = golsQuery.getCount();
                    // The branch is chosen by result count alone: exactly one item opens its
                    // detail page directly, more than one opens the result list, and zero shows
                    // "没有数据".
                    if (goodsCount == 1) {
                        GoodsInfo goodsInfo = (GoodsInfo) golsQuery.getItem(0);
                        Goods_DS_detailFragment dsGoods = new Goods_DS_detailFragment();
                        dsGoods.setGoodsData(goodsInfo, nameList);
                        FragmentNavigator.gotoFragment(root, dsGoods, 0, false);
                    } else if (goodsCount > 0) {
                        openResults(root, config, "", nameList);
                    } else {
                        ToastUtil.show(root.getContext(), "没有数据");
                    }
                }

            });
            golsQuery.setFilters(nameList);
            // The callback above handles the result once loading finishes.
            golsQuery.load(true);
        } else {
            super.show();
        }
    }

    @Override
    protected void search() {
        // Builds fresh parameters from the current inputs on each call and passes null where
        // show() passes an empty string.
        openResults(root, config, null, buildParams());
    }
}
