/*
 * Shows the detail page for a boosting listing (tag "代练") on the shared goods_detail layout.
 * createContentView keeps the inflater and root view, and every later method reads both fields.
 * fillDetailViews casts goodsInfo to CustomEquipTimeInfo into priceList, picks a title and sets
 * the reference price. onDetailLoaded casts goodsInfo to EquipmentTimeInfo and fills each detail
 * section in turn, hiding any section that has nothing to show. The title logic and addPriceRows
 * both read priceList, so it has to be set before they build rows from it.
 */
package com.telralor.game.ui.goodslist;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.GoodsInfo.CustomEquipTimeInfo;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

// 打手
public class Goods_DD_detailFragment extends GoodsDetailBaseFragment {
    /**
     * Per-attribute price list taken from goodsInfo in fillDetailViews. It is null when the cast
     * fails, and then needsUserRange returns "" and addPriceRows hides the price display.
     */
    private CustomEquipTimeInfo priceList;

    /**
     * Root of the inflated goods_detail layout. All findViewById lookups here go through it, so
     * createContentView must run before any fill method.
     */
    private View rootView2;
    /**
     * Inflater kept from createContentView so checkBuyQuantity can inflate row layouts after the
     * content view is built.
     */
    private LayoutInflater act_Inflater;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        act_Inflater = inflater;
        rootView2 = inflater.inflate(R.layout.goods_detail, null);

