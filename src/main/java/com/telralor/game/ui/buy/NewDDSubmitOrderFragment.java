/*
 * Builds the order-confirmation screen for a goods item. The buyer sets a quantity, add-on extras,
 * a deposit, a worker rank, a customer-service fee and a coupon, and the screen shows a running
 * total before posting the order. createContentView reads the quantity ranges, builds the views,
 * then starts the worker-level, service-fee and extra-info loads; their callbacks fill lists on
 * screen. Each selection handler stores its choice in fields and calls updateTotalPrice, which
 * rebuilds goodsAmount and totalAmount from those fields. submitOrder serializes the same fields
 * into one jsondata parameter, and a successful reply closes the activity and opens the payment
 * screen. The worker-chooser and coupon fragments write their results back through the public
 * setters.
 */
package com.telralor.game.ui.buy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.goods.model.DepositInfo;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.ProductParam;
import com.telralor.game.goods.model.UpgradeInfo;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.ui.playwithpartners.ShadowLayout;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * goods, buyInfo, selectedValues and buyHelper are not declared here, so they come from
 * BuyGoodsBaseFragment. The class is its own click listener: initViews registers the extra
 * layouts, the coupon row, the submit button and the worker-choice row, and onClick dispatches
 * them by view id.
 */
public class NewDDSubmitOrderFragment extends BuyGoodsBaseFragment implements View.OnClickListener {

    /**
     * Request code used when the history-worker screen is opened with startActivityForResult.
     * onActivityResult reads the returned uuid and name only when this code comes back together
     * with RESULT_OK.
     */
    public static final int REQUEST_HISTORY_WORKER = 10;
    /**
     * Label shown in front of the worker fee in chosenWorkerView. It is written only by
     * setWorkerChoice, so it stays null until a worker choice has been passed in.
     */
    String goodsPriceText = null;
    private GoodsInfo.EquipmentTimeInfo gameInfo;
    private TextView goodsPriceView;
    private TextView plantimeView;
    private EditText buyQtyEdit;
    /**
     * Raw text of the quantity box. watchBuyQty turns an empty box back into "1". updateTotalPrice
     * multiplies by it when there are no qty ranges, and submitOrder sends it as buyqty whenever
     * buildPidsJson returns an empty string.
     */
    private String buyQtyText = "1";
    private SuperAutoComplete sellerSelector;
    private LinearLayout serviceLayout;
    private LinearLayout upwinsLayout;
    private LinearLayout depositLayout;
    private LinearLayout uphaoLayout;
    private LinearLayout tipsLayout;
    private LinearLayout zhiboLayout;
    /**
     * Each type/code pair is filled when a row is picked in populateExtraList and sent in the
     * extra_dd array by buildExtraDdJson; only a null type leaves its pair out.
     */
    private String upspeedType;
    private String upwinsType;
    private String uphaoType;
    private String tipsType;
    private String zhiboType;
    private String upspeedCode;
    private String upwinsCode;
    private String uphaoCode;
    private String tipsCode;
    private String zhiboCode;
    /**
     * Price strings are copied from the price TextView of the picked row, not from the option
     * model. updateTotalPrice adds every non-null one.
     */
    private String upspeedPrice;
    private String upwinsPrice;
    private String uphaoPrice;
    private String tipsPrice;
    private String zhiboPrice;
    private TextView upspeedView;
    private TextView upwinsView;
    private TextView depositView;
    private TextView uphaoView;
    private TextView tipsView;
    private TextView zhiboView;
    private LinearLayout discountInfoLayout;
    private EditText requestEdit;
    private EditText moneyEdit;
    private TextView submitButton;
    TextView totalPriceView;
    private TextView unusedView;
    private String goodsTitle;
    /**
     * workerFee is added to the total in both branches of the chosen-worker check, whether or not
     * a worker index is set; it only stops counting while chosenWorkerView is null.
     */
    float workerFee = 0;
    float pendingFee = 0;
    int workerCount = 0;
    int workerSlot = 0;
    // 玩家选择的打手Index
    int selectedWorkerIndex = -1;

    /**
     * Called by the worker-chooser fragment to hand back its result. The values take effect the
     * next time updateTotalPrice runs, for example from onVisibilityChanged when this screen
     * becomes visible again. workerUuids is sent unchanged as worker_uuids.
     */
    public void setWorkerChoice(String goodsPriceText, int selectedIndex, float fee, int totalCount, int slot,
                                String workerUuids) {
        this.goodsPriceText = goodsPriceText;
        this.workerFee = fee;
        this.selectedWorkerIndex = selectedIndex;
        this.workerCount = totalCount;
        this.workerSlot = slot;
        this.workerUuids = workerUuids;
    }

    private String workerUuids;

    /**
     * Keeps the chooser's list so that opening the chooser again through onClick can restore the
     * earlier selection together with selectedWorkerIndex.
     */
    public void setChosenWorkers(ArrayList<NewChooseWorkerDDFragment.Worker> chosenWorkers) {
        this.chosenWorkers = chosenWorkers;
    }

    private String workerDesc;

    public void setWorkerDesc(String workerDesc) {
        this.workerDesc = workerDesc;
    }

    private UserInfo userAccount;
    DepositInfo depositInfo;

    /**
     * Must be set before createContentView runs: initViews shows the deposit row only when
     * depositInfo is non-null with a positive count, and DepositAdapter reads its options.
     */
    public void setDepositInfo(DepositInfo depositInfo) {
        this.depositInfo = depositInfo;
    }

    UpgradeInfo upgradeInfo;

    /**
     * Also needed before the views are built: initViews shows each extra row (upspeed, upwins,
     * uphao, tips, zhibo) only when upgradeInfo reports a count above zero for that key, and
     * populateExtraList reads the options from it.
     */
    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    BuyPulldownInfo extraProperties;
    String userCouponIds = ""; // 用户所选的代金券的id
    float couponAmount = 0;// 代金券减免的现金额

    /**
     * Called by the coupon fragment. The amount is subtracted by updateTotalPrice, and the ids are
     * sent as user_coupon_ids. onVisibilityChanged clears both once payStatus is 0.
     */
    void applyCoupon(String userCouponIds, float couponAmount) {
        this.userCouponIds = userCouponIds;
        this.couponAmount = couponAmount;
    }

    /**
     * needUserRange is set first from buyInfo.hasRangeOption in loadQtyRanges and may be forced
     * true there. isUserRangeNeeded also checks the need_user_range option before the quantity UI
     * is shown.
     */
    private boolean needUserRange;
    private boolean showZhenying;
    private boolean showZhiye;
    private boolean showGameOs;

    View rootView;
    private TextView chosenWorkerView;

    /**
     * The order of these calls matters. loadQtyRanges must fill qtyRanges and needUserRange before
     * initViews decides whether to show the quantity box. initViews ends by calling
     * updateTotalPrice, which sets goodsAmount, and loadWorkerLevels then posts that value as
     * price. startTime is recorded here so that reportStayTime can measure time on the page.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_new_ddsubmit_order, null);
        startTime = System.currentTimeMillis();
        loadQtyRanges();
        userAccount = AccountManager.getInstance().getUserInfo();
        GameTypes types = AccountManager.getGameDataManager().getGame(goods.subValue);
        showZhenying = types.hasZhenying();
        showZhiye = types.hasZhiye();
        showGameOs = GameTypes.isCategoryGame(goods.subValue);

        showSubmitDialog();
        initViews();

        loadWorkerLevels();
        loadKefuFees();
        loadExtraInfo();
        setupStayTimer();
        return rootView;
    }

    /**
     * Grid adapter over workerLevels, one cell per worker rank. Tapping a cell sets
     * requireWorkerLevel and rankFee for updateTotalPrice and submitOrder.
     */
    class RankAdapter extends RecyclerView.Adapter {

        /**
         * Index of the tapped cell; -1 until the first tap. While it is -1, bindRankItem leaves
         * every cell's colours alone except the green styling it always gives position 0.
         */
        private int selectedPosition = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRankItem((RankViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRankView(parent, viewType);
        }

        public RankViewHolder createRankView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_worker_rank, parent, false);
            RankViewHolder holder = new RankViewHolder(view);
            return holder;
        }

