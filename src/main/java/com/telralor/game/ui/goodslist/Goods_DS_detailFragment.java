/*
 * Shows the detail page for a consignment listing, tagged "金币" for gold goods and "物品" otherwise,
 * and for gold listings turns the page into a live order form. fillDetailViews sets fixed row
 * visibility and header text. When goodsInfo also casts to GoldenInfo, it wires two input boxes,
 * one for yuan and one for quantity, whose watchers recompute the title, unit price and total. The
 * watchers also store a deposit and fee into goodsInfo.effect and goodsInfo.requirement.
 * needsUserRange reads those two fields to rebuild the insurance section, both after each edit and
 * once from onDetailLoaded, which also appends the flow image.
 */
package com.telralor.game.ui.goodslist;

import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.PriceCalculator;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

// 代售
public class Goods_DS_detailFragment extends GoodsDetailBaseFragment {

    /**
     * Root of the inflated goods_detail layout. createContentView sets it, and every lookup and
     * listener below depends on it.
     */
    private View rootView3;
    /**
     * Kept so needsUserRange and showShareDialog can inflate rows after creation.
     */
    private LayoutInflater inflater;
    @Override
    protected View createContentView(LayoutInflater inflater) {
        this.inflater = inflater;
        rootView3 = inflater.inflate(R.layout.goods_detail, null);

        return rootView3;
    }

