/*
 * Order-confirmation screen that shows the chosen listing, collects the buyer's contact and role
 * details, and creates an order on the mall server. createContentView reads the game's flags, then
 * initViews uses buyInfo.saleType, the goods region/server/platform values and whether the game is
 * a category game to choose the rows, pickers, price and title to show, and computes the first
 * payable total. Coupons chosen on another screen come back through setCoupon, setCouponTitle and
 * setSubmitMode, and onVisibilityChanged applies or clears them and recomputes the total. Tapping
 * submit checks login, validates the fields for the sale type, then routes by buyFunc and saleType
 * to one order-creation request whose success callback finishes the activity and moves on to
 * payment or the order centre. Time spent on the page and submit taps are logged to two applog
 * endpoints.
 */
package com.telralor.game.ui.buy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.model.game.region.LoadCallback;
import com.telralor.game.model.game.region.ServerRegionData;
import com.telralor.game.model.game.region.ServerRegionManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.ProductParam;
import com.telralor.game.data.account.AccountData;
import com.telralor.game.model.user.AccountQuery;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.AutoCompleteController;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment2;
import com.telralor.game.ui.playwithpartners.ShadowLayout;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * goods, buyInfo, selectedValues, buyHelper, showLoading, getDiscountInfo and resetCoupons are not
 * declared here and come from the superclass chain. Every path in this class reads goods and
 * buyInfo, so both must be set before the view is created.
 */
public class BuyWPFragment extends BuyGoodsBaseFragment implements View.OnClickListener {
    /**
     * Shows payableTotal as "¥ " plus two decimals. Only updatePriceTotal writes it, and it is
     * assigned only when priceConfig is non-null in initViews.
     */
    TextView totalPriceView;

    /**
     * Holds the selected coupon amount, or "未选择" when coupons exist but none is chosen, or "无"
     * when none are available.
     */
    private TextView couponValueView;
    /**
     * couponPriceLayout and couponTitleView swap visibility: a coupon of type 10 with a title
     * shows the title in place of the price layout. couponRow is the tappable row that opens the
     * coupon list.
     */
    private LinearLayout couponPriceLayout, couponRow;
    private TextView couponTitleView;
    View rootView;
    private TextView submitButton;

    /**
     * accountEdit is read for saleType 4 only; roleLevelEdit is checked only outside saleTypes 3
     * and 4, although its text is still passed on for the others.
     */
    private EditText roleNameEdit, roleLevelEdit, phoneEdit, qqEdit, messageEdit, occupationEdit, accountEdit;

    /**
     * regionInput and serverInput serve account sales (saleType 3) of ordinary games whose region
     * or server is open; platformInput and accountTypeInput serve the same sales for category
     * games.
     */
    private SuperAutoComplete regionInput, serverInput, platformInput, accountTypeInput;

    /**
     * regionName, serverName and gameOs are filled from selectedValues only inside
     * buildSellerTitle and buildRegionTitle, so they stay null unless initViews took the branch
     * that calls those builders. The recharge and Shougou submits send them as region, server and
     * game_os.
     */
    private String regionName;
    private String serverName;
    private String gameOs;
    /**
     * Both are copied from selectedValues by buildRegionTitle and are otherwise null.
     */
    private String totalQtyOption;
    private String buyAmountOption;
    /**
     * Set through setPriceAndTotal and sent as total_qty by submitChongzhiOrder.
     */
    private String totalQtyText;
    /**
     * Read from GameTypes in createContentView before initViews runs, because initViews,
     * validateInput and submitAccOrder branch on isSpecialGame.
     */
    private boolean isSpecialGame, isFixedPrice, isNegotiable;
    /**
     * Wall-clock start of the stay timer, taken when the content view is created; logStayTime
     * measures from it.
     */
    private long startTime;

    /**
     * The two fixed platform choices offered in platformInput when a category game's goods.gameOs
     * is "全部".
     */
    private String[] platformOptions = new String[]{"苹果系统", "安卓系统"};
    /**
     * Reused buffer of region titles for accountTypeInput; initViews clears it before refilling so
     * the titles are not duplicated.
     */
    private ArrayList<String> regionNames = new ArrayList<>();

    /**
     * goods cast to GoldenInfo in initViews. When it is null, the whole second half of initViews
     * is skipped, including wiring the submit button and the first total.
     */
    private GoodsInfo.GoldenInfo priceConfig;
    private String couponTitle;
    /**
     * Type code set with couponTitle through setCouponTitle; the value 10 switches the coupon row
     * to show the title, and mode 0 in onVisibilityChanged resets it to 0.
     */
    private int couponType;
    /**
     * Recharge price set through setPriceAndTotal. For saleType 4 it is both the shown price and
     * the base of payableTotal, so it must be set before the view is created or it shows as 0.00.
     */
    private float salePrice;
    /**
     * buyAmount and buyQty are set by their setters and read only by submitJinbiOrder, which
     * prefers a non-empty buyQty over buyAmount.
     */
    private String buyAmount;
    private String buyQty;
    /**
     * Container that showPulldownFields appends one inflated row to for each extra property.
     */
    private LinearLayout pulldownContainer;
    /**
     * Kept from createContentView because showPulldownFields inflates rows later and has no
     * inflater of its own.
     */
    private LayoutInflater inflater;
    private BuyPulldownInfo pulldownData;
    private ShadowLayout couponShadow;

    /**
     * Builds the page in a fixed order: inflate, start the stay timer, warm the autocomplete
     * source, read the game's flags, then set up the title, views, extra data and back-press hook.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with no parent, so the root's layout params come from the container that later
        // receives it.
        rootView = inflater.inflate(R.layout.buy_goods, null);
        startTime = System.currentTimeMillis();

        // goods.subValue is the game key used throughout this class: for GameTypes here, for
        // ServerRegionManager, for the role query and as the "game" log and order parameter.
        GameTypes gameTypes = AccountManager.getGameDataManager().getGame(goods.subValue);
        /*
        * 该处提前加入自动补全
        * */
        new AutoCompleteController()
                .setSource(new LoadCallback() {
                    @Override
                    public boolean isAvailable() {
                        // The source is kept only while the fragment's view is alive, so a result
                        // that arrives after the page is gone is not used.
                        return isViewAlive();
                    }

                    @Override
                    public void onResult(Object tag, boolean cancelled) {
                    }
                }, goods.subValue);

        // These flags must be read before initViews below, since it picks layouts from
        // isSpecialGame.
        isFixedPrice = gameTypes.isFixedPrice();
        isNegotiable = gameTypes.isNegotiable();
        isSpecialGame = GameTypes.isCategoryGame(goods.subValue);

        initTitleBar();
        initViews();
        loadExtraInfo();
        // Registered last so the back-press hook logs stay time only once the page is fully built.
        registerExitCheck();

