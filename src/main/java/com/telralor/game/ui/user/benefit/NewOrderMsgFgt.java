/*
 * Shows the message thread for one order and lets the user post to it. setOrderParams must run
 * before the view is created, because createView fetches the thread by orderNo right away and the
 * title depends on msgType. Each fetch empties the shared messages list and refills it from the
 * response's items. updateList builds the pull-to-refresh list and its adapter on the first
 * non-empty result; after that it only notifies the adapter. Sending posts the typed text with
 * receiverUuid and orderNo, then reloads the thread and clears the input when the request
 * succeeds.
 */
package com.telralor.game.ui.user.benefit;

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
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.api.MallRequest;
import com.telralor.game.ui.component.pullrefreshctrl.PullListener;
import com.telralor.game.ui.component.pullrefreshctrl.PullRefreshHelper;
import com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.PullToRefreshListView;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单消息
 */
public class NewOrderMsgFgt extends FragmentRoot {
    /**
     * Values for msgType; only SELLER_TYPE gets the seller title, and any other value gets the
     * buyer title.
     */
    public static int SELLER_TYPE = 1;
    public static int BUYER_TYPE = 2;
    int msgType = SELLER_TYPE;

    /**
     * Set only through setOrderParams; every load and send request carries it as "orderno".
     */
    private String orderNo;
    private String receiverUuid;

    View rootView;

    PullRefreshHelper pullRefresh;
    /**
     * Both stay null until the first non-empty load, so code that touches them checks for null or
     * runs after updateList has built them.
     */
    NewOrderMsgFgt.MessageAdapter messageAdapter;
    /**
     * Shared by the load callback, the parser and the adapter; the adapter reads it directly, so
     * any change needs notifyDataSetChanged.
     */
    ArrayList<NewOrderMsgFgt.Message2> messages = new ArrayList<NewOrderMsgFgt.Message2>();

