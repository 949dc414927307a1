/*
 * Shows one order from the seller's side and lets the seller act on it according to a mode chosen
 * by the caller. setOrder must supply the order number and mode before the view is created,
 * because the title bar reads the mode and the first request sends the order number. createView
 * inflates the layout once, builds the title bar, binds the labels and requests /order/detail. On
 * success, the parsed OrderDetail fills the labels and the action buttons are wired by mode:
 * paying a deposit or taking the order, or picking one image and uploading it as proof of
 * delivery. The title bar's right action requests a refund group and then applies for a refund,
 * passing the group values through shared fields.
 */
package com.telralor.game.ui.order.seller;

import android.app.Activity;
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
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.api.MallRequest;
import com.telralor.game.api.UploadRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.money.SellerPayForDepositFragment;
import com.telralor.game.ui.order.OrderMsgFgt;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.zhaodd.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家-待处理-待进货、待发货、已完成
 */
public class SellerWaitProcessDetailFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Request code for the picture picker, matched in onActivityResult so that only that picker's
     * result triggers delivery.
     */
    public static final int REQUEST_PICK = 0x1001;
    /**
     * The four modes are compared only by value against the mode passed to setOrder; if setOrder
     * is never called, mode stays 0 and no branch in setupActionButtons matches.
     */
    public static int MODE_START = 100; // 进货
    public static int MODE_SEND = 101;  // 发货
    public static int MODE_FINISHED = 102; // 已完成
    public static int MODE_VIEW = 103;
    private View rootView;

    private ImageView headImage;
    private TextView copyOrderNoText;
    private TextView copyRoleText;
    private TextView serverText;
    private TextView regionText;
    private TextView goldenOrWpText;
    private TextView titleText;
    private TextView postTypeText;
    private TextView orderNoText;
    private TextView roleText;
    private TextView roleLevelText;
    private TextView timeText;
    private TextView sellerText;
    private TextView promiseTimeText;
    private TextView locationText;
    private TextView salePriceText;
    private TextView totalIncomeText;


    private View startProcessButton; // 处理
    private View sendGoodsButton; // 发货

    private int mode;
    private String orderNo;
    /**
     * First path from the picker's result, kept after deliverGoods has split it out.
     */
    private String selectedPath;
    /**
     * Null until the detail request succeeds; set only in loadOrderDetail's success branch.
     */
    private OrderDetail orderDetail;
    /**
     * These three refund fields are filled by requestRefundGroup and read by applyRefund, so their
     * values link the two refund requests.
     */
    private String refundGroup;
    private String  refundType;
    private String requireIndemnity;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {

        // The root view is cached, so when the view is created again the same view comes back and
        // the title bar, bindings and detail request are not repeated.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_bussiness_waiting_list_detail, container, false);
            // Runs after inflation but relies on mode, so setOrder must already have been called.
            setupTitleBar();
            bindViews();
            // Must follow bindViews, because the result callback writes into the TextView fields
            // that bindViews assigns.
            loadOrderDetail();
        }

        return this.rootView;
    }


    private void loadOrderDetail() {

        // The base URL comes from MallRequest.apiUrl, so all requests in this fragment go to the
        // same host.
        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("orderno", orderNo);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                // Passes the fragment's view liveness to the request, as every callback in this
                // fragment does.
                return SellerWaitProcessDetailFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object returnObj, String url, JSONObject jo, boolean success) {
                // orderDetail stays null until this succeeds. The contact-buyer and action-button
                // handlers read it, so tapping them before the load finishes would dereference
                // null. The refund handler only shows its toast until it is set.
                if (success) {
                    orderDetail = new OrderDetail();
                    orderDetail.parse(jo);
                    // The buyer level is read directly from the raw JSON rather than from
                    // OrderDetail, and a fixed suffix is appended to it below.
                    String buye_role_level = JsonUtil.getString(jo, "buyer_role_level");
                    serverText.setText(orderDetail.buyer.server + " - ");
                    regionText.setText(orderDetail.buyer.region + " - ");
                    titleText.setText(orderDetail.title);
                    postTypeText.setText(orderDetail.getTradeTypeName());
                    orderNoText.setText(orderDetail.orderNo);
                    roleText.setText(orderDetail.buyer.role);
                    roleLevelText.setText(buye_role_level + "\u7ea7");
                    timeText.setText(orderDetail.ddBeginDate);
                    sellerText.setText(orderDetail.seller);
                    promiseTimeText.setText(orderDetail.ddEndDate);
                    // The sale price and the total income both show orderDetail.price, with the
                    // same currency prefix.
                    salePriceText.setText("\u00a5 " + orderDetail.price);
                    totalIncomeText.setText("\u00a5 " + orderDetail.price);
                    // Only saleType 0 and 2 set a label: for example, saleType 2 fails the first
                    // test, fails the saleType == 0 test and reaches the last branch, while
                    // saleType 1 or 3 enters the first block and sets nothing, leaving the
                    // layout's own text.
                    if (orderDetail.saleType != 2 && orderDetail.saleType != 0) {
                        if (orderDetail.saleType == 1) {

                        }
                    } else if (orderDetail.saleType == 0) {
                        goldenOrWpText.setText("\u6e38\u620f\u5e01");
                    } else {
                        goldenOrWpText.setText("\u7269\u54c1");
                    }
                    FragmentCallbackData item3 = AccountManager.getGameDataManager().getCallbackData(orderDetail.gameName, orderDetail.category);
                    // The icon loads only when callback data exists for this game and category and
                    // has a non-empty image URL, but the URL shown is the game's own imageUrl and
                    // not item3's.
                    if (item3 != null && item3.imageUrl.length() > 0) {
                        String iconUrl;
                        iconUrl = AccountManager.getGameDataManager().getGame(orderDetail.gameName).imageUrl;
                        ImageLoaderUtils.displayImageOrResource(iconUrl, headImage);
                    }
                    // Buttons are wired only here, after a successful load, so before then the
                    // action buttons have no listener from this fragment.
                    setupActionButtons();
                } else {
                    // On failure, the server message or a fixed fallback text is shown, and
                    // orderDetail stays null.
                    String message = MallRequest.getMessage(jo, url, "\u672a\u77e5\u9519\u8bef");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }


    private void bindViews() {
        headImage = (ImageView)rootView.findViewById(R.id.iv_head);
        copyOrderNoText = (TextView)rootView.findViewById(R.id.tv_copyOrderNo);
        copyRoleText = (TextView)rootView.findViewById(R.id.tv_copyRole);
        serverText = (TextView)rootView.findViewById(R.id.tv_server);
        regionText = (TextView)rootView.findViewById(R.id.tv_region);
        goldenOrWpText = (TextView)rootView.findViewById(R.id.tv_goldenOrWP);
        titleText = (TextView)rootView.findViewById(R.id.tv_title);
        postTypeText = (TextView)rootView.findViewById(R.id.tv_postType);
        orderNoText = (TextView)rootView.findViewById(R.id.tv_orderNo);
        TextView copyOrderNoText = (TextView)rootView.findViewById(R.id.tv_copyOrderNo);
        roleText = (TextView)rootView.findViewById(R.id.tv_role);
        TextView copyRoleText = (TextView)rootView.findViewById(R.id.tv_copyRole);
        roleLevelText = (TextView)rootView.findViewById(R.id.tv_roleLevel);
        timeText = (TextView)rootView.findViewById(R.id.tv_time);
        sellerText = (TextView)rootView.findViewById(R.id.tv_seller);
        promiseTimeText = (TextView)rootView.findViewById(R.id.tv_promiseTime);
        locationText = (TextView)rootView.findViewById(R.id.tv_location);
        salePriceText = (TextView)rootView.findViewById(R.id.tv_salePrice);
        TextView expensesText = (TextView)rootView.findViewById(R.id.tv_expenses);
        totalIncomeText = (TextView)rootView.findViewById(R.id.tv_totalIncome);
        TextView freeCarGoText = (TextView)rootView.findViewById(R.id.tv_freeCarGo);
        // Both copy labels and the contact-buyer row send their clicks to this fragment's onClick,
        // which tells them apart by view id.
        copyOrderNoText.setOnClickListener(this);
        copyRoleText.setOnClickListener(this);

        LinearLayout contactBuyerLayout = (LinearLayout)rootView.findViewById(R.id.ll_contactBuyer);

        contactBuyerLayout.setOnClickListener(this);
    }

    /**
     * 显示可操作按钮(处理、发货按钮)
     */
    private void setupActionButtons() {
        // Both buttons are looked up on every call; their starting visibility comes from the
        // layout.
        startProcessButton = rootView.findViewById(R.id.bt_startProcess); // 处理
        sendGoodsButton = rootView.findViewById(R.id.bt_sendGoods); // 发货
        if (mode == MODE_START) {
            startProcessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A seller who has not paid the deposit is sent to the deposit page first;
                    // only a paid seller's tap sends take_order.
                    if (!orderDetail.isSellerPayed) {
                        payDeposit();
                    } else {
                        takeOrder();
                    }
                }
            });
        }

        // Send mode hides the process button, shows the send button and opens the picker, and the
        // result continues in onActivityResult.
        if (mode == MODE_SEND) {
            startProcessButton.setVisibility(View.GONE);
            sendGoodsButton.setVisibility(View.VISIBLE);
            sendGoodsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker();
                }
            });
        }

        if (mode == MODE_VIEW) {
            startProcessButton.setVisibility(View.GONE);
        }

        // Finished mode reveals the three time rows and hides the process button.
        if (mode == MODE_FINISHED) {
            LinearLayout showTimeLayout = (LinearLayout)rootView.findViewById(R.id.ll_showTime);
            LinearLayout sellerTimeLayout = (LinearLayout)rootView.findViewById(R.id.show_sellerTime);
            LinearLayout confirmTimeLayout = (LinearLayout)rootView.findViewById(R.id.show_confirmTime);
            showTimeLayout.setVisibility(View.VISIBLE);
            sellerTimeLayout.setVisibility(View.VISIBLE);
            confirmTimeLayout.setVisibility(View.VISIBLE);
            startProcessButton.setVisibility(View.GONE);
        }
    }

    private void openPicker() {
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
        // Limits the picker to a single picture; deliverGoods still takes only the first path of
        // the result.
        intent.putExtra("SelectPicLimitKey", 1);
        startActivityForResult(intent, REQUEST_PICK);
    }

    // 待处理后 进货(修改订单状态)
    private void takeOrder() {
        // Sends only the order number; on success the result is a toast, and the labels and
        // buttons are not refreshed.
        String url = String.format("%s/order/take_order", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("orderno", orderNo);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return SellerWaitProcessDetailFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object returnObj, String url, JSONObject jo, boolean success) {
                if (success) {
                    ToastUtil.show(getContext(), "\u5904\u7406\u6210\u529f");
                } else {
                    String message = MallRequest.getMessage(jo, url, "\u672a\u77e5\u9519\u8bef");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }

    // 卖家尚未付押金时, 先进入押金支付页面
    private void payDeposit() {
        SellerPayForDepositFragment fragment = new SellerPayForDepositFragment();
        // The deposit page receives the loaded OrderDetail, which is set by this time because this
        // path is reached only from a button wired after loading.
        fragment.setOrder(orderDetail);
        FragmentNavigator.gotoFragment(this, fragment, 0, false);

    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("\u8ba2\u5355\u8be6\u60c5");
        titleBar.showBackButton();
        // Finished orders get no right action; every other mode gets a refund action that shows a
        // toast and then starts the two-step refund flow.
        if (mode == MODE_FINISHED) {
            titleBar.setRightVisible(false);
        } else {
            titleBar.setRightVisible(true);
            titleBar.showRightText("\u9000\u5355", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show(getContext(), "\u9000\u5355\uff01\uff01\uff01\uff01\uff01");
                    requestRefundGroup();
                }
            });
        }
    }

    private void requestRefundGroup() {
        // Without a loaded order there is no sale type to send, so the refund flow does not start.
        if (orderDetail == null) {
            return;
        }

        String url = String.format("%s/refund/get_refund_group", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("sale_type", orderDetail.saleType + "");
        // Sends is_buyer as 0, so the group list is requested for the seller's side of the given
        // sale type.
        request.addParam("is_buyer", "0");
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return SellerWaitProcessDetailFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object returnObj, String url, JSONObject jo, boolean success) {
                if(success) {
                    try {
                        // A missing items key throws JSONException, which is printed; applyRefund
                        // still runs with whatever the refund fields held before.
                        JSONArray items = (JSONArray)jo.get("items");
                        if (items != null && items.length() > 0) {
                            // Each pass overwrites the three fields, so the last group wins: with
                            // three groups, the fields hold the third group's values. With an
                            // empty array they keep their earlier values, null on the first try.
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject itemGroup = items.getJSONObject(i);
                                JsonUtil.getString(itemGroup, "group_id");
                                refundGroup = JsonUtil.getString(itemGroup, "group");
                                refundType = JsonUtil.getString(itemGroup, "type");
                                requireIndemnity = JsonUtil.getString(itemGroup, "require_indemnity");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after any successful response, whether or not groups were found, so
                    // applyRefund may send null parameters.
                    applyRefund();
                } else {
                    String message = MallRequest.getMessage(jo, url, "\u672a\u77e5\u9519\u8bef");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }

    private void applyRefund() {
        String url = String.format("%s/refund/seller_apply_refund", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("type", refundType);
        request.addParam("group", refundGroup);
        // orderDetail is not null here, because applyRefund is only reached through
        // requestRefundGroup's null check.
        request.addParam("orderno", orderDetail.orderNo);
        request.addParam("reason", "huhuhuhuh");
        request.addParam("require_indemnity", requireIndemnity);
        request.addParam("seller_phone", orderDetail.sellerPhone);
        request.addParam("seller_qq", orderDetail.sellerQq);
        // WeChat contact is sent as an empty string, while phone and QQ come from the loaded
        // order.
        request.addParam("seller_weixin", "");

        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return SellerWaitProcessDetailFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object returnObj, String url, JSONObject jo, boolean success) {
                if (success) {

                } else {
                    String message = MallRequest.getMessage(jo, url, "\u672a\u77e5\u9519\u8bef");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(int newVisibility) {
        // Rebuilds the title bar on every visibility change, so the right action follows the
        // current mode each time the fragment is shown again.
        setupTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_copyOrderNo: {
                // Copies the text currently shown, which stays as the layout text until the detail
                // load fills the label.
                copyToClipboard(orderNoText.getText());
                break;
            }
            case R.id.tv_copyRole: {
                copyToClipboard(roleText.getText());
                break;
            }
            case R.id.ll_contactBuyer: {
                OrderMsgFgt orderMsgFgt = new OrderMsgFgt();
                // Opens the order message page with the seller role and the loaded order.
                orderMsgFgt.setRoleAndOrder(OrderMsgFgt.ROLE_SELLER, orderDetail);
                FragmentNavigator.gotoFragment(this, orderMsgFgt, 0, false);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 复制到剪切板
     */
    private void copyToClipboard(CharSequence source) {
        // Uses the older ClipboardManager.setText API and then confirms with a toast.
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(source);
        ToastUtil.show(getContext(), "\u5df2\u590d\u5236\u5230\u526a\u5207\u677f");
    }

    /**
     * Must be called before the fragment's view is created; createView reads both values only
     * once.
     */
    public void setOrder(String orderNo, int mode) {
        this.orderNo = orderNo;
        this.mode = mode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_PICK starts delivery; a cancelled picker does
        // nothing.
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            String selected = data.getStringExtra("SelectPicKey");
            deliverGoods(selected);
        }
    }

    private void deliverGoods(String pathList) {
        // Takes the first entry of a semicolon-separated list: "a.jpg;b.jpg" gives "a.jpg", and an
        // empty result gives "", which fails the next check and shows the prompt.
        this.selectedPath = pathList.split(";")[0];
        if (selectedPath.isEmpty()) {
            ToastUtil.show(getContext(), "\u8bf7\u9009\u62e9\u56fe\u7247");
            return;
        }

        UploadRequest uploadRequest = new UploadRequest();
        uploadRequest.setUrl(MallRequest.apiUrl + "/order/deliver");
        uploadRequest.addParam("orderno", orderNo);
        // The order number, the snap flag and the chosen file are sent together to /order/deliver
        // as one upload.
        uploadRequest.addParam("snap", "1");
        uploadRequest.addFile(this.selectedPath);
        uploadRequest.upload(new UploadRequest.UploadCallback() {

            @Override
            public boolean isViewAlive() {
                return SellerWaitProcessDetailFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object returnObj, boolean success, String msg) {
                // Only a failed upload is reported, and its message comes from
                // MallRequest.getMessage with no JSON object and a fixed fallback text.
                if (!success) {
                    String message = MallRequest.getMessage(null, msg, "\u672a\u77e5\u9519\u8bef!");
                    ToastUtil.show(getContext(), message);
                }
            }
        });

    }
}
