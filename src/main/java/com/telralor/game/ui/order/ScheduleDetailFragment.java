/*
 * Builds the order-progress screen: createView sets up the title bar, fills a header from the
 * stored OrderDetail, then posts the order number to the buyer state endpoint. Each returned item
 * becomes a TraceItem in traces, which TraceAdapter renders row by row. refreshTraces shows either
 * the list or a prompt layout, depending on whether traces is empty. Tapping a row's picture opens
 * it in the image viewer.
 */
package com.telralor.game.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the order's progress records: a summary header from the OrderDetail, then a list of state
 * entries fetched from the server. setOrder must supply the order before the view is
 * created, because initViews reads its fields straight away.
 */
public class ScheduleDetailFragment extends FragmentRoot {
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order of steps matters: inflater and rootView are stored first because initViews and
        // getView read them. initViews must run before loadOrderState so the adapter and the
        // prompt layout exist when the result arrives.
        this.inflater = inflater;
        this.rootView = inflater.inflate(R.layout.fragment_schedule_detail, container, false);

        showProgressDialog();
        initViews();
        loadOrderState();
        return rootView;
    }

    private void initViews() {

        warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        this.traceList = (ListView) rootView.findViewById(R.id.rvTrace);
        // The adapter keeps no list of its own and reads traces directly, so rows change by
        // filling traces and then calling notifyDataSetChanged.
        adapter = new TraceAdapter();

        // 初始化订单简略信息
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_schedule_title);
        TextView subtitleView = (TextView) rootView.findViewById(R.id.tv_schedule_subtitle);
        TextView startView = (TextView) rootView.findViewById(R.id.tv_schedule_starttime);
        TextView endView = (TextView) rootView.findViewById(R.id.tv_schedule_endtime);
        TextView ordernumView = (TextView) rootView.findViewById(R.id.tv_schedule_ordernum);
        TextView restTimeView = (TextView) rootView.findViewById(R.id.tv_schedule_time_remaining);

        // Fails with a null order, so the order has to be set first.
        titleView.setText(order.gameName + "-" + order.buyer.server);
        subtitleView.setText(order.title);
        startView.setText(order.ddBeginDate + "开始");
        endView.setText(order.ddEndDate + "结束");
        ordernumView.setText(order.orderNo);
        // finish is shown as a whole number of hours, e.g. 12 shows as "12小时".
        restTimeView.setText(order.finish + "小时");

        traceList.setAdapter(adapter);
    }

    private void loadOrderState() {
        // The loading indicator is cleared again on both the success and the failure branch of the
        // callback.
        showLoading(true, false);
        String apiPath = String.format("%s/state/buyer_get_dd_state", MallRequest.apiUrl);
        MallRequest req = new MallRequest(apiPath, 1);

        // Only the order number is sent with this request.
        req.addParam("orderno", order.orderNo);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return ScheduleDetailFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object obj, String requestInfo, JSONObject jsonRet, boolean requestSuccess) {
                if (requestSuccess) {
                    try {
                        // getJSONArray throws JSONException when "items" is absent or not an
                        // array; that skips refreshTraces but still reaches the showLoading call
                        // after the catch.
                        JSONArray array = jsonRet.getJSONArray("items");

                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String dd_state = JsonUtil.getString(object, "dd_state");
                                String create_time = JsonUtil.getString(object, "create_time");
                                String dd_url_picture = JsonUtil.getString(object, "dd_url_picture");

                                // Entries are appended in the order the items array gives, so the
                                // list shows them in server order.
                                TraceItem traceItem = new TraceItem(dd_state, create_time, dd_url_picture);

                                traces.add(traceItem);
                            }
                        }

                        refreshTraces();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showLoading(false, false);
                } else {
                    showLoading(false, false);

                    // On failure, refreshTraces still runs, so the prompt layout replaces the list
                    // when nothing has been loaded.
                    refreshTraces();
                }
            }
        });
    }

    /**
     * Stores the order that the header and the state request use.
     */
    public void setOrder(OrderDetail order) {
        this.order = order;
    }

    private void showProgressDialog() {
        // Builds a TitleBar for the host activity with a fixed title and a back button, and hides
        // the right-hand item.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("代练进度查询");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    // 刷新进度记录
    private void refreshTraces() {
        // Notifies first so the adapter's count matches traces, then picks the visible view: zero
        // traces shows the prompt and hides the list, and any other count does the reverse.
        adapter.notifyDataSetChanged();

        if (traces.size() == 0) {
            traceList.setVisibility(View.GONE);
            warmPromptLayout.setVisibility(View.VISIBLE);
        } else {
            traceList.setVisibility(View.VISIBLE);
            warmPromptLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVisibilityChanged(int nFlag) {
        // Runs for every nFlag value, so the title bar is rebuilt on any visibility change.
        showProgressDialog();
    }

    /**
     * Plain holder for one progress record; the adapter reads its private fields directly, which
     * the enclosing class allows.
     */
    public class TraceItem {
        private String createTime;
        private String state;
        private String pictureUrl;

        public TraceItem(String state, String createTime, String pictureUrl) {
            this.createTime = createTime;
            this.state = state;
            this.pictureUrl = pictureUrl;
        }
    }

    private View rootView;
    private LayoutInflater inflater;
    private ListView traceList;
    private TraceAdapter adapter;
    private LinearLayout warmPromptLayout;
    private OrderDetail order;
    /**
     * Refilled on each picture tap, so it holds at most the one URL last tapped.
     */
    private ArrayList<String> pictureUrls = new ArrayList<>();
    private List<TraceItem> traces = new ArrayList<TraceItem>();

    /**
     * getItem returns null and getItemId returns 0 for every row; getView reads traces by position
     * instead, so nothing here depends on those two values.
     */
    class TraceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return traces.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            TraceViewHolder holder = null;

            // A recycled row already carries its TraceViewHolder as its tag, so the findViewById
            // lookups happen only when a new row is inflated.
            if (convertView == null) {
                // Inflated with a null parent, using the inflater saved in createView.
                convertView = inflater.inflate(R.layout.item_trace, null);
                holder = new TraceViewHolder();

                holder.titleView = (TextView) convertView.findViewById(R.id.tvAcceptTitle);
                holder.timeView = (TextView) convertView.findViewById(R.id.tvAcceptTime);
                holder.imageView = (ImageView) convertView.findViewById(R.id.ivAcceptTitle);

                convertView.setTag(holder);
            } else {
                holder = (TraceViewHolder) convertView.getTag();
            }

            // 填充元素
            holder.titleView.setText(traces.get(position).state);
            holder.timeView.setText(traces.get(position).createTime);

            // Every bind resets the text, the image and the click listener, so a recycled row
            // never keeps data from the position it held before.
            ImageLoaderUtils.displayImage2(traces.get(position).pictureUrl, holder.imageView, true);

            // The listener captures position, so a new one is set on every bind to match the row's
            // current record.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap refills pictureUrls with the tapped picture, so the viewer opens at 0.
                    pictureUrls.clear();
                    pictureUrls.add(traces.get(position).pictureUrl);
                    LoadingImageView.showImages(ScheduleDetailFragment.this, pictureUrls, 0, false);
                }
            });
            return convertView;
        }
    }

    class TraceViewHolder {
        TextView titleView;
        TextView timeView;
        ImageView imageView;
    }
}
