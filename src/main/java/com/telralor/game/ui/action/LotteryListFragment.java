/*
 * Shows a read-only list of entries from the order/get_caipiao_list endpoint. createView builds
 * the title bar, sets up the RecyclerView with LotteryAdapter, and then calls loadLotteryList,
 * whose callback refills lotteryItems and refreshes the adapter. Rows have no click handling; the
 * only navigation is the title bar's right text.
 */
package com.telralor.game.ui.action;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.api.MallRequest;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryListFragment extends FragmentRoot {

    private View rootView;
    private LotteryAdapter adapter;
    /**
     * Filled by the load callback and read by position in LotteryAdapter; it is never reassigned.
     */
    private ArrayList<LotteryItem> lotteryItems = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lottery_list, container, false);
        setupTitleBar();
        initRecyclerView();
        // Runs after initRecyclerView, so adapter exists when the callback notifies it.
        loadLotteryList();
        return rootView;
    }

    private void loadLotteryList() {
        // Cleared before the request is sent; a failed request still notifies the adapter, so the
        // list ends up empty.
        lotteryItems.clear();
        String url = String.format("%s/order/get_caipiao_list", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean success) {
                if (success) {
                    try {
                        // A missing items key throws JSONException, which is caught below; entries
                        // parsed before a failing one remain.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject itemObj = items.getJSONObject(i);
                                LotteryItem lotteryItem = new LotteryItem();
                                lotteryItem.type = JsonUtil.getString(itemObj, "caipiao_type");
                                lotteryItem.issue = JsonUtil.getString(itemObj, "caipiao_qi");
                                lotteryItem.number = JsonUtil.getString(itemObj, "caipiao");
                                lotteryItems.add(lotteryItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (adapter != null) {
                    // Runs on success and failure alike.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean isAlive() {
                // Ties the callback's liveness to FragmentRoot's isViewAlive.
                return isViewAlive();
            }
        });
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.mRVLottery);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling is turned off, as in the coin list.
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setFocusable(false);
        adapter = new LotteryAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each row only shows three strings and has no listeners or timers, so no recycle handling is
     * needed.
     */
    class LotteryAdapter extends RecyclerView.Adapter {

        @Override
        public LotteryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LotteryViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return lotteryItems == null ? 0 : lotteryItems.size();
        }

        public LotteryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_get_lottry_action, parent, false);
            return new LotteryViewHolder(root);
        }

        /**
         * caipiao_type fills the name view, caipiao the number view, and caipiao_qi the date view.
         */
        public void bindItem(LotteryViewHolder holder, int index) {
            LotteryItem info = lotteryItems.get(index);
            holder.name.setText(info.type);
            holder.lotteryNum.setText(info.number);
            // The issue string is shown as received; no date is parsed or formatted.
            holder.date.setText(info.issue);
        }
    }

    /**
     * Builds the title bar. Its right text opens NeedToKnownFragment in a
     * CommonFragmentActivity.
     */
    private void setupTitleBar() {
        TitleBar mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle("我的彩票");
        mTitleBar.showBackButton();
        // The right text is visible here, unlike in the other fragments, which hide it.
        mTitleBar.setRightVisible(true);
        mTitleBar.showRightText("玩家须知", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String className = NeedToKnownFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), className);
            }
        });
    }

    /**
     * Nothing reloads on a visibility change; the list is fetched only in createView.
     */
    @Override
    public void onVisibilityChanged(int visible) {

    }

    class LotteryViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final TextView lotteryNum;
        private final TextView date;

        public LotteryViewHolder(View root) {
            super(root);
            name = root.findViewById(R.id.tv_name);
            lotteryNum = root.findViewById(R.id.tv_lottryNum);
            date = root.findViewById(R.id.tv_date);
        }
    }

    /**
     * Each field starts as an empty string and is set from the response in loadLotteryList.
     */
    class LotteryItem {
        private String type = "";
        private String number = "";
        private String issue = "";
    }


}
