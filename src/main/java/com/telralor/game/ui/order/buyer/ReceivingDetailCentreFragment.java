/*
 * Shows one order from the buyer's side. It fetches the order detail and the order's exception
 * list from the mall API, fills the layout from the parsed OrderDetail, and sends taps on to
 * follow-up screens or further requests. createView binds every view first and then starts both
 * requests. Their callbacks finish in no fixed order and write shared fields (orderDetail,
 * exceptionFlag, the exception fields) that onClick reads later. The detail callback picks one of
 * four layout helpers by orderDetail.saleType. It then applies the discount, gift, time and
 * masked-phone rows that every sale type shares.
 */
package com.telralor.game.ui.order.buyer;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.goods.model.UpgradeInfo;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.buy.FillInformationFragment;
import com.telralor.game.ui.component.ConfirmDialog2;
import com.telralor.game.ui.component.PasswordConfirmPopup;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.component.webview.WebViewBase;
import com.telralor.game.ui.order.GameLeveingChangePSWFragment;
import com.telralor.game.ui.order.GameLeveingWrongPSWFragment;
import com.telralor.game.ui.order.OrderImageLoader;
import com.telralor.game.ui.order.OrderMsgFgt;
import com.telralor.game.ui.order.PriceTypeFragment;
import com.telralor.game.ui.order.ScheduleDetailFragment;
import com.telralor.game.ui.order.TimeTypeFragment;
import com.telralor.game.ui.order.seller.LoginVecodeAbnoramlFragment;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.BidItem;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick, switching on the view id, handles
 * nearly every tap registered in bindViews; only the fill-information text has its own listener.
 */
