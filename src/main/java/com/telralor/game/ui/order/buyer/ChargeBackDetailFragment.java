/*
 * Shows a buyer's order as a refund request form and submits the request. createView binds all
 * views first, then fetches the order detail using the number given through setOrderNo. The detail
 * callback fills the price, discount and deposit rows and, for the sale types it handles, calls
 * one of three bind methods. Only after that does it load the refund groups, because that request
 * needs the sale type string the detail response supplies. The group list fills two index-aligned
 * lists, and the drop-down pick and the compensation switch set the fields that submitRefund
 * posts; on success the activity finishes and the order centre opens on its refund page.
 */
package com.telralor.game.ui.order.buyer;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.api.UploadRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.order.OrderImageLoader;
import com.telralor.game.ui.order.OrderMsgFgt;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.ui.user.CustomerServicerFragment;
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
 * 客户买家 订单 申请退款
 */
public class ChargeBackDetailFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Request code for the screenshot picker; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int REQUEST_PICTURE = 0x1001;
    /**
     * Request code for the phone permission prompt, matched again in onRequestPermissionsResult
     * before dialPhone runs.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    private static final int MAX_PICTURES = 9;

    private View rootView;
    private TextView orderNoText;
    private SwitchView awardSwitch;
    private Button copyButton;//复制按钮
    private ScrollView scrollLayout;
    private CornersLinearLayout playView;
    private ImageView picOne;
    private ImageView picTwo;
    private ImageView picThree;
    private ImageView picFour;
    private ImageView picFive;
    private LayoutInflater inflater;
    private TextView accountText;
    private String orderNo;
    private TextView codenameText;
    private TextView productNameText;
    private TextView productName25Text;
    private TextView productPriceText;
    private TextView totalPriceText;
    private TextView subnameText;
    private TextView subpriceText;
    private TextView addSubpriceText;
    private LinearLayout randomDiscountLayout;
    private TextView randomDiscountText;
    private TextView safeDepositText;
    private TextView delayDepositText;
    private TextView safeTypeText;
    private TextView qtyText;
    private TextView qtyTitleText;
    private TextView timeText;
    private EditText reasonInput;
    private EditText safeAccountInput;
    private EditText wxInput;
    private LinearLayout refundTopInfoLayout;
    private LinearLayout exFeeLayout;
    private LinearLayout exPriceLayout;
    private LinearLayout ddFeeLayout;
    private LinearLayout qtyLayout;
    private LinearLayout serverLayout;
    private LinearLayout discountLayout;
    private LinearLayout pointDiscountLayout;
    private LinearLayout couponLayout;
    private TextView extraDepositText;
    private TextView extraFeeText;
    private TextView ddLevelText;
    private TextView ddSubpriceText;
    private TextView discountSubpriceText;
    private TextView couponPriceText;
    private TextView pointSubpriceText;
    private TextView pointText;
    private TextView payingText;
    private TextView contactSellerText;
    private ImageView evaluatedIcon;
    private ImageView productPicture;
    private CornersLinearLayout contactInfoLayout;
    private CornersLinearLayout contactPhoneLayout;
    private SuperAutoComplete groupInput;
    private CornersLinearLayout stylePopLayout;
    /**
     * Drop-down labels; entry i always describes the same group as groups entry i, because both
     * lists are cleared together and appended together in loadRefundGroups.
     */
    private ArrayList<String> groupNames = new ArrayList<>();
    private ArrayList<GroupItem> groups = new ArrayList<>();
    /**
     * Stays null until the user picks a group, and submitRefund sends it as it is.
     */
    private String selectedGroupId;

    /**
     * Sent as the require_indemnity parameter; the compensation switch listener keeps it at 0 or
     * 1.
     */
    private int requireIndemnity = 0;
    /**
     * Holds the whole joined path string from the picker, separators included, not a single file.
     */
    private String picturePath;
    /**
     * Sale type as the string from the detail response; it is null until that response arrives,
     * and loadRefundGroups reads it, so groups can only load after the detail.
     */
    private String saleType;
    /**
     * Overwritten by every item in the refund group list, then set to the type of the group the
     * user picks.
     */
    private String refundType;

    /**
     * Null until the detail request succeeds; submitRefund, dialPhone and the glory block in the
     * detail callback all check it first.
     */
    private OrderDetail order;

    /**
     * The order of steps matters: views must be bound before loadOrderDetail, whose callback
     * writes into them, and setOrderNo must already have run, since the request sends orderNo.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        this.rootView = inflater.inflate(R.layout.fragment_charge_back_detail, container, false);
        initTitleBar();
        initViews();
        loadOrderDetail();
        return rootView;
    }

    //加载退款分组
    private void loadRefundGroups() {
        // Both lists are emptied before the request so that a reload cannot leave old labels
        // paired with new items.
        this.groups.clear();
        this.groupNames.clear();

        String apiUrl = String.format("%s/refund/get_refund_group", MallRequest.apiUrl);
        MallRequest request = new MallRequest(apiUrl, 1);
        // A sale type of "8" is sent as "1", so both types share one group list; any other value
        // is passed through unchanged.
        if (this.saleType.equals("8")) {
            request.addParam("sale_type", "1");
        } else {
            request.addParam("sale_type", this.saleType);
        }
        request.addParam("is_buyer", "1");
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                // Hands the request the fragment's view state, since onResult below writes to
                // views.
                return isViewAlive();
            }

            @Override
            public void onResult(Object req, String apiURI, JSONObject json, boolean isJsonValid) {
                if (isJsonValid) {
                    try {
                        JSONArray arrays = (JSONArray) json.get("items");
                        if (arrays != null && arrays.length() > 0) {
                            for (int i = 0; i < arrays.length(); i += 1) {
                                JSONObject obj = arrays.getJSONObject(i);
                                GroupItem group = new GroupItem();
                                // Each item overwrites refundType, so if the user never picks a
                                // group the field ends up holding the last item's type; with an
                                // empty list it keeps its earlier value.
                                refundType = JsonUtil.getString(obj, "type");
                                group.type = refundType;
                                String gName = JsonUtil.getString(obj, "group");
                                group.refundGroupId = JsonUtil.getString(obj, "rf_group_id");

                                groupNames.add(gName);
                                groups.add(group);
                            }
                        }
                    } catch (JSONException e) {
                        // If parsing fails part way, the items read so far stay in both lists and
                        // are still bound below.
                        e.printStackTrace();
                    }

                    //绑定分组
                    groupInput.setSuggestionLists(groupNames, null);
                    groupInput.setDropDownRefWidthView(stylePopLayout);
                    groupInput.refreshSuggestions();
                } else {
                    // On an invalid response the lists stay cleared and the drop-down keeps its
                    // old suggestions.
                    String errMsg = MallRequest.getMessage(json, apiURI, "未知错误");
                    ToastUtil.show(getContext(), errMsg);
                }

            }
        });
    }

    private void initViews() {
        bindViews();
        initCompensateSwitch();
    }

    //拼接最后一位单独处理
    private String buildProductSummary() {
        // Joins each item's title and price into one line per item; for example, titles A and B
        // priced 10 and 2.5 give "A   ¥ 10.00", a newline, then "B   ¥ 2.50".
        String summaryResult;
        ArrayList<OrderDetail.DdItem> items = this.order.ddItems;
        // An empty item list yields an empty summary.
        if (items.size() == 0) {
            summaryResult = "";
        } else {
            StringBuilder str = new StringBuilder();

            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i += 1) {
                    String title = items.get(i).pidTitle;
                    float price = items.get(i).price;
                    int tmp = items.size() - 1;
                    // tmp is the last index, so every item except the last gets a trailing newline
                    // and the text never ends with a blank line.
                    if (i <= tmp - 1) {
                        str.append(title).append("   ").append("¥ " + String.format("%.2f", price)).append("\n");
                    } else {
                        str.append(title).append("   ").append("¥ " + String.format("%.2f", price));
                    }
                }
            }
            summaryResult = str.toString();
        }
        return summaryResult;
    }

    //获取页面信息
    private void loadOrderDetail() {
        // Loading stays on until one of the two result branches below turns it off and reveals the
        // scroll view.
        showLoading(true, false);
        String apiUrl = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(apiUrl, 1);
        request.addParam("orderno", this.orderNo);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object req, String apiURI, JSONObject json, boolean isJsonValid) {
                if (isJsonValid) {
                    order = new OrderDetail();
                    // order is replaced only on a valid response; after a failure it keeps
                    // whatever it held before, which is null on the first load.
                    order.parse(json);
                    String seller = JsonUtil.getString(json, "seller");
                    // This string copy of the sale type feeds loadRefundGroups, while the branches
                    // below switch on the parsed order.saleType.
                    saleType = JsonUtil.getString(json, "sale_type");

                    orderNoText.setText(orderNo);
                    timeText.setText("将在" + order.ddEndDate + "后完成");
                    // The total is shown twice, in the total row and as the refund amount, both
                    // with two decimals.
                    String totalStr = new Formatter().format("%.2f", order.amount).toString();
                    totalPriceText.setText("合计 ¥ " + totalStr);
                    accountText.setText("¥ " + totalStr);

                    OrderImageLoader.loadOrderImage(ChargeBackDetailFragment.this, order, productPicture);

                    //商品抬头
                    String titleStr = order.title;
                    // The per-item summary replaces the title only when there is more than one
                    // item and the title's last character equals the fixed one in the check; an
                    // empty title skips substring, which would otherwise fail.
                    if (titleStr.length() > 0) {
                        String str = titleStr.substring(titleStr.length() - 1, titleStr.length());
                        if (order.ddItems.size() > 1 && str.equals("项")) {
                            productName25Text.setText(buildProductSummary());
                        } else {
                            productName25Text.setText(order.title);
                        }
                    } else {
                        productName25Text.setText(order.title);
                    }

                    //优惠信息
                    if (order.roleRangeDiscount == 0) {
                        pointDiscountLayout.setVisibility(View.GONE);
                    } else {
                        pointDiscountLayout.setVisibility(View.VISIBLE);
                        pointText.setText(order.roleRangeName + "优惠");
                        String pStr = new Formatter().format("%.2f", order.roleRangeDiscount).toString();
                        pointSubpriceText.setText("-¥ " + pStr);
                    }

                    // Each discount row is hidden when its amount is exactly zero; otherwise it
                    // shows the amount to two decimals after a minus sign.
                    if (order.buyDiscount == 0) {
                        discountLayout.setVisibility(View.GONE);
                    } else {
                        discountLayout.setVisibility(View.VISIBLE);
                        String ddStr = new Formatter().format("%.2f", order.buyDiscount).toString();
                        discountSubpriceText.setText("-¥ " + ddStr);
                    }

                    if (order.couponDiscount == 0) {
                        couponLayout.setVisibility(View.GONE);
                    } else {
                        couponLayout.setVisibility(View.VISIBLE);
                        String coupon = new Formatter().format("%.2f", order.couponDiscount).toString();
                        couponPriceText.setText("-¥ " + coupon);
                    }

                    if (order.randomDiscount == 0) {
                        randomDiscountLayout.setVisibility(View.GONE);
                    } else {
                        randomDiscountLayout.setVisibility(View.VISIBLE);
                        String random = new Formatter().format("%.2f", order.randomDiscount).toString();
                        randomDiscountText.setText("- ¥ " + random);
                    }

                    // Server and region are passed to every bind method, which writes them as
                    // "region - server" in the product name row.
                    String codename = order.buyer.server;
                    String concerty = order.buyer.region;

                    // Types 1 and 8 use the contact layout with the top info rows; each other
                    // listed type calls bindSimpleOrder or bindSingleOrder and then hides the rows
                    // that do not apply. A type not listed here calls no bind method.
                    if (order.saleType == 1 || order.saleType == 8) {
                        bindContactOrder(seller, codename, concerty);
                        serverLayout.setVisibility(View.GONE);
                        refundTopInfoLayout.setVisibility(View.VISIBLE);

                        String str = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + str);

                    } else if (order.saleType == 0) {
                        // Only type 0 uses bindSimpleOrder, which always hides the quantity row.
                        bindSimpleOrder(seller, codename, concerty);
                        refundTopInfoLayout.setVisibility(View.GONE);

                        String str = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + str);

                    } else if (order.saleType == 2) {
                        bindSingleOrder(seller, codename, concerty);
                        refundTopInfoLayout.setVisibility(View.GONE);

                        String str = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + str);
                    } else if (order.saleType == 4) {
                        // bindSingleOrder makes serverLayout visible, so each branch that hides it
                        // must do so after the bind call.
                        bindSingleOrder(seller, codename, concerty);
                        serverLayout.setVisibility(View.GONE);
                        refundTopInfoLayout.setVisibility(View.GONE);
                        productNameText.setText("直充平台");

                        // Here the unit price is derived rather than read: the total divided by
                        // the quantity, printed without two-decimal formatting, unlike the other
                        // branches. For example, amount 30 and qty 3 give a price of 10.
                        productPriceText.setText("¥ " + (order.amount / order.qty));
                    } else if (order.saleType == 3) {
                        bindSingleOrder(seller, codename, concerty);
                        serverLayout.setVisibility(View.GONE);
                        refundTopInfoLayout.setVisibility(View.GONE);

                        String priceStr = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + priceStr);
                    } else if (order.saleType == 5) {
                        bindSingleOrder(seller, codename, concerty);
                        serverLayout.setVisibility(View.GONE);
                        refundTopInfoLayout.setVisibility(View.GONE);

                        String priceStr = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + priceStr);
                    } else if (order.saleType == 31) {
                        bindSingleOrder(seller, codename, concerty);
                        serverLayout.setVisibility(View.GONE);
                        refundTopInfoLayout.setVisibility(View.GONE);

                        String priceStr = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + priceStr);

                        productNameText.setVisibility(View.GONE);

                    } else if (order.saleType == 30) {
                        bindSingleOrder(seller, codename, concerty);
                        serverLayout.setVisibility(View.GONE);
                        refundTopInfoLayout.setVisibility(View.GONE);

                        String priceStr = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + priceStr);

                        productNameText.setVisibility(View.GONE);

                    } else if (order.saleType == 6) {
                        bindSingleOrder(seller, codename, concerty);
                        serverLayout.setVisibility(View.GONE);
                        refundTopInfoLayout.setVisibility(View.GONE);

                        String priceStr = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + priceStr);

                        productNameText.setVisibility(View.GONE);
                        ImageLoaderUtils.displayImageOrResource(order.urlImage, productPicture);

                    } else if (order.saleType == 7) {
                        bindSingleOrder(seller, codename, concerty);
                        // These two lines overwrite the quantity label and text that
                        // bindSingleOrder set just before, and the row shows whenever qty is not
                        // 1.
                        qtyTitleText.setText("时长");
                        qtyText.setText("x " + order.qty + "小时");
                        serverLayout.setVisibility(View.GONE);
                        refundTopInfoLayout.setVisibility(View.GONE);

                        String priceStr = new Formatter().format("%.2f", order.price).toString();
                        productPriceText.setText("¥ " + priceStr);

                        productNameText.setVisibility(View.GONE);
                        playView.setVisibility(View.GONE);
                    }
                    // Refund groups load only on this success path, after saleType has been set.
                    showLoading(false, false);
                    scrollLayout.setVisibility(View.VISIBLE);
                    loadRefundGroups();
                } else {
                    // On failure the form is still shown, but the groups are not loaded, so the
                    // drop-down stays empty.
                    showLoading(false, false);
                    scrollLayout.setVisibility(View.VISIBLE);
                    String errMsg = MallRequest.getMessage(json, apiURI, "未知错误");
                    ToastUtil.show(getContext(), errMsg);
                }

                //玩法加价
                final CornersLinearLayout PriceLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_dd_addPrice);
                // The ll_dd_addPrice block is hidden in both branches; only when the game name is
                // "glory" is one key/value row per ddInfos entry inflated and added to
                // ll_add_newPriceinformation. The null check covers a failed first load.
                if (order != null && order.gameName.equals("glory")) {
                    PriceLayout.setVisibility(View.GONE);
                    LinearLayout lpLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_newPriceinformation);
                    ArrayList<OrderDetail.KeyValueItem> items = order.ddInfos;
                    for (int i = 0; i < items.size(); i++) {

                        // Rows are appended to the layout's existing children; nothing here
                        // removes rows added earlier.
                        View v = inflater.inflate(R.layout.addinfo, null);
                        TextView key = (TextView) v.findViewById(R.id.key);
                        final TextView value = (TextView) v.findViewById(R.id.value);
                        key.setText(items.get(i).key);
                        value.setText(items.get(i).value);
                        lpLayout.addView(v);
                    }
                } else {
                    PriceLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 单体订单
     */
    private void bindSingleOrder(String seller, String codename, String concerty) {
        // The seller name goes in the name row, and the shop icon marks the order as a shop sale.
        codenameText.setText(seller);

        // The quantity row is hidden only when qty equals exactly 1.
        if (this.order.qty == 1.0f) {
            qtyLayout.setVisibility(View.GONE);
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + order.qty + "份");
        }

        evaluatedIcon.setImageResource(R.drawable.wp_shop_icon);

        // The no-stock and completion deposits fill the same two rows that bindContactOrder fills
        // with its account safety deposit.
        String strNoStock = ("" + new Formatter().format("%.2f", this.order.depositNostock).toString());
        String strComplete = ("" + new Formatter().format("%.2f", this.order.depositComplete).toString());
        safeTypeText.setText("无货赔偿金为");
        safeDepositText.setText(strNoStock);
        delayDepositText.setText(strComplete);

        payingText.setVisibility(View.GONE);
        contactSellerText.setText("联系商家");
        exPriceLayout.setVisibility(View.GONE);//没有差价
        serverLayout.setVisibility(View.VISIBLE);//显示服务方式
        String method = this.order.deliverType;
        subnameText.setText("发货方式：" + method);

        exFeeLayout.setVisibility(View.GONE);//没有额外押金附加费
        ddFeeLayout.setVisibility(View.GONE);//没有代练等级加价
        this.subpriceText.setVisibility(View.GONE);//没有下单时商家改单
        // Product name row shows region, then server, joined by " - ".
        productNameText.setText(concerty + " - " + codename);
    }

    /**
     * 简易订单
     */
    private void bindSimpleOrder(String seller, String codename, String concerty) {
        // The same as bindSingleOrder, except that the quantity row is hidden whatever the
        // quantity.
        codenameText.setText(seller);

        qtyLayout.setVisibility(View.GONE);

        evaluatedIcon.setImageResource(R.drawable.wp_shop_icon);

        String strNoStock = ("" + new Formatter().format("%.2f", this.order.depositNostock).toString());
        String strComplete = ("" + new Formatter().format("%.2f", this.order.depositComplete).toString());
        safeTypeText.setText("无货赔偿金为");
        safeDepositText.setText(strNoStock);
        delayDepositText.setText(strComplete);

        payingText.setVisibility(View.GONE);
        contactSellerText.setText("联系商家");
        exPriceLayout.setVisibility(View.GONE);//没有差价
        serverLayout.setVisibility(View.VISIBLE);//显示服务方式
        String method = this.order.deliverType;
        subnameText.setText("发货方式：" + method);

        exFeeLayout.setVisibility(View.GONE);//没有额外押金附加费
        ddFeeLayout.setVisibility(View.GONE);//没有代练等级加价
        this.subpriceText.setVisibility(View.GONE);//没有下单时商家改单
        productNameText.setText(concerty + " - " + codename);
    }

    /**
     * 代练订单
     */
    private void bindContactOrder(String seller, String codename, String concerty) {
        // Titles and formatted costs are gathered into two parallel lists, then one inflated row
        // per pair is added to refundTopInfoLayout.
        ArrayList<OrderDetail.ExtraDdInfo> ddinfos1 = this.order.extraDdInfos;
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < ddinfos1.size(); i++) {
            keys.add(ddinfos1.get(i).extraTitle);
            // Costs go through PriceUtil.formatPrice rather than the "%.2f" Formatter used
            // elsewhere in this class.
            values.add("¥ " + PriceUtil.formatPrice(ddinfos1.get(i).addExtraCost, false));
        }
        for (int i = 0; i < keys.size(); i++) {
            View v = inflater.inflate(R.layout.add_top_info, null);
            TextView key = (TextView) v.findViewById(R.id.key);
            TextView value = (TextView) v.findViewById(R.id.value);
            key.setText(keys.get(i));
            value.setText(values.get(i));

            refundTopInfoLayout.addView(v);
        }

        // Until the order is taken, a fixed placeholder replaces the seller name, and both contact
        // layouts below are hidden, so the message and phone actions are unreachable.
        if (!order.isTakeOrder) {
            codenameText.setText("暂无打手接单");
        } else {
            codenameText.setText(seller);
        }

        if (this.order.qty == 1.0f) {
            qtyLayout.setVisibility(View.GONE);
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyTitleText.setText("购买份数");
            qtyText.setText("x " + order.qty + "份");
        }

        evaluatedIcon.setImageResource(R.drawable.tab_user_selector);

        // Here the safety row shows depositDdsafe, while the two other bind methods show
        // depositNostock in this row.
        String strNoStock = ("" + new Formatter().format("%.2f", this.order.depositDdsafe).toString());
        String strComplete = ("" + new Formatter().format("%.2f", this.order.depositComplete).toString());
        safeTypeText.setText("订单账号安全保障为");
        safeDepositText.setText(strNoStock);
        delayDepositText.setText(strComplete);

        // The overdue label shows only when ddRemainTime is exactly the string "1"; any other
        // value hides it.
        if (this.order.ddRemainTime.equals("1")) {
            payingText.setText("代练超时");
            payingText.setVisibility(View.VISIBLE);
        } else {
            payingText.setVisibility(View.GONE);
        }

        if (!order.isTakeOrder) {
            contactPhoneLayout.setVisibility(View.GONE);
            contactInfoLayout.setVisibility(View.GONE);
        } else {
            contactPhoneLayout.setVisibility(View.VISIBLE);
            contactInfoLayout.setVisibility(View.VISIBLE);
        }

        contactSellerText.setText("联系打手");
        // Each of the three extra-cost rows is shown only when its amount is non-zero.
        if (this.order.addChajia != 0) {
            exPriceLayout.setVisibility(View.VISIBLE);
            String price = new Formatter().format("%.2f", this.order.addChajia).toString();
            addSubpriceText.setText("¥ " + price);
        } else {
            exPriceLayout.setVisibility(View.GONE);//没有差价
        }

        if (this.order.addExtraFee == 0) {
            exFeeLayout.setVisibility(View.GONE);//没有额外金额
        } else {
            exFeeLayout.setVisibility(View.VISIBLE);//显示额外押金附加费
            String deposit = new Formatter().format("%.2f", this.order.buyExtraDeposit).toString();
            extraDepositText.setText("¥ " + deposit + ")");
            String fee = new Formatter().format("%.2f", this.order.addExtraFee).toString();
            extraFeeText.setText("¥ " + fee);
        }

        if (this.order.buyWorkerLevelAmount == 0) {
            ddFeeLayout.setVisibility(View.GONE);//没有代练等级加价
        } else {
            ddFeeLayout.setVisibility(View.VISIBLE);//显示代练等级加价
            ddLevelText.setText(this.order.requireWorkerLevel);
            String amount = new Formatter().format("%.2f", this.order.buyWorkerLevelAmount).toString();
            ddSubpriceText.setText("¥ " + amount);
        }
        // Unlike the other two bind methods, this one keeps the service method row hidden.
        serverLayout.setVisibility(View.GONE);//不显示服务方式
        this.subpriceText.setVisibility(View.GONE);//没有下单时商家改单
        productNameText.setText(concerty + " - " + codename);
    }

    /**
     * All lookups assume the fragment_charge_back_detail layout holds each of these ids; the click
     * listeners set here all lead to onClick.
     */
    private void bindViews() {
        playView = (CornersLinearLayout) rootView.findViewById(R.id.cll_playView);
        picOne = (ImageView) rootView.findViewById(R.id.iv_showOne);
        picTwo = (ImageView) rootView.findViewById(R.id.iv_showTwo);
        picThree = (ImageView) rootView.findViewById(R.id.iv_showThree);
        picFour = (ImageView) rootView.findViewById(R.id.iv_showFour);
        picFive = (ImageView) rootView.findViewById(R.id.iv_showFive);
        scrollLayout = (ScrollView) rootView.findViewById(R.id.sl_showLayout);

        copyButton = (Button) rootView.findViewById(R.id.bt_copy);
        View commitBt = rootView.findViewById(R.id.bt_backdetail_commit);
        commitBt.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        qtyText = (TextView) rootView.findViewById(R.id.tv_receving_product_qty);
        qtyTitleText = (TextView) rootView.findViewById(R.id.qty_title);
        accountText = (TextView) rootView.findViewById(R.id.tv_showBackAccount);
        orderNoText = (TextView) rootView.findViewById(R.id.tv_back_detail_orders);
        safeDepositText = (TextView) rootView.findViewById(R.id.tv_safeDepositRemain);
        delayDepositText = (TextView) rootView.findViewById(R.id.tv_delayDepositRemain);
        safeTypeText = (TextView) rootView.findViewById(R.id.safe_type);
        codenameText = (TextView) rootView.findViewById(R.id.tv_backdetail_codename);
        productNameText = (TextView) rootView.findViewById(R.id.tv_backdetail_product_name);
        productName25Text = (TextView) rootView.findViewById(R.id.tv_backdetail_product_name25);
        productPriceText = (TextView) rootView.findViewById(R.id.tv_backdetail_product_price);
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_back_product_totalprice);
        subnameText = (TextView) rootView.findViewById(R.id.tv_back_product_subname);
        subpriceText = (TextView) rootView.findViewById(R.id.tv_back_product_subprice);
        addSubpriceText = (TextView) rootView.findViewById(R.id.tv_receving_product_addSubprice);
        timeText = (TextView) rootView.findViewById(R.id.tv_backdetail_time);

        reasonInput = (EditText) rootView.findViewById(R.id.et_chargeback_reason);

        safeAccountInput = (EditText) rootView.findViewById(R.id.ed_inPutSafeAcount);
        wxInput = (EditText) rootView.findViewById(R.id.ed_inputWxinNumber);

        refundTopInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_showRefundTopInfo);
        exFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_showExFee);
        exPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_showEXPrice);
        ddFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDFee);
        qtyLayout = (LinearLayout) rootView.findViewById(R.id.ll_qtyShow);
        serverLayout = (LinearLayout) rootView.findViewById(R.id.ll_addServer);
        discountLayout = (LinearLayout) rootView.findViewById(R.id.show_Youhui);
        pointDiscountLayout = (LinearLayout) rootView.findViewById(R.id.show_YouhuiPonint);
        couponLayout = (LinearLayout) rootView.findViewById(R.id.show_YouhuiCoupon);

        extraDepositText = (TextView) rootView.findViewById(R.id.tv_receving_product_extraDeposit);
        extraFeeText = (TextView) rootView.findViewById(R.id.tv_receving_product_extraFee);
        ddLevelText = (TextView) rootView.findViewById(R.id.tv_receving_product_ddLevel);
        ddSubpriceText = (TextView) rootView.findViewById(R.id.tv_receving_product_DDsubprice);
        discountSubpriceText = (TextView) rootView.findViewById(R.id.tv_receving_product_subpriceyouhui);
        couponPriceText = (TextView) rootView.findViewById(R.id.tv_couponPrice);//优惠券的金额
        pointSubpriceText = (TextView) rootView.findViewById(R.id.tv_subpriceyouhuiPonint);//等级优惠金额
        pointText = (TextView) rootView.findViewById(R.id.tv_youhuiPonint);
        payingText = (TextView) rootView.findViewById(R.id.tv_payforing);
        contactSellerText = (TextView) rootView.findViewById(R.id.tv_contactSeller);
        LinearLayout upPictureLayout = (LinearLayout) rootView.findViewById(R.id.ll_upload_picture);
        upPictureLayout.setOnClickListener(this);

        evaluatedIcon = (ImageView) rootView.findViewById(R.id.iv_evaluated_icon);
        productPicture = (ImageView) rootView.findViewById(R.id.iv_evaluated_product_picture);
        contactInfoLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_contactInfo);
        contactPhoneLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_contactPhone);
        stylePopLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_stylePOP);

        contactInfoLayout.setOnClickListener(this);
        contactPhoneLayout.setOnClickListener(this);

        groupInput = (SuperAutoComplete) rootView.findViewById(R.id.et_chooseCause);
        // The drop-down is first bound to the still-empty lists; loadRefundGroups fills and
        // rebinds them later.
        groupInput.setSuggestionLists(this.groupNames, null);
        groupInput.setDropDownRefWidthView(stylePopLayout);
        groupInput.refreshSuggestions();
        groupInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes groups directly, which works only while groups and
                // groupNames stay in the same order and size.
                GroupItem group = groups.get(position);
                selectedGroupId = group.refundGroupId;
                // A pick replaces the type left by the last item of the group list with the chosen
                // group's own type.
                refundType = group.type;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //绑定随机金额
        randomDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_showYouHuiSuiji);
        // Random discount views are looked up here; the detail callback shows or hides their row.
        randomDiscountText = (TextView) rootView.findViewById(R.id.tv_subpricesuiji);
    }

    /**
     * 初始化需要赔偿的switch
     */
    private void initCompensateSwitch() {
        // The compensation input row is shown only while the switch is on.
        final LinearLayout compensateLayout = (LinearLayout) rootView.findViewById(R.id.ll_showCompensate);
        awardSwitch = (SwitchView) rootView.findViewById(R.id.bt_chargeback_award);
        // The switch starts off, matching requireIndemnity's default of 0.
        awardSwitch.setState(false);
        awardSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View view) {
                // The listener sets the state again itself, so the switch, the indemnity flag and
                // the row visibility change together.
                awardSwitch.setState(true);
                requireIndemnity = 1;
                compensateLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(View view) {
                awardSwitch.setState(false);
                requireIndemnity = 0;
                compensateLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A new TitleBar is built each time this runs, with a customer service action on the right.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("申请退单");
        titleBar.showBackButton();
        titleBar.setLeftIconVisible(true);

        String csTitle = "客服";
        // The right-hand text opens the customer service screen in a new CommonFragmentActivity.
        titleBar.showRightText(csTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String canonical = CustomerServicerFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), canonical);
            }
        });
    }

    /**
     * The title bar is rebuilt whenever visibility changes, so it is applied again when the
     * fragment shows.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_copy:
                // Copies the order number as displayed, which is the orderNo set before loading.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                cmb.setText(this.orderNoText.getText());
                ToastUtil.show(getContext(), "已复制到剪切板");
                break;
            case R.id.ll_upload_picture://上传截图
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // The picker is asked for at most 5 pictures, matching the five preview slots
                // filled in onActivityResult.
                intent.putExtra("SelectPicLimitKey", 5);
                startActivityForResult(intent, REQUEST_PICTURE);
                break;
            case R.id.ll_contactInfo://联系打手
                // Opens the order message screen as the buyer for the loaded order; the row is
                // visible only once the order is taken.
                OrderMsgFgt msgFgt = new OrderMsgFgt();
                msgFgt.setRoleAndOrder(OrderMsgFgt.ROLE_BUYER, this.order);
                FragmentNavigator.gotoFragment(this, msgFgt, 0, false);
                break;
            case R.id.ll_contactPhone:
                // Dialling waits for the phone permission; see callSeller.
                callSeller();
                break;
            case R.id.bt_backdetail_commit://提交退款
                int state = awardSwitch.getState();
                // Only when the switch reports state 4 is the requested amount checked against the
                // sum of the two deposit rows. For example, deposits of 20.00 and 5.00 reject 30
                // with a toast but allow 25, since the check is strictly greater than.
                if (state == 4) {
                    String entryMoney = this.safeAccountInput.getText().toString();
                    String depositStr = this.safeDepositText.getText().toString();
                    String delayStr = this.delayDepositText.getText().toString();

                    // The two deposits are read back from their text views, so the check uses the
                    // two-decimal strings the bind methods wrote.
                    if (PriceUtil.toFloat(entryMoney) > PriceUtil.toFloat(depositStr) + PriceUtil.toFloat(delayStr) ) {
                        ToastUtil.show(getContext(), "要求赔偿金额不能大于商品保证金");
                    } else {
                        submitRefund();
                    }
                } else {
                    submitRefund();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 申请退单
     */
    private void submitRefund() {
        // Nothing is sent before the order has loaded, and no message is shown.
        if (this.order == null) {
            return;
        }
        final String reason = this.reasonInput.getText().toString();
        String wx = this.wxInput.getText().toString();
        // The group label is the text in the input box, which may be typed rather than picked,
        // while rf_group_id comes only from a pick.
        String group = this.groupInput.getText().toString();

        String apiUrl = String.format("%s/refund/buyer_apply_refund", MallRequest.apiUrl);
        MallRequest request = new MallRequest(apiUrl, 1);
        // Sends the type of the picked group, or the last listed group's type if none was picked.
        request.addParam("type", this.refundType);
        request.addParam("group", group);
        request.addParam("rf_group_id", this.selectedGroupId);
        request.addParam("orderno", this.order.orderNo);
        request.addParam("reason", reason);
        // Sent as "0" or "1", following the switch.
        request.addParam("require_indemnity", requireIndemnity + "");
        request.addParam("buyer_phone", order.buyer.phone);
        request.addParam("buyer_qq", order.buyer.qq);
        request.addParam("buyer_weixin", wx);

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object req, String apiURI, JSONObject json, boolean isJsonValid) {
                // Both branches do the same thing: finish this activity and open the order centre
                // on its refund page.
                if (isJsonValid) {
                    if (!order.isTakeOrder) {
                        getActivity().finish();
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment.class.getName());
                        intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeRefund);
                        startActivity(intent);
                    } else {
                        getActivity().finish();

                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment.class.getName());
                        intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeRefund);
                        startActivity(intent);
                    }
                } else {
                    // On failure the form stays open with its input intact and the server message
                    // is shown.
                    String errMsg = MallRequest.getMessage(json, apiURI, "未知错误");
                    ToastUtil.show(getContext(), errMsg);
                }
            }
        });
    }

    //截图选择结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, with another request code or a cancelled result are ignored.
        if (data != null && requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
            String paths = data.getStringExtra("SelectPicKey");
            // The picker returns paths joined by ";". For example, "a.jpg;b.jpg" gives two
            // entries, while the unsplit string is kept as picturePath.
            String[] pathArray = paths.split(";");
            setPicturePath(paths);

            if (pathArray != null) {
                int count = pathArray.length;
                ImageView imageViews[] = new ImageView[]{
                        this.picOne, this.picTwo, this.picThree,
                        this.picFour, this.picFive};

                // At most five previews are shown; any paths beyond the fifth are dropped from
                // display but stay in picturePath.
                int showImageViewCount = 0;
                if (count > imageViews.length) {
                    showImageViewCount = imageViews.length;
                } else {
                    showImageViewCount = count;
                }

                // i is declared outside the loop so that the second loop starts at the first
                // unused slot.
                int i = 0;
                for (i = 0; i < showImageViewCount; i++) {
                    ImageLoaderUtils.displayImage2(pathArray[i], imageViews[i], false);
                    imageViews[i].setVisibility(View.VISIBLE);
                }

                //隐藏其余的图片位
                for (; i < imageViews.length; i++) {
                    // Unused slots become INVISIBLE rather than GONE, so they keep their space;
                    // with two paths, slots three to five are hidden.
                    imageViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Uploads using the stored joined path string and the current refund type, and reports the
     * outcome in a toast.
     */
    private void uploadScreenshot() {
        UploadRequest helpTool = new UploadRequest();

        helpTool.setUrl(MallRequest.apiUrl + "/upload/upload_picture");
        helpTool.addParam("type", this.refundType);
        // The whole picturePath string, separators included, is sent as the userfile parameter.
        helpTool.addParam("userfile", this.picturePath);
        helpTool.upload(new UploadRequest.UploadCallback() {
            @Override
            public boolean isViewAlive() {
                return ChargeBackDetailFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, boolean success, String result) {
                if (success) {
                    ToastUtil.show(getContext(), "上传截图");
                } else {
                    // On failure, the raw result text is passed to getMessage in place of a JSON
                    // body.
                    String err = MallRequest.getMessage(null, result, "未知错误!");
                    ToastUtil.show(getContext(), err);
                }
            }
        });
    }

    private void setPicturePath(String path) {
        this.picturePath = path;
    }

    /**
     * 拨打电话前先检查拨号权限,再拨打
     */
    private void callSeller() {
        // Without the phone permission, this asks for it and leaves the rest to
        // onRequestPermissionsResult, which dials only if it is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    Manifest.permission.CALL_PHONE
            }, REQUEST_CALL_PERMISSION);
        } else {
            dialPhone();
        }
    }

    //打开拨号界面
    private void dialPhone(){
        // Nothing is dialled until the order has loaded.
        if (this.order == null) {
            return;
        }
        // ACTION_DIAL opens the dialer with the seller's number filled in; it does not place the
        // call itself.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + this.order.sellerPhone));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only REQUEST_CALL_PERMISSION is handled here; other codes fall through to the default
        // branch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                // An empty result array, which the platform sends when the request is cancelled,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone();
                }
                break;
            default:
                break;
        }
    }

    //设置订单号
    public void setOrderNo(String n) {
        // Must run before the view is created, since loadOrderDetail sends this number and the
        // copy button copies it as displayed.
        orderNo = n;
    }

    /**
     * Holds the refund group id and type for one drop-down entry at the same index as its name in
     * groupNames.
     */
    class GroupItem {
        /**
         * The empty-string defaults hold only until loadRefundGroups assigns values from the
         * response.
         */
        private String refundGroupId = "";
        private String type = "";
    }
}
