/*
 * Shows the detail page of one buyer order in the evaluation flow. createView inflates the layout,
 * binds the views and requests /order/detail for the order number given earlier through
 * setOrderNo. A successful reply is parsed into the shared order field. The callback then branches
 * on saleType to one of three layout helpers, and afterwards fills the discount, gift, date and
 * phone rows. The helpers and the items summary read order, so they run only after that parse.
 * Clicks copy the order number or open the evaluation screen for the same order.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.order.OrderImageLoader;
import com.telralor.game.ui.order.OrderPageBase;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the copy, evaluate and abnormal-order views in
 * bindViews, so every click on this page arrives at onClick.
 */
public class DetailOrderEvlucationFragment extends OrderPageBase implements View.OnClickListener {

    /**
     * Root of the inflated page layout. bindViews looks up every view field from it, so it must be
     * set before bindViews runs.
     */
    private View m_rootView;

    private ScrollView scrollView;
    private  LinearLayout evaluationTopInfoLayout;
    private LinearLayout qtyLayout;
    private LinearLayout addServerLayout;
    private LinearLayout exPriceLayout;
    private LinearLayout exFeeLayout;
    private LinearLayout ddFeeLayout;
    private LinearLayout pointDiscountLayout;
    private LinearLayout discountLayout;
    private LinearLayout couponDiscountLayout;

    private TextView qtyTitleText;
    private TextView addSubpriceText;
    private TextView qtyText;
    private TextView extraDepositText;
    private TextView extraFeeText;
    private TextView ddLevelText;
    private TextView ddSubpriceText;
    private TextView discountText;
    private TextView pointDiscountTitleText;
    private TextView pointDiscountValueText;
    private TextView couponDiscountText;

    /**
     * Kept from createView so that showCompositeOrderLayout can inflate one extra price row per
     * entry long after createView has returned.
     */
    private LayoutInflater inflater;
    /**
     * Order number sent as the orderno request parameter and passed on to the evaluation screen.
     * It has to be set through setOrderNo before the view is created, because loadOrderDetail
     * reads it during createView.
     */
    private String orderNo;

    private ImageView titleImage;
    private ImageView iconImage;
    private ImageView unusualImage;

    private TextView codeNameText;
    private TextView productNameText;
    private TextView productOrderText;
    private TextView productStartTimeText;
    private TextView productPriceText;
    private TextView roleText;
    private TextView totalPriceText;
    private TextView subpriceText;
    private TextView ddStartTimeText;
    private TextView ddEndTimeText;
    private TextView buyerPhoneText;
    private TextView productSubnameText;
    private TextView productTitleText;
    private TextView copyOrderNoText;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private LinearLayout abnormalOrdersLayout;
    private LinearLayout addressLayout;
    private TextView addressText;
    private TextView productTimeText;
    private LinearLayout randomDiscountLayout;
    private TextView randomDiscountText;
    private LinearLayout giftLayout;
    private TextView giftNumText;