    //订单参数
    public void setOrderParams(int msgType, String orderNo, String receiverUuid) {
        this.msgType = msgType;
        this.orderNo = orderNo;
        this.receiverUuid = receiverUuid;
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_msg_fgt, container, false);
        initTitleBar();
        loadMessages();
        bindSendButton();
        return rootView;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The title bar is rebuilt each time visibility changes, so the title and refresh icon
        // come back when the user returns to this screen.
        initTitleBar();
    }

    void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.showBackButton();

        if (this.msgType == SELLER_TYPE) {
            titleBar.setTitle("给卖家留言");
        } else {
            titleBar.setTitle("给买家留言");
        }

        // The refresh icon re-runs the same fetch as the initial load.
        titleBar.showRightIcon(R.drawable.default_ptr_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderMsgFgt.this.reload();
            }
        });
    }

    private void bindSendButton() {
        Button send_msg_btn = (Button) this.rootView.findViewById(R.id.send_msg_btn);
        send_msg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderMsgFgt.this.sendMessage();
            }
        });
    }

    /**
     * Empty input is stopped locally with a toast and sends no request; input of only spaces still
     * has a length above zero and is sent.
     */
    void sendMessage() {
        final EditText editText = (EditText) this.rootView.findViewById(R.id.msg_content_et);
        final String msgContent = editText.getText().toString();
        if (msgContent.length() <= 0) {
            ToastUtil.show(getActivity(), "内容为空");
            return;
        }

        showLoading(true, false);
        // The same endpoint is used whatever msgType is; the other side is picked only by
        // receiverUuid.
        String strUrl = MallRequest.apiUrl + "/message/send_order_msg_by_buyer";
        final MallRequest mallRequest = new MallRequest(strUrl, 1);
        mallRequest.addParam("msg_content", msgContent); //聊天内容

        mallRequest.addParam("receive_uuid", this.receiverUuid);

        mallRequest.addParam("orderno", this.orderNo); //订单号
        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object data, String command, JSONObject result, boolean success) {
                showLoading(false, false);
                if (success == false) {
                    String message = MallRequest.getMessage(result, command, "未知错误!");
                    ToastUtil.show(getActivity(), message);
                } else {
                    ToastUtil.show(getActivity(), "发送成功");

                    // The thread is refetched, not appended to locally, so the new message appears
                    // only as the server returns it.
                    NewOrderMsgFgt.this.reload();
                    // The input is cleared only on success, so failed text stays in the box to be
                    // sent again.
                    editText.setText("");
                }
            }

            @Override
            public boolean isAlive() {
                // Tied to the fragment's view lifetime through isViewAlive.
                boolean bRet = isViewAlive();
                return bRet;
            }
        });
    }

    void loadMessages() {
        // No spinner is shown on the first load, while the list control does not exist yet, and
        // none while a pull gesture already shows its own refresh state.
        if (pullRefresh != null && pullRefresh.isRefreshing() == false) {
            showLoading(true, false);
        }

        String strUrl = MallRequest.apiUrl + "/message/get_order_msg_by_buyer";
        final MallRequest mallRequest = new MallRequest(strUrl, 1);
        mallRequest.addParam("orderno", this.orderNo);

        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object data, String command, JSONObject result, boolean success) {
                showLoading(false, false);

                if (NewOrderMsgFgt.this.pullRefresh != null) {
                    NewOrderMsgFgt.this.pullRefresh.onRefreshComplete();
                }

                // The list is emptied and the adapter told at once, even on failure, so a failed
                // reload leaves an empty thread and never a stale one.
                messages.clear();
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
                if (success == true) {
                    parseMessages(result);

                }
            }

            @Override
            public boolean isAlive() {
                boolean bRet = isViewAlive();
                return bRet;
            }
        });
    }

    void parseMessages(JSONObject jsonObject) {
        try {
            // A response without "items" throws here, so updateList is skipped and the list stays
            // as loadMessages emptied it.
            JSONArray arrayJson = jsonObject.getJSONArray("items");
            int count = arrayJson.length();
            //先解析所有的字段
            for (int i = 0; i < count; ++i) {
                JSONObject jsonItem = arrayJson.getJSONObject(i);
                NewOrderMsgFgt.Message2 message = new NewOrderMsgFgt.Message2();
                message.msgId = JsonUtil.getString(jsonItem, "msg_id");
                message.msgContent = JsonUtil.getString(jsonItem, "msg_content");
                message.sendType = JsonUtil.getString(jsonItem, "send_type"); //1==信息发送者是自己
                message.sendTime = JsonUtil.getString(jsonItem, "send_time");
                message.sendUuid = JsonUtil.getString(jsonItem, "send_uuid");
                message.receiveUuid = JsonUtil.getString(jsonItem, "receive_uuid");
                // Items are appended in response order, and updateList scrolls to the last one.
                messages.add(message);
            }

            updateList();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void updateList() {
        // An empty result creates no list control; an existing one was already emptied by
        // loadMessages.
        if (messages.size() > 0) {
            if (pullRefresh == null) {
                // Built lazily on the first non-empty result, together with the adapter.
                PullToRefreshListView mListView = (PullToRefreshListView) this.rootView.findViewById(R.id.msg_item_pull_list);
                pullRefresh = new PullRefreshHelper(mListView) {
                    @Override
                    public void onRefresh(PullListener.PullEvent event) {
                        //重新加载
                        NewOrderMsgFgt.this.reload();
                    }
                };
                pullRefresh.setMode(0);
                // Pulling is turned off, so new loads come only from the title bar icon or after a
                // send; onRefresh above is kept for the helper.
                pullRefresh.setPullEnabled(false);


                messageAdapter = new NewOrderMsgFgt.MessageAdapter();
                pullRefresh.setAdapter(messageAdapter);

            } else {
                messageAdapter.notifyDataSetChanged();
            }

            //滚动到最低端
            pullRefresh.getListView().setSelection(messages.size() - 1);
        }
    }

    private void reload() {
        loadMessages();
    }

    class Message2 {
        public String msgId;
        public String msgContent;
        public String sendType; //1==信息发送者是自己
        public String sendTime; //时间
        public String sendUuid; //发送者
        public String receiveUuid; //接收者
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public boolean isEnabled(int position) {
            // Returning false for every row makes the messages neither clickable nor selectable.
            return false;
        }

        @Override
        public int getCount() {
            return NewOrderMsgFgt.this.messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View createItemView() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated with no parent, so the layout's own root layout params are not applied
            // against the list.
            View view = inflater.inflate(R.layout.msg_order_listitem, null);
            return view;
        }

        private void bindItem(View view, int position) {
            NewOrderMsgFgt.Message2 msg = NewOrderMsgFgt.this.messages.get(position);
            RelativeLayout own_ll = (RelativeLayout) view.findViewById(R.id.own_ll);
            RelativeLayout other_ll = (RelativeLayout) view.findViewById(R.id.other_ll);

            // "1" marks a message the user sent; any other value, including an empty one, is drawn
            // on the other side.
            if (msg.sendType.equals("1")) {
                // Both layouts get their visibility set on every bind, because a recycled row may
                // still show the layout from its earlier message.
                own_ll.setVisibility(View.VISIBLE);
                other_ll.setVisibility(View.GONE);

                TextView own_tv = (TextView) own_ll.findViewById(R.id.own_tv);
                own_tv.setText(msg.msgContent);

                ImageView avatarView =  (ImageView) own_ll.findViewById(R.id.own_avatar);
                // Only the user's own rows get an avatar, taken from the logged-in account's head;
                // the other side's rows show text only.
                ImageLoaderUtils.displayImageOrResource(AccountManager.getInstance().getUserInfo().getHeadOrDefault(), avatarView);
            } else {
                own_ll.setVisibility(View.GONE);
                other_ll.setVisibility(View.VISIBLE);

                TextView other_tv = (TextView) other_ll.findViewById(R.id.other_tv);
                other_tv.setText(msg.msgContent);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = null;
            // Recycled rows are reused and fully rebound by bindItem.
            if (convertView != null) {
                item = convertView;
            } else {
                item = createItemView();
            }

            bindItem(item, position);
            return item;
        }
    }
}
