/*
 * Builds the order form for one seckill action and submits it as a coin order. createView reads
 * the SeckillActionInfo stored by setActionInfo to fill the labels. It then starts a BuyHelper
 * that loads coupons for the action's price. The coupon page opened from the extra-coupon row is
 * handed this fragment, and setCoupon, setCouponInfo and setMode store a chosen coupon.
 * onVisibilityChanged then shows or clears that choice and recomputes the total. Submitting
 * validates the four inputs, posts the order with any stored promoter data, and on success opens
 * the payment page with the returned order number and amount.
 */
package com.telralor.game.ui.seckillaction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.logic.order.model.OrderInfo;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.buy.BuyCouponFragment;
import com.telralor.game.ui.buy.BuyHelper;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.ui.playwithpartners.ShadowLayout;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * Order form for one seckill item, filled in from the SeckillActionInfo passed to
 * setActionInfo before the view is created, since initViews reads its fields at once.
 */
public class SeckillFillOrderFragment extends FragmentRoot implements View.OnClickListener{

    /**
     * Inflated layout; every findViewById in initViews goes through it, so it must be assigned
     * before initViews runs.
     */
    private View rootView;

    private EditText roleNameEdit;
    private EditText roleLevelEdit;
    private EditText phoneEdit;
    private EditText qqEdit;

    private TextView submitButton;

    /**
     * Must be non-null before createView: initViews, getTitle, loadPrices, updateTotalPrice,
     * addTgParams and submitOrder all dereference it.
     */
    private SeckillActionInfo action;
    /**
     * A fresh helper replaces this each time initCouponPicker runs (on create and on every mode-0
     * visibility change); the coupon page receives whichever instance is current.
     */
    private BuyHelper couponHelper;
    private TextView totalPriceText;
    private LinearLayout couponPriceLayout;
    private TextView couponTitleText;

    /**
     * Recomputed by updateTotalPrice as action price minus couponAmount, e.g. price "30" with a
     * 5.0 coupon gives 25.0.
     */
    float totalPrice = 0;
    float couponAmount = 0;
    /**
     * Null until setCoupon runs or a mode-0 visibility change resets it to ""; sent unchanged as
     * user_coupon_ids.
     */
    String couponId = null;
    private String couponTitle;
    /**
     * Read only by onVisibilityChanged: 1 applies the stored coupon, 0 resets coupon state, and
     * any other value leaves the form as it is.
     */
    private int mode;

    /**
     * 10 makes the coupon title show in place of the price row; it is reset to 0 only in the
     * mode-0 branch.
     */
    private int couponType;
    private LinearLayout extraCouponLayout;
    private TextView extraCouponText;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the inflated view is returned and attached by the caller.
        rootView = inflater.inflate(R.layout.fragment_seckill_fill_order, container, false);

        // initViews must come before initCouponPicker, because the coupon listener writes to
        // extraCouponLayout and extraCouponText, which initViews looks up.
        initViews();
        initTitleBar();
        initCouponPicker();