        return rootView2;
    }

    /**
     * Builds a TitleBar for the activity with the deal title, a back button and no right-side
     * item. It runs on every visibility change, so each change creates a new TitleBar.
     */
    private void showShareDialog() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(dealInfo.title);//标题

        titleBar.showBackButton();//后退标志
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        showShareDialog();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void fillDetailViews() {
        // The base fill runs first, and the code below then overrides the title and reference
        // price views it may have set.
        super.fillDetailViews();

        setTagText("代练", 0xFF92C6E9);

        // Each call passes a section's header, detail container and display ids to
        // showIndicatorPopup. Nine sections are wired, and the methods called from onDetailLoaded
        // later fill or hide most of these same detail and display views.
        showIndicatorPopup( R.id.seller_accound_liucheng_ll,
                R.id.seller_accound_liucheng_detail_ll,
                R.id.seller_accound_liucheng_display);


        showIndicatorPopup( R.id.seller_accound_other_ll,
                R.id.seller_accound_other_detail_ll,
                R.id.seller_accound_other_display);

        showIndicatorPopup( R.id.seller_prise_ll,
                R.id.seller_prise_detail_ll,
                R.id.seller_prise_display);



        showIndicatorPopup( R.id.seller_promise_platform_ll,
                R.id.seller_promise_platform_detail_ll,
                R.id.seller_promise_platform_display);


        showIndicatorPopup( R.id.seller_discount_ll,
                R.id.seller_discount_detail_ll,
                R.id.seller_discount_display);



        showIndicatorPopup( R.id.seller_insurance_ll,
                R.id.seller_insurance_detail_ll,
                R.id.seller_insurance_display);



        showIndicatorPopup( R.id.seller_require_ll,
                R.id.seller_require_detail_ll,
                R.id.seller_require_display);


        showIndicatorPopup( R.id.seller_promise_ll,
                R.id.seller_promise_detail_ll,
                R.id.seller_promise_display);

        showIndicatorPopup( R.id.seller_range_discount_ll,
                R.id.seller_range_discount_detail_ll,
                R.id.seller_range_discount_display);


        // May be null when goodsInfo is not a CustomEquipTimeInfo. Both the title branch below and
        // needsUserRange check for that.
        this.priceList = GoodsInfo.cast(this.goodsInfo, CustomEquipTimeInfo.class);

        LinearLayout gamestock_tv = (LinearLayout) rootView2.findViewById(R.id.linear_game_stock_tv);
        // The stock row is hidden for this listing type.
        gamestock_tv.setVisibility(View.GONE);


        TextView tvTitle = (TextView) rootView2.findViewById(R.id.goods_title);

        // Title has three cases. The "select_start_target" UI shows a start-to-target range.
        // Listings with more than one price attribute and prefix "10400" show the per-attribute
        // list. All others show formatValue().
        String type = dealInfo.getOption("select_ui", "0");
        if (type.equals("select_start_target")) {
            String start = namePairs.getValue("start_duanwei");
            String target = namePairs.getValue("target_duanwei");
            String mingwen_str = namePairs.getValue("mingwen_level");
            if (dealInfo.game.equals("glory")) {
                // For the "glory" game the inscription level goes between start and target, e.g.
                // start "A", level "3", target "B" gives "A铭文等级(3)-B"; other games give "A-B".
                tvTitle.setText(start + "铭文等级(" + mingwen_str + ")-" + target);
            } else {
                tvTitle.setText(start + "-" + target);
            }

        } else if (this.priceList != null && this.priceList.getAttributeCount() > 1 && this.goodsInfo.prefix.equals("10400")) {
            // Normal weight and 13sp text, because needsUserRange can return several lines.
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));  //NORMAL:普通 BOLD:粗体 ITALIC:斜体
            tvTitle.setTextSize(13);
            tvTitle.setText(needsUserRange());
        }

        else {
            tvTitle.setText(this.goodsInfo.formatValue());

        }


        // Same object as goodsInfo seen as EquipmentTimeInfo. getExtra() supplies the plan-time
        // text.
        GoodsInfo.EquipmentTimeInfo priceInfo = GoodsInfo.cast(this.goodsInfo, GoodsInfo.EquipmentTimeInfo.class);

        TextView g_pricetime = (TextView) rootView2.findViewById(R.id.game_plantime_tv);
        g_pricetime.setText(priceInfo.getExtra());

        TextView tvRefPrice = (TextView) rootView2.findViewById(R.id.goods_ref_taobao_price);
        tvRefPrice.getPaint().setAntiAlias(true);
        // Strike-through plus anti-alias marks the reference price as a crossed-out comparison
        // value. It is shown with two decimals from expireText.
        tvRefPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvRefPrice.setText("¥ " + String.format("%.2f", PriceUtil.toFloat(this.goodsInfo.expireText)));

    }

    /**
     * Joins one line per price attribute as "type   ¥ price". The price is attrMax × attrSource
     * when attrSource is non-empty, otherwise attrMax alone. Lines are separated by "\n" with none
     * after the last. For example, ("A","10","1.5") and ("B","8","") give "A   ¥ 15.00\nB   ¥
     * 8.00".
     */
    private String needsUserRange() {

        int cnt = 0;
        if (this.priceList == null) {
            cnt = 0;
        } else {
            cnt = this.priceList.getAttributeCount();
        }

        // Returns "" for a null list or a list with no attributes, so the loop below only runs
        // with at least one attribute.
        if( cnt == 0){
            return "";
        }

        StringBuilder sb = new StringBuilder();

        if (cnt > 0) {
            for (int i = 0; i < cnt; ++i) {
                CustomEquipTimeInfo.EquipAttribute equipAttribute = this.priceList.getAttribute(i);
                String type = equipAttribute.attrType;
                String tagERMB = equipAttribute.attrMax;
                String ratio = equipAttribute.attrSource;

                if (ratio != null && ratio.length() > 0) {
                    // True for every index but the last (i ≤ cnt − 2), so only the last line has
                    // no trailing newline.
                    if (i <= cnt - 1 - 1) {
                        sb.append(type).append("   ").append("¥ "+String.format("%.2f", PriceUtil.toFloat(tagERMB) * PriceUtil.toFloat(ratio))).append("\n");
                    } else {
                        sb.append(type).append("   ").append("¥ "+String.format("%.2f", PriceUtil.toFloat(tagERMB) * PriceUtil.toFloat(ratio)));
                    }
                } else {
                    if (i <= cnt - 1 - 1) {
                        sb.append(type).append("   ").append("¥ "+String.format("%.2f", PriceUtil.toFloat(tagERMB))).append("\n");
                    } else {
                        sb.append(type).append("   ").append("¥ "+String.format("%.2f", PriceUtil.toFloat(tagERMB)));
                    }

                }

            }
        }


        return sb.toString();
    }

    @Override
    protected void onDetailLoaded() {
        // Every row builder below gets this same cast view of goodsInfo.
        GoodsInfo.EquipmentTimeInfo priceInfo = GoodsInfo.cast(this.goodsInfo, GoodsInfo.EquipmentTimeInfo.class);

        // Sections are filled in this order, and the flow image from checkBuyQuantity is appended
        // last.
        this.addPriceRows(priceInfo);    // 价格
        this.addExtraPriceRows(priceInfo);
        this.addInsuranceRows(priceInfo);


        this.addPromiseRows(priceInfo);



        this.addRequireRows(priceInfo);

        this.addPlatformPromise(priceInfo);

        this.addRangeDiscountRow(priceInfo);

        this.checkBuyQuantity();
    }

    /**
     * Adds up to two surcharge rows to the "other" section, one for target stars (timeTag) and one
     * for inscription level (timeRemark). Each row appears only when toInt of its value is
     * positive, and the amount is shown from toFloat with two decimals. This section is never
     * hidden here.
     */
    private void addExtraPriceRows(GoodsInfo.EquipmentTimeInfo priceInfo) {
        LinearLayout lnr_detail = (LinearLayout) this.rootView2.findViewById(R.id.seller_accound_other_detail_ll);

        int cnt = 0;

        if (PriceUtil.toInt(priceInfo.timeTag) > 0) {
            String old_pricediscount = "¥" + String.format("%.2f", PriceUtil.toFloat(priceInfo.timeTag));

            ++cnt;
            this.addDiscountItem(lnr_detail, "目标星数加价", old_pricediscount, null);

        }

        if (PriceUtil.toInt(priceInfo.timeRemark) > 0) {
            String old_pricediscount = "¥" + String.format("%.2f", PriceUtil.toFloat(priceInfo.timeRemark));

            ++cnt;
            this.addDiscountItem(lnr_detail, "铭文等级加价", old_pricediscount, null);

        }



    }


    /**
     * Inflates the process-flow row with its image and appends it to the flow section. Each call
     * adds one more row.
     */
    private void checkBuyQuantity() {

        LinearLayout lnr_detail = (LinearLayout) this.rootView2.findViewById(R.id.seller_accound_liucheng_detail_ll);


        View itemView = this.act_Inflater.inflate(R.layout.addview_wp_account_liucheng, null);
        ImageView imgView_liucheng = (ImageView) itemView.findViewById(R.id.img_liucheng);
        imgView_liucheng.setImageResource(R.drawable.ic_liucheng);

        lnr_detail.addView(itemView);
    }

    /**
     * Makes the price header visible, then lists one row per attribute using the same amount rule
     * as needsUserRange, but only when there are at least two attributes. With zero or one
     * attribute, or a null list, the price display is hidden instead.
     */
    private void addPriceRows(GoodsInfo.EquipmentTimeInfo priceInfo) {
        LinearLayout lnr_promse_platform = (LinearLayout) rootView2.findViewById(R.id.seller_prise_ll);
        lnr_promse_platform.setVisibility(View.VISIBLE);

        LinearLayout lnr_detail = (LinearLayout) this.rootView2.findViewById(R.id.seller_prise_detail_ll);
        TextView tv_Info = (TextView) this.rootView2.findViewById(R.id.seller_prise_info_tv);

        int cnt = 0;

        // 有多个价格项时逐项列出；没有购买比例时只显示单价
        if ((this.priceList != null &&
                this.priceList.getAttributeCount() > 1)) {
            for (int i = 0; i < this.priceList.getAttributeCount(); i++) {
                CustomEquipTimeInfo.EquipAttribute equipAttribute = this.priceList.getAttribute(i);
                String type = equipAttribute.attrType;
                String tagERMB = equipAttribute.attrMax; //录入单价
                String ratio = equipAttribute.attrSource; //录入的购买比例

                if ((ratio != null && ratio.length() > 0)) {
                    ++cnt;
                    String old_pricediscount = "¥" + String.format("%.2f", PriceUtil.toFloat(tagERMB) * PriceUtil.toFloat(ratio)); //单价*比例 = 应付 人民币:
                    this.addDiscountItem(lnr_detail, type, old_pricediscount, null);
                } else {
                    ++cnt;
                    String old_pricediscount = "¥" + String.format("%.2f", PriceUtil.toFloat(tagERMB));
                    this.addDiscountItem(lnr_detail, type, old_pricediscount, null);
                }

            }

            // The info text is cleared once the rows are present.
            tv_Info.setText("");
        } else {
            this.rootView2.findViewById(R.id.seller_prise_display).setVisibility(View.GONE);
        }

    }

    /**
     * Insurance section with up to two rows: the account safety deposit (ddSafe) and the delay
     * compensation (requirement). Each is shown when toInt of its value is positive.
     */
    private void addInsuranceRows(GoodsInfo.EquipmentTimeInfo priceInfo) {
        LinearLayout lnr_detail = (LinearLayout) this.rootView2.findViewById(R.id.seller_insurance_detail_ll);
        TextView tv_Info = (TextView) this.rootView2.findViewById(R.id.seller_insurance_info_tv);

        int cnt = 0;

        if (PriceUtil.toInt(priceInfo.ddSafe) > 0) {
            String old_pricediscount = "¥" + String.format("%.2f", PriceUtil.toFloat(priceInfo.ddSafe));


            ++cnt;
            this.addDiscountItem(lnr_detail, "账号安全保证金", old_pricediscount, null);

        }

        if (PriceUtil.toInt(priceInfo.requirement) > 0) {
            String compensationAmount = "¥" + String.format("%.2f", PriceUtil.toFloat(priceInfo.requirement));

            ++cnt;
            this.addDiscountItem(lnr_detail, "代练延误赔偿金", compensationAmount, null);

        }

        // With neither row added, the info text becomes "无" and the insurance display is hidden.
        if (cnt == 0) {
            tv_Info.setText("无");
            this.rootView2.findViewById(R.id.seller_insurance_display).setVisibility(View.GONE);
        } else {
            tv_Info.setText("");
        }
    }


    /**
     * Shows the platform-promise header. The shop note becomes a single row with an empty amount,
     * or the display is hidden when the note is empty.
     */
    private void addPlatformPromise(GoodsInfo.EquipmentTimeInfo priceInfo) {
        LinearLayout lnr_promse_platform = (LinearLayout) rootView2.findViewById(R.id.seller_promise_platform_ll);
        lnr_promse_platform.setVisibility(View.VISIBLE);

        LinearLayout lnr_detail = (LinearLayout) this.rootView2.findViewById(R.id.seller_promise_platform_detail_ll);
        TextView tv_Info = (TextView) this.rootView2.findViewById(R.id.seller_promise_platform_tv);


        // shopNote is dereferenced directly, so it must be non-null here.
        if (this.goodsInfo.shopNote.length() == 0) {
            this.rootView2.findViewById(R.id.seller_promise_platform_display).setVisibility(View.GONE);
        } else {
            this.addDiscountItem(lnr_detail, this.goodsInfo.shopNote, "", null);
            tv_Info.setText("");
        }
    }

    /**
     * The requirement text (priceText) becomes one row with an empty amount, or the require
     * display is hidden when it is empty.
     */
    private void addRequireRows(GoodsInfo.EquipmentTimeInfo priceInfo) {
        LinearLayout lnr_detail = (LinearLayout) this.rootView2.findViewById(R.id.seller_require_detail_ll);
        TextView tv_Info = (TextView) this.rootView2.findViewById(R.id.seller_require_info_tv);


        if (priceInfo.priceText.length() == 0) {
            this.rootView2.findViewById(R.id.seller_require_display).setVisibility(View.GONE);
        } else {
            this.addDiscountItem(lnr_detail, priceInfo.priceText, "", null);
            tv_Info.setText("");
        }

    }


    /**
     * The promise text (timeLabel) becomes one row with an empty amount, or the promise display is
     * hidden when it is empty.
     */
    private void addPromiseRows(GoodsInfo.EquipmentTimeInfo priceInfo) {
        LinearLayout lnr_detail = (LinearLayout) this.rootView2.findViewById(R.id.seller_promise_detail_ll);
        TextView tv_Info = (TextView) this.rootView2.findViewById(R.id.seller_promise_info_tv);


        if (priceInfo.timeLabel.length() == 0) {
            this.rootView2.findViewById(R.id.seller_promise_display).setVisibility(View.GONE);
        } else {
            this.addDiscountItem(lnr_detail, priceInfo.timeLabel, "", null);
            tv_Info.setText("");
        }
    }

    /**
     * The test uses priceInfo.reduceAmount but the text uses goodsInfo's, read from the same object
     * through the cast.
     */
    private void addRangeDiscountRow(GoodsInfo.EquipmentTimeInfo priceInfo) {
        LinearLayout lnr_detail = (LinearLayout) this.rootView2.findViewById(R.id.seller_range_discount_detail_ll);
        TextView tv_Info = (TextView) this.rootView2.findViewById(R.id.seller_range_discount_info_tv);


        // For example, with reduceCondition "100", reduceUnit "元" and reduceAmount 10 the row
        // reads "100元优惠10元". A zero or negative amount hides the range-discount display.
        if (priceInfo.reduceAmount > 0) {
            // Text joins the condition, its unit, "优惠", the amount and "元", in that order.
            this.addDiscountItem(lnr_detail, this.goodsInfo.reduceCondition + this.goodsInfo.reduceUnit + "优惠" + this.goodsInfo.reduceAmount + "元", "", null);
            tv_Info.setText("");
        } else {
            this.rootView2.findViewById(R.id.seller_range_discount_display).setVisibility(View.GONE);
        }
    }

}
