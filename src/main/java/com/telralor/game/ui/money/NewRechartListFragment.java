/*
 * Shows the recharge packages offered by the server along with three payment-method toggles.
 * createView finds the views, builds the title bar and the RecyclerView, then starts two separate
 * requests. loadPaySettings decides which payment rows are visible, and loadRechargeList fills
 * rechargeItems for RechargeAdapter. Tapping a package row opens PayWaysFragment with that
 * package's price and id. Tapping a payment row flips one shared selection between a chosen method
 * and none, tracked by selectedPayType and noPaySelected. Each payBy method builds a RechargeOrder
 * for one channel and hands it to PayGoodsActivity.startPay.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.payment.RechargeOrder;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRechartListFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    // recahrge: unionPay, aliPay, wxpay
    private CornersLinearLayout unionPayLayout;
    private CornersLinearLayout aliPayLayout;
    private CornersLinearLayout wxPayLayout;

    private ImageView unionPayIcon;
    private ImageView aliPayIcon;
    private ImageView wxPayIcon;
    private RechargeAdapter adapter;

    /**
     * Holds one of the PAY_TYPE constants; it only means something while noPaySelected is false.
     */
    private int selectedPayType = 0;
    /**
     * True while no payment icon is shown. Each tap on a payment row flips it.
     */
    private boolean noPaySelected = true;

    /**
     * Filled from the settings reply. Until a successful reply arrives, the payment rows keep the
     * visibility set in the layout.
     */
    private boolean unionPayEnabled;
    private boolean aliPayEnabled;
    private boolean wxPayEnabled;

    public static final int PAY_TYPE_UNIONPAY = 0;
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WXPAY = 2;

    /**
     * One package from the reply: id is sent as the goods id, price is the base amount, and
     * extraAmount is the bonus shown in the row.
     */
    class RechargeItem {
        private String id = "";
        private String price = "";
        private String extraAmount = "";
    }

    private List<RechargeItem> rechargeItems = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false, so the container's layout params apply without the
        // view being added to it here.
        rootView = inflater.inflate(R.layout.fragment_new_rechart_list, container, false);
        findViews();
        initTitleBar();
        initRecyclerView();
        loadPaySettings();
        loadRechargeList();
        return rootView;
    }

    private void findViews() {
        unionPayLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_recharge_unionpay);
        aliPayLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_recharge_alipay);
        wxPayLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_recharge_wxpay);

        unionPayIcon = (ImageView) rootView.findViewById(R.id.iv_recharge_unionpay);
        aliPayIcon = (ImageView) rootView.findViewById(R.id.iv_recharge_alipay);
        wxPayIcon = (ImageView) rootView.findViewById(R.id.iv_recharge_wxpay);

        unionPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
    }

    /**
     * Shows each payment row only when its enabled flag is set and removes it from the layout
     * (GONE) otherwise.
     */
    private void updatePaymentVisibility() {

        if (unionPayEnabled) {
            unionPayLayout.setVisibility(View.VISIBLE);
        } else {
            unionPayLayout.setVisibility(View.GONE);
        }

        if (aliPayEnabled) {
            aliPayLayout.setVisibility(View.VISIBLE);
        } else {
            aliPayLayout.setVisibility(View.GONE);
        }

        if (wxPayEnabled) {
            wxPayLayout.setVisibility(View.VISIBLE);
        } else {
            wxPayLayout.setVisibility(View.GONE);
        }
    }

    private void loadPaySettings() {
        String url = MallRequest.apiUrl + "/App/get_app_system_data2";
        MallRequest request = new MallRequest(url, 0);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject data, boolean isSuccess) {
                if (isSuccess) {
                    // Each flag is true when its key reads 1. Since 1 is passed as the default, a
                    // method stays enabled unless the server sends another value, such as 0.
                    wxPayEnabled = JsonUtil.getInt(data, "wxpay_android_enable", 1) == 1;
                    aliPayEnabled = JsonUtil.getInt(data, "alipay_android_enable", 1) == 1;
                    unionPayEnabled = JsonUtil.getInt(data, "unipay_android_enable", 1) == 1;
                    updatePaymentVisibility();
                } else {
                    String msg = MallRequest.getMessage(data, url, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVRechart);
        // An anonymous subclass of WrapContentLinearLayoutManager that always allows vertical
        // scrolling.
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };

        recyclerView.setLayoutManager(linearLayoutManager);
        // add decoration
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        // Keeps the RecyclerView itself from taking focus.
        recyclerView.setFocusable(false);

        adapter = new RechargeAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadRechargeList() {
        // The list is cleared when the request starts, not when the reply comes. A failed reply
        // therefore leaves it empty, and the adapter refresh below shows no rows.
        rechargeItems.clear();
        String url = String.format("%s/pay/get_chongzhi_list", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public void onResult(Object tag, String url, JSONObject jsonObj, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        JSONArray itemObj = (JSONArray) jsonObj.get("items");
                        if (itemObj != null && itemObj.length() > 0) {
                            int length = itemObj.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = itemObj.getJSONObject(i);
                                RechargeItem item = new RechargeItem();
                                // The keys cz_id, chongzhi and extra_add map to id, price and
                                // extraAmount for each package, kept in reply order.
                                item.id = JsonUtil.getString(obj, "cz_id");
                                item.price = JsonUtil.getString(obj, "chongzhi");
                                item.extraAmount = JsonUtil.getString(obj, "extra_add");
                                rechargeItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String msg = MallRequest.getMessage(jsonObj, url, "没有数据!");
                    ToastUtil.show(getActivity(), msg);
                }
                // Refreshes the rows on both success and failure. The null check covers an adapter
                // not yet created by initRecyclerView.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every payment row toggles one shared selection. When nothing is chosen, tapping a row
        // shows only its icon and records its type. When something is chosen, tapping any row,
        // even a different one, clears all icons. Tapping Alipay and then WeChat Pay leaves no
        // selection; a third tap on WeChat Pay selects it.
        switch (v.getId()) {
            case R.id.ll_recharge_unionpay: {
                if (noPaySelected) {
                    unionPayIcon.setVisibility(View.VISIBLE);
                    aliPayIcon.setVisibility(View.INVISIBLE);
                    wxPayIcon.setVisibility(View.INVISIBLE);
                    selectedPayType = PAY_TYPE_UNIONPAY;
                    noPaySelected = false;
                } else {
                    hidePaymentIcons();
                    noPaySelected = true;
                }
            }
            break;
            case R.id.ll_recharge_alipay: {
                if (noPaySelected) {
                    unionPayIcon.setVisibility(View.INVISIBLE);
                    aliPayIcon.setVisibility(View.VISIBLE);
                    wxPayIcon.setVisibility(View.INVISIBLE);
                    selectedPayType = PAY_TYPE_ALIPAY;;
                    noPaySelected = false;
                } else {
                    hidePaymentIcons();
                    noPaySelected = true;
                }
            }
            break;
            case R.id.ll_recharge_wxpay: {
                if (noPaySelected) {
                    unionPayIcon.setVisibility(View.INVISIBLE);
                    aliPayIcon.setVisibility(View.INVISIBLE);
                    wxPayIcon.setVisibility(View.VISIBLE);
                    selectedPayType = PAY_TYPE_WXPAY;;
                    noPaySelected = false;
                } else {
                    hidePaymentIcons();
                    noPaySelected = true;
                }
            }
            break;

        }
    }

    /**
     * RecyclerView的adapter
     */
    class RechargeAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
           // The cast holds because onCreateViewHolder only ever creates RechargeViewHolder.
           bindItem((RechargeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public RechargeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_get_rechart_money, parent, false);
            return new RechargeViewHolder(view);
        }

        public void bindItem(RechargeViewHolder holder, int position) {

            final RechargeItem item = rechargeItems.get(position);
            // A package with price "100" and extraAmount "10" shows "充值 100" and "送 10元".
            holder.priceView.setText("充值 " + item.price);
            holder.subPriceView.setText("送 " + item.extraAmount + "元");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayWaysFragment fragment = new PayWaysFragment();
                    // Only the base price is passed as the amount; the bonus shown in the row is
                    // not included. The item id goes to setGoodsId.
                    fragment.setAmount(PriceUtil.toFloat(item.price));
                    fragment.setGoodsId(item.id);
                    FragmentNavigator.gotoFragment(NewRechartListFragment.this, fragment,
                            0, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Treats a null list as zero rows.
            return rechargeItems == null ? 0 : rechargeItems.size();
        }
    }

    /**
     * RecyclerView的ViewHolder
     */
    class RechargeViewHolder extends RecyclerView.ViewHolder {
        private final TextView priceView;
        private final TextView subPriceView;
        private final ImageView checkIcon;

        public RechargeViewHolder(View view) {
            super(view);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            subPriceView = (TextView) view.findViewById(R.id.tv_subPrice);
            checkIcon = (ImageView) view.findViewById(R.id.iv_checked);
        }
    }

    /**
     * Checks WeChat Pay availability through PayGoodsActivity first. When that check fails, no
     * order is built or started.
     */
    private void payByWxPay(float price) {
        RechargeOrder order = new RechargeOrder();
        if (PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView)) {
            order.payType = RechargeOrder.PayType.EnPay_WxPay;
            // Every payBy method sets flag STATUS_FAILED and discount 2 before passing the order
            // on; amount is the float price given by the caller.
            order.flag = RechargeOrder.STATUS_FAILED;
            order.discount = 2;
            order.amount = price;
            PayGoodsActivity.startPay(getActivity(), this, order, true);
        }
    }

    /**
     * Sets the same order fields as payByWxPay, with the Alipay type and no availability check.
     */
    private void payByAliPay(float price) {
        RechargeOrder order = new RechargeOrder();
        order.payType = RechargeOrder.PayType.EnPay_AliPay;
        order.flag = RechargeOrder.STATUS_FAILED;
        order.discount = 2;
        order.amount = price;
        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    private void payByUnionPay(float price) {
        RechargeOrder order = new RechargeOrder();
        order.payType = RechargeOrder.PayType.EnPay_UnionPay;
        order.flag = RechargeOrder.STATUS_FAILED;
        order.discount = 2;
        order.amount = price;
        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    /**
     * Hides all three icons but leaves selectedPayType unchanged. The callers in onClick reset
     * noPaySelected themselves.
     */
    void hidePaymentIcons() {
        unionPayIcon.setVisibility(View.INVISIBLE);
        aliPayIcon.setVisibility(View.INVISIBLE);
        wxPayIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing, so the title bar and both lists are set up only in createView.
     */
    @Override
    public void onVisibilityChanged(int visibility) {

    }



    private void initTitleBar()
    {
        // The TitleBar is held only in this local variable, with the back button shown and the
        // right side hidden.
        TitleBar dialog = new TitleBar(getActivity());
        // 页面标题
        dialog.setTitle("充值");
        dialog.showBackButton();
        dialog.setRightVisible(false);
    }

}
