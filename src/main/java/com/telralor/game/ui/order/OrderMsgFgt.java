/*
 * Shows and sends the messages about one order between its buyer and seller. The caller sets the
 * role and order through setRoleAndOrder, and createView then loads the order's messages from the
 * server. Each load clears the shared messages list, parses the reply into MsgItem rows, and on
 * the first load with rows creates the pull list and its adapter; later loads only notify that
 * adapter. Sending posts the typed text, then reloads on success. The title bar icon, the list's
 * refresh callback and a successful send all go through reload to loadMessages.
 */
package com.telralor.game.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.component.pullrefreshctrl.PullListener;
import com.telralor.game.ui.component.pullrefreshctrl.PullRefreshHelper;
import com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.PullToRefreshListView;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMsgFgt extends FragmentRoot {
    /**
     * The role picks the title text and decides which of the order's two uuids is sent as sender
     * and which as receiver.
     */
    static public int ROLE_BUYER = 1;
    static public int ROLE_SELLER = 2;

    /**
     * One row of the items array in a load reply, each field read with JsonUtil.getString; only
     * sendType is used to choose the side a row is drawn on.
     */
    class MsgItem {
        public String msgId;           // msg_id
        public String content;         // msg_content 内容
        public String sendType;        // send_type
        public String sendTime;        // send_time
        public String sendUuid;        // send_uuid 发送方UUID
        public String receiveUuid;     // receive_uuid 接收方UUID
    }

    /**
     * Stays buyer unless setRoleAndOrder passes another value before the view is built.
     */
    int role = ROLE_BUYER;
    OrderDetail orderInfo;
    View rootView;
    /**
     * Shared by the load callback and MsgAdapter, which reads its size and entries directly, so
     * changes are followed by notifyDataSetChanged.
     */
    ArrayList<MsgItem> messages = new ArrayList<MsgItem>();
    MsgAdapter adapter;
    PullRefreshHelper refreshHelper;

    /**
     * Must run before createView, because loadMessages reads orderInfo.orderNo at once.
     */
    public void setRoleAndOrder(int role, OrderDetail order) {
        this.role = role;
        this.orderInfo = order;
    }

    @Override
    public View createView(LayoutInflater inflater,
                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is assigned first because loadMessages (through refreshList) and bindSendButton
        // both look up views in it.
        rootView = inflater.inflate(R.layout.order_msg_fgt, container, false);
        showTitleBar();
        loadMessages();
        bindSendButton();
        return rootView;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // A new TitleBar is built on every call, so the title and reload icon are set up again
        // each time visibility changes.
        showTitleBar();
    }

    void showTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.applyDefaultStyle();
        if (role == ROLE_BUYER) {
            titleBar.setTitle("给卖家留言");
        } else {
            titleBar.setTitle("给买家留言");
        }
        // The right icon gives a manual reload, the same path the pull list's onRefresh takes.
        titleBar.showRightIcon(R.drawable.default_ptr_rotate, new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });
    }

    private void bindSendButton() {
        Button sendBtn = (Button)rootView.findViewById(R.id.send_msg_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    void sendMessage() {
        final EditText contentEdit = (EditText)rootView.findViewById(R.id.msg_content_et);
        String content = contentEdit.getText().toString();
        // Only the length is checked, so text made of spaces is still sent.
        if (content.length() <= 0) {
            ToastUtil.show(getActivity(), "内容为空");
        } else {
            showLoading(true, false);
            // Both roles post to the same endpoint; only the theme and the sender and receiver
            // uuids differ by role.
            String urlStr = MallRequest.apiUrl + "/message/send_order_msg_by_buyer";
            MallRequest request_ = new MallRequest(urlStr, 1);
            request_.addParam("msg_content", content);
            request_.addParam("msg_type", "1");
            if (role == ROLE_BUYER) {
                // For the buyer the theme carries the logged-in user's id, while for the seller it
                // carries orderInfo.seller.
                request_.addParam("msg_theme", "买家:" + AccountManager.getInstance().getUserInfo().getUserId());
                request_.addParam("receive_uuid", orderInfo.sellerUuid);
                request_.addParam("send_uuid", orderInfo.buyerUuid);
            } else {
                request_.addParam("msg_theme", "卖家:" + orderInfo.seller);
                request_.addParam("receive_uuid", orderInfo.buyerUuid);
                request_.addParam("send_uuid", orderInfo.sellerUuid);
            }
            request_.addParam("orderno", orderInfo.orderNo);
            request_.addParam("order_title", orderInfo.title);

            request_.execute(new MallRequest.ResultCallback() {
                @Override
                public void onResult(Object sender, String url, JSONObject jsonObj,
                                     boolean success) {
                    showLoading(false, false);
                    // On failure the typed text is kept so it can be sent again; on success the
                    // list reloads and the box is emptied.
                    if (!success) {
                        String msg = MallRequest.getMessage(jsonObj, url, "未知错误!");
                        ToastUtil.show(getActivity(), msg);

                    } else {
                        ToastUtil.show(getActivity(), "发送成功");
                        reload();
                        contentEdit.setText("");
                    }
                }

                @Override
                public boolean isAlive() {
                    return isViewAlive();
                }
            });
        }
    }

    void loadMessages() {
        // The spinner appears only when no pull refresh is running: on the first load
        // refreshHelper is null, so it shows.
        if (refreshHelper == null || refreshHelper.isRefreshing() == false) {
            showLoading(true, false);
        }

        String urlStr = MallRequest.apiUrl + "/message/get_order_msg_by_buyer";
        MallRequest request_ = new MallRequest(urlStr, 1);

        request_.addParam("orderno", orderInfo.orderNo);
        request_.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object sender, String url, JSONObject jsonObj,
                                 boolean success) {
                showLoading(false, false);

                if (refreshHelper != null) {
                    // Ends the list's refresh indicator whether the load succeeded or not.
                    refreshHelper.onRefreshComplete();
                }
                // Cleared before the success check, so a failed load drops the old messages from
                // the backing list; the adapter is notified at once so the on-screen list stays
                // in step.
                messages.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (success) {
                    parseMessages(jsonObj);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    /**
     * Appends to messages without clearing, so it relies on loadMessages having cleared the list
     * first.
     */
    void parseMessages(JSONObject jsonObj) {
        try {
            // A reply without an items array throws here and is only logged, so messages stays
            // empty and the list shows no rows.
            JSONArray outArray = jsonObj.getJSONArray("items");
            int count = outArray.length();
            for (int i = 0; i < count; ++i) {
                JSONObject oneItem = outArray.getJSONObject(i);
                MsgItem item = new MsgItem();
                item.msgId = JsonUtil.getString(oneItem, "msg_id");
                item.content = JsonUtil.getString(oneItem, "msg_content");
                item.sendType = JsonUtil.getString(oneItem, "send_type");
                item.sendTime = JsonUtil.getString(oneItem, "send_time");
                item.sendUuid = JsonUtil.getString(oneItem, "send_uuid");
                item.receiveUuid = JsonUtil.getString(oneItem, "receive_uuid");
                messages.add(item);
            }

            // Runs once, after every item has been added, so the adapter is set up or notified
            // with the full list.
            refreshList();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void refreshList() {
        // With no messages the list is never set up here (an existing adapter was already
        // notified when messages was cleared), and a later pull cannot be triggered because
        // refreshHelper stays null.
        if (messages.size() > 0) {
            // The first load with rows creates the helper and adapter; every later load with rows
            // only notifies the existing adapter.
            if (refreshHelper == null) {
                PullToRefreshListView listView = (PullToRefreshListView)rootView.findViewById(
                        R.id.msg_item_pull_list);
                refreshHelper = new PullRefreshHelper(listView) {
                    @Override
                    public void onRefresh(PullListener.PullEvent event) {
                        // A refresh reported by the helper reloads the same way the title bar icon
                        // does.
                        reload();
                    }
                };

                refreshHelper.setMode(0);
                refreshHelper.setPullEnabled(false);

                adapter = new MsgAdapter();
                refreshHelper.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The selection is set after every load with rows, not just the first.
            refreshHelper.getListView().setSelection(130);
        }
    }

    private class MsgAdapter extends BaseAdapter {
        /**
         * Every row reports itself disabled, so rows cannot be selected or clicked.
         */
        public boolean isEnabled(int position) {
            return false;
        }
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are bound from messages by position in bindItemView, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private View newItemView() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return inflater.inflate(R.layout.msg_order_listitem, null);
        }

        /**
         * A row with sendType "1" shows the own panel with the logged-in user's avatar; any other
         * value shows the other panel with text only.
         */
        private void bindItemView(View view, int position) {
            MsgItem item = (MsgItem) messages.get(position);
            AccountManager acctMgr = AccountManager.getInstance();
            String loginUuid = acctMgr.getUserInfo().getNickname();

            RelativeLayout ownRel = (RelativeLayout)view.findViewById(R.id.own_ll);
            RelativeLayout otherRel = (RelativeLayout)view.findViewById(R.id.other_ll);

            if (item.sendType.equals("1")) {     // send_type 为1时显示在自己一侧
                // Both panels have their visibility set on every bind, so a recycled view never
                // keeps the side it had for a previous row.
                ownRel.setVisibility(View.VISIBLE);
                otherRel.setVisibility(View.GONE);

                TextView myTv = (TextView)ownRel.findViewById(R.id.own_tv);
                myTv.setText(item.content);

                ImageView myAvatarIv = (ImageView)ownRel.findViewById(R.id.own_avatar);

                String loginAvatarUrl = AccountManager.getInstance().getUserInfo().getHeadOrDefault();
                ImageLoaderUtils.displayImageOrResource(loginAvatarUrl, myAvatarIv);

            } else {
                ownRel.setVisibility(View.GONE);
                otherRel.setVisibility(View.VISIBLE);

                TextView tv = (TextView)otherRel.findViewById(R.id.other_tv);
                tv.setText(item.content);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated only when the list has none to reuse; a reused view is bound
            // again in full.
            if (convertView == null) {
                convertView = newItemView();
            }

            bindItemView(convertView, position);

            return convertView;
        }
    }

    /**
     * The single reload entry point used by the title icon, the pull helper and a successful send.
     */
    private void reload() {
        loadMessages();
    }
}