    /**
     * Null until a request succeeds. It is replaced on each successful reply, and every helper
     * that fills the layout reads it, so those helpers run only from the success branch.
     */
    private OrderDetail order;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored for later use in showCompositeOrderLayout, which runs inside the request
        // callback.
        this.inflater = inflater;
        m_rootView = inflater.inflate(R.layout.fragment_detail_order_evlucation, container, false);
        // The title bar and view binding come before the request, because the callback writes
        // straight into the bound view fields.
        initTitleBar();
        bindViews();
        loadOrderDetail();
        return m_rootView;
    }

    /**
     * Lists each entry of order.ddItems on its own line as its title, three spaces and a
     * two-decimal price. Every line except the last ends with a newline. For items ("A", 12.5) and
     * ("B", 3) the result is "A   ¥ 12.50\nB   ¥ 3.00". An empty list gives an empty string.
     */
    private String getOrderItemsSummary() {
        String itemsSummary = "";

        ArrayList<OrderDetail.DdItem> ddItemsList = order.ddItems;
        if (ddItemsList.size() == 0) {
            itemsSummary = "";
        } else {
            StringBuilder sb = new StringBuilder();
            if (ddItemsList.size() > 0) {
                for (int index = 0; index < ddItemsList.size(); ++index) {
                    String pidTitle = ddItemsList.get(index).pidTitle;
                    float productPrice = ddItemsList.get(index).price;
                    // The condition index <= size-2 is true for every index except the last one.
                    // With three items, indexes 0 and 1 get a trailing newline and index 2 does
                    // not.
                    if (index <= ddItemsList.size() - 1 - 1) {
                        sb.append(pidTitle).append("   ").append("¥ " + String.format("%.2f", productPrice)).append("\n");
                    } else {
                        sb.append(pidTitle).append("   ").append("¥ " + String.format("%.2f", productPrice));
                    }
                }
            }
            itemsSummary = sb.toString();
        }
        return itemsSummary;
    }
    /**
     * Joins gameOs, region and server in that order with dashes and skips any part that is null or
     * empty. For gameOs "X", an empty region and server "Y" the result is "X-Y", with no doubled
     * or dangling dash.
     */
    String buildAddressText(OrderDetail order) {
        String address = "";
        String district =order.buyer.server;
        String city = order.buyer.region;
        String province = order.buyer.gameOs;
        address = joinAddressPart(address, province);
        address = joinAddressPart(address, city);
        address = joinAddressPart(address, district);

        return address;
    }

    /**
     * Appends b to a, putting a dash in front only when a already has text. A null or empty b
     * leaves a unchanged. a must not be null, because its length is read.
     */
    String joinAddressPart(String a, String b) {
        if (null == b || b.length() == 0)
            return a;

        if (a.length() > 0) {
            a += "-";
        }
        a += b;
        return a;
    }

    /**
     * Sends the detail request and fills the whole page from the reply. On success it also hides
     * the loading view. On failure it reveals the scroll view anyway and shows a toast with the
     * server message.
     */
    private void loadOrderDetail()
    {
        // The loading view stays up until one of the two callback branches calls
        // showLoading(false, false).
        showLoading(true, false);

        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("orderno", this.orderNo);
        request.execute(new MallRequest.ResultCallback() {

            // Reports whether the fragment's view still exists through isViewAlive, so the request
            // can tell whether the callback's view writes still have a target.
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object request, String url, JSONObject result, boolean success) {
                if (success == true)
                {
                    // A fresh OrderDetail is parsed for each reply, so a repeated load does not
                    // mix fields from an earlier order.
                    order = new OrderDetail();
                    order.parse(result);

                    // These five values are read straight from the raw JSON rather than from the
                    // parsed order, and they are shown as received.
                    String buyerRole = JsonUtil.getString(result, "buyer_role");
                    String buyerPhone = JsonUtil.getString(result, "buyer_phone");
                    String ddStartDate = JsonUtil.getString(result, "ddbegindate");
                    String ddEndDate = JsonUtil.getString(result, "ddenddate");
                    String payTime = JsonUtil.getString(result, "order_paytime");

                    OrderImageLoader.loadOrderImage(DetailOrderEvlucationFragment.this, order, titleImage);

                    // 标题以"项"结尾且有多个条目时,逐条列出
                    String pidTitle = order.title;
                    String substring = "";
                    // The length check comes first because on an empty title substring(length-1,
                    // length) would start at -1 and throw. The items summary replaces the plain
                    // title only when the title ends in "项" and there are at least two items. For
                    // example, a title "三项" with three items shows the item list, and the same
                    // title with one item shows the title itself.
                    if (pidTitle.length() > 0) {
                        substring = pidTitle.substring((pidTitle.length() - 1), pidTitle.length());
                        if (order.ddItems.size() > 1 && substring.equals("项")) {

                            productTitleText.setText(getOrderItemsSummary());
                        } else {
                            productTitleText.setText(order.title);
                        }
                    } else {
                        productTitleText.setText(order.title);

                    }
                    productStartTimeText.setText(payTime);
                    productOrderText.setText(order.orderNo);
                    roleText.setText(buyerRole);
                    // The order amount is formatted to two decimals, for example 25 becomes
                    // "25.00". The layout helper then shows it as the total after the "合计 ¥ "
                    // prefix.
                    String productNewAmount = new Formatter().format("%.2f", order.amount).toString();


                    String specificLocation = order.buyer.server;
                    String city = order.buyer.region;

                    // saleType selects the layout. Types 1 and 8 use the composite layout with the
                    // top info rows visible. Type 0 uses the quantity layout. Types 2, 3, 4, 5, 6,
                    // 7, 30 and 31 use the plain layout. Any other value runs no branch, so those
                    // rows keep whatever state the inflated layout gave them.
                    if (order.saleType == 1) {
                        showCompositeOrderLayout(productNewAmount, specificLocation, city);
                        evaluationTopInfoLayout.setVisibility(View.VISIBLE);
                        String avAmount = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + avAmount);
                        productNameText.setText(buildAddressText(order));

                    } else if (order.saleType == 0) {
                        showQuantityOrderLayout(productNewAmount, specificLocation, city);
                        evaluationTopInfoLayout.setVisibility(View.GONE);
                        String avAmount = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + avAmount);
                        productNameText.setText(buildAddressText(order));
                    } else if (order.saleType == 2) {
                        showPlainOrderLayout(productNewAmount, specificLocation, city);
                        evaluationTopInfoLayout.setVisibility(View.GONE);
                        String avAmount = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + avAmount);
                        productNameText.setText(buildAddressText(order));
                    } else if (order.saleType == 4) {
                        showPlainOrderLayout(productNewAmount, specificLocation, city);
                        evaluationTopInfoLayout.setVisibility(View.GONE);
                        // Type 4 shows the fixed label "直充平台" instead of the address.
                        productNameText.setText("直充平台");
                        // The unit price is amount divided by qty and is not passed through %.2f.
                        // It therefore uses Java's default number text, so 30 over 3 shows as "¥
                        // 10.0" rather than "¥ 10.00".
                        productPriceText.setText("¥ " + (order.amount / order.qty));
                    } else if (order.saleType == 3) {
                        showPlainOrderLayout(productNewAmount, specificLocation, city);
                        evaluationTopInfoLayout.setVisibility(View.GONE);
                        String avAmount = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + avAmount);
                        productNameText.setText(buildAddressText(order));
                    } else if (order.saleType == 5) {
                        showPlainOrderLayout(productNewAmount, specificLocation, city);
                        evaluationTopInfoLayout.setVisibility(View.GONE);
                        String avAmount = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + avAmount);
                        productNameText.setText(buildAddressText(order));
                    } else if (order.saleType == 31) {
                        // For types 31, 30 and 7 the role row is overwritten with the buyer's
                        // name, and the buyer address row is made visible in place of the address
                        // text built by buildAddressText.
                        roleText.setText(order.buyer.name);

                        addressText.setText(order.buyer.address);
                        addressLayout.setVisibility(View.VISIBLE);
                        showPlainOrderLayout(productNewAmount, specificLocation, city);
                        evaluationTopInfoLayout.setVisibility(View.GONE);
                        String avAmount = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + avAmount);
                        // The product name line is hidden for types 31, 30, 6 and 7, so
                        // buildAddressText is not used for them.
                        productNameText.setVisibility(View.GONE);
                    } else if (order.saleType == 30) {
                        roleText.setText(order.buyer.name);

                        addressText.setText(order.buyer.address);
                        addressLayout.setVisibility(View.VISIBLE);
                        showPlainOrderLayout(productNewAmount, specificLocation, city);
                        evaluationTopInfoLayout.setVisibility(View.GONE);
                        String avAmount = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + avAmount);
                        productNameText.setVisibility(View.GONE);
                    } else if (order.saleType == 6) {
                        showPlainOrderLayout(productNewAmount, specificLocation, city);
                        evaluationTopInfoLayout.setVisibility(View.GONE);
                        String avAmount = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + avAmount);
                        productNameText.setVisibility(View.GONE);
                    } else if (order.saleType == 7) {
                        roleText.setText(order.buyer.name);

                        addressText.setText(order.buyer.address);
                        addressLayout.setVisibility(View.VISIBLE);
                        showPlainOrderLayout(productNewAmount, specificLocation, city);
                        // These two lines run after showPlainOrderLayout on purpose. They
                        // overwrite the "购买份数" and "x N份" text that the helper set, and show the
                        // quantity as hours. When qty is 1 the helper has already hidden
                        // qtyLayout, and these lines do not show it again.
                        qtyTitleText.setText("时长");
                        qtyText.setText("x " + order.qty + "小时");
                        evaluationTopInfoLayout.setVisibility(View.GONE);
                        String avAmount = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + avAmount);
                        productNameText.setVisibility(View.GONE);
                    } else if (order.saleType == 8) {
                        showCompositeOrderLayout(productNewAmount, specificLocation, city);
                        evaluationTopInfoLayout.setVisibility(View.VISIBLE);
                        String avAmount = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + avAmount);
                        productNameText.setText(buildAddressText(order));
                    }

                    /// 优惠信息
                    if (order.roleRangeDiscount == 0) {
                        pointDiscountLayout.setVisibility(View.GONE);
                    } else {
                        pointDiscountLayout.setVisibility(View.VISIBLE);

                        // The discount title is the range name followed by the suffix "优惠". A
                        // discount of 3 shows as "- ¥ 3.00". A value of exactly 0 hides the whole
                        // row.
                        pointDiscountTitleText.setText(order.roleRangeName + "优惠");
                        String subprice = new Formatter().format("%.2f", order.roleRangeDiscount).toString();
                        pointDiscountValueText.setText("- ¥ " + subprice);

                    }

                    // A purchase discount of exactly 0 hides its row. Any other value is shown
                    // negated with two decimals, for example 5 becomes "- ¥ 5.00".
                    if (order.buyDiscount == 0) {
                        discountLayout.setVisibility(View.GONE);
                    } else {
                        discountLayout.setVisibility(View.VISIBLE);
                        String subprice = new Formatter().format("%.2f", order.buyDiscount).toString();
                        discountText.setText("- ¥ " + subprice);
                    }

                    // 优惠券优惠
                    if (order.couponDiscount == 0) {
                        couponDiscountLayout.setVisibility(View.GONE);
                    } else {
                        // A coupon discount is shown only when it is non-zero, in the same "- ¥
                        // x.xx" form as the other discounts.
                        couponDiscountLayout.setVisibility(View.VISIBLE);
                        String coName = new Formatter().format("%.2f", order.couponDiscount).toString();
                        couponDiscountText.setText("- ¥ " + coName);
                    }

                    // 随机优惠
                    if (order.randomDiscount == 0) {
                        randomDiscountLayout.setVisibility(View.GONE);
                    } else {
                        // A random discount is shown only when it is non-zero. For example, 1.5
                        // becomes "- ¥ 1.50".
                        randomDiscountLayout.setVisibility(View.VISIBLE);
                        String sjName = new Formatter().format("%.2f", order.randomDiscount).toString();
                        randomDiscountText.setText("- ¥ " + sjName);
                    }

                    // 礼物
                    if (order.spGift.length() > 0) {
                        // spGift is shown as the gift text only when it is non-empty. Because its
                        // length is read, it must not be null.
                        giftLayout.setVisibility(View.VISIBLE);
                        giftNumText.setText(order.spGift);
                    } else {
                        giftLayout.setVisibility(View.GONE);
                    }

                    // The service start and end dates come from the raw ddbegindate and ddenddate
                    // fields. They are written for every saleType, even where the plain layout
                    // hides their rows.
                    ddStartTimeText.setText(ddStartDate);
                    ddEndTimeText.setText(ddEndDate);
                    // The phone number arrives encoded and is decoded for display.
                    String shNewPhone = PasswordEncoder.decode(buyerPhone);
                    buyerPhoneText.setText(shNewPhone);

                    // The scroll view is revealed only after every row has been set, so the page
                    // never appears half filled on success.
                    showLoading(false, false);
                    scrollView.setVisibility(View.VISIBLE);

                }else
                {
                    // On failure the scroll view is still revealed. Its rows keep their inflated
                    // defaults, and the toast shows the server message or the fallback text
                    // "未知错误".
                    showLoading(false, false);
                    scrollView.setVisibility(View.VISIBLE);
                    String msg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }

            }
        });
    }
    /**
     * Layout for most sale types. It hides the extra price, extra fee, worker fee, subprice, time
     * and date rows. It shows the add-server row with the delivery type and puts the seller's name
     * in the code name row. The totalPrice argument becomes the "合计 ¥ " line.
     */
    private void showPlainOrderLayout(String totalPrice, String specificLocation, String city) {
        iconImage.setImageResource(R.drawable.wp_shop_icon);
        exPriceLayout.setVisibility(View.GONE);
        productTimeText.setVisibility(View.GONE);
        addServerLayout.setVisibility(View.VISIBLE);
        productSubnameText.setText(order.deliverType);
        // A quantity of exactly 1 hides the quantity row. Otherwise the row shows, for example, "x
        // 3份" for a quantity of 3.
        if (order.qty == 1) {
            qtyLayout.setVisibility(View.GONE);
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + order.qty + "份");
        }

        exFeeLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
        subpriceText.setVisibility(View.GONE);
        productTimeText.setVisibility(View.GONE);
        totalPriceText.setText("合计 ¥ " + totalPrice);
        startTimeLayout.setVisibility(View.GONE);
        endTimeLayout.setVisibility(View.GONE);
        codeNameText.setText(order.seller);

    }


    /**
     * Layout for saleType 0. It is like the plain layout, but it always hides the quantity row.
     * Its text becomes the quantity joined directly to order.unitName with no space.
     */
    private void showQuantityOrderLayout(String totalPrice, String specificLocation, String city) {
        iconImage.setImageResource(R.drawable.wp_shop_icon);
        exPriceLayout.setVisibility(View.GONE);
        addServerLayout.setVisibility(View.VISIBLE);
        productSubnameText.setText(order.deliverType);
        exFeeLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
        qtyLayout.setVisibility(View.GONE);
        qtyTitleText.setText("购买数量");
        qtyText.setText(order.qty + order.unitName);
        subpriceText.setVisibility(View.GONE);
        totalPriceText.setText("合计 ¥ " + totalPrice);
        productTimeText.setVisibility(View.GONE);
        startTimeLayout.setVisibility(View.GONE);
        endTimeLayout.setVisibility(View.GONE);
        codeNameText.setText(order.seller);
    }

    /**
     * Layout for saleType 1 and 8. It adds one key/value row per extra info entry to the top info
     * layout. It shows the price difference, extra fee and worker fee rows only when their amounts
     * are non-zero, and it shows both date rows.
     */
    private void showCompositeOrderLayout(String totalPrice, String specificLocation, String city) {
        List<String> keyArray = new ArrayList<>();
        List<String> priceArray = new ArrayList<>();
        ArrayList<OrderDetail.ExtraDdInfo> extraInfoList = order.extraDdInfos;
        // The first pass builds two parallel lists, each title and its price formatted through
        // PriceUtil.formatPrice. Index i of one list matches index i of the other.
        for (int index = 0; index < extraInfoList.size(); ++index) {
            keyArray.add(extraInfoList.get(index).extraTitle);
            String price = "¥ " + PriceUtil.formatPrice(extraInfoList.get(index).addExtraCost, false);
            priceArray.add(price);
        }
        // The second pass inflates one add_top_info row per entry and appends it. Nothing here
        // removes earlier children, so rows are added after whatever the layout already holds.
        for (int index = 0; index < keyArray.size(); ++index) {
            View morePriceInfoView = inflater.inflate(R.layout.add_top_info, null);
            TextView key = (TextView) morePriceInfoView.findViewById(R.id.key);
            TextView price = (TextView) morePriceInfoView.findViewById(R.id.value);
            key.setText(keyArray.get(index));
            price.setText(priceArray.get(index));
            evaluationTopInfoLayout.addView(morePriceInfoView);
        }
        iconImage.setImageResource(R.drawable.tab_user_selector);
        // The price difference row appears only for a non-zero addChajia. For example, 12 shows as
        // "¥ 12.00".
        if (order.addChajia != 0) {
            exPriceLayout.setVisibility(View.VISIBLE);

            String chajia = new Formatter().format("%.2f", order.addChajia).toString();
            addSubpriceText.setText("¥ " + chajia);
        } else {
            exPriceLayout.setVisibility(View.GONE);
        }

        if (order.qty == 1) {
            qtyLayout.setVisibility(View.GONE);
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + order.qty + "份");
        }


        // The extra fee row is shown or hidden by addExtraFee alone. When it is shown, the row
        // also formats buyExtraDeposit into its deposit text.
        if (order.addExtraFee == 0) {
            exFeeLayout.setVisibility(View.GONE);
        } else {
            exFeeLayout.setVisibility(View.VISIBLE);
            String deposit = new Formatter().format("%.2f", order.buyExtraDeposit).toString();
            extraDepositText.setText("¥ " + deposit + ")");
            String extraFee = new Formatter().format("%.2f", order.addExtraFee).toString();
            extraFeeText.setText("¥ " + extraFee);
        }

        // The worker fee row appears only for a non-zero amount. It shows the required worker
        // level text next to the two-decimal amount.
        if (order.buyWorkerLevelAmount == 0) {
            ddFeeLayout.setVisibility(View.GONE);
        } else {
            ddFeeLayout.setVisibility(View.VISIBLE);
            ddLevelText.setText(order.requireWorkerLevel);
            String qiangbei = new Formatter().format("%.2f", order.buyWorkerLevelAmount).toString();
            ddSubpriceText.setText("¥ " + qiangbei);
        }
        totalPriceText.setText("合计 ¥ " + totalPrice);
        addServerLayout.setVisibility(View.GONE);
        subpriceText.setVisibility(View.GONE);
        productTimeText.setVisibility(View.GONE);
        productTimeText.setText( "将在 "+ order.ddEndDate + "后完成");
        // Only this layout shows the start and end date rows. The other two helpers hide them.
        startTimeLayout.setVisibility(View.VISIBLE);
        endTimeLayout.setVisibility(View.VISIBLE);
        codeNameText.setText(order.seller);
    }

    /**
     * Looks up every view field from m_rootView and registers this fragment as the click listener
     * for the copy, evaluate and abnormal-order views. Any view missing from the layout would give
     * a null field and fail on first use.
     */
    private void bindViews() {
        scrollView = (ScrollView) m_rootView.findViewById(R.id.sl_showLayout);
        evaluationTopInfoLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_showEvlucationTopInfo);
        qtyLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_qtyShow);
        addServerLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_addServer);
        exFeeLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_showExFee);
        exPriceLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_showEXPrice);
        ddFeeLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_DDFee);
        discountLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_youHuipr);
        pointDiscountLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_youHuiprPonint);
        couponDiscountLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_youHuiprCoupon);

        qtyTitleText = (TextView)m_rootView.findViewById(R.id.qty_title);
        addSubpriceText = (TextView)m_rootView.findViewById(R.id.tv_receving_product_addSubprice);
        qtyText = (TextView)m_rootView.findViewById(R.id.tv_receving_product_qty);
        extraDepositText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_extraDeposit);
        extraFeeText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_extraFee);
        ddLevelText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_ddLevel);
        ddSubpriceText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_DDsubprice);
        discountText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhui);
        pointDiscountTitleText = (TextView)m_rootView.findViewById(R.id.tv_youhuiPonint);
        couponDiscountText = (TextView)m_rootView.findViewById(R.id.tv_subpriceyouhuiConpou);
        pointDiscountValueText = (TextView)m_rootView.findViewById(R.id.tv_subpriceyouhuiPonint);

        titleImage = (ImageView)m_rootView.findViewById(R.id.img_order_title);
        iconImage = (ImageView)m_rootView.findViewById(R.id.iv_reveivingdetail_icon);
        unusualImage = (ImageView)m_rootView.findViewById(R.id.iv_orderDetailUnusaal);

        codeNameText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_codename);
        productNameText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_product_name);
        productOrderText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_product_order);
        productStartTimeText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_product_starttime);
        roleText = (TextView)m_rootView.findViewById(R.id.tv_recevingdetail_role);
        productPriceText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_product_price);
        totalPriceText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_product_totalprice);
        subpriceText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_product_subprice);
        productTimeText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_product_time);
        ddStartTimeText = (TextView)m_rootView.findViewById(R.id.tv_dd_starttime);
        ddEndTimeText = (TextView)m_rootView.findViewById(R.id.tv_dd_endtime);
        buyerPhoneText = (TextView)m_rootView.findViewById(R.id.tv_buyer_phone); // 买家电话
        TextView evlucationOrder = (TextView)m_rootView.findViewById(R.id.tv_evlucationOrder);
        evlucationOrder.setOnClickListener(this);
        productSubnameText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_product_subname);
        productTitleText = (TextView)m_rootView.findViewById(R.id.tv_reveivingdetail_product_name22);
        copyOrderNoText = (TextView)m_rootView.findViewById(R.id.tv_copyOrderNo);
        copyOrderNoText.setOnClickListener(this);
        startTimeLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_DDBegainTime);
        endTimeLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_DDEndTime);
        abnormalOrdersLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_abnormal_orders);
        abnormalOrdersLayout.setOnClickListener(this);
        addressLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_buyer_address);
        addressText = (TextView)m_rootView.findViewById(R.id.tv_buyer_address);

        randomDiscountLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_showYouHuiSuiji);
        randomDiscountText = (TextView)m_rootView.findViewById(R.id.tv_subpricesuiji);

        giftLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_showjb_gift);
        giftNumText = (TextView)m_rootView.findViewById(R.id.tv_jbgift_num);
    }

    /**
     * Builds a new TitleBar for the host activity with a back button and no right button. It is
     * called again whenever visibility changes.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("订单详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int requestID) {
        // Only rebuilds the title bar and does not resend the order request.
        initTitleBar();
    }

    @Override
    public void refreshData() {

    }

    /**
     * Must be called before the view is created, because createView starts the request with this
     * value.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids with no case do nothing.
        switch (v.getId()) {
            case R.id.tv_copyOrderNo:
                ClipboardManager copy = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text shown in the order number row, which holds order.orderNo once a
                // load has succeeded.
                copy.setText(productOrderText.getText());
                ToastUtil.show(getContext(), "已复制到剪切板");
                break;
            case R.id.tv_evlucationOrder:
                /**评价订单*/
                Intent in = CommonFragmentActivity.createIntent(this.getActivity(), EvaluatedDetailCentreFragment.class.getName());
                in.putExtra(EvaluatedDetailCentreFragment.evaluationTypeKey, orderNo);
                startActivity(in);

                break;


        }
    }
}
