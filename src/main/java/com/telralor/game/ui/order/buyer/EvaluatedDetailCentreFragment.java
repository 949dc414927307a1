/*
 * Shows a finished order to its buyer, lets the buyer give a star score and optionally pay a tip.
 * createView takes the order number from the host activity's intent unless setOrderNo already set
 * it, binds the views, then loadOrderDetail fetches /order/detail. Its callback parses an
 * OrderDetail into orderInfo and picks, by saleType, which rows appear and which rating listener
 * is attached. That listener writes selectedScore, which submitScore posts to /order/make_score.
 * onVisibilityChanged reloads everything, so rows added on one load are tracked in extraRowViews
 * and removed on the next.
 */
package com.telralor.game.ui.order.buyer;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.component.RatingBar;
import com.telralor.game.ui.money.BuyerPayForRewardFragment;
import com.telralor.game.ui.order.OrderImageLoader;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the commit button, the copy button and the detail row that
 * findViews registers; onClick tells them apart by view id.
 */
public class EvaluatedDetailCentreFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Inflated once in createView; findViews, initWorkerRating, initServiceRating and
     * initAwardSwitch all look views up through it, so none of them may run before inflation.
     */
    private View rootView;


    /**
     * Kept from createView because bindAwardOrder inflates extra rows later, from inside the
     * network callback, where no inflater is passed in.
     */
    private LayoutInflater inflater;
    /**
     * Each of these rows is shown or hidden per load, either by saleType or by whether a matching
     * amount in orderInfo is non-zero.
     */
    private LinearLayout awardTopInfoLayout, awardLayout, extraFeeLayout, ddFeeLayout, extraPriceLayout,detailLayout,qtyLayout
            ,addServerLayout,discountLayout,pointDiscountLayout,couponDiscountLayout,lineLayout;

    private RatingBar workerRating,systemRating;
    private Button copyButton;
    private SwitchView awardSwitch;
    private TextView orderNoText, codeNameText, productNameText, productNameLongText, productPriceText
            , totalPriceText, subPriceText, subNameText,scoreOrAwardText,realGainText,sysGiveText,extraDepositText,extraFeeText,ddLevelText,discountSubPriceText,pointDiscountText,couponSubPriceText
            ,pointSubPriceText,qtyTitleText,qtyValueText,commitPayText,ddSubPriceText,extraSubPriceText;

    private ScrollView scrollLayout;
    private LinearLayout rewardLayout;
    private ImageView iconImage;
    private EditText awardInput;

    /**
     * An empty string means "not set yet": createView reads the intent extra only in that case, so
     * a value given through setOrderNo before the view is built takes priority.
     */
    private String orderNo = "";
    /**
     * Written by initAwardSwitch and the switch listener: 1 when the tip switch goes on (and at
     * start), 2 when it goes off.
     */
    private int awardChoice = 0;
    private ImageView productPicture;
    /**
     * The score posted by submitScore. loadOrderDetail seeds it from the server's orderScore, and
     * the rating listeners overwrite it with the star value the user taps.
     */
    private float selectedScore;
    /**
     * Null until the first successful detail response; every bind method and openRewardPayment
     * read it, so they are only reached after parse has filled it.
     */
    private OrderDetail orderInfo;
    /**
     * Holds exactly the rows bindAwardOrder added to awardTopInfoLayout, so a reload can remove
     * those rows without touching the layout's own children.
     */
    private final List<View> extraRowViews = new ArrayList<>();

    public static String targetTabKey;
    /**
     * Intent extra key whose value createView takes as the order number.
     */
    public static String evaluationTypeKey = "EvlucationTypeKey";






    // ///////////fragment生命周期////////////////
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup vg, @Nullable Bundle savedInstanceState) {
        // The order number travels on the host activity's intent, not on fragment arguments.
        Intent intent = getActivity().getIntent();
        // Skipped when setOrderNo ran first, so an explicitly set number is not overwritten by the
        // intent.
        if (orderNo.length() == 0) {
            orderNo = intent.getStringExtra(evaluationTypeKey);
        }
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_evaluated_detail_centre, vg, false);

        // initViews must run before loadOrderDetail, since the request callback writes straight
        // into the fields that findViews fills.
        initTitleBar();
        initViews();

        loadOrderDetail();

        return rootView;
    }

    /**
     * 把多个代练项目拼接成名称和价格的文本
     * @return
     */
    private String buildDdItemsText() {
        // Returns an empty string when ddItems is empty; otherwise builds one line per item in
        // list order.
        String details = "";
        ArrayList<OrderDetail.DdItem> tmpDdItems = orderInfo.ddItems;

        if (tmpDdItems.size() == 0) {
            return details;
        } else {
            StringBuilder stringBuilder = new StringBuilder();

            if (tmpDdItems.size() > 0) {
                for (int i = 0; i < tmpDdItems.size(); i++) {
                    String pidTitle = tmpDdItems.get(i).pidTitle;
                    float price = tmpDdItems.get(i).price;
                    // True for every index but the last, so lines are joined by newlines with none
                    // trailing. Example: items ("A", 10) and ("B", 5.5) give "A   ¥ 10.00\nB   ¥
                    // 5.50".
                    if (i <= tmpDdItems.size() - 1 - 1) {
                        stringBuilder.append(pidTitle).append("   ").append("\u00A5 " + String.format("%.2f", price)).append("\n");

                    } else {
                        stringBuilder.append(pidTitle).append("   ").append("\u00A5 " + String.format("%.2f", price));
                    }
                }
            }
            details = stringBuilder.toString();
        }

        return details;
    }

    /**
     * 加载数据网络请求详情
     */
    private void loadOrderDetail() {
        // The spinner is switched off again in both the success and failure branches of the
        // callback below.
        showLoading(true,false);

        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 1);
        mallRequest.addParam("orderno", orderNo);

        // The request is asynchronous; everything in onResult runs later, after createView has
        // already returned the view.
        mallRequest.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                // Hands the fragment's view liveness to the request, so the request can tell
                // whether the view this callback writes into still exists.
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bSuccess) {
                if (bSuccess) {
                    // A fresh OrderDetail replaces the old one on each successful load, so a
                    // reload does not mix values from two responses.
                    orderInfo = new OrderDetail();
                    orderInfo.parse(json);

                    int orderScore = orderInfo.orderScore;
                    int efficientScore = orderInfo.efficientScore;

                    //添加系统评分等级
                    if (efficientScore >= 5) {
                        sysGiveText.setText("完美速度");
                    } else if (efficientScore == 4){
                        sysGiveText.setText("效率很高");
                    }else if (efficientScore == 3) {
                        sysGiveText.setText("速度一般");
                    }else if (efficientScore == 2) {
                        sysGiveText.setText("效率欠佳");
                    } else if (efficientScore <= 1) {
                        sysGiveText.setText("效率极差");
                    }

                    // Same banding for the worker score. Only the lowest band depends on the type:
                    // types 1, 8 and 7 get the same wording initWorkerRating uses for low stars,
                    // and other types get the wording initServiceRating uses.
                    if (orderScore >= 5) {
                        realGainText.setText("王者风范");
                    } else if (orderScore == 4){
                        realGainText.setText("实力超凡");
                    }else if (orderScore == 3) {
                        realGainText.setText("标准实力");
                    }else if (orderScore == 2) {
                        realGainText.setText("勉勉强强");
                    } else if (orderScore <= 1) {
                        if (orderInfo.saleType == 1 || orderInfo.saleType == 8 || orderInfo.saleType == 7) {
                            realGainText.setText("惨不忍睹");
                        }else {
                            realGainText.setText("极差");

                        }
                    }

                    workerRating.setStar(orderScore);
                    systemRating.setStar(efficientScore);
                    // Negative server scores are clamped, so -1 becomes 0; this is what gets
                    // posted if the user never taps a star.
                    selectedScore = Math.max(0, orderScore);

                    orderNoText.setText(orderNo);
                    codeNameText.setText(orderInfo.seller);

                    String orderTitle = orderInfo.title;
                    // The length check keeps substring from running on an empty title. A title
                    // ending in the character 项 with more than one dd item shows the per-item
                    // list; otherwise the title is shown as it is.
                    if (orderTitle.length() > 0) {
                        String rightWord = orderTitle.substring(orderTitle.length() - 1, orderTitle.length());
                        if (orderInfo.ddItems.size() > 1 && rightWord.equals("项")) {
                            productNameLongText.setText(buildDdItemsText());
                        } else {
                            productNameLongText.setText(orderInfo.title);
                        }
                    } else {
                        productNameLongText.setText(orderInfo.title);
                    }

                    // "%.2f" rounds to two decimals with the default locale. Example: amount 12.5
                    // shows as 合计 ¥ 12.50.
                    String payAmount_d = new Formatter().format("%.2f", orderInfo.amount).toString();
                    totalPriceText.setText("合计 ¥ " + payAmount_d);


                    // Each of the three discount rows is shown only when its amount is not exactly
                    // zero; a shown row prints the amount with a leading minus sign.
                    if (orderInfo.roleRangeDiscount == 0) {
                        pointDiscountLayout.setVisibility(View.GONE);
                    } else {
                        pointDiscountLayout.setVisibility(View.VISIBLE);
                        pointDiscountText.setText(orderInfo.roleRangeName + "优惠");
                        String buyDiscount_dd = new Formatter().format("%.2f", orderInfo.roleRangeDiscount).toString();
                        pointSubPriceText.setText("- ¥ " + buyDiscount_dd);
                    }

                    if (orderInfo.buyDiscount == 0) {
                        discountLayout.setVisibility(View.GONE);
                    } else {
                        discountLayout.setVisibility(View.VISIBLE);
                        String buyDiscount_dd = new Formatter().format("%.2f", orderInfo.buyDiscount).toString();
                        discountSubPriceText.setText("- ¥ " + buyDiscount_dd);
                    }

                    if (orderInfo.couponDiscount == 0) {
                        couponDiscountLayout.setVisibility(View.GONE);
                    } else {
                        couponDiscountLayout.setVisibility(View.VISIBLE);
                        String couponDiscount_dd = new Formatter().format("%.2f", orderInfo.couponDiscount).toString();
                        couponSubPriceText.setText("- ¥ " + couponDiscount_dd);
                    }
                    commitPayText.setText("将在 " + orderInfo.ddEndDate + "后完成");

                    // Passed to the bind methods, which build the "region - server" product name
                    // from them.
                    final String serverName = orderInfo.buyer.server;
                    String catName = orderInfo.buyer.region;

                    // Types 1 and 8 use the award layout and worker rating labels. Type 7 uses the
                    // direct layout with worker labels and an hour count. Type 0 uses the quantity
                    // layout, and types 2, 3, 4, 5, 6, 30 and 31 the direct layout, all with
                    // service labels. Any other value matches no branch, so no rating listener is
                    // attached. Within a branch, order matters: bindDirectOrder makes
                    // addServerLayout visible, and later setVisibility calls in the branch
                    // override it.
                    if (orderInfo.saleType == 1) {
                        rewardLayout.setVisibility(View.VISIBLE);
                        initWorkerRating();
                        bindAwardOrder(serverName, catName);
                        addServerLayout.setVisibility(View.GONE);
                        awardTopInfoLayout.setVisibility(View.VISIBLE);
                        String rewardprice  = new Formatter().format("%.2f", orderInfo.price).toString();
                        productPriceText.setText("¥ " + rewardprice);
                        productNameText.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                    } else if (orderInfo.saleType == 0) {
                        rewardLayout.setVisibility(View.GONE);
                        initServiceRating();
                        bindQuantityOrder(serverName, catName);
                        awardTopInfoLayout.setVisibility(View.GONE);

                        String quantityPrice  = new Formatter().format("%.2f", orderInfo.price).toString();
                        productPriceText.setText("¥ " + quantityPrice);
                        productNameText.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                    } else if (orderInfo.saleType == 2) {
                        rewardLayout.setVisibility(View.GONE);
                        initServiceRating();
                        bindDirectOrder(serverName, catName);
                        awardTopInfoLayout.setVisibility(View.GONE);
                        String directPrice  = new Formatter().format("%.2f", orderInfo.price).toString();
                        productPriceText.setText("¥ " + directPrice);
                        productNameText.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                    } else if (orderInfo.saleType == 4) {
                        rewardLayout.setVisibility(View.GONE);
                        initServiceRating();
                        bindDirectOrder(serverName, catName);
                        addServerLayout.setVisibility(View.GONE);
                        awardTopInfoLayout.setVisibility(View.GONE);
                        productNameText.setText("直充平台");
                        // Type 4 shows the order total divided by the quantity instead of
                        // orderInfo.price, and prints it without the two-decimal format.
                        productPriceText.setText("¥ " + orderInfo.amount/orderInfo.qty);
                    } else if (orderInfo.saleType == 3) {
                        rewardLayout.setVisibility(View.GONE);
                        initServiceRating();
                        bindDirectOrder(serverName, catName);
                        addServerLayout.setVisibility(View.GONE);
                        awardTopInfoLayout.setVisibility(View.GONE);
                        String couponPrice  = new Formatter().format("%.2f", orderInfo.price).toString();
                        productPriceText.setText("¥ " + couponPrice);
                        productNameText.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                    } else if (orderInfo.saleType == 5) {
                        rewardLayout.setVisibility(View.GONE);
                        initServiceRating();
                        bindDirectOrder(serverName, catName);
                        addServerLayout.setVisibility(View.GONE);
                        awardTopInfoLayout.setVisibility(View.GONE);
                        String girlPrice  = new Formatter().format("%.2f", orderInfo.price).toString();
                        productPriceText.setText("¥ " + girlPrice);
                        productNameText.setText(orderInfo.buyer.region + " - " +orderInfo.buyer.server);
                    } else if (orderInfo.saleType == 31) {
                        rewardLayout.setVisibility(View.GONE);
                        initServiceRating();
                        bindDirectOrder(serverName, catName);
                        addServerLayout.setVisibility(View.GONE);
                        awardTopInfoLayout.setVisibility(View.GONE);
                        String qbPrice  = new Formatter().format("%.2f", orderInfo.price).toString();
                        productPriceText.setText("¥ " + qbPrice);
                        // Nothing in this class sets productNameText back to visible, so once a
                        // type in this group hides it, a later reload keeps it hidden.
                        productNameText.setVisibility(View.GONE);
                    } else if (orderInfo.saleType == 30) {
                        rewardLayout.setVisibility(View.GONE);
                        initServiceRating();
                        bindDirectOrder(serverName, catName);
                        addServerLayout.setVisibility(View.GONE);
                        awardTopInfoLayout.setVisibility(View.GONE);
                        String cashPrice  = new Formatter().format("%.2f", orderInfo.price).toString();
                        productPriceText.setText("¥ " + cashPrice);
                        productNameText.setVisibility(View.GONE);
                    } else if (orderInfo.saleType == 6) {
                        rewardLayout.setVisibility(View.GONE);
                        initServiceRating();
                        bindDirectOrder(serverName, catName);
                        addServerLayout.setVisibility(View.GONE);
                        awardTopInfoLayout.setVisibility(View.GONE);
                        String lolPrice  = new Formatter().format("%.2f", orderInfo.price).toString();
                        productPriceText.setText("¥ " + lolPrice);
                        productNameText.setVisibility(View.GONE);
                    } else if (orderInfo.saleType == 7) {
                        rewardLayout.setVisibility(View.VISIBLE);
                        initWorkerRating();
                        bindDirectOrder(serverName, catName);
                        // These overwrite the title and value bindDirectOrder just set, but keep
                        // its visibility choice. So with qty 1 the hour row stays hidden even
                        // though its text is filled.
                        qtyTitleText.setText("时长");
                        qtyValueText.setText("x " + orderInfo.qty + "小时");
                        addServerLayout.setVisibility(View.GONE);
                        awardTopInfoLayout.setVisibility(View.GONE);
                        String yuePrice  = new Formatter().format("%.2f", orderInfo.price).toString();
                        productPriceText.setText("¥ " + yuePrice);
                        productNameText.setVisibility(View.GONE);
                    }else if(orderInfo.saleType == 8){
                        rewardLayout.setVisibility(View.VISIBLE);
                        initWorkerRating();
                        bindAwardOrder(serverName, catName);
                        addServerLayout.setVisibility(View.GONE);
                        awardTopInfoLayout.setVisibility(View.VISIBLE);
                        String rewardprice  = new Formatter().format("%.2f", orderInfo.price).toString();
                        productPriceText.setText("¥ " + rewardprice);
                        productNameText.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                    }



                    //换图标
                    OrderImageLoader.loadOrderImage(EvaluatedDetailCentreFragment.this, orderInfo, productPicture);
                    showLoading(false,false);
                    // The scroll view is revealed on failure too, showing whatever the views held
                    // before.
                    scrollLayout.setVisibility(View.VISIBLE);

                } else {
                    showLoading(false,false);
                    scrollLayout.setVisibility(View.VISIBLE);
                    // Uses the server's message when MallRequest can get one from the response,
                    // and the fixed fallback otherwise.
                    String msg = MallRequest.getMessage(json, url, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }


    /**
     * 物品订单的显示内容
     * @param serverName
     * @param catName
     */
    private void bindDirectOrder(String serverName, String catName) {

        // Used by every direct-style type. It hides the extra-price, extra-fee and dd-fee rows,
        // and shows the delivery method under the product.
        iconImage.setImageResource(R.drawable.wp_shop_icon);

        extraPriceLayout.setVisibility(View.GONE);
        addServerLayout.setVisibility(View.VISIBLE);

        subNameText.setText("发货方式：" + orderInfo.deliverType);


        // The quantity row only appears for multi-copy orders. Example: qty 3 shows x 3份, and qty
        // 1 hides the row.
        if (orderInfo.qty == 1) {
            qtyLayout.setVisibility(View.GONE);
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");

            qtyValueText.setText("x " + orderInfo.qty + "份");
        }

        extraFeeLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
        subPriceText.setVisibility(View.GONE);

        // Callers may overwrite this name after the call, or hide the view, depending on saleType.
        productNameText.setText(catName + " - " + serverName);
    }

    /**
     * 按数量购买的订单
     * @param serverName
     * @param catName
     */
    private void bindQuantityOrder(String serverName, String catName) {

        // Same base layout as bindDirectOrder, but the quantity row is labelled as an amount with
        // a unit instead of a copy count.
        iconImage.setImageResource(R.drawable.wp_shop_icon);

        extraPriceLayout.setVisibility(View.GONE);
        addServerLayout.setVisibility(View.VISIBLE);

        subNameText.setText("发货方式：" + orderInfo.deliverType);


        // The row is hidden while its texts are still filled. The value is the quantity joined
        // directly to unitName with no separator.
        qtyLayout.setVisibility(View.GONE);
        qtyTitleText.setText("购买数量");

        qtyValueText.setText(orderInfo.qty + orderInfo.unitName);


        extraFeeLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
        subPriceText.setVisibility(View.GONE);

        productNameText.setText(catName + " - " + serverName);

    }

    /**
     * Builds the award layout: one inflated key/value row per extra item, then separate rows for
     * the price difference, the extra fee with its deposit, and the worker-level fee. Each of
     * these rows is shown only when its amount is non-zero.
     */
    private void bindAwardOrder(String serverName, String catName) {

        final ArrayList<OrderDetail.ExtraDdInfo> extras = orderInfo.extraDdInfos;
        List<String> extraTitle = new ArrayList<>();
        List<String> extraPrices = new ArrayList<>();
        // Titles and prices are gathered into two parallel lists. The second loop relies on them
        // having the same length and order.
        for (int i = 0;i <extras.size();i++){
            extraTitle.add(extras.get(i).extraTitle);
            extraPrices.add("¥ " + PriceUtil.formatPrice(extras.get(i).addExtraCost, false));
        }
        // Rows added by an earlier load are removed first; other children of awardTopInfoLayout
        // are kept.
        for (View oldRow : extraRowViews) {
            awardTopInfoLayout.removeView(oldRow);
        }
        extraRowViews.clear();
        for (int i = 0;i<extraTitle.size();i++){
            // Inflated without a parent and then added with addView, so each row is appended after
            // the layout's existing children.
            View tv = inflater.inflate(R.layout.add_top_info,null);
            TextView key = (TextView) tv.findViewById(R.id.key);
            TextView value = (TextView) tv.findViewById(R.id.value);
            key.setText(extraTitle.get(i));
            value.setText(extraPrices.get(i));

            awardTopInfoLayout.addView(tv);
            // Recorded so the next call can remove exactly this row.
            extraRowViews.add(tv);
        }
        iconImage.setImageResource(R.drawable.tab_user_selector);

        // Formatted before the zero check, and only used when the row is shown.
        String addChajia = new Formatter().format("%.2f", orderInfo.addChajia).toString();
        if (orderInfo.addChajia != 0) {
            extraPriceLayout.setVisibility(View.VISIBLE);
            extraSubPriceText.setText("¥ " + addChajia);
        } else {
            extraPriceLayout.setVisibility(View.GONE);
        }

        if (orderInfo.qty == 1) {
            qtyLayout.setVisibility(View.GONE);
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");

            qtyValueText.setText("x " + orderInfo.qty + "份");
        }


        // The extra-fee row shows both the fee and orderInfo.buyExtraDeposit; both are hidden when
        // the fee is zero, whatever the deposit is.
        String addExtraFee = new Formatter().format("%.2f", orderInfo.addExtraFee).toString();
        if (orderInfo.addExtraFee == 0) {
            extraFeeLayout.setVisibility(View.GONE);

        } else {
            extraFeeLayout.setVisibility(View.VISIBLE);

            String extraBond = new Formatter().format("%.2f", orderInfo.buyExtraDeposit).toString();
            extraDepositText.setText("¥ " + extraBond + ")");
            extraFeeText.setText("¥ " + addExtraFee);

        }

        // A non-zero amount shows the required worker level text next to its price.
        String buyWorkerLevelDeposit = new Formatter().format("%.2f", orderInfo.buyWorkerLevelAmount).toString();
        if (orderInfo.buyWorkerLevelAmount == 0) {
            ddFeeLayout.setVisibility(View.GONE);
        } else {
            ddFeeLayout.setVisibility(View.VISIBLE);
            ddLevelText.setText(orderInfo.requireWorkerLevel);
            ddSubPriceText.setText("¥ " + buyWorkerLevelDeposit);
        }

        // Award orders do not use the server row or the sub-price text.
        addServerLayout.setVisibility(View.GONE);
        subPriceText.setVisibility(View.GONE);

    }

    private void initViews() {
        // findViews must come first, because the switch listener uses awardLayout, lineLayout and
        // scoreOrAwardText, which it assigns.
        findViews();
        initAwardSwitch();
    }

    private void findViews() {
        scrollLayout = (ScrollView) rootView.findViewById(R.id.sl_showLayout);
        extraSubPriceText = (TextView) rootView.findViewById(R.id.tv_receving_product_addSubprice);
        qtyTitleText = (TextView) rootView.findViewById(R.id.qty_title);
        qtyValueText = (TextView) rootView.findViewById(R.id.tv_receving_product_qty);
        commitPayText = (TextView) rootView.findViewById(R.id.tv_payfor_commit);

        // The copy button, the commit button and the detail row all send clicks to onClick.
        copyButton = (Button) rootView.findViewById(R.id.bt_copy);
        copyButton.setOnClickListener(this);

        orderNoText = (TextView) rootView.findViewById(R.id.tv_evaluated_detail_orders);
        awardInput = (EditText) rootView.findViewById(R.id.et_input_award);

        codeNameText = (TextView) rootView.findViewById(R.id.tv_evaluated_codename);
        productNameText = (TextView) rootView.findViewById(R.id.tv_evaluated_product_name);
        productNameLongText = (TextView) rootView.findViewById(R.id.tv_evaluated_product_name24);
        productPriceText = (TextView) rootView.findViewById(R.id.tv_evaluated_product_price);
        orderNoText = (TextView) rootView.findViewById(R.id.tv_evaluated_detail_orders);

        totalPriceText = (TextView) rootView.findViewById(R.id.tv_evaluated_product_totalprice);
        subPriceText = (TextView) rootView.findViewById(R.id.tv_evaluated_product_subprice);
        subNameText = (TextView) rootView.findViewById(R.id.tv_evaluated_product_subname);

        scoreOrAwardText = (TextView) rootView.findViewById(R.id.tv_scoerOrAward);
        realGainText = (TextView) rootView.findViewById(R.id.tv_realGainScore);
        sysGiveText = (TextView) rootView.findViewById(R.id.tv_sysGiveScore);
        productPicture = (ImageView) rootView.findViewById(R.id.iv_evaluated_product_picture);

        rootView.findViewById(R.id.bt_commit_award).setOnClickListener(this);

        awardTopInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_showAwardTopInfo);
        awardLayout = (LinearLayout) rootView.findViewById(R.id.ll_isAward);

        extraFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_showExFee);
        ddFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDFee);
        extraPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_showEXPrice);
        detailLayout = (LinearLayout) rootView.findViewById(R.id.ll_showDetail);
        qtyLayout = (LinearLayout) rootView.findViewById(R.id.ll_qtyShow);
        addServerLayout = (LinearLayout) rootView.findViewById(R.id.ll_addServer);
        discountLayout = (LinearLayout) rootView.findViewById(R.id.ll_youHui);
        pointDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_youHuiPoint);
        couponDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_youHuiCoupon);
        lineLayout = (LinearLayout) rootView.findViewById(R.id.ll_showLine);
        detailLayout.setOnClickListener(this);


        extraDepositText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_extraDeposit);
        extraFeeText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_extraFee);
        ddLevelText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_ddLevel);
        ddSubPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_DDsubprice);
        discountSubPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhui);
        pointDiscountText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_youhuiPonint);
        couponSubPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhuiCoupon);
        pointSubPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhuiPonint);



        iconImage = (ImageView) rootView.findViewById(R.id.iv_evaluated_icon);
        rewardLayout = (LinearLayout) rootView.findViewById(R.id.ll_evaluated_dashang);

        // initWorkerRating and initServiceRating look these two up again before attaching their
        // listeners.
        workerRating = (RatingBar) rootView.findViewById(R.id.worker_score);
        systemRating = (RatingBar) rootView.findViewById(R.id.worker_score_sys);
    }




    // 默认不打赏
    private void initAwardSwitch() {

        // Sets up the tip switch. When it is on, the tip input row and divider show and the submit
        // label changes; when off, they hide.
        awardSwitch = (SwitchView) rootView.findViewById(R.id.bt_yesorno_award);
        // The switch starts off. awardChoice is set to 1 here, the same value toggleToOn uses;
        // toggleToOff sets 2.
        awardSwitch.setState(false);
        awardChoice = 1;
        // Each callback also calls setState itself, so the stored state matches what the listener
        // just applied.
        awardSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {

            @Override
            public void toggleToOn(View view) {
                awardChoice = 1;
                awardSwitch.setState(true);
                awardLayout.setVisibility(View.VISIBLE);
                lineLayout.setVisibility(View.VISIBLE);
                scoreOrAwardText.setText("提交并打赏");
            }

            @Override
            public void toggleToOff(View view) {
                awardChoice = 2;
                awardSwitch.setState(false);
                awardLayout.setVisibility(View.GONE);
                lineLayout.setVisibility(View.GONE);
                scoreOrAwardText.setText("提交评价");
            }
        });
    }

    /**
     * Attaches the worker-style labels. A float rating that falls between whole numbers matches no
     * branch. Example: 3.5 fails every test, so the label keeps its previous text, but
     * selectedScore still becomes 3.5.
     */
    private void initWorkerRating() {
        workerRating = (RatingBar) rootView.findViewById(R.id.worker_score);
        systemRating = (RatingBar) rootView.findViewById(R.id.worker_score_sys);
        workerRating.setOnRatingChangeListener(new RatingBar.RatingChangeListener() {
            @Override
            public void onRatingChanged(float x) {
                if (x >= 5) {
                    realGainText.setText("王者风范");
                } else if (x == 4){
                    realGainText.setText("实力超凡");
                }else if (x == 3) {
                    realGainText.setText("标准实力");
                }else if (x == 2) {
                    realGainText.setText("勉勉强强");
                } else if (x <= 1) {
                    realGainText.setText("惨不忍睹");
                }
                // The chosen star value is stored for submitScore. If the user never changes the
                // rating, it keeps the loaded server score.
                selectedScore = x;

            }
        });
        // The system rating only displays the server's efficiency score; it is made unclickable
        // and given a listener that does nothing.
        systemRating.setClickable(false);

        systemRating.setOnRatingChangeListener(new RatingBar.RatingChangeListener() {
            @Override
            public void onRatingChanged(float x) {

            }
        });
    }

    /**
     * Same flow as initWorkerRating, but it first retitles the rating row and uses service-quality
     * wording for the labels.
     */
    private void initServiceRating() {
        TextView titleText = (TextView) rootView.findViewById(R.id.tv_pingjia_title);
        titleText.setText("服务态度:");
        workerRating = (RatingBar) rootView.findViewById(R.id.worker_score);
        systemRating = (RatingBar) rootView.findViewById(R.id.worker_score_sys);
        workerRating.setOnRatingChangeListener(new RatingBar.RatingChangeListener() {
            @Override
            public void onRatingChanged(float x) {
                if (x >= 5) {
                    realGainText.setText("非常好");
                } else if (x == 4){
                    realGainText.setText("好");
                }else if (x == 3) {
                    realGainText.setText("一般");
                }else if (x == 2) {
                    realGainText.setText("差");
                } else if (x <= 1) {
                    realGainText.setText("极差");
                }

                // Stored for submitScore, just like the worker listener does.
                selectedScore = x;

            }
        });
        systemRating.setClickable(false);

        systemRating.setOnRatingChangeListener(new RatingBar.RatingChangeListener() {
            @Override
            public void onRatingChanged(float x) {

            }
        });
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        // Builds a title bar on the host activity with a title, a back button and no right-side
        // control; it is called again on each visibility change.
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("评价");
        title.showBackButton();
        title.setRightVisible(false);
    }

    /**
     * Runs on every visibility change, whatever the value. Each call rebuilds the title bar and
     * refetches the order, which is why bindAwardOrder clears its old rows first.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();
        loadOrderDetail();

    }

    /**
     * Routes the three click targets that findViews registers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_commit_award:
                // In switch state 4, the success callback in submitScore opens the reward payment
                // page after the score is sent.
                if (awardSwitch.getState() == 4) {
                    submitScore();
                } else {
                    submitScore();
                }
                break;
            case R.id.bt_copy:
                // 获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(orderNoText.getText());
                ToastUtil.show(getContext(), "已复制到剪切板");
                break;
            case R.id.ll_showDetail:
                // Passes the same order number on to the detail page.
                DetailOrderEvlucationFragment fragment = new DetailOrderEvlucationFragment();
                fragment.setOrderNo(orderNo);
                FragmentNavigator.gotoFragment(EvaluatedDetailCentreFragment.this, fragment, 0, false);
                break;
        }

    }

    /**
     * Does nothing unless the switch reports state 4; otherwise it checks the tip amount before
     * opening payment.
     */
    private void openRewardPayment() {
        if (awardSwitch.getState() == 4) {
            String money = awardInput.getText().toString().trim();
            float rewardMoney = PriceUtil.toFloat(money);
            // Both an empty input and amounts under 2 are rejected with the same toast. Example:
            // "1.5" is refused, while "2" moves on to payment.
            if (money.isEmpty() || rewardMoney < 2) {
                ToastUtil.show(getContext(), "最低打赏2元");

            } else {
                BuyerPayForRewardFragment tmpFragment = new BuyerPayForRewardFragment();
                // The trimmed text is passed on, not the parsed float, together with the loaded
                // order.
                tmpFragment.setOrderArgs(orderNo, money,orderInfo);
                FragmentNavigator.gotoFragment(EvaluatedDetailCentreFragment.this, tmpFragment, 0, false);
            }
        }
    }


    /**
     * Posts the order number and selectedScore. On success it either continues to the tip payment
     * or opens the finished-orders list and leaves this page.
     */
    private void submitScore() {

        String url = String.format("%s/order/make_score", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 1);
        mallRequest.addParam("orderno", orderNo);
        // The float is turned into text by string concatenation, so a 4-star rating is sent as
        // "4.0".
        mallRequest.addParam("score", (selectedScore + ""));
        mallRequest.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bSuccess) {
                if (bSuccess) {
                    if (awardSwitch.getState() == 4) {
                        openRewardPayment();
                    } else {

                        // Opens the order centre on its finished tab, then pops this page so going
                        // back does not return to it.
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment2.class.getName());
                        intent.putExtra(MyOrderCentreFragment2.pageTypeKey, MyOrderCentreFragment2.typeFinished);
                        startActivity(intent);
                        getActivity().onBackPressed();
                    }
                } else {
                    // On failure the page stays open with the chosen rating intact, so the user
                    // can submit again.
                    String msg = MallRequest.getMessage(json, url, "未知错误");
                    ToastUtil.show(getContext(), msg);

                }
            }
        });
    }


    /**
     * Must be called before the view is created to take effect over the intent extra, because
     * createView only reads the extra while orderNo is still empty.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
