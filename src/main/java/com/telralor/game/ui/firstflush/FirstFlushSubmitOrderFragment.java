/*
 * Builds the order form for one first-recharge game, collects a price choice and contact details,
 * and submits the order before handing off to payment. The caller must set gameItem before the
 * view is created. The price row opens SelectFirstFlushPriceFragment, which writes back through
 * setPriceItem and setProduct, and onVisibilityChanged redraws the price labels from priceItem.
 * The submit button checks login and input, logs the click and calls createOrder; its callback
 * either finishes the activity and starts the payment page or shows an error toast. Time on the
 * page is measured from startTime and reported on each submit tap, or on back press if submit was
 * never tapped.
 */
package com.telralor.game.ui.firstflush;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.ProductParam;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.ui.buy.BuyHelper;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.ui.playwithpartners.ShadowLayout;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class FirstFlushSubmitOrderFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Required before createView, because initViews and both log requests read its name or logo.
     */
    private FirstFlushFragment.GameItem gameItem;
    /**
     * Null until a price row is picked; createOrder is only reached after validation sees a filled
     * price label, which happens only once this is set.
     */
    private SelectFirstFlushPriceFragment.PriceItem priceItem;
    private ProductParam product;

    private TextView titleText;
    private TextView priceText;
    private TextView unitPriceText;
    private TextView totalPriceText;
    private TextView submitButton;
    private EditText qqEdit;
    private EditText phoneEdit;
    private EditText messageEdit;
    private LinearLayout emptyLayout;

    private TextView discountText;
    private TextView payText;
    private ShadowLayout shadowContainer;
    private BuyHelper buyHelper;

    /**
     * Set when the view is created; stay time is measured from here.
     */
    private long startTime;
    /**
     * Once true, the back-press handler no longer reports stay time.
     */
    private boolean submitted = false;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_first_flush_submit_order, null);
        }

        startTime = System.currentTimeMillis();

        setupTitleBar();
        initViews(rootView);
        registerBackHandler();
        return rootView;
    }

    private void registerBackHandler() {
        this.setBackPressInterceptor(true, new CommonFragmentActivity.BackPressListener() {
            @Override
            public boolean interceptBackPress() {
                // Skips the report when a submit tap has already sent one.
                if (!submitted) {
                    reportStayTime();
                }
                return false;
            }
        });
    }

    // Stay time in seconds, rounded to two decimals; only reported when longer than one second.
    private void reportStayTime() {
        float stayTime = (float) (System.currentTimeMillis() - startTime) / 1000.0f;
        // Example: 2345 ms gives 2.345, rounded to 2.35 and sent as "2.35"; exactly 1000 ms gives
        // 1.0, which does not pass the check below, so nothing is sent.
        stayTime = Math.round(stayTime * 100) / 100.0f;
        float notice = stayTime - 1.0f;
        // The 1e-6 margin treats a rounded value of exactly 1.00 as not longer than one second.
        if (notice >= 1e-6) {
            logStayTime("" + stayTime);
        }
    }

    private void logStayTime(final String stayTime) {
        final String url = String.format("%s/applog/log_exit_view_product", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 0);
        request.addParam("game", gameItem.gameName);
        request.addParam("sale_type", "6");
        request.addParam("stay_time", stayTime);
        request.addParam("page_name", getClass().getName());
        // No listener is passed, so the log result is not examined here.
        request.execute((ActionListener) null);
    }

    private void reportSubmitClick() {
        final String url = String.format("%s/applog/log_click_submit_order", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 0);
        request.addParam("game", gameItem.gameName);
        request.addParam("sale_type", "6");
        request.addParam("page_name", getClass().getName());
        request.execute((ActionListener) null);
    }

    private void initViews(View rootView) {

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.linear_toprice);
        layout.setOnClickListener(this);

        TextView gameText = (TextView) rootView.findViewById(R.id.tv_fistnum_game);
        unitPriceText  = (TextView) rootView.findViewById(R.id.tv_fistnum_unitprise);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.img_fistnum_game_picture);
        gameText.setText(gameItem.gameName + "-首充号");
        ImageLoaderUtils.displayImage2(gameItem.gameLogo, iconView, false);

        titleText = (TextView) rootView.findViewById(R.id.tv_show_choose_title);
        priceText = (TextView) rootView.findViewById(R.id.tv_show_chooose_prise);
        totalPriceText = (TextView) rootView.findViewById(R.id.total_price_tv);

        submitButton = (TextView) rootView.findViewById(R.id.btn_buydd_submit_order);
        submitButton.setOnClickListener(this);

        qqEdit = (EditText) rootView.findViewById(R.id.edit_qq);
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_phone);

        // Prefills the phone field with the user id when account info exists; otherwise the field
        // starts blank.
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            phoneEdit.setText(userInfo.getUserId());
        }
        messageEdit = (EditText) rootView.findViewById(R.id.edit_message);

    }

    private void createOrder(String qq, String phone, String remark) {
        // Both branches of the result callback below hide the loading state again.
        showLoading(true, false);

        final String url = String.format("%s/Create_order/create_shouchonghao_order", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 1);
        NamePairsList namePairsList = new NamePairsList();
        namePairsList.add("dbno", priceItem.dbno);
        namePairsList.add("game", gameItem.gameName);
        // unit_price, buy_price and amount all carry the same chosen unit price, and the discount
        // and coupon fields are sent empty, so the order amount equals the unit price shown on the
        // page.
        namePairsList.add("unit_price", PriceUtil.formatPrice(priceItem.unitPrice, false));
        namePairsList.add("buy_price", PriceUtil.formatPrice(priceItem.unitPrice, false));
        namePairsList.add("disc_amount", "");
        namePairsList.add("buy_discount", "");
        namePairsList.add("amount", PriceUtil.formatPrice(priceItem.unitPrice, false));
        namePairsList.add("user_coupon_ids", "");
        namePairsList.add("phone", phone);
        namePairsList.add("qq", qq);
        namePairsList.add("message", remark);

        // The order fields travel as one JSON string under jsondata rather than as separate
        // parameters.
        request.addParam("jsondata", JsonUtil.toJson(namePairsList));
        request.addParam("jsonver", MallRequest.sdkVersion);

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return FirstFlushSubmitOrderFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object reqObj, String errMsg, JSONObject result, boolean isOk) {
                if (isOk) {

                    FirstFlushSubmitOrderFragment.this.showLoading(false, false);
                    submitButton.setEnabled(true);
                    String orderno = JsonUtil.getString(result, "orderno");
                    String title = JsonUtil.getString(result, "title");
                    String payAmount = JsonUtil.getString(result, "pay_amount");
                    String qty = JsonUtil.getString(result, "qty");

                    // The host activity is finished first, then the payment page is started from
                    // this fragment with the order number and amount returned by the server.
                    FirstFlushSubmitOrderFragment.this.getActivity().finish();

                    PayForHomeOrderFragment.start(FirstFlushSubmitOrderFragment.this,
                            orderno, payAmount, PayForHomeOrderFragment.FROM_TYPE_2);
                } else {
                    FirstFlushSubmitOrderFragment.this.showLoading(false, false);
                    submitButton.setEnabled(true);
                    ToastUtil.show(getContext(), MallRequest.getMessage(result, errMsg, "未知错误"));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_buydd_submit_order:
                // Marked before any check, so even a submit that fails login or validation stops
                // the later back-press report.
                submitted = true;
                // Runs on every submit tap, not just on successful ones.
                reportStayTime();
                // False means the login screen was opened instead, so nothing else happens on this
                // tap.
                if (checkLogin(view)) {
                    if (validateInput()) {
                        reportSubmitClick();

                        String qq = qqEdit.getText().toString();
                        String phone = phoneEdit.getText().toString();
                        String message = messageEdit.getText().toString();

                        // QQ and phone pass through PasswordEncoder.encode before sending; the
                        // remark is sent as typed.
                        createOrder(PasswordEncoder.encode(qq), PasswordEncoder.encode(phone), message);
                    }
                }
                break;
            case R.id.linear_toprice:
                // The selector receives this fragment so it can write the chosen price back before
                // returning.
                SelectFirstFlushPriceFragment fragment = new SelectFirstFlushPriceFragment();
                fragment.setGameName(gameItem.gameName);
                fragment.setSubmitFragment(this);
                FragmentNavigator.gotoFragment(this, fragment, 0, false);
                break;
        }
    }

    private boolean validateInput() {
        boolean result = false;

        // The price label keeps its placeholder text until onVisibilityChanged fills it from a
        // chosen priceItem.
        String price = priceText.getText().toString();
        String qq = qqEdit.getText().toString();
        String phone = phoneEdit.getText().toString();

        // Checks run in order and only the first failure is shown; lengths are counted in
        // characters, so any 5-character QQ value or 11-character phone value passes.
        if (price.equals("未选择")) {
            ToastUtil.show(getContext(), "请选择充值额度！");
        } else if (qq.length() < 5) {
            ToastUtil.show(getContext(), "请输入可联系的QQ号！");
        } else if (phone.length() < 11) {
            ToastUtil.show(getContext(), "请正确输入11位手机号！");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Clears itself on its first result and returns false; checkLogin installs it only for views
     * other than the submit button.
     */
    ResultListener resultListener2 = new ResultListener() {
        @Override
        public boolean onResult(int reqCode, int resCode, Intent data) {
            setResultListener(null);
            return false;
        }
    };

    private boolean checkLogin(View view) {
        boolean result = false;

        int viewId = view.getId();
        // Views whose ids are listed here are exempt from the login check.
        int[] needCheckLoginList = new int[]{
                0
        };
        // R ids are never 0, so with only 0 listed, need stays true and every real view goes
        // through the login check.
        boolean need = true;
        for (int id : needCheckLoginList) {
            if (viewId == id) {
                need = false;
                break;
            }
        }

        if (need == false || AccountManager.getLoginManager().isLoggedIn()) {
            result = true;
        } else {
            // The submit button starts login without registering resultListener2.
            if (viewId != R.id.btn_buydd_submit_order) {
                setResultListener(resultListener2);
            }
            LoginActivity.start(getActivity(), this);
        }
        return result;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("提交订单");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int changeType) {
        setupTitleBar();

        // Runs each time the page becomes visible, which is how a price chosen on the selector
        // page appears here. Example: unitPrice 9.5 is shown as "¥ 9.50", and the total shows that
        // same unit price.
        if (priceItem != null) {
            unitPriceText.setVisibility(View.VISIBLE);
            totalPriceText.setVisibility(View.VISIBLE);
            titleText.setText(priceItem.title);
            priceText.setText("¥ " + String.format("%.2f", priceItem.unitPrice));
            unitPriceText.setText("价格： ¥ " + String.format("%.2f", priceItem.unitPrice));
            totalPriceText.setText("¥ " + String.format("%.2f", priceItem.unitPrice));
        } else {
            unitPriceText.setVisibility(View.GONE);
            totalPriceText.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the price selector after its product lookup; the value may be null if no lookup
     * has succeeded.
     */
    public void setProduct(ProductParam product) {
        this.product = product;
    }

    public void setGameItem(FirstFlushFragment.GameItem gameItem) {
        this.gameItem = gameItem;
    }

    public void setPriceItem(SelectFirstFlushPriceFragment.PriceItem priceItem) {
        this.priceItem = priceItem;
    }

}