        return rootView;
    }

    /**
     * Configures and loads the helper, then registers a listener that enables the extra-coupon row
     * and resets its text when any coupon is available, and disables it otherwise; isAttached lets
     * the helper check that the view still exists.
     */
    public void initCouponPicker() {
        couponHelper = new BuyHelper(this);
        loadPrices();
        couponHelper.setListener(new BuyHelper.CouponListener() {
            @Override
            public boolean isAttached() {
                return isViewAlive();
            }

            @Override
            public void onCouponSelected(boolean anyoneAvailable, String couponId) {
                if (anyoneAvailable) {
                    extraCouponLayout.setEnabled(true);
                    extraCouponText.setText("未选择");
                } else {
                    extraCouponLayout.setEnabled(false);
                    extraCouponText.setText("无");
                }
            }
        });

    }

    private void loadPrices() {

        // Price, action and source are set before load so the coupon query uses them.
        couponHelper.setPrice(PriceUtil.toFloat(action.price));
        couponHelper.setActionInfo(action);
        couponHelper.setSource(1);
        couponHelper.load();
    }

    /**
     * Only stores the values; the label and total change on the next mode-1 visibility change.
     */
    public void setCoupon(String couponId, float couponAmount) {
        this.couponId = couponId;
        this.couponAmount = couponAmount;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private void initViews() {

        couponPriceLayout = (LinearLayout)rootView.findViewById(R.id.ll_couponprice);
        couponTitleText = (TextView) rootView.findViewById(R.id.tv_coupontitle);

        submitButton = (TextView) rootView.findViewById(R.id.btn_buydd_submit_order);
        submitButton.setOnClickListener(this);

        TextView tv = (TextView) rootView.findViewById(R.id.game_server_region_tv);
        // Plain string concatenation, so a null region or server shows as the text "null".
        tv.setText(action.region + "-" + action.server);

        roleNameEdit = (EditText) rootView.findViewById(R.id.edit_game_role_name);
        roleLevelEdit = (EditText) rootView.findViewById(R.id.edit_game_role_level);
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_game_phone);
        qqEdit = (EditText) rootView.findViewById(R.id.edit_game_qq);

        TextView bigTitleTV = (TextView) rootView.findViewById(R.id.game_bigtitle_tv);
        String title = this.getTitle();
        bigTitleTV.setText(title);

        TextView goodsTitleText = (TextView) rootView.findViewById(R.id.goods_title);
        goodsTitleText.setText(action.goodsTitle);

        TextView priceTV = (TextView) rootView.findViewById(R.id.goods_price);
        // Shows the price with two decimals, e.g. "30" becomes "30.00".
        String price = String.format("%.2f", PriceUtil.toFloat(action.price));
        priceTV.setText(price);

        totalPriceText = (TextView) rootView.findViewById(R.id.total_price_tv);
        // Needs totalPriceText, assigned just above; couponAmount is still 0 here, so the total
        // equals the price.
        updateTotalPrice();

        TextView planTimeTV = (TextView) rootView.findViewById(R.id.game_plantime_tv);
        planTimeTV.setText("商家承诺发货时间: " + action.deliveryMinutes + "分钟");

        LoadingImageView picImgView = (LoadingImageView) rootView.findViewById(R.id.pic_view);
        picImgView.displayImage3(action.imageUrl, false);

        ShadowLayout couponShadowLayout = (ShadowLayout) rootView.findViewById(R.id.shadow_coupon);
        // The shadow coupon block is hidden; coupons are chosen through the extra-coupon row below
        // instead.
        couponShadowLayout.setVisibility(View.GONE);

        extraCouponLayout = (LinearLayout) rootView.findViewById(R.id.extra_coupon);
        extraCouponLayout.setOnClickListener(this);
        extraCouponText = (TextView) rootView.findViewById(R.id.tv_extra_coupon_show);

    }

    /**
     * Joins gameName, region and server with dashes and skips null or empty parts, e.g. "G", "",
     * "S1" gives "G-S1".
     */
    String getTitle() {

        String title = "";
        String region = action.region;
        String server = action.server;
        title = joinWithDash(title, action.gameName);
        title = joinWithDash(title, region);
        title = joinWithDash(title, server);

        return title;

    }

    /**
     * Adds a dash only when the accumulated string is non-empty, so no dash leads: ("", "A") gives
     * "A", and ("A", "B") gives "A-B".
     */
    String joinWithDash(String oldStr, String partStr) {
        String newStr = oldStr;

        if (partStr == null || partStr.length() == 0) { return newStr; }

        if (newStr.length() > 0) { newStr += "-"; }
        newStr += partStr;


        return newStr;

    }


    /**
     * Builds a new TitleBar on each call; it runs on create and again on every visibility change,
     * so the bar is set up again whenever this page reappears.
     */
    private void initTitleBar() {
        TitleBar tb = new TitleBar(getActivity());

        tb.setTitle("提交订单");
        tb.showBackButton();
        tb.setSettingBackground(0);
        tb.setRightVisible(false);
    }


    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();

        // Shows the stored amount only when it is non-zero and an id is set; both branches
        // recompute the total so it matches couponAmount.
        if (mode == 1) {
            if (couponAmount != 0 && couponId != null){
                extraCouponText.setText("¥" + String.format("%.2f", couponAmount));
                updateTotalPrice();
            } else {
                extraCouponText.setText("未选择");
                updateTotalPrice();
            }
        } else if (mode == 0) {
            // Reloads the coupon list and clears the coupon state; couponId becomes "" rather than
            // null.
            initCouponPicker();
            couponId = "";
            couponAmount = 0;
            couponTitle = "";
            // Undoes the title-only display left by a type-10 coupon and brings back the price
            // row.
            if (couponType == 10){
                couponPriceLayout.setVisibility(View.VISIBLE);
                couponTitleText.setVisibility(View.GONE);
                couponType = 0;

            }
            updateTotalPrice();
        }

        // Runs after the amount update and decides whether the coupon title or the price row is
        // visible.
        if (mode == 1) {
            // coupon type 10 shows the coupon title instead of its price
            if (couponType == 10 && couponTitle!= null){

                couponPriceLayout.setVisibility(View.GONE);
                couponTitleText.setVisibility(View.VISIBLE);
                couponTitleText.setText(couponTitle);
            }else {
                couponPriceLayout.setVisibility(View.VISIBLE);
                couponTitleText.setVisibility(View.GONE);
            }
        }
    }


    private void updateTotalPrice() {
        // No lower bound is applied, e.g. price 9.90 with a 10.00 coupon displays "¥ -0.10".
        totalPrice = PriceUtil.toFloat(action.price) - couponAmount;
        totalPriceText.setText("¥ " + String.format("%.2f", totalPrice));

    }

    /**
     * Stores the action that the order form is built from. It must be
     * called before the view is created.
     */
    public void setActionInfo(SeckillActionInfo action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extra_coupon://使用优惠券
                // The coupon page receives the current helper and this fragment, and is opened
                // with mode 3.
                BuyCouponFragment buyCouponFragment = new BuyCouponFragment();
                buyCouponFragment.setCouponList(couponHelper);
                buyCouponFragment.setMode(3);
                buyCouponFragment.setSeckillFragment(this);
                FragmentNavigator.gotoFragment(this, buyCouponFragment, 0, false);
                break;

            case R.id.btn_buydd_submit_order:
                // Nothing is sent when any input check fails; validateInput has already shown the
                // reason.
                if (validateInput()) {
                    submitOrder();
                }
                break;

            default:
                break;
        }
    }

    protected void addTgParams(NamePairsList params){
        // Looks up stored tg data by game id and action id as a string. The trade key and code are
        // sent only when the key is non-empty, and timestamp must not be null.
        OrderInfo orderInfo = AccountManager.getOrderModel().getOrder(action.gameId, ""+action.actionId);
        // tg_id is added whenever a stored record exists, even when the trade key is empty.
        if(orderInfo != null){
            params.add("tg_id", orderInfo.promoterId);
            if(orderInfo.timestamp.length() > 0){
                params.add("tg_trade_key", orderInfo.timestamp);
                params.add("tg_trade_code", orderInfo.signature);
            }
        }
    }

    /**
     * Reads the four inputs, passes phone and QQ through PasswordEncoder.encode, and shows loading
     * before the request starts.
     */
    private void submitOrder() {
        String roleName = roleNameEdit.getText().toString();
        String roleLevel = roleLevelEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String qq = qqEdit.getText().toString();

        String phoneEncrypted = PasswordEncoder.encode(phone);
        String qqEncrypted = PasswordEncoder.encode(qq);

        showLoading(true, false);

        // 创建金币订单
        String url = String.format("%s/create_order/create_jinbi_order", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        NamePairsList params = new NamePairsList();
        params.add("dbno", action.dbno);

        // The amount sent is the raw action price, not the coupon-adjusted total; the coupon goes
        // separately as user_coupon_ids.
        params.add("user_buy_amount", action.price);
        params.add("user_buy_qty", "");
        params.add("phone", phoneEncrypted);
        params.add("qq", qqEncrypted);
        params.add("message", "");
        params.add("buyer_role_level", roleLevel);

	    params.add("user_coupon_ids", couponId);

        params.add("buyer_role", roleName);
        params.add("region", action.region);
        params.add("server", action.server);
        params.add("zhenying", "");
        params.add("game_os", "");

        // Promoter fields are added last, after all base fields.
        addTgParams(params);

        // The whole parameter list is serialised into a single jsondata field, sent together with
        // jsonver and an empty buy_func.
        String jsondataString = JsonUtil.toJson(params);
        request.addParam("jsondata", jsondataString);
        request.addParam("jsonver", MallRequest.sdkVersion);
        request.addParam("buy_func", "");
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public void onResult(Object orignalResponse, String content,
                                 JSONObject jsonResponse, boolean isSuccess) {
                // On success it reads orderno and pay_amount, finishes the activity and opens the
                // payment page; both branches hide loading, re-enable the button and show the
                // response message, or a fallback text.
                if (isSuccess) {
                    showLoading(false, false);
                    submitButton.setEnabled(true);

                    String orderno = JsonUtil.getString(jsonResponse, "orderno");
                    JsonUtil.getString(jsonResponse, "title");
                    String pay_amount = JsonUtil.getString(jsonResponse, "pay_amount");
                    JsonUtil.getString(jsonResponse, "qty");
                    getActivity().finish();
                    PayForHomeOrderFragment.start(SeckillFillOrderFragment.this, orderno, pay_amount, PayForHomeOrderFragment.FROM_TYPE_2);

                    final String tip = MallRequest.getMessage(jsonResponse, content, "成功");
                    ToastUtil.show(getActivity(), tip);
                } else {
                    showLoading(false, false);
                    submitButton.setEnabled(true);

                    final String tip = MallRequest.getMessage(jsonResponse, content, "wrong");
                    ToastUtil.show(getActivity(), tip);
                }
            }

            // Each time the request asks, this also hides loading and re-enables the button before
            // reporting whether the view is alive.
            @Override
            public boolean isAlive() {
                showLoading(false, false);
                submitButton.setEnabled(true);
                return isViewAlive();
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. Phone needs at
     * least 11 characters (a 10-digit "1380013800" is rejected, longer input passes). QQ needs at
     * least 5 characters, and role name and level must be non-empty.
     */
    private boolean validateInput() {
        String roleName = roleNameEdit.getText().toString();
        String roleLevel = roleLevelEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String qq = qqEdit.getText().toString();

        if (roleName.length() == 0) {
            ToastUtil.show(getContext(), "请输入角色昵称！");
            return false;
        }

        if (roleLevel.length() == 0) {
            ToastUtil.show(getContext(), "请输入角色等级！");
            return false;
        }

        if (phone.length() < 11) {
            ToastUtil.show(getContext(), "请正确输入11位手机号！");
            return false;
        }

        if (qq.length() < 5) {
            ToastUtil.show(getContext(), "请输入可联系的QQ号！");
            return false;
        }

        return true;
    }

    /**
     * Stores the title and type for the next mode-1 visibility change, which shows the title when
     * the type is 10.
     */
    public void setCouponInfo(String s, int couponType) {
        couponTitle = s;
        this.couponType = couponType;
    }
}
