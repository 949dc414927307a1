/*
 * Shows a list of coin offers fetched from the server; each offer's state picks its button look or
 * a countdown, and the user can claim an offer. createView inflates the layout, wires the wallet
 * and invite taps, sets up the RecyclerView with its adapter, and then calls loadCoinCount, whose
 * callback fills coinItems and refreshes the adapter. coinItems is the single list that
 * loadCoinCount writes and CoinAdapter reads by position. A successful claim in drawCoin marks the
 * tapped row as taken at once and then reloads the whole list. Rows in state 4 own a
 * ClaimCountdownTimer, which is cancelled when the holder is rebound or recycled.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.component.ClaimCountdownTimer;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCoinActionFragment extends FragmentRoot {

    private View rootView;
    private CoinAdapter adapter;
    /**
     * Shared between the load callback, which rebuilds it, and CoinAdapter, which reads it by
     * position; it is never reassigned.
     */
    private List<CoinItem> coinItems = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_get_coin_action, container, false);
        bindWalletListeners();
        // initRecyclerView runs before loadCoinCount, so adapter is already set when the request
        // answers.
        initRecyclerView();
        loadCoinCount();
        return rootView;
    }

    private void bindWalletListeners() {
        View lnWallet = rootView.findViewById(R.id.ll_wallet);
        lnWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MyWalletFragment inside a CommonFragmentActivity by passing the fragment's
                // class name.
                CommonFragmentActivity.startWithFragment(getActivity(), MyWalletFragment.class.getName());

            }
        });

        View mIvInvite = rootView.findViewById(R.id.iv_invite);
        mIvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void loadCoinCount() {
        final TextView totalCount = rootView.findViewById(R.id.tv_totalCount);
        // The list is cleared before the request is sent, so it stays empty until the callback
        // adds items, and the adapter hears of the clear only when the callback notifies it.
        coinItems.clear();
        String url = String.format("%s/Produce/get_draw_coins", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public void onResult(Object tag, String reqUrl, JSONObject result, boolean success) {
                if (success) {
                    // Read before the try block, so the count is still shown when the items array
                    // cannot be parsed.
                    int every_qty = JsonUtil.getInt(result, "every_qty");
                    try {
                        // A missing items key makes result.get throw JSONException, which is
                        // caught below; rows parsed before a failing entry stay in the list.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject itemObj = items.getJSONObject(i);
                                CoinItem coinItem = new CoinItem();
                                coinItem.id = JsonUtil.getString(itemObj, "id");
                                coinItem.logoUrl = JsonUtil.getString(itemObj, "logo_url");
                                coinItem.price = JsonUtil.getString(itemObj, "price");
                                coinItem.bid = JsonUtil.getString(itemObj, "bid");
                                coinItem.surplusSecond = JsonUtil.getInt(itemObj, "surplus_second");
                                coinItem.state = JsonUtil.getInt(itemObj, "state");
                                coinItem.quantity = JsonUtil.getString(itemObj, "qty");
                                coinItem.eachPrice = JsonUtil.getString(itemObj, "each_price");
                                // Rows appear in the same order as the entries in the response.
                                coinItems.add(coinItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Example: an every_qty of 3 shows "3次". The text changes only on success;
                    // after a failure the old text stays.
                    totalCount.setText(every_qty + "次");
                }
                if (adapter != null) {
                    // Runs on success and failure alike, so after a failed request the list shows
                    // no rows.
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
        RecyclerView recyclerView = rootView.findViewById(R.id.mRVActoin);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling is turned off for this list, unlike the profit list, which
                // returns true.
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Not focusable, so the list does not take focus from other views in the layout.
        recyclerView.setFocusable(false);
        adapter = new CoinAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds coinItems entries to list_item_get_money_action rows; the row count always follows
     * coinItems.size().
     */
    class CoinAdapter extends RecyclerView.Adapter {

        @Override
        public CoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CoinViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return coinItems.size();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Stops the row's countdown once the holder is recycled, so a reused holder does not
            // keep updating views for an item it no longer shows.
            super.onViewRecycled(holder);
            ((CoinViewHolder) holder).cancelTimer();
        }

        public CoinViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_get_money_action, parent, false);
            return new CoinViewHolder(root);
        }

        public void bindItem(final CoinViewHolder holder, int index) {
            final CoinItem info = coinItems.get(index);
            // Converts seconds to the milliseconds the timer expects; for example, 90 gives 90000.
            final int surplusMillis = info.surplusSecond * 1000;
            final int state = info.state;
            // Clears any timer left from an earlier bind of this holder before the new item's
            // fields are set.
            holder.cancelTimer();
            holder.coinName.setText(info.bid);
            holder.limitNumber.setText("限量" + info.quantity);
            // eachPrice and quantity arrive as strings and are shown exactly as received; for
            // example, an eachPrice of "5" shows "5个".
            holder.number.setText(info.eachPrice + "个");
            holder.price.setText("价格：¥ " + info.price);
            ImageLoaderUtils.displayImage2(info.logoUrl, holder.coinImage, false);
            // state picks the row's look. States 1 and 5 set plain text, states 2 and 3 set a
            // status image with empty text, and state 4 starts a countdown. Any other value leaves
            // stateText as it was, and every branch except 4 hides the timer view.
            if (state == 1) {
                holder.stateText.setText("立即领取");
                holder.timer.setVisibility(View.GONE);
            } else if (state == 2) {
                holder.stateText.setBackgroundResource(R.drawable.icon_receive_status_got);
                holder.stateText.setText("");
                holder.timer.setVisibility(View.GONE);
            } else if (state == 3) {
                holder.stateText.setBackgroundResource(R.drawable.icon_receive_status_end);
                holder.stateText.setText("");
                holder.timer.setVisibility(View.GONE);
            } else if (state == 4) {
                holder.stateText.setText("距离开抢");
                // A new timer starts on every bind of a state-4 row. The earlier timer for the same
                // holder is cancelled at the start of the bind.
                ClaimCountdownTimer countDownTimer = new ClaimCountdownTimer(surplusMillis, 1000L, holder.timer, "", holder.stateText);
                // Stored on the holder so that cancelTimer can stop it on the next bind or on
                // recycle.
                holder.countDownTimer = countDownTimer;
                countDownTimer.start();
            } else if (state == 5) {
                holder.stateText.setText("明日再来");
                holder.timer.setVisibility(View.GONE);
            }
            // The listener is set in every state, so a tap calls drawCoin with the bound item's id
            // no matter what the row shows; info and holder are captured at bind time.
            holder.stateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawCoin(info.id, holder.stateText);
                }
            });

        }
    }

    private void drawCoin(String payId, final TextView stateText) {
        String url = String.format("%s/Produce/draw_coin", MallRequest.apiUrl);
        // The item id is sent as the id parameter, and the server's answer decides whether the
        // claim succeeds.
        MallRequest request = new MallRequest(url, 1);
        request.addParam("id", payId);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean success) {
                if (success) {
                    // Gives the tapped row the same look as state 2 right away, before the
                    // reloaded list arrives.
                    stateText.setBackgroundResource(R.drawable.icon_receive_status_got);
                    stateText.setText("");
                    // Reloads both the list and the total count so every row matches the server
                    // state.
                    loadCoinCount();
                } else {
                    // Uses the server's message when one is present, otherwise the fallback text
                    // given here.
                    String errMsg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getActivity(), errMsg);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    /**
     * Holds the row's views, looked up once per inflated row, plus the countdown started by a
     * state-4 bind.
     */
    class CoinViewHolder extends RecyclerView.ViewHolder {

        private final TextView coinName;
        private final TextView limitNumber;
        private final TextView number;
        private final TextView price;
        private final ImageView coinImage;
        private final TextView stateText;
        private final TextView timer;
        private final LinearLayout stateLayout;
        private ClaimCountdownTimer countDownTimer;

        /**
         * With no timer this does nothing; after cancelling, it drops the reference, so calling it
         * a second time is a no-op.
         */
        private void cancelTimer() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }

        public CoinViewHolder(View root) {
            super(root);
            coinName = root.findViewById(R.id.tv_coinName);
            limitNumber = root.findViewById(R.id.tv_limitNumber);
            number = root.findViewById(R.id.tv_number);
            price = root.findViewById(R.id.tv_price);
            coinImage = root.findViewById(R.id.iv_coinImage);
            stateText = root.findViewById(R.id.tv_state);
            timer = root.findViewById(R.id.tv_timer);
            stateLayout = root.findViewById(R.id.ll_state);
        }
    }


    /**
     * One offer as parsed from an items entry. surplusSecond feeds only the state-4 countdown, and
     * state is the code that bindItem branches on.
     */
    class CoinItem {
        private String id = "";
        private String logoUrl = "";
        private String price = "";
        private String bid = "";
        private String eachPrice = "";
        private String note1 = "";
        private String quantity = "";
        private String note2 = "";
        private String note3 = "";
        private String note4 = "";
        private String note5 = "";
        private int surplusSecond;
        private int state;
    }

    /**
     * Nothing is redone on a visibility change; the data is loaded only in createView.
     */
    @Override
    public void onVisibilityChanged(int visible) {

    }

}
