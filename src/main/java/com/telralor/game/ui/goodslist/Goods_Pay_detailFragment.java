/*
 * Fills the shared goods detail layout for a paid listing and keeps a running total price for the
 * quantity the buyer types. fillDetailViews first lets the base class populate the page, then
 * hides seller sections and writes stock and delivery minutes. Only when goodsInfo casts to
 * GoldenInfo does it show prices and the quantity box. Every edit of that box stores the text in
 * the inherited quantity field and calls showShareDialog, which multiplies the unit price by it.
 * onDetailLoaded later adds the compensation rows and the process picture to the already-inflated
 * rootView4.
 */
package com.telralor.game.ui.goodslist;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.ui.playwithpartners.ShadowLayout;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

public class Goods_Pay_detailFragment extends GoodsDetailBaseFragment {

    /**
     * Total price label, assigned only inside the GoldenInfo branch of fillDetailViews;
     * showShareDialog is called only from within that branch.
     */
    private TextView totalPriceView2;

    private View rootView4;

    /**
     * Kept so needsUserRange can inflate extra rows after createContentView has returned.
     */
    private LayoutInflater inflater3;

    /**
     * Inflated with no parent, so the base class decides where the returned view is attached;
     * rootView4 is the root that every later findViewById here searches.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        inflater3 = inflater;
        this.rootView4 = inflater.inflate(R.layout.goods_detail, null);
        return this.rootView4;
    }

    @Override
    protected void fillDetailViews() {

        // Base population runs first, so the visibility changes below override whatever it set.
        super.fillDetailViews();

        // Both branches use the same tag colour; only the label differs between gold and other
        // goods.
        if (goodsInfo.goodsType == GoodsInfo.GoodsType.Golden) {
            setTagText("金币", 0xff7dc3ab);
        } else {
            setTagText("物品", 0xff7dc3ab);
        }

        // 显示卖家流程的右边指示
        showIndicatorPopup(R.id.seller_accound_liucheng_ll, R.id.seller_accound_liucheng_detail_ll, R.id.seller_accound_liucheng_display);
        showIndicatorPopup(R.id.seller_discount_ll, R.id.seller_discount_detail_ll, R.id.seller_discount_display);
        showIndicatorPopup(R.id.seller_insurance_ll, R.id.seller_insurance_detail_ll, R.id.seller_insurance_display);

        LinearLayout promisePlatGroup = (LinearLayout)rootView4.findViewById(R.id.seller_promise_platform_ll);
        LinearLayout game_stockLayout = (LinearLayout)rootView4.findViewById(R.id.linear_game_stock_tv);
        LinearLayout game_plantimeLayout = (LinearLayout)rootView4.findViewById(R.id.linear_game_plantime_tv);
        LinearLayout game_zhichiLayout = (LinearLayout)rootView4.findViewById(R.id.linear_game_zhichi_tv);
        LinearLayout game_priceRateLayout = (LinearLayout)rootView4.findViewById(R.id.linear_game_pricerate_tv);
        LinearLayout game_tradeTypeLayout = (LinearLayout)rootView4.findViewById(R.id.linear_game_radeType_tv);
        LinearLayout game_deliverytimeLayout = (LinearLayout)rootView4.findViewById(R.id.linear_game_deliverytime_tv);
        // Seller promise and requirement sections are hidden here, stock and delivery time rows
        // are forced visible, and plan time, price rate and trade type rows are hidden.
        promisePlatGroup.setVisibility(View.GONE);
        rootView4.findViewById(R.id.seller_promise_ll).setVisibility(View.GONE);
        rootView4.findViewById(R.id.seller_require_ll).setVisibility(View.GONE);
        game_stockLayout.setVisibility(View.VISIBLE);
        game_plantimeLayout.setVisibility(View.GONE);
        game_priceRateLayout.setVisibility(View.GONE);
        game_deliverytimeLayout.setVisibility(View.VISIBLE);
        game_tradeTypeLayout.setVisibility(View.GONE);

        TextView game_stockTv = (TextView)rootView4.findViewById(R.id.game_stock_tv);
        // suffix carries the stock count on this page and is shown both here and in the subtitle;
        // e.g. suffix "20" gives "20件" here and "库存: 20件" below.
        game_stockTv.setText(goodsInfo.suffix + "件");

        TextView sellerInfoTv = (TextView)rootView4.findViewById(R.id.seller_info_tv);
        sellerInfoTv.setVisibility(View.GONE);
        TextView subtitle = (TextView)rootView4.findViewById(R.id.goods_subtitle);
        subtitle.setVisibility(View.VISIBLE);
        subtitle.setText("库存: " + goodsInfo.suffix + "件");
        // The support row is only ever made visible here; when requirement is null it keeps
        // whatever visibility the layout gave it.
        if (goodsInfo.requirement != null)
        {
            game_zhichiLayout.setVisibility(View.VISIBLE);
        }

        TextView game_deliverytimeTv = (TextView)rootView4.findViewById(R.id.game_deliverytime_tv);
        // subtitle holds the delivery time in minutes on this page, shown with a 分钟 suffix.
        game_deliverytimeTv.setText(goodsInfo.subtitle+"分钟");

        TextView game_priceRateTv = (TextView)rootView4.findViewById(R.id.game_pricerate_tv);
        // Everything price-related, including the quantity box and the total, is set only when
        // cast returns a non-null GoldenInfo.
        GoodsInfo.GoldenInfo priceTemp = GoodsInfo.cast(goodsInfo, GoodsInfo.GoldenInfo.class);
        if (priceTemp != null) {
            game_priceRateTv.setText(priceTemp.formatPriceShort());
            TextView priceRateTv = (TextView)rootView4.findViewById(R.id.game_radeType_tv);
            priceRateTv.setText(goodsInfo.notes);

            TextView goodsTitle = (TextView)rootView4.findViewById(R.id.goods_title);
            goodsTitle.setText(goodsInfo.describe());

            TextView taobao_goods_price = (TextView)rootView4.findViewById(R.id.goods_price);
            // Unit price comes from plainText and is rounded to two decimals for display;
            // showShareDialog reads the same field.
            taobao_goods_price.setText(String.format("%.2f", PriceUtil.toFloat(goodsInfo.plainText)));

            TextView goods_tb_price = (TextView)rootView4.findViewById(R.id.goods_ref_taobao_price);
            // The struck-through reference price from expireText is shown only on the BuyMallJB
            // purchase path; anti-aliasing is passed again to setFlags because setFlags replaces
            // all paint flags.
            if(dealInfo.buyFunc.equals("BuyMallJB")){
                goods_tb_price.setVisibility(View.VISIBLE);
                goods_tb_price.getPaint().setAntiAlias(true);
                goods_tb_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                goods_tb_price.setText("¥ " +  String.format("%.2f", PriceUtil.toFloat(goodsInfo.expireText)));
            }else{
                goods_tb_price.setVisibility(View.GONE);
            }

            ShadowLayout totalLayout = (ShadowLayout) rootView4.findViewById(R.id.shadow_userbuyqty);
            LinearLayout buyddUserbuyqtyLayout = (LinearLayout)rootView4.findViewById(R.id.linear_buydd_userbuyqty);
            totalLayout.setVisibility(View.VISIBLE);
            buyddUserbuyqtyLayout.setVisibility(View.VISIBLE);
            totalPriceView2 = (TextView)rootView4.findViewById(R.id.total_price_tv);
            totalPriceView2.setVisibility(View.VISIBLE);
            final EditText quantityEdit = (EditText)rootView4.findViewById(R.id.edit_game_userbuyqty);
            quantityEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied box counts as one unit, so the total never drops to zero while
                    // the user is retyping.
                    quantity = quantityEdit.getText().toString();
                    if (quantity.length() == 0) {
                        quantity = "1";
                    }
                    showShareDialog();
                }
            });

            TextView pingjunsuduTv = (TextView)rootView4.findViewById(R.id.game_pingjunsudu_tv);
            pingjunsuduTv.setVisibility(View.VISIBLE);
            pingjunsuduTv.setText("实际平均发货时间: "+goodsInfo.orderStatus+"分钟");

            // Shows the first total before any edit, using whatever the inherited quantity field
            // already holds.
            showShareDialog();

        }
    }

    /**
     * unitValue first holds the per-unit price and is then overwritten with the total, so after
     * this call it holds price times quantity; e.g. toFloat results 12.5 and 3 give 37.5, shown as
     * ¥ 37.50.
     */
    private void showShareDialog() {
        unitValue = PriceUtil.toFloat(goodsInfo.plainText);
        float totalPrice = PriceUtil.toFloat(quantity);
        unitValue = unitValue * totalPrice;
        totalPriceView2.setText("¥ " +  String.format("%.2f", unitValue));
    }