    @Override
    protected void fillDetailViews() {
       super.fillDetailViews();
        // Only the tag label differs between gold and item listings. Both use the same colour.
        if(this.goodsInfo.goodsType == GoodsInfo.GoodsType.Golden){
            setTagText("金币", 0xFF7DC3AB);
        } else {
            setTagText("物品", 0xFF7DC3AB);
        }
        showIndicatorPopup( R.id.seller_accound_liucheng_ll,
                R.id.seller_accound_liucheng_detail_ll,
                R.id.seller_accound_liucheng_display);

        showIndicatorPopup( R.id.seller_discount_ll,
                R.id.seller_discount_detail_ll,
                R.id.seller_discount_display);

        showIndicatorPopup( R.id.seller_insurance_ll,
                R.id.seller_insurance_detail_ll,
                R.id.seller_insurance_display);


        LinearLayout linear_gold_ll= (LinearLayout) rootView3.findViewById(R.id.linear_gold_ll);
        LinearLayout seller_promise_platform_ll = (LinearLayout) rootView3.findViewById(R.id.seller_promise_platform_ll);
        LinearLayout linear_game_stock = (LinearLayout) rootView3.findViewById(R.id.linear_game_stock_tv);
        LinearLayout linear_game_pricerate = (LinearLayout) rootView3.findViewById(R.id.linear_game_pricerate_tv);
        LinearLayout linear_game_radeType = (LinearLayout) rootView3.findViewById(R.id.linear_game_radeType_tv);
        LinearLayout linear_game_deliverytime = (LinearLayout) rootView3.findViewById(R.id.linear_game_deliverytime_tv);
        LinearLayout linear_game_plantime = (LinearLayout) rootView3.findViewById(R.id.linear_game_plantime_tv);
        // Promise and require sections do not apply to consignment, so they are hidden outright.
        rootView3.findViewById(R.id.seller_promise_ll).setVisibility(View.GONE);
        rootView3.findViewById(R.id.seller_require_ll).setVisibility(View.GONE);


        // Row set for this listing type: gold, stock, price-rate and delivery-time rows are shown,
        // while platform promise, plan time and trade type are hidden.
        linear_gold_ll.setVisibility(View.VISIBLE);
        seller_promise_platform_ll.setVisibility(View.GONE);
        linear_game_stock.setVisibility(View.VISIBLE);
        linear_game_plantime.setVisibility(View.GONE);
        linear_game_pricerate.setVisibility(View.VISIBLE);
        linear_game_deliverytime.setVisibility(View.VISIBLE);
        linear_game_radeType.setVisibility(View.GONE);

        TextView g_delivery = (TextView) rootView3.findViewById(R.id.game_deliverytime_tv);
        TextView g_stock = (TextView) rootView3.findViewById(R.id.game_stock_tv);
        TextView g_pricerate = (TextView) rootView3.findViewById(R.id.game_pricerate_tv);
        TextView g_radetype = (TextView) rootView3.findViewById(R.id.game_radeType_tv);
        // Stock reads as suffix followed by unit, and delivery time as subtitle followed by "分钟".
        g_stock.setText(this.goodsInfo.suffix + this.goodsInfo.unit);
        g_delivery.setText(this.goodsInfo.subtitle + "分钟");

        GoodsInfo.GoldenInfo val = GoodsInfo.cast(this.goodsInfo, GoodsInfo.GoldenInfo.class);
        // Without a GoldenInfo view the input form, title, price and average-speed rows below are
        // all left untouched.
        if (val != null) {
            g_pricerate.setText(val.formatPriceShort());
            g_radetype.setText(this.goodsInfo.notes);

            // 下单金额提醒(在数额后单位停靠)
           final TextView tvTitle = (TextView) rootView3.findViewById(R.id.goods_title);
            // For "ShougouJB" the title shows valueText with the unit. For any other buyFunc it
            // starts at "0" plus the unit until the user types.
            if (this.dealInfo.buyFunc.equals("ShougouJB")) {
                final String unit = this.goodsInfo.unit;
                tvTitle.setText(this.goodsInfo.valueText + unit);
            } else {
                final String unit = this.goodsInfo.unit;
                tvTitle.setText("0" + unit);
            }
           final TextView priceView = (TextView) rootView3.findViewById(R.id.goods_price);
            priceView.setText(String.format("%.2f", PriceUtil.toFloat(this.goodsInfo.displayName)));

            TextView tvRefPrice = (TextView) rootView3.findViewById(R.id.goods_ref_taobao_price);
            // The crossed-out reference price appears only for "BuyMallJB". Otherwise the view is
            // removed from layout.
            if (this.dealInfo.buyFunc.equals("BuyMallJB")) {
                tvRefPrice.setVisibility(View.VISIBLE);
                tvRefPrice.getPaint().setAntiAlias(true);
                tvRefPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  //删除线
                tvRefPrice.setText("¥ " + String.format("%.2f", PriceUtil.toFloat(this.goodsInfo.expireText)));
            } else {
                tvRefPrice.setVisibility(View.GONE);
            }
        final LinearLayout linear_newgold_buyqtyamount = (LinearLayout) rootView3.findViewById(R.id.linear_newgold_buyqtyamount);
        final LinearLayout linear_newgold_buyqty = (LinearLayout) rootView3.findViewById(R.id.linear_newgold_buyqty);
        final LinearLayout ll_shoujia_buju = (LinearLayout) rootView3.findViewById(R.id.ll_shoujia_buju);
        final TextView total_price = (TextView)  rootView3.findViewById(R.id.total_price_tv);
        final ImageView img_tick_yuan = (ImageView) rootView3.findViewById(R.id.img_tick_yuan);
        final ImageView img_tick_num= (ImageView) rootView3.findViewById(R.id.img_tick_num);
        final EditText edit_gold_amount = (EditText) rootView3.findViewById(R.id.edit_gold_amount);
        final EditText edit_gold_qty = (EditText) rootView3.findViewById(R.id.edit_gold_qty);
            TextView tv_gold_unitname = (TextView) rootView3.findViewById(R.id.tv_gold_unitname);
            tv_gold_unitname.setText(this.goodsInfo.unit);
        // The hints are built from orderTime (yuan) and orderId (units).
        edit_gold_amount.setHint(this.goodsInfo.orderTime + "元起售");
        edit_gold_qty.setHint(this.goodsInfo.orderId + this.goodsInfo.unit + "起售");
        // TYPE_CLASS_NUMBER without the decimal flag, so both boxes take whole numbers.
        edit_gold_amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_gold_qty.setInputType(InputType.TYPE_CLASS_NUMBER);


        // 输入框的切换
        linear_newgold_buyqtyamount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_tick_yuan.setVisibility(View.VISIBLE);
                img_tick_num.setVisibility(View.INVISIBLE);
                edit_gold_amount.setText("");
            }
        });
        linear_newgold_buyqty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_tick_yuan.setVisibility(View.INVISIBLE);
                img_tick_num.setVisibility(View.VISIBLE);
                edit_gold_qty.setText("");
            }
        });
        // Clears the box on every touch event, not only the first. Returning false lets the
        // EditText still handle focus and the cursor.
        edit_gold_amount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                img_tick_yuan.setVisibility(View.VISIBLE);
                img_tick_num.setVisibility(View.INVISIBLE);
                edit_gold_amount.getText().clear();
                return false;
            }
        });
        edit_gold_qty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                img_tick_yuan.setVisibility(View.INVISIBLE);
                img_tick_num.setVisibility(View.VISIBLE);
                edit_gold_qty.getText().clear();
                return false;
            }
        });

        // 快捷下单(单价自动更新)
        edit_gold_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                img_tick_yuan.setVisibility(View.VISIBLE);
                img_tick_num.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Amount mode: the game-currency quantity is amount × weight. For example, "50"
                // with weight "200" gives 10000 units via formatPrice, while price and total both
                // show "50.00". The amount box and the quantity box write to the same title, price
                // and total views, so the box edited last decides what they show.
                String currentValue = edit_gold_amount.getText().toString();

                // 等值游戏币
                float qty = PriceUtil.toFloat(currentValue) * PriceUtil.toFloat(goodsInfo.weight);
                tvTitle.setText(PriceUtil.formatPrice(qty, false) + goodsInfo.unit);
                priceView.setText(String.format("%.2f", PriceUtil.toFloat(currentValue)));
                //应付(实时显示)
                total_price.setText("¥ " +String.format("%.2f", PriceUtil.toFloat(currentValue)));

                //获取存款保证金
                int accountDeposit = PriceCalculator.calcDeposit(dealInfo.saleType, false, PriceUtil.toFloat(currentValue));
                // Deposit and fee are derived from the sale type and the typed amount, then stored
                // as strings on goodsInfo so needsUserRange can read them.
                goodsInfo.effect = "" + accountDeposit;
                int accountFee = PriceCalculator.calcFee(dealInfo.saleType, false, PriceUtil.toFloat(currentValue));   //传入  通货显示价格
                goodsInfo.requirement = "" + accountFee;

                needsUserRange();   //刷新安全保证金数据
                if (currentValue != null && currentValue.length() > 0) {
                    total_price.setVisibility(View.VISIBLE);
                }else {  //重置金币/RMB
                    tvTitle.setText("0" + goodsInfo.unit);
                    total_price.setVisibility(View.INVISIBLE);



                }
            }
        });

        edit_gold_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                img_tick_yuan.setVisibility(View.INVISIBLE);
                img_tick_num.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Quantity mode runs the reverse: the price is quantity ÷ weight. For example,
                // "10000" with weight "200" gives "50.00". If weight parses to 0, the float
                // division yields Infinity or NaN instead of throwing.
                String currentValue = edit_gold_qty.getText().toString();

                tvTitle.setText(currentValue + goodsInfo.unit);
                float ratio = PriceUtil.toFloat(currentValue) / PriceUtil.toFloat(goodsInfo.weight);
                priceView.setText(String.format("%.2f", ratio));
                //应付(实时显示)
                total_price.setText("¥ " +String.format("%.2f", ratio));

                //计算安全保证金数据刷新
                //获取存款保证金
                int accountDeposit = PriceCalculator.calcDeposit(dealInfo.saleType, false, ratio);
                goodsInfo.effect = "" + accountDeposit;
                int accountFee = PriceCalculator.calcFee(dealInfo.saleType, false, ratio);   //传入  通货显示价格
                goodsInfo.requirement = "" + accountFee;

                needsUserRange();   //刷新安全保证金数据
                if (currentValue != null && currentValue.length() > 0) {
                    total_price.setVisibility(View.VISIBLE);

                }else {  //重置金币/RMB
                    tvTitle.setText("0" + goodsInfo.unit);
                    total_price.setVisibility(View.INVISIBLE);

                }
            }
        });

     // Average delivery time is shown from orderStatus in minutes, and only for gold listings.
     final TextView averageSpeed = (TextView) rootView3.findViewById(R.id.game_pingjunsudu_tv);
            averageSpeed.setVisibility(View.VISIBLE);
            averageSpeed.setText("实际平均发货时间: "  + this.goodsInfo.orderStatus + "分钟");
        }
    }

    @Override
    protected void onDetailLoaded() {
        // Draws the insurance section from whatever effect and requirement hold at load, then
        // appends the flow image.
        needsUserRange();
        showShareDialog();
    }

    /**
     * Inflates the process-flow row with its image and appends it to the flow section. Each call
     * adds another row.
     */
    private void showShareDialog() {

        LinearLayout lnr_detail = (LinearLayout) this.rootView3.findViewById(R.id.seller_accound_liucheng_detail_ll);
        View itemView = inflater.inflate(R.layout.addview_wp_account_liucheng, null);
        ImageView imgView_liucheng = (ImageView)  itemView.findViewById(R.id.img_liucheng);
        imgView_liucheng.setImageResource(R.drawable.ic_liucheng);

        lnr_detail.addView(itemView);

    }

    /**
     * Rebuilds the insurance section from goodsInfo.effect (deposit) and requirement (fee). The
     * display is hidden when both are zero and shown again once either is positive.
     */
    private void needsUserRange() {
        int cnt = 0;

        LinearLayout lnr_detail = (LinearLayout) this.rootView3.findViewById(R.id.seller_insurance_detail_ll);
        TextView tv_Info = (TextView) this.rootView3.findViewById(R.id.seller_insurance_info_tv);
        // 押金或服务费大于0时显示保证金条目
        if (PriceUtil.toInt(this.goodsInfo.effect) > 0 || PriceUtil.toInt(this.goodsInfo.requirement) > 0) {

            // Old rows are removed only in this branch. When both values drop to zero, the last
            // row stays in the layout but its display is hidden below.
            View itemView = inflater.inflate(R.layout.addview_despoitfee_safeinsurancefee, null);
            lnr_detail.removeAllViews();  //清除旧条目，重新显示数据
            TextView show_despoit_nostook = (TextView) itemView.findViewById(R.id.tv_show_despoit_nostook);  //初始押金布局
            TextView show_despoit_complete = (TextView) itemView.findViewById(R.id.tv_show_despoit_complete);

            show_despoit_nostook.setText("¥" + String.format("%.2f", PriceUtil.toFloat(this.goodsInfo.effect)));
            show_despoit_complete.setText("¥" + String.format("%.2f", PriceUtil.toFloat(this.goodsInfo.requirement)));

            lnr_detail.addView(itemView);
            ++cnt;
        }

        if (cnt == 0) {
            tv_Info.setText("无");
            this.rootView3.findViewById(R.id.seller_insurance_display).setVisibility(View.GONE);
        } else {
            tv_Info.setText("");
            // The display is made visible again explicitly, because an earlier call with both
            // values zero hid it.
            this.rootView3.findViewById(R.id.seller_insurance_display).setVisibility(View.VISIBLE);
        }
    }

}
