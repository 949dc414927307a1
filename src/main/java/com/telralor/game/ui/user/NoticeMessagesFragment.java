/*
 * Fetches notices from the server and shows them in a list, or shows an empty-state prompt when
 * there are none. createView builds the view tree only once and caches it. That first call sets up
 * the title bar and views and then starts a single request. The request callback parses each
 * returned item into a NoticeMessage and appends it to the shared messages list. It then hides
 * loading and calls refreshList, which notifies NoticeAdapter and switches between the list and
 * the prompt. NoticeAdapter reads the same messages list by position, so the list is the only data
 * the screen has.
 */
package com.telralor.game.ui.user;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告
 */

public class NoticeMessagesFragment extends FragmentRoot {
    /**
     * A non-null value means the screen is already built, so createView returns it without setting
     * up views again or starting a new request.
     */
    private View rootView;
    private LinearLayout promptLayout;
    private ListView listView;
    private NoticeAdapter adapter;

    /**
     * Filled only by the request callback and read by NoticeAdapter by position, so the adapter
     * always sees the latest parse once it is notified.
     */
    private ArrayList<NoticeMessage> messages = new ArrayList<NoticeMessage>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notice_messages, container, false);
            // initViews runs before loadNotices so that adapter, listView and promptLayout are
            // assigned before the callback's refreshList uses them.
            setupTitleBar();
            initViews();
            loadNotices();
        }
        return rootView;
    }

    private void loadNotices() {
        // Clearing first means a second load replaces the notices instead of appending duplicates.
        messages.clear();

        showLoading(true, false);

        // The endpoint is MallRequest.apiUrl followed by "/message/mall_message".
        String url = String.format("%s/message/mall_message", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Reports whether the fragment's view still exists, which the request can check
                // before delivering a result.
                return NoticeMessagesFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean isJsonOK) {
                // On a failed response nothing is added, but the steps below still run, so the
                // cleared list leads refreshList to show the empty prompt.
                if (isJsonOK) {
                    try {
                        // org.json's get throws JSONException when "items" is absent; the catch
                        // below handles it, and notices added before a throw stay in the list.
                        JSONArray items = (JSONArray)json.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                // getJSONObject throws if an element is not an object, which stops
                                // the loop but keeps the earlier entries.
                                JSONObject message = items.getJSONObject(i);
                                NoticeMessage noticeMessage = new NoticeMessage();
                                noticeMessage.msgId = JsonUtil.getString(message, "msg_id");
                                noticeMessage.scopeCode = JsonUtil.getString(message, "scope_code");
                                noticeMessage.title = JsonUtil.getString(message, "title");
                                noticeMessage.titleFull = JsonUtil.getString(message, "title_full");
                                noticeMessage.titleColor = JsonUtil.getString(message, "title_color");
                                noticeMessage.message = JsonUtil.getString(message, "message");
                                noticeMessage.command = JsonUtil.getString(message, "command");
                                noticeMessage.url = JsonUtil.getString(message, "url");
                                messages.add(noticeMessage);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after both success and failure, so the loading state is always dismissed
                // before the list refresh.
                showLoading(false, false);

                refreshList();
            }
        });
    }

    private void initViews() {
        // The prompt layout is the empty-state view that refreshList shows in place of the list.
        promptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        listView = (ListView) rootView.findViewById(R.id.listView_Notice);

        // Created once; it reads messages directly, so later changes only need
        // notifyDataSetChanged.
        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
    }

    private void setupTitleBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("公告");
        tb.showBackButton();
        tb.setRightVisible(true);
        // The right-hand button opens CustomerServicerFragment in a CommonFragmentActivity by its
        // class name.
        tb.showRightText("客服", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = CustomerServicerFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), name);
            }
        });
    }

    /**
     * Does nothing; the title bar is set up only in createView.
     */
    @Override
    public void onVisibilityChanged(int visibility) {

    }

    /**
     * Cached per row view through setTag, so recycled rows skip the initial color lookup.
     */
    public class NoticeViewHolder {
        TextView titleView;
        TextView messageView;
        ColorStateList titleColors;     // 标题在布局中的颜色
    }

    class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NoticeViewHolder holder = null;
            // A new row reads the title's colors right after inflation, before anything recolors
            // it, so titleColors holds the layout's own value.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_notice_message, null);
                holder = new NoticeViewHolder();
                holder.titleColors = ((TextView)convertView.findViewById(R.id.tv_title)).getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }

            // Both text views are looked up again on every call, for new and recycled rows alike.
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            holder.messageView = (TextView)convertView.findViewById(R.id.tv_applyBackOrder);

            // position runs from 0 to getCount()-1, which is exactly the index range of messages.
            NoticeMessage noticeMessage = messages.get(position);
            holder.titleView.setText(noticeMessage.title);
            // Only "red" changes the color; other rows get the layout's color back, since a
            // recycled row may have been red before.
            if (noticeMessage.titleColor.equals("red")) {
                holder.titleView.setTextColor(0xFFFD377B);
            } else {
                holder.titleView.setTextColor(holder.titleColors);
            }
            holder.messageView.setText(noticeMessage.message);

            return convertView;
        }
    }

    /**
     * One parsed notice, one string per JSON field; the adapter displays only title, titleColor
     * and message.
     */
    public class NoticeMessage {
        public String msgId;
        public String scopeCode;
        public String title;
        public String titleFull;
        public String titleColor;
        public String message;
        public String command;
        public String url;
    }

    /**
     * For example, 0 notices hides the list and shows the prompt, while 3 notices shows the list
     * and hides the prompt; the adapter is notified first either way.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();

        if (messages.size() == 0) {
            listView.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.GONE);
        }
    }
}
