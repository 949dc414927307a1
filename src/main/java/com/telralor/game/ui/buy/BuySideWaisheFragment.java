/*
 * Runs the order-submission screen for a goods purchase. setOrderInfo must be called before the
 * view is created, because initViews reads the first goods entry to fill in title, stock, price,
 * quantity and picture. Pressing submit sets the submitting flag, logs time on page, checks login,
 * validates the buyer fields, then posts a create-order request. On success it finishes the host
 * activity and opens the payment screen with the returned order number and amount. The submitting
 * flag keeps a back press after submitting from logging stay time again.
 */
package com.telralor.game.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.ui.goodslist.Goods_Side_detailFragment;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuySideWaisheFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Only the first entry is read, both for display and for the pp_id sent with the order.
     */
    private ArrayList<Goods_Side_detailFragment.GoodsInfo> goodsList;
    private float price;
    /**
     * Kept as a string and both shown and sent exactly as given.
     */
    private String buyQty;

    private EditText buyerNameEdit;
    private EditText buyerPhoneEdit;
    private EditText buyerAddressEdit;
    private TextView submitButton;

    /**
     * Set to true on the first submit click and never reset, so the back-press handler stops
     * logging stay time from then on.
     */
    private boolean submitting = false;
    /**
     * Set when the view is created; logStayTime measures from here.
     */
    private long openTime;

    public void setOrderInfo(ArrayList<Goods_Side_detailFragment.GoodsInfo> goodsList, float price, String buyQty) {
        this.goodsList = goodsList;
        this.price = price;
        this.buyQty = buyQty;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_buy_side_waishe, null);
        }
        // Taken before the views are filled, so stay time covers the whole life of this view.
        openTime = System.currentTimeMillis();
        initViews(view);
        initTitleBar();
        setupExitCallback();
        return view;
    }

    private void setupExitCallback() {
        // The listener logs stay time unless an order was already submitted, and returns false in
        // every case.
        setBackPressInterceptor(true, new CommonFragmentActivity.BackPressListener() {
            @Override
            public boolean interceptBackPress() {
                if (!submitting) {
                    logStayTime();
                }
                return false;
            }
        });
    }

    private void logStayTime() {
        // seconds on this page, rounded to two decimals
        float stayTime = (float) Math.round((System.currentTimeMillis() - openTime) / 1000.0f * 100) / 100;
        // Stays of about one second or less are not logged.
        if ((stayTime - 1.0f) < 0.000001) {
            return;
        }
        logStayTime("" + stayTime);
    }

    private void logStayTime(String stayTime) {
        String url = String.format("%s/applog/log_exit_view_product", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 0);
        mallRequest.addParam("game", "");
        // Type "1" maps to sale_type 31 and type "2" to 30; for any other type the parameter is
        // left out.
        if (goodsList.get(0).type.equals("1")) {
            mallRequest.addParam("sale_type", "31");
        } else if (goodsList.get(0).type.equals("2")) {
            mallRequest.addParam("sale_type", "30");
        }
        mallRequest.addParam("stay_time", stayTime);
        mallRequest.addParam("page_name", getClass().getName());
        // Passing a null listener means nothing is done with the response.
        mallRequest.execute((ActionListener) null);
    }

    private void logSubmitOrderClick() {
        String url = String.format("%s/applog/log_click_submit_order", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 0);
        mallRequest.addParam("game", "");
        // Uses the same type to sale_type mapping as the stay-time log.
        if (goodsList.get(0).type.equals("1")) {
            mallRequest.addParam("sale_type", "31");
        } else if (goodsList.get(0).type.equals("2")) {
            mallRequest.addParam("sale_type", "30");
        }
        mallRequest.addParam("page_name", getClass().getName());
        mallRequest.execute((ActionListener) null);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("提交订单");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private void initViews(View view) {
        TextView goodsTitleView = (TextView) view.findViewById(R.id.goods_title_tv);
        TextView goodsPriceView = (TextView) view.findViewById(R.id.goods_price_tv);
        TextView goodsBuyQtyView = (TextView) view.findViewById(R.id.goods_buyqty_tv);
        TextView goodsStockView = (TextView) view.findViewById(R.id.goods_stock_tv);
        TextView totalPriceView = (TextView) view.findViewById(R.id.total_price_tv);
        ImageView picView = (ImageView) view.findViewById(R.id.pic_wp_show);


        submitButton = (TextView) view.findViewById(R.id.btn_submit_order);
        submitButton.setOnClickListener(this);

        buyerNameEdit = (EditText) view.findViewById(R.id.edit_buyer_name);
        buyerPhoneEdit = (EditText) view.findViewById(R.id.edit_buyer_phone);
        buyerAddressEdit = (EditText) view.findViewById(R.id.edit_buyer_address);

        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (null != userInfo) {
            // Pre-fills the phone field with the account's user id, which the user can still edit.
            buyerPhoneEdit.setText(userInfo.getUserId());
        }

        Goods_Side_detailFragment.GoodsInfo goodsDetail = goodsList.get(0);
        goodsTitleView.setText(goodsDetail.title);
        // The unit price and the total both show the same price value, formatted to two decimals;
        // for example 12.5 becomes "¥ 12.50".
        goodsPriceView.setText("¥ " + String.format("%.2f", price));
        goodsBuyQtyView.setText(buyQty);
        goodsStockView.setText(goodsDetail.stock);
        totalPriceView.setText("¥ " + String.format("%.2f", price));

        // Shows the first detail picture when a picture list exists; otherwise it falls back to
        // the bundled placeholder image.
        if (goodsDetail.picsDetail != null) {
            ImageLoaderUtils.displayImageOrResource(goodsDetail.picsDetail.get(0).url, picView);
        } else {
            picView.setImageResource(R.drawable.pictures_no);
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the title bar each time visibility changes.
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_order:
                // The flag is set before logging, so this click logs stay time once and a later
                // back press does not log it again.
                submitting = true;
                logStayTime();
                // Stops when login is needed or a field is invalid. The click is logged only after
                // both checks pass.
                if (checkLoginBeforeSubmit(v)) {
                    if (validateInput()) {
                        logSubmitOrderClick();

                        String name = buyerNameEdit.getText().toString();
                        String phone = buyerPhoneEdit.getText().toString();
                        String address = buyerAddressEdit.getText().toString();

                        // Only the phone number goes through PasswordEncoder.encode before it is
                        // sent; name and address are sent as typed.
                        submitOrder(name, PasswordEncoder.encode(phone), address);
                    }
                }
                break;
        }
    }

    private void submitOrder(String name, String phone, String address) {
        // The loading indicator is cleared again in both callback branches and in isAlive.
        showLoading(true, false);

        String url = String.format("%s/zhoubian/create_order", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(url, 1);

        // All order fields are serialized into one JSON string and sent as the jsondata parameter,
        // next to jsonver.
        NamePairsList mainJson = new NamePairsList();
        mainJson.add("pp_id", goodsList.get(0).ppIdValue);
        // The price is sent after PriceUtil.formatPrice, while buy_qty is sent as the raw string.
        mainJson.add("price", PriceUtil.formatPrice(price, false));
        mainJson.add("buy_qty", buyQty);
        mainJson.add("phone", phone);
        mainJson.add("real_name", name);
        mainJson.add("address", address);

        mallRequest.addParam("jsondata", JsonUtil.toJson(mainJson));
        mallRequest.addParam("jsonver", MallRequest.sdkVersion);

        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject data, boolean bSuccess) {
                if (bSuccess) {
                    showLoading(false, false);
                    submitButton.setEnabled(true);

                    String orderno = JsonUtil.getString(data, "orderno");
                    String title = JsonUtil.getString(data, "title");
                    String pay_amount = JsonUtil.getString(data, "pay_amount");
                    String qty = JsonUtil.getString(data, "qty");

                    // The host activity is finished before the payment screen is started from this
                    // fragment, with the order number and pay amount.
                    getActivity().finish();

                    PayForHomeOrderFragment.start(BuySideWaisheFragment.this, orderno, pay_amount, PayForHomeOrderFragment.FROM_TYPE_2);

                    // Shows the server's message from data, or the given default text when there
                    // is none.
                    String msg = MallRequest.getMessage(data, url, "成功");
                    ToastUtil.show(getActivity(), msg);
                } else {
                    showLoading(false, false);
                    submitButton.setEnabled(true);

                    String msg = MallRequest.getMessage(data, url, "wrong");
                    ToastUtil.show(getActivity(), msg);
                }
            }

            @Override
            public boolean isAlive() {
                // Each call hides loading and re-enables the button before reporting whether the
                // view is still alive.
                showLoading(false, false);
                submitButton.setEnabled(true);

                return isViewAlive();
            }
        });
    }

    private boolean validateInput() {
        String name = buyerNameEdit.getText().toString();
        String phone = buyerPhoneEdit.getText().toString();
        String address = buyerAddressEdit.getText().toString();

        // Fields are checked in order: name, then phone, then address. Only the first failure
        // shows a toast.
        if (name.length() == 0) {
            ToastUtil.show(getContext(), "请输入收货人！");
            return false;
        }
        // Rejects phone text shorter than 11 characters; longer text passes. Whitespace-only name
        // or address also passes.
        if (phone.length() < 11) {
            ToastUtil.show(getContext(), "请正确输入11位手机号！");
            return false;
        }
        if (address.length() == 0) {
            ToastUtil.show(getContext(), "请输入收货地址！");
            return false;
        }

        return true;
    }

    private boolean checkLoginBeforeSubmit(final View v) {
        int eid = v.getId();
        boolean bSuccess = true;
        // A view whose id is 0 is exempt and skips the login check entirely.
        int[] excepList = {0};
        boolean bIsNot = true;

        for (int i = 0; i < excepList.length; i++) {
            if (eid == excepList[i]) {
                bIsNot = false;
            }
        }

        if (bIsNot) {
            if (!AccountManager.getLoginManager().isLoggedIn()) {
                // For any view other than the btn_buydd_submit_order button, loginResultListener
                // is registered so the result of the login screen comes back here.
                if (R.id.btn_buydd_submit_order != v.getId()) {
                    // 提交订单界面登录返回后再填写相关信息
                    setResultListener(loginResultListener);
                }

                LoginActivity.start(getActivity(), this);
                // Returning false stops onClick before validation, so the user must press submit
                // again after logging in.
                bSuccess = false;
            }
        }

        return bSuccess;
    }

    FragmentRoot.ResultListener loginResultListener = new FragmentRoot.ResultListener() {
        @Override
        public boolean onResult(int requestCode, int resultCode, Intent resultDataIntent) {
            // Clears itself on the first result it receives, so it runs once per login attempt,
            // and it always returns false.
            setResultListener(null);

            return false;
        }
    };
}
