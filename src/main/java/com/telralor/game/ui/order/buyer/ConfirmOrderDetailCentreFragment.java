/*
 * Shows a buyer's order detail screen: it requests the order by number, parses the reply into an
 * OrderDetail, and fills many rows whose visibility depends on the order's numeric sale type, its
 * discounts and its game name. setOrderNo has to be called before the view is created, because
 * createView looks up every view first and then starts the detail request, and that request's
 * callback writes into those views. A successful detail load then asks for the refund group using
 * the reply's sale_type string. Clicks copy the order number, dial the seller after a CALL_PHONE
 * permission check, open the message or schedule screens, check whether a refund is allowed, add a
 * blacklist entry, or raise a receive-confirmation popup that posts the receipt and opens
 * DetailOrderEvlucationFragment.
 */
package com.telralor.game.ui.order.buyer;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ConfirmDialog2;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.component.TakeGoodsConfirmPopup;
import com.telralor.game.ui.order.OrderImageLoader;
import com.telralor.game.ui.order.OrderMsgFgt;
import com.telralor.game.ui.order.ScheduleDetailFragment;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 订单详情
 */
public class ConfirmOrderDetailCentreFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Order number that every request in this class sends as the "orderno" parameter. It is set
     * only through setOrderNo, which must run before createView starts loadOrderDetail.
     */
    private String orderNo;
    /**
     * Holds the parsed detail. It stays null until the detail request succeeds, and each success
     * replaces it with a new object. The click handlers and dialPhone check it for null before
     * reading it.
     */
    private OrderDetail orderDetail;
    /**
     * refundGroup, refundType and requireIndemnity are written only by loadRefundGroup's callback.
     * When the reply holds several items, they keep the values of the last one.
     */
    private String refundGroup;
    private String refundType;
    private String requireIndemnity;
    /**
     * Raw "sale_type" string from the detail reply, sent on to loadRefundGroup. It is kept apart
     * from the numeric orderDetail.saleType that picks the layout branch.
     */
    private String saleType;
    /**
     * Kept from createView so that callbacks arriving later can inflate extra key/value rows in
     * bindGroupedView and for the "glory" info rows.
     */
    private LayoutInflater inflater;
    private View rootView;
    private ScrollView scrollView;
    private TextView qtyTitleText;
    private TextView addSubPriceText;
    private TextView qtyText;
    private TextView confirmedTimeText;
    private ImageView productPicture;
    private ImageView iconView;
    private TextView extraDepositText;
    private TextView extraFeeText;
    private TextView ddLevelText;
    private TextView ddSubPriceText;
    private TextView subPriceDiscountText;
    private TextView pointsText;
    private TextView couponText;
    private TextView subPricePointsText;
    private TextView productNameText;
    private TextView productNameDetailText;
    private TextView codeNameText;
    private TextView productOrderText;
    private TextView priceText;
    private TextView totalPriceText;
    private TextView subPriceText;
    private TextView subNameText;
    private TextView roleText;
    private TextView contactPhoneText;
    private TextView copyText;
    private TextView randomDiscountText;
    // 拼单时间
    private TextView ddBeginTimeText;
    private TextView ddEndTimeText;
    private TextView startTimeText;
    private TextView endTimeText;
    // 拼单时间布局
    private LinearLayout ddBeginTimeLayout;
    private LinearLayout ddEndTimeLayout;
    // 订单详情上面一部分布局
    private LinearLayout topInfoLayout;
    // 外充费，代练费布局
    private LinearLayout exFeeLayout;
    private LinearLayout ddFeeLayout;
    // 优惠布局
    private LinearLayout ppDiscountLayout;
    private LinearLayout couponLayout;
    private LinearLayout pointDiscountLayout;
    // 单价布局
    private LinearLayout exPriceLayout;
    private LinearLayout qtyLayout;
    private LinearLayout serverLayout;
    private LinearLayout randomDiscountLayout;
    private LinearLayout buyerRoleLayout;
    private LinearLayout buyerQqLayout;
    private TextView buyerQqText;
    private LinearLayout buyerAddressLayout;
    private TextView buyerAddressText;
    private LinearLayout scheduleLayout;
    private LinearLayout giftLayout;
    private TextView giftNumText;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // The layout is inflated with attachToRoot false, so the returned rootView is the
        // fragment's content and the container only supplies layout parameters.
        this.rootView = inflater.inflate(R.layout.fragment_confirm_order_detail_centre, container, false);
        // Order matters here: initViews must fill the view fields before loadOrderDetail runs,
        // because the request callback writes into those fields.
        initTitleBar();
        initViews();
        loadOrderDetail();
        return rootView;
    }

    /**
     * 根据数据，动态生成要显示的物品列表
     */
    private String buildItemSummary() {
        // Joins every DdItem as its title, three spaces and a yuan price with two decimals, with a
        // newline after each item except the last. For example, items ("A", 12.5) and ("B", 3)
        // give "A   ¥ 12.50" on one line and "B   ¥ 3.00" on the next. An empty list gives "".
        String text = "";
        ArrayList<OrderDetail.DdItem> list = orderDetail.ddItems;
        if (list.size() == 0) {
            text = "";
        } else {
            StringBuilder result = new StringBuilder();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String name = list.get(i).pidTitle;
                    float price = list.get(i).price;
                    // i <= size - 2 is true for every index except the last, so only the final
                    // item has no trailing newline. With three items, indexes 0 and 1 end with
                    // "\n" and index 2 does not.
                    if (i <= list.size() - 1 - 1) {
                        result.append(name).append("   ").append("\u00a5 " + String.format("%.2f", price)).append("\n");
                    } else {
                        result.append(name).append("   ").append("\u00a5 " + String.format("%.2f", price));
                    }
                }
            }
            text = result.toString();
        }
        return text;
    }

    /**
     * Builds a dash-separated location from the buyer's gameOs, region and server, in that order,
     * and skips any part that is null or empty. For example, gameOs "X", an empty region and
     * server "Y" give "X-Y". If all three are empty the result is "".
     */
    String buildAddress(final OrderDetail detail) {
        String text = "";
        String addressStr = detail.buyer.server;
        String cityStr = detail.buyer.region;
        String provinceStr = detail.buyer.gameOs;

        text = joinWithDash(text, provinceStr);
        text = joinWithDash(text, cityStr);
        text = joinWithDash(text, addressStr);

        return text;
    }

    /**
     * Appends partial to text, with a "-" between them only when text is already non-empty. A null
     * or empty partial returns text unchanged, so ("", "A") gives "A", ("A", "B") gives "A-B", and
     * ("A", null) gives "A".
     */
    String joinWithDash(String text, String partial) {
        if (partial == null || partial.length() == 0) {
            return text;
        }

        if (text.length() > 0) {
            text = text + "-";
        }
        return text + partial;
    }

    /***
     * 加载订单详细信息
     */
    private void loadOrderDetail() {
        // The loading indicator shows while the request is in flight. Both result branches below
        // hide it before showing the scroll view.
        showLoading(true, false);
        // Posts to the order/detail endpoint under MallRequest.apiUrl with the stored order
        // number. The second constructor argument is the same 1 that every request in this class
        // uses.
        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 1);
        mallRequest.addParam("orderno", this.orderNo);
        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean success) {
                // When success is true the order is parsed and bound. When it is false only the
                // error is shown, so orderDetail can stay null.
                if (success) {
                    orderDetail = new OrderDetail();
                    orderDetail.parse(response);
                    // The string sale_type is stored only so that loadRefundGroup, called near the
                    // end of this branch, can send it.
                    saleType = JsonUtil.getString(response, "sale_type");
                    // The displayed contact phone is the reply's buyer_phone passed through
                    // PasswordEncoder.decode, not the raw field.
                    String contactPhone = PasswordEncoder.decode(JsonUtil.getString(response, "buyer_phone"));
                    contactPhoneText.setText(contactPhone);
                    String sellerDeliverTime = JsonUtil.getString(response, "order_delivertime");
                    String sellerPayTime = JsonUtil.getString(response, "order_paytime");
                    ddBeginTimeText.setText(orderDetail.ddBeginDate);
                    ddEndTimeText.setText(orderDetail.ddEndDate);
                    String realTitle = orderDetail.title;
                    String titleLast = "";
                    // The title's last character decides what is shown. A title ending in 项 with
                    // more than one dd item shows the per-item summary instead of the title. For
                    // example, such a title with three items shows three "name   ¥ price" lines. A
                    // single item, another last character or an empty title shows the title as is.
                    if (realTitle.length() > 0) {
                        titleLast = realTitle.substring(realTitle.length() - 1, realTitle.length());
                        if (orderDetail.ddItems.size() > 1 && titleLast.equals("项")) {
                            productNameDetailText.setText(buildItemSummary());
                        } else {
                            productNameDetailText.setText(orderDetail.title);
                        }
                    } else {
                        productNameDetailText.setText(orderDetail.title);
                    }
                    // The product image is loaded here for every sale type. Sale type 6 later
                    // loads urlImage into the same ImageView as well.
                    OrderImageLoader.loadOrderImage(ConfirmOrderDetailCentreFragment.this, orderDetail,
                            productPicture);
                    roleText.setText(orderDetail.buyer.role);
                    startTimeText.setText(sellerPayTime);
                    endTimeText.setText(sellerDeliverTime);
                    productOrderText.setText(orderDetail.orderNo);
                    // The total uses the %.2f pattern, so an amount of 88.5 shows as "合计 ¥ 88.50".
                    String amount = new Formatter().format("%.2f", orderDetail.amount).toString();    //总价
                    totalPriceText.setText("合计 ¥ " + amount);
                    // The completion line reuses ddEndDate, the same value shown in the dd
                    // end-time row.
                    confirmedTimeText.setText("将在 " + orderDetail.ddEndDate + "后完成");
                    String buyerAddress = orderDetail.buyer.server;
                    String buyerAddress1 = orderDetail.buyer.region;
                    // The numeric sale type picks a layout. Types 1 and 8 use the grouped view and
                    // show the schedule and top-info layouts. Type 0 uses the paid view. Types 2,
                    // 3, 4, 5, 6, 7, 30 and 31 use the single-item view, with extra tweaks in some
                    // branches. Any other value runs no branch, so those views keep whatever the
                    // layout file gives them.
                    if (orderDetail.saleType == 1) {
                        scheduleLayout.setVisibility(View.VISIBLE);
                        bindGroupedView(buyerAddress, buyerAddress1);
                        topInfoLayout.setVisibility(View.VISIBLE);
                        String price = new Formatter().format("%.2f", orderDetail.price).toString();    //单价
                        priceText.setText("¥ " + price);
                        // In this branch and in types 0, 2, 3, 5 and 8 the product name line is
                        // the gameOs-region-server string from buildAddress.
                        productNameText.setText(buildAddress(orderDetail));
                    } else if (orderDetail.saleType == 0) {
                        scheduleLayout.setVisibility(View.GONE);
                        bindPaidView(buyerAddress, buyerAddress1);
                        topInfoLayout.setVisibility(View.GONE);
                        String price = new Formatter().format("%.2f", orderDetail.price).toString();    //单价
                        priceText.setText("¥ " + price);
                        productNameText.setText(buildAddress(orderDetail));
                    } else if (orderDetail.saleType == 2) {
                        scheduleLayout.setVisibility(View.GONE);
                        bindSingleItemView(buyerAddress, buyerAddress1);   //处理显示单物品页面数据
                        topInfoLayout.setVisibility(View.GONE);
                        String price = new Formatter().format("%.2f", orderDetail.price).toString();    //单价
                        priceText.setText("¥ " + price);
                        productNameText.setText(buildAddress(orderDetail));
                    } else if (orderDetail.saleType == 4) {
                        scheduleLayout.setVisibility(View.GONE);
                        bindSingleItemView(buyerAddress, buyerAddress1);   //处理显示单物品页面数据
                        topInfoLayout.setVisibility(View.GONE);
                        // Type 4 shows a fixed name, and its unit price is the total divided by
                        // qty. Unlike the other branches, that quotient is not passed through the
                        // two-decimal pattern, so it is appended with Java's default conversion of
                        // the result.
                        productNameText.setText("直充平台");
                        priceText.setText("¥ " + orderDetail.amount / orderDetail.qty);
                    } else if (orderDetail.saleType == 3) {
                        scheduleLayout.setVisibility(View.GONE);
                        bindSingleItemView(buyerAddress, buyerAddress1);   //处理显示单物品页面数据
                        topInfoLayout.setVisibility(View.GONE);
                        String price = new Formatter().format("%.2f", orderDetail.price).toString();    //单价
                        priceText.setText("¥ " + price);
                        productNameText.setText(buildAddress(orderDetail));
                    } else if (orderDetail.saleType == 5) {
                        scheduleLayout.setVisibility(View.GONE);
                        bindSingleItemView(buyerAddress, buyerAddress1);   //处理显示单物品页面数据
                        topInfoLayout.setVisibility(View.GONE);
                        String price = new Formatter().format("%.2f", orderDetail.price).toString();    //单价
                        priceText.setText("¥ " + price);
                        productNameText.setText(buildAddress(orderDetail));
                    } else if (orderDetail.saleType == 31) {
                        scheduleLayout.setVisibility(View.GONE);
                        roleText.setText(orderDetail.buyer.role);
                        // Types 31, 30 and 7 show the buyer's address row and hide the product
                        // name line. The role text repeats the value already set above.
                        buyerAddressText.setText(orderDetail.buyer.address);
                        buyerAddressLayout.setVisibility(View.VISIBLE);
                        bindSingleItemView(buyerAddress, buyerAddress1);   //处理显示单物品页面数据
                        topInfoLayout.setVisibility(View.GONE);
                        String price = new Formatter().format("%.2f", orderDetail.price).toString();    //单价
                        priceText.setText("¥ " + price);
                        productNameText.setVisibility(View.GONE);
                    } else if (orderDetail.saleType == 30) {
                        scheduleLayout.setVisibility(View.GONE);
                        roleText.setText(orderDetail.buyer.role);
                        buyerAddressText.setText(orderDetail.buyer.address);
                        buyerAddressLayout.setVisibility(View.VISIBLE);
                        bindSingleItemView(buyerAddress, buyerAddress1);   //处理显示单物品页面数据
                        topInfoLayout.setVisibility(View.GONE);
                        String price = new Formatter().format("%.2f", orderDetail.price).toString();    //单价
                        priceText.setText("¥ " + price);
                        productNameText.setVisibility(View.GONE);
                    } else if (orderDetail.saleType == 6) {
                        scheduleLayout.setVisibility(View.GONE);
                        // Type 6 loads urlImage into productPicture after OrderImageLoader has
                        // already been given the same view. It then swaps the role row for the QQ
                        // row.
                        ImageLoaderUtils.displayImage2(orderDetail.urlImage, productPicture, false);
                        bindSingleItemView(buyerAddress, buyerAddress1);   //处理显示单物品页面数据
                        topInfoLayout.setVisibility(View.GONE);
                        String price = new Formatter().format("%.2f", orderDetail.price).toString();    //单价
                        priceText.setText("¥ " + price);
                        productNameText.setVisibility(View.GONE);
                        buyerRoleLayout.setVisibility(View.GONE);
                        buyerQqLayout.setVisibility(View.VISIBLE);
                        buyerQqText.setText(orderDetail.buyer.qq);
                    }else if(orderDetail.saleType == 7){
                        scheduleLayout.setVisibility(View.GONE);
                        roleText.setText(orderDetail.buyer.role);
                        buyerAddressText.setText(orderDetail.buyer.address);
                        buyerAddressLayout.setVisibility(View.VISIBLE);
                        bindSingleItemView(buyerAddress, buyerAddress1);   //处理显示单物品页面数据
                        // This runs after bindSingleItemView, so it replaces the share count with
                        // a duration. For example, qty 3 shows "x 3小时". When qty is 1 the
                        // single-item view has already hidden qtyLayout, so this text is not seen.
                        qtyTitleText.setText("时长");
                        qtyText.setText("x " + orderDetail.qty + "小时");
                        topInfoLayout.setVisibility(View.GONE);
                        String price = new Formatter().format("%.2f", orderDetail.price).toString();    //单价
                        priceText.setText("¥ " + price);
                        productNameText.setVisibility(View.GONE);
                    }else if(orderDetail.saleType == 8){
                        scheduleLayout.setVisibility(View.VISIBLE);
                        bindGroupedView(buyerAddress, buyerAddress1);
                        topInfoLayout.setVisibility(View.VISIBLE);
                        String price = new Formatter().format("%.2f", orderDetail.price).toString();    //单价
                        priceText.setText("¥ " + price);
                        productNameText.setText(buildAddress(orderDetail));
                    }
                    // Each of the four discount rows follows the same rule: a value of exactly 0
                    // hides the row, and any other value shows it as "- ¥ " with two decimals. For
                    // example, a couponDiscount of 5 shows "- ¥ 5.00".
                    if (orderDetail.roleRangeDiscount == 0) {
                        pointDiscountLayout.setVisibility(View.GONE);
                    } else {
                        pointDiscountLayout.setVisibility(View.VISIBLE);
                        // The points label is built from roleRangeName followed by 优惠.
                        pointsText.setText(orderDetail.roleRangeName + "优惠");
                        String subPricePoints = new Formatter().format("%.2f", orderDetail.roleRangeDiscount).toString();
                        subPricePointsText.setText("- ¥ " + subPricePoints);
                    }
                    if (orderDetail.buyDiscount == 0) {
                        ppDiscountLayout.setVisibility(View.GONE);
                    } else {
                        ppDiscountLayout.setVisibility(View.VISIBLE);
                        String ppDiscount = new Formatter().format("%.2f", orderDetail.buyDiscount).toString();
                        subPriceDiscountText.setText("- ¥ " + ppDiscount);
                    }
                    if (orderDetail.couponDiscount == 0) {
                        couponLayout.setVisibility(View.GONE);
                    } else {
                        couponLayout.setVisibility(View.VISIBLE);
                        String couponDiscount = new Formatter().format("%.2f", orderDetail.couponDiscount).toString();
                        couponText.setText("- ¥ " + couponDiscount);
                    }
                    //随机立减
                    if (orderDetail.randomDiscount == 0) {
                        randomDiscountLayout.setVisibility(View.GONE);
                    } else {
                        randomDiscountLayout.setVisibility(View.VISIBLE);
                        String randomDiscount = new Formatter().format("%.2f", orderDetail.randomDiscount).toString();
                        randomDiscountText.setText("- ¥ " + randomDiscount);
                    }
                    // The gift row is shown only when spGift is non-empty, and it displays that
                    // string as is.
                    if (orderDetail.spGift.length() > 0) {
                        giftLayout.setVisibility(View.VISIBLE);
                        giftNumText.setText(orderDetail.spGift);
                    } else {
                        giftLayout.setVisibility(View.GONE);
                    }
                    // The refund group lookup runs only after a successful detail load, because it
                    // needs the saleType string set above.
                    loadRefundGroup();
                    showLoading(false, false);
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    showLoading(false, false);
                    scrollView.setVisibility(View.VISIBLE);
                    String errMsg = MallRequest.getMessage(response, url, "未知错误");
                    ToastUtil.show(getContext(), errMsg);
                }
                // This block runs after both branches, so it handles a failed load too. Both of
                // its branches hide this add-price layout.
                CornersLinearLayout ccl_newInformation = (CornersLinearLayout) rootView.findViewById(R.id.ll_dd_addPrice);
                // 请求失败时订单数据可能尚未加载
                if (orderDetail != null && orderDetail.gameName.equals("glory")) {
                    ccl_newInformation.setVisibility(View.GONE);
                    LinearLayout ll_add_newPriceinformation = (LinearLayout) rootView.findViewById(R.id.ll_add_newPriceinformation);
                    ArrayList<OrderDetail.KeyValueItem> ddInfos = orderDetail.ddInfos;
                    // One addinfo row is inflated per ddInfos entry and appended to
                    // ll_add_newPriceinformation. Nothing is removed first, so the rows are added
                    // to whatever the layout already holds.
                    for (int i = 0; i < ddInfos.size(); i++) {
                        View view = inflater.inflate(R.layout.addinfo, null);
                        TextView key = (TextView) view.findViewById(R.id.key);
                        TextView value = (TextView) view.findViewById(R.id.value);
                        key.setText(ddInfos.get(i).key);
                        value.setText(ddInfos.get(i).value);
                        ll_add_newPriceinformation.addView(view);
                    }
                } else {
                    ccl_newInformation.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * This binds the single-item layout. It shows the extra-service row with deliverType, shows
     * quantity only when qty is not 1, and hides the fee, add-price and dd time rows. The two
     * address arguments are not read.
     */
    private void bindSingleItemView(String buyerAddress, String buyerAddress1) {
        // Every single-item type uses the shop icon, while the grouped view uses
        // tab_user_selector.
        iconView.setImageResource(R.drawable.wp_shop_icon);
        serverLayout.setVisibility(View.VISIBLE);
        // The extra-service subtitle shows deliverType from the detail.
        subNameText.setText(orderDetail.deliverType);
        exPriceLayout.setVisibility(View.GONE);
        // For qty 3 the visible row reads "x 3份". A qty of exactly 1 leaves the row hidden with
        // whatever text it had before.
        if (orderDetail.qty == 1) {
            qtyLayout.setVisibility(View.GONE);
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + orderDetail.qty + "份");
        }
        exFeeLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
        subPriceText.setVisibility(View.GONE);
        ddBeginTimeLayout.setVisibility(View.GONE);
        ddEndTimeLayout.setVisibility(View.GONE);
        // The seller name fills the code-name line. The grouped view instead shows a waiting text
        // until the order has been taken.
        codeNameText.setText(orderDetail.seller);
    }

    /**
     * Used only for sale type 0. It sets the shop icon and deliverType subtitle, hides the
     * add-price, fee, sub-price and dd time rows, and shows the seller name. The two address
     * arguments are not read.
     */
    private void bindPaidView(String buyerAddress, String buyerAddress1) {
        iconView.setImageResource(R.drawable.wp_shop_icon);
        serverLayout.setVisibility(View.VISIBLE);
        subNameText.setText(orderDetail.deliverType);
        exPriceLayout.setVisibility(View.GONE);
        // qtyLayout is hidden here even though the next lines fill its title and text with qty
        // followed by unitName. For example, qty 5 with unit "个" would give "5个".
        qtyLayout.setVisibility(View.GONE);
        qtyTitleText.setText("购买数量");
        qtyText.setText(orderDetail.qty + orderDetail.unitName);
        exFeeLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
        subPriceText.setVisibility(View.GONE);
        ddBeginTimeLayout.setVisibility(View.GONE);
        ddEndTimeLayout.setVisibility(View.GONE);
        codeNameText.setText(orderDetail.seller);
    }

    /**
     * Used for sale types 1 and 8. It adds one key/value row per extra dd info to topInfoLayout,
     * then shows or hides the add-price, quantity, extra-fee and level-fee rows depending on
     * whether their amounts are zero. It shows both dd time rows and hides the server row. The two
     * address arguments are not read.
     */
    private void bindGroupedView(String buyerAddress, String buyerAddress1) {
        ArrayList<OrderDetail.ExtraDdInfo> infos = orderDetail.extraDdInfos;
        // infoKeys and infoValues are parallel lists that the first loop fills at matching
        // indexes. The second loop reads them by the same index, so their sizes always match.
        List<String> infoKeys = new ArrayList<>(); // 布局：键
        List<String> infoValues = new ArrayList<>();   //布局：值

        for (int i = 0; i < infos.size(); i++) {
            infoKeys.add(orderDetail.extraDdInfos.get(i).extraTitle);
            // Each value is PriceUtil.formatPrice of the entry's addExtraCost with a "¥ " prefix.
            String playKey = PriceUtil.formatPrice(orderDetail.extraDdInfos.get(i).addExtraCost, false);
            infoValues.add("¥ " + playKey);
        }

        for (int i = 0; i < infoKeys.size(); i++) {
            View view = inflater.inflate(R.layout.add_top_info, null);
            TextView key = (TextView) view.findViewById(R.id.key);
            TextView value = (TextView) view.findViewById(R.id.value);
            key.setText(infoKeys.get(i));
            value.setText(infoValues.get(i));
            // Rows are appended without clearing topInfoLayout, so each call adds to the rows
            // already there.
            topInfoLayout.addView(view);
        }

        iconView.setImageResource(R.drawable.tab_user_selector);
        // A zero addChajia hides the add-price row. Any other value shows it with two decimals, so
        // 12 shows "¥ 12.00".
        if (orderDetail.addChajia == 0) {
            exPriceLayout.setVisibility(View.GONE);
        } else {
            exPriceLayout.setVisibility(View.VISIBLE);
            String addSubPrice = new Formatter().format("%.2f", orderDetail.addChajia).toString();
            addSubPriceText.setText("¥ " + addSubPrice);
        }

        if (orderDetail.qty == 1) {
            qtyLayout.setVisibility(View.GONE);
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + orderDetail.qty + "份");
        }

        // Whether the row is shown depends only on addExtraFee. When shown, it displays both
        // buyExtraDeposit and addExtraFee with two decimals, and the deposit text has ")" appended
        // after the amount.
        if (orderDetail.addExtraFee == 0) {
            exFeeLayout.setVisibility(View.GONE);
        } else {
            exFeeLayout.setVisibility(View.VISIBLE);
            String exDeposit = new Formatter().format("%.2f", orderDetail.buyExtraDeposit).toString();
            extraDepositText.setText("¥ " + exDeposit + ")");
            String exFee = new Formatter().format("%.2f", orderDetail.addExtraFee).toString();
            extraFeeText.setText("¥ " + exFee);
        }
        // The worker-level row appears only when buyWorkerLevelAmount is non-zero. It then shows
        // requireWorkerLevel and the amount with two decimals.
        if (orderDetail.buyWorkerLevelAmount == 0) {
            ddFeeLayout.setVisibility(View.GONE);
        } else {
            ddFeeLayout.setVisibility(View.VISIBLE);
            ddLevelText.setText(orderDetail.requireWorkerLevel);
            String levelForPinXian = new Formatter().format("%.2f", orderDetail.buyWorkerLevelAmount).toString();
            ddSubPriceText.setText("¥ " + levelForPinXian);
        }
        serverLayout.setVisibility(View.GONE);
        subPriceText.setVisibility(View.GONE);
        ddBeginTimeLayout.setVisibility(View.VISIBLE);
        ddEndTimeLayout.setVisibility(View.VISIBLE);
        // Before the order is taken, the code-name line shows a waiting text instead of the
        // seller.
        if (!orderDetail.isTakeOrder) {
            codeNameText.setText("等待接单");
        } else {
            codeNameText.setText(orderDetail.seller);

        }
    }

    /**
     * 加载退款组
     */
    private void loadRefundGroup() {
        // Asks the refund/get_refund_group endpoint for buyer-side groups of this sale type. It is
        // called only from a successful detail load.
        String url = String.format("%s/refund/get_refund_group", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 1);
        mallRequest.addParam("sale_type", this.saleType);
        mallRequest.addParam("is_buyer", "1");
        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean success) {
                if (success) {
                    try {
                        // response.get throws JSONException when "items" is absent. The catch
                        // below prints the trace and leaves the refund fields unchanged.
                        JSONArray itemsJson = (JSONArray) response.get("items");
                        if (itemsJson != null && itemsJson.length() > 0) {
                            // Each item overwrites the same three fields, so after the loop they
                            // hold the last item's group, type and require_indemnity. An empty
                            // array leaves them untouched.
                            for (int i = 0; i < itemsJson.length(); ++i) {
                                JSONObject json = itemsJson.getJSONObject(i);
                                String groupId = JsonUtil.getString(json, "group_id");
                                String refundGroupId = JsonUtil.getString(json, "rf_group_id");
                                refundGroup = JsonUtil.getString(json, "group");
                                refundType = JsonUtil.getString(json, "type");
                                requireIndemnity = JsonUtil.getString(json, "require_indemnity");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed lookup only shows the server message, or 未知错误 when there is none.
                    // The detail screen stays as it is.
                    String errMsg = MallRequest.getMessage(response, url, "未知错误");
                    ToastUtil.show(getContext(), errMsg);
                }
            }
        });
    }

    /**
     * Looks up every view the detail callback writes into and registers this fragment as the click
     * listener for the actionable ones. All of these must be set before loadOrderDetail's callback
     * can run.
     */
    private void initViews() {
        CornersLinearLayout ccl_newReback = (CornersLinearLayout) rootView.findViewById(R.id.cl_newReBack);
        CornersLinearLayout ccl_closingWoker = (CornersLinearLayout) rootView.findViewById(R.id.cl_closeWoker);
        ccl_newReback.setOnClickListener(this);
        ccl_closingWoker.setOnClickListener(this);

        TextView tv_livingPlatform = (TextView) rootView.findViewById(R.id.tv_livingPlatform);
        tv_livingPlatform.setOnClickListener(this);
        scrollView = (ScrollView) rootView.findViewById(R.id.sl_showLayout);
        qtyTitleText = (TextView) rootView.findViewById(R.id.qty_title);
        addSubPriceText = (TextView) rootView.findViewById(R.id.tv_receving_product_addSubprice);
        qtyText = (TextView) rootView.findViewById(R.id.tv_receving_product_qty);
        confirmedTimeText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_time);
        productPicture = (ImageView) rootView.findViewById(R.id.iv_confirmed_product_picture);           //商品主图片
        iconView = (ImageView) rootView.findViewById(R.id.iv_confirmed_icon);
        extraDepositText = (TextView) rootView.findViewById(R.id.tv_confirmedetail_extraDeposit);
        extraFeeText = (TextView) rootView.findViewById(R.id.tv_confirmedetail_extraFee);
        ddLevelText = (TextView) rootView.findViewById(R.id.tv_confirmedetail_ddLevel);
        ddSubPriceText = (TextView) rootView.findViewById(R.id.tv_confirmedetail_DDsubprice);
        subPriceDiscountText = (TextView) rootView.findViewById(R.id.tv_confirmedetail_subpriceyouhui);          //优惠
        pointsText = (TextView) rootView.findViewById(R.id.tv_ponints);
        couponText = (TextView) rootView.findViewById(R.id.tv_subcoupon);
        subPricePointsText = (TextView) rootView.findViewById(R.id.tv_subpriceponints);
        productNameText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_name);
        productNameDetailText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_name23);     //商品名
        codeNameText = (TextView) rootView.findViewById(R.id.tv_confirmed_codename);
        productOrderText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_order);    // 订单号
        startTimeText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_starttime);
        endTimeText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_endtime);
        priceText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_price);          //单价
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_totalprice);//合计
        subPriceText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_subprice);
        subNameText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_subname);      //副标题
        roleText = (TextView) rootView.findViewById(R.id.tv_confirmed_product_role);            //游戏角色
        contactPhoneText = (TextView) rootView.findViewById(R.id.tv_contactPhone);              //联系电话
        ddBeginTimeText = (TextView) rootView.findViewById(R.id.tv_confim_DDBTime);             //拼单开始时间
        ddEndTimeText = (TextView) rootView.findViewById(R.id.tv_confim_DDETime);               //拼单完成时间
        ddBeginTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_confim_DDBTime);       //拼单开始时间布局
        ddEndTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_confim_DDETime);         //拼单完成时间布局
        topInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_showConfirmTopInfo);
        exFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_showExFee);
        ddFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDFee);                      //代练费
        ppDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_youHuiPP);                //优惠布局
        couponLayout = (LinearLayout) rootView.findViewById(R.id.ll_youHuiCoupon);                //优惠布局
        pointDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_youHuiPonints);        //优惠布局
        exPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_showEXPrice);
        qtyLayout = (LinearLayout) rootView.findViewById(R.id.ll_qtyShow);                        //数量
        serverLayout = (LinearLayout) rootView.findViewById(R.id.ll_addSerever);                    //附加服务
        TextView chargeBackConfrim = (TextView) rootView.findViewById(R.id.tv_chargeBackConfirm);   //退款确认
        chargeBackConfrim.setOnClickListener(this);
        copyText = (TextView) rootView.findViewById(R.id.tv_copy);                              //复制
        copyText.setOnClickListener(this);

        // Each view given this as its listener must have its id handled in onClick; an id that is
        // not listed there does nothing when clicked.
        View btnConfirm = rootView.findViewById(R.id.bt_confirm_goods);
        btnConfirm.setOnClickListener(this);

        CornersLinearLayout callPhoneText = rootView.findViewById(R.id.ll_callPhone);               //呼叫卖家
        CornersLinearLayout contactSellerText = rootView.findViewById(R.id.contactSeller);          //联系卖家
        callPhoneText.setOnClickListener(this);
        contactSellerText.setOnClickListener(this);

        buyerRoleLayout = rootView.findViewById(R.id.ll_buyer_role);                            //买家角色布局
        buyerQqLayout = rootView.findViewById(R.id.ll_buyer_qq);                                //买家QQ布局
        buyerQqText = rootView.findViewById(R.id.tv_buyer_qq);                                  //买家QQ
        buyerAddressLayout = rootView.findViewById(R.id.ll_buyer_address);                      //买家地址布局
        buyerAddressText = rootView.findViewById(R.id.tv_buyer_address);                        //买家地址
        randomDiscountLayout = rootView.findViewById(R.id.ll_showYouHuiSuiji);
        randomDiscountText = rootView.findViewById(R.id.tv_subpricesuiji);

        // The schedule row is both a click target and a view whose visibility the sale-type
        // branches set. It is shown only for types 1 and 8.
        scheduleLayout = rootView.findViewById(R.id.ll_lookSchedule);
        scheduleLayout.setOnClickListener(this);

        giftLayout = rootView.findViewById(R.id.ll_showjb_gift);
        giftNumText = rootView.findViewById(R.id.tv_jbgift_num);
    }


    /**
     * Builds a TitleBar for the host activity with the order-detail title and a back button, and
     * hides the right-hand item. It is called from createView and again on every visibility change
     * so the title is reapplied.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("订单详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int operation) {
        initTitleBar();
    }

    /**
     * Must be called before the fragment's view is created, since createView immediately sends
     * this number in the detail request.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The schedule and contact-seller cases need the
        // loaded orderDetail and stop early while it is null. The other cases need only orderNo or
        // views.
        switch (v.getId()) {
            case R.id.tv_livingPlatform:
                onPlatformClick();
                break;

            //退款确认
            case R.id.tv_chargeBackConfirm:
                ComplaintFragment complaintFragment = new ComplaintFragment();
                complaintFragment.setOrderNo(orderNo);
                FragmentNavigator.gotoFragment(this, complaintFragment, 0, false);
                break;

            //复制
            case R.id.tv_copy:
                // Copies whatever the order-number view currently shows. Before the detail has
                // loaded, that is the layout's initial text.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(productOrderText.getText());
                ToastUtil.show(getContext(), "已复制到剪切板");
                break;

            case R.id.ll_callPhone:
                callSeller();
                break;
            case R.id.ll_lookSchedule:
                // Nothing opens until the detail has loaded.
                if (orderDetail == null) {
                    break;
                }
                ScheduleDetailFragment fragment = new ScheduleDetailFragment();
                fragment.setOrder(orderDetail);
                FragmentNavigator.gotoFragment(this, fragment, 0, false);
                break;

            case R.id.cl_newReBack:
                // Refunds go through the server's permission check first. Only a successful reply
                // opens the confirmation dialog.
                checkRefundAllowed();
                break;
            case R.id.cl_closeWoker:
                addToBlacklist();
                break;

            //联系卖家
            case R.id.contactSeller:
                // Nothing opens until the detail has loaded.
                if (orderDetail == null) {
                    break;
                }
                OrderMsgFgt msgFgt = new OrderMsgFgt();
                msgFgt.setRoleAndOrder(OrderMsgFgt.ROLE_BUYER, orderDetail);
                FragmentNavigator.gotoFragment(this, msgFgt, 0, false);
                break;

            //确认收货
            case R.id.bt_confirm_goods:
                showReceiveConfirm();
                break;
        }
    }

    /**
     * 加入黑名单
     */
    private void addToBlacklist() {
        // Posts the order number to order/add_blacklist. On success the host activity is finished
        // and a confirmation toast is shown. On failure only the server message, or 未知错误, is
        // shown.
        String url = String.format("%s/order/add_blacklist", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 1);
        mallRequest.addParam("orderno", orderNo);
        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean success) {
                if (success) {
                    getActivity().finish();
                    ToastUtil.show(getContext(), "已加入黑名单");
                } else {
                    String errMsg = MallRequest.getMessage(response, url, "未知错误");
                    ToastUtil.show(getContext(), errMsg);
                }
            }
        });
    }

    /**
     * Shows a yes/no dialog. Confirming opens ChargeBackDetailFragment for this order, and
     * cancelling does nothing. It is reached only after checkRefundAllowed gets a successful
     * reply.
     */
    private void showRefundConfirm() {
        ConfirmDialog2 dlg = new ConfirmDialog2(getContext(), "是否确认退单?", new ConfirmDialog2.ConfirmCallback() {
            @Override
            public void onConfirm() {
                ChargeBackDetailFragment fragment = new ChargeBackDetailFragment();
                fragment.setOrderNo(orderNo);
                FragmentNavigator.gotoFragment(ConfirmOrderDetailCentreFragment.this, fragment, 0, false);
            }

            @Override
            public void onCancel() {

            }
        });
        dlg.show(getView());
    }

    private void onPlatformClick() {
    }

    /**
     * 申请退款
     * 检查是否允许退款，如果允许，弹出退单确认框；
     * 否则弹出客服协调的网页
     */
    private void checkRefundAllowed() {
        // A successful reply means a refund is allowed and leads to the confirmation dialog. Any
        // failure shows the server message and then opens a customer-service web page titled 客服协调.
        String url = String.format("%s/refund/is_allow_refund", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 1);
        mallRequest.addParam("orderno", orderNo);
        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean success) {
                if (success) {
                    showRefundConfirm();
                } else {
                    String errMsg = MallRequest.getMessage(response, url, "未知错误");
                    ToastUtil.show(getContext(), errMsg);

                    CommonUtils.openWebView(getActivity(), ConfirmOrderDetailCentreFragment.this, "https://www.mall.example/m/refund_kefu.html", "客服协调");
                }
            }
        });
    }

    private void applyRefund() {
        String url = String.format("%s/refund/buyer_apply_refund", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 1);
        mallRequest.addParam("type", refundType);
        mallRequest.addParam("group", refundGroup);
        mallRequest.addParam("orderno", orderNo);
        mallRequest.addParam("reason", "呼呼怒江胡尽快尽快");
        mallRequest.addParam("require_indemnity", requireIndemnity);
        mallRequest.addParam("buyer_phone", orderDetail.buyer.phone);
        mallRequest.addParam("buyer_qq", orderDetail.buyer.qq);
        mallRequest.addParam("buyer_weixin", "");
        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean success) {
                if (!success) {
                    String errMsg = MallRequest.getMessage(response, url, "未知错误");
                    ToastUtil.show(getContext(), errMsg);
                }
            }
        });
    }

    /**
     * When CALL_PHONE is not granted, permission is requested with request code 1, and dialling
     * continues in onRequestPermissionsResult. When it is already granted, dialPhone runs at once.
     */
    private void callSeller() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else {
            dialPhone();
        }
    }

    private void dialPhone() {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
        // itself.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number is sellerPhone from the loaded detail, so nothing is dialled until it has loaded.
        if (orderDetail == null) {
            return;
        }
        intent.setData(Uri.parse("tel:" + orderDetail.sellerPhone));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the code used in callSeller. Dialling goes ahead only when the
        // first result is PERMISSION_GRANTED. A denial or an empty result array does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone();
                }
                break;
        }
    }

    /**
     * Confirming the popup calls receiveOrder, and cancelling leaves the order unchanged.
     */
    private void showReceiveConfirm() {
        TakeGoodsConfirmPopup popup = new TakeGoodsConfirmPopup(getContext(), "是否确认要收货?", new TakeGoodsConfirmPopup.TakeGoodsConfirmListener() {
            @Override
            public void onConfirm() {
                receiveOrder();
            }

            @Override
            public void onCancel() {

            }
        });
        popup.show(getView());
    }

    private void receiveOrder() {
        // Posts the order number to order/receive. On success it opens
        // DetailOrderEvlucationFragment for the same order. On failure it only shows the server
        // message, or 未知错误.
        String url = String.format("%s/order/receive", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 1);
        mallRequest.addParam("orderno", orderNo);
        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean success) {
                if (success) {
                    DetailOrderEvlucationFragment fragment = new DetailOrderEvlucationFragment();
                    fragment.setOrderNo(orderNo);
                    FragmentNavigator.gotoFragment(ConfirmOrderDetailCentreFragment.this, fragment, 0, false);
                } else {
                    String errMsg = MallRequest.getMessage(response, url, "未知错误");
                    ToastUtil.show(getContext(), errMsg);
                }
            }
        });
    }
}
