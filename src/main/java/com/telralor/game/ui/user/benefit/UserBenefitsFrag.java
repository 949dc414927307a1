/*
 * Lists the red packets the user has received, with the total claimed amount and the user's avatar
 * above them. createView loads the list once. A failed load still counts as loaded, and after that
 * a new load happens only from the refresh icon, or on the next visibility change after a detail
 * screen reports a change through onBenefitsChanged. Each successful response resets the total and
 * the list before parsing. Tapping a row opens UserBenefitDetailFrag on that same Benefit object,
 * with this fragment as its reload listener.
 */
package com.telralor.game.ui.user.benefit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.chongnengbase.DateFormatter;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.api.MallRequest;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到的红包
 */
public class UserBenefitsFrag extends FragmentRoot implements BenefitsReloadListener {
    View rootView;
    ListView listView;
    BenefitAdapter adapter;
    //是否重新加载了,如果没有加载过就加载
    boolean dataLoaded;
    ArrayList<Benefit> benefits = new ArrayList<Benefit>();
    /**
     * Filled from the response's total_claim, not summed from the listed amounts.
     */
    float totalClaim = 0;
    /**
     * Created lazily by getItemClickListener and shared by all rows.
     */
    View.OnClickListener itemClickListener = null;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.my_benefit, null);

        setupTitleBar();
        bindViews();
        loadBenefits();

        return this.rootView;
    }

    void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("我收到的红包");
        titleBar.showBackButton();
        titleBar.showRightIcon(R.drawable.default_ptr_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshClick();
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitleBar();
        // A claim made in the detail screen clears dataLoaded, so coming back to this list fetches
        // it again.
        if(!this.dataLoaded) {
            loadBenefits();
        }
    }

    private void bindViews(){
        ImageView headIconView = (ImageView) rootView.findViewById(R.id.personal_login_avatar);
        // The avatar is the user's head url, or the default head drawable when there is none.
        ImageLoaderUtils.displayImageOrResource(AccountManager.getInstance().getUserInfo().getHeadOrDefault(), headIconView);

        this.listView = (ListView) rootView.findViewById(R.id.benefit_lv);
        this.adapter = new BenefitAdapter();
        this.listView.setAdapter(this.adapter);
    }

    private void onRefreshClick() {
        loadBenefits();
    }

    private void loadBenefits() {
        showLoading(true, false);
        // A successful result replaces the total and the list, so overlapping loads show each
        // benefit once.
        String strUrl = MallRequest.apiUrl + "/benefit/get_receive_benefits";
        MallRequest req = new MallRequest(strUrl, 1);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object data, String command, JSONObject result, boolean success) {
                showLoading(false, false);
                // Marked loaded even on failure, so a failed load is not retried on visibility
                // change; only the refresh icon retries it.
                UserBenefitsFrag.this.dataLoaded = true;
                if(success) {
                    totalClaim = 0;
                    benefits.clear();
                    parseBenefits(result);
                } else {
                    String errMsg = MallRequest.getMessage(result, command, "未知错误");
                    ToastUtil.show(getActivity(), errMsg);
                }
            }
        });
    }

    private void parseBenefits(JSONObject result) {
        try {
            JSONArray itemArray = result.getJSONArray("items");
            for (int i = 0; i < itemArray.length(); ++i) {
                // Each entry must be a JSON object, or the cast fails outside the JSONException
                // handler.
                JSONObject itemObj = (JSONObject) itemArray.get(i);
                Benefit benefit = new Benefit();
                benefit.benefitNo = JsonUtil.getString(itemObj, "benefit_no");
                benefit.orderNo = JsonUtil.getString(itemObj, "orderno");
                // A missing title falls back to "红包", and a missing state to 0, which counts as
                // unclaimed.
                benefit.title = JsonUtil.getString(itemObj, "title", "红包");
                benefit.amount = JsonUtil.getFloat(itemObj, "amount");
                benefit.sendName = JsonUtil.getString(itemObj, "send_name");
                benefit.msg = JsonUtil.getString(itemObj, "msg");
                benefit.createDate = JsonUtil.getString(itemObj, "createdate");
                benefit.state = JsonUtil.getInt(itemObj, "state", 0); //0 是未领取
                benefits.add(benefit);
            }

            // Read after the loop, so if a JSON error stops parsing part way, rows parsed before
            // it stay and the total keeps the 0 set before the call.
            totalClaim = JsonUtil.getFloat(result, "total_claim");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Runs even after a parse error, so the header and list always show what was parsed.
        updateTotal();
    }

    void updateTotal() {
        TextView claimedView = (TextView) this.rootView.findViewById(R.id.total_benefits);
        claimedView.setText("共计领取" + PriceUtil.formatPrice(this.totalClaim, false) + "元");
        this.adapter.notifyDataSetChanged();
    }

    View.OnClickListener getItemClickListener() {
        if (this.itemClickListener == null) {
            this.itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's Benefit comes from the tag set in bindItem, so one listener serves
                    // every row.
                    Benefit benefit = (Benefit) view.getTag();
                    UserBenefitDetailFrag benefitFrag = new UserBenefitDetailFrag();
                    benefitFrag.setBenefit(benefit);
                    // This fragment receives onBenefitsChanged after a claim succeeds in the
                    // detail screen.
                    benefitFrag.setBenefitsReloadListener(UserBenefitsFrag.this);
                    FragmentNavigator.gotoFragment(UserBenefitsFrag.this, benefitFrag, 0, false);
                }
            };
        }
        return this.itemClickListener;
    }

    /**
     * STATUS_UNCLAIMED equals the 0 default used when parsing state, and the detail screen writes
     * 1 after a claim.
     */
    class Benefit {
        public static final int STATUS_UNCLAIMED = 0;
        public static final int STATUS_CLAIMED = 1;

        /**
         * Fields start empty, and parseBenefits overwrites each one from the response.
         */
        public String benefitNo = "";
        public String orderNo = "";
        public String title = "";
        public float amount = 0.0f;
        public String sendName = "";
        public int state = STATUS_UNCLAIMED;
        public String createDate = "";
        public String msg = "";
    }

    private class BenefitAdapter extends BaseAdapter {
        public BenefitAdapter() {}

        @Override
        public int getCount() {
            return benefits.size();
        }

        public UserBenefitsFrag.Benefit getBenefit(int index) {
            return benefits.get(index);
        }

        @Override
        public Object getItem(int i) {
            return getBenefit(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        private View createItemView(int index) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.my_benefit_listitem, null);
            return view;
        }

        public void bindItem(View view, int index) {
            UserBenefitsFrag.Benefit benefit = getBenefit(index);
            TextView titleView = (TextView) view.findViewById(R.id.benefit_title);
            titleView.setText(benefit.title);

            TextView amountView = (TextView) view.findViewById(R.id.benefit_amount);
            // An unclaimed benefit hides its amount behind "?", matching the detail screen, which
            // shows the amount only after a claim.
            if (benefit.state == UserBenefitsFrag.Benefit.STATUS_UNCLAIMED) {
                amountView.setText("?");
            } else {
                amountView.setText(PriceUtil.formatPrice(benefit.amount, false) + "元");
            }

            TextView sendNameView = (TextView) view.findViewById(R.id.benefit_from);
            sendNameView.setText(benefit.sendName);

            TextView dateView = (TextView) view.findViewById(R.id.benefit_date);
            // An empty createdate shows nothing, and DateFormatter is not called for it.
            dateView.setText(benefit.createDate.length() > 0 ? DateFormatter.format(benefit.createDate, "yyyy-MM-dd") : "");

            TextView stateView = (TextView) view.findViewById(R.id.benefit_state);
            if (benefit.state == UserBenefitsFrag.Benefit.STATUS_UNCLAIMED) {
                stateView.setText("未领取");
                stateView.setTextColor(getResources().getColor(R.color.red));
            } else {
                stateView.setText("已领取");
                stateView.setTextColor(getResources().getColor(R.color.grey));
            }

            // Tag and listener are set on every bind, because a recycled row must point to its
            // current Benefit and not to the one it showed before.
            view.setTag(benefit);
            view.setOnClickListener(getItemClickListener());

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = null;
            if (convertView != null) {
                item = convertView;
            } else {
                item = createItemView(position);
            }

            bindItem(item, position);
            return item;
        }
    }

    // BenefitsReloadListener
    @Override
    public void onBenefitsChanged(Class<?> sender) {
        // Only marks the data stale; the reload waits for the next onVisibilityChanged.
        dataLoaded = false;
    }
}
