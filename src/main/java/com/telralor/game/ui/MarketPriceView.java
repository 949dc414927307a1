/*
 * Loads weekly price information and fills a fixed price panel with four game sections: two lists
 * of priced items with a struck-through reference price, and two lists of region exchange rates
 * with stock. loadPrices clears the four item lists, requests the data and parses each section
 * independently, then calls bindPriceViews whether or not the request succeeded. bindPriceViews
 * writes item i into row i of the matching section and attaches click handlers that call
 * openAuctions with a game key and sale type. openAuctions makes sure the game's data is loaded
 * before starting the auctions screen, loading it first and retrying when needed.
 */
package com.telralor.game.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.model.AccountManager;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketPriceView {

    /**
     * Row of the "glory" section: title, icon URL, current price and a reference price shown
     * struck through. The parser in loadPrices writes the fields directly.
     */
    class GloryPriceItem {
        private String title = "";
        private String iconUrl = "";
        private float price;
        private float refTaobaoPrice;
    }

    /**
     * Same shape as GloryPriceItem, for the "lol" section.
     */
    class LolPriceItem {
        private String title = "";
        private String iconUrl = "";
        private float price;
        private float refTaobaoPrice;
    }

    /**
     * Row of the "dnf" section: region name, the unit the rate is quoted in, how many units one
     * yuan buys, and a stock count.
     */
    class DnfPriceItem {
        private String region = "";
        private String unitName = "";
        private float equivPrice;
        private int stock;
    }

    /**
     * Same shape as DnfPriceItem, for the "wow" section.
     */
    class WowPriceItem {
        private String region = "";
        private String unitName = "";
        private float equivPrice;
        private int stock;
    }

    /**
     * The four lists are cleared at the start of each loadPrices and refilled only from a
     * successful response, so after a failed request they stay empty.
     */
    private List<GloryPriceItem> gloryItems = new ArrayList<GloryPriceItem>();
    private List<LolPriceItem> lolItems = new ArrayList<LolPriceItem>();
    private List<DnfPriceItem> dnfItems = new ArrayList<DnfPriceItem>();
    private List<WowPriceItem> wowItems = new ArrayList<WowPriceItem>();
    /**
     * Used for the liveness check of requests and game-data loads, and to reach the activity when
     * opening the auctions screen.
     */
    private FragmentRoot fragment;
    /**
     * Root that holds every row view of the four sections.
     */
    private View view;

    public MarketPriceView(FragmentRoot fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * Copies the parsed lists into the panel and wires the section clicks. Only indices below each
     * list's size are written, so rows without an item keep the text they already had.
     */
    private void bindPriceViews() {
        ImageView ivGlory1 = (ImageView) view.findViewById(R.id.iv_glory1);
        ImageView ivGlory2 = (ImageView) view.findViewById(R.id.iv_glory2);
        ImageView ivGlory3 = (ImageView) view.findViewById(R.id.iv_glory3);
        TextView tvGlory1 = (TextView) view.findViewById(R.id.tv_gloryDuanWein1);
        TextView tvGlory2 = (TextView) view.findViewById(R.id.tv_gloryDuanWein2);
        TextView tvGlory3 = (TextView) view.findViewById(R.id.tv_gloryDuanWein3);
        TextView tvGloryPrice1 = (TextView) view.findViewById(R.id.tv_golryPrice1);
        TextView tvGloryPrice2 = (TextView) view.findViewById(R.id.tv_golryPrice2);
        TextView tvGloryPrice3 = (TextView) view.findViewById(R.id.tv_golryPrice3);
        TextView tvGloryRefPrice1 = (TextView) view.findViewById(R.id.tv_golryTaoBaoPrice1);
        TextView tvGloryRefPrice2 = (TextView) view.findViewById(R.id.tv_golryTaoBaoPrice2);
        TextView tvGloryRefPrice3 = (TextView) view.findViewById(R.id.tv_golryTaoBaoPrice3);


        // Grouping the three rows into arrays lets item i go straight to row i, so the glory list
        // must hold at most three entries.
        ImageView[] ivGloryImages = {ivGlory1, ivGlory2, ivGlory3};
        TextView[] tvGloryTitles = {tvGlory1, tvGlory2, tvGlory3};
        TextView[] tvGloryPrices = {tvGloryPrice1, tvGloryPrice2, tvGloryPrice3};
        TextView[] tvGloryRefPrices = {tvGloryRefPrice1, tvGloryRefPrice2, tvGloryRefPrice3};
        for (int i = 0; i < gloryItems.size(); i++) {
            // setFlags replaces all paint flags, so anti-aliasing has to be switched back on right
            // after the strike-through is set.
            tvGloryRefPrices[i].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvGloryRefPrices[i].getPaint().setAntiAlias(true);
            GloryPriceItem item = gloryItems.get(i);
            tvGloryTitles[i].setText((item.title));
            // Both prices get a "¥" prefix in front of the formatted amount.
            tvGloryPrices[i].setText("¥" + PriceUtil.formatPrice(item.price, false));
            tvGloryRefPrices[i].setText("¥" + PriceUtil.formatPrice(item.refTaobaoPrice, false));
            // An empty icon URL leaves the image view as it is.
            if (item.iconUrl.length() > 0) {
                ImageLoaderUtils.displayImage2(item.iconUrl, ivGloryImages[i], false);
            }
        }


        ImageView ivLol1 = (ImageView) view.findViewById(R.id.iv_lol1);
        ImageView ivLol2 = (ImageView) view.findViewById(R.id.iv_lol2);
        ImageView ivLol3 = (ImageView) view.findViewById(R.id.iv_lol3);
        TextView tvLol1 = (TextView) view.findViewById(R.id.tv_lolDuanWein1);
        TextView tvLol2 = (TextView) view.findViewById(R.id.tv_lolDuanWein2);
        TextView tvLol3 = (TextView) view.findViewById(R.id.tv_lolDuanWein3);
        TextView tvLolPrice1 = (TextView) view.findViewById(R.id.tv_lolPrice1);
        TextView tvLolPrice2 = (TextView) view.findViewById(R.id.tv_lolPrice2);
        TextView tvLolPrice3 = (TextView) view.findViewById(R.id.tv_lolPrice3);
        TextView tvLolRefPrice1 = (TextView) view.findViewById(R.id.tv_lolTaoBaoPrice1);
        TextView tvLolRefPrice2 = (TextView) view.findViewById(R.id.tv_lolTaoBaoPrice2);
        TextView tvLolRefPrice3 = (TextView) view.findViewById(R.id.tv_lolTaoBaoPrice3);


        ImageView[] ivLolImages = {ivLol1, ivLol2, ivLol3};
        TextView[] tvLolTitles = {tvLol1, tvLol2, tvLol3};
        TextView[] tvLolPrices = {tvLolPrice1, tvLolPrice2, tvLolPrice3};
        TextView[] tvLolRefPrices = {tvLolRefPrice1, tvLolRefPrice2, tvLolRefPrice3};
        // Same steps as the glory loop; the lol list must also hold at most three entries.
        for (int i = 0; i < lolItems.size(); i++) {
            tvLolRefPrices[i].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvLolRefPrices[i].getPaint().setAntiAlias(true);
            LolPriceItem item = lolItems.get(i);
            tvLolTitles[i].setText((item.title));
            tvLolPrices[i].setText("¥" + PriceUtil.formatPrice(item.price, false));
            tvLolRefPrices[i].setText("¥" + PriceUtil.formatPrice(item.refTaobaoPrice, false));
            if (item.iconUrl.length() > 0) {
                ImageLoaderUtils.displayImage2(item.iconUrl, ivLolImages[i], false);
            }
        }


        TextView dnfRegion1 = (TextView) view.findViewById(R.id.tv_newRegion1);
        TextView dnfRegion2 = (TextView) view.findViewById(R.id.tv_newRegion2);
        TextView dnfRegion3 = (TextView) view.findViewById(R.id.tv_newRegion3);
        TextView dnfRegion4 = (TextView) view.findViewById(R.id.tv_newRegion4);
        TextView dnfRatio1 = (TextView) view.findViewById(R.id.tv_newRatio1);
        TextView dnfRatio2 = (TextView) view.findViewById(R.id.tv_newRatio2);
        TextView dnfRatio3 = (TextView) view.findViewById(R.id.tv_newRatio3);
        TextView dnfRatio4 = (TextView) view.findViewById(R.id.tv_newRatio4);
        TextView dnfKuCun1 = (TextView) view.findViewById(R.id.tv_newKuCun1);
        TextView dnfKuCun2 = (TextView) view.findViewById(R.id.tv_newKuCun2);
        TextView dnfKuCun3 = (TextView) view.findViewById(R.id.tv_newKuCun3);
        TextView dnfKuCun4 = (TextView) view.findViewById(R.id.tv_newKuCun4);

        // Four rows here, so the dnf list must hold at most four entries.
        TextView[] tvDnfRegions = {dnfRegion1, dnfRegion2, dnfRegion3, dnfRegion4};
        TextView[] tvDnfRatios = {dnfRatio1, dnfRatio2, dnfRatio3, dnfRatio4};
        TextView[] tvDnfKucuns = {dnfKuCun1, dnfKuCun2, dnfKuCun3, dnfKuCun4};

        for (int i = 0; i < dnfItems.size(); i++) {
            DnfPriceItem item = dnfItems.get(i);
            tvDnfRegions[i].setText(item.region);
            // A stock of 999 or more shows "库存充足" instead of a number; for example 120 gives
            // "库存120" and 1500 gives "库存充足".
            if (item.stock >= 999)
                tvDnfKucuns[i].setText("库存充足");
            else
                tvDnfKucuns[i].setText("库存" + item.stock);
            // The float is concatenated as Java prints it: equivPrice 52.5 with unit "g" gives
            // "1元=52.5g", and a whole 50 gives "1元=50.0g".
            tvDnfRatios[i].setText("1元=" + item.equivPrice + item.unitName);
        }

        // Each of the four sections opens its game's auctions.
        LinearLayout gloryLayout = (LinearLayout) view.findViewById(R.id.ll_gloryType);
        LinearLayout lolLayout = (LinearLayout) view.findViewById(R.id.ll_lolType);
        LinearLayout dnfLayout = (LinearLayout) view.findViewById(R.id.ll_dnfType);
        LinearLayout wowLayout = (LinearLayout) view.findViewById(R.id.ll_wowType);
        // Glory and lol sections open with sale type 1, dnf and wow with 0. Each
        // setOnClickListener replaces the listener from an earlier call, so repeated binds do not
        // stack handlers.
        gloryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuctions("glory", 1);
            }
        });
        lolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuctions("lol", 1);
            }
        });
        dnfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuctions("dnf", 0);
            }
        });
        wowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuctions("wow", 0);
            }
        });


        TextView wowRegion1 = (TextView) view.findViewById(R.id.tv_wowRegion1);
        TextView wowRegion2 = (TextView) view.findViewById(R.id.tv_wowRegion2);
        TextView wowRegion3 = (TextView) view.findViewById(R.id.tv_wowRegion3);
        TextView wowRegion4 = (TextView) view.findViewById(R.id.tv_wowRegion4);
        TextView wowRatio1 = (TextView) view.findViewById(R.id.tv_wowRatio1);
        TextView wowRatio2 = (TextView) view.findViewById(R.id.tv_wowRatio2);
        TextView wowRatio3 = (TextView) view.findViewById(R.id.tv_wowRatio3);
        TextView wowRatio4 = (TextView) view.findViewById(R.id.tv_wowRatio4);
        TextView wowKuCun1 = (TextView) view.findViewById(R.id.tv_wowStock1);
        TextView wowKuCun2 = (TextView) view.findViewById(R.id.tv_wowStock2);
        TextView wowKuCun3 = (TextView) view.findViewById(R.id.tv_wowStock3);
        TextView wowKuCun4 = (TextView) view.findViewById(R.id.tv_wowStock4);


        // Four rows, so the wow list must hold at most four entries.
        TextView[] tvWowRegions = {wowRegion1, wowRegion2, wowRegion3, wowRegion4};
        TextView[] tvWowRatios = {wowRatio1, wowRatio2, wowRatio3, wowRatio4};
        TextView[] tvWowKucuns = {wowKuCun1, wowKuCun2, wowKuCun3, wowKuCun4};

        for (int i = 0; i < wowItems.size(); i++) {
            WowPriceItem item = wowItems.get(i);
            tvWowRegions[i].setText(item.region);
            // Same stock rule as the dnf rows: 999 or more reads as sufficient stock.
            if (item.stock >= 999)
                tvWowKucuns[i].setText("库存充足");
            else
                tvWowKucuns[i].setText("库存" + item.stock);
            tvWowRatios[i].setText("1元=" + item.equivPrice + item.unitName);
        }
    }

    /**
     * Emptying all four lists before the request keeps a reload from appending to the previous
     * rows.
     */
    public void loadPrices() {

        gloryItems.clear();
        lolItems.clear();
        dnfItems.clear();
        wowItems.clear();

        // The response is parsed as one object holding arrays under "glory", "lol", "dnf" and
        // "wow".
        final String url = String.format("%s/MarketPrice/get_weekly_price_info", MallRequest.apiUrl);

        new MallRequest(url, 0).execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Answers the request's liveness check with the fragment's view state.
                return fragment.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject obj, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // org.json's get throws JSONException when a key is missing. Each section
                        // therefore has its own try block: a missing or malformed section keeps
                        // what was parsed before the error, and the remaining sections are still
                        // read.
                        JSONArray jsonArray = (JSONArray) obj.get("glory");
                        // An empty array adds nothing, leaving that section's rows untouched by
                        // the bind.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject glory = jsonArray.getJSONObject(i);
                                MarketPriceView.GloryPriceItem item = new MarketPriceView.GloryPriceItem();
                                item.title = JsonUtil.getString(glory, "title");
                                item.iconUrl = JsonUtil.getString(glory, "icon");
                                // Prices are read as floats; the second price key feeds the
                                // struck-through reference price in bindPriceViews.
                                item.price = JsonUtil.getFloat(glory, "price");
                                item.refTaobaoPrice = JsonUtil.getFloat(glory, "ref_taobao_price");
                                gloryItems.add(item);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray jsonArray = (JSONArray) obj.get("lol");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject lol = jsonArray.getJSONObject(i);
                                MarketPriceView.LolPriceItem item = new MarketPriceView.LolPriceItem();
                                item.title = JsonUtil.getString(lol, "title");
                                item.iconUrl = JsonUtil.getString(lol, "icon");
                                item.price = JsonUtil.getFloat(lol, "price");
                                item.refTaobaoPrice = JsonUtil.getFloat(lol, "ref_taobao_price");
                                lolItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 地下城
                    try {
                        JSONArray jsonArray = (JSONArray) obj.get("dnf");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dnf = jsonArray.getJSONObject(i);
                                MarketPriceView.DnfPriceItem item = new MarketPriceView.DnfPriceItem();
                                // "equiv_price" is the number of units shown after "1元=", "stock"
                                // an integer compared against 999, and "unit_name" the suffix of
                                // the rate text.
                                item.equivPrice = JsonUtil.getFloat(dnf, "equiv_price");
                                item.region = JsonUtil.getString(dnf, "region");
                                item.stock = JsonUtil.getInt(dnf, "stock");
                                item.unitName = JsonUtil.getString(dnf, "unit_name");
                                dnfItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 魔兽
                    try {
                        JSONArray jsonArray = (JSONArray) obj.get("wow");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject wow = jsonArray.getJSONObject(i);
                                MarketPriceView.WowPriceItem item = new MarketPriceView.WowPriceItem();
                                item.equivPrice = JsonUtil.getFloat(wow, "equiv_price");
                                item.region = JsonUtil.getString(wow, "region");
                                item.stock = JsonUtil.getInt(wow, "stock");
                                item.unitName = JsonUtil.getString(wow, "unit_name");
                                wowItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called on both success and failure, so the click handlers are attached even when
                // no prices arrived.
                bindPriceViews();
            }
        });
    }

    /**
     * Opens the auctions screen for the given game key and sale type, passing both as intent
     * extras.
     */
    private void openAuctions(final String game, final int saleType) {
        // 商品页要用游戏数据，未加载时先加载
        if (AccountManager.getGameDataManager().findGame(game) == null) {
            // On success the listener calls this method again, which now finds the game and starts
            // the screen. On failure nothing opens and the tap has no visible effect.
            AccountManager.getGameDataManager().loadGame(game, new DataLoader.LoadListener() {
                @Override
                public boolean isAlive() {
                    return fragment.isViewAlive();
                }

                @Override
                public void onLoaded(String key, boolean success) {
                    if (success) {
                        openAuctions(game, saleType);
                    }
                }
            });
            // Returning here keeps the screen from opening before the game data exists.
            return;
        }
        Intent intent = CommonFragmentActivity.createIntent(
                fragment.getActivity(), GameAuctionsFragment.class.getName());
        intent.putExtra(GameAuctionsFragment.GAME_TAG_EXTRA, game);
        intent.putExtra(GameAuctionsFragment.SALE_TYPE_EXTRA, saleType);
        fragment.startActivity(intent);
    }

}