public class ReceivingDetailCentreFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Sent as the "orderno" parameter by every request here and handed to the refund, complaint,
     * password and exception screens; it is null until setOrderNo runs.
     */
    private String orderNo;

    private LinearLayout allLayout;
    /**
     * Null until the first successful detail response replaces it. Click paths such as the
     * schedule, contact and dial actions read it as it stands, so before that response they
     * receive null.
     */
    private OrderDetail orderDetail;
    private ImageView orderTitleImage;
    private TextView pointDiscountText;     // 积分优惠
    private TextView pointDiscountPriceText;
    private TextView copyOrderNoText;       //复制订单号
    private TextView callPhoneText;
    private TextView checkDetailText;
    private LinearLayout abnormalOrdersLayout;
    private LinearLayout callPhoneLayout;
    private LinearLayout lookContactLayout;
    private LinearLayout alterPswLayout;
    private LayoutInflater layoutInflater;      //定义布局加载器
    private LinearLayout scheduleLayout;            //查看进度布局
    private LinearLayout youHuiPointLayout;     //等级优惠布局
    private LinearLayout youHuiCouponLayout;        //优惠卷
    private LinearLayout youHuiPriceLayout;      //优惠价格布局
    private LinearLayout qtyShowLayout;
    private LinearLayout buyerAddressLayout;        //买家的地址布局
    private LinearLayout exPriceLayout;         //加急费用
    private LinearLayout exFeeLayout;
    private LinearLayout ddFeeLayout;           //代练费用
    private LinearLayout ddBeginTimeLayout;     //代练起始时间
    private LinearLayout ddEndTimeLayout;       //代练结束时间
    private LinearLayout buyerRoleLayout;           //买家的角色布局
    private LinearLayout buyerQqLayout;             //买家的QQ布局
    private TextView buyerQqText;                   //买家的QQ文本
    private TextView buyerAddressText;          //买家的文本
    private LinearLayout addServerLayout;
    private ImageView secondNextIcon;
    private TextView addSubpriceText;       //加急费用
    private TextView extraDepositText;      //开通加急服务保证金
    private TextView extraFeeText;          //加急服务费用
    private TextView ddLevelText;           //代练服务费
    private TextView ddSubpriceText;        //代练服务费费用
    private TextView youHuiPriceText;       //优惠金额
    private TextView youHuiCouponText;      //优惠卷金额
    private TextView qtyTitleText;          //数量的标签
    private TextView qtyText;               //具体数量
    private TextView totalPriceText;        //总金额
    private TextView subPriceText;          //价格单价
    private TextView productPriceText;      //代练单价
    private TextView productOrderText;      //产品订单号
    private TextView productTimeText;       //产品打手设置的代练时间
    private TextView ddStartTimeText;       //代练起始时间
    private TextView ddEndTimeText;         //代练结束时间
    private TextView productStartTimeText;    //订单支付时间
    /**
     * Copied from "dd_exception_new" in the detail response; "0" selects the normal style in
     * applyActiveState, and any other non-null value enables the abnormal-orders tap in onClick.
     */
    private String exceptionFlag ;
    private TextView productNameText;       //商品名字
    private TextView productSubnameText;       //发货方式
    private LinearLayout fillInfoLayout;
    private TextView fillInfoText;
    private ImageView productIcon;
    private TextView livingPlatformText;
    private PasswordConfirmPopup passwordDialog;
    private TextView productNameSecondaryText;   //不是代练商品的名字
    /**
     * applyActiveState appends one inflated row to this container for each extra service; rows are
     * added on each call and never removed.
     */
    private LinearLayout topInfoLayout;         //各种类型额外加的费用布局
    private ImageView abnormalIcon;                 //异常订单的图标
    /**
     * Overwritten for every exception item the loop reads, so after the loop it holds the state of
     * the last item examined, which is 1 when every item was skipped.
     */
    private int exceptionState;
    /**
     * Stays 0 until an exception item with a state other than 1 arrives; 0 matches none of the
     * cases in onClick, so the abnormal-orders tap then opens nothing.
     */
    private int exceptionType;
    private String exceptionId;
    /**
     * Parsed from the same JSON object as exceptionType and exceptionId and passed unchanged to
     * whichever exception fragment onClick creates.
     */
    private BidItem exceptionInfo;

    private LinearLayout jbGiftLayout;      //金币赠送布局
    private TextView jbGiftNumText;         //金币数量

    private LinearLayout randomDiscountLayout;      //随机优惠布局
    private TextView randomDiscountText;            //具体优惠金额

    private TextView roleText,codenameText,stateText,messageBitText;

    private View rootView;
    private TextView buyerPhoneText;

    private TextView orderStateText;

    private CornersLinearLayout contactSellerLayout;   //联系卖家或盖楼客服

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept because the detail callback and applyActiveState inflate extra rows after
        // createView has returned.
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_receiving_detail_centre, container, false);
        setupTitleBar();
        bindViews();
        // Both requests start back to back without waiting for each other, so exception data may
        // land before or after the order detail.
        loadOrderDetail();
        loadOrderExceptions();
        return rootView;
    }

    /**
     * 根据订单号判断当前订单是否有异常
     */
    private void loadOrderExceptions(){
        // Asks the server for the order's exception records and keeps only the first one whose
        // state is not 1; the result is used only later, when the abnormal-orders layout is
        // tapped.
        String url = String.format("%s/order_exception/list_order_exception", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        // orderNo comes from setOrderNo, so that call has to happen before createView runs.
        req.addParam("orderno", orderNo);
        req.execute(new MallRequest.ResultCallback(){

            @Override
            public boolean isAlive() {
                // Hands MallRequest the fragment's view-alive check so the request can tell
                // whether the view it writes to still exists.
                return isViewAlive();
            }

            @Override
            public void onResult(Object object, String errMessage, JSONObject jsObject, boolean bSuc) {
                if(bSuc){   //请求成功的回调
                    try {
                        // get throws JSONException when "items" is missing, which the catch below
                        // absorbs; the cast expects the value to be a JSON array.
                        JSONArray array = (JSONArray) jsObject.get("items");
                        if(array != null && array.length() > 0){
                            for(int i =0; i<array.length(); i++){
                                JSONObject obj = array.getJSONObject(i);
                                exceptionState = JsonUtil.getInt(obj, "state");
                                // Items with state 1 are passed over. For example, with items
                                // [state 1, state 0 type 8] the first is skipped and the second
                                // sets exceptionType to 8.
                                if(exceptionState == 1) {
                                    continue;
                                }
                                exceptionType = JsonUtil.getInt(obj, "type");
                                exceptionId = JsonUtil.getString(obj, "exception_id");
                                exceptionInfo = new BidItem();
                                exceptionInfo.parse(obj);
                                // Returning here stops at the first item that qualifies, so later
                                // items never replace the recorded exception.
                                return;
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Joins the buyer's gameOs, region and server with "-" and skips null or empty parts. For
     * example, "iOS", "" and "S1" give "iOS-S1", and three empty parts give "". The parameter must
     * be non-null, and so must its buyer field.
     */
    String joinBuyerAddress(OrderDetail id){
        String tmpResult = "";
        String strProvince = id.buyer.gameOs;
        String strCity = id.buyer.region;
        String strRegion = id.buyer.server;

        tmpResult = _appendStr(tmpResult, strProvince);

        tmpResult = _appendStr(tmpResult, strCity);

        tmpResult = _appendStr(tmpResult, strRegion);

        return tmpResult;
    }

    /**
     * Appends strPara to strOld and adds a "-" only when strOld already has text. For example,
     * ("", "A") gives "A" and ("A", "B") gives "A-B". A null or empty strPara returns strOld
     * unchanged, and strOld itself must not be null.
     */
    String _appendStr(String strOld, String strPara) {
        String strResult = strOld;
        if ((strPara==null) || (strPara.length()==0)){
            return strResult;
        }

        if (strResult.length() > 0) {
            strResult += "-";
        }
        strResult += strPara;
        return strResult;
    }


    // 从服务器获取订单详情
    private void loadOrderDetail() {
        // The loading indicator stays on until the callback turns it off in both its success and
        // failure branches.
        showLoading(true, false);
        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.execute(new MallRequest.ResultCallback(){

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object object, String errMessage, JSONObject jsObject, boolean bSuc) {
                if(bSuc){   //请求成功的回调
                    // A fresh OrderDetail is built for each response, so values from an earlier
                    // load do not carry over.
                    orderDetail = new OrderDetail();
                    orderDetail.parse(jsObject);

                    String buyerRole = JsonUtil.getString(jsObject, "buyer_role");
                    final String buyerPhone = JsonUtil.getString(jsObject, "buyer_phone");
                    String ddBeginTime = JsonUtil.getString(jsObject, "ddbegindate");
                    String ddEndTime = JsonUtil.getString(jsObject, "ddenddate");
                    String orderTime = JsonUtil.getString(jsObject, "order_paytime");
                    // Read by applyActiveState, which runs further down in this callback, so this
                    // assignment has to come before the saleType branches.
                    exceptionFlag = JsonUtil.getString(jsObject, "dd_exception_new");       //等于"0"的时候说明订单不异常

                    OrderImageLoader.loadOrderImage(ReceivingDetailCentreFragment.this, orderDetail, orderTitleImage);
                    // 标题等.
                    String tmpStr = orderDetail.title;
                    // Uses only the title's last character. When it is "项" and there are at least
                    // two ddItems, the itemised list from buildItemSummary replaces the title. For
                    // example, a title ending in "项" with three items shows three priced lines,
                    // while an empty title falls back to the plain title.
                    if ( tmpStr.length()>0){
                        tmpStr = tmpStr.substring(tmpStr.length()-1,tmpStr.length());
                        if (orderDetail.ddItems.size()>1&&tmpStr.equals("项")){
                            productNameSecondaryText.setText(buildItemSummary());
                        }else {
                            productNameSecondaryText.setText(orderDetail.title);
                        }
                    }else {
                        productNameSecondaryText.setText(orderDetail.title);
                    }
                    productStartTimeText.setText(orderTime);
                    productOrderText.setText(orderDetail.orderNo);

                    roleText.setText(buyerRole);
                    // Formatter with "%.2f" rounds to two decimals in the default locale; an
                    // amount of 12.5 shows as "合计 ¥ 12.50".
                    String strSumFee = new Formatter().format("%.2f", orderDetail.amount).toString();
                    totalPriceText.setText("合计 ¥ " + strSumFee);

                    //加载各种地址
                    String strSeller = orderDetail.buyer.server;
                    String strCity = orderDetail.buyer.region;

                    // saleType chooses the layout helper: 1 and 8 use applyActiveState, 0 uses
                    // applyQtyState, 2, 3, 4, 5, 30 and 31 use applyHandledState, and 6 uses
                    // applyPendingState. Any other value runs no branch and leaves those views as
                    // the layout file defines them.
                    if (orderDetail.saleType == 1) {
                        if (!orderDetail.isBuyerInfoComplete)
                            fillInfoLayout.setVisibility(View.VISIBLE);
                        else
                            fillInfoLayout.setVisibility(View.GONE);
                        // For saleType 1 only, the fill-information bar is shown while the buyer's
                        // details are incomplete.
                        applyActiveState(strSeller,strCity);
                        addServerLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.VISIBLE);
                        scheduleLayout.setVisibility(View.VISIBLE);

                        String strPrice = new Formatter().format("%.2f", orderDetail.price).toString();
                        productPriceText.setText("¥ " + strPrice);
                        productNameText.setText(joinBuyerAddress(orderDetail));
                    } else if (orderDetail.saleType == 0) {
                        fillInfoLayout.setVisibility(View.GONE);
                        // Type 0 leaves addServerLayout visible as applyQtyState set it and hides
                        // the live-stream button outright.
                        applyQtyState(strSeller,strCity);
                        livingPlatformText.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        scheduleLayout.setVisibility(View.GONE);
                        String strPrice = new Formatter().format("%.2f", orderDetail.price).toString();
                        productPriceText.setText("¥ " + strPrice);
                        productNameText.setText(joinBuyerAddress(orderDetail));
                    } else if (orderDetail.saleType == 2) {
                        fillInfoLayout.setVisibility(View.GONE);

                        // Unlike the branches after it, type 2 does not hide addServerLayout
                        // again, so the delivery-method row that applyHandledState made visible
                        // stays on screen.
                        applyHandledState(strSeller,strCity);
                        livingPlatformText.setVisibility(View.GONE);
                        scheduleLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        String strPrice = new Formatter().format("%.2f", orderDetail.price).toString();
                        productPriceText.setText("¥ " + strPrice);
                        productNameText.setText(joinBuyerAddress(orderDetail));
                    }else if (orderDetail.saleType == 4) {
                        fillInfoLayout.setVisibility(View.GONE);
                        applyHandledState(strSeller,strCity);
                        addServerLayout.setVisibility(View.GONE);
                        livingPlatformText.setVisibility(View.GONE);
                        scheduleLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        // Replaces the address text that applyHandledState wrote just above, so
                        // for type 4 the product name shows this fixed label.
                        productNameText.setText("直充平台");
                        // The unit price here is the total amount divided by the quantity and is
                        // shown without the two-decimal formatting the other branches use; for
                        // example, amount 100 and qty 4 give the total divided by four.
                        productPriceText.setText("¥ " + orderDetail.amount / orderDetail.qty);
                    }else if (orderDetail.saleType == 3){
                        fillInfoLayout.setVisibility(View.GONE);
                        applyHandledState(strSeller,strCity);
                        addServerLayout.setVisibility(View.GONE);
                        livingPlatformText.setVisibility(View.GONE);
                        scheduleLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        String strPrice = new Formatter().format("%.2f", orderDetail.price).toString();
                        productPriceText.setText("¥ " + strPrice);
                        productNameText.setText(joinBuyerAddress(orderDetail));
                    }else if (orderDetail.saleType == 5){
                        fillInfoLayout.setVisibility(View.GONE);
                        applyHandledState(strSeller,strCity);
                        addServerLayout.setVisibility(View.GONE);
                        livingPlatformText.setVisibility(View.GONE);
                        scheduleLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        String strPrice = new Formatter().format("%.2f", orderDetail.price).toString();
                        productPriceText.setText("¥ " + strPrice);
                        productNameText.setText(joinBuyerAddress(orderDetail));
                    }else if (orderDetail.saleType == 31) {
                        fillInfoLayout.setVisibility(View.GONE);
                        // Type 31 masks the phone with hideAccount, while type 30 below uses
                        // hidePhone.
                        String hide_phone = PasswordEncoder.hideAccount(orderDetail.buyer.phone);
                        // buyerPhoneText is written again after the branches from the top-level
                        // "buyer_phone" value, so the text that finally shows comes from that
                        // later step.
                        buyerPhoneText.setText(hide_phone);
                        buyerAddressText.setText(orderDetail.buyer.address);
                        // Overrides the role that was set from "buyer_role" earlier in this
                        // callback with the role parsed into orderDetail.buyer.
                        roleText.setText(orderDetail.buyer.role);
                        buyerAddressLayout.setVisibility(View.VISIBLE);
                        applyHandledState(strSeller,strCity);
                        addServerLayout.setVisibility(View.GONE);
                        livingPlatformText.setVisibility(View.GONE);
                        scheduleLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        String strPrice = new Formatter().format("%.2f", orderDetail.price).toString();
                        productPriceText.setText("¥ " + strPrice);
                        // Types 30, 31 and 6 hide the product name instead of showing the joined
                        // address that applyHandledState or applyPendingState wrote.
                        productNameText.setVisibility(View.GONE);
                    }else if (orderDetail.saleType == 30){

                        fillInfoLayout.setVisibility(View.GONE);
                        String hide_phone = PasswordEncoder.hidePhone(orderDetail.buyer.phone);
                        buyerPhoneText.setText(hide_phone);
                        buyerAddressText.setText(orderDetail.buyer.address);
                        roleText.setText(orderDetail.buyer.role);
                        buyerAddressLayout.setVisibility(View.VISIBLE);

                        applyHandledState(strSeller,strCity);
                        addServerLayout.setVisibility(View.GONE);
                        livingPlatformText.setVisibility(View.GONE);
                        scheduleLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        String strPrice = new Formatter().format("%.2f", orderDetail.price).toString();
                        productPriceText.setText("¥ " + strPrice);
                        productNameText.setVisibility(View.GONE);
                    } else if (orderDetail.saleType == 6) {

                        fillInfoLayout.setVisibility(View.GONE);

                        // Draws the order's own image over the one that OrderImageLoader loaded at
                        // the top of this callback.
                        ImageLoaderUtils.displayImage2(orderDetail.urlImage, orderTitleImage, false);

                        // Type 6 is the only branch that uses applyPendingState, which also shows
                        // the first-charge info entry.
                        applyPendingState(strSeller, strCity);
                        addServerLayout.setVisibility(View.GONE);
                        livingPlatformText.setVisibility(View.GONE);
                        scheduleLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.GONE);
                        String strPrice = new Formatter().format("%.2f", orderDetail.price).toString();
                        productPriceText.setText("¥ " + strPrice);
                        productNameText.setVisibility(View.GONE);
                        // For type 6 the buyer's QQ row replaces the role row.
                        buyerRoleLayout.setVisibility(View.GONE);
                        buyerQqLayout.setVisibility(View.VISIBLE);
                        buyerQqText.setText(orderDetail.buyer.qq);
                    }  else if (orderDetail.saleType == 8) {
                        fillInfoLayout.setVisibility(View.GONE);
                        // Type 8 follows type 1 except that the fill-information bar is always
                        // hidden.
                        applyActiveState(strSeller,strCity);
                        addServerLayout.setVisibility(View.GONE);
                        topInfoLayout.setVisibility(View.VISIBLE);
                        scheduleLayout.setVisibility(View.VISIBLE);
                        String strPrice = new Formatter().format("%.2f", orderDetail.price).toString();
                        productPriceText.setText("¥ " + strPrice);
                        productNameText.setText(joinBuyerAddress(orderDetail));
                    }

                     //显示优惠价
                    if (orderDetail.buyDiscount == 0) {
                        youHuiPriceLayout.setVisibility(View.GONE);
                    } else {
                        youHuiPriceLayout.setVisibility(View.VISIBLE);
                        String strDiscount = new Formatter().format("%.2f", orderDetail.buyDiscount).toString();
                        youHuiPriceText.setText("- ¥ " + strDiscount);
                    }

                    //显示积分优惠
                    if (orderDetail.roleRangeDiscount == 0) {
                        youHuiPointLayout.setVisibility(View.GONE);
                    } else {
                        youHuiPointLayout.setVisibility(View.VISIBLE);
                        // The label is built from the discount's range name plus "优惠", so it
                        // changes with the buyer's level.
                        pointDiscountText.setText(orderDetail.roleRangeName + "优惠");
                        String strDiscount = new Formatter().format("%.2f", orderDetail.roleRangeDiscount).toString();
                        pointDiscountPriceText.setText("- ¥ " + strDiscount);
                    }
                    //显示优惠价
                    if (orderDetail.couponDiscount == 0) {
                        youHuiCouponLayout.setVisibility(View.GONE);
                    } else {
                        youHuiCouponLayout.setVisibility(View.VISIBLE);
                        String strDiscount = new Formatter().format("%.2f", orderDetail.couponDiscount).toString();
                        youHuiCouponText.setText("- ¥ " + strDiscount);
                    }
                    //显示随机优惠
                    if (orderDetail.randomDiscount == 0) {
                        randomDiscountLayout.setVisibility(View.GONE);
                    } else {
                        randomDiscountLayout.setVisibility(View.VISIBLE);
                        String strDiscount = new Formatter().format("%.2f", orderDetail.randomDiscount).toString();
                        randomDiscountText.setText("- ¥ " + strDiscount);
                    }

                    // 显示j币赠送
                    if (orderDetail.spGift.length() > 0) {
                        jbGiftLayout.setVisibility(View.VISIBLE);
                        jbGiftNumText.setText(orderDetail.spGift);
                    } else {
                        jbGiftLayout.setVisibility(View.GONE);
                    }

                    // These times are filled for every sale type, but applyActiveState is the only
                    // helper that makes their rows visible.
                    ddStartTimeText.setText(ddBeginTime);
                    ddEndTimeText.setText(ddEndTime);
                    // This runs after the saleType branches, so it sets the final phone text for
                    // every type, types 30 and 31 included.
                    String strMobile = PasswordEncoder.hidePhone(buyerPhone);
                    buyerPhoneText.setText(strMobile); //买家电话


                    showLoading(false, false);
                    // The content layout is revealed in both branches, so a failed request still
                    // shows the screen, just without order data.
                    allLayout.setVisibility(View.VISIBLE);
                } else {
                    showLoading(false, false);
                    allLayout.setVisibility(View.VISIBLE);
                }

                //动态添加布局
                CornersLinearLayout ll_dd_addPrice = (CornersLinearLayout) rootView.findViewById(R.id.ll_dd_addPrice);

                // The extra-price block is hidden in every case; only for gameName "glory" are the
                // ddInfos key/value pairs added as rows to the other container.
                if (orderDetail != null && orderDetail.gameName.equals("glory")) {
                    ll_dd_addPrice.setVisibility(View.GONE);
                    LinearLayout ll_add_newPriceinformation = (LinearLayout) rootView.findViewById(R.id.ll_add_newPriceinformation);
                    ArrayList<OrderDetail.KeyValueItem> ddInfos = orderDetail.ddInfos;
                    for (int i = 0; i < ddInfos.size(); i++) {
                        // Inflated with a null parent, so the root layout parameters from the
                        // row's XML are dropped and addView supplies default ones.
                        View view = layoutInflater.inflate(R.layout.addinfo, null);
                        TextView key = (TextView) view.findViewById(R.id.key);
                        TextView value = (TextView) view.findViewById(R.id.value);
                        key.setText(ddInfos.get(i).key);
                        value.setText(ddInfos.get(i).value);
                        ll_add_newPriceinformation.addView(view);
                    }
                }else {
                    ll_dd_addPrice.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Layout for saleType 6: a shop icon, the delivery method, the quantity row only when more
     * than one copy was bought, and no boosting-specific rows. It matches applyHandledState except
     * that it also shows the first-charge info entry.
     */
    private void applyPendingState(String strSeller, String strCity) {
        // Makes visible the entry that onClick uses to open ShouchongInfoPopWnd for this order.
        lookContactLayout.setVisibility(View.VISIBLE);
        abnormalOrdersLayout.setVisibility(View.GONE);
        productIcon.setImageResource(R.drawable.wp_shop_icon);
        alterPswLayout.setVisibility(View.GONE);
        productTimeText.setVisibility(View.GONE);
        exPriceLayout.setVisibility(View.GONE);
        addServerLayout.setVisibility(View.VISIBLE);
        productSubnameText.setText("发货方式："+orderDetail.deliverType);
        exFeeLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
        // A quantity of 1 hides the row; 3 shows "x 3份".
        if (orderDetail.qty == 1) {
            qtyShowLayout.setVisibility(View.GONE);
        } else {
            qtyShowLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + orderDetail.qty + "份");
        }

        subPriceText.setVisibility(View.GONE);
        productNameText.setText(joinBuyerAddress(orderDetail));
        ddBeginTimeLayout.setVisibility(View.GONE);
        ddEndTimeLayout.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
        // For the non-boosting types the seller field of the order fills the worker-name slot.
        codenameText.setText(orderDetail.seller);

        callPhoneLayout.setVisibility(View.GONE);
        contactSellerLayout.setVisibility(View.GONE);
    }

    /**
     * Shared layout for saleTypes 2, 3, 4, 5, 30 and 31. It makes addServerLayout visible, and the
     * caller may hide it again afterwards, as every one of these branches except type 2 does.
     */
    private void applyHandledState(String strSeller, String strCity) {
        abnormalOrdersLayout.setVisibility(View.GONE);
        productIcon.setImageResource(R.drawable.wp_shop_icon);
        alterPswLayout.setVisibility(View.GONE);
        productTimeText.setVisibility(View.GONE);
        exPriceLayout.setVisibility(View.GONE);
        addServerLayout.setVisibility(View.VISIBLE);
        productSubnameText.setText("发货方式："+orderDetail.deliverType);
        exFeeLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
        if (orderDetail.qty == 1) {
            qtyShowLayout.setVisibility(View.GONE);
        } else {
            qtyShowLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + orderDetail.qty + "份");
        }

        subPriceText.setVisibility(View.GONE);
        productNameText.setText(joinBuyerAddress(orderDetail));
        ddBeginTimeLayout.setVisibility(View.GONE);
        ddEndTimeLayout.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
        codenameText.setText(orderDetail.seller);

        callPhoneLayout.setVisibility(View.GONE);
        contactSellerLayout.setVisibility(View.GONE);
    }

    //商城点击 隐藏或者显示布局和控件
    private void applyQtyState(String strSeller, String strCity) {
        // Layout for saleType 0. The quantity row is hidden, but its text is still filled with a
        // count and unit that would show if the row were made visible.
        abnormalOrdersLayout.setVisibility(View.GONE);
        productIcon.setImageResource(R.drawable.wp_shop_icon);
        alterPswLayout.setVisibility(View.GONE);
        addServerLayout.setVisibility(View.VISIBLE);
        productSubnameText.setText("发货方式："+orderDetail.deliverType);
        exPriceLayout.setVisibility(View.GONE);
        exFeeLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
        qtyShowLayout.setVisibility(View.GONE);
        qtyTitleText.setText("购买数量");
        // The leading "" forces string concatenation, so qty and unitName are joined rather than
        // added; 500 and "金币" give "500金币".
        qtyText.setText("" + orderDetail.qty + orderDetail.unitName);

        subPriceText.setVisibility(View.GONE);
        productNameText.setText(joinBuyerAddress(orderDetail));
        productTimeText.setVisibility(View.GONE);
        ddBeginTimeLayout.setVisibility(View.GONE);
        ddEndTimeLayout.setVisibility(View.GONE);

        stateText.setVisibility(View.GONE);
        codenameText.setText(orderDetail.seller);
        callPhoneLayout.setVisibility(View.GONE);

        contactSellerLayout.setVisibility(View.GONE);
    }


    //异常订单或者进行订单都显示布局和隐藏控件
    private void applyActiveState(String strSeller, String strCity) {
        // Layout for the boosting orders of saleType 1 and 8: extra-service rows, the normal or
        // paused status banner, fee rows shown only when non-zero, boosting times, and contact
        // controls that depend on whether a worker has taken the order.
        String strNum;
        // The unread-message count for the buyer is shown as plain text.
        messageBitText.setText("" + orderDetail.msgBuyerNewCnt);
        //动态添加加急费用与打手等级费用布局
        ArrayList<OrderDetail.ExtraDdInfo> addInfos = orderDetail.extraDdInfos;
        List<String> ddAddInfos = new ArrayList<>();
        List<String> ddAddServerPrice = new ArrayList<>();

        for (int i = 0; i < addInfos.size(); i++) {
            ddAddInfos.add(addInfos.get(i).extraTitle);
            ddAddServerPrice.add("¥ " + PriceUtil.formatPrice(addInfos.get(i).addExtraCost, false));

            if (addInfos.get(i).extraTitle.equals("全程直播")){
                livingPlatformText.setVisibility(View.VISIBLE);
            }else {
                livingPlatformText.setVisibility(View.GONE);
            }
        }
        // Each row is inflated from add_top_info and appended to topInfoLayout in the order of
        // extraDdInfos.
        for (int i = 0; i < ddAddInfos.size(); i++) {
            View view = layoutInflater.inflate(R.layout.add_top_info, null);
            TextView keyText = (TextView) view.findViewById(R.id.key);
            TextView valueText = (TextView) view.findViewById(R.id.value);
            keyText.setText(ddAddInfos.get(i));
            valueText.setText(ddAddServerPrice.get(i));
            topInfoLayout.addView(view);
        }


        // exceptionFlag must already be set by the detail callback; "0" gives a white banner
        // reading "订单正常", and any other value gives the orange paused banner with the check-detail
        // link.
        if (exceptionFlag.equals("0")){
            abnormalOrdersLayout.setVisibility(View.VISIBLE);
            abnormalOrdersLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            checkDetailText.setVisibility(View.GONE);
            abnormalIcon.setVisibility(View.GONE);
            // Within a normal order, a ddRemainTime of "1" changes the status text to the timeout
            // wording.
            if (orderDetail.ddRemainTime.equals("1")){
                stateText.setText("代练超时");
            }else {
                stateText.setText("订单正常");
            }
            stateText.setVisibility(View.VISIBLE);
            orderStateText.setText("订单正常");
        }else {
            abnormalOrdersLayout.setVisibility(View.VISIBLE);
            abnormalOrdersLayout.setBackgroundColor(Color.parseColor("#FF8B36"));
            orderStateText.setText("代练暂停中(协助解决问题)");
            orderStateText.setTextColor(Color.parseColor("#ffffff"));
            abnormalIcon.setVisibility(View.VISIBLE);
            stateText.setText("代练暂停中");
            stateText.setVisibility(View.VISIBLE);
            checkDetailText.setVisibility(View.VISIBLE);
            checkDetailText.setTextColor(Color.parseColor("#ffffff"));
            stateText.setTextColor(Color.parseColor("#FF8B36"));
        }



        addServerLayout.setVisibility(View.GONE); //加急服务布局
        // Boosting orders use a different icon from the shop icon that the other helpers set.
        productIcon.setImageResource(R.drawable.tab_user_selector);
        alterPswLayout.setVisibility(View.VISIBLE);

        // The surcharge row appears only for a non-zero addChajia, shown to two decimals, so 5
        // gives "¥ 5.00".
        if (orderDetail.addChajia != 0) {
            exPriceLayout.setVisibility(View.VISIBLE);
            strNum = new Formatter().format("%.2f", orderDetail.addChajia).toString();
            addSubpriceText.setText("¥ " + strNum);
        } else {
            exPriceLayout.setVisibility(View.GONE); //加急金额
        }

        if (orderDetail.qty == 1) {
            qtyShowLayout.setVisibility(View.GONE);
        } else {
            qtyShowLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + orderDetail.qty + "份");
        }

        // The worker-level fee row shows the required level name beside its amount and is hidden
        // when the amount is 0.
        if (orderDetail.buyWorkerLevelAmount == 0) {
            ddFeeLayout.setVisibility(View.GONE);
        } else {
            ddFeeLayout.setVisibility(View.VISIBLE);
            ddLevelText.setText(orderDetail.requireWorkerLevel);
            strNum = new Formatter().format("%.2f", orderDetail.buyWorkerLevelAmount).toString();
            ddSubpriceText.setText(" ¥ " + strNum);
        }
        // Visibility depends on addExtraFee, but the row shows both the deposit and the fee, each
        // formatted to two decimals.
        if (orderDetail.addExtraFee == 0) {
            exFeeLayout.setVisibility(View.GONE);
        } else {
            exFeeLayout.setVisibility(View.VISIBLE);
            strNum = new Formatter().format("%.2f", orderDetail.buyExtraDeposit).toString();
            extraDepositText.setText("¥ " + strNum + ")");
            strNum = new Formatter().format("%.2f", orderDetail.addExtraFee).toString();
            extraFeeText.setText("¥ " + strNum);
        }

        subPriceText.setVisibility(View.GONE);
        productNameText.setText(joinBuyerAddress(orderDetail));
        productTimeText.setVisibility(View.VISIBLE);
        // The completion text embeds ddEndDate as received, for example "将在 <ddEndDate> 后完成".
        productTimeText.setText("将在 " + orderDetail.ddEndDate + " 后完成");

        ddBeginTimeLayout.setVisibility(View.VISIBLE);
        ddEndTimeLayout.setVisibility(View.VISIBLE);

        // With no worker assigned, the name slot shows a placeholder and the call and contact
        // controls are hidden; once a worker has taken the order, the seller name and both
        // controls are shown.
        if (orderDetail.isTakeOrder == false) {
            codenameText.setText("暂无打手接单");
            stateText.setText("等待接单");
            stateText.setVisibility(View.VISIBLE);
            callPhoneLayout.setVisibility(View.GONE);
            contactSellerLayout.setVisibility(View.GONE);
        } else {
            codenameText.setText(orderDetail.seller);
            callPhoneLayout.setVisibility(View.VISIBLE);
            contactSellerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        // Looks up every view field from rootView and registers this fragment as the click
        // listener for the tappable ones; it must run before any callback or layout helper touches
        // a field.
        allLayout = (LinearLayout) rootView.findViewById(R.id.ll_allLayout);
        youHuiPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_youHuiPrice);
        youHuiCouponLayout = (LinearLayout) rootView.findViewById(R.id.ll_youHuiCoupon);
        youHuiPointLayout = (LinearLayout) rootView.findViewById(R.id.ll_youHuiPoint);
        qtyShowLayout = (LinearLayout) rootView.findViewById(R.id.ll_qtyShow);
        addServerLayout = (LinearLayout) rootView.findViewById(R.id.ll_addServer);
        exPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_showEXPrice);
        exFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_showExFee);
        ddFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDFee);
        addSubpriceText = (TextView) rootView.findViewById(R.id.tv_receving_product_addSubprice);
        extraDepositText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_extraDeposit);
        extraFeeText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_extraFee);
        ddLevelText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_ddLevel);
        ddSubpriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_DDsubprice);
        youHuiPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhui);
        youHuiCouponText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhuiCoupon);
        qtyTitleText = (TextView) rootView.findViewById(R.id.qty_title);
        qtyText = (TextView) rootView.findViewById(R.id.tv_receving_product_qty);
        orderTitleImage = (ImageView) rootView.findViewById(R.id.img_order_title);
        productIcon = (ImageView) rootView.findViewById(R.id.iv_reveivingdetail_icon);
        abnormalIcon = (ImageView) rootView.findViewById(R.id.iv_orderDetailUnusaal);
        secondNextIcon = (ImageView) rootView.findViewById(R.id.iv_secondNext);
        codenameText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_codename);
        productNameText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_name);
        productOrderText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_order);
        productStartTimeText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_starttime);
        stateText = (TextView) rootView.findViewById(R.id.tv_recevingdetail_state);
        checkDetailText = (TextView) rootView.findViewById(R.id.tv_checkDetail);         //查看详情
        roleText = (TextView) rootView.findViewById(R.id.tv_recevingdetail_role);          // 角色
        productPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_price);
        orderStateText = (TextView) rootView.findViewById(R.id.tv_orderstate);


        totalPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_totalprice);
        subPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_subprice);
        productTimeText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_time);
        pointDiscountText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_youhuiPoint);
        pointDiscountPriceText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhuiPoint);
        ddStartTimeText = (TextView) rootView.findViewById(R.id.tv_dd_starttime);
        ddEndTimeText = (TextView) rootView.findViewById(R.id.tv_dd_endtime);
        buyerPhoneText = (TextView) rootView.findViewById(R.id.tv_buyer_phone);
        messageBitText = (TextView) rootView.findViewById(R.id.tv_messageBit);            // 消息数量

        // Only the listener is needed for the charge-back text, so it is kept as a local instead
        // of a field.
        TextView chargeBackText = (TextView) rootView.findViewById(R.id.tv_chargeBack);
        chargeBackText.setOnClickListener(this);
        productSubnameText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_subname);     //发货方式
        productNameSecondaryText = (TextView) rootView.findViewById(R.id.tv_reveivingdetail_product_name22); //第二个商品名字
        copyOrderNoText = (TextView) rootView.findViewById(R.id.tv_copyOrderNo);                            //复制订单号的布局
        callPhoneText = (TextView) rootView.findViewById(R.id.tv_callPhone);                                //联系电话模块的文本
        copyOrderNoText.setOnClickListener(this);

        callPhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_callPhone);
        ddBeginTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDBegainTime);
        ddEndTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDEndTime);
        callPhoneLayout.setOnClickListener(this);
        abnormalOrdersLayout = (LinearLayout) rootView.findViewById(R.id.ll_abnormal_orders);           //异常订单布局
        contactSellerLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_contactSellerOrGL);   //联系卖家或盖楼客服
        contactSellerLayout.setOnClickListener(this);
        abnormalOrdersLayout.setOnClickListener(this);
        alterPswLayout = (LinearLayout) rootView.findViewById(R.id.ll_lookAndAlterPsw);                 //查看修改密码
        alterPswLayout.setOnClickListener(this);

        lookContactLayout = (LinearLayout) rootView.findViewById(R.id.linear_lookShouchonghao_info);    //查看首充号信息
        lookContactLayout.setOnClickListener(this);
        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.ll_lookSchedule);
        scheduleLayout.setOnClickListener(this);
        topInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_showTopInfo);

        buyerRoleLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyer_role);
        buyerQqLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyer_qq);
        buyerQqText = (TextView) rootView.findViewById(R.id.tv_buyer_qq);
        buyerAddressLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyer_address);
        buyerAddressText = (TextView) rootView.findViewById(R.id.tv_buyer_address);

        fillInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_fillInfor);
        fillInfoText = (TextView) rootView.findViewById(R.id.tv_fillInformation);
        // Opens FillInformationFragment in mode 2 with the current orderDetail, which is still
        // null if the detail has not loaded yet.
        fillInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FillInformationFragment fillFgt = new FillInformationFragment();
                fillFgt.setOrderInfo(orderDetail);
                fillFgt.setMode(2);
                FragmentNavigator.gotoFragment(ReceivingDetailCentreFragment.this, fillFgt, 0, false);
            }
        });

        randomDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_showYouHuiSuiji);  //优惠布局
        randomDiscountText = (TextView) rootView.findViewById(R.id.tv_subpricesuiji);       //优惠文本

        jbGiftLayout = (LinearLayout) rootView.findViewById(R.id.ll_showjb_gift);           //金币赠送布局
        jbGiftNumText = (TextView) rootView.findViewById(R.id.tv_jbgift_num);               //金币数量文本

        // Both buttons exist only to receive clicks, so they are not stored as fields.
        CornersLinearLayout closeWorkerLayout = (CornersLinearLayout) rootView.findViewById(R.id.cl_closeWorker);      //关闭陪玩
        CornersLinearLayout newReBackLayout = (CornersLinearLayout) rootView.findViewById(R.id.cl_newReBack);
        closeWorkerLayout.setOnClickListener(this);
        newReBackLayout.setOnClickListener(this);

        //实况直播
        livingPlatformText = (TextView) rootView.findViewById(R.id.tv_livingPlatform);  //直播按钮
        livingPlatformText.setOnClickListener(this);

    }

    private void setupTitleBar() {
        // Builds a new TitleBar on the hosting activity on each call, with the order-detail title,
        // a back button and the right-side control hidden.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("订单详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int vis) {
        // Rebuilds the title bar whenever visibility changes, so the title comes back after
        // another screen has replaced it.
        setupTitleBar();
    }

    /**
     * Stores the order number that every request in this fragment sends.
     */
    public void setOrderNo(String strContent) {
        orderNo = strContent;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids that are not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.ll_callPhone:
                dialPhone();
                break;
            case R.id.tv_copyOrderNo:
                // Copies whatever productOrderText currently shows, which is empty until the
                // detail response has filled it.
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(productOrderText.getText());
                ToastUtil.show(getContext(), "已复制到剪切板");
                break;
            case R.id.tv_livingPlatform:
                loadLivePlatform();
                break;
            // Opens the schedule screen with the current orderDetail; the schedule row is only
            // made visible for saleTypes 1 and 8.
            case R.id.ll_lookSchedule: {
                ScheduleDetailFragment scheduleDetail = new ScheduleDetailFragment();
                scheduleDetail.setOrder(orderDetail);
                FragmentNavigator.gotoFragment(this, scheduleDetail, 0, false);
                break;
            }
            // The refund path asks the server first, and only a successful answer leads to the
            // confirmation dialog.
            case R.id.cl_newReBack:  //退单请求
                checkRefundAllowed();
                break;
            case R.id.tv_chargeBack: //普通的退单请求
                // The plain charge-back text skips the server check and opens the complaint screen
                // directly.
                ComplaintFragment complaintFragment = new ComplaintFragment();
                complaintFragment.setOrderNo(orderNo);
                FragmentNavigator.gotoFragment(this, complaintFragment, 0, false);
                break;
            case R.id.ll_abnormal_orders: {  //异常报警布局
                // Acts only when the detail response marked the order abnormal. It then picks the
                // screen by exceptionType: 8 for time, 9 for price, 1 for wrong password and 6 for
                // SMS code.
                if(exceptionFlag != null && !exceptionFlag.equals("0")) {
                    FragmentRoot notice = null;
                    if (exceptionType == 8) {
                        TimeTypeFragment fgt = new TimeTypeFragment();
                        notice = fgt;
                        fgt.initData(orderDetail, exceptionId, exceptionInfo);
                    } else if (exceptionType == 9) {
                        PriceTypeFragment fragment = new PriceTypeFragment();
                        notice = fragment;
                        fragment.setExceptionData(orderNo, orderDetail.title, exceptionId, exceptionInfo);
                    } else if (exceptionType == 1) {
                        GameLeveingWrongPSWFragment fragment = new GameLeveingWrongPSWFragment();
                        notice = fragment;
                        fragment.setOrderData(orderDetail, orderNo, exceptionId, exceptionInfo);
                    }else if (exceptionType == 6) {   //短信验证码信息异常
                        LoginVecodeAbnoramlFragment fragment = new LoginVecodeAbnoramlFragment();
                        notice = fragment;
                        fragment.setOrderInfo(orderDetail , orderNo , exceptionId , exceptionInfo);
                    }
                    // Any other exceptionType, including the default 0 before the exception list
                    // loads, leaves notice null and stays on this screen.
                    if(notice != null) {
                        FragmentNavigator.gotoFragment(ReceivingDetailCentreFragment.this, notice, 0, false);
                    }
                }
            }
            break;

            case R.id.ll_lookAndAlterPsw:  //修改密码
                showPasswordVerify();
                break;
            case R.id.linear_lookShouchonghao_info:
                // The popup receives the order number and this fragment and is shown anchored to
                // the fragment's root view.
                final ShouchongInfoPopWnd shouchongInfoPopWnd= new ShouchongInfoPopWnd(getContext());
                shouchongInfoPopWnd.setOrderNo(orderNo);
                shouchongInfoPopWnd.setFragment(this);
                shouchongInfoPopWnd.show(getView());
                break;
            case R.id.cl_closeWorker: //关闭陪玩信息
                addToBlacklist();
                break;

            case R.id.ll_contactSellerOrGL:
                OrderMsgFgt buyerMsgFgt = new OrderMsgFgt();
                buyerMsgFgt.setRoleAndOrder(OrderMsgFgt.ROLE_BUYER, orderDetail);
                FragmentNavigator.gotoFragment(this, buyerMsgFgt, 0, false);
                break;
            default:
                break;
        }
    }

    private void addToBlacklist(){
        // 添加到黑名单
        String url = String.format("%s/order/add_blacklist", MallRequest.apiUrl);
        // Sends the order number to the blacklist endpoint; the result only produces UI feedback.
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object object, String errMessage, JSONObject jsObject, boolean bSuc) {
                if (bSuc) {
                    // On success the hosting activity is finished first, then the toast is shown
                    // with this fragment's context.
                    getActivity().finish();
                    ToastUtil.show(getContext(), "已加入黑名单");
                } else {
                    // The toast text comes from MallRequest.getMessage, given the response, the
                    // callback's message and a default text.
                    errMessage = MallRequest.getMessage(jsObject, errMessage, "未知错误");
                    ToastUtil.show(getContext(), errMessage);
                }
            }
        });
    }

    private void showRefundConfirm(){
        // Only onConfirm acts; cancelling just closes the dialog and leaves the order untouched.
        ConfirmDialog2 dialog = new ConfirmDialog2(getContext(), "是否确认退单?", new ConfirmDialog2.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Confirming opens the charge-back detail screen for the same order number.
                ChargeBackDetailFragment chargeBackDetail = new ChargeBackDetailFragment();
                chargeBackDetail.setOrderNo(orderNo);
                FragmentNavigator.gotoFragment(ReceivingDetailCentreFragment.this, chargeBackDetail, 0, false);
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.show(getView());
    }

    private void checkRefundAllowed(){
        // Asks whether this order may be refunded; showRefundConfirm runs only when the request
        // succeeds.
        String url = String.format("%s/refund/is_allow_refund", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object object, String errMessage, JSONObject jsObject, boolean bSuc) {
                if (bSuc) {
                    showRefundConfirm();
                } else {
                    // On refusal the server message is shown and a customer-service web page is
                    // opened in place of the refund flow.
                    errMessage = MallRequest.getMessage(jsObject, errMessage, "未知错误");
                    ToastUtil.show(getContext(), errMessage);
                    CommonUtils.openWebView(getActivity(), ReceivingDetailCentreFragment.this, "https://www.mall.example/m/refund_kefu.html", "客服协调");
                }
            }
        });
    }

    private void loadLivePlatform(){
        // 获取直播地址
        showLoading(true, false);
        // Fetches the order's extra boosting options, to find out whether a live stream is running
        // and where to watch it.
        String url = String.format("%s/order/order_extra_dd_list", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        // This overload delivers the raw response text as info, which UpgradeInfo.parse reads
        // below.
        req.execute(new ActionListener() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onAction(Object object, String info, boolean bSuccess) {
                // The loading indicator is cleared before any result check, so it also goes away
                // on failure.
                showLoading(false, false);
                if (bSuccess) {
                    UpgradeInfo data = UpgradeInfo.parse(info);
                    if (data != null) {
                        // Only options under the "zhibo" key are looked at, and of those only the
                        // first one.
                        ArrayList<UpgradeInfo.UpgradeOption> optionList = data.getOptions("zhibo");
                        if (optionList != null) {
                            UpgradeInfo.UpgradeOption option = optionList.get(0);
                            // Status 1 means the stream is available; any other status shows the
                            // not-live toast.
                            if (option.status == 1) {
                                String liveUrl;
                                // The URL is read from the option's params with null as the
                                // default, so missing params and a missing key both end in no
                                // action.
                                if (optionList.get(0).params == null) {
                                    liveUrl = null;
                                } else {
                                    liveUrl = optionList.get(0).params.getString("url", null);
                                }
                                // A null or empty URL opens nothing and shows no message;
                                // otherwise WebViewBase is launched inside CommonFragmentActivity
                                // with the URL as an extra.
                                if (liveUrl != null && liveUrl.length() > 0) {
                                    Intent it = CommonFragmentActivity.createIntent(getActivity(), WebViewBase.class.getName());
                                    it.putExtra(WebViewBase.URL_KEY, liveUrl);
                                    startActivity(it);
                                }
                            } else {
                                ToastUtil.show(getContext(), "打手暂未直播");
                            }
                        }
                    }
                }
            }
        });
    }

    private void showPasswordVerify(){
        // The popup asks checkPassword for a verdict and then reports the outcome through
        // onPasswordChecked.
        PasswordConfirmPopup.PasswordConfirmCallback passwordConfirmCallback = new PasswordConfirmPopup.PasswordConfirmCallback (){

            @Override
            public void onPasswordChecked(boolean valid, int lastCount) {
                // Only a valid password opens the password-change screen for this order; an
                // invalid one does nothing here.
                if (valid) {
                    GameLeveingChangePSWFragment changeFgt = new GameLeveingChangePSWFragment();
                    changeFgt.setOrderNo(orderNo);
                    FragmentNavigator.gotoFragment(ReceivingDetailCentreFragment.this, changeFgt, 0, false);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public boolean checkPassword(String md5Pwd) {
                // The typed value is encoded with PasswordEncoder.encode before the comparison.
                md5Pwd = PasswordEncoder.encode(md5Pwd);
                return AccountManager.getInstance().getUserInfo().getShopAddress().equals(md5Pwd);
            }
        };
        // Kept in a field so the popup stays referenced while it is shown; a new popup is built on
        // each tap.
        passwordDialog = new PasswordConfirmPopup(getContext(), passwordConfirmCallback);
        passwordDialog.setHint2("请输入密码");
        // The popup is initialised with the "LookPassword" key and 5 before it is shown over the
        // fragment's root view.
        passwordDialog.init("LookPassword", 5);
        passwordDialog.setPopupVisible(getView(), true);
    }

    private void dialPhone() {
        // Without the CALL_PHONE grant, a permission request with code 1 is made; otherwise the
        // dialer opens right away.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the case in onRequestPermissionsResult, which opens the
            // dialer after the grant.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            startDialIntent();
        }
    }

    private void startDialIntent(){
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
        // orderDetail must already be loaded.
        Intent it = new Intent(Intent.ACTION_DIAL);
        // The number dialled is sellerPhone, prefixed with "tel:".
        Uri data = Uri.parse("tel:" + orderDetail.sellerPhone);
        it.setData(data);
        startActivity(it);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // Matches the code used in dialPhone; a denial does nothing, and the user can tap
            // again to ask once more.
            case 1:
                // 请求被中断时结果数组可能为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDialIntent();
                }
                break;
            default:
                break;
        }
    }

    private String buildItemSummary() {
        // Builds one line per boosting item, in the form "title   ¥ price".
        ArrayList<OrderDetail.DdItem> ddItem = orderDetail.ddItems;
        // An empty list returns an empty string, so the caller shows nothing.
        if (ddItem.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (ddItem.size() > 0) {
            for (int i = 0; i < ddItem.size(); i++) {
                String title =ddItem.get(i).pidTitle;
                float money = ddItem.get(i).price;
                // The test i <= size - 2 is true for every item but the last, so newlines separate
                // lines without a trailing one. Two items A=10 and B=5.5 give "A   ¥ 10.00\nB   ¥
                // 5.50".
                if (i <= (ddItem.size() - 1 - 1)) {
                    sb.append(title).append("   ").append("¥ " + String.format("%.2f",money)).append("\n");
                } else {
                    sb.append(title).append("   ").append("¥ " + String.format("%.2f",money));
                }
            }
        }
        // The text is meant for a single TextView, which shows the newlines as separate lines.
        return sb.toString();
    }
}
