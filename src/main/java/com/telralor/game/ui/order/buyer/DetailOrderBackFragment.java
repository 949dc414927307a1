/*
 * Builds a read-only order detail screen from one server request. createView inflates the layout,
 * sets up the title bar, binds every view and starts loadOrderDetail, so setOrderNo and setMode
 * must be called before the view is created. The request callback stores the parsed OrderDetail in
 * orderInfo, branches on saleType to pick showExtraChargeInfo, showShippingLayout or
 * showPendingLayout (all three read orderInfo), and then fills the discount, gift, time and phone
 * rows. The click handlers copy the order number, check refund eligibility before a charge-back
 * confirmation, or open the abnormal-order screen once the order is known to be abnormal.
 */
package com.telralor.game.ui.order.buyer;

import android.content.ClipboardManager;
import android.graphics.Color;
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
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.buy.FillInformationFragment;
import com.telralor.game.ui.component.ConfirmDialog2;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.order.AbnormalTypeFragment;
import com.telralor.game.ui.order.OrderImageLoader;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单详情
 */
public class DetailOrderBackFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;                                   // 根View
    /**
     * Order number sent as the "orderno" parameter by both requests and passed on to the
     * charge-back and abnormal screens; only setOrderNo assigns it.
     */
    private String orderNo;
    private TextView productPriceText;                //主要信息相关
    private TextView totalPriceText;
    private TextView productSubpriceText;
    private TextView productTimeText;
    private LinearLayout ddBeginTimeLayout;
    private LinearLayout ddEndTimeLayout;
    private TextView ddStartTimeText;
    private TextView ddEndTimeText;

    private ImageView receivingIconImage;                  //图标相关
    private ImageView orderTitleImage;
    private ImageView unusualImage;

    private TextView codeNameText;                             //信息相关
    private TextView productNameText;
    private TextView productSubnameText;
    private TextView productName22Text;
    private TextView productOrderText;
    private TextView startTimeText;
    private TextView roleText;
    private TextView checkDetailText;
    private TextView orderStateText;
    private TextView qtyText;

    private TextView buyerPhoneText;

    private TextView copyOrderNoText;
    /**
     * Kept from createView so the request callback and showExtraChargeInfo can inflate extra
     * key/value rows after the view has been built.
     */
    private LayoutInflater layoutInflater;
    private LinearLayout topInfoLayout;
    private ScrollView scrollView;
    private LinearLayout exFeeLayout;            //额外费用部分
    private LinearLayout exPriceLayout;
    private LinearLayout ddFeeLayout;
    private LinearLayout qtyLayout;
    private LinearLayout shouhuoRoleLayout, buyerQqLayout;
    private LinearLayout buyerAddressLayout;
    private TextView buyerAddressText;
    private LinearLayout addServerLayout;
    private LinearLayout istianxiexinxiLayout;
    private LinearLayout fillInfoLayout;

    private LinearLayout youHuiLayout;
    private LinearLayout pointLayout;
    private LinearLayout couponLayout;

    private LinearLayout youHuiSuijiLayout;
    private LinearLayout jbGiftLayout;

    private TextView extraDepositText;
    private TextView extraFeeText;
    private TextView ddLevelText;
    private TextView ddSubpriceText;
    private TextView buyerQqText;
    private TextView subpriceYouHuiText, subpriceSuijiText, couponSubpriceText;
    private TextView pointText;
    private TextView pointSubpriceText;
    private TextView qtyTitleText;
    private TextView addSubpriceText;
    private TextView jbGiftNumText;

    private String exceptionState;       //异常状态

    private LinearLayout abnormalOrdersLayout;
    private TextView fillInformationText; //填写信息
    public static final int MODE_ONE = 1;
    /**
     * Read in bindViews to show or hide the charge-back button, and in the saleType 1 branch to
     * decide whether the fill-information row appears; it is 0 unless setMode was called.
     */
    private int mode;
    /**
     * Stays null until a successful detail response, so the helper methods that read it may only
     * run from the success path of the callback.
     */
    private OrderDetail orderInfo = null;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    private CornersLinearLayout buyGroupLayout;
    private TextView needPersonsText, yetPersonsText, buyGroupAttentionText;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored before bindViews and the request so later dynamic rows use the same inflater.
        this.layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_detail_order_back, container, false);
        setupTitleBar();
        bindViews();
        // Runs last because its callback writes into the fields that bindViews assigns.
        loadOrderDetail();

        return rootView;
    }

    /**
     * Joins every dd item as "title   ¥ price", with one line per item. Example: items A at 10 and
     * B at 2.5 give "A   ¥ 10.00\nB   ¥ 2.50".
     */
    private String getItemSummary() {
        List<OrderDetail.DdItem> list = orderInfo.ddItems;
        // An empty list returns an empty string early.
        if (list.size() == 0) return "";

        StringBuilder s = new StringBuilder();
        // Index of the last item, which is the one item written without a trailing newline.
        int leng = list.size() - 1;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String title = list.get(i).pidTitle;
                float itemCorde = list.get(i).price;

                // True for every item except the last, so only the lines between items get a "\n".
                if (i <= (leng - 1)) {
                    s.append(title).append("   ").append("¥ " + String.format("%.2f", itemCorde)).append("\n");
                } else {
                    s.append(title).append("   ").append("¥ " + String.format("%.2f", itemCorde));
                }
            }
        }

        return s.toString();
    }

    /**
     * Builds "gameOs-region-server" from the buyer fields, skipping null or empty parts. Example:
     * gameOs "A", region "" and server "C" give "A-C".
     */
    String getBuyerAddress(OrderDetail orderInfo) {
        String addressRegion = orderInfo.buyer.server;
        String addressDistrict = orderInfo.buyer.region;
        String addressProvince = orderInfo.buyer.gameOs;

        String addressFull = "";

        addressFull = joinWithDash(addressFull, addressProvince);
        addressFull = joinWithDash(addressFull, addressDistrict);
        addressFull = joinWithDash(addressFull, addressRegion);
        return addressFull;
    }

    /**
     * Appends second to first with a dash between them only when both are non-empty; a null or
     * empty second returns first unchanged, which lets getBuyerAddress chain the calls starting
     * from "".
     */
    String joinWithDash(String first, String second) {
        if (second == null || second.length() == 0) {
            return first;
        }
        if (first.length() > 0) {
            first = first + "-";
        }
        return first + second;
    }

    /**
     * Requests the order by orderNo, so setOrderNo must have set orderNo before the view is
     * created. The loading indicator stays on until the callback runs.
     */
    private void loadOrderDetail() {
        // Turned off in both branches of onResult.
        showLoading(true, false);
        String apiResult = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(apiResult, 1);//通过orderno查询订单详情
        request.addParam("orderno", orderNo);
        request.execute(new MallRequest.ResultCallback() {

            // Passes the fragment's view liveness to MallRequest, tying this callback to the
            // lifetime of the view.
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject response, boolean isValid) {
                if (isValid) {
                    // Replaces any earlier orderInfo; the click handlers and the helper methods
                    // all read this new instance.
                    orderInfo = new OrderDetail();
                    orderInfo.parse(response);
                    //订单数据请求成功后，再请求其余的数据
                    JSONObject jsonObjectTuanGou = response.optJSONObject("tuangou");
                    // Group-buy data is optional, so setGroupInfo runs only when a "tuangou"
                    // object is present.
                    if (jsonObjectTuanGou != null) {
                        String tuangouUserCnt = JsonUtil.getString(jsonObjectTuanGou, "tuangou_user_cnt");
                        String tuangouNeedUserCnt = JsonUtil.getString(jsonObjectTuanGou, "tuangou_need_user_cnt");
                        setGroupInfo(orderInfo, tuangouUserCnt, tuangouNeedUserCnt);
                    }

                    String buyerRole = JsonUtil.getString(response, "buyer_role");
                    String buyerPhone = JsonUtil.getString(response, "buyer_phone");
                    String dd_begintime = JsonUtil.getString(response, "ddbegindate");
                    String dd_endtime = JsonUtil.getString(response, "ddenddate");
                    String orderPayTime = JsonUtil.getString(response, "order_paytime");
                    //订单是否异常

                    exceptionState = JsonUtil.getString(response, "dd_exception_new");

                    // Only the exact string "0" counts as normal; any other value shows the orange
                    // banner, the warning icon and the "check detail" link.
                    if (exceptionState.equals("0")) {//正常
                        abnormalOrdersLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        checkDetailText.setVisibility(View.GONE);
                        unusualImage.setVisibility(View.GONE);
                        orderStateText.setText("订单正常");
                    } else {//异常
                        abnormalOrdersLayout.setBackgroundColor(Color.parseColor("#FF8B36"));
                        orderStateText.setText("代练暂停中(协助解决问题)");
                        unusualImage.setVisibility(View.VISIBLE);
                        checkDetailText.setVisibility(View.VISIBLE);
                    }

                    // Loads the header image first; saleType 6 later replaces it with urlImage.
                    OrderImageLoader.loadOrderImage(DetailOrderBackFragment.this, orderInfo, orderTitleImage);

                    // 标题以"项"结尾且有多个子项时，逐项显示
                    String qtySummary = orderInfo.title;
                    // Guards the substring call, which needs at least one character to take the
                    // last one.
                    if (qtySummary.length() > 0) {
                        qtySummary = qtySummary.substring(qtySummary.length() - 1, qtySummary.length());
                        if (orderInfo.ddItems.size() > 1 && qtySummary.equals("项")) {
                            productName22Text.setText(getItemSummary());
                        } else {
                            productName22Text.setText(orderInfo.title);
                        }
                    } else {
                        productName22Text.setText(orderInfo.title);
                    }

                    startTimeText.setText(orderPayTime);
                    productOrderText.setText(orderInfo.orderNo);

                    // roleText gets the response's buyer_role here; saleTypes 30 and 31 overwrite
                    // it with orderInfo.buyer.role further down.
                    roleText.setText(buyerRole);
                    Formatter fm = new Formatter();
                    fm.format("%.2f", orderInfo.amount);
                    String s = fm.toString();
                    totalPriceText.setText("合计 ¥ " + s);

                    // Each saleType branch picks one helper layout and its visibility set. Types 1
                    // and 8 show the extra-charge block with topInfoLayout visible, type 0 uses
                    // the pending layout, and types 2, 3, 4, 5, 6, 30 and 31 use the shipping
                    // layout. Any other value leaves the views as the XML layout defines them.
                    if (orderInfo.saleType == 1) {
                        // In MODE_TWO and MODE_THREE the fill-information entry never appears, and
                        // the filled-info row is hidden when the buyer info is incomplete. In any
                        // other mode the entry appears exactly when the info is incomplete.
                        if (mode == MODE_THREE || mode == MODE_TWO) {
                            fillInfoLayout.setVisibility(View.GONE);
                            if (!orderInfo.isBuyerInfoComplete) {
                                istianxiexinxiLayout.setVisibility(View.GONE);
                            }
                        } else { // mode != MODE_THREE && mode != MODE_TWO
                            if (!orderInfo.isBuyerInfoComplete) {
                                fillInfoLayout.setVisibility(View.VISIBLE);
                            } else {
                                fillInfoLayout.setVisibility(View.GONE);
                            }
                        }


                        // Adds rows to topInfoLayout and sets the visibility of the fee, quantity
                        // and time rows; it also hides addServerLayout, which the next line hides
                        // again.
                        showExtraChargeInfo();
                        addServerLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.VISIBLE);
                        Formatter fm2 = new Formatter();
                        fm2.format("%.2f", orderInfo.price);
                        String s2 = fm2.toString();
                        productPriceText.setText("¥ " + s2);
                        productNameText.setText(getBuyerAddress(orderInfo));
                    } else if (orderInfo.saleType == 0) {
                        fillInfoLayout.setVisibility(View.GONE);
                        showPendingLayout();
                        topInfoLayout.setVisibility(View.GONE);
                        Formatter fm2 = new Formatter();
                        fm2.format("%.2f", orderInfo.price);
                        String s2 = fm2.toString();
                        productPriceText.setText("¥ " + s2);
                        productNameText.setText(getBuyerAddress(orderInfo));
                    } else if (orderInfo.saleType == 2) {
                        fillInfoLayout.setVisibility(View.GONE);
                        // showShippingLayout makes addServerLayout visible, and this branch leaves
                        // it visible.
                        showShippingLayout();
                        topInfoLayout.setVisibility(View.GONE);
                        Formatter fm2 = new Formatter();
                        fm2.format("%.2f", orderInfo.price);
                        String s2 = fm2.toString();
                        productPriceText.setText("¥ " + s2);
                        productNameText.setText(getBuyerAddress(orderInfo));
                    } else if (orderInfo.saleType == 4) {
                        fillInfoLayout.setVisibility(View.GONE);
                        // The helper runs before addServerLayout is hidden, because the helper
                        // itself makes it visible; swapping the two lines would leave it shown.
                        showShippingLayout();
                        addServerLayout.setVisibility(View.GONE);
                        buyerQqLayout.setVisibility(View.VISIBLE);
                        buyerQqText.setText(orderInfo.buyer.qq);
                        topInfoLayout.setVisibility(View.GONE);
                        productNameText.setText("直充平台");
                        // Unit price is derived as amount divided by qty and concatenated without
                        // the two-decimal formatting the other branches use. Example: amount 30
                        // and qty 3 give "¥ 10.0".
                        productPriceText.setText("¥ " + orderInfo.amount / orderInfo.qty);
                    } else if (orderInfo.saleType == 3) {
                        fillInfoLayout.setVisibility(View.GONE);
                        showShippingLayout();
                        addServerLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        Formatter fm2 = new Formatter();
                        fm2.format("%.2f", orderInfo.price);
                        String s2 = fm2.toString();
                        productPriceText.setText("¥ " + s2);
                        productNameText.setText(getBuyerAddress(orderInfo));
                    } else if (orderInfo.saleType == 5) {
                        fillInfoLayout.setVisibility(View.GONE);
                        showShippingLayout();
                        addServerLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        Formatter fm2 = new Formatter();
                        fm2.format("%.2f", orderInfo.price);
                        String s2 = fm2.toString();
                        productPriceText.setText("¥ " + s2);
                        productNameText.setText(getBuyerAddress(orderInfo));
                    } else if (orderInfo.saleType == 31) {
                        fillInfoLayout.setVisibility(View.GONE);
                        // Types 31 and 30 show the buyer's address row and hide productNameText
                        // instead of showing the dash-joined game address.
                        buyerAddressText.setText(orderInfo.buyer.address);
                        roleText.setText(orderInfo.buyer.role);
                        buyerAddressLayout.setVisibility(View.VISIBLE);
                        showShippingLayout();
                        addServerLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        Formatter fm2 = new Formatter();
                        fm2.format("%.2f", orderInfo.price);
                        String s2 = fm2.toString();
                        productPriceText.setText("¥ " + s2);
                        productNameText.setVisibility(View.GONE);
                    } else if (orderInfo.saleType == 30) {
                        fillInfoLayout.setVisibility(View.GONE);
                        buyerAddressText.setText(orderInfo.buyer.address);
                        roleText.setText(orderInfo.buyer.role);
                        buyerAddressLayout.setVisibility(View.VISIBLE);
                        showShippingLayout();
                        addServerLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        Formatter fm2 = new Formatter();
                        fm2.format("%.2f", orderInfo.price);
                        String s2 = fm2.toString();
                        productPriceText.setText("¥ " + s2);
                        productNameText.setVisibility(View.GONE);
                    } else if (orderInfo.saleType == 6) {
                        fillInfoLayout.setVisibility(View.GONE);
                        showShippingLayout();
                        addServerLayout.setVisibility(View.GONE);
                        buyerQqLayout.setVisibility(View.VISIBLE);
                        // Hides the receiving-role row and shows the buyer's QQ row in its place.
                        shouhuoRoleLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        Formatter fm2 = new Formatter();
                        fm2.format("%.2f", orderInfo.price);
                        String s2 = fm2.toString();
                        productPriceText.setText("¥ " + s2);
                        productNameText.setVisibility(View.GONE);
                        // Overrides the image that OrderImageLoader set earlier in this callback.
                        ImageLoaderUtils.displayImageOrResource(orderInfo.urlImage, orderTitleImage);
                        buyerQqText.setText(orderInfo.buyer.qq);
                    } else if (orderInfo.saleType == 8) {
                        fillInfoLayout.setVisibility(View.GONE);
                        showExtraChargeInfo();
                        addServerLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.VISIBLE);
                        Formatter fm2 = new Formatter();
                        fm2.format("%.2f", orderInfo.price);
                        String s2 = fm2.toString();
                        productPriceText.setText("¥ " + s2);
                        productNameText.setText(getBuyerAddress(orderInfo));
                    }

                    // Each discount row below is hidden when its amount is exactly 0 and otherwise
                    // shows "- ¥ " with two decimals; the rows are independent, so any combination
                    // can appear.
                    if (orderInfo.roleRangeDiscount == 0) {
                        pointLayout.setVisibility(View.GONE);
                    } else {
                        pointLayout.setVisibility(View.VISIBLE);
                        // The label is built from roleRangeName plus a fixed suffix, so an empty
                        // name leaves only the suffix.
                        pointText.setText(orderInfo.roleRangeName + "优惠");
                        Formatter fm5 = new Formatter();
                        fm5.format("%.2f", orderInfo.roleRangeDiscount);
                        String recoudYouHui = fm5.toString();
                        pointSubpriceText.setText("- ¥ " + recoudYouHui);
                    }


                    if (orderInfo.buyDiscount == 0) {
                        youHuiLayout.setVisibility(View.GONE);
                    } else {
                        youHuiLayout.setVisibility(View.VISIBLE);
                        Formatter fm3 = new Formatter();
                        fm3.format("%.2f", orderInfo.buyDiscount);
                        String s3 = fm3.toString();
                        subpriceYouHuiText.setText("- ¥ " + s3);
                    }

                    if (orderInfo.couponDiscount == 0) {
                        couponLayout.setVisibility(View.GONE);
                    } else {
                        couponLayout.setVisibility(View.VISIBLE);
                        Formatter fm4 = new Formatter();
                        fm4.format("%.2f", orderInfo.couponDiscount);
                        String recoudYouHui = fm4.toString();
                        couponSubpriceText.setText("- ¥ " + recoudYouHui);
                    }

                    if (orderInfo.randomDiscount == 0) {
                        youHuiSuijiLayout.setVisibility(View.GONE);
                    } else {
                        youHuiSuijiLayout.setVisibility(View.VISIBLE);
                        Formatter fm6 = new Formatter();
                        fm6.format("%.2f", orderInfo.randomDiscount);
                        String s6 = fm6.toString();
                        subpriceSuijiText.setText("- ¥ " + s6);
                    }

                    // The gift row depends on the text length rather than a number, so any
                    // non-empty spGift is shown as is.
                    if (orderInfo.spGift.length() > 0) {
                        jbGiftLayout.setVisibility(View.VISIBLE);
                        jbGiftNumText.setText(orderInfo.spGift);
                    } else {
                        jbGiftLayout.setVisibility(View.GONE);
                    }

                    ddStartTimeText.setText(dd_begintime);
                    ddEndTimeText.setText(dd_endtime);
                    // The phone number arrives encoded and is decoded for display.
                    String phone = PasswordEncoder.decode(buyerPhone);
                    buyerPhoneText.setText(phone);
                    showLoading(false, false);
                    // The scroll view is shown in both branches, so a failed load still reveals
                    // the layout with its XML default content.
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    showLoading(false, false);
                    scrollView.setVisibility(View.VISIBLE);
                    // Falls back to the fixed "unknown error" text when neither the response nor
                    // errorText provides a message.
                    String msg = MallRequest.getMessage(response, errorText, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }

                // Runs after both branches, so orderInfo may still be null here when the first
                // load failed; the null check below covers that case.
                final CornersLinearLayout ll_dd_addPrice = (CornersLinearLayout) rootView.findViewById(R.id.ll_dd_addPrice);
                // For gameName "glory", each ddInfos entry is inflated as a key/value row appended
                // to ll_add_newPriceinformation without clearing it first. ll_dd_addPrice is
                // hidden in both branches.
                if (orderInfo != null && orderInfo.gameName.equals("glory")) {
                    ll_dd_addPrice.setVisibility(View.GONE);
                    LinearLayout ll_add_newPriceinformation = (LinearLayout) rootView.findViewById(R.id.ll_add_newPriceinformation);
                    ArrayList<OrderDetail.KeyValueItem> ddInfo = orderInfo.ddInfos;
                    for (int i = 0; i < ddInfo.size(); i++) {
                        View inflate = layoutInflater.inflate(R.layout.addinfo, null);
                        TextView key = (TextView) inflate.findViewById(R.id.key);
                        TextView value = (TextView) inflate.findViewById(R.id.value);
                        key.setText(ddInfo.get(i).key);
                        value.setText(ddInfo.get(i).value);
                        ll_add_newPriceinformation.addView(inflate);
                    }
                } else {
                    ll_dd_addPrice.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * The group-buy block becomes visible only when discountType is 5, but the head counts and the
     * fixed notice text are filled in every time. finishPerson is the joined count and sumPerson
     * the required count, as passed from the response.
     */
    private void setGroupInfo(OrderDetail orderInfo, String finishPerson, String sumPerson) {
        if (orderInfo.discountType == 5) {
            buyGroupLayout.setVisibility(View.VISIBLE);
        }
        needPersonsText.setText(sumPerson + "人");
        yetPersonsText.setText(finishPerson + "人");
        String teamContent = "*暂不支持退款\n" +
                "*团购活动无法使用优惠券\n" +
                "*团购活动不与其他任何活动相叠加\n" +
                "*满足条件的团购，将在团购结束后统一进入正在发货状态\n";
        buyGroupAttentionText.setText(teamContent);
    }

    /**
     * 显示发货方式和购买份数，隐藏代练相关信息
     */
    private void showShippingLayout() {
        ddFeeLayout.setVisibility(View.GONE);
        exFeeLayout.setVisibility(View.GONE);
        receivingIconImage.setImageResource(R.drawable.wp_shop_icon);
        exPriceLayout.setVisibility(View.GONE);
        // productTimeText is set to GONE again further down, and the later call decides the final
        // state.
        productTimeText.setVisibility(View.INVISIBLE);
        addServerLayout.setVisibility(View.VISIBLE);
        productSubnameText.setText("发货方式：" + orderInfo.deliverType);
        if (orderInfo.qty == 1) {
            qtyLayout.setVisibility(View.GONE);
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + orderInfo.qty + "份");
        }
        productSubpriceText.setVisibility(View.GONE);
        productTimeText.setVisibility(View.GONE);
        ddBeginTimeLayout.setVisibility(View.GONE);//开始时间
        ddEndTimeLayout.setVisibility(View.GONE);
        // The seller is shown directly, unlike showExtraChargeInfo, which shows a waiting text
        // until the order is taken.
        codeNameText.setText(orderInfo.seller);
    }

    /**
     * 显示发货方式和购买数量，隐藏代练相关信息
     */
    private void showPendingLayout() {
        receivingIconImage.setImageResource(R.drawable.wp_shop_icon);
        exPriceLayout.setVisibility(View.GONE);
        addServerLayout.setVisibility(View.VISIBLE);
        productSubnameText.setText("发货方式：" + orderInfo.deliverType);
        exFeeLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
        qtyLayout.setVisibility(View.GONE);
        qtyTitleText.setText("购买数量");
        // Numeric qty followed by unitName; with qty 2 and unit "x" this reads "2x".
        qtyText.setText(orderInfo.qty + orderInfo.unitName);
        productSubpriceText.setVisibility(View.GONE);
        productTimeText.setVisibility(View.GONE);
        ddBeginTimeLayout.setVisibility(View.GONE);//开始时间
        ddEndTimeLayout.setVisibility(View.GONE);
        codeNameText.setText(orderInfo.seller);
    }

    /**
     * 显示额外加价信息
     */
    private void showExtraChargeInfo() {
        ArrayList<OrderDetail.ExtraDdInfo> extraDdInfos = orderInfo.extraDdInfos;
        List<String> titleList = new ArrayList<String>();
        List<String> priceList = new ArrayList<String>();
        // Builds titles and formatted prices in two parallel lists that share the same index,
        // which the next loop relies on.
        for (int i = 0; i < extraDdInfos.size(); i++) {
            titleList.add(extraDdInfos.get(i).extraTitle);
            priceList.add("¥ " + PriceUtil.formatPrice(extraDdInfos.get(i).addExtraCost, false));
        }

        for (int i = 0; i < titleList.size(); i++) {
            View addTop = layoutInflater.inflate(R.layout.add_top_info, null);
            TextView key = (TextView) addTop.findViewById(R.id.key);
            TextView value = (TextView) addTop.findViewById(R.id.value);
            key.setText(titleList.get(i));
            value.setText(priceList.get(i));
            topInfoLayout.addView(addTop);
        }

        receivingIconImage.setImageResource(R.drawable.tab_user_selector);

        // Exact comparison with 0; any non-zero price difference, negative ones included, shows
        // the row.
        if (orderInfo.addChajia != 0) {
            exPriceLayout.setVisibility(View.VISIBLE);
            Formatter fm = new Formatter();
            fm.format("%.2f", orderInfo.addChajia);
            String s = fm.toString();
            addSubpriceText.setText("¥ " + s);
        } else {
            exPriceLayout.setVisibility(View.GONE);
        }

        if (orderInfo.qty == 1) {
            qtyLayout.setVisibility(View.GONE);
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + orderInfo.qty + "份");
        }

        // The row is gated on addExtraFee but also shows buyExtraDeposit, followed by a literal
        // closing parenthesis.
        if (orderInfo.addExtraFee == 0) {
            exFeeLayout.setVisibility(View.GONE);
        } else {
            exFeeLayout.setVisibility(View.VISIBLE);
            Formatter fm2 = new Formatter();
            fm2.format("%.2f", orderInfo.buyExtraDeposit);
            String s2 = fm2.toString();
            extraDepositText.setText("¥ " + s2 + ")");
            Formatter fm3 = new Formatter();
            fm3.format("%.2f", orderInfo.addExtraFee);
            String s3 = fm3.toString();
            extraFeeText.setText("¥ " + s3);
        }

        // Shown only when buyWorkerLevelAmount is non-zero, together with the requireWorkerLevel
        // text.
        if (orderInfo.buyWorkerLevelAmount == 0) {
            ddFeeLayout.setVisibility(View.GONE);
        } else {
            ddFeeLayout.setVisibility(View.VISIBLE);
            ddLevelText.setText(orderInfo.requireWorkerLevel);
            Formatter fm4 = new Formatter();
            fm4.format("%.2f", orderInfo.buyWorkerLevelAmount);
            String s4 = fm4.toString();
            ddSubpriceText.setText("¥ " + s4);
        }

        addServerLayout.setVisibility(View.GONE);
        productSubpriceText.setVisibility(View.GONE);
        productTimeText.setVisibility(View.VISIBLE);
        productTimeText.setText("将在 " + orderInfo.ddEndDate + "后完成");
        // A subState of 0 hides the begin and end time rows; any other value shows them with the
        // dates the callback sets after this method returns.
        if (orderInfo.subState == 0) {
            ddBeginTimeLayout.setVisibility(View.GONE);//开始时间
            ddEndTimeLayout.setVisibility(View.GONE);
        } else {
            ddBeginTimeLayout.setVisibility(View.VISIBLE);//开始时间
            ddEndTimeLayout.setVisibility(View.VISIBLE);
        }
        // Until isTakeOrder is true, the seller line shows a waiting placeholder instead of the
        // seller.
        if (!orderInfo.isTakeOrder) {
            codeNameText.setText("等待接单");
        } else {
            codeNameText.setText(orderInfo.seller);
        }
    }

    /**
     * Looks up every view from rootView and attaches the click listeners. It must run after
     * inflation and before the request callback, which writes into these fields.
     */
    private void bindViews() {
        buyGroupLayout = (CornersLinearLayout) rootView.findViewById(R.id.cll_buyGroup);
        needPersonsText = (TextView) rootView.findViewById(R.id.tv_needPersons);
        yetPersonsText = (TextView) rootView.findViewById(R.id.tv_yetPersons);
        buyGroupAttentionText = (TextView) rootView.findViewById(R.id.tv_buyGroupAttention);
        scrollView = (ScrollView) rootView.findViewById(R.id.sl_showLayout);
        qtyTitleText = (TextView) rootView.findViewById(R.id.qty_title);
        addSubpriceText = (TextView) rootView.findViewById(R.id.tv_receving_product_addSubprice);
        qtyText = (TextView) rootView.findViewById(R.id.tv_receving_product_qty);
        topInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_showTopInfo);
        exFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_showExFee);
        exPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_showEXPrice);
        ddFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDFee);
        qtyLayout = (LinearLayout) rootView.findViewById(R.id.ll_qtyShow);
        addServerLayout = (LinearLayout) rootView.findViewById(R.id.ll_addServer);
        youHuiLayout = (LinearLayout) rootView.findViewById(R.id.ll_showYouHui);
        pointLayout = (LinearLayout) rootView.findViewById(R.id.ll_showYouHuiPonint);
        couponLayout = (LinearLayout) rootView.findViewById(R.id.ll_showYouHuiCoupon);
        extraDepositText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_extraDeposit);
        extraFeeText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_extraFee);
        ddLevelText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_ddLevel);
        ddSubpriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_DDsubprice);
        subpriceYouHuiText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhui);
        couponSubpriceText = (TextView) rootView.findViewById(R.id.tv_subpricecoupon);
        pointText = (TextView) rootView.findViewById(R.id.tv_ponint);
        pointSubpriceText = (TextView) rootView.findViewById(R.id.tv_subpriceponint);

        orderTitleImage = (ImageView) rootView.findViewById(R.id.img_order_title);
        receivingIconImage = (ImageView) rootView.findViewById(R.id.iv_reveivingdetail_icon);
        unusualImage = (ImageView) rootView.findViewById(R.id.iv_orderDetailUnusaal);
        codeNameText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_codename);
        productNameText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_name);
        productOrderText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_order);
        startTimeText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_starttime);
        checkDetailText = (TextView) rootView.findViewById(R.id.tv_checkDetail);
        roleText = (TextView) rootView.findViewById(R.id.tv_recevingdetail_role);
        productPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_price);
        orderStateText = (TextView) rootView.findViewById(R.id.tv_orderstate);
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_totalprice);
        productSubpriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_subprice);
        productTimeText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_time);
        ddStartTimeText = (TextView) rootView.findViewById(R.id.tv_dd_starttime);
        ddEndTimeText = (TextView) rootView.findViewById(R.id.tv_dd_endtime);
        buyerPhoneText = (TextView) rootView.findViewById(R.id.tv_buyer_phone);

        TextView tvCancelContract = (TextView) rootView.findViewById(R.id.tv_chargeBack);
        tvCancelContract.setOnClickListener(this);
        // Depends on mode already being set, since bindViews runs during createView. Only MODE_ONE
        // shows the charge-back button.
        if (mode == MODE_ONE) {
            tvCancelContract.setVisibility(View.VISIBLE);
        } else { //MODE_TWO ,MODE_THREE
            tvCancelContract.setVisibility(View.GONE);
        }

        productSubnameText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_subname);
        productName22Text = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_name22);
        copyOrderNoText = (TextView) rootView.findViewById(R.id.tv_copyOrderNo);
        // Shares this fragment's onClick with the charge-back button and the abnormal banner;
        // onClick tells them apart by view id.
        copyOrderNoText.setOnClickListener(this);
        ddBeginTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDBegainTime);
        ddEndTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDEndTime);
        abnormalOrdersLayout = (LinearLayout) rootView.findViewById(R.id.ll_abnormal_orders);//异常订单
        abnormalOrdersLayout.setOnClickListener(this);
        shouhuoRoleLayout = (LinearLayout) rootView.findViewById(R.id.ll_shouhuo_role);//收货角色
        buyerQqLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyer_qq);
        buyerQqText = (TextView) rootView.findViewById(R.id.tv_buyer_qq);
        buyerAddressLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyer_address);
        buyerAddressText = (TextView) rootView.findViewById(R.id.tv_buyer_address);

        istianxiexinxiLayout = (LinearLayout) rootView.findViewById(R.id.ll_dd_istianxiexinxi);
        //填写信息
        fillInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_fillInfor);
        fillInformationText = (TextView) rootView.findViewById(R.id.tv_fillInformation);
        fillInformationText.setOnClickListener(new View.OnClickListener() { //点击填写信息

            @Override
            public void onClick(View v) {
                FillInformationFragment fillInformationFragment = new FillInformationFragment();
                // Passes the current orderInfo, which is null if the load has not succeeded; the
                // entry row is made visible only from the success path.
                fillInformationFragment.setOrderInfo(orderInfo);
                fillInformationFragment.setMode(2);
                FragmentNavigator.gotoFragment(DetailOrderBackFragment.this, fillInformationFragment, 0, false);
            }
        });

        youHuiSuijiLayout = (LinearLayout) rootView.findViewById(R.id.ll_showYouHuiSuiji);
        subpriceSuijiText = (TextView) rootView.findViewById(R.id.tv_subpricesuiji);
        jbGiftLayout = (LinearLayout) rootView.findViewById(R.id.ll_showjb_gift);
        jbGiftNumText = (TextView) rootView.findViewById(R.id.tv_jbgift_num);
    }

    /**
     * Asks for confirmation and, on confirm, opens ChargeBackDetailFragment for the same orderNo;
     * cancelling does nothing.
     */
    private void showChargeBackDialog() {

        ConfirmDialog2 dlg = new ConfirmDialog2(getContext(), "是否确认退单?",
                new ConfirmDialog2.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        ChargeBackDetailFragment chargeBackDetailFg = new ChargeBackDetailFragment();
                        chargeBackDetailFg.setOrderNo(orderNo);
                        FragmentNavigator.gotoFragment(DetailOrderBackFragment.this, chargeBackDetailFg, 0, false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        // Shown over this fragment's root view.
        dlg.show(getView());
    }

    /**
     * 查询是否允许退款
     */
    private void checkRefundAllowed() {
        String apiResult = String.format("%s/refund/is_allow_refund", MallRequest.apiUrl);
        MallRequest request = new MallRequest(apiResult, 1);
        request.addParam("orderno", orderNo);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorText, JSONObject response, boolean isValid) {
                if (isValid) {
                    showChargeBackDialog();
                } else {
                    String msg = MallRequest.getMessage(response, errorText, "未知错误");
                    ToastUtil.show(getContext(), msg);

                    // The toast and the web view both happen on refusal, so the user sees the
                    // reason and gets a contact page.
                    CommonUtils.openWebView(DetailOrderBackFragment.this.getActivity(), DetailOrderBackFragment.this, "https://www.gameshop.example/m/refund_kefu.html", "客服协调");
                }
            }
        });
    }

    /**
     * Builds a new TitleBar on the current activity with this screen's title, a back button and a
     * hidden right item.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("订单详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Sets the title bar again whenever visibility changes, for example when returning here
        // from a screen this fragment opened.
        setupTitleBar();
    }


    /**
     * Must be called before the fragment's view is created, because createView starts the request
     * with this value.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_copyOrderNo: {
                // Copies the text currently shown in productOrderText, which stays as the layout
                // defines it until a load succeeds.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                clipboard.setText(productOrderText.getText());
                ToastUtil.show(getContext(), "已复制到剪切板");
            }
            break;
            case R.id.tv_chargeBack: {
                checkRefundAllowed();
            }
            break;
            case R.id.ll_abnormal_orders://异常
                // exceptionState is set only by a successful load, so the banner does nothing
                // before the load has completed.
                if (exceptionState != null && !exceptionState.equals("0")) {
                    AbnormalTypeFragment abnormalTypeFg = new AbnormalTypeFragment();
                    abnormalTypeFg.setOrderNo(orderNo);
                    abnormalTypeFg.setOrder(orderInfo);
                    FragmentNavigator.gotoFragment(DetailOrderBackFragment.this, abnormalTypeFg, 0, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before the view is created, since bindViews reads mode once to set the
     * charge-back button visibility and the callback reads it for saleType 1.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
