/*
 * Shows the buyer's message hub: two fixed header rows that open the system and mall message
 * screens, then one row per order conversation loaded from the server. loadConversations fills the
 * shared conversations list, updates the system-message badge and tells ConversationAdapter to
 * redraw. The same list backs the row taps, which open that order's messages, and the
 * swipe-to-delete menu. The title bar's right button fetches customer-service details, shows them
 * in a confirm dialog and, on confirm, hands the returned key to the QQ app.
 */
package com.telralor.game.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.ui.order.OrderMsgFgt;
import com.telralor.game.ui.user.benefit.NewOrderMsgFgt;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息会话列表
 */
public class SystemMessagesConversationsFragment extends FragmentRoot {

    private SwipeMenuListView listView;
    private ConversationAdapter adapter;
    /**
     * Last system-message count from the server; it is only reassigned on a successful load, so a
     * failed load keeps showing the previous badge.
     */
    private int systemMsgCount;
    private TextView sysTipsView;
    private LayoutInflater inflater;
    private RefreshLayout refreshLayout;

    /**
     * Kept as a field so later createView calls return the same inflated layout; contactService
     * also anchors its dialog on it.
     */
    View rootView = null;

    /**
     * Shared by the loader, the adapter, the row click handler and the swipe delete; its index i
     * is list position i + 2 because of the two headers.
     */
    private ArrayList<Conversation> conversations = new ArrayList<Conversation>();


    @Override
    protected View createView(LayoutInflater inflater,
                              @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for initViews and for the adapter, which inflates rows with it.
        this.inflater = inflater;

        // The root view is kept across createView calls so a re-created view reuses the same
        // inflated layout, with the headers, listeners and adapter that initViews gave it once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_system_messages_conversations, null);
            initViews(rootView);
        }

