/*
 * Shows the detail page of one listed goods item and hands the buyer on to an order screen.
 * setGoodsData has to run before createView. createView looks up the callback data for the game
 * and category, lets the subclass build the layout, fills the shared views and starts the network
 * loads. Each load reply decrements pendingCount. When it reaches zero, finishLoading shows the
 * pictures, marks the data loaded, calls the subclass hook and asks for the order create mode. The
 * buy button checks the buyer's input and then builds one of three buy fragments from the loaded
 * data.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.DepositInfo;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.PicLoader;
import com.telralor.game.goods.model.ProductParam;
import com.telralor.game.goods.model.UpgradeInfo;
import com.telralor.game.ui.buy.BuyDDFragment;
import com.telralor.game.ui.buy.BuyGoodsBaseFragment;
import com.telralor.game.ui.buy.BuyWPFragment;
import com.telralor.game.ui.buy.NewDDSubmitOrderFragment;
import com.telralor.game.ui.component.IndicatorPopup;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.ui.component.corners.SimpleLinearLayout;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Subclasses supply the layout through createContentView and react to the finished load in
 * onDetailLoaded. The layout has to contain every view id this class looks up.
 */
public abstract class GoodsDetailBaseFragment extends FragmentRoot {
    protected View rootView;
    private LayoutInflater inflater;
    /**
     * Name/value pairs used by getServerInfo for the title, and passed on unchanged to the buy
     * fragment.
     */
    protected NamePairsList namePairs;
    /**
     * Set by setGoodsData and read throughout. checkBuyQuantity also writes to it, storing the
     * buyer's entry in displayName and the shown title in valueText.
     */
    protected GoodsInfo goodsInfo;
    /**
     * Resolved in createView from the goods' subValue and prefix. Its saleType, buyFunc and
     * options decide which views and checks apply.
     */
    protected FragmentCallbackData dealInfo;
    LoadingImageView picView;
    /**
     * Filled by the picture loader. It stays null when that load is not requested or returns no
     * loader, and showPictureLinks then does nothing.
     */
    String[] picUris;
    /**
     * Set only in finishLoading; openBuyFragment ignores clicks until then.
     */
    private boolean dataLoaded = false;
    /**
     * Handed with unitValue to BuyWPFragment when saleType is 4; subclasses may change it.
     */
    protected String quantity = "1";

    /**
     * Results of the loads. Each stays null when its request fails or is not made, and they are
     * passed to the buy fragments as they stand.
     */
    ProductParam discountList;
    DepositInfo detailInfo;
    UpgradeInfo extraDdList;
    /**
     * Set by the create-mode reply, which is requested only after loading finishes. Until that
     * reply arrives, dd goods open BuyDDFragment rather than NewDDSubmitOrderFragment.
     */
    private boolean newOrderMode = false;
    protected float unitValue;

    private TextView totalPriceView;
    private float totalPrice = 0;

    /**
     * Has to be called before the view is created, since createView reads goodsInfo right away.
     */
    public void setGoodsData(GoodsInfo goods, NamePairsList namePairs) {
        goodsInfo = goods;
        this.namePairs = namePairs;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        String game = goodsInfo.subValue;
        String kind = goodsInfo.prefix;
        // Every step below reads dealInfo without a null check: the title bar, the detail views
        // and startLoading.
        dealInfo = AccountManager.getGameDataManager().getCallbackData(game, kind);

        // The subclass layout must exist before fillDetailViews, which finds its views in
        // rootView.
        rootView = createContentView(inflater);

        showShareDialog();

        // The views are filled from the already known goodsInfo first, so the page has content
        // while the requests started by startLoading are pending.
        fillDetailViews();
        startLoading();

        return rootView;
    }

