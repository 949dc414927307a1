/*
 * Shows the payment screen for one order and sends the chosen payment to PayGoodsActivity.
 * createView reads the order number and source page from the launching Intent, binds the views,
 * then starts two independent requests: one for the payment-method switches and one for the order
 * detail. Only after the order detail parses does loadBalance run, because its callback compares
 * the balance with order.amount. That comparison picks either single-method selection (balance
 * covers the order) or mixed payment (balance plus one more method), and bindPayTypeListeners
 * records the choice in selectedPayType and selectedMixedPayType. The confirm button dispatches on
 * those two fields to a payWith method, and onActivityResult routes the outcome to a failure,
 * information-fill or completion fragment.
 */
package com.telralor.game.ui.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.model.payment.PayResult;
import com.telralor.game.model.payment.RechargeOrder;
import com.telralor.game.model.user.BalanceLoader;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.buy.FillInformationFragment;
import com.telralor.game.ui.component.ContactConfirmPopup;
import com.telralor.game.ui.component.PasswordConfirmPopup;
import com.telralor.game.ui.order.OrderImageLoader;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONObject;

public class PayForHomeOrderFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Intent extra keys; start writes them and createView reads them back, so both sides must use
     * these same constants.
     */
    public static final String ORDER_NO_KEY = "OrderNOKey";
    public static final String FROM_FRAG_KEY = "FromFragKey";
    public static final String FROM_PAY_AMOUNT_KEY = "FromPayAmountKey";

    private View rootView;

    private String orderNo; // 订单号
    private int fromFrag; // 来源于哪个页面
    private OrderDetail order; // 订单详情
    private String payAmount; // 支付金额
    /**
     * Payment-method switches, false until loadPaymentSettings succeeds; updatePayTypeVisibility
     * shows or hides one payment row per flag.
     */
    private boolean unionpayEnabled = false;
    private boolean alipayEnabled = false;
    private boolean wxpayEnabled = false;
    /**
     * Parsed in loadBalance and 0 until that callback runs; bindPayTypeListeners and
     * buildMixedPayParams compare it with or subtract it from order.amount.
     */
    private float balance;
    /**
     * Parsed in loadBalance; in the mixed branch it decides whether the locked balance alone
     * covers the order or an online method pays the rest.
     */
    private float lockBalance;
    /**
     * Kept from createView so showAddonItemsLayout can inflate one row per extra item after the
     * order arrives.
     */
    private LayoutInflater layoutInflater;


    /**
     * Stays 0 until a checkbox is ticked when the balance covers the order, and is forced to
     * PAY_CODE_2 when it does not; onClick switches on the literal values 0 to 6, which match
     * these constants.
     */
    private int selectedPayType = 0;
    /**
     * Only read when selectedPayType is 2; listeners set it to 7, 8, 9 or 10, and 0 means no
     * second method was ticked yet.
     */
    private int selectedMixedPayType = 0;

    /**
     * Codes 1 to 6 are set by the single-method listeners (balance, mixed marker, alipay, wx,
     * unionpay, lock balance), and 7 to 10 by the mixed listeners (alipay, wx, unionpay, lock
     * balance each combined with the balance).
     */
    public static final int PAY_CODE_1 = 1;
    public static final int PAY_CODE_2 = 2;
    public static final int PAY_CODE_3 = 3;
    public static final int PAY_CODE_4 = 4;
    public static final int PAY_CODE_5 = 5;
    public static final int PAY_CODE_6 = 6;
    public static final int PAY_CODE_7 = 7;
    public static final int PAY_CODE_8 = 8;
    public static final int PAY_CODE_9 = 9;
    public static final int PAY_CODE_10 = 10;


    // 用户界面
    private TextView titleText; // 标题
    private TextView subtitleText; // 子标题
    private TextView priceText; // 记录付款页面里面的单价
    private TextView totalPriceText; // 记录付款页面里面的页面的数量总价
    private TextView orderNumberText; // 单号
    private TextView orderTimeText; // 记录付款页面里面的支付时间
    private TextView totalAccountText; // 记录付款页面里面的页面的总额度。==订单的应付额度
    private TextView balanceText; //  余额
    private TextView lockBalanceText;// 锁定余额
    private TextView discountText; // 记录付款页面里面的折扣减免额度
    private TextView serverText; // 记录付款页面的接货付款额度
    private ImageView headImage;
    private TextView serverAccountText; // 记录付款页面的代练费总额度
    private TextView quantityText; // 记录付款页面里面的数量的显示
    private TextView goldenText; // 记录付款页面里面的金币数量
    private TextView ddLevelText; // 记录付款页面里面的代练流程里面的代练等级
    private TextView ddSubPriceText; // 记录付款页面里面的代练费用


    private CheckBox unionpayCheckBox;
    private CheckBox alipayCheckBox;

    private TextView giftNumText; // 赠品件数

    private LinearLayout buyLotsLayout; // 接货显示的布局
    private LinearLayout ddServerLayout; // 代练费用显示的布局
    private LinearLayout quantityLayout; // 数量显示的布局
    private LinearLayout ddFeeLayout; // 代练订单手续费
    private LinearLayout discountLayout; // 优惠显示的布局
    private LinearLayout payTopInfoLayout; // 支付商品的液面上方显示的布局（信息补充和代练流程）
    private LinearLayout startTimeLayout; //  开始时间的显示
    private LinearLayout playRegionLayout; // 游戏分区的显示

    private CheckBox balanceCheckBox;
    private CheckBox lockPayCheckBox;


    private LinearLayout payTypeUnionLayout;
    private LinearLayout payTypeAlipayLayout;

    private LinearLayout choosePayTypeLayout;
    private TextView showFundsText;
    private LinearLayout showFundsLayout;

    private CheckBox wxpayCheckBox;
    private LinearLayout payTypeWxpayLayout;

    private LinearLayout showLayout;
    private LinearLayout randomDiscountLayout;
    private TextView randomDiscountText;

    private LinearLayout giftLayout;

    private TextView playRegionText;

    // 来源页面的标记
    public static int FROM_TYPE_1 = 1;
    /**
     * Source-page markers read from FROM_FRAG_KEY; createView falls back to FROM_TYPE_1 when the
     * extra is absent.
     */
    public static int FROM_TYPE_2 = 2;
    public static int FROM_TYPE_3 = 3;
    public static int FROM_TYPE_4 = 4;
    public static int FROM_TYPE_5 = 5;


    /**
     * Reads the extras only while orderNo is still null, so each instance reads them once.
     * bindViews must come before the requests, because both callbacks write into the bound views.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {

        layoutInflater = inflater;

        // Inflated without a parent; the returned root becomes the fragment's view.
        rootView = inflater.inflate(R.layout.fragment_payfororder, null);
        if (orderNo == null) {
            Intent intent = getActivity().getIntent();
            orderNo = intent.getStringExtra(ORDER_NO_KEY);
            fromFrag = intent.getIntExtra(FROM_FRAG_KEY, FROM_TYPE_1);
            payAmount = intent.getStringExtra(FROM_PAY_AMOUNT_KEY);
        }

        setupTitleBar();
        bindViews();
        // The settings and order-detail requests are not chained, so their callbacks can arrive in
        // either order.
        loadPaymentSettings();
        loadOrderDetail();

        return rootView;
    }

    /**
     * Shows a loading state, posts the order number to /order/detail and, on success, fills the
     * summary views and then chains loadBalance. The isAlive override ties the callback to
     * isViewAlive().
     */
    private void loadOrderDetail() {
        this.showLoading(true, false);

        String requestUrl = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(requestUrl, 1);
        // Each of the five source values sends the same orderno parameter; a fromFrag outside 1 to
        // 5 sends the request with no order number at all.
        if (fromFrag == FROM_TYPE_1) {
            request.addParam("orderno", this.orderNo);
        } else if (fromFrag == FROM_TYPE_2) {
            request.addParam("orderno", this.orderNo);
        } else if (fromFrag == FROM_TYPE_3) {
            request.addParam("orderno", this.orderNo);
        } else if (fromFrag == FROM_TYPE_4) {
            request.addParam("orderno", this.orderNo);
        } else if (fromFrag == FROM_TYPE_5) {
            request.addParam("orderno", this.orderNo);
        }
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String message, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    // A fresh OrderDetail is filled from the response JSON each time this callback
                    // succeeds.
                    order = new OrderDetail();
                    order.parse(result);

                    if (order != null) {
                        updateOrderViews();
                        // Balance is loaded only here, after order is set, because its callback
                        // and bindPayTypeListeners both read order.amount.
                        loadBalance();
                    }

                    showLoading(false, false);
                    // The content layout is made visible on failure too, so the page appears with
                    // empty fields next to the error toast.
                    showLayout.setVisibility(View.VISIBLE);
                } else {
                    showLoading(false, false);
                    showLayout.setVisibility(View.VISIBLE);
                    String error = MallRequest.getMessage(result, message, "未知错误");
                    ToastUtil.show(getContext(), error);
                }
            }
        });
    }

    /**
     * Builds one line per order.ddItems entry as title, three spaces, then "¥ " and the price to
     * two decimals. For example, items A at 10 and B at 5.5 give "A   ¥ 10.00\nB   ¥ 5.50". An
     * empty list gives "".
     */
    private String getItemSummary() {
        String itemsText;
        ArrayList list = order.ddItems;
        if (list.size() == 0) {
            itemsText = "";
        } else {
            StringBuilder builder = new StringBuilder();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String subTitle1 = order.ddItems.get(i).pidTitle;

                    float price = order.ddItems.get(i).price;

                    // 最后一项后面不换行
                    if (i <= list.size() - 1 - 1) {
                        builder.append(subTitle1).append("   ").append("¥ " + String.format("%.2f", price)).append
                                ("\n");
                    } else {
                        builder.append(subTitle1).append("   ").append("¥ " + String.format("%.2f", price));
                    }
                }
            }
            itemsText = builder.toString();
        }

        return itemsText;
    }

    /**
     * Joins the buyer's gameOs, region and server in that order through appendWithDash. For
     * example, "Android", "Zone 1" and "" give "Android-Zone 1", and all three empty give "".
     */
    String getRegionText() {
        String val = "";
        String region3 = order.buyer.server;
        String region2 = order.buyer.region;
        String region1 = order.buyer.gameOs;

        // The parts are joined as platform-region-server, and empty parts are skipped.
        val = appendWithDash(val, region1);
        val = appendWithDash(val, region2);
        val = appendWithDash(val, region3);

        return val;
    }

    /**
     * Returns curText unchanged when newText is null or empty, and adds a dash only when curText
     * already has text, so no result starts or ends with a dash. curText itself must not be null.
     */
    String appendWithDash(String curText, String newText) {
        if (newText == null || newText.length() == 0) {
            return curText;
        }

        if (curText.length() > 0) {
            curText += "-";
        }
        return curText + newText;
    }

    // 支付页面内容基本布局的填充
    private void updateOrderViews() {
        if (order != null) {
            String itemTitle = order.title;
            if (itemTitle.length() > 0) {
                // Takes the last character of the title; the item summary replaces the subtitle
                // only when this is "项" and there are at least two items.
                String tailText = itemTitle.substring(itemTitle.length() - 1, itemTitle.length());
                if (order.ddItems.size() > 1 && tailText.equals("项")) {
                    // 页面标题显示的时候
                    subtitleText.setText(getItemSummary());
                } else {
                    subtitleText.setText(order.title);
                }
            } else {
                subtitleText.setText(order.title);
            }
            orderNumberText.setText(orderNo);
            orderTimeText.setText(order.createDate);
            // Formatted with two decimals, so 12.5 shows as "¥ 12.50".
            String discountTotalAccount = new Formatter().format("%.2f", order.amount).toString();
            totalAccountText.setText("¥ " + discountTotalAccount);
            // 记录付款页面的随机立减的格式显示
            if (order.randomDiscount == 0) {
                randomDiscountLayout.setVisibility(View.GONE);
            } else {
                randomDiscountLayout.setVisibility(View.VISIBLE);
                String randomDiscountAmount = new Formatter().format("%.2f", order.randomDiscount).toString();
                randomDiscountText.setText("- ¥ " + randomDiscountAmount);
            }
            // 记录付款页面的优惠格式显示（不含随机立减）
            if (order.totalDiscount == 0) {
                discountLayout.setVisibility(View.GONE);
            } else {
                discountLayout.setVisibility(View.VISIBLE);
                // The random discount has its own row, so it is subtracted here. For example,
                // totalDiscount 8 and randomDiscount 3 show "- ¥ 5.00". If the two are equal the
                // row still shows "- ¥ 0.00", because only totalDiscount is tested for zero.
                float totalDiscount = order.totalDiscount - order.randomDiscount;
                String totalDiscountAmount = new Formatter().format("%.2f", totalDiscount).toString();
                discountText.setText("- ¥ " + totalDiscountAmount);
            }
            // 记录付款页面的金币礼品格式显示
            if (order.spGift.length()>0) {
                giftLayout.setVisibility(View.VISIBLE);
                giftNumText.setText(order.spGift);
            } else {
                giftLayout.setVisibility(View.GONE);
            }

            // The default order image is set first; sale types 6 and 7 later replace it with their
            // own image.
            OrderImageLoader.loadOrderImage(this, order, headImage);
            // Sale types 1 and 8 use the add-on layout, 0 and 5 the alternate layout, 2, 3 and 4
            // the per-portion layout, and 6, 7, 30 and 31 the per-piece layout with the title
            // hidden. Any other value fills only the common fields and the total.
            if (order.saleType == 1) {
                showAddonItemsLayout();
                String detailPriceAmount = new Formatter().format("%.2f", order.price).toString();
                priceText.setText("¥ " + detailPriceAmount);
                String title = getRegionText();
                titleText.setText(title);
            } else if (order.saleType == 0) {
                showAlternateLayout();
                String detailPriceAmount = new Formatter().format("%.2f", order.price).toString();
                priceText.setText("¥ " + detailPriceAmount);
                String title = getRegionText();
                titleText.setText(title);
            } else if (order.saleType == 2) {
                showMultiItemLayout();
                String detailPriceAmount = new Formatter().format("%.2f", order.price).toString();
                priceText.setText("¥ " + detailPriceAmount);
                String title = getRegionText();
                titleText.setText(title);

            } else if (order.saleType == 4) {
                showMultiItemLayout();
                String title = "平台直充";
                titleText.setText(title);
                // The unit price is amount divided by qty in float and is not rounded, so 10 over
                // 3 shows "¥ 3.3333333"; a qty of 0 gives Infinity rather than an exception.
                float detailPriceAmount = order.amount / order.qty;
                priceText.setText("¥ " + detailPriceAmount);
            } else if (order.saleType == 3) {
                showMultiItemLayout();
                String title = getRegionText();
                titleText.setText(title);
                String detailPriceAmount = new Formatter().format("%.2f", order.price).toString();
                priceText.setText("¥ " + detailPriceAmount);

            } else if (order.saleType == 5) {
                showAlternateLayout();
                String title = getRegionText();
                titleText.setText(title);
                String detailPriceAmount = new Formatter().format("%.2f", order.price).toString();
                priceText.setText("¥ " + detailPriceAmount);

            } else if (order.saleType == 31) {
                showSingleItemLayout();
                titleText.setVisibility(View.GONE);
                String detailPriceAmount = new Formatter().format("%.2f", order.price).toString();
                priceText.setText("¥ " + detailPriceAmount);

            } else if (order.saleType == 30) {
                showSingleItemLayout();
                titleText.setVisibility(View.GONE);
                String detailPriceAmount = new Formatter().format("%.2f", order.price).toString();
                priceText.setText("¥ " + detailPriceAmount);
            } else if (order.saleType == 6) {
                showSingleItemLayout();
                titleText.setVisibility(View.GONE);
                String detailPriceAmount = new Formatter().format("%.2f", order.price).toString();
                priceText.setText("¥ " + detailPriceAmount);
                ImageLoaderUtils.displayImage2(order.urlImage, headImage, false);

            } else if (order.saleType == 7) {
                showSingleItemLayout();
                titleText.setVisibility(View.GONE);
                String detailPriceAmount = new Formatter().format("%.2f", order.price).toString();
                priceText.setText("¥ " + detailPriceAmount);

                // Type 7 hides the quantity row that showSingleItemLayout may have just shown, and
                // reveals the start-time and region rows instead.
                quantityLayout.setVisibility(View.GONE);
                startTimeLayout.setVisibility(View.VISIBLE);

                // sellerHeadUrl must be non-null; an empty string shows the placeholder drawable
                // instead of loading an image.
                if (order.sellerHeadUrl.equals("")) {
                    headImage.setImageResource(R.drawable.pictures_no);
                } else {
                    ImageLoaderUtils.displayImage2(order.sellerHeadUrl, headImage, false);
                }

                playRegionLayout.setVisibility(View.VISIBLE);
                // Special games show platform and region; other games show region and server.
                if (GameTypes.isCategoryGame(order.gameName)) {
                    // This row uses "|" as the separator, unlike the dash used by getRegionText.
                    playRegionText.setText(order.buyer.gameOs+"|"+ order.buyer.region);
                } else {
                    playRegionText.setText(order.buyer.region + "|" + order.buyer.server );

                }


            } else if (order.saleType == 8) {

                showAddonItemsLayout();
                String detailPriceAmount = new Formatter().format("%.2f", order.price).toString();
                priceText.setText("¥ " + detailPriceAmount);
                String title = getRegionText();
                titleText.setText(title);

            }

            // The total row repeats order.amount, the same value written to totalAccountText
            // above.
            String newTotalAccount = new Formatter().format("%.2f", order.amount).toString();
            totalPriceText.setText("¥ " + newTotalAccount);
        }
    }

    // 按件计数的商品显示的内容
    private void showSingleItemLayout() {
        String goldPrice = PriceUtil.formatPrice(order.equivPrice, false);
        goldenText.setText(goldPrice + order.unitName);
        buyLotsLayout.setVisibility(View.GONE);
        // 数量的显示
        if (order.qty == 1) {
            quantityLayout.setVisibility(View.GONE);
        } else {
            quantityLayout.setVisibility(View.VISIBLE);
            quantityText.setText("x " + order.qty + "件");
        }
        ddServerLayout.setVisibility(View.GONE);
        // 手续费
        ddFeeLayout.setVisibility(View.GONE);
    }

    // 按份计数的商品显示的内容
    private void showMultiItemLayout() {
        String goldPrice = PriceUtil.formatPrice(order.equivPrice, false);
        goldenText.setText(goldPrice + order.unitName);
        buyLotsLayout.setVisibility(View.GONE);
        // 数量的显示
        if (order.qty == 1) {
            quantityLayout.setVisibility(View.GONE);
        } else {
            quantityLayout.setVisibility(View.VISIBLE);
            quantityText.setText("x " + order.qty + "份");
        }
        ddServerLayout.setVisibility(View.GONE);
        // 手续费
        ddFeeLayout.setVisibility(View.GONE);
    }


    // 只显示接货布局的内容
    private void showAlternateLayout() {
        // 接货显示
        buyLotsLayout.setVisibility(View.VISIBLE);
        String goldPrice1 = PriceUtil.formatPrice(order.equivPrice, false);
        goldenText.setText(goldPrice1 + order.unitName);
        ddServerLayout.setVisibility(View.GONE);
        quantityLayout.setVisibility(View.GONE);
        ddFeeLayout.setVisibility(View.GONE);
    }

    // 图文上面附加项列表的填充以及各费用布局的显示
    private void showAddonItemsLayout() {
        ArrayList extraDdInfos = order.extraDdInfos;
        List<String> title1 = new ArrayList<>();
        List<String> amount1 = new ArrayList<>();

        for (int i = 0; i < extraDdInfos.size(); i++) {
            // The raw ArrayList is cast per element, so every entry must be an
            // OrderDetail.ExtraDdInfo or the cast throws.
            String title = ((OrderDetail.ExtraDdInfo) extraDdInfos.get(i)).extraTitle;
            title1.add(title);
            float amount = ((OrderDetail.ExtraDdInfo) extraDdInfos.get(i)).addExtraCost;
            amount1.add("¥ " + PriceUtil.formatPrice(amount, false));
        }
        for (int i = 0; i < title1.size(); i++) {
            final View view = layoutInflater.inflate(R.layout.add_top_info, null);
            TextView itemTitle = (TextView) view.findViewById(R.id.key);
            TextView itemAmount = (TextView) view.findViewById(R.id.value);
            itemTitle.setText(title1.get(i));
            itemAmount.setText(amount1.get(i));
            payTopInfoLayout.addView(view);
        }


        //接货显示
        buyLotsLayout.setVisibility(View.GONE);

        // Made visible first and then decided by addExtraFee; only a non-zero fee keeps the
        // service rows visible.
        ddServerLayout.setVisibility(View.VISIBLE);
        if (order.addExtraFee == 0) {
            ddServerLayout.setVisibility(View.GONE);
        } else {
            ddServerLayout.setVisibility(View.VISIBLE);
            String agency = new Formatter().format("%.2f", order.addExtraFee).toString();
            // The deposit is shown as the raw float text, while the fee next to it is formatted to
            // two decimals.
            serverText.setText("¥ " + order.buyExtraDeposit);
            serverAccountText.setText("¥ " + agency);

        }
        if (order.qty == 1) {
            quantityLayout.setVisibility(View.GONE);
        } else {
            quantityLayout.setVisibility(View.VISIBLE);
            quantityText.setText("x " + order.qty + "份");
        }
        // The worker-level fee row appears only for a non-zero amount and shows requireWorkerLevel
        // with that amount.
        if (order.buyWorkerLevelAmount == 0) {
            ddFeeLayout.setVisibility(View.GONE);
        } else {
            ddFeeLayout.setVisibility(View.VISIBLE);
            ddLevelText.setText(order.requireWorkerLevel);
            String amount = new Formatter().format("%.2f", order.buyWorkerLevelAmount).toString();
            ddSubPriceText.setText("¥ " + amount);
        }


    }

    /**
     * Fetches the balance and locked balance as strings, shows them unformatted, and parses
     * formatted copies into the float fields. A balance of at least order.amount hides every
     * payment chooser. Otherwise the choosers appear with the shortfall: balance 30 against amount
     * 50 shows "余额不足，还需¥ 20.00". The listeners are bound only after this, because they branch on
     * the same comparison.
     */
    private void loadBalance() {
        BalanceLoader loader = new BalanceLoader();
        loader.load(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String message, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    // 余额
                    String sBalance = JsonUtil.getString(result, "balance");
                    // 锁定余额
                    String sLockBalance = JsonUtil.getString(result, "lock_balance");
                    // Values pass through PriceUtil.formatPrice before toFloat, so the floats hold
                    // the formatted price rather than the raw string.
                    String newBalance = PriceUtil.formatPrice(sBalance, false);
                    String newLockBalance = PriceUtil.formatPrice(sLockBalance, false);
                    // 格式化余额
                    balance = PriceUtil.toFloat(newBalance);
                    // 格式化锁定余额
                    lockBalance = PriceUtil.toFloat(newLockBalance);
                    // 支付页面的余额文本框的显示
                    balanceText.setText("¥" + sBalance);
                    //支付页面的锁定余额文本框的显示
                    lockBalanceText.setText("¥" + sLockBalance);

                    if (order != null) {
                        if (balance >= order.amount) {
                            // 余额足够支付
                            choosePayTypeLayout.setVisibility(View.GONE);
                            showFundsLayout.setVisibility(View.GONE);
                            payTypeUnionLayout.setVisibility(View.GONE);
                            payTypeAlipayLayout.setVisibility(View.GONE);
                            payTypeWxpayLayout.setVisibility(View.GONE);
                        } else {
                            // 余额不足以支付
                            choosePayTypeLayout.setVisibility(View.VISIBLE);
                            showFundsLayout.setVisibility(View.VISIBLE);
                            // Payment-method rows are filtered by the server switches only in the
                            // insufficient-balance case; the sufficient case hides them all above.
                            updatePayTypeVisibility();
                            float isFunds = order.amount - balance;
                            String newBalance1 = new Formatter().format("%.2f", isFunds).toString();
                            showFundsText.setText("余额不足，还需¥ " + newBalance1);
                        }
                        bindPayTypeListeners();
                    }
                }
            }
        });
    }

    /**
     * 选中当前支付方式选择绑定监听
     */
    private void bindPayTypeListeners() {
        // 余额足够支付
        if (balance >= order.amount) {
            balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedPayType = PAY_CODE_1;
                        // setChecked(false) on the other boxes fires their listeners with
                        // isChecked false, which skip their selection block, so the stored code
                        // stays the one set here.
                        wxpayCheckBox.setChecked(false);
                        unionpayCheckBox.setChecked(false);
                        alipayCheckBox.setChecked(false);
                        lockPayCheckBox.setChecked(false);

                    }
                    // Keeps the balance and lock-balance boxes from staying ticked together after
                    // any change to this box.
                    if (balanceCheckBox.isChecked()) {
                        lockPayCheckBox.setChecked(false);
                    } else if (lockPayCheckBox.isChecked()) {
                        balanceCheckBox.setChecked(false);
                    }
                }
            });

            alipayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedPayType = PAY_CODE_3;
                        wxpayCheckBox.setChecked(false);
                        unionpayCheckBox.setChecked(false);
                        balanceCheckBox.setChecked(false);
                        lockPayCheckBox.setChecked(false);
                    }
                }
            });

            wxpayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedPayType = PAY_CODE_4;
                        alipayCheckBox.setChecked(false);
                        unionpayCheckBox.setChecked(false);
                        balanceCheckBox.setChecked(false);
                        lockPayCheckBox.setChecked(false);
                    }
                }
            });

            unionpayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedPayType = PAY_CODE_5;
                        wxpayCheckBox.setChecked(false);
                        alipayCheckBox.setChecked(false);
                        balanceCheckBox.setChecked(false);
                        lockPayCheckBox.setChecked(false);
                    }
                }
            });

            lockPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedPayType = PAY_CODE_6;
                        wxpayCheckBox.setChecked(false);
                        alipayCheckBox.setChecked(false);
                        unionpayCheckBox.setChecked(false);
                        balanceCheckBox.setChecked(false);
                    }
                    if (balanceCheckBox.isChecked()) {
                        lockPayCheckBox.setChecked(false);
                    } else if (lockPayCheckBox.isChecked()) {
                        balanceCheckBox.setChecked(false);
                    }
                }
            });

        } else {
            // 混合支付
            selectedPayType = PAY_CODE_2;

            if (selectedPayType == PAY_CODE_2) {

                balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (balanceCheckBox.isChecked()) {
                            lockPayCheckBox.setChecked(false);
                        } else if (lockPayCheckBox.isChecked()) {
                            balanceCheckBox.setChecked(false);
                        }
                    }
                });

                alipayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedMixedPayType = PAY_CODE_7;
                            wxpayCheckBox.setChecked(false);
                            unionpayCheckBox.setChecked(false);
                            lockPayCheckBox.setChecked(false);
                            // The balance box is ticked along with the method because a mixed
                            // payment is balance plus one method; onClick cases 7 to 9 require
                            // both boxes ticked.
                            balanceCheckBox.setChecked(true);
                        }
                    }
                });

                wxpayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedMixedPayType = PAY_CODE_8;
                            alipayCheckBox.setChecked(false);
                            unionpayCheckBox.setChecked(false);
                            lockPayCheckBox.setChecked(false);
                            balanceCheckBox.setChecked(true);
                        }
                    }
                });

                unionpayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedMixedPayType = PAY_CODE_9;
                            wxpayCheckBox.setChecked(false);
                            alipayCheckBox.setChecked(false);
                            lockPayCheckBox.setChecked(false);
                            balanceCheckBox.setChecked(true);
                        }
                    }
                });

                lockPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedMixedPayType = PAY_CODE_10;
                            float payAmount = order.amount - lockBalance;
                            // When the locked balance is short, the lock box stays ticked, the
                            // balance box is cleared and at most one of wx or alipay is kept. For
                            // example, lockBalance 20 against amount 50 takes this branch.
                            // Otherwise every other box is cleared, because the locked balance
                            // covers the order alone.
                            if (lockBalance < order.amount) {
                                lockPayCheckBox.setChecked(true);
                                balanceCheckBox.setChecked(false);
                                if (wxpayCheckBox.isChecked()) {
                                    alipayCheckBox.setChecked(false);
                                } else if (alipayCheckBox.isChecked()) {
                                    wxpayCheckBox.setChecked(false);
                                }

                            } else {
                                wxpayCheckBox.setChecked(false);
                                alipayCheckBox.setChecked(false);
                                unionpayCheckBox.setChecked(false);
                                balanceCheckBox.setChecked(false);
                                lockPayCheckBox.setChecked(true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 更新各支付方式是否可用
     */
    private void updatePayTypeVisibility() {
        if (unionpayEnabled) {
            payTypeUnionLayout.setVisibility(View.VISIBLE);
        } else {
            payTypeUnionLayout.setVisibility(View.GONE);
        }

        if (alipayEnabled) {
            payTypeAlipayLayout.setVisibility(View.VISIBLE);
        } else {
            payTypeAlipayLayout.setVisibility(View.GONE);
        }

        if (wxpayEnabled) {
            payTypeWxpayLayout.setVisibility(View.VISIBLE);
        } else {
            payTypeWxpayLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 字段的初始化
     */
    private void bindViews() {

        playRegionText = (TextView) rootView.findViewById(R.id.tv_playRegion); // 游戏分区
        playRegionLayout = (LinearLayout) rootView.findViewById(R.id.ll_playRegion); // 游戏分区显示label
        payTopInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_payTopInfo);// 支付商品详情页面的液面上方的文件补充和代练流程的显示View
        startTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_startTime); // 开始时间显示
        showLayout = (LinearLayout) rootView.findViewById(R.id.ll_showLayout); // 商品显示布局的最外层父View
        buyLotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyLotsShow); // 接货商品报价的显示
        ddServerLayout = (LinearLayout) rootView.findViewById(R.id.ll_ddServer); // 代练服务费
        quantityLayout = (LinearLayout) rootView.findViewById(R.id.ll_qtyShow); // 商品数量的显示
        ddFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDFee); // 代练订单手续费显示
        discountLayout = (LinearLayout) rootView.findViewById(R.id.ll_payYouhui); // 代练订单的优惠的显示（抵扣）

        quantityText = (TextView) rootView.findViewById(R.id.tv_receving_product_qty); // 数量数值的显示
        ddLevelText = (TextView) rootView.findViewById(R.id.tv_receving_product_ddLevel); // 代练等级的显示
        ddSubPriceText = (TextView) rootView.findViewById(R.id.tv_receving_product_DDsubprice); // 代练费商品费和子项费用显示

        titleText = (TextView) rootView.findViewById(R.id.tv_payfororder_title); // 订单标题
        subtitleText = (TextView) rootView.findViewById(R.id.tv_payfororder_subtitle); // 订单子标题
        priceText = (TextView) rootView.findViewById(R.id.tv_payfororder_price); // 商品、代练父项的总金额
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_newTatalpayfororder_price); // 记录付款页面里面的页面的数量总价
        serverText = (TextView) rootView.findViewById(R.id.tv_payfororder_server); // 记录付款页面的服务费
        serverAccountText = (TextView) rootView.findViewById(R.id.tv_payfororder_serverAccount); // 记录付款页面的服务费额度
        orderNumberText = (TextView) rootView.findViewById(R.id.tv_payfororder_ordernumber); // 订单的  记录付款页面的订单号
        discountText = (TextView) rootView.findViewById(R.id.tv_receving_product_subpriceyouhui); // 记录付款页面的优惠
        orderTimeText = (TextView) rootView.findViewById(R.id.tv_payfororder_time); // 记录付款页面的时间
        balanceText = (TextView) rootView.findViewById(R.id.tv_payfor_banlance); // 记录付款页面的账户余额
        lockBalanceText = (TextView) rootView.findViewById(R.id.tv_lockBlance); // 记录付款页面的账户锁定余额
        goldenText = (TextView) rootView.findViewById(R.id.tv_receving_product_lotsGolden); // 记录付款页面的金额
        Button confirmButton = (Button) rootView.findViewById(R.id.bt_confirm_paying); // 记录付款页面的确认付款
        headImage = (ImageView) rootView.findViewById(R.id.iv_head); // 商品和代练的logo
        // The confirm button, the balance row and the three payment rows share this fragment's
        // onClick, but only the confirm button's id triggers any action there.
        confirmButton.setOnClickListener(this);
        totalAccountText = (TextView) rootView.findViewById(R.id.tv_payfor_totalaccount); // 记录付款页面里面的页面的总额度
        LinearLayout balanceLayout = (LinearLayout) rootView.findViewById(R.id.ll_blance);
        balanceLayout.setOnClickListener(this);
        balanceCheckBox = (CheckBox) rootView.findViewById(R.id.cb_check_blance); // 余额单选框
        lockPayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_lockpay); // 锁定余额单选框

        unionpayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_unionpay); // 银联单选框
        alipayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_alipay); // 支付宝单选框
        wxpayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_wxpay); // 微信支付单选框

        choosePayTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_choosePayType); // 选择支付方式的父布局
        showFundsLayout = (LinearLayout) rootView.findViewById(R.id.ll_showFunds); // 显示所需金额的父布局
        showFundsText = (TextView) rootView.findViewById(R.id.tv_showFunds); // 显示所需金额
        payTypeUnionLayout = (LinearLayout) rootView.findViewById(R.id.ll_unionpay); // 银联支付方式
        payTypeAlipayLayout = (LinearLayout) rootView.findViewById(R.id.ll_alipay); // 支付宝支付方式
        payTypeWxpayLayout = (LinearLayout) rootView.findViewById(R.id.ll_wxpay); // 微信支付方式

        // 添加点击监听
        payTypeUnionLayout.setOnClickListener(this);
        payTypeAlipayLayout.setOnClickListener(this);
        payTypeWxpayLayout.setOnClickListener(this);
        // 随机立减页面
        randomDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_suijilijian);
        randomDiscountText = (TextView) rootView.findViewById(R.id.tv_show_suijilijian);
        // 金币礼品的显示
        giftLayout = (LinearLayout) rootView.findViewById(R.id.ll_showjb_gift);
        giftNumText = (TextView) rootView.findViewById(R.id.tv_jbgift_num);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_confirm_paying:
                switch (selectedPayType) {
                    // Code 0 means no box was ticked through a listener; a ticked balance box
                    // still pays the full amount from the balance, otherwise a toast asks for a
                    // method.
                    case 0:
                        if (balanceCheckBox.isChecked()) {
                            lockPayCheckBox.setChecked(false);
                            payWithBalance();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    case 1:// 余额支付
                        // Code 1 pays at once without re-checking the balance box.
                        payWithBalance();
                        break;
                    case 2:// 混合支付
                        switch (selectedMixedPayType) {
                            // No second method was chosen, so only a toast is shown, whichever box
                            // is ticked.
                            case 0:
                                if (balanceCheckBox.isChecked()) {
                                    lockPayCheckBox.setChecked(false);
                                    ToastUtil.show(getContext(), "余额不足,请混合支付");
                                } else {
                                    ToastUtil.show(getContext(), "请选择支付方式");
                                }

                                break;
                            case 7:
                                if (alipayCheckBox.isChecked() && balanceCheckBox.isChecked()) {
                                    payWithAlipayMixed();
                                } else if (balanceCheckBox.isChecked()) {
                                    ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                } else {
                                    ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                }

                                break;
                            case 8:
                                if (wxpayCheckBox.isChecked() && balanceCheckBox.isChecked()) {
                                    lockPayCheckBox.setChecked(false);
                                    payWithWxPayMixed();
                                } else if (balanceCheckBox.isChecked()) {
                                    lockPayCheckBox.setChecked(false);
                                    ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                } else {
                                    ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                }
                                break;
                            case 9:
                                if (unionpayCheckBox.isChecked() && balanceCheckBox.isChecked()) {
                                    payWithUnionPayMixed();
                                } else if (balanceCheckBox.isChecked()) {
                                    lockPayCheckBox.setChecked(false);
                                    ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                } else {
                                    ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                }
                                break;
                            case 10:
                                // 锁定余额相关的支付
                                float payAmount = order.amount - lockBalance;
                                if (lockBalance < order.amount) {
                                    // 锁定余额小于订单所支付的金额的情况下
                                    if (lockPayCheckBox.isChecked() && wxpayCheckBox.isChecked()) {
                                        balanceCheckBox.setChecked(false);
                                        payWithWxPayAmount(payAmount);
                                    } else if (lockPayCheckBox.isChecked() && alipayCheckBox.isChecked()) {
                                        balanceCheckBox.setChecked(false);
                                        payWithAlipayAmount(payAmount);
                                    }
                                } else {
                                    // 锁定余额不小于订单支付所需金额
                                    payWithLockBalance();
                                }
                                break;
                        }
                        break;
                    case 3:
                        // Cases 3 to 6 re-check their box because unticking never clears
                        // selectedPayType.
                        if (alipayCheckBox.isChecked()) {
                            payWithAlipay();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    case 4:
                        if (wxpayCheckBox.isChecked()) {
                            payWithWxPay();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    case 5:
                        if (unionpayCheckBox.isChecked()) {
                            payWithUnionPay();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    case 6:
                        if (lockPayCheckBox.isChecked()) {
                            balanceCheckBox.setChecked(false);
                            payWithLockBalance();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 支付宝支付指定金额
     *
     * @param payAmount 支付金额
     */
    private void payWithAlipayAmount(float payAmount) {
        float amount = payAmount;
        RechargeOrder payParams = buildPayParamsForAmount(amount);
        payParams.payType = RechargeOrder.PayType.EnPay_AliPay;
        PayGoodsActivity.startPay(getActivity(), this, payParams, true);

    }

    /**
     * 微信支付指定金额
     *
     * @param payAmount 支付金额
     */
    private void payWithWxPayAmount(float payAmount) {
        float amount = payAmount;
        RechargeOrder params = new RechargeOrder();
        boolean isWxSupport = PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView);
        if (isWxSupport) {
            params.payType = RechargeOrder.PayType.EnPay_WxPay;
            params.flag = RechargeOrder.STATUS_PAID;
            params.discount = 3;
            params.orderNo = order.title;
            params.orderId = order.orderNo;
            params.amount = amount;
            PayGoodsActivity.startPay(getActivity(), this, params, true);
        }
    }

    /**
     * 银联支付
     */
    private void payWithUnionPayMixed() {
        RechargeOrder payParams = buildMixedPayParams();
        payParams.payType = RechargeOrder.PayType.EnPay_UnionPay;
        PayGoodsActivity.startPay(getActivity(), this, payParams, true);
    }

    /**
     * 锁定余额支付
     */
    private void payWithLockBalanceMixed() {
        RechargeOrder payParams = buildMixedPayParams();
        payParams.payType = RechargeOrder.PayType.EnPay_LockBalancePay;
        PayGoodsActivity.startPay(getActivity(), this, payParams, true);
    }

    /**
     * 混合支付的参数，金额为订单金额减去余额
     *
     * @return 支付参数
     */
    private RechargeOrder buildMixedPayParams() {
        float amount = order.amount - balance; // 余额之外还需支付的金额

        RechargeOrder payParams = new RechargeOrder();

        payParams.flag = RechargeOrder.STATUS_PAID;
        payParams.discount = 2;

        payParams.orderNo = this.order.title;
        payParams.orderId = order.orderNo; // 订单号
        payParams.amount = (float) amount;// 支付金额
        return payParams;
    }

    /**
     * 指定金额的支付参数
     *
     * @param payAmount 支付金额
     * @return 返回的参数
     */
    private RechargeOrder buildPayParamsForAmount(float payAmount) {
        float amount = payAmount;

        RechargeOrder payParams = new RechargeOrder();

        payParams.flag = RechargeOrder.STATUS_PAID;
        payParams.discount = 3;

        payParams.orderNo = this.order.title;
        payParams.orderId = order.orderNo; // 订单号
        payParams.amount = (float) amount;// 支付金额
        return payParams;
    }

    /**
     * 微信支付
     */
    private void payWithWxPayMixed() {
        float amount = order.amount - balance;// 余额之外还需支付的金额
        RechargeOrder payParams = new RechargeOrder();
        boolean isWxSupport = PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView);
        if (isWxSupport) {
            payParams.payType = RechargeOrder.PayType.EnPay_WxPay;
            payParams.flag = RechargeOrder.STATUS_PAID;
            payParams.discount = 2;
            payParams.orderNo = this.order.title;
            payParams.orderId = order.orderNo; // 订单号
            payParams.amount = (float) amount;// 支付金额
            PayGoodsActivity.startPay(getActivity(), this, payParams, true);
        }
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipayMixed() {
        RechargeOrder payParams = buildMixedPayParams();
        payParams.payType = RechargeOrder.PayType.EnPay_AliPay;
        PayGoodsActivity.startPay(getActivity(), this, payParams, true);
    }

    /**
     * 余额的支付
     */
    private void payWithBalance() {
        float amount = order.amount;
        RechargeOrder params = new RechargeOrder();
        params.flag = RechargeOrder.STATUS_PAID;
        params.orderNo = this.order.title;
        params.orderId = order.orderNo; // 订单号
        params.payType = RechargeOrder.PayType.EnPay_BalancePay;
        params.amount = (float) amount;// 支付金额
        PayGoodsActivity.startPay(getActivity(), this, params, true);

    }

    /**
     * 银联的支付
     */
    void payWithUnionPay() {
        RechargeOrder payParams = buildBasicPayParams();
        payParams.payType = RechargeOrder.PayType.EnPay_UnionPay;
        PayGoodsActivity.startPay(getActivity(), this, payParams, true);
    }

    /**
     * 锁定余额的支付
     */
    void payWithLockBalance() {
        RechargeOrder payParams = buildBasicPayParams();
        payParams.payType = RechargeOrder.PayType.EnPay_LockBalancePay;
        PayGoodsActivity.startPay(getActivity(), this, payParams, true);
    }

    /**
     * 基本参数填充
     *
     * @return 返回基本参数
     */
    @NonNull
    private RechargeOrder buildBasicPayParams() {
        float amount = order.amount;// 订单应付金额
        RechargeOrder payParams = new RechargeOrder();
        payParams.flag = RechargeOrder.STATUS_PAID;
        payParams.orderNo = this.order.title;
        payParams.orderId = order.orderNo; // 订单号
        payParams.amount = (float) amount;// 支付金额
        return payParams;
    }

    /**
     * 支付宝支付
     */
    void payWithAlipay() {
        RechargeOrder payParams = buildBasicPayParams();
        payParams.payType = RechargeOrder.PayType.EnPay_AliPay;
        PayGoodsActivity.startPay(getActivity(), this, payParams, true);
    }

    /**
     * 微信支付
     */
    void payWithWxPay() {

        float amount = order.amount;
        RechargeOrder params = new RechargeOrder();
        boolean isWxSupport = PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView);
        if (isWxSupport) {
            params.payType = RechargeOrder.PayType.EnPay_WxPay;
            params.flag = RechargeOrder.STATUS_PAID;
            params.orderNo = this.order.title;
            params.orderId = order.orderNo; // 订单号
            params.amount = (float) amount;// 支付金额
            PayGoodsActivity.startPay(getActivity(), this, params, true);
        }
    }

    /**
     * 支付方式的加载
     */
    void loadPaymentSettings() {
        String requestUrl = MallRequest.apiUrl + "/App/get_app_system_data2";

        MallRequest mallRequest = new MallRequest(requestUrl, 0);
        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String message, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    wxpayEnabled = JsonUtil.getInt(result, "wxpay_android_enable", 1) == 1;
                    alipayEnabled = JsonUtil.getInt(result, "alipay_android_enable", 1) == 1;
                    unionpayEnabled = JsonUtil.getInt(result, "unipay_android_enable", 1) == 1;
                }
                updatePayTypeVisibility();
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    /**
     * 跳转到成功/失败页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with requestCode 260 and non-null data are handled; any other result is
        // ignored after the superclass call.
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && requestCode == 260)
        {
            // A result other than RESULT_OK shows the PayResult message and opens
            // PaymentFailedFragment with order.orderNo. A success for sale type 1 opens
            // FillInformationFragment in mode 1, and any other success opens
            // PaymentCompletionFragment with the orderNo read from the Intent.
            if (resultCode != Activity.RESULT_OK) {
                // 支付未成功
                PayResult ret = PayResult.fromIntent(data);
                ToastUtil.show(getContext(), ret.message);

                PaymentFailedFragment fragment = new PaymentFailedFragment();
                fragment.setOrderNo(order.orderNo);
                FragmentNavigator.gotoFragment(this, fragment, 0, false);
            } else if (order.saleType == 1) {
                FillInformationFragment fragment = new FillInformationFragment();
                fragment.setOrderInfo(order);
                fragment.setMode(1);
                FragmentNavigator.gotoFragment(this, fragment, 0, false);
            } else {
                // 支付成功
                PaymentCompletionFragment fragment = new PaymentCompletionFragment();
                fragment.setOrderNo(orderNo);
                FragmentNavigator.gotoFragment(this, fragment, 0, false);
            }
        }
    }

    /**
     * The back icon opens the customer-service popup instead of leaving directly;
     * onVisibilityChanged calls this again.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("支付订单");
        titleBar.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showCustomerService();
            }
        });
        titleBar.setRightVisible(false);
    }

    /**
     * Fetches the contact values stored under kefu_qq and kefu_weixin and shows them in a popup.
     * Cancel finishes the hosting activity and confirm does nothing, so the page is left only
     * through cancel. A failed request shows the server message or "未知错误".
     */
    private void showCustomerService() {
        String url = String.format("%s/order/nopay_kefu", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String resultText, JSONObject data, boolean success) {
                if (success) {
                    String qq = JsonUtil.getString(data, "kefu_qq");
                    String weixin = JsonUtil.getString(data, "kefu_weixin");
                    ContactConfirmPopup popup = new ContactConfirmPopup(getContext(), "添加客服微信要优惠", qq, weixin,
                            new ContactConfirmPopup.ContactConfirmListener() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onCancel() {
                                    getActivity().finish();
                                }
                            });
                    popup.show(getView());
                } else {
                    resultText = MallRequest.getMessage(data, resultText, "未知错误");
                    ToastUtil.show(getContext(), resultText);
                }
            }
        });
    }

    /**
     * 显示密码键盘
     */
    private void showPasswordDialog() {
        PasswordConfirmPopup.PasswordConfirmCallback listener = new PasswordConfirmPopup.PasswordConfirmCallback() {
            @Override
            public boolean checkPassword(String psw) {
                String encoedPass = PasswordEncoder.encode(psw);
                return AccountManager.getInstance().getUserInfo().getShopAddress().equals(encoedPass);
            }

            @Override
            public void onPasswordChecked(boolean isRight, int errCount) {
                if (isRight) {
                    // 输入密码正确
                    payWithBalance();
                }
            }

            @Override
            public void onCancel() {
            }
        };

        PasswordConfirmPopup dialog = new PasswordConfirmPopup(this.getContext(), listener);
        dialog.setHint2("请输入密码");
        // The popup is initialised with the key string and count given here; what the count
        // controls is defined by PasswordConfirmPopup.
        dialog.init("LookPassword", 5);
        dialog.setPopupVisible(this.getView(), true);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitleBar();
    }

    // 启动Activity。
    public static void start(FragmentRoot fragmentRoot, String orderNo, String payAmount,
                             int fromFrag) {
        Intent intent = CommonFragmentActivity.createIntent(fragmentRoot.getActivity(),
                PayForHomeOrderFragment.class.getName());
        intent.putExtra(ORDER_NO_KEY, orderNo);
        intent.putExtra(FROM_FRAG_KEY, fromFrag);
        intent.putExtra(FROM_PAY_AMOUNT_KEY, payAmount);
        fragmentRoot.startActivity(intent);
    }
}