        // These run on every createView, even when the layout is reused, so the title bar and data
        // are refreshed each time.
        initTitleBar();
        loadConversations();
        return rootView;
    }

    private void loadConversations() {
        // Each response replaces the list, so overlapping loads show every conversation once.
        String url = String.format("%s/message/get_msg_users_by_buyer", MallRequest.apiUrl);
        new MallRequest(url, 1).execute(new MallRequest.ResultCallback() {

            @Override
            public void onResult(Object cancellationSignal, String strUrl, JSONObject result, boolean success) {
                // Cleared before the success check, so a failed request also empties the list
                // while the toast shows the error.
                conversations.clear();
                if (success) {
                    try {
                        // A missing, null or non-array "items" leaves the list empty rather than
                        // failing.
                        JSONArray items = result.optJSONArray("items");
                        if (items != null) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = (JSONObject) items.get(i);
                                Conversation conversation = new Conversation();
                                // Each field is read by key through JsonUtil; what a missing key
                                // yields is up to JsonUtil.
                                conversation.orderNo = JsonUtil.getString(item, "orderno");
                                conversation.title = JsonUtil.getString(item, "title");
                                conversation.newCount = JsonUtil.getInt(item, "msg_buyer_new_cnt");
                                conversation.seller = JsonUtil.getString(item, "seller");
                                conversation.sellerUuid = JsonUtil.getString(item, "seller_uuid");
                                conversation.senderLogo = JsonUtil.getString(item, "sender_logo");

                                conversations.add(conversation);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Read from the top level of the response, next to "items", not from any
                    // single conversation.
                    systemMsgCount = JsonUtil.getInt(result, "system_msg_cnt");

                } else {
                    String message = MallRequest.getMessage(result, strUrl, "未知错误");
                    ToastUtil.show(getContext(), message);
                }


                // A count of 3 shows "3" on the system header; zero or below hides it with
                // INVISIBLE, which keeps the header's layout space.
                if (systemMsgCount > 0) {
                    sysTipsView.setVisibility(View.VISIBLE);
                    sysTipsView.setText(systemMsgCount + "");
                } else {
                    sysTipsView.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isAlive() {
                // Ties delivery of the result to this fragment's view still being alive.
                return isViewAlive();
            }
        });
    }

    private void initViews(View rootView) {
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadConversations();
                // Closes the pull-to-refresh indicator after a 2000 ms delay, independent of when
                // the request started above returns.
                SystemMessagesConversationsFragment.this.refreshLayout.finishRefresh(2000);

            }
        });

        listView = (SwipeMenuListView) rootView.findViewById(R.id.SwipeListView_smc);
        // The two headers are added in this order, system first, then mall; the row click
        // handler's offset of 2 depends on exactly these two.
        View sysHeadView = inflater.inflate(R.layout.head_system_item, null);
        sysTipsView = (TextView) sysHeadView.findViewById(R.id.tv_show_sys_tips);
        listView.addHeaderView(sysHeadView);

        View mallMsgHeadView = inflater.inflate(R.layout.head_mall_message_item, null);
        listView.addHeaderView(mallMsgHeadView);

        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);

        // Header rows get their own click listeners, each opening a new fragment on every tap.
        sysHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //系统消息
                SystemMessagesFragment fragment = new SystemMessagesFragment();
                FragmentNavigator.gotoFragment(SystemMessagesConversationsFragment.this, fragment, 0, false);
            }
        });

        mallMsgHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //商城消息
                NoticeMessagesFragment fragment = new NoticeMessagesFragment();
                FragmentNavigator.gotoFragment(SystemMessagesConversationsFragment.this, fragment, 0, false);
            }
        });


        // listen for swipe menu item clicks
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {
                // Only menu index 0 is handled; it removes the row from the local list without any
                // request, so the next loadConversations brings it back if the server still
                // returns it.
                switch (index) {
                    case 0:
                        // delete
                        conversations.remove(position);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the two headers, so tapping position 2 opens
                // conversations[0] and position 5 opens conversations[3].
                int pos = position - 2;
                String orderNo = conversations.get(pos).orderNo;
                String senderUUID = conversations.get(pos).sellerUuid;
                openOrderMessages(orderNo, senderUUID);
            }
        });
    }

    private void openOrderMessages(String orderNo, String senderUUID) {        
        NewOrderMsgFgt fgt = new NewOrderMsgFgt();
        // Opens the order's message thread as the buyer, keyed by order number and the seller's
        // UUID.
        fgt.setOrderParams(OrderMsgFgt.ROLE_BUYER, orderNo, senderUUID);
        FragmentNavigator.gotoFragment(this, fgt, 0, false);
    }

    private void loadUserInfo(){
        String strUrl = String.format("%s/user/get_user_msg", MallRequest.apiUrl);
        new MallRequest(strUrl, 1).execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object cancellationSignal, String strUrl, JSONObject result, boolean success) {
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    private void initTitleBar() {
        // A new TitleBar is built on each call, which happens on every createView and every time
        // the fragment becomes visible.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("消息");
        titleBar.showBackButton();

        titleBar.setRightVisible(true);
        titleBar.showRightText("客服", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactService();
            }
        });
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }


    @Override
    public void onVisibilityChanged(int visibility) {
        // Reloads each time the fragment is shown again, such as when returning from an order's
        // messages, so unread counts stay current.
        if (visibility == View.VISIBLE) {
            initTitleBar();
            loadConversations();
        }
    }

    public abstract class SelectableAdapter extends BaseAdapter {
        public boolean isItemEnabled(int pos) {
            return true;
        }
    }

    /**
     * Draws one row per conversation; header rows are added by the ListView and never reach
     * getView.
     */
    class ConversationAdapter extends SelectableAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions within the conversations list, not counting the headers.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConversationHolder mHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_smc_swipemenulv, null);
                mHolder = new ConversationHolder();

                mHolder.headView = (ImageView) convertView.findViewById(R.id.img_smc_head);
                mHolder.titleView = (TextView) convertView.findViewById(R.id.tv_smc_title);
                mHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                mHolder.contentView = (TextView) convertView.findViewById(R.id.tv_scrollContent);
                mHolder.tipsView = (TextView) convertView.findViewById(R.id.tv_show_tips);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ConversationHolder) convertView.getTag();
            }

            Conversation conversation = conversations.get(position);
            mHolder.titleView.setText(conversation.title);
            // An empty logo string skips the image load, leaving the head view as the layout or a
            // previous binding left it.
            if (conversation.senderLogo.length() > 0) {
                ImageLoaderUtils.displayImage2(conversation.senderLogo, mHolder.headView, false);
            }
            mHolder.contentView.setText(conversation.seller);

            // Only a positive count shows the badge; for example 2 shows "2", while 0 or -1 hides
            // it.
            if (conversation.newCount > 0 && conversation.newCount != -1) {
                mHolder.tipsView.setVisibility(View.VISIBLE);
                mHolder.tipsView.setText(conversation.newCount + "");
            } else {
                mHolder.tipsView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        @Override
        public boolean isItemEnabled(int pos) {
            // Odd positions return true and even ones false, for example 1 and 3 versus 0 and 2.
            return (pos % 2 != 0);
        }
    }

    public class ConversationHolder {
        public ImageView headView;
        public TextView titleView;
        public TextView timeView;
        public TextView contentView;
        public TextView tipsView;
    }

    public class Conversation {
        public String title;
        public String orderNo;
        public String sellerUuid;
        public String seller;
        public String senderLogo;

        public int flag;
        public int newCount;
    }

    private void contactService() {
        String strURL = String.format("%s/appqq/get_kefu_qq_group", MallRequest.apiUrl);
        // On success the dialog shows "msg_content"; on failure the server message, or a default,
        // is toasted.
        new MallRequest(strURL, 0).execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object cancellationSignal, String strUrl, JSONObject result, boolean success) {
                if (success) {
                    String qqGroup = JsonUtil.getString(result, "qq_group");
                    String title = JsonUtil.getString(result, "msg_title");
                    String content = JsonUtil.getString(result, "msg_content");
                    // Made final so the dialog's confirm callback can capture it; the value is
                    // appended to the QQ link in joinQQGroup.
                    final String kfQQUrl = JsonUtil.getString(result, "qq_url");

                    // The dialog is shown anchored on the retained root view; cancel does nothing.
                    new ConfirmDialog(getActivity(), content, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            joinQQGroup(kfQQUrl);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(rootView);
                } else {
                    String message = MallRequest.getMessage(result, strUrl, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    public boolean joinQQGroup(String qq) {
        Intent intent = new Intent();
        // The key is appended as received, after the fixed QQ deep-link prefix, with no further
        // encoding.
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + qq));
        // Returns true once an app accepted the intent, and false when starting it throws.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