    /**
     * Builds a TitleBar for the activity with dealInfo.title, a back button and the right control
     * hidden. It is rerun on every visibility change.
     */
    private void showShareDialog() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(dealInfo.title);
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }


    @Override
    public void onVisibilityChanged(int visibility) {
        showShareDialog();
    }

    /**
     * True only when dealInfo has a range option and need_user_range is anything other than "1".
     * Example: range option present and need_user_range missing gives the default "0", so the
     * result is true.
     */
    private boolean needsUserRange()
    {
        String value = dealInfo.getOption("need_user_range", "0");
        return dealInfo.hasRangeOption() && !value.equals("1");
    }

    /**
     * Fills the discount, picture, title, price, seller and star views from goodsInfo and
     * dealInfo, and wires the buy button. saleType picks where the title comes from and whether
     * the total-price label is shown.
     */
    protected void fillDetailViews() {
        // 显示优惠信息
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.seller_discount_detail_ll);
        TextView disCountInfo = (TextView) rootView.findViewById(R.id.seller_discount_info_tv);
        // A positive reduceAmount is shown as a seller discount in yuan. showDiscountInfo later adds
        // the tier lines below this item in the same layout.
        if (goodsInfo.reduceAmount > 0) {
            addDiscountItem(layout, goodsInfo.reduceCondition + goodsInfo.reduceUnit + "优惠" + goodsInfo.reduceAmount + "元", "", null);
            disCountInfo.setText("");
            View disContInfoll = (View) rootView.findViewById(R.id.seller_discount_display);
            disContInfoll.setVisibility(View.VISIBLE);
        } else {
            disCountInfo.setText("无");
            View disContInfoll = (View) rootView.findViewById(R.id.seller_discount_display);
            disContInfoll.setVisibility(View.GONE);
        }
        // 显示商品图片
        picView = (LoadingImageView) rootView.findViewById(R.id.pic_view);
        picView.setVisibility(View.VISIBLE);
        picView.setShowCountInfo(false);
        // Until the picture list loads, the picture view shows only dealInfo.imageUrl with no
        // count. showPictureLinks replaces this with the loaded list.
        String[] uris = {dealInfo.imageUrl};
        picView.setUris(uris);
        picView.displayImage3(uris[0], false);

        // The view-pictures link stays hidden unless the picture load yields uris.
        rootView.findViewById(R.id.view_pics_link).setVisibility(View.GONE);

        // 标题
        TextView title = (TextView) rootView.findViewById(R.id.game_bigtitle_tv);
        // saleType 0, 2, 3 and 5 build the title from the goods' own fields; 4 uses the deal
        // title; any other value builds it from namePairs.
        if (dealInfo.saleType == 2 || dealInfo.saleType == 3 || dealInfo.saleType == 0 || dealInfo.saleType == 5) {
            title.setText(getTitleInfo());
        } else if (dealInfo.saleType == 4) {
            title.setText(dealInfo.title);
        } else {
            title.setText(getServerInfo());
        }

        // 价格
        TextView price = (TextView) rootView.findViewById(R.id.goods_price);
        // Every branch formats plainText with two decimals. A unit suffix is appended only when
        // needsUserRange is true and the unit name is non-empty. Example: plainText "12.5" with
        // unit name "x" shows "12.50/x".
        if (needsUserRange()) {
            String unit = dealInfo.getUnitName();
            if (unit.length() > 0) {
                String szPrice = String.format("%.2f", PriceUtil.toFloat(goodsInfo.plainText));
                price.setText(szPrice + "/" + unit);
            } else {
                String szPrice = String.format("%.2f", PriceUtil.toFloat(goodsInfo.plainText));
                price.setText(szPrice);
            }
        } else {
            String szPrice = String.format("%.2f", PriceUtil.toFloat(goodsInfo.plainText));
            price.setText(szPrice);
        }

        // 卖家信息
        LinearLayout linSellInfo = (LinearLayout) rootView.findViewById(R.id.linear_sellerinfo);
        // The seller block is hidden for dd goods and shown for all others.
        if (dealInfo.isDdGoods()) {
            linSellInfo.setVisibility(View.GONE);
        } else {
            linSellInfo.setVisibility(View.VISIBLE);
        }

        TextView txtSellName = (TextView) rootView.findViewById(R.id.seller_name);
        txtSellName.setText(goodsInfo.remark);

        ImageView imgView = (ImageView) rootView.findViewById(R.id.seller_head);
        String imgUrl = goodsInfo.source;
        // A null or empty avatar URL falls back to the bundled head_0 drawable.
        if (imgUrl != null && imgUrl.length() > 0) {
            ImageLoaderUtils.displayImage2(imgUrl, imgView, true);
        } else {
            imgView.setImageResource(R.drawable.head_0);
        }

        TextView txtSellInfo = (TextView) rootView.findViewById(R.id.seller_info_tv);
        TextView txtSellSGInfo = (TextView) rootView.findViewById(R.id.seller_sg_info_tv);
        // For the ShougouJB buy function, the card shows the amount already bought (rarity) and
        // the remainder, icon minus rarity. Example: icon "100" and rarity "30" show 70.0 followed
        // by the unit.
        if (dealInfo.buyFunc.equals("ShougouJB")) {
            txtSellSGInfo.setVisibility(View.VISIBLE);
            txtSellInfo.setText("已收购:" + goodsInfo.rarity + goodsInfo.unit);
            final float value = PriceUtil.toFloat(goodsInfo.icon) - PriceUtil.toFloat(goodsInfo.rarity);
            final String szMsg = "剩余收金数量：" + value + goodsInfo.unit;
            txtSellSGInfo.setText(szMsg);
        } else {
            txtSellSGInfo.setVisibility(View.GONE);
            txtSellInfo.setText("已销售" + goodsInfo.soldCount + "单");
        }
        // credit is parsed to an int level and drawn by setStarRating.
        int nLevel = PriceUtil.toInt(goodsInfo.credit);
        setStarRating(rootView, nLevel);

        View btnInputInfo = rootView.findViewById(R.id.fill_buyinfo_btn);
        // A click does nothing unless checkBuyQuantity passes, and openBuyFragment also waits for
        // dataLoaded.
        btnInputInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBuyQuantity()) {
                    openBuyFragment();
                }
            }
        });

        totalPriceView = (TextView) rootView.findViewById(R.id.total_price_tv);
        // 只有类型 1 显示总价
        if (dealInfo.saleType == 1) {
            totalPriceView.setVisibility(View.VISIBLE);
        } else {
            totalPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the buyer's input for the current saleType and returns whether the buy screen may
     * open. saleType 4 needs only a non-empty portion count. Types 0 and 5 compare the ticked
     * input against its starting minimum.
     */
    private boolean checkBuyQuantity() {
        boolean bChecked = false;

        if (dealInfo.saleType == 4) {
            EditText editQuantity = (EditText) rootView.findViewById(R.id.edit_game_userbuyqty);
            String szQuantity = editQuantity.getText().toString();

            if (szQuantity.length() > 0) {
                bChecked = true;
            } else {
                ToastUtil.show(getContext(), "购买份数不能为空!");
            }

            return bChecked;
        }


        // Starts as true, so sale types other than 0, 4 and 5 pass without any check.
        bChecked = true;
        if (dealInfo.saleType == 0 || dealInfo.saleType == 5) {
            ImageView img_tick_yuan = (ImageView) rootView.findViewById(R.id.img_tick_yuan);
            ImageView img_tick_num = (ImageView) rootView.findViewById(R.id.img_tick_num);
            EditText editInputMoney = (EditText) rootView.findViewById(R.id.edit_gold_amount);
            EditText editInputNum = (EditText) rootView.findViewById(R.id.edit_gold_qty);
            TextView textGoodsTitle = (TextView) rootView.findViewById(R.id.goods_title);
            String szInputMoney = editInputMoney.getText().toString();
            String szInputNum = editInputNum.getText().toString();
            String szTitle = textGoodsTitle.getText().toString();
            // orderTime and orderId act as the minimum amount and the minimum quantity: an entry
            // below them is rejected with a toast.
            String szStartBuyMoney = goodsInfo.orderTime;
            String szStartBuyNum = goodsInfo.orderId;
            float inputPrice = PriceUtil.toFloat(szInputMoney);
            float inputNum = PriceUtil.toFloat(szInputNum);
            float startPrice = PriceUtil.toFloat(szStartBuyMoney);
            float startNum = PriceUtil.toFloat(szStartBuyNum);
            // The visible tick image tells whether the buyer entered money or a quantity. If
            // neither tick is visible, the check fails.
            if (img_tick_yuan.getVisibility() == View.VISIBLE) {
                // Example: with orderTime "10", an entry of "8" fails. An entry of "10" passes and
                // is stored as displayName, with the title as valueText.
                bChecked = (szInputMoney.length() > 0 && inputPrice >= startPrice);
                if (bChecked) {
                    goodsInfo.displayName = szInputMoney;
                    goodsInfo.valueText = szTitle;
                } else {
                    ToastUtil.show(getContext(), "最低" + goodsInfo.orderTime + "元起售！");
                }
            } else if (img_tick_num.getVisibility() == View.VISIBLE) {
                bChecked = (szInputNum.length() > 0 && inputNum >= startNum);

                if (bChecked) {
                    // In quantity mode, displayName gets the entered quantity divided by weight.
                    // Example: quantity "500" and weight "100" store "5.0".
                    float unitPrice = PriceUtil.toFloat(szInputNum) / PriceUtil.toFloat(goodsInfo.weight);
                    goodsInfo.displayName = "" + unitPrice;
                    goodsInfo.valueText = szTitle;
                } else {
                    ToastUtil.show(getContext(), "最低" + goodsInfo.orderId + goodsInfo.unit + "起售！");
                }
            } else {
                bChecked = false;
            }
        }

        return bChecked;
    }

    /**
     * Clears the rankStar container first, so repeated calls don't pile up stars. It then adds one
     * RankStarView for each unit of the level value that CreditHelper derives from starLevel.
     */
    public static void setStarRating(View rootView, int starLevel) {
        ViewGroup layStars = (ViewGroup) rootView.findViewById(R.id.rankStar);
        CreditHelper.CreditLevel level = CreditHelper.createCredit(starLevel, true);
        int nCount = CreditHelper.getLevelValue(level);

        layStars.removeAllViews();

        for (int i = 0; i < nCount; i++) {
            View rankStarView = RankStarView.create(rootView.getContext(), level);
            layStars.addView(rankStarView);
        }
    }


    /**
     * Joins game_os, seller_region and seller_server from namePairs with dashes, skipping null or
     * empty parts.
     */
    String getServerInfo() {
        String gamename = namePairs.getValue("game_os");
        String regionname = namePairs.getValue("seller_region");
        String servername = namePairs.getValue("seller_server");
        String zone = "";

        zone = joinWithDash(zone, gamename);
        zone = joinWithDash(zone, regionname);
        zone = joinWithDash(zone, servername);

        return zone;
    }


    /**
     * The same join over goodsInfo, but in the order game OS, server, region.
     */
    String getTitleInfo() {
        String servername = goodsInfo.server;
        String regionname = goodsInfo.region;
        String gamename = goodsInfo.gameOs;
        String zone = "";

        zone = joinWithDash(zone, gamename);
        zone = joinWithDash(zone, servername);
        zone = joinWithDash(zone, regionname);

        return zone;
    }

    /**
     * Appends s2 to s1, adding a dash only when s1 already has text; a null or empty s2 leaves s1
     * unchanged. Example: "A" and "B" give "A-B", while "" and "B" give "B". s1 must not be null.
     */
    String joinWithDash(String s1, String s2) {
        if (s2 != null) {
            if (s2.length() != 0) {
                if (s1.length() > 0) {
                    s1 += "-";
                }
                s1 += s2;
            }
        }

        return s1;
    }

    /**
     * totalPrice is computed from the listed price, but the label shows the amount the buyer
     * entered, displayName. Both subtract the seller's discount (reduceAmount) and the reduce value
     * of one tier. Example: displayName "100", reduceAmount 5 and a reduce of 10 show "¥ 85.00".
     */
    private void updateTotalPrice() {
        totalPrice = PriceUtil.toFloat(goodsInfo.plainText);

        if (goodsInfo.reduceAmount > 0) {
            totalPrice = totalPrice - goodsInfo.reduceAmount;
        }

        ProductParam.DiscountInfo disInfo = findDiscountTier();
        if (disInfo != null) {
            totalPrice = totalPrice - disInfo.reduction;
        }

        // 显示的金额按购买金额计算
        float buyPrice = PriceUtil.toFloat(goodsInfo.displayName);

        if (goodsInfo.reduceAmount > 0) {
            buyPrice = buyPrice - goodsInfo.reduceAmount;
        }

        ProductParam.DiscountInfo buyDisInfo = findDiscountTier();
        if (buyDisInfo != null) {
            buyPrice = buyPrice - buyDisInfo.reduction;
        }

        String szNewPrice = "¥ " + String.format("%.2f", buyPrice);
        totalPriceView.setText(szNewPrice);
    }

    /**
     * Tiers are searched from the last index to the first, so this assumes the list is sorted by
     * rising threshold and the first match is the largest tier reached. Both the price and the
     * threshold are in yuan. Example: with threshold 50, the tier matches when plainPrice is 50 or
     * more.
     */
    protected ProductParam.DiscountInfo findDiscountTier() {
        if (discountList == null) {
            return null;
        }

        int nCount = discountList.getCount();
        long plainPrice = PriceUtil.toLong(goodsInfo.plainText);
        // Returns null when the list is empty or no threshold is reached.
        for (int i = nCount - 1; i >= 0; i--) {
            ProductParam.DiscountInfo info = discountList.getDiscount(i);
            if (plainPrice >= info.threshold) {
                return info;
            }
        }

        return null;
    }

    /**
     * Passes nColor to the tag layout's setStock and also uses it as the tag's text color.
     */
    protected void setTagText(String szPromotion, int nColor) {
        SimpleLinearLayout tagLayout = (SimpleLinearLayout) rootView.findViewById(R.id.goods_tag_ll);
        tagLayout.setStock(nColor);

        TextView tagText = (TextView) tagLayout.findViewById(R.id.tag_text_tv);
        tagText.setText(szPromotion);
        tagText.setTextColor(nColor);
    }

    /**
     * 详情
     */

    int pendingCount = 0;

    /**
     * Counts the loads that will call onLoadStepDone, then starts them. The extra list is loaded
     * only for selected goods of kind 1, and the picture list only when dealInfo.needsDetailExtra
     * is true. Example: with both needed the count is 3, so finishLoading runs after the third
     * reply.
     */
    private void startLoading() {
        boolean needUpgradeInfo = dealInfo.needsDetailExtra();
        boolean needDdList = (goodsInfo.kind == 1) && goodsInfo.isSelected;
        boolean needPicList = goodsInfo.goodsType == GoodsInfo.GoodsType.WP_Normal;

        requestProductParam();

        if (needDdList) {
            pendingCount++;
        }
        if (needUpgradeInfo) {
            pendingCount++;
        }
        // The product-param reply also calls onLoadStepDone, so it counts as a step too.
        pendingCount++;

        // 不需要加载，直接显示
        if (pendingCount == 0) {
            finishLoading();
            showLoading(false, false);
            return;
        }

        showLoading(false, false);

        if (needDdList) {
            requestExtraDdList();
        }
        if (needUpgradeInfo) {
            requestDetailExtra();
        }


    }

    /**
     * Asks get_product_param for the goods code (dbno). On success, the discount tiers and the
     * deposit info are parsed from the same JSON and the tier lines are appended. Either way the
     * request counts as a finished step, and the total is recomputed, using the tiers if they
     * arrived.
     */
    private void requestProductParam() {
        String APIHeader = MallRequest.apiUrl;
        String url = String.format("%s/product/get_product_param", APIHeader);
        MallRequest request = new MallRequest(url, 0);
        request.addParam("dbno", goodsInfo.code);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object taskObj, String result, JSONObject json, boolean ret) {
                if (ret) {
                    discountList = ProductParam.parse(json);
                    detailInfo = DepositInfo.parse(json);
                    showDiscountInfo();
                }
                // This runs before updateTotalPrice, so when this reply is the last step,
                // finishLoading runs first.
                onLoadStepDone();

                updateTotalPrice();
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    // 获取游戏商品的游戏升级信息
    private void requestExtraDdList() {
        // Sends dbno, game and category to extra_dd_list. The raw result string, not the JSON, is
        // parsed into extraDdList. A failure leaves it null but still completes the step.
        String APIHeader = MallRequest.apiUrl;
        String url = String.format("%s/dd/extra_dd_list", APIHeader);
        MallRequest request = new MallRequest(url, 0);
        request.addParam("dbno", goodsInfo.code);
        request.addParam("game", goodsInfo.subValue);
        request.addParam("category", goodsInfo.prefix);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object taskObj, String result, JSONObject json, boolean ret) {
                if (ret) {
                    extraDdList = UpgradeInfo.parse(result);
                }

                onLoadStepDone();
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    // 获取游戏商品详情中的图片列表
    private void requestDetailExtra() {
        // PicLoader loads the picture list for the goods code. picUris is taken whenever a loader
        // is passed back, whatever the success flag says, and the step completes either way.
        PicLoader.load(goodsInfo.code, new PicLoader.LoadListener() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onLoaded(PicLoader loader, boolean success, String msg) {
                if (loader != null) {
                    picUris = loader.getPicUris();
                }

                onLoadStepDone();
            }
        });
    }


    /**
     * Each reply lowers the counter, and only the reply that brings it to zero finishes loading.
     * So finishLoading runs once for each startLoading, provided every started load replies.
     */
    private void onLoadStepDone() {
        pendingCount--;

        if (pendingCount == 0) {
            showLoading(false, false);

            finishLoading();
        }
    }

    /**
     * Order matters here. The pictures are shown and dataLoaded is set before the subclass hook
     * runs, and the create mode is requested only after the details are in.
     */
    private void finishLoading() {
        showPictureLinks();

        dataLoaded = true;
        onDetailLoaded();

        requestCreateMode();
    }

    /**
     * With loaded uris, swaps the single deal image for the full list with a count and enables
     * preview on tap. It also shows the view-pictures link, which opens the same preview.
     */
    private void showPictureLinks() {
        if (picUris != null) {
            picView.setShowCountInfo(true);
            String[] uris = picUris;
            picView.setUris(uris);
            picView.displayImage3(uris[0], false);
            picView.setPreviewOnClick(GoodsDetailBaseFragment.this, true);

            View btn = rootView.findViewById(R.id.view_pics_link);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picView.previewImages(GoodsDetailBaseFragment.this);
                }
            });
        }
    }

    /**
     * Formats each tier's threshold and reduction with PriceUtil.formatPrice and appends the lines
     * under the seller discount item added in fillDetailViews. The block stays visible when there
     * are tiers or the seller has its own reduceAmount; otherwise it shows the empty text and
     * hides the display view.
     */
    private void showDiscountInfo() {
        ArrayList<String> strlist = new ArrayList<String>();
        int nCount = 0;
        if (discountList != null) {
            nCount = discountList.getCount();
        }
        if (nCount > 0) {
            for (int i = 0; i < nCount; i++) {
                ProductParam.DiscountInfo info = discountList.getDiscount(i);
                String szMsg = String.format("满%s元减%s元", PriceUtil.formatPrice(info.threshold, false),
                        PriceUtil.formatPrice(info.reduction, false));
                strlist.add(szMsg);
            }
        }

        TextView disCountInfo = (TextView) rootView.findViewById(R.id.seller_discount_info_tv);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.seller_discount_detail_ll);
        if (strlist.size() > 0 || goodsInfo.reduceAmount > 0) {
            String[] strarray = new String[strlist.size()];
            strlist.toArray(strarray);
            addDiscountItems(layout, strarray, null);

            disCountInfo.setText("");
            View disContInfoll = (View) rootView.findViewById(R.id.seller_discount_display);
            disContInfoll.setVisibility(View.VISIBLE);
        } else {
            disCountInfo.setText("无");
            View disContInfoll = (View) rootView.findViewById(R.id.seller_discount_display);
            disContInfoll.setVisibility(View.GONE);
        }
    }

    /**
     * subTitles may be null, which gives empty subtitles; otherwise it must be at least as long as
     * titles. One inflater is shared by all items.
     */
    void addDiscountItems(LinearLayout layout, String[] titles, String[] subTitles) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < titles.length; i++) {
            String szSubText = subTitles == null ? "" : subTitles[i];
            addDiscountItem(layout, titles[i], szSubText, inflater);
        }
    }

    /**
     * Inflates one goods_detail_oneitem row, sets its title, and sets its subtitle when subTitle
     * is not null. The row is appended to layout. A null inflater falls back to one made from the
     * context.
     */
    void addDiscountItem(LinearLayout layout, String title, String subTitle, LayoutInflater inflaterIn) {
        LayoutInflater inflater = null;
        if (inflaterIn == null) {
            inflater = LayoutInflater.from(getContext());
        } else {
            inflater = inflaterIn;
        }

        if (layout.getChildCount() > 0) {
        }

        View view = inflater.inflate(R.layout.goods_detail_oneitem, null);
        TextView txt = (TextView) view.findViewById(R.id.item_title);
        txt.setText(title);
        if (subTitle != null) {
            txt = (TextView) view.findViewById(R.id.item_subtitle);
            txt.setText(subTitle);
        }

        layout.addView(view);
    }

    /**
     * Anchors an IndicatorPopup at the given offsets within rootView and targets the view whose id
     * is the third argument. indicatorCallback then flips that view's arrow image as the popup
     * opens and closes.
     */
    void showIndicatorPopup(int offsetX, int offsetY, int deltaY) {
        IndicatorPopup popup = new IndicatorPopup();
        popup.setAnchor(rootView, offsetX, offsetY);
        View viewButton = rootView.findViewById(deltaY);
        popup.setTarget(viewButton);
        popup.setStateListener(indicatorCallback);
        popup.show(true);
    }

    /**
     * The popup target is cast to ImageView without a check, so it has to be one.
     */
    IndicatorPopup.StateListener indicatorCallback = new IndicatorPopup.StateListener() {
        @Override
        public void onStateChanged(Object sender, boolean showing) {
            IndicatorPopup popup = (IndicatorPopup) sender;
            ImageView targetImg = (ImageView) popup.getTarget();
            if (showing) {
                targetImg.setImageResource(R.drawable.indicator_up_normal);
            } else {
                targetImg.setImageResource(R.drawable.indicator_down_normal);
            }
        }
    };

    /**
     * Any nonzero mode selects the new order flow, and a failed request falls back to the old one.
     * No parameters are sent beyond the URL.
     */
    private void requestCreateMode() {
        String APIHeader = MallRequest.apiUrl;
        String url = String.format("%s/Order/get_create_mode", APIHeader);
        MallRequest request = new MallRequest(url, 0);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object taskObj, String result, JSONObject json, boolean ret) {
                if (ret) {
                    newOrderMode = JsonUtil.getInt(json, "mode") != 0;
                } else {
                    newOrderMode = false;
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }


    /**
     * Picks the buy screen. dd goods get BuyDDFragment, or NewDDSubmitOrderFragment in new order
     * mode. wp goods get BuyDDFragment. All other goods get BuyWPFragment fed from the inputs.
     * Each gets goodsInfo, a price and the discount tiers before the navigator opens it.
     */
    private void openBuyFragment() {
        if (!dataLoaded) {
            return;
        }

        BuyGoodsBaseFragment fragment = null;
        if (dealInfo.isDdGoods()) {
            if (!newOrderMode) {
                BuyDDFragment f = new BuyDDFragment();
                f.setDepositInfo(detailInfo);
                f.setExtraInfo(extraDdList);
                fragment = f;
            } else {
                NewDDSubmitOrderFragment f = new NewDDSubmitOrderFragment();
                f.setDepositInfo(detailInfo);
                f.setUpgradeInfo(extraDdList);
                fragment = f;
            }
        } else if (dealInfo.isWpGoods()) {
            BuyDDFragment f = new BuyDDFragment();
            f.setDepositInfo(detailInfo);
            f.setExtraInfo(extraDdList);
            fragment = f;
        } else {
            BuyWPFragment f = new BuyWPFragment();
            // saleType 4 passes the portion count and unitValue. Types 0 and 5 pass the raw text
            // of whichever input mode is ticked.
            if (dealInfo.saleType == 4) {
                f.setPriceAndTotal(quantity, unitValue);
            } else if (dealInfo.saleType == 0 || dealInfo.saleType == 5) {
                ImageView img_tick_yuan = (ImageView) rootView.findViewById(R.id.img_tick_yuan);
                ImageView img_tick_num = (ImageView) rootView.findViewById(R.id.img_tick_num);
                EditText editInputMoney = (EditText) rootView.findViewById(R.id.edit_gold_amount);
                EditText editInputNum = (EditText) rootView.findViewById(R.id.edit_gold_qty);

                if (img_tick_yuan.getVisibility() == View.VISIBLE) {
                    f.setBuyAmount(editInputMoney.getText().toString());
                } else if (img_tick_num.getVisibility() == View.VISIBLE) {
                    f.setBuyQty(editInputNum.getText().toString());
                }
            }
            fragment = f;
        }
        float value = 0;
        // Sale types 0 and 5 hand over the buyer's amount, which checkBuyQuantity stored in
        // displayName; all other types hand over the listed plainText price. Example: saleType 0
        // with an entry of "20" passes 20.0.
        if (dealInfo.saleType != 0 && dealInfo.saleType != 5) {
            value = PriceUtil.toFloat(goodsInfo.plainText);

            fragment.setBuyInfo(goodsInfo, value, namePairs);
        } else {
            value = PriceUtil.toFloat(goodsInfo.displayName);
            fragment.setBuyInfo(goodsInfo, value, namePairs);
        }

        fragment.setDiscountList(discountList);

        FragmentNavigator.gotoFragment(this, fragment, 0, false);
    }

    /**
     * Called once loading finishes, after the pictures are shown and dataLoaded is set.
     */
    protected abstract void onDetailLoaded();

    /**
     * Builds the subclass layout. createView calls it before any view lookup, passing the same
     * inflater.
     */
    protected abstract View createContentView(LayoutInflater inflater);

}