    @Override
    protected void onDetailLoaded() {
        // Compensation rows are built before the process picture is added; both write into views
        // inside rootView4.
        checkBuyQuantity();

        needsUserRange();
    }

    /**
     * Each call inflates another process image and appends it to the seller flow detail container,
     * so two calls show two copies.
     */
    private void needsUserRange() {

        LinearLayout userRangeLayout = (LinearLayout)rootView4.findViewById(R.id.seller_accound_liucheng_detail_ll);
        View rangeView = inflater3.inflate(R.layout.addview_wp_account_liucheng, null);
        ImageView liuchengImg = rangeView.findViewById(R.id.img_liucheng);
        liuchengImg.setImageResource(R.drawable.ic_liucheng);
        userRangeLayout.addView(rangeView);
    }


    /**
     * Builds the insurance detail rows: out-of-stock compensation from effect and delay
     * compensation from requirement, each added only when its integer value is above zero.
     */
    private void checkBuyQuantity() {
        LinearLayout insuranceDetailLayout = (LinearLayout)rootView4.findViewById(R.id.seller_insurance_detail_ll);
        TextView insuranceInfoTv = (TextView)rootView4.findViewById(R.id.seller_insurance_info_tv);

        int countItem = 0;
        // The test uses the integer value while the row shows the float value; e.g. an effect read
        // as 30 adds a row showing ¥30.00.
        if (PriceUtil.toInt(goodsInfo.effect) > 0) {
            ++countItem;
            addDiscountItem(insuranceDetailLayout, "无货赔偿金", "¥" + String.format("%.2f", PriceUtil.toFloat(goodsInfo.effect)),  null);
        }
        if (PriceUtil.toInt(goodsInfo.requirement) > 0) {
            ++countItem;
            addDiscountItem(insuranceDetailLayout, "延误赔偿金", "¥" + String.format("%.2f", PriceUtil.toFloat(goodsInfo.requirement)),  null);
        }

        // With no rows the summary reads 无 and the expand indicator is hidden; otherwise the
        // summary is blanked because the rows carry the amounts.
        if (countItem == 0) {
            insuranceInfoTv.setText("无");
            rootView4.findViewById(R.id.seller_insurance_display).setVisibility(View.GONE);
        } else {
            insuranceInfoTv.setText("");
        }
    }

}