        /**
         * Fills one cell from workerLevels.get(position), so the adapter must not be bound before
         * loadWorkerLevels has filled the list; getItemCount keeps the count in step with the
         * list.
         */
        public void bindRankItem(final RankViewHolder holder, final int position) {
            final WorkerLevelItem item = workerLevels.get(position);
            final String amount = item.amount;
            if (!TextUtils.isEmpty(amount) && amount.equals("0")) {
                holder.nameView.setText(item.mainTitle);
            } else {
                holder.nameView.setText(item.mainTitle);
            }

            // Position 0 is styled green on every bind. Later binds only repaint it when a
            // selection exists, so before any tap the first rank looks selected by default.
            if (position == 0) {
                holder.itemLayout.setBackgroundResource(R.drawable.circle_shape_new_green);
                holder.nameView.setTextColor(Color.WHITE);
                holder.content1View.setTextColor(Color.WHITE);
                holder.content2View.setTextColor(Color.WHITE);
            }
            // level "1" shows vip_level_four, "2" shows vip_level_one, and any other value,
            // including empty, shows vip_level_two.
            final String level = item.level;
            if (!TextUtils.isEmpty(level) && level.equals("1")) {
                holder.iconView.setImageResource(R.drawable.vip_level_four);
            } else if (!TextUtils.isEmpty(level) && level.equals("2")) {
                holder.iconView.setImageResource(R.drawable.vip_level_one);

            } else {
                holder.iconView.setImageResource(R.drawable.vip_level_two);
            }


            holder.subTitleView.setText(item.subTitle);
            holder.content1View.setText("+ ¥ " + amount);

            holder.content2View.setText(item.content2);
            // position and item are final captures. Each listener is tied to the item at the time
            // of binding and is replaced on every rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight moves before the minimum check, so a tapped rank that fails
                    // the check is still drawn as selected, while rankFee and requireWorkerLevel
                    // keep their previous values.
                    rankAdapter.setSelectedPosition(position);
                    float minAmount = item.minAmount;
                    float buygamemoney = PriceUtil.toFloat(NewDDSubmitOrderFragment.this.goods.plainText);
                    // Checks the rank's minimum spend against the goods' unit price from
                    // plainText, not against goodsAmount. Example: minAmount 50 and plainText "40"
                    // gives 50 <= 40 false, so only the toast appears and the total does not
                    // change.
                    if (minAmount <= buygamemoney) {
                        String amount = item.amount;
                        requireWorkerLevel = item.level;
                        rankFee = PriceUtil.toFloat(amount);
                        updateTotalPrice();
                    } else {
                        ToastUtil.show(getActivity(), "该等级至少消费" + minAmount);
                    }
                }
            });
            // Once a selection exists, every cell is repainted on bind: the chosen one green with
            // white text, the others with no background and teal text. This is why
            // setSelectedPosition refreshes the whole list. selectedRankIndex is updated as a side
            // effect of binding the chosen cell.
            if (selectedPosition != -1) {
                if (selectedPosition == position) {
                    // 设置为绿色
                    selectedRankIndex = position;
                    holder.itemLayout.setBackgroundResource(R.drawable.circle_shape_new_green);
                    holder.nameView.setTextColor(Color.WHITE);
                    holder.content1View.setTextColor(Color.WHITE);
                    holder.content2View.setTextColor(Color.WHITE);
                } else {
                    holder.itemLayout.setBackground(null);
                    holder.nameView.setTextColor(Color.parseColor("#20B7A8"));
                    holder.content1View.setTextColor(Color.parseColor("#20B7A8"));
                    holder.content2View.setTextColor(Color.parseColor("#20B7A8"));
                }
            }

        }

        @Override
        public int getItemCount() {
            return workerLevels == null ? 0 : workerLevels.size();
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            //必须刷新列表
            notifyDataSetChanged();
        }
    }

    private int selectedRankIndex = -1;
    private RankAdapter rankAdapter;

    /**
     * Makes a new RankAdapter on each call and attaches it to the grid with three columns. Nested
     * scrolling is turned off so that the grid scrolls with the outer page.
     */
    private void setupRankingList() {
        RecyclerView rvRank = (RecyclerView) this.rootView.findViewById(R.id.mRvRanking);
        rankAdapter = new RankAdapter();
        rvRank.setHasFixedSize(true);
        rvRank.setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        rvRank.setLayoutManager(layoutManager);
        rvRank.setAdapter(rankAdapter);
    }

    /**
     * One rank row from get_worker_level_desc. amount is the text fee added to the total when
     * picked, and minAmount is the lowest goods price allowed for that rank.
     */
    class WorkerLevelItem {
        private float minAmount;
        private String amount = "";
        private String mainTitle = "";
        private String subTitle = "";
        private String content1 = "";
        private String content2 = "";
        private String ddSafe = "";
        private String ddComplete = "";
        private String level = "";
    }

    private ArrayList<WorkerLevelItem> workerLevels = new ArrayList<>();
    private ArrayList<String> workerLevelDescs = new ArrayList<>();
    class RankViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView subTitleView;
        private final TextView content1View;
        private final TextView content2View;
        private final LinearLayout itemLayout;

        public RankViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_rankIcon);
            nameView = (TextView) itemView.findViewById(R.id.tv_rankName);
            subTitleView = (TextView) itemView.findViewById(R.id.tv_subTitle);
            content1View = (TextView) itemView.findViewById(R.id.tv_content1);
            content2View = (TextView) itemView.findViewById(R.id.tv_content2);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }

    /**
     * Clears both lists first so that a reload does not duplicate ranks, then posts the goods
     * code, the current goodsAmount, and the goods' ddSafe and requirement values. A failed call
     * only shows a toast and never builds the grid.
     */
    private void loadWorkerLevels() {
        workerLevels.clear();
        workerLevelDescs.clear();

        String uriAPI = MallRequest.apiUrl + "/PlacingOrder/get_worker_level_desc";
        MallRequest request = new MallRequest(uriAPI, 0);
        request.addParam("dbno", this.goods.code);
        request.addParam("price", PriceUtil.formatPrice(goodsAmount, false));
        request.addParam("ddsafe", goods.ddSafe);
        request.addParam("ddcomplete", goods.requirement);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object sender, String apiName, JSONObject result, boolean success) {
                if (!success) {
                    ToastUtil.show(getActivity(), "数据错误");
                } else {
                    try {
                        // JSONObject.get throws when "items" is missing. The empty catch then
                        // stops parsing, so workerLevels keeps whatever rows were added before the
                        // failure, and the grid is still set up.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null) {
                            if (items.length() > 0) {
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject object_tmp = items.getJSONObject(i);
                                    WorkerLevelItem workerItem = new WorkerLevelItem();

                                    workerItem.amount = JsonUtil.getString(object_tmp, "amount");
                                    workerItem.mainTitle = JsonUtil.getString(object_tmp, "main_title");
                                    workerItem.subTitle = JsonUtil.getString(object_tmp, "sub_title");
                                    workerItem.content1 = JsonUtil.getString(object_tmp, "content1");
                                    workerItem.content2 = JsonUtil.getString(object_tmp, "content2");
                                    workerItem.ddSafe = JsonUtil.getString(object_tmp, "worker_ddsafe");
                                    workerItem.ddComplete = JsonUtil.getString(object_tmp, "worker_ddcomplete");
                                    workerItem.level = JsonUtil.getString(object_tmp, "level");
                                    workerItem.minAmount = JsonUtil.getFloat(object_tmp, "min_amount");
                                    workerLevels.add(workerItem);

                                }
                            }

                        }
                    } catch (JSONException e) {
                    }

                    // Builds a short label per rank: the main title, the literal worker marker,
                    // and the amount rounded to a whole number. Example: amount "12.6" is
                    // formatted with %.0f as "13".
                    for (int i = 0; i < workerLevels.size(); i++) {
                        StringBuilder desc = new StringBuilder();
                        final String amount = workerLevels.get(i).amount;
                        desc.append(workerLevels.get(i).mainTitle).append("打手+")
                                .append(String.format("%.0f", PriceUtil.toFloat(amount)));
                        workerLevelDescs.add(desc.toString());
                    }

                    if (workerLevels != null) {
                        setupRankingList();
                    }
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    /**
     * One customer-service fee choice from get_kefu_fee_list. desc feeds the selector's suggestion
     * list, and kefuFee is the amount added to the total.
     */
    class KefuFeeItem {
        private String kfId = "";
        private String desc = "";
        private float kefuFee;
    }

    /**
     * Loads the fee list without parameters. On success the items are appended to kefuFees.
     * kefuFees is not cleared here, so each call adds to what an earlier call left.
     */
    private void loadKefuFees() {
        String uriAPI = String.format("%s/placingOrder/get_kefu_fee_list", MallRequest.apiUrl);

        MallRequest request = new MallRequest(uriAPI, 0);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object sender, String apiName, JSONObject result, boolean success) {
                if (success) {
                    try {
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null) {
                            if (items.length() > 0) {

                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject object_tmp = items.getJSONObject(i);
                                    KefuFeeItem kefuFeeItem = new KefuFeeItem();
                                    kefuFeeItem.desc = JsonUtil.getString(object_tmp, "desc");
                                    kefuFeeItem.kefuFee = JsonUtil.getFloat(object_tmp, "kefu_fee");
                                    kefuFeeItem.kfId = JsonUtil.getString(object_tmp, "kf_id");
                                    kefuFees.add(kefuFeeItem);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the success branch whatever the outcome, so a failed request leaves
                // the selector empty unless an earlier call filled kefuFees.
                if (kefuFees != null && kefuFees.size() > 0) {
                    int size = kefuFees.size();
                    for (int i = 0; i < size; i++) {
                        kefuFeeNames.add(i, kefuFees.get(i).desc);
                    }
                    // The selector is assigned in initViews, which runs before this request is
                    // sent. After the names are set, the first suggestion is shown as the default.
                    if (oneToOneServerSelector != null) {
                        oneToOneServerSelector.setSuggestionLists(kefuFeeNames, null);
                        oneToOneServerSelector.setTextFromSuggestion(0);
                    }
                }
            }
        });
    }

    private LayoutInflater inflater;

    private ArrayList<KefuFeeItem> kefuFees = new ArrayList<>();
    private SuperAutoComplete oneToOneServerSelector;
    private ArrayList<String> kefuFeeNames = new ArrayList<>();
    /**
     * Starts at 1.0 and is added to every total even before the fee list loads. The selector
     * listener replaces it with the fee of the picked row, and submitOrder sends it as kefu_fee.
     */
    private float kefuFee = 1.0f;
    private long startTime;

    /**
     * Hooks the back press so that leaving the page reports the time spent on it. submitted stops
     * a second report after the submit button has already sent one, and the interceptor always
     * returns false after reporting.
     */
    private void setupStayTimer() {
        setBackPressInterceptor(true, new CommonFragmentActivity.BackPressListener() {
            @Override
            public boolean interceptBackPress() {
                if (!submitted) {
                    reportStayTime();
                }
                return false;
            }
        });
    }

    private boolean submitted = false;

    /**
     * Converts elapsed milliseconds to seconds rounded to two decimals, and logs it only when it
     * is at least one second (with a tiny tolerance). Example: 2345 ms gives 2.345 × 100 = 234.5,
     * Math.round gives 235, and 235 / 100 = 2.35, which is logged. 800 ms gives 0.8 and nothing is
     * sent.
     */
    private void reportStayTime() {
        float stayTime = Math.round((System.currentTimeMillis() - startTime) / 1000f * 100f) / 100f;
        if ((stayTime - 1) >= 0.000001) {
            logExitView("" + stayTime);
        }
    }

    /**
     * Fire-and-forget log with a null listener. It sends the game, the sale type, the stay time in
     * seconds and this class's name as the page name.
     */
    private void logExitView(String stayTime) {
        String uriAPI = String.format("%s/applog/log_exit_view_product", MallRequest.apiUrl);
        MallRequest request = new MallRequest(uriAPI, 0);
        request.addParam("game", this.goods.subValue);
        request.addParam("sale_type", "" + buyInfo.saleType);
        request.addParam("stay_time", stayTime);
        request.addParam("page_name", this.getClass().getName());
        request.execute((ActionListener) null);
    }

    /**
     * Same fire-and-forget logging as logExitView, sent once per submit tap that gets past
     * canSubmit, before the form is validated.
     */
    private void logSubmitClick() {
        String uriAPI = String.format("%s/applog/log_click_submit_order", MallRequest.apiUrl);
        MallRequest request = new MallRequest(uriAPI, 0);
        request.addParam("game", this.goods.subValue);
        request.addParam("sale_type", "" + buyInfo.saleType);
        request.addParam("page_name", this.getClass().getName());
        request.execute((ActionListener) null);
    }

    private TextView selectedWorkerView;
    private String jiedanUuid;

    /**
     * True only when the goods has a range option or a single ranged attribute, and the
     * need_user_range option is not "1". That option selects the start_qty/target_qty flow in
     * submitOrder instead of a typed quantity.
     */
    private boolean isUserRangeNeeded() {
        return needUserRange && !buyInfo.getOption("need_user_range", "0").equals("1");
    }

    private Vector<BuyQtyRange> qtyRanges;

    /**
     * Quantity window and unit price for one attribute. minQty and maxQty bound the typed
     * quantity, and buyQty is what gets multiplied and sent. The defaults of 1 apply to attributes
     * that are not ranged.
     */
    class BuyQtyRange {
        float unitPrice;
        int minQty = 1;
        int maxQty = 1;
        int buyQty = 1;
    }

    /**
     * Adds one BuyQtyRange per attribute, in attribute order, so that index i in qtyRanges matches
     * attribute i in buildPidsJson. qtyRanges stays null when the goods cannot be cast or has no
     * attributes.
     */
    private void loadQtyRanges() {
        needUserRange = buyInfo.hasRangeOption();
        GoodsInfo.CustomEquipTimeInfo e = GoodsInfo.cast(this.goods, GoodsInfo.CustomEquipTimeInfo.class);
        if (e == null) {
            return;
        }
        int count = e.getAttributeCount();
        boolean hasRange = false;
        for (int i = 0; i < count; i++) {
            GoodsInfo.CustomEquipTimeInfo.EquipAttribute ea = e.getAttribute(i);
            BuyQtyRange range = new BuyQtyRange();

            // Only attributes flagged attrNew carry range data: attrNote is the minimum, attrText
            // the maximum, attrSource the starting quantity and attrMax the unit price. A starting
            // quantity of zero or less becomes 1.
            if (ea.attrNew) {
                int baseQty = PriceUtil.toInt(ea.attrNote);
                int upperQty = PriceUtil.toInt(ea.attrText);
                int buyQty = PriceUtil.toInt(ea.attrSource);
                if (buyQty <= 0) {
                    buyQty = 1;
                }
                float unitPrice = PriceUtil.toFloat(ea.attrMax);

                hasRange = true;
                range.minQty = baseQty;
                range.maxQty = upperQty;
                range.buyQty = buyQty;
                range.unitPrice = unitPrice;
            }
            if (qtyRanges == null) {
                qtyRanges = new Vector<BuyQtyRange>();
            }
            qtyRanges.add(range);
        }

        // A single ranged attribute turns on the quantity UI even when buyInfo has no range
        // option. With several attributes the flag stays as hasRangeOption set it.
        if (count == 1 && hasRange) {
            needUserRange = true;
        }
    }

    /**
     * Looks up and fills every view, chooses which optional sections are visible, and wires the
     * listeners. It ends with updateTotalPrice so that the total is valid before any network
     * callback runs. gameInfo must cast successfully, because its end and remaining texts are read
     * without a null check.
     */
    private void initViews() {
        selectedWorkerView = (TextView) rootView.findViewById(R.id.sc_selectWokerUUid);
        CornersLinearLayout linear_history_worker = (CornersLinearLayout) rootView
                .findViewById(R.id.linear_history_new_worker);
        linear_history_worker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = CommonFragmentActivity.createIntent(getActivity(), HistoryWokerFragment.class.getName());
                startActivityForResult(i, REQUEST_HISTORY_WORKER);
            }
        });
        chosenWorkerView = (TextView) rootView.findViewById(R.id.tv_new_choose_worker_show);
        gameInfo = GoodsInfo.cast(this.goods, GoodsInfo.EquipmentTimeInfo.class);

        plantimeView = ((TextView) rootView.findViewById(R.id.tv_game_plantime));
        // getEndText is read as a whole number of hours for one unit. watchBuyQty later multiplies
        // it by the typed quantity.
        String fmtTimeText = CommonUtils.formatDuration(PriceUtil.toInt(gameInfo.getEndText()), "小时", "1");
        plantimeView.setText(fmtTimeText);

        goodsPriceView = ((TextView) rootView.findViewById(R.id.goods_price));
        goodsPriceView.setText(String.format("%.2f", PriceUtil.toFloat(this.goods.plainText)));

        // 玩家购买数量
        buyQtyEdit = (EditText) rootView.findViewById(R.id.edit_game_userbuyqty);
        ((TextView) rootView.findViewById(R.id.tv_game_userbuyqty_show))
                .setText("购买数量(" + buyInfo.getUnitName() + "):");

        // Finds the allowed quantity window. Without ranges it uses goods.minCount and
        // goods.maxCount, with tag -1 so that the watcher skips range updates. With exactly one
        // range it uses that range, with tag 0. Any other count shows an error and backs out of
        // the screen.
        if (isUserRangeNeeded()) {
            int minQty = -1;
            int maxQty = -1;

            if (qtyRanges == null) {
                buyQtyEdit.setTag(-1);

                minQty = this.goods.minCount;
                buyInfo.getMaxBuyQty();
                int maxCount_tmp = this.goods.maxCount;

                // maxQty starts at -1, so any positive goods.maxCount replaces it. Zero or a
                // negative value is left alone and later turned into an unlimited maximum.
                if (maxQty < maxCount_tmp) {
                    maxQty = maxCount_tmp;
                }

            } else {
                int size = qtyRanges.size();
                if (size == 1) {
                    buyQtyEdit.setTag(0);

                    BuyQtyRange range = qtyRanges.get(0);
                    minQty = range.minQty;
                    maxQty = range.maxQty;
                } else {
                    ToastUtil.show(getActivity(), "数据错误!");
                    getActivity().onBackPressed();
                }
            }
            ((ShadowLayout) rootView.findViewById(R.id.shadow_buydd_plantime)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.linear_buydd_plantime)).setVisibility(View.VISIBLE);
            ((ShadowLayout) rootView.findViewById(R.id.shadow_buydd_userbuyqty)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.linear_buydd_userbuyqty)).setVisibility(View.VISIBLE);

            String buyQtyDesc = buyInfo.getUnitName();
            if (buyQtyDesc.length() > 0) {
                goodsPriceView.setText(String.format("%.2f", PriceUtil.toFloat(this.goods.plainText)) + "/" + buyQtyDesc);
            } else {
                goodsPriceView.setText(String.format("%.2f", PriceUtil.toFloat(this.goods.plainText)));
            }
            buyQtyEdit.setHint("至少购买" + minQty + buyInfo.getUnitName());

            // Applied after the hint text has been built. A missing minimum becomes 1 and a
            // missing maximum becomes Integer.MAX_VALUE, and trySubmit checks against these stored
            // limits.
            if (minQty <= 0) {
                minQty = 1;
            }
            if (maxQty <= 0) {
                maxQty = Integer.MAX_VALUE;
            }
            watchBuyQty(minQty, maxQty);
            this.minQty = minQty;
            this.maxQty = maxQty;
        }

        ShadowLayout shadow_buydd_rangediscount = (ShadowLayout) rootView
                .findViewById(R.id.shadow_buydd_rangediscount);
        LinearLayout linear_buydd_rangediscount = (LinearLayout) rootView
                .findViewById(R.id.linear_buydd_rangediscount);
        TextView rangediscount = (TextView) rootView.findViewById(R.id.tv_rangediscount);
        TextView rangediscountPrice = (TextView) rootView.findViewById(R.id.tv_rangediscountPrice);
        // The range-discount row appears only for a positive reduceAmount, the same value that
        // updateTotalPrice subtracts from the total.
        if (this.goods.reduceAmount > 0) {
            linear_buydd_rangediscount.setVisibility(View.VISIBLE);
            shadow_buydd_rangediscount.setVisibility(View.VISIBLE);

            rangediscount.setText(this.goods.reduceCondition + this.goods.reduceUnit);
            rangediscountPrice.setText("优惠" + this.goods.reduceAmount + "元");
        }

        ShadowLayout shadow_buydd_filldiscount = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_filldiscount);
        LinearLayout linear_buydd_filldiscount = (LinearLayout) rootView.findViewById(R.id.linear_buydd_filldiscount);
        TextView filldiscount = (TextView) rootView.findViewById(R.id.tv_filldiscount);
        TextView nodiscount = (TextView) rootView.findViewById(R.id.tv_nodiscount);

        // The fill-discount row is always shown. With a discount it states the threshold and
        // reduction. Without one the row is greyed and the no-discount label is shown.
        final ProductParam.DiscountInfo discountObj = getDiscountInfo();
        if (discountObj != null) {
            shadow_buydd_filldiscount.setVisibility(View.VISIBLE);
            linear_buydd_filldiscount.setVisibility(View.VISIBLE);
            filldiscount.setText("满减优惠：" + " 满" + discountObj.threshold + "元" + "立减" + discountObj.reduction + "元");
        } else {
            shadow_buydd_filldiscount.setVisibility(View.VISIBLE);
            linear_buydd_filldiscount.setVisibility(View.VISIBLE);
            filldiscount.setText("满减优惠");
            filldiscount.setTextColor(Color.parseColor("#b0b0b0"));
            nodiscount.setVisibility(View.VISIBLE);
            nodiscount.setTextColor(Color.parseColor("#b0b0b0"));
        }

        serviceLayout = (LinearLayout) rootView.findViewById(R.id.extra_dd_service_ll);
        serviceLayout.setOnClickListener(this);
        upwinsLayout = (LinearLayout) rootView.findViewById(R.id.extra_dd_upwins);
        upwinsLayout.setOnClickListener(this);
        depositLayout = (LinearLayout) rootView.findViewById(R.id.extra_deposit_ll);
        depositLayout.setOnClickListener(this);
        uphaoLayout = (LinearLayout) rootView.findViewById(R.id.extra_dd_uphao);
        uphaoLayout.setOnClickListener(this);
        tipsLayout = (LinearLayout) rootView.findViewById(R.id.extra_dd_tips);
        tipsLayout.setOnClickListener(this);
        zhiboLayout = (LinearLayout) rootView.findViewById(R.id.extra_dd_zhibo);
        zhiboLayout.setOnClickListener(this);
        discountInfoLayout = (LinearLayout) rootView.findViewById(R.id.discount_info_ll);
        upspeedView = (TextView) rootView.findViewById(R.id.tv_show_upspeed);
        upwinsView = (TextView) rootView.findViewById(R.id.tv_show_upwins);
        depositView = (TextView) rootView.findViewById(R.id.tv_show_deposit);
        uphaoView = (TextView) rootView.findViewById(R.id.tv_show_uphao);
        tipsView = (TextView) rootView.findViewById(R.id.tv_show_tips);
        zhiboView = (TextView) rootView.findViewById(R.id.tv_show_zhibo);
        requestEdit = (EditText) rootView.findViewById(R.id.edit_extra_dd_request);
        moneyEdit = (EditText) rootView.findViewById(R.id.edit_extra_dd_money);
        final ShadowLayout shadow_current_xingNum = (ShadowLayout) rootView.findViewById(R.id.shadow_current_xingNum);
        final ShadowLayout shadow_current_mingwen = (ShadowLayout) rootView.findViewById(R.id.shadow_current_mingwen);
        final ShadowLayout shadow_chenmi = (ShadowLayout) rootView.findViewById(R.id.shadow_chenmi);
        final ShadowLayout shadow_history_dashou = (ShadowLayout) rootView.findViewById(R.id.shadow_history_dashou);
        final ShadowLayout shadow_allStander = (ShadowLayout) rootView.findViewById(R.id.sl_allStander);
        final ShadowLayout shadow_dd_rank = (ShadowLayout) rootView.findViewById(R.id.shadow_dd_rank);
        referrerEdit = (EditText) rootView.findViewById(R.id.et_new_tuijianren);

        TextView tv_new_current_xingNum = (TextView) rootView.findViewById(R.id.tv_new_current_xingNum);
        TextView tv_new_current_mingwen = (TextView) rootView.findViewById(R.id.tv_new_current_mingwen);
        TextView tv_new_current_xingNum_name = (TextView) rootView.findViewById(R.id.tv_new_current_xingNumName);
        TextView tv_new_current_mingwen_name = (TextView) rootView.findViewById(R.id.tv_new_current_mingwenName);
        tv_new_current_xingNum_name.setText("目标星数" + selectedValues.getValue("target_point"));
        tv_new_current_mingwen_name.setText("当前铭文等级" + selectedValues.getValue("mingwen_level"));
        tv_new_current_xingNum.setText("加价" + gameInfo.timeTag);
        tv_new_current_mingwen.setText("加价" + gameInfo.timeRemark);

        // Starts off. Each toggle sets the switch state explicitly and records 0 or 1 in
        // cenmiState.
        final SwitchView cenmi_switch_btn = (SwitchView) rootView.findViewById(R.id.cenmi_switch_btn);
        cenmi_switch_btn.setState(false);
        cenmi_switch_btn.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View view) {
                cenmi_switch_btn.setState(true);
                cenmiState = 1;

            }

            @Override
            public void toggleToOff(View view) {
                cenmi_switch_btn.setState(false);
                cenmiState = 0;

            }
        });


        // 设置可选的一对一客服
        oneToOneServerSelector = (SuperAutoComplete) rootView.findViewById(R.id.sc_new_oneToOneSever);
        oneToOneServerSelector.clearKeyListener();
        oneToOneServerSelector.setShowAllListAlways(true);
        oneToOneServerSelector.setFocusable(false);
        // Only positions 0, 1 and 2 update kefuFee; a selection past the third row leaves the
        // previous fee in place. kefuFees.get(i) assumes the list was loaded in the same order as
        // the names given to the selector.
        oneToOneServerSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (i == 0) {
                    KefuFeeItem kefuFeeItem = kefuFees.get(i);
                    kefuFee = kefuFeeItem.kefuFee;
                    updateTotalPrice();
                } else if (i == 1) {
                    KefuFeeItem kefuFeeItem = kefuFees.get(i);
                    kefuFee = kefuFeeItem.kefuFee;
                    updateTotalPrice();
                } else if (i == 2) {
                    KefuFeeItem kefuFeeItem = kefuFees.get(i);
                    kefuFee = kefuFeeItem.kefuFee;
                    updateTotalPrice();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //----------------选择打手按钮
        ShadowLayout shadow_choose_woeker = (ShadowLayout) rootView.findViewById(R.id.shadow_choose_woeker);
        // The choose-worker row is hidden in both branches. The click listener is attached only
        // for the four listed games, so onClick's choose-worker case can fire only if something
        // makes that row visible again.
        if (this.goods.subValue.equals("lol") || this.goods.subValue.equals("glory")
                || this.goods.subValue.equals("wuxia") || this.goods.subValue.equals("speedm")) {
            shadow_choose_woeker.setVisibility(View.GONE);
            shadow_choose_woeker.setOnClickListener(this);
        } else {
            shadow_choose_woeker.setVisibility(View.GONE);
        }

        // For glory only the rank grid is shown; for every other game it is hidden too. The star,
        // inscription, anti-addiction, history-worker and standards rows are hidden either way.
        if (this.goods.subValue.equals("glory")) {
            // -------------铭文星数隐藏
            shadow_current_xingNum.setVisibility(View.GONE);
            shadow_current_mingwen.setVisibility(View.GONE);
            shadow_chenmi.setVisibility(View.GONE);
            shadow_history_dashou.setVisibility(View.GONE);
            shadow_allStander.setVisibility(View.GONE);


            shadow_dd_rank.setVisibility(View.VISIBLE);

        } else {
            shadow_current_xingNum.setVisibility(View.GONE);
            shadow_current_mingwen.setVisibility(View.GONE);
            shadow_chenmi.setVisibility(View.GONE);
            shadow_history_dashou.setVisibility(View.GONE);
            shadow_allStander.setVisibility(View.GONE);



            shadow_dd_rank.setVisibility(View.GONE);

        }
        couponLayout = (LinearLayout) rootView.findViewById(R.id.extra_coupon);
        couponLayout.setOnClickListener(this);
        couponView = (TextView) rootView.findViewById(R.id.tv_extra_coupon_show);

        submitButton = (TextView) rootView.findViewById(R.id.btn_buydd_submit_order);
        submitButton.setOnClickListener(this);
        totalPriceView = (TextView) rootView.findViewById(R.id.total_price_tv);

        LoadingImageView iv_picView = (LoadingImageView) rootView.findViewById(R.id.pic_view);
        iv_picView.setShowCountInfo(false);
        String[] pics = new String[]{buyInfo.imageUrl};
        iv_picView.setUris(pics);
        iv_picView.displayImage3(pics[0], false);

        TextView goods_title = (TextView) rootView.findViewById(R.id.goods_title);
        goodsTitle = this.goods.formatValue();
        // The title is start and target tier joined by a dash in the start-target selection UI.
        // Goods with prefix 10400 and more than one attribute get a multi-line price list from
        // buildGoodsDescription. All other goods use formatValue.
        if (buyInfo.getOption("select_ui", "0").equals("select_start_target")) {
            String start_tv = selectedValues.getValue("start_duanwei");
            String target_tv = selectedValues.getValue("target_duanwei");
            goods_title.setText(start_tv + "-" + target_tv);
        } else {

            GoodsInfo.CustomEquipTimeInfo e = GoodsInfo.cast(this.goods, GoodsInfo.CustomEquipTimeInfo.class);
            if (e != null && e.getAttributeCount() > 1 && this.goods.prefix.equals("10400")) {
                goods_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                goods_title.setTextSize(13);
                goods_title.setText(buildGoodsDescription());

            } else {
                goods_title.setText(this.goods.formatValue());
            }

        }

        LinearLayout linear_game_stock = ((LinearLayout) rootView.findViewById(R.id.linear_game_stock_tv));
        linear_game_stock.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.game_plantime_tv)).setText(gameInfo.getRemainingText());

        ((TextView) rootView.findViewById(R.id.game_bigtitle_tv)).setText(buildGameTitle());
        // Each extra row is shown only when upgradeInfo offers at least one option of that kind,
        // so populateExtraList is normally reached only for kinds that have options.
        if (upgradeInfo != null) {
            int upspeed = upgradeInfo.getCount("upspeed");
            int upwins = upgradeInfo.getCount("upwins");
            int uphao = upgradeInfo.getCount("uphao");
            int tips = upgradeInfo.getCount("tips");
            int zhibo = upgradeInfo.getCount("zhibo");
            if (upspeed > 0) {
                rootView.findViewById(R.id.shadow_extra_dd_service).setVisibility(View.VISIBLE);
            }
            if (upwins > 0) {
                rootView.findViewById(R.id.shadow_extra_dd_upwins).setVisibility(View.VISIBLE);
            }
            if (uphao > 0) {
                rootView.findViewById(R.id.shadow_extra_dd_uphao).setVisibility(View.VISIBLE);
            }
            if (tips > 0) {
                rootView.findViewById(R.id.shadow_extra_dd_tips).setVisibility(View.VISIBLE);
            }
            if (zhibo > 0) {
                rootView.findViewById(R.id.shadow_extra_dd_zhibo).setVisibility(View.VISIBLE);
            }
        }

        // The deposit row is hidden unless there is at least one deposit option.
        // DepositAdapter.getCount reads the same count.
        if (depositInfo != null && depositInfo.getCount() > 0) {
            rootView.findViewById(R.id.shadow_extra_deposit).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.shadow_extra_deposit).setVisibility(View.GONE);
        }

        onViewsReady();
        updateTotalPrice();
    }

    /**
     * Recomputes on every edit: it stores the text, updates the single range's buyQty when the tag
     * is 0 or more, scales the planned time, then refreshes the total. The tag must be set before
     * this listener is added, because afterTextChanged unboxes it.
     */
    private void watchBuyQty(final int minQty, final int maxQty) {
        buyQtyEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                buyQtyText = buyQtyEdit.getText().toString();
                if (buyQtyText.length() == 0) {
                    buyQtyText = "1";
                }
                int rangeIndex = (Integer) buyQtyEdit.getTag();
                if (rangeIndex >= 0) {
                    BuyQtyRange range = qtyRanges.get(rangeIndex);
                    range.buyQty = PriceUtil.toInt(buyQtyText);
                }

                // Planned time is the per-unit hours times the quantity. Example: end text "2" and
                // quantity "3" show a duration of 6 hours. Clearing the box counts as quantity 1.
                String fmtTime = CommonUtils.formatDuration(
                        PriceUtil.toInt(gameInfo.getEndText()) * PriceUtil.toInt(buyQtyText), "小时", "1");

                plantimeView.setText(fmtTime);

                updateTotalPrice();
            }
        });
    }

    private void onViewsReady() {
    }

    /**
     * Rebuilds the whole total each time instead of adjusting it, so any handler can call it after
     * changing one field. goodsAmount comes from the ranges, or from unit price times typed
     * quantity, or from the unit price alone; then the extras, coupon, worker and rank fees,
     * discounts and service fee are applied.
     */
    private void updateTotalPrice() {
        String fmGoodPrice = this.goods.plainText;
        float tmpPrice = PriceUtil.toFloat(fmGoodPrice);
        String plantimeText = this.goods.plainText;
        float planTimeFloat = PriceUtil.toFloat(plantimeText);
        // With ranges, each range adds buyQty × unitPrice. Example: one range with buyQty 3 and
        // unitPrice 10 gives goodsAmount 30. Without ranges, plainText "10" and quantity "3" give
        // the same 30.
        if (isUserRangeNeeded()) {
            // 按使用qty的购买方式
            if (qtyRanges != null) {
                // 具有区间性的qty价格
                int rangeSize = qtyRanges.size();
                float total = 0;
                for (int i = 0; i < rangeSize; i++) {
                    BuyQtyRange range = qtyRanges.get(i);
                    total += (range.buyQty * range.unitPrice);
                }
                goodsAmount = total;
            } else {
                // 当商品没有区间性价格设置
                tmpPrice = planTimeFloat * PriceUtil.toFloat(buyQtyText);
                goodsAmount = tmpPrice;
            }
        } else {

            goodsAmount = planTimeFloat;
        }
        float upspeed = 0;
        if (upspeedPrice != null) {
            upspeed = PriceUtil.toFloat(upspeedPrice);
        }
        float upwins = 0;
        if (upwinsPrice != null) {
            upwins = PriceUtil.toFloat(upwinsPrice);
        }
        float deposit = 0;
        if (depositPrice != null) {
            deposit = PriceUtil.toFloat(depositPrice);
        }

        float uphao = 0;
        if (uphaoPrice != null) {
            uphao = PriceUtil.toFloat(uphaoPrice);
        }
        float tips = 0;
        if (tipsPrice != null) {
            tips = PriceUtil.toFloat(tipsPrice);
        }
        float zhibo = 0;
        if (zhiboPrice != null) {
            zhibo = PriceUtil.toFloat(zhiboPrice);
        }
        // Example continued: goodsAmount 30 plus an upspeed price of "5.00" gives 35, and a coupon
        // of 2 leaves 33.
        totalAmount = upspeed + goodsAmount + upwins + deposit + uphao + tips + zhibo;
        totalAmount -= couponAmount;
        // The worker and rank fees are only added once initViews has assigned chosenWorkerView.
        // Example continued: with both fees at 0 the total stays 33.
        if (chosenWorkerView != null) {
            if (selectedWorkerIndex != -1) {
                chosenWorkerView.setText(goodsPriceText + "打手+" + String.format("%.2f", workerFee) + "元");
                totalAmount += workerFee;
            } else {
                chosenWorkerView.setText("未选择");
                totalAmount += workerFee;
            }
            totalAmount += rankFee;
        }
        // The range discount and then the fill discount are subtracted unconditionally. The fill
        // reduction is applied without comparing the total to its threshold. Example continued: a
        // reduceAmount of 3 and no fill discount gives 30.
        if (this.goods.reduceAmount > 0) {
            totalAmount = totalAmount - this.goods.reduceAmount;
        }
        ProductParam.DiscountInfo discountObj = getDiscountInfo();
        if (discountObj != null) {
            totalAmount = totalAmount - discountObj.reduction;
        }

        // The service fee is added last. Example finished: the default kefuFee of 1.0 gives 31,
        // shown as "¥ 31.00".
        totalAmount += kefuFee;
        totalPriceView.setText("¥ " + String.format("%.2f", totalAmount));
    }

    /**
     * Also stores gameOs, regionName and serverName in fields. submitOrder later sends region,
     * server and buyer_game_os from those fields, so this must run during initViews before any
     * submit.
     */
    String buildGameTitle() {
        gameOs = selectedValues.getValue("game_os");
        regionName = selectedValues.getValue("seller_region");
        serverName = selectedValues.getValue("seller_server");

        String fmExtra = buyInfo.extraInfo;// 附加信息

        String fmSubTitle = "";
        fmSubTitle = appendWithDash(fmSubTitle, gameOs);
        fmSubTitle = appendWithDash(fmSubTitle, regionName);
        fmSubTitle = appendWithDash(fmSubTitle, serverName);
        fmSubTitle = appendWithDash(fmSubTitle, fmExtra);

        return fmSubTitle;
    }

    private String serverName;
    private String regionName;
    private String gameOs;

    /**
     * Uses the same three values as buildGameTitle in the reverse order (server, region, OS), and
     * overwrites the same fields.
     */
    String buildServerLabel() {
        serverName = selectedValues.getValue("seller_server");
        regionName = selectedValues.getValue("seller_region");
        gameOs = selectedValues.getValue("game_os");
        String fmSubTitle = "";
        fmSubTitle = appendWithDash(fmSubTitle, serverName);
        fmSubTitle = appendWithDash(fmSubTitle, regionName);
        fmSubTitle = appendWithDash(fmSubTitle, gameOs);
        return fmSubTitle;
    }

    /**
     * Joins non-empty parts with a dash and skips null or empty parts. Example: "" plus "iOS"
     * gives "iOS", plus null stays "iOS", plus "east" gives "iOS-east".
     */
    String appendWithDash(String subTitle, String part) {

        if (part == null || part.length() == 0) {
            return subTitle;

        }

        if (subTitle.length() > 0) {
            subTitle = subTitle + "-";
        }
        subTitle += part;
        return subTitle;
    }

    @Override
    protected void showPulldownFields(BuyPulldownInfo extraInfo) {

    }

    private BuyManager extraPopup;

    /**
     * Inflates the shared list layout, lets populateExtraList fill it for clickedExtraId, then
     * shows it under the tapped row. Every popup takes the deposit row's width and sits 10 pixels
     * below its anchor.
     */
    private void showExtraPopup() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.listview_buydd, null);
        populateExtraList(contentView);

        int width = depositLayout.getWidth();
        extraPopup = new BuyManager.BuyPopupBuilder(getActivity()).setContentView(contentView).setFocusable(true)
                .setSize(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(true).setBackgroundAlpha(0.9f).create();
        switch (clickedExtraId) {
            case R.id.extra_deposit_ll:
                extraPopup.showAsDropDown(depositLayout, 0, 10);
                break;
            case R.id.extra_dd_service_ll:
                extraPopup.showAsDropDown(serviceLayout, 0, 10);
                break;
            case R.id.extra_dd_upwins:
                extraPopup.showAsDropDown(upwinsLayout, 0, 10);
                break;
            case R.id.extra_dd_uphao:
                extraPopup.showAsDropDown(uphaoLayout, 0, 10);
                break;
            case R.id.extra_dd_tips:
                extraPopup.showAsDropDown(tipsLayout, 0, 10);
                break;
            case R.id.extra_dd_zhibo:
                extraPopup.showAsDropDown(zhiboLayout, 0, 10);
                break;
        }
    }

    private int clickedExtraId;

    /**
     * Each case fills the same ListView with one kind of option and adds a footer row that clears
     * the choice. Item clicks store the code, type and price, refresh the total and dismiss the
     * popup held in extraPopup, so the popup must be assigned before any click.
     */
    private void populateExtraList(View contentInfo) {
        switch (clickedExtraId) {
            case R.id.extra_deposit_ll:
                ListView listView_deposit = (ListView) contentInfo.findViewById(R.id.listV_buyDD_upspeed);
                // Unlike the other cases, the deposit footer is kept in the footerView field, so
                // each new deposit popup replaces it.
                footerView = inflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
                listView_deposit.addFooterView(footerView);

                DepositAdapter adapterDeposit = new DepositAdapter();
                listView_deposit.setAdapter(adapterDeposit);
                adapterDeposit.notifyDataSetChanged();
                listView_deposit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        TextView priceView = (TextView) arg1.findViewById(R.id.tv_item_buydddeposit_price);
                        // depositOptions is refreshed by DepositAdapter.getView, so it is filled
                        // by the time a row can be tapped. The row's deposit value is sent as
                        // buy_extra_deposit.
                        depositExtra = depositOptions.get(arg2).deposit;
                        depositPrice = priceView.getText().toString();
                        depositView.setText("¥" + String.format("%.2f", PriceUtil.toFloat(depositPrice)));
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });
                // The clear row resets the deposit to 0 and the price to an empty string, so
                // submitOrder then sends 0 and "" for the two deposit parameters.
                footerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        depositExtra = 0;
                        depositPrice = "";
                        depositView.setText("未选择");
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });
                break;
            case R.id.extra_dd_service_ll:
                ListView listView_service = (ListView) contentInfo.findViewById(R.id.listV_buyDD_upspeed);

                View footerView_service = inflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
                listView_service.addFooterView(footerView_service);
                int service = upgradeInfo.getCount("upspeed");
                final ArrayList<UpgradeInfo.UpgradeOption> options_service = upgradeInfo.getOptions("upspeed");
                UpspeedAdapter adapterService = new UpspeedAdapter(getContext(), service, options_service,
                        this.goods.plainText);
                listView_service.setAdapter(adapterService);
                adapterService.notifyDataSetChanged();
                listView_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        TextView priceView = (TextView) arg1.findViewById(R.id.tv_item_buyddupspeed_sellprice);
                        upspeedCode = options_service.get(arg2).code;// code
                        upspeedType = options_service.get(arg2).type;// type
                        upspeedPrice = priceView.getText().toString();
                        upspeedView.setText("¥" + String.format("%.2f", PriceUtil.toFloat(upspeedPrice)));
                        // upspeed and upwins exclude each other: picking one greys out the other
                        // row, disables it and marks it as unavailable. The other row's price
                        // field is not cleared here, so a price stored there earlier still counts
                        // in the total.
                        upwinsLayout.setEnabled(false);
                        upwinsLayout.setBackgroundColor(Color.parseColor("#FFF4F4F8"));
                        upwinsView.setText("不可选择");
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });
                // 未选择项的点击事件
                footerView_service.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // This clear sets the price to null, while the other clear rows set "".
                        // The type also becomes "", not null, so buildExtraDdJson still emits an
                        // entry for it.
                        upspeedPrice = null;
                        upspeedCode = "";
                        upspeedType = "";
                        upspeedView.setText("未选择");
                        upwinsLayout.setEnabled(true);
                        upwinsLayout.setBackgroundColor(Color.WHITE);
                        upwinsView.setText("未选择");
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });

                break;
            case R.id.extra_dd_upwins:
                ListView listView_upwins = (ListView) contentInfo.findViewById(R.id.listV_buyDD_upspeed);
                View footerView_upwins = inflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
                listView_upwins.addFooterView(footerView_upwins);
                int upwins = upgradeInfo.getCount("upwins");
                final ArrayList<UpgradeInfo.UpgradeOption> options_upwins = upgradeInfo.getOptions("upwins");
                UpspeedAdapter adapterUpwins = new UpspeedAdapter(getContext(), upwins, options_upwins,
                        this.goods.plainText);
                listView_upwins.setAdapter(adapterUpwins);
                adapterUpwins.notifyDataSetChanged();
                listView_upwins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        TextView priceView = (TextView) arg1.findViewById(R.id.tv_item_buyddupspeed_sellprice);
                        upwinsCode = options_upwins.get(arg2).code;// code
                        upwinsType = options_upwins.get(arg2).type;// type
                        upwinsPrice = priceView.getText().toString();
                        upwinsView.setText("¥" + String.format("%.2f", PriceUtil.toFloat(upwinsPrice)));
                        serviceLayout.setEnabled(false);
                        serviceLayout.setBackgroundColor(Color.parseColor("#FFF4F4F8"));
                        upspeedView.setText("不可选择");
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });

                // 未选择项的点击事件
                footerView_upwins.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        upwinsPrice = "";
                        upwinsCode = "";
                        upwinsType = "";
                        upwinsView.setText("未选择");
                        serviceLayout.setEnabled(true);
                        serviceLayout.setBackgroundColor(Color.WHITE);
                        upspeedView.setText("未选择");
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });
                break;
            case R.id.extra_dd_uphao:
                ListView listView_uphao = (ListView) contentInfo.findViewById(R.id.listV_buyDD_upspeed);
                View footerView_uphao = inflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
                listView_uphao.addFooterView(footerView_uphao);
                int uphao = upgradeInfo.getCount("uphao");
                final ArrayList<UpgradeInfo.UpgradeOption> options_uphao = upgradeInfo.getOptions("uphao");
                UpspeedAdapter adapterUphao = new UpspeedAdapter(getContext(), uphao, options_uphao,
                        this.goods.plainText);
                listView_uphao.setAdapter(adapterUphao);
                adapterUphao.notifyDataSetChanged();
                listView_uphao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        TextView priceView = (TextView) arg1.findViewById(R.id.tv_item_buyddupspeed_sellprice);
                        uphaoCode = options_uphao.get(arg2).code;// code
                        uphaoType = options_uphao.get(arg2).type;// type
                        uphaoPrice = priceView.getText().toString();
                        uphaoView.setText("¥" + String.format("%.2f", PriceUtil.toFloat(uphaoPrice)));
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });

                // 未选择项的点击事件
                footerView_uphao.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        uphaoPrice = "";
                        uphaoCode = "";
                        uphaoType = "";
                        uphaoView.setText("未选择");
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });

                break;
            case R.id.extra_dd_tips:
                ListView listView_tips = (ListView) contentInfo.findViewById(R.id.listV_buyDD_upspeed);
                View footerView_tips = inflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
                listView_tips.addFooterView(footerView_tips);
                int tips = upgradeInfo.getCount("tips");
                final ArrayList<UpgradeInfo.UpgradeOption> options_tips = upgradeInfo.getOptions("tips");
                UpspeedAdapter adapterTips = new UpspeedAdapter(getContext(), tips, options_tips,
                        this.goods.plainText);
                listView_tips.setAdapter(adapterTips);
                adapterTips.notifyDataSetChanged();
                listView_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        TextView priceView = (TextView) arg1.findViewById(R.id.tv_item_buyddupspeed_sellprice);
                        tipsCode = options_tips.get(arg2).code;// code
                        tipsType = options_tips.get(arg2).type;// type
                        tipsPrice = priceView.getText().toString();
                        tipsView.setText("¥" + String.format("%.2f", PriceUtil.toFloat(tipsPrice)));
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });

                // 未选择项的点击事件
                footerView_tips.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        tipsPrice = "";
                        tipsCode = "";
                        tipsType = "";
                        tipsView.setText("未选择");
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });

                break;
            case R.id.extra_dd_zhibo:
                ListView listView_zhibo = (ListView) contentInfo.findViewById(R.id.listV_buyDD_upspeed);
                View footerView_zhibo = inflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
                listView_zhibo.addFooterView(footerView_zhibo);
                int zhibo = upgradeInfo.getCount("zhibo");
                final ArrayList<UpgradeInfo.UpgradeOption> options_zhibo = upgradeInfo.getOptions("zhibo");
                UpspeedAdapter adapterZhibo = new UpspeedAdapter(getContext(), zhibo, options_zhibo,
                        this.goods.plainText);
                listView_zhibo.setAdapter(adapterZhibo);
                adapterZhibo.notifyDataSetChanged();
                listView_zhibo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        TextView priceView = (TextView) arg1.findViewById(R.id.tv_item_buyddupspeed_sellprice);
                        zhiboCode = options_zhibo.get(arg2).code;// code
                        zhiboType = options_zhibo.get(arg2).type;// type
                        zhiboPrice = priceView.getText().toString();
                        zhiboView.setText("¥" + String.format("%.2f", PriceUtil.toFloat(zhiboPrice)));
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });

                // 未选择项的点击事件
                footerView_zhibo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        zhiboPrice = "";
                        zhiboCode = "";
                        zhiboType = "";
                        zhiboView.setText("未选择");
                        updateTotalPrice();
                        extraPopup.dismiss();
                    }
                });

                break;

        }

    }

    /**
     * Builds a TitleBar with the order title and a back button but no right action, and does not
     * keep a reference to it. It runs on creation and each time the view becomes visible.
     */
    private void showSubmitDialog() {
        TitleBar bar = new TitleBar(getActivity());
        bar.setTitle("提交订单");
        bar.showBackButton();
        bar.setRightVisible(false);
    }

    /**
     * Submission requires a login unless the view id appears in setFilter; the only entry is 0, so
     * only a view with no id is exempt. When login is missing, the login screen opens. For views
     * other than the submit button, loginCallback is also registered, and it removes itself on its
     * first result.
     */
    private boolean canSubmit(View v) {
        boolean isEnabled = true;
        // ids listed here may be used without being logged in
        int[] setFilter = new int[]{0};
        int currentId = v.getId();
        boolean filtered = false;
        for (int num : setFilter) {
            if (currentId == num) {
                filtered = true;
                break;
            }
        }


        if (!filtered) {
            if (!AccountManager.getLoginManager().isLoggedIn()) {
                isEnabled = false;
            }
        }
        if (!isEnabled) {
            if (currentId != R.id.btn_buydd_submit_order) {
                setResultListener(loginCallback);
            }
            LoginActivity.start(getActivity(), this);
        }
        return isEnabled;
    }

    private int payStatus = -1;

    /**
     * Runs whenever the view becomes visible, for example on return from the coupon or worker
     * screens. It re-enables submit, then acts on payStatus: 1 shows the chosen coupon amount or
     * "not chosen", 0 clears all coupons (set after a successful order), and -1 changes nothing.
     * The total is recomputed in every case.
     */
    @Override
    public void onVisibilityChanged(int changedView) {
        if (changedView == View.VISIBLE) {
            showSubmitDialog();
            submitButton.setEnabled(true);
            if (payStatus == 1) {
                if (this.couponAmount != 0 && userCouponIds != null) {
                    this.couponView.setText("¥" + String.format("%.2f", this.couponAmount));
                    updateTotalPrice();
                } else {
                    this.couponView.setText("未选择");
                    updateTotalPrice();
                }
            } else if (payStatus == 0) {
                resetCoupons();
                this.userCouponIds = "";
                this.couponAmount = 0;
                updateTotalPrice();
            }
            updateTotalPrice();
        }

    }

    private View footerView;

    /**
     * Lets another screen mark the coupon state before this view becomes visible again;
     * onVisibilityChanged reads the value.
     */
    public void setPayStatus(int state) {
        this.payStatus = state;
    }

    /**
     * One-shot listener: it clears itself and returns false.
     */
    FragmentRoot.ResultListener loginCallback = new FragmentRoot.ResultListener() {
        @Override
        public boolean onResult(int requestCode, int resultCode, Intent data) {
            setResultListener(null);
            return false;
        }
    };
    private EditText referrerEdit;// 推荐人

    private int minQty;
    private int maxQty;

    private int cenmiState = 0;

    /**
     * Posts the whole order as one JSON string in jsondata, built from a NamePairsList that also
     * gets the common params. Fields chosen elsewhere on the screen go straight in: kefuFee,
     * regionName and serverName from buildGameTitle, depositExtra and depositPrice, workerUuids,
     * jiedanUuid and userCouponIds. The loading indicator is on until the callback runs.
     */
    private void submitOrder() {
        showLoading(true, false);

        String fmPurchaseApi = "PlacingOrder/purchase_dd_ex";
        // In search mode the search variant of the purchase API is used. search_ext is then added
        // outside jsondata whenever it is non-empty.
        if (buyInfo.isSearchMode()) {
            fmPurchaseApi = "PlacingOrder/purchase_dd_search_ex";
        }

        String uriAPI = String.format("%s/%s", MallRequest.apiUrl, fmPurchaseApi);
        MallRequest request = new MallRequest(uriAPI, 1);
        NamePairsList params = new NamePairsList();

        // Inscription level, target point, next pid, the referrer text, an empty buy_coupon and
        // the rank chosen in the grid are sent only for glory. requireWorkerLevel stays null if no
        // rank was accepted.
        if (this.goods.subValue.equals("glory")) {
            params.add("mingwen_level", selectedValues.getValue("mingwen_level"));
            params.add("target_point", selectedValues.getValue("target_point"));
            params.add("next_pid", selectedValues.getValue("next_pid"));

            params.add("tg_id", referrerEdit.getText().toString());
            params.add("buy_coupon", "");
            params.add("require_worker_level", requireWorkerLevel);

        }
        params.add("kefu_fee", "" + kefuFee);

        params.add("dbno", this.goods.code);
        params.add("region", regionName);
        params.add("server", serverName);

        params.add("buyer_role", "");
        if (showZhenying) {
            params.add("zhenying", selectedValues.getValue("seller_zhenying"));
            params.add("buyer_tianfu", "");
        }

        if (showGameOs)
            params.add("buyer_game_os", gameOs);

        if (showZhiye)
            params.add("buyer_zhiye", "");
        params.add("buyer_role_level", "");

        // For goods with several attributes and no value text, the title is the first attribute's
        // type plus the attribute count. Example: three attributes whose first type is "A" give
        // "A等3项".
        GoodsInfo.CustomEquipTimeInfo e = GoodsInfo.cast(this.goods, GoodsInfo.CustomEquipTimeInfo.class);
        if (e != null) {
            int count = e.getAttributeCount();
            if (count > 1 && e.valueText.length() == 0) {
                params.add("title", e.getAttribute(0).attrType + "等" + count + "项");
            }
        }

        params.add("buy_extra_deposit", "" + depositExtra);

        params.add("add_extra_fee", depositPrice);
        params.add("worker_uuids", workerUuids);
        params.add("jiedan_uuid", jiedanUuid);
        params.add("user_coupon_ids", userCouponIds);

        params.add("phone", "");
        params.add("qq", "");
        params.add("message", "");
        params.add("game_account", "");
        params.add("buyer_acc_md5", "");
        params.add("game_password", "");

        if (this.goods.subValue.equals("wow")) {
            params.add("game_sub_account", "");
        }
        if (buyInfo.getOption("need_user_range", "0").equals("1")) {
            params.add("need_user_range", "1");
            String startQty = selectedValues.getValue("start_qty");
            String targetQty = selectedValues.getValue("target_qty");
            params.add("start_qty", startQty);
            params.add("target_qty", targetQty);
        }
        // Ranged goods send per-attribute pids with their own quantities. Other goods send the
        // single typed quantity as buyqty.
        String pidsJson = buildPidsJson();
        if (pidsJson.length() > 0) {
            params.add("pids", pidsJson);
        } else {
            params.add("buyqty", buyQtyText);
        }
        String extraDdJson = buildExtraDdJson();
        if (extraDdJson.length() > 0) {
            params.add("extra_dd", extraDdJson);
        }
        String extraInfo = buildExtraInfoJson();
        if (extraInfo.length() > 0) {
            params.add("external_info", extraInfo);
        }
        MallRequest.addCommonParams(params);
        request.addParam("jsondata", JsonUtil.toJson(params));
        selectedValues.getValue("search_ext");
        String search_ext = selectedValues.getValue("search_ext");
        if (search_ext != null && search_ext.length() > 0) {
            request.addParam("search_ext", selectedValues.getValue("search_ext"));
        }
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object sender, String apiName, JSONObject result, boolean success) {
                // Success sets payStatus to 0 so that coupons are cleared if this view becomes
                // visible again. The host activity is finished before the payment screen is
                // started with the order number and pay_amount.
                if (success) {
                    showLoading(false, false);
                    payStatus = 0;
                    String orderno = JsonUtil.getString(result, "orderno");
                    String title = JsonUtil.getString(result, "title");
                    String priceText = JsonUtil.getString(result, "pay_amount");
                    String qtyText = JsonUtil.getString(result, "qty");
                    getActivity().finish();
                    PayForHomeOrderFragment.start(NewDDSubmitOrderFragment.this, orderno, priceText,
                            PayForHomeOrderFragment.FROM_TYPE_1);
                    String message = MallRequest.getMessage(result, apiName, "成功");
                    ToastUtil.show(getActivity(), message);
                    submitButton.setEnabled(true);
                } else {
                    // On failure the button is re-enabled so the buyer can retry, and the server
                    // message, or "wrong" as the fallback, is shown.
                    showLoading(false, false);
                    submitButton.setEnabled(true);
                    String message = MallRequest.getMessage(result, apiName, "wrong");
                    ToastUtil.show(getActivity(), message);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    private int depositExtra;
    private String depositPrice;
    private LinearLayout couponLayout;
    private TextView couponView;

    /**
     * Dispatches every click registered in initViews. The six extra rows share one path that
     * records the tapped id for showExtraPopup and populateExtraList. The choose-worker and coupon
     * cases open sibling fragments that report back through the setters.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shadow_choose_woeker:
                // 进入选择打手fragment

                NewChooseWorkerDDFragment chooseWorkerDD = new NewChooseWorkerDDFragment();
                // Passes back the earlier choice and the current goodsAmount, and registers this
                // fragment, so that the chooser can call setWorkerChoice and setChosenWorkers.
                chooseWorkerDD.setInitialWorkers(chosenWorkers, selectedWorkerIndex);
                chooseWorkerDD.setDdParams(this.goods);
                chooseWorkerDD.setPrice(goodsAmount);
                chooseWorkerDD.setTargetType(2);

                chooseWorkerDD.setSubmitOrderFragment(this);
                FragmentNavigator.gotoFragment(this, chooseWorkerDD, 0, false);
                break;
            case R.id.extra_deposit_ll:
            case R.id.extra_dd_service_ll:
            case R.id.extra_dd_upwins:
            case R.id.extra_dd_uphao:
            case R.id.extra_dd_tips:
            case R.id.extra_dd_zhibo:
                clickedExtraId = v.getId();
                showExtraPopup();
                break;
            case R.id.extra_coupon:
                // 优惠折扣
                BuyCouponFragment couponFragment = new BuyCouponFragment();
                // Mode 1 and source 4 are passed as given; the coupon fragment reports back
                // through applyCoupon on this fragment.
                couponFragment.setCouponList(this.buyHelper);

                couponFragment.setMode(1);
                couponFragment.setSource(4);
                couponFragment.setNewDDFragment(this);
                FragmentNavigator.gotoFragment(this, couponFragment, 0, false);
                break;

            case R.id.btn_buydd_submit_order:
                // submitted is set before the stay-time report so that the back-press interceptor
                // does not log the page a second time, even if login or validation then stops the
                // submit.
                submitted = true;
                reportStayTime();
                if (canSubmit(v)) {
                    logSubmitClick();
                    trySubmit();
                }
                break;

        }
    }

    /**
     * Builds a JSON array of {extra_type, extra_code} objects by hand, in the order upspeed,
     * upwins, uphao, tips, zhibo. It returns "" when every type is null, so submitOrder can leave
     * extra_dd out.
     */
    private String buildExtraDdJson() {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("[");
        String[] types = new String[]{upspeedType, upwinsType, uphaoType, tipsType, zhiboType};
        String[] codes = new String[]{upspeedCode, upwinsCode, uphaoCode, tipsCode, zhiboCode};

        int count = 0;
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            if (type == null) {
                continue;
            }

            if (count > 0) {
                jsonBuilder.append(',');
            }
            count++;
            NamePairsList o = new NamePairsList();
            o.add("extra_type", type);
            o.add("extra_code", codes[i]);
            String jsonStr = JsonUtil.toJson(o);
            jsonBuilder.append(jsonStr);
        }
        if (count > 0) {
            jsonBuilder.append("]");
            return jsonBuilder.toString();
        }
        return "";
    }

    /**
     * Validates before submitting. When the quantity row is visible, the typed quantity must lie
     * within the stored minQty and maxQty. Extra info must pass validateExtraInfo. The button is
     * disabled only once submitOrder is actually called, so a rejected form leaves it usable.
     */
    private void trySubmit() {

        // The quantity row's visibility is the test, and it is made visible only when
        // isUserRangeNeeded held during initViews.
        boolean isBuyUserQty = (rootView.findViewById(R.id.linear_buydd_userbuyqty).getVisibility() == View.VISIBLE);
        if (isBuyUserQty) {
            int qty = PriceUtil.toInt(buyQtyEdit.getText().toString());
            if (qty < minQty) {
                ToastUtil.show(getContext(), "最低购买" + minQty + this.goods.unit);
                return;
            }
            if (qty > maxQty) {

                ToastUtil.show(getContext(), "最高购买" + maxQty + this.goods.unit);
                return;
            }
        }

        if (isBuyUserQty && buyQtyEdit.getText().length() == 0) {
            ToastUtil.show(getContext(), "购场数量不能为空！");
        } else if (validateExtraInfo()) {
            submitButton.setEnabled(false);
            submitOrder();
        }
    }

    /**
     * When extra properties exist, valid starts false and becomes true only after a required
     * property is found filled; an empty required one stops at once. Example: two properties that
     * are both optional return false, so trySubmit stops without a message.
     */
    private boolean validateExtraInfo() {
        boolean valid = true;
        if (extraProperties != null) {
            int itemCount = extraProperties.getCount();
            if (itemCount != 0) {
                ArrayList<String> values = readExtraValues();
                valid = false;
                for (int i = 0; i < itemCount; i++) {
                    BuyPulldownInfo.ExtraProperty property = extraProperties.getProperty(i);
                    String item_title = property.name;
                    if (property.required) {
                        if (values.get(i).length() == 0) {
                            ToastUtil.show(getContext(), item_title + "信息不能为空");
                            return false;
                        }
                        valid = true;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Reads one value per child row of discountInfoLayout. The rows must be in the same order as
     * extraProperties, because callers match them by index. Returns null when there are no
     * properties.
     */
    private ArrayList<String> readExtraValues() {
        if (extraProperties == null) {
            return null;
        }
        ArrayList<String> values = new ArrayList<String>();
        int count = discountInfoLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView et = (TextView) discountInfoLayout.getChildAt(i).findViewById(R.id.super_buydd_addviewpd_value);
            values.add(et.getText().toString());
        }
        return values;
    }

    /**
     * Builds a flat JSON object by hand that maps each property name to its entered value. Both
     * name and value go through JsonUtil.toUnicode before quoting. It returns "" when there are no
     * properties, so external_info is then left out.
     */
    private String buildExtraInfoJson() {
        if (extraProperties == null) {
            return "";
        }
        int itemCount = extraProperties.getCount();
        if (itemCount == 0) {
            return "";
        }
        ArrayList<String> values = readExtraValues();
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (int i = 0; i < itemCount; i++) {
            if (i > 0) {
                builder.append(",");
            }
            String title = extraProperties.getProperty(i).name;
            String value = values.get(i);
            title = JsonUtil.toUnicode(title);
            value = JsonUtil.toUnicode(value);

            builder.append("\"").append(title).append("\"").append(":").append("\"").append(value).append("\"");
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * One {pid, buy_qty, amount} object per attribute. The amount is the range's buyQty times the
     * attribute's attrMax price. Example: buyQty 2 and attrMax "12.5" give amount
     * formatPrice(25.0). It relies on loadQtyRanges having made one range per attribute.
     */
    private String buildPidsJson() {
        GoodsInfo.CustomEquipTimeInfo e = GoodsInfo.cast(this.goods, GoodsInfo.CustomEquipTimeInfo.class);
        if (e == null) {
            return "";
        }
        int count = e.getAttributeCount();
        if (count == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(",");
            }
            GoodsInfo.CustomEquipTimeInfo.EquipAttribute ea = e.getAttribute(i);
            BuyQtyRange range = qtyRanges.get(i);
            NamePairsList item = new NamePairsList();
            float unitPrice = PriceUtil.toFloat(ea.attrMax);
            item.add("pid", ea.attrName);
            item.add("buy_qty", "" + range.buyQty);
            item.add("amount", PriceUtil.formatPrice(range.buyQty * unitPrice, false));
            builder.append(JsonUtil.toJson(item));
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * One line per attribute: the type, three spaces and the price to two decimals, with no
     * newline after the last line. Example: two attributes give "A   ¥ 5.00\nB   ¥ 7.50".
     */
    private String buildGoodsDescription() {
        GoodsInfo.CustomEquipTimeInfo e = GoodsInfo.cast(this.goods, GoodsInfo.CustomEquipTimeInfo.class);
        if (e == null) {
            return "";
        }
        int count = e.getAttributeCount();
        if (count == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                GoodsInfo.CustomEquipTimeInfo.EquipAttribute ea = e.getAttribute(i);
                String attrType = ea.attrType;
                String attrPrice = ea.attrMax;

                // The condition equals i < count - 1, so every entry except the last ends with a
                // newline.
                if (i <= count - 1 - 1) {
                    builder.append(attrType).append("   ");
                    builder.append("¥ " + String.format("%.2f", PriceUtil.toFloat(attrPrice))).append("\n");
                } else {
                    builder.append(attrType).append("   ");
                    builder.append("¥ " + String.format("%.2f", PriceUtil.toFloat(attrPrice)));
                }
            }
        }
        builder.toString();
        return builder.toString();
    }

    private String defaultBuyQty() {
        return "1";
    }

    /**
     * Level of the rank accepted in the grid; sent as require_worker_level for glory.
     */
    private String requireWorkerLevel;
    private ArrayList<NewChooseWorkerDDFragment.Worker> chosenWorkers; //选中的老板列表
    float goodsAmount = 0;
    float totalAmount = 0;
    /**
     * Fee of the accepted rank; updateTotalPrice adds it whenever chosenWorkerView exists.
     */
    private float rankFee;
    /**
     * Filled from depositInfo each time a deposit row is drawn, then indexed by the deposit item
     * click.
     */
    private ArrayList<DepositInfo.DepositOption> depositOptions;

    /**
     * Holds the row views of one deposit option so that getView can reuse a recycled row without
     * repeated lookups.
     */
    public class DepositViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView hintView;
        public TextView noteView;
        public TextView consumeView;
        public TextView depositTextView;
        public TextView priceView;
        public LinearLayout rowLayout;
        public TextView addView;
        public TextView oneView;
        public TextView yuanView;
        public TextView twoView;
        public TextView yuan2View;

    }

    /**
     * Lists depositInfo's options. Rows whose consumeGold is above the goods price (read as an
     * integer) are greyed and disabled. getItem and getItemId are placeholders, and clicks read
     * the row views directly.
     */
    class DepositAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return depositInfo.getCount();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DepositViewHolder vh = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_buydd_deposit, null);
                vh = new DepositViewHolder();
                vh.rowLayout = (LinearLayout) convertView.findViewById(R.id.linear_item_buydd_deposit);
                vh.depositTextView = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_deposit);
                vh.priceView = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_price);
                vh.consumeView = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_consume);
                vh.addView = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_add);
                vh.oneView = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_one);
                vh.yuanView = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_yuan);
                vh.twoView = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_two);
                vh.yuan2View = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_yuan2);
                convertView.setTag(vh);
            } else {
                vh = (DepositViewHolder) convertView.getTag();
            }
            // Refreshes the shared depositOptions on every bind; the item click handler in
            // populateExtraList depends on this list.
            depositOptions = depositInfo.getOptions();
            int deposit = depositOptions.get(position).deposit;
            float price = depositOptions.get(position).price;
            int consume = depositOptions.get(position).consumeGold;
            String sellPrice = PriceUtil.formatPrice(price, false);

            vh.depositTextView.setText("" + deposit);
            vh.priceView.setText(sellPrice);
            vh.consumeView.setText("" + consume);
            // The goods price is parsed as an int here, so a fractional price is compared by its
            // integer value. Example: plainText "30" against consumeGold 50 gives a greyed row.
            if (PriceUtil.toInt(NewDDSubmitOrderFragment.this.goods.plainText) >= consume) {
                vh.rowLayout.setBackgroundResource(R.color.white);
                applyTextColor(vh, Color.parseColor("#6e7996"));
            } else {
                vh.rowLayout.setBackgroundResource(R.color.appbg);
                applyTextColor(vh, Color.parseColor("#b0b0b0"));
            }

            return convertView;
        }

        private void applyTextColor(DepositViewHolder vh, int color) {
            vh.depositTextView.setTextColor(color);
            vh.priceView.setTextColor(color);
            vh.consumeView.setTextColor(color);
            vh.addView.setTextColor(color);
            vh.oneView.setTextColor(color);
            vh.yuanView.setTextColor(color);
            vh.twoView.setTextColor(color);
            vh.yuan2View.setTextColor(color);
        }

        /**
         * Uses the same test as getView, so a greyed row also ignores taps and cannot set a
         * deposit.
         */
        @Override
        public boolean isEnabled(int position) {
            int consume = depositInfo.getOptions().get(position).consumeGold;
            return PriceUtil.toInt(NewDDSubmitOrderFragment.this.goods.plainText) >= consume;
        }
    }

    /**
     * A null Intent is ignored. A history-worker result sets jiedanUuid, which submitOrder sends,
     * and shows the returned name when it is non-empty; an empty name leaves the old label in
     * place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_HISTORY_WORKER && resultCode == Activity.RESULT_OK) {
            jiedanUuid = data.getStringExtra(HistoryWokerFragment.EXTRA_UUID);
            String name = data.getStringExtra(HistoryWokerFragment.EXTRA_NAME);
            if (!TextUtils.isEmpty(name)) {
                selectedWorkerView.setText(name);
            }
        }
    }

    /**
     * Enables the coupon row and shows "not chosen" when coupons are available. Otherwise it
     * disables the row and shows "none", so the coupon case in onClick cannot fire.
     */
    @Override
    protected void onGetAvailableCoupon(boolean success, String couponName) {
        if (success) {
            Log.e("onGetAvailableCoupon", couponName);
            couponLayout.setEnabled(true);
            this.couponView.setText("未选择");
        } else {
            couponLayout.setEnabled(false);
            this.couponView.setText("无");
        }
    }

}