        return rootView;
    }

    /**
     * Hooks back presses so a user who leaves without submitting still gets a stay-time log entry.
     */
    private void registerExitCheck() {
        setBackPressInterceptor(true, new CommonFragmentActivity.BackPressListener() {
            @Override
            public boolean interceptBackPress() {
                // onClick sets submitClicked and logs before submitting, so this check keeps a
                // later back press from logging the same visit a second time.
                if (!BuyWPFragment.this.submitClicked) {
                    logStayTime();
                }
                // Returning false reports the press as not handled, so normal back navigation
                // still happens after the log call.
                return false;
            }
        });
    }

    /**
     * Converts elapsed milliseconds to seconds rounded to two decimals. For example 2345 ms gives
     * 2.345 s, Math.round(234.5) gives 235, and 235 / 100f gives 2.35.
     */
    private void logStayTime() {
        float fTime = System.currentTimeMillis() - this.startTime;
        fTime /= 1000;

        fTime = Math.round(fTime * 100) / 100f;

        // Visits of about one second or less are not logged; a rounded 1.00 fails this test while
        // 1.01 passes. The small margin keeps float error from letting exactly 1.00 through.
        if (fTime - 1 >= 0.000001) {
            String spanString = "" + fTime;
            logExitViewProduct(spanString);
        }
    }

    /**
     * Sends the game, sale type, stay time in seconds and this class's name to the exit-view log
     * endpoint.
     */
    private void logExitViewProduct(String spanString) {
        String url = String.format("%s/applog/log_exit_view_product", com.telralor.game.api.MallRequest.apiUrl);
        final com.telralor.game.api.MallRequest req = new com.telralor.game.api.MallRequest(url, 0);

        req.addParam("game", goods.subValue);
        req.addParam("sale_type", "" + buyInfo.saleType);
        req.addParam("stay_time", spanString);

        req.addParam("page_name", this.getClass().getName());

        // Sent with no listener, so the result of the log call is ignored and nothing on the page
        // waits for it.
        req.execute((ActionListener) null);
    }

    /**
     * Called from onClick only after the login check and validateInput both pass, so it counts
     * taps that go on to create an order.
     */
    private void logSubmitOrderClick() {
        String url = String.format("%s/applog/log_click_submit_order", com.telralor.game.api.MallRequest.apiUrl);
        final com.telralor.game.api.MallRequest req = new com.telralor.game.api.MallRequest(url, 0);

        req.addParam("game", goods.subValue);
        req.addParam("sale_type", "" + buyInfo.saleType);

        req.addParam("page_name", this.getClass().getName());

        req.execute((ActionListener) null);
    }

    /**
     * Creates a gold-type order for sale types other than 2, 3 and 4 when buyFunc is not
     * ShougouJB. Region, server and game_os come from goods, and the faction comes from
     * selectedValues.
     */
    private void submitJinbiOrder(String roleName, String roleLevel, final String occupation, final String phone, final String qq, final String messageText, final float balance) {
        // The loading indicator is shown before the request; both callback branches and isAlive
        // hide it again.
        showLoading(true, false);
        final BuyWPFragment that = this;
        String url = String.format("%s/create_order/create_jinbi_order", com.telralor.game.api.MallRequest.apiUrl);
        final com.telralor.game.api.MallRequest req = new com.telralor.game.api.MallRequest(url, 1);

        NamePairsList params = new NamePairsList();
        params.add("dbno", goods.code);
        String buyFunc = buyInfo.buyFunc;
        // For "BuyMallJB" or "BuyJB" the buyer's own quantity wins: buyQty "500" sends
        // user_buy_qty=500, and an empty or null buyQty sends user_buy_amount from buyAmount. Any
        // other buyFunc sends goods.displayName as the amount.
        if (buyFunc.equals("BuyMallJB") || buyFunc.equals("BuyJB")) {
            if (buyQty != null && buyQty.length() != 0) {
                params.add("user_buy_qty", buyQty);
            } else {
                params.add("user_buy_amount", buyAmount);
            }
        } else {
            params.add("user_buy_amount", goods.displayName);
        }

        params.add("phone", phone);
        params.add("qq", qq);
        params.add("message", messageText);
        params.add("buyer_role_level", roleLevel);
        // couponIds is null until setCoupon runs, and "" after onVisibilityChanged clears it in
        // mode 0.
        params.add("user_coupon_ids", couponIds);
        params.add("buyer_role", roleName);
        params.add("region", goods.region);
        params.add("server", goods.server);
        params.add("zhenying", selectedValues.getValue("seller_zhenying"));
        params.add("game_os", goods.gameOs);

        // The signature is added once every order field is in the list; the list is then
        // serialised as the jsondata field, and buy_func and jsonver travel as separate fields.
        com.telralor.game.api.MallRequest.addSignature(params);
        req.addParam("jsondata", JsonUtil.toJson(params));
        req.addParam("jsonver", com.telralor.game.api.MallRequest.sdkVersion);
        req.addParam("buy_func", buyInfo.buyFunc);

        req.execute(new com.telralor.game.api.MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String message, JSONObject response, boolean success) {
                // In this callback the success flag marks a successful creation: this branch
                // reads the order number and moves to payment, while the other branch shows an
                // error.
                if (success) {
                    that.showLoading(false, false);
                    submitButton.setEnabled(true);
                    // submitMode 0 makes onVisibilityChanged clear the coupon selection when this
                    // fragment is shown again.
                    that.submitMode = 0;
                    String orderno = JsonUtil.getString(response, "orderno");
                    String title = JsonUtil.getString(response, "title");
                    String pay_amount = JsonUtil.getString(response, "pay_amount");
                    String qty = JsonUtil.getString(response, "qty");
                    // The activity is finished before the payment page starts, so Back from
                    // payment does not return to this form.
                    getActivity().finish();
                    PayForHomeOrderFragment.start(BuyWPFragment.this, orderno,pay_amount, PayForHomeOrderFragment.FROM_TYPE_2);
                    // The toast text comes from getMessage with "成功" as the fallback, and the
                    // failure branch below uses "wrong" as its fallback.
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "成功");
                    ToastUtil.show(BuyWPFragment.this.getActivity(), message);
                } else {
                    that.showLoading(false, false);
                    submitButton.setEnabled(true);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "wrong");
                    ToastUtil.show(BuyWPFragment.this.getActivity(), message);
                }
            }

            // This isAlive also hides the loading indicator and re-enables the submit button every
            // time it is called, then reports whether the view is still alive.
            @Override
            public boolean isAlive() {
                that.showLoading(false, false);
                submitButton.setEnabled(true);
                return that.isViewAlive();
            }
        });
    }

    /**
     * Used whenever buyFunc is "ShougouJB", ahead of any saleType check in onClick. The listing
     * fields are taken from goods (description as sgno, weight as equiv_price, valueText as
     * sg_qty), and region, server and game_os come from the fields the title builders fill.
     */
    private void submitShougouOrder(String roleName, String roleLevel, final String occupation, final String phone, final String qq, final String messageText, final float balance) {
        final BuyWPFragment that = this;
        showLoading(true, false);

        String url = String.format("%s/shougou/create_order", com.telralor.game.api.MallRequest.apiUrl);
        final com.telralor.game.api.MallRequest req = new com.telralor.game.api.MallRequest(url, 1);

        NamePairsList params = new NamePairsList();
        params.add("sgno", goods.description);
        params.add("unit_name", goods.unit);
        params.add("equiv_price", goods.weight);
        params.add("sg_qty", goods.valueText);
        // amount is the payable total computed by updatePriceTotal, sent as the float's default
        // string form.
        params.add("amount", "" + balance);

        params.add("phone", phone);
        params.add("qq", qq);
        params.add("message", messageText);
        params.add("buyer_role_level", roleLevel);
        // Common parameters are added after the goods and contact fields; the coupon, role and
        // location fields follow, all before the signature.
        com.telralor.game.api.MallRequest.addCommonParams(params);
        params.add("user_coupon_ids", couponIds);
        params.add("buyer_role", roleName);

        params.add("region", regionName);
        params.add("server", serverName);
        params.add("zhenying", selectedValues.getValue("seller_zhenying"));
        params.add("game_os", gameOs);

        com.telralor.game.api.MallRequest.addSignature(params);
        req.addParam("jsondata", JsonUtil.toJson(params));
        req.addParam("jsonver", com.telralor.game.api.MallRequest.sdkVersion);
        req.addParam("buy_func", buyInfo.buyFunc);

        req.execute(new com.telralor.game.api.MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String message, JSONObject response, boolean success) {
                // Loading is hidden and the button re-enabled up front, so both outcomes leave the
                // form usable again.
                that.showLoading(false, false);
                submitButton.setEnabled(true);
                if (success) {
                    that.showLoading(false, false);
                    that.submitMode = 0;

                    String orderId = JsonUtil.getString(response, "orderno");
                    String payAmount = JsonUtil.getString(response, "pay_amount");
                    // On success the activity finishes and the order centre opens on the
                    // unpaid-orders tab instead of the payment page.
                    getActivity().finish();
                    Intent i = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment2.class.getName());
                    i.putExtra(MyOrderCentreFragment2.pageTypeKey, MyOrderCentreFragment2.typeObligation);
                    startActivity(i);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "成功");
                    ToastUtil.show(BuyWPFragment.this.getActivity(), message);
                } else {
                    that.showLoading(false, false);
                    submitButton.setEnabled(true);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "wrong");
                    ToastUtil.show(BuyWPFragment.this.getActivity(), message);
                }
            }

            // Unlike the other submits, this isAlive only reports view liveness and leaves the
            // loading state and button alone.
            @Override
            public boolean isAlive() {
                return that.isViewAlive();
            }
        });
    }

    private void submitShougouDsOrder(String roleName, String roleLevel, final String occupation, final String phone, final String qq, final String messageText, final float balance) {
        showLoading(true, false);
        final BuyWPFragment that = this;

        String url = String.format("%s/shougou/create_order", com.telralor.game.api.MallRequest.apiUrl);
        final com.telralor.game.api.MallRequest req = new com.telralor.game.api.MallRequest(url, 1);

        NamePairsList params = new NamePairsList();
        params.add("sgno", goods.description);
        params.add("unit_name", goods.unit);
        params.add("equiv_price", goods.weight);

        String buyFunc = buyInfo.buyFunc;
        if (buyFunc.equals("BuyMallDS") || buyFunc.equals("BuyDS")) {
            if (totalQtyOption != null) {
                params.add("total_qty", totalQtyOption);
            } else {
                int amount = (int) (PriceUtil.toFloat(priceConfig.goldenValue) * PriceUtil.toFloat(buyAmountOption) * 100);
                amount = (int) Math.ceil(amount / 100.0);
                params.add("total_qty", "" + amount);
            }
        } else {
            if (buyFunc.equals("BuyBuyerDS")) {
                int amount = (int) (PriceUtil.toFloat(priceConfig.goldenValue) * PriceUtil.toFloat(goods.displayName) * 100);
                amount = (int) Math.ceil(amount / 100.0);
                params.add("total_qty", "" + amount);
            }
        }
        params.add("amount", "" + balance);
        params.add("phone", phone);
        params.add("qq", qq);
        params.add("message", messageText);
        params.add("buyer_role_level", roleLevel);
        com.telralor.game.api.MallRequest.addCommonParams(params);
        params.add("user_coupon_ids", couponIds);
        params.add("buyer_role", roleName);

        params.add("region", regionName);
        params.add("server", serverName);
        params.add("zhenying", selectedValues.getValue("seller_zhenying"));
        params.add("game_os", gameOs);

        com.telralor.game.api.MallRequest.addSignature(params);
        req.addParam("jsondata", JsonUtil.toJson(params));
        req.addParam("jsonver", com.telralor.game.api.MallRequest.sdkVersion);
        req.addParam("buy_func", buyInfo.buyFunc);

        req.execute(new com.telralor.game.api.MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String message, JSONObject response, boolean success) {
                that.showLoading(false, false);
                submitButton.setEnabled(true);
                if (success) {
                    that.showLoading(false, false);
                    that.submitMode = 0;
                    String orderno = JsonUtil.getString(response, "orderno");
                    String pay_amount = JsonUtil.getString(response, "pay_amount");
                    getActivity().finish();
                    PayForHomeOrderFragment.start(BuyWPFragment.this, orderno,pay_amount, PayForHomeOrderFragment.FROM_TYPE_2);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "成功");
                    ToastUtil.show(BuyWPFragment.this.getActivity(), message);
                } else {
                    that.showLoading(false, false);
                    submitButton.setEnabled(true);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "wrong");
                    ToastUtil.show(BuyWPFragment.this.getActivity(), message);
                }
            }

            @Override
            public boolean isAlive() {
                return that.isViewAlive();
            }
        });
    }

    /**
     * Creates a recharge order for saleType 4. userId is the game-account text from accountEdit,
     * sent as game_account; no role name is required for this sale type, although one is still
     * passed.
     */
    private void submitChongzhiOrder(String userId, final String roleName, final String roleLevel, final String occupation, final String phone, final String qq, final String messageText, final float balance) {
        showLoading(true, false);
        final BuyWPFragment that = this;
        String url = String.format("%s/create_order/create_chongzhi_order", com.telralor.game.api.MallRequest.apiUrl);
        final com.telralor.game.api.MallRequest req = new com.telralor.game.api.MallRequest(url, 1);

        NamePairsList params = new NamePairsList();
        params.add("dbno", goods.code);

        params.add("phone", phone);
        params.add("qq", qq);
        params.add("message", messageText);
        params.add("buyer_role_level", roleLevel);
        params.add("user_coupon_ids", couponIds);
        params.add("buyer_role", roleName);
        params.add("region", regionName);
        params.add("server", serverName);
        params.add("zhenying", selectedValues.getValue("seller_zhenying"));
        params.add("game_os", gameOs);
        // total_qty and sale_amount come from setPriceAndTotal rather than from goods, so the
        // caller that opened this page must have set them.
        params.add("game_account", userId);
        params.add("total_qty", totalQtyText);
        // sale_amount is salePrice formatted by PriceUtil, while amount below is the
        // coupon-adjusted payable total.
        params.add("sale_amount", PriceUtil.formatPrice(salePrice, false));
        params.add("amount", "" + balance);
        com.telralor.game.api.MallRequest.addCommonParams(params);

        String buyFunc = buyInfo.buyFunc;

        com.telralor.game.api.MallRequest.addSignature(params);
        req.addParam("jsondata", JsonUtil.toJson(params));
        req.addParam("jsonver", com.telralor.game.api.MallRequest.sdkVersion);
        req.addParam("buy_func", buyInfo.buyFunc);

        req.execute(new com.telralor.game.api.MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String message, JSONObject response, boolean success) {
                // Success clears submitMode so a return to this page drops the used coupon, then
                // finishes the activity and starts the payment page with the returned order number
                // and pay amount.
                if (success) {
                    that.showLoading(false, false);
                    submitButton.setEnabled(true);
                    that.submitMode = 0;
                    String orderno = JsonUtil.getString(response, "orderno");
                    String title = JsonUtil.getString(response, "title");
                    String pay_amount = JsonUtil.getString(response, "pay_amount");
                    String qty = JsonUtil.getString(response, "qty");
                    that.getActivity().finish();
                    PayForHomeOrderFragment.start(BuyWPFragment.this, orderno,pay_amount, PayForHomeOrderFragment.FROM_TYPE_2);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "成功");
                    ToastUtil.show(that.getActivity(), message);
                } else {
                    that.showLoading(false, false);
                    submitButton.setEnabled(true);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "wrong");
                    ToastUtil.show(that.getActivity(), message);
                }
            }

            // As in the gold order, consulting isAlive hides loading and re-enables the button
            // before returning liveness.
            @Override
            public boolean isAlive() {
                that.showLoading(false, false);
                submitButton.setEnabled(true);
                return that.isViewAlive();
            }
        });
    }

    /**
     * Creates a single-item order for saleType 2. The item is fixed to total_qty "1", and
     * goods.plainText serves as both sale_amount and unit_price.
     */
    private void submitWpOrder(String roleName, final String roleLevel, final String occupation, final String phone, final String qq, final String messageText, final float balance) {
        showLoading(true, false);
        final BuyWPFragment that = this;
        String url = String.format("%s/create_order/create_wp_order", com.telralor.game.api.MallRequest.apiUrl);
        final com.telralor.game.api.MallRequest req = new com.telralor.game.api.MallRequest(url, 1);

        NamePairsList params = new NamePairsList();
        params.add("dbno", goods.code);
        params.add("phone", phone);
        params.add("qq", qq);
        params.add("message", messageText);
        params.add("buyer_role_level", roleLevel);
        params.add("user_coupon_ids", couponIds);
        params.add("buyer_role", roleName);

        // Location comes from the listing itself, not from the pickers, since this sale type shows
        // the listing's fixed region row.
        params.add("region", goods.region);
        params.add("server", goods.server);
        params.add("zhenying", selectedValues.getValue("seller_zhenying"));
        params.add("game", goods.subValue);
        params.add("game_os", goods.gameOs);
        params.add("total_qty", "1");
        params.add("sale_amount", goods.plainText);
        params.add("amount", "" + balance);
        params.add("unit_price", goods.plainText);
        com.telralor.game.api.MallRequest.addCommonParams(params);

        String buyFunc = buyInfo.buyFunc;

        com.telralor.game.api.MallRequest.addSignature(params);
        req.addParam("jsondata", JsonUtil.toJson(params));
        req.addParam("jsonver", com.telralor.game.api.MallRequest.sdkVersion);
        req.addParam("buy_func", buyInfo.buyFunc);

        // Same result handling as the other order creators: success starts
        // PayForHomeOrderFragment, failure shows the server message or "wrong".
        req.execute(new com.telralor.game.api.MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String message, JSONObject response, boolean success) {
                if (success) {
                    that.showLoading(false, false);
                    submitButton.setEnabled(true);
                    that.submitMode = 0;

                    String orderno = JsonUtil.getString(response, "orderno");
                    String title = JsonUtil.getString(response, "title");
                    String pay_amount = JsonUtil.getString(response, "pay_amount");
                    String qty = JsonUtil.getString(response, "qty");
                    that.getActivity().finish();
                    PayForHomeOrderFragment.start(BuyWPFragment.this, orderno,pay_amount, PayForHomeOrderFragment.FROM_TYPE_2);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "成功");
                    ToastUtil.show(that.getActivity(), message);
                } else {
                    that.showLoading(false, false);
                    submitButton.setEnabled(true);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "wrong");
                    ToastUtil.show(that.getActivity(), message);
                }
            }

            @Override
            public boolean isAlive() {
                that.showLoading(false, false);
                submitButton.setEnabled(true);
                return that.isViewAlive();
            }
        });
    }

    /**
     * Creates an account order for saleType 3. The region, server and game_os sent depend on which
     * of the listing's values are open, and follow the same cases initViews uses to show pickers
     * and validateInput uses to require them.
     */
    private void submitAccOrder(String roleName, final String occupation, final String phone, final String qq, final String messageText, final float balance) {
        showLoading(true, false);
        final BuyWPFragment that = this;
        String url = String.format("%s/create_order/create_acc_order", com.telralor.game.api.MallRequest.apiUrl);
        final com.telralor.game.api.MallRequest req = new com.telralor.game.api.MallRequest(url, 1);

        NamePairsList params = new NamePairsList();
        params.add("dbno", goods.code);
        params.add("phone", phone);
        params.add("qq", qq);
        params.add("message", messageText);

        // 如果是账号模块:参照传递条件确定服务器信息
        if (buyInfo.saleType == 3){
            //判断是否为特殊类型的游戏
            if (!isSpecialGame){
                // Ordinary game: server "全服" with region "全区" takes both values from the pickers;
                // "全服" with a named region keeps goods.region and takes only the server from the
                // picker; server "全部" takes both from the pickers; any other server uses the
                // listing's own values.
                if (goods.server.equals("全服")) {
                    if(goods.region.equals("全区")) {
                        params.add("region", regionInput.getText().toString());
                        params.add("server", serverInput.getText().toString());
                        params.add("game_os", goods.gameOs);
                    }else{
                        params.add("region", goods.region);
                        params.add("server", serverInput.getText().toString());
                        params.add("game_os", goods.gameOs);
                    }
                }else if(goods.server.equals("全部")){
                    //都是自己选择
                    params.add("region", regionInput.getText().toString());
                    params.add("server", serverInput.getText().toString());
                    params.add("game_os", goods.gameOs);
                }else{
                    params.add("region", goods.region);
                    params.add("server", goods.server);
                    params.add("game_os", goods.gameOs);
                }
            }else{
                //特殊游戏
                if (!goods.gameOs.equals("全部")){
                    if (!goods.region.equals("全部")){
                        params.add("region", goods.region);
                        params.add("server", goods.server);
                        params.add("game_os", goods.gameOs);
                    }else{
                        params.add("game_os", goods.gameOs);
                        params.add("region", accountTypeInput.getText().toString());
                        params.add("server", goods.server);
                    }
                }else{
                    if (!goods.region.equals("全部")){
                        params.add("game_os", platformInput.getText().toString());
                        params.add("region", goods.region);
                        params.add("server", goods.server);
                    }else{
                        params.add("game_os", platformInput.getText().toString());
                        params.add("region", accountTypeInput.getText().toString());
                        params.add("server", goods.server);
                    }
                }
            }
        }else{
            params.add("region", goods.region);
            params.add("server", goods.server);
            params.add("game_os", goods.gameOs);
        }


        // The faction here comes from the listing's own zhenying, whereas the other order creators
        // read seller_zhenying from selectedValues.
        params.add("zhenying", goods.zhenying);
        com.telralor.game.api.MallRequest.addCommonParams(params);


        // Account orders carry no buyer_role_level, so roleLevel is not a parameter of this
        // method; roleName here is the receiver typed in the relabelled role field.
        params.add("buyer_role", roleName);
        params.add("game", goods.subValue);
        params.add("unit_price", goods.plainText);
        params.add("user_coupon_ids", couponIds);
        // Like the single-item order, one account is bought at goods.plainText, and amount carries
        // the coupon-adjusted total.
        params.add("total_qty", "1");
        params.add("sale_amount", goods.plainText);
        params.add("amount", "" + balance);
        params.add("e_mail","");
        String buyFunc = buyInfo.buyFunc;

        com.telralor.game.api.MallRequest.addSignature(params);
        req.addParam("jsondata", JsonUtil.toJson(params));
        req.addParam("jsonver", com.telralor.game.api.MallRequest.sdkVersion);
        req.addParam("buy_func", buyInfo.buyFunc);

        // Success resets submitMode, finishes the activity and starts PayForHomeOrderFragment;
        // failure toasts the server message or "wrong".
        req.execute(new com.telralor.game.api.MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String message, JSONObject response, boolean success) {
                if (success) {
                    that.showLoading(false, false);
                    submitButton.setEnabled(true);
                    that.submitMode = 0;

                    String orderno = JsonUtil.getString(response, "orderno");
                    String title = JsonUtil.getString(response, "title");
                    String pay_amount = JsonUtil.getString(response, "pay_amount");
                    String qty = JsonUtil.getString(response, "qty");
                    that.getActivity().finish();
                    PayForHomeOrderFragment.start(BuyWPFragment.this, orderno,pay_amount, PayForHomeOrderFragment.FROM_TYPE_2);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "成功");
                    ToastUtil.show(that.getActivity(), message);
                } else {
                    that.showLoading(false, false);
                    submitButton.setEnabled(true);
                    message = com.telralor.game.api.MallRequest.getMessage(response, message, "wrong");
                    ToastUtil.show(that.getActivity(), message);
                }
            }

            // Calling isAlive hides loading and re-enables the button before the liveness result
            // is returned.
            @Override
            public boolean isAlive() {
                that.showLoading(false, false);
                submitButton.setEnabled(true);
                return that.isViewAlive();
            }
        });
    }

    /**
     * Builds a TitleBar with the title "提交订单", a back button and a hidden right side; it is called
     * again each time the page becomes visible.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = new TitleBar(this.getActivity());
        mTitleBar.setTitle("提交订单");
        mTitleBar.showBackButton();
        mTitleBar.setRightVisible(false);
    }

    /**
     * Status 0 is the only status handled; other status values do nothing. On it the title is
     * rebuilt, the submit button re-enabled, and coupons applied or cleared according to
     * submitMode.
     */
    @Override
    public void onVisibilityChanged(int status) {
        if (status == 0) {
            initTitleBar();
            this.submitButton.setEnabled(true);
            // Mode 1 displays whatever setCoupon and setCouponTitle stored, and mode 0 (the
            // field's initial value and the value set after a successful order) clears it. Other
            // modes leave the coupon views untouched.
            if (submitMode == 1) {
                // A coupon is shown only when both an amount and ids exist: amount 5 gives
                // "¥5.00", and an amount of 0 or null ids falls back to "未选择". Both paths
                // recompute the total.
                if (couponAmount != 0 && couponIds != null) {
                    couponValueView.setText("¥" + String.format("%.2f", couponAmount));
                    updatePriceTotal();
                } else {
                    couponValueView.setText("未选择");
                    updatePriceTotal();
                }
                // A type-10 coupon with a title replaces the price layout with the title text; any
                // other coupon restores the price layout.
                if (couponType == 10 && couponTitle != null) {
                    couponPriceLayout.setVisibility(View.GONE);
                    couponTitleView.setVisibility(View.VISIBLE);
                    couponTitleView.setText(couponTitle);
                } else {
                    couponPriceLayout.setVisibility(View.VISIBLE);
                    couponTitleView.setVisibility(View.GONE);
                }
            } else if (submitMode == 0) {
                // Clears the superclass's coupon state and then the local ids, amount and title,
                // so updatePriceTotal below no longer subtracts a coupon.
                resetCoupons();
                couponIds = "";
                couponAmount = 0;
                couponTitle = "";
                //clear coupon view
                if (couponType == 10) {
                    couponPriceLayout.setVisibility(View.VISIBLE);
                    couponTitleView.setVisibility(View.GONE);
                    couponType = 0;
                }
                updatePriceTotal();
            }
        }
    }

    /**
     * Builds the page from buyInfo.saleType and the listing: first the region/server pickers for
     * account sales, then visibility of the fixed rows, prices, titles, discount and role prefill.
     * The second part runs only when the goods cast to GoldenInfo succeeds.
     */
    private void initViews() {
        couponPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_couponprice);
        couponTitleView = (TextView) rootView.findViewById(R.id.tv_coupontitle);

        LinearLayout allServerLayout = (LinearLayout) rootView.findViewById(R.id.ll_account_allserver);
        regionInput = (SuperAutoComplete) rootView.findViewById(R.id.game_all_region_tv);
        serverInput = (SuperAutoComplete) rootView.findViewById(R.id.game_all_server_tv);

        LinearLayout allServerShouYou = (LinearLayout) rootView.findViewById(R.id.ll_account_allserve_shouyou);
        platformInput = (SuperAutoComplete) rootView.findViewById(R.id.game_all_pingtai_tv);
        accountTypeInput = (SuperAutoComplete) rootView.findViewById(R.id.game_all_zhanghao_tv);

        // Cached region/server data for this game; the account-sale branches below read region
        // titles and per-region server lists from it.
        ServerRegionData data = ServerRegionManager.getInstance().getData(goods.subValue);
        //show不同的布局
        if (buyInfo.saleType == 3) {
            //判断是否为特殊类型的游戏
            if (!isSpecialGame) {
                // Ordinary game, account sale: "全服" with "全区", or server "全部", opens both pickers.
                // "全服" under a named region fixes the region text and offers only that region's
                // servers.
                if (goods.server.equals("全服")) {
                    if (goods.region.equals("全区")) {
                        initAllRegionPicker();
                    } else {
                        regionInput.setText(goods.region);
                        ServerRegionData.RegionItem regionItem = data.getRegion(goods.region);
                        if (regionItem != null) {
                            int count = regionItem.getServerCount();
                            // Server names and ids are copied into two arrays of the same count,
                            // so suggestion i and id i describe the same server.
                            String[] serverStrings = new String[count];
                            /*获取各个服务器*/
                            regionItem.getServerNames().toArray(serverStrings);
                            String[] ids = new String[count];
                            regionItem.getServerIds().toArray(ids);
                            serverInput.setSuggestions(serverStrings, ids);
                            serverInput.clearKeyListener();
                        }
                    }
                } else if (goods.server.equals("全部")) {
                    //都是自己选择
                    initAllRegionPicker();
                }
            } else {
                //特殊游戏
                if (goods.gameOs.equals("全部")) {
                    if (!goods.region.equals("全部")) {
                        accountTypeInput.clearKeyListener();
                        platformInput.clearKeyListener();
                        platformInput.setSuggestions(platformOptions, null);
                        accountTypeInput.setText(goods.region);
                    } else {
                        accountTypeInput.clearKeyListener();
                        platformInput.clearKeyListener();
                        platformInput.setSuggestions(platformOptions, null);
                        ArrayList<ServerRegionData.RegionItem> regionItems = data.getRegions();
                        if (regionItems != null) {
                            regionNames.clear();
                            int regionCount = regionItems.size();
                            // Titles are added at index k in region order, so the suggestion list
                            // mirrors the order of data.getRegions().
                            for (int k = 0; k < regionCount; ++k) {
                                ServerRegionData.RegionItem region = regionItems.get(k);
                                String regionName = region.getTitle();
                                regionNames.add(k, regionName);
                            }
                            accountTypeInput.setSuggestionLists(regionNames, null);
                        }
                    }
                } else {
                    // Fixed platform with region "全部": the platform text is set from goods and
                    // only the account-type picker gets region suggestions. Fixed platform with a
                    // fixed region needs no picker setup.
                    if (goods.region.equals("全部")) {
                        platformInput.setText(goods.gameOs);
                        platformInput.clearKeyListener();
                        accountTypeInput.clearKeyListener();
                        ArrayList<ServerRegionData.RegionItem> regionItems = data.getRegions();
                        if (regionItems != null) {
                            regionNames.clear();
                            int regionCount = regionItems.size();
                            for (int k = 0; k < regionCount; ++k) {
                                ServerRegionData.RegionItem region = regionItems.get(k);
                                String regionName = region.getTitle();
                                regionNames.add(k, regionName);
                            }
                            accountTypeInput.setSuggestionLists(regionNames, null);
                        }
                    }
                }
            }
        }
        LinearLayout messageLayout = (LinearLayout) rootView.findViewById(R.id.linear_buydd_extra_message);
        LinearLayout planTimeLayout = (LinearLayout) rootView.findViewById(R.id.linear_game_plantime_tv);
        LinearLayout roleLevelLayout = (LinearLayout) rootView.findViewById(R.id.linear_game_role_level);
        LinearLayout linearPrice = (LinearLayout) rootView.findViewById(R.id.linear_game_pricerate_tv);

        LinearLayout linearDelivery = (LinearLayout) rootView.findViewById(R.id.linear_game_deliverytime_tv);
        LinearLayout linearRadeType = (LinearLayout) rootView.findViewById(R.id.linear_game_radeType_tv);
        LinearLayout linearWowZhenying = (LinearLayout) rootView.findViewById(R.id.linear_buydd_wow_zhenying);

        pulldownContainer = (LinearLayout) rootView.findViewById(R.id.discount_info_ll);
        couponShadow = (ShadowLayout) rootView.findViewById(R.id.shadow_coupon);

        couponRow = (LinearLayout) rootView.findViewById(R.id.extra_coupon);
        couponRow.setOnClickListener(this);
        // Defaults before the sale-type overrides below: role level and delivery time shown, plan
        // time and extra message hidden.
        roleLevelLayout.setVisibility(View.VISIBLE);
        planTimeLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        linearDelivery.setVisibility(View.VISIBLE);

        // 新的角色等级信息录入
        roleLevelEdit = (EditText) rootView.findViewById(R.id.edit_game_role_level);

        /*物品配送 显示分钟*/
        TextView deliveryTimeText = (TextView) rootView.findViewById(R.id.game_deliverytime_tv);
        // goods.subtitle is shown as a number of minutes, e.g. "30" becomes "30分钟".
        deliveryTimeText.setText(goods.subtitle + "分钟");
        TextView pricerate = (TextView) rootView.findViewById(R.id.game_pricerate_tv);

        // Everything from here to the end of the method depends on this cast; when it yields null,
        // no input fields, submit button or total view are assigned.
        priceConfig = GoodsInfo.cast(goods, GoodsInfo.GoldenInfo.class);

        if (priceConfig != null) {
            pricerate.setText(priceConfig.formatPriceShort());
            TextView radetype = (TextView) rootView.findViewById(R.id.game_radeType_tv);
            radetype.setText(goods.notes);

            couponValueView = (TextView) rootView.findViewById(R.id.tv_extra_coupon_show);
            phoneEdit = (EditText) rootView.findViewById(R.id.edit_game_phone);

            UserInfo currentUser = AccountManager.getInstance().getUserInfo();
            if (currentUser != null) {
                // The phone field is pre-filled with the logged-in user's id; with no user it
                // stays empty.
                phoneEdit.setText(currentUser.getUserId());
            }
            qqEdit = (EditText) rootView.findViewById(R.id.edit_game_qq);
            messageEdit = (EditText) rootView.findViewById(R.id.edit_buydd_extra_message);
            submitButton = (TextView) rootView.findViewById(R.id.btn_buydd_submit_order);
            submitButton.setOnClickListener(this);
            roleNameEdit = (EditText) rootView.findViewById(R.id.edit_game_role_name);

            /*适配页面中的模块*/
            LinearLayout occLayout = (LinearLayout) rootView.findViewById(R.id.linear_buydd_zhiye);
            TextView priceText = (TextView) rootView.findViewById(R.id.goods_price);
            TextView shouHuoRenText = (TextView) rootView.findViewById(R.id.tv_show_role_name);
            // Account sales reuse the role-name field as the receiver field and hide the role
            // level, matching validateInput, which asks for a receiver and not a level in this
            // case.
            if (buyInfo.saleType == 3) {
                shouHuoRenText.setText("收货人：");
                roleLevelLayout.setVisibility(View.GONE);
                roleNameEdit.setHint("请输入收货人");
            }

            LinearLayout account_layout = (LinearLayout) rootView.findViewById(R.id.linear_game_account);
            LinearLayout roleLayout = (LinearLayout) rootView.findViewById(R.id.linear_game_role_name);
            accountEdit = (EditText) rootView.findViewById(R.id.edit_game_account);

            // Recharge shows the game-account field and hides role name, role level and the coupon
            // row, so no coupon can be picked for this sale type.
            if (buyInfo.saleType == 4) {
                //充值的时候显示
                account_layout.setVisibility(View.VISIBLE);
                roleLayout.setVisibility(View.GONE);
                roleLevelLayout.setVisibility(View.GONE);
                couponRow.setVisibility(View.GONE);
                couponShadow.setVisibility(View.GONE);
            }

            LinearLayout linearRegionLayout = (LinearLayout) rootView.findViewById(R.id.linear_game_region_sever);
            LinearLayout linearZhiChi = (LinearLayout) rootView.findViewById(R.id.linear_game_zhichi_tv);
            // The price shown follows the same source as updatePriceTotal: salePrice for saleType
            // 4, goods.plainText for 2 and 3, goods.displayName otherwise. For example plainText
            // "88" shows "88.00".
            if (buyInfo.saleType == 4) {
                priceText.setText(String.format("%.2f", salePrice));
                //充值里的显示不同
                linearRadeType.setVisibility(View.GONE);
                linearPrice.setVisibility(View.GONE);
                linearRegionLayout.setVisibility(View.GONE);
                if (goods.requirement != null) {
                    linearZhiChi.setVisibility(View.VISIBLE);
                }

            } else if (buyInfo.saleType == 2 || buyInfo.saleType == 3) {
                priceText.setText(String.format("%.2f", PriceUtil.toFloat(goods.plainText)));
                linearPrice.setVisibility(View.GONE);
                if (buyInfo.saleType == 2) {
                    linearRegionLayout.setVisibility(View.VISIBLE);
                } else if (buyInfo.saleType == 3) {
                    if (!isSpecialGame) {
                        // For an ordinary game, any open region or server value hides the fixed
                        // region row and shows the region/server pickers instead.
                        if (goods.region.equals("全区") || goods.server.equals("全服") || goods.region.equals("全部") || goods.server.equals("全部")) {
                            linearRegionLayout.setVisibility(View.GONE);
                            allServerLayout.setVisibility(View.VISIBLE);
                        } else {
                            linearRegionLayout.setVisibility(View.VISIBLE);
                            allServerLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // For a category game, an open platform or region swaps the fixed region
                        // row for the platform/account-type pickers.
                        if (goods.gameOs.equals("全部") || goods.region.equals("全部")) {
                            linearRegionLayout.setVisibility(View.GONE);
                            allServerShouYou.setVisibility(View.VISIBLE);
                        } else {
                            linearRegionLayout.setVisibility(View.VISIBLE);
                            allServerShouYou.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Sale type 5 hides the trade-type row; every other sale type reaching this branch
                // shows it, along with the price rate and fixed region rows.
                if (buyInfo.saleType == 5) {
                    linearRadeType.setVisibility(View.GONE);
                } else {
                    linearRadeType.setVisibility(View.VISIBLE);
                }
                priceText.setText(String.format("%.2f", PriceUtil.toFloat(goods.displayName)));
                linearPrice.setVisibility(View.VISIBLE);
                linearRegionLayout.setVisibility(View.VISIBLE);
            }

            /*职业*/
            occupationEdit = (EditText) rootView.findViewById(R.id.edit_game_zhiye_tv);
            TextView titleText = (TextView) rootView.findViewById(R.id.game_bigtitle_tv);
            TextView stockBount = (TextView) rootView.findViewById(R.id.game_stock_tv);
            stockBount.setText(goods.suffix + "件");
            totalPriceView = (TextView) rootView.findViewById(R.id.total_price_tv);
            LoadingImageView iconImage = (LoadingImageView) rootView.findViewById(R.id.pic_view);
            TextView serveV = (TextView) rootView.findViewById(R.id.game_server_region_tv);
            // Sale types 2 and 3 title the page from the listing and use the first entry of
            // goods.options as the image when options exist.
            if (buyInfo.saleType == 2 || buyInfo.saleType == 3) {
                titleText.setText(buildGoodsTitle());
                serveV.setText(buildServerTitle());
                if (goods.options != null) {
                    iconImage.displayImage3(goods.options.get(0).optionValue, false);
                } else {
                    iconImage.setImageResource(R.drawable.pictures_no);
                }
            } else {
                // Sale types 0 and 5 also title from the listing but show buyInfo.imageUrl as the
                // single image with the count overlay off.
                if (buyInfo.saleType == 0 || buyInfo.saleType == 5) {
                    titleText.setText(buildGoodsTitle());
                    serveV.setText(buildServerTitle());
                    iconImage.setShowCountInfo(false);
                    String[] uris = new String[]{buyInfo.imageUrl};

                    iconImage.setUris(uris);
                    iconImage.displayImage3(uris[0], false);
                } else {
                    titleText.setText(buildSellerTitle());
                    serveV.setText(buildRegionTitle());
                    iconImage.setShowCountInfo(false);
                    String[] uris = new String[]{buyInfo.imageUrl};

                    iconImage.setUris(uris);
                    iconImage.displayImage3(uris[0], false);
                }
            }
            /*物品标题*/
            TextView goodsNameText = (TextView) rootView.findViewById(R.id.goods_title);
            String bugFunc = buyInfo.buyFunc;
            // A "ShougouJB" listing is named by joining its quantity text and unit, e.g. valueText
            // "1000" and unit "万" give "1000万"; other listings use goods.formatValue().
            if (bugFunc.equals("ShougouJB")) {
                goodsNameText.setText(goods.valueText + goods.unit);
            } else {
                goodsNameText.setText(goods.formatValue());
            }

            /*满减优惠*/
            ShadowLayout filShadow = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_filldiscount);
            LinearLayout fillLayout = (LinearLayout) rootView.findViewById(R.id.linear_buydd_filldiscount);
            TextView filValueText = (TextView) rootView.findViewById(R.id.tv_filldiscount);
            TextView noDiscount = (TextView) rootView.findViewById(R.id.tv_nodiscount);
            // The threshold-discount row is always shown; with no discount it reads "满减优惠" in grey
            // with the no-discount label, and with one it shows threshold and reduction, e.g.
            // "满100元立减10元".
            ProductParam.DiscountInfo discInfo = getDiscountInfo();
            if (discInfo != null) {
                filShadow.setVisibility(View.VISIBLE);
                fillLayout.setVisibility(View.VISIBLE);
                filValueText.setText("满减优惠： 满" + discInfo.threshold + "元立减" + discInfo.reduction + "元");
            } else {
                filShadow.setVisibility(View.VISIBLE);
                fillLayout.setVisibility(View.VISIBLE);
                filValueText.setText("满减优惠");
                noDiscount.setVisibility(View.VISIBLE);
                noDiscount.setTextColor(Color.parseColor("#b0b0b0"));
                filValueText.setTextColor(Color.parseColor("#b0b0b0"));
            }

            /*如果买家存在角色，则默认展示该角色信息*/
            AccountQuery query = AccountManager.getAccountQuery();

            // Holder -1 is passed to queryRole for the buyer's stored role in this game, which
            // pre-fills name and occupation.
            AccountQuery.IndexHolder filter = new AccountQuery.IndexHolder(-1);
            AccountData.AccountDetail ad = query.queryRole(goods.subValue, filter);
            // A stored role fills both name and occupation; without one, both fields get a hint.
            if (ad != null) {
                roleNameEdit.setText(ad.roleName);
            } else {
                roleNameEdit.setHint("请输入角色昵称");
            }

            if (ad != null) {
                occupationEdit.setText(ad.occupation);
            } else {
                occupationEdit.setHint("请输入角色职业");
            }
            onPostInit();
            // First total for the page; it runs only on this path because totalPriceView is
            // assigned just above.
            updatePriceTotal();
        }

    }

    /**
     * Sets up both account-sale pickers when the buyer must choose region and server, binding them
     * to the game's region/server source.
     */
    private void initAllRegionPicker() {
        regionInput.clearKeyListener();
        serverInput.clearKeyListener();
        final AutoCompleteController cie = new AutoCompleteController();
        cie.setSource(new LoadCallback() {
            @Override
            public boolean isAvailable() {
                return BuyWPFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, boolean cancelled) {
                // The region and server inputs are bound by their view ids once the source reports
                // a result, using the rootView kept from createContentView.
                cie.bindInputs(BuyWPFragment.this.rootView, R.id.game_all_region_tv, R.id.game_all_server_tv);
            }

        }, goods.subValue);
    }

    /**
     * Joins platform, region, server and sale unit with dashes, skipping empty parts. With gameOs
     * "安卓系统", region "R", server "" and unit "U" the title is "安卓系统-R-U".
     */
    String buildGoodsTitle() {
		/* 拼接构建标题 */
        String title = "";
        String region = goods.region;
        String server = goods.server;
        String platform = goods.gameOs;
        String saleUnit = buyInfo.getUnitName();
        title = joinWithDash(title, platform);
        title = joinWithDash(title, region);
        title = joinWithDash(title, server);
        title = joinWithDash(title, saleUnit);
        return title;
    }

    /**
     * Same order as buildGoodsTitle but from the buyer's selections, and it also stores platform,
     * region and server in fields that the submit methods send.
     */
    String buildSellerTitle() {
        String title = "";
        gameOs = selectedValues.getValue("game_os");
        regionName = selectedValues.getValue("seller_region");
        serverName = selectedValues.getValue("seller_server");
        String saleUnit = buyInfo.getUnitName();
        title = joinWithDash(title, gameOs);
        title = joinWithDash(title, regionName);
        title = joinWithDash(title, serverName);
        title = joinWithDash(title, saleUnit);

        return title;
    }

    @Override
    protected void showPulldownFields(BuyPulldownInfo pulldownInfo) {
        if (pulldownInfo != null) {
            this.pulldownData = pulldownInfo;
            ArrayList<BuyPulldownInfo.ExtraProperty> data = pulldownInfo.properties;
            for (int i = 0; i < data.size(); i++) {
                String key = data.get(i).name;
                ArrayList<String> values = data.get(i).options;
                String inputType = data.get(i).type;
                // Uses the inflater saved in createContentView, so this must run after the content
                // view is created. Rows are inflated without a parent and attached by addView
                // below.
                View pullDownView = inflater.inflate(R.layout.addview_buydd_pulldown, null);
                TextView keyText = (TextView) pullDownView.findViewById(R.id.tv_buydd_addviewpd_key);
                if (values != null) {
                    SuperAutoComplete valueAutoComplete = (SuperAutoComplete) pullDownView.findViewById(R.id.super_buydd_addviewpd_value);
                    keyText.setText(key);
                    valueAutoComplete.clearKeyListener();
                    valueAutoComplete.setSuggestionLists(values, null);
                    pulldownContainer.addView(pullDownView);
                } else {
                    EditText edit = (EditText) pullDownView.findViewById(R.id.super_buydd_addviewpd_value);
                    if (inputType.equals("string")) {
                        edit.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else if (inputType.equals("int")) {
                        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    keyText.setText(key);
                    edit.setHint(data.get(i).hint);
                    pulldownContainer.addView(pullDownView);
                }
            }
        }
    }

    @Override
    protected void onGetAvailableCoupon(boolean enable, String tip) {
        if (enable) {
            couponRow.setEnabled(true);
            couponValueView.setText("未选择");
        } else {
            couponRow.setEnabled(false);
            couponValueView.setText("无");
        }
    }

    private void onPostInit() {
    }

    /**
     * Joins the listing's server, region and platform in that order, the reverse of the goods
     * title, skipping empty parts.
     */
    String buildServerTitle() {
		/* 拼接构建标题 */
        String title = "";
        String region = goods.region;
        String server = goods.server;
        String platform = goods.gameOs;

        title = joinWithDash(title, server);
        title = joinWithDash(title, region);
        title = joinWithDash(title, platform);

        return title;
    }

    /**
     * Builds the server-region-platform line from the buyer's selections and, as a side effect,
     * stores those three values plus the chosen quantity and amount options in fields.
     */
    String buildRegionTitle() {
		/* 拼接构建标题 */
        String title = "";
        serverName = selectedValues.getValue("seller_server");
        regionName = selectedValues.getValue("seller_region");
        gameOs = selectedValues.getValue("game_os");
        totalQtyOption = selectedValues.getValue("user_buy_qty");
        buyAmountOption = selectedValues.getValue("user_buy_amount");

        title = joinWithDash(title, serverName);
        title = joinWithDash(title, regionName);
        title = joinWithDash(title, gameOs);
        return title;
    }

    /**
     * Appends segment after a dash, with no dash before the first part; a null or empty segment
     * returns str unchanged. ("", "A") gives "A", ("A", "B") gives "A-B", ("A", null) gives "A".
     * str must not be null.
     */
    String joinWithDash(String str, String segment) {
        if (segment == null || segment.length() == 0) {
            return str;
        }

        if (str.length() > 0) {
            str += "-";
        }
        return str + segment;
    }

    /**
     * The amount every order request sends as "amount"; it holds the value of the last
     * updatePriceTotal call.
     */
    float payableTotal = 0;

    /**
     * Price source by sale type, minus the coupon amount, minus any threshold-discount reduction.
     * For saleType 2 with plainText "100", a coupon of 5 and a reduction of 10, the total is 85
     * and shows "¥ 85.00".
     */
    private void updatePriceTotal() {

        if (buyInfo.saleType == 4) {
            payableTotal = salePrice - couponAmount;

        } else if (buyInfo.saleType == 2 || buyInfo.saleType == 3) {
            payableTotal = PriceUtil.toFloat(goods.plainText) - couponAmount;
        } else {
            payableTotal = PriceUtil.toFloat(goods.displayName) - couponAmount;
        }
        ProductParam.DiscountInfo discInfo = getDiscountInfo();
        if (discInfo != null) {
            payableTotal -= discInfo.reduction;
        }
        totalPriceView.setText("¥ " + String.format("%.2f", payableTotal));
    }

    /**
     * Set by the first submit tap and never cleared, so after any tap the back-press hook stops
     * logging stay time.
     */
    private boolean submitClicked = false;

    /**
     * Read by onVisibilityChanged: 1 shows the stored coupon, 0 clears it. Set from outside
     * through setSubmitMode and reset to 0 by each successful order.
     */
    private int submitMode;

    /**
     * Stores the chosen coupon ids and amount; nothing is redrawn until onVisibilityChanged runs
     * with submitMode 1.
     */
    void setCoupon(String couponIds, float couponAmount) {
        this.couponIds = couponIds;
        this.couponAmount = couponAmount;
    }

    float couponAmount = 0;
    String couponIds = null;

    /**
     * Checks the fields the chosen sale type needs and toasts the first problem found, stopping
     * there. Phone must have at least 11 characters and QQ at least 5, so a 10-character phone is
     * rejected before QQ is looked at.
     */
    private boolean validateInput() {
        String roleName = roleNameEdit.getText().toString();
        String roleLevel = roleLevelEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String qq = qqEdit.getText().toString();
        messageEdit.getText().toString();
        String zhiyeString = occupationEdit.getText().toString();
        String account = accountEdit.getText().toString();

        String region = regionInput.getText().toString();
        String server = serverInput.getText().toString();
        String platform = platformInput.getText().toString();
        String account_type = accountTypeInput.getText().toString();


        // Account sales: the region/server or platform/account-type pickers are required exactly
        // where submitAccOrder reads them instead of the listing, then receiver, phone and QQ are
        // checked.
        if (buyInfo.saleType == 3) {
            //判断是否为特殊类型的游戏
            if (!isSpecialGame) {
                // Ordinary game: "全服" with "全区" or server "全部" needs both region and server; "全服"
                // under a named region needs only the server; a fixed server needs neither.
                if (goods.server.equals("全服")) {
                    if (goods.region.equals("全区")) {
                        if (region.length() == 0) {
                            ToastUtil.show(getContext(), "请输入大区！");
                            return false;
                        }
                        if (server.length() == 0) {
                            ToastUtil.show(getContext(), "请输入服务器！");
                            return false;
                        }
                    } else {
                        if (server.length() == 0) {
                            ToastUtil.show(getContext(), "请输入服务器！");
                            return false;
                        }
                    }
                } else if (goods.server.equals("全部")) {
                    //都是自己选择
                    if (region.length() == 0) {
                        ToastUtil.show(getContext(), "请输入大区！");
                        return false;
                    }
                    if (server.length() == 0) {
                        ToastUtil.show(getContext(), "请输入服务器！");
                        return false;
                    }
                }
            } else {
                //特殊游戏
                if (goods.gameOs.equals("全部")) {
                    if (goods.region.equals("全部")) {
                        if (platform.length() == 0) {
                            ToastUtil.show(getContext(), "请选择平台！");
                            return false;
                        }
                        if (account_type.length() == 0) {
                            ToastUtil.show(getContext(), "请选择账号类型！");
                            return false;
                        }
                    } else {

                        if (platform.length() == 0) {
                            ToastUtil.show(getContext(), "请选择平台！");
                            return false;
                        }
                    }
                } else {
                    if (goods.region.equals("全部")) {

                        if (account_type.length() == 0) {
                            ToastUtil.show(getContext(), "请选择账号类型！");
                            return false;
                        }
                    }
                }
            }
            if (roleName.length() == 0) {
                ToastUtil.show(getContext(), "请输入收货人！");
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

        } else if (buyInfo.saleType == 4) {
            if (account.length() == 0) {
                ToastUtil.show(getContext(), "请输入游戏账号！");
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

        } else {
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
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.btn_buydd_submit_order: {
                // Marked before logging so the back-press hook does not log this visit again.
                this.submitClicked = true;
                logStayTime();

                if (!this.checkLoggedIn(v)) {
                    break;
                }

                if (!validateInput()) {
                    break;
                }

                logSubmitOrderClick();

                String nickname = roleNameEdit.getText().toString();
                String level = roleLevelEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                String qq = qqEdit.getText().toString();
                String message = messageEdit.getText().toString();

                // Phone and QQ are passed through PasswordEncoder before going into the order,
                // while validateInput checks the plain field text.
                String phoneEncoding = PasswordEncoder.encode(phone);

                String qqEncoding = PasswordEncoder.encode(qq);

                String occupation = occupationEdit.getText().toString();

                String account = accountEdit.getText().toString();

                // Disabled until a callback re-enables it, which keeps repeated taps from sending
                // a second request while one is pending.
                submitButton.setEnabled(false);

                String buyFunc = buyInfo.buyFunc;
                // "ShougouJB" is checked first and wins over any sale type; then recharge (4),
                // single item (2) and account (3); every other sale type becomes a gold order. All
                // receive payableTotal as the balance.
                if (buyFunc.equals("ShougouJB")) {
                    submitShougouOrder(nickname, level, occupation, phoneEncoding, qqEncoding, message, payableTotal);
                } else if (buyInfo.saleType == 4) {
                    submitChongzhiOrder(account, nickname, level, occupation, phoneEncoding, qqEncoding, message, payableTotal);
                } else if (buyInfo.saleType == 2) {
                    submitWpOrder(nickname, level, occupation, phoneEncoding, qqEncoding, message, payableTotal);
                } else if (buyInfo.saleType == 3) {
                    submitAccOrder(nickname, occupation, phoneEncoding, qqEncoding, message, payableTotal);
                } else {
                    submitJinbiOrder(nickname, level, occupation, phoneEncoding, qqEncoding, message, payableTotal);
                }
                break;
            }
            case R.id.extra_coupon: {
                // Opens the coupon list in mode 2 with the superclass's buyHelper, and hands it
                // this fragment so the choice can be returned through setCoupon, setCouponTitle
                // and setSubmitMode.
                BuyCouponFragment couponFragment = new BuyCouponFragment();
                couponFragment.setCouponList(this.buyHelper);
                couponFragment.setMode(2);
                couponFragment.setBuyWPFragment(this);
                FragmentNavigator.gotoFragment(this, couponFragment,
                        0, false);
                break;
            }
            default:
                break;
        }
    }

    private String constantOne() {
        return "1";
    }

    public void setSubmitMode(int submitMode) {
        this.submitMode = submitMode;
    }

    /**
     * Returns true when no login is needed or the user is logged in. Otherwise it starts
     * LoginActivity for this fragment and returns false, which makes onClick stop before
     * validation.
     */
    private boolean checkLoggedIn(View v) {
        boolean bCheck = true;
        int vid = v.getId();
        // 列表中的控件无需登录
        int[] arrCheckId = {0};
        for (int i = 0; i < arrCheckId.length; ++i) {
            if (vid == arrCheckId[i]) {
                bCheck = false;
                break;
            }
        }
        // For the submit button no result listener is set, so after logging in the user taps
        // submit again.
        if (bCheck && !AccountManager.getLoginManager().isLoggedIn()) {
            if (vid != R.id.btn_buydd_submit_order) {
                // 登录操作完成后, 直接返回
                setResultListener(backCallback);
            }

            LoginActivity.start(getActivity(), this);
            return false;
        }

        return true;
    }

    /**
     * Result listener that removes itself on the first result and returns false.
     */
    FragmentRoot.ResultListener backCallback = new FragmentRoot.ResultListener() {

        @Override
        public boolean onResult(int reqCode, int resultCode, Intent data) {
            setResultListener(null);
            return false;
        }

    };

    /**
     * Sets the recharge price and quantity text; salePrice drives the shown price and the total
     * for saleType 4, and totalQty is sent as total_qty.
     */
    public void setPriceAndTotal(String totalQty, float displayValue) {
        this.salePrice = displayValue;
        this.totalQtyText = totalQty;
    }

    /**
     * The amount a gold order sends when no buy quantity was given.
     */
    public void setBuyAmount(String buyAmount) {
        this.buyAmount = buyAmount;
    }

    /**
     * When non-empty, a gold order sends this quantity instead of the amount.
     */
    public void setBuyQty(String buyQty) {
        this.buyQty = buyQty;
    }

    /**
     * Stores the coupon title and type shown by onVisibilityChanged; a type of 10 with a non-null
     * title replaces the price layout with the title.
     */
    public void setCouponTitle(String couponTitle, int type) {
        this.couponTitle = couponTitle;
        this.couponType = type;
    }
}
