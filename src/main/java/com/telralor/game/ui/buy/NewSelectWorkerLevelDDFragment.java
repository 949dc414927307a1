/*
 * Lists history workers returned by the server for an order and hands the tapped worker's uuid
 * back to the order form. createView sets up the title and views before starting the request,
 * because the response callback touches the adapter, the empty view and the RecyclerView.
 * setOrderParams must be called before the view is created, since the request reads the order's
 * code and game from it. setSubmitFragment must be called before any row is tapped. The callback
 * parses each JSON entry into a WorkerInfo, appends it to the shared workers list that
 * WorkerAdapter reads, and switches between the list and the empty view.
 */
package com.telralor.game.ui.buy;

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
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.ui.component.RatingBar;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSelectWorkerLevelDDFragment extends FragmentRoot {
    /**
     * Inflated layout, kept so initViews can look up its children.
     */
    private View rootView;

    /**
     * Backing list for WorkerAdapter; it is only appended to, so each loadHistoryWorkers call adds
     * its results after any earlier ones.
     */
    private List<WorkerInfo> workers = new ArrayList<>();
    private WorkerAdapter adapter;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;

    /**
     * Supplies the dbno and game request parameters, so it must be set before createView runs.
     */
    private GoodsInfo orderParams;
    /**
     * Receives the picked worker's uuid when a row is tapped; must be set before any tap.
     */
    private NewDDSubmitOrderFragment submitFragment;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_select_worker_level_dd, container, false);

        initTitleBar();
        initViews();

        // Runs after initViews so the callback finds emptyView, recyclerView and adapter already
        // assigned.
        loadHistoryWorkers();

        return rootView;
    }

    public void loadHistoryWorkers() {
        // Endpoint is the MallRequest.apiUrl base followed by the history worker path.
        String httpUrl = String.format("%s/PlacingOrder/get_history_worker_list", MallRequest.apiUrl);

        MallRequest request = new MallRequest(httpUrl, 0);
        // The order code is sent as dbno and its subValue as game.
        request.addParam("dbno", orderParams.code);
        request.addParam("game", orderParams.subValue);

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object obj, String errCode, JSONObject items, boolean isParsed) {
                // Only a parsed response is read for its "items" array; otherwise a toast reports
                // the error.
                if (isParsed) {
                    try {
                        JSONArray array = (JSONArray) items.get("items");

                        // A null or empty array adds nothing, which leads to the empty view being
                        // shown below.
                        if (array != null && array.length() > 0) {
                            int size = array.length();
                            for (int i = 0; i < size; ++i) {
                                // Each entry's fields are copied by JSON key through
                                // JsonUtil.getString; the row's name text comes from the "worker"
                                // key.
                                JSONObject one = array.getJSONObject(i);

                                WorkerInfo info = new WorkerInfo();
                                info.uuid = JsonUtil.getString(one, "uuid");
                                info.workerScore = JsonUtil.getString(one, "worker_score");
                                info.efficientScore = JsonUtil.getString(one, "worker_efficient_score");
                                info.webName = JsonUtil.getString(one, "webname");
                                info.headUrl = JsonUtil.getString(one, "seller_head_url");
                                info.totalDdTimes = JsonUtil.getString(one, "total_dd_times");
                                info.duanwei = JsonUtil.getString(one, "auth_game_duanwei");
                                info.workerName = JsonUtil.getString(one, "worker");
                                info.sex = JsonUtil.getString(one, "sex");

                                workers.add(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The toast text is whatever MallRequest.getMessage derives from the response
                    // and error code.
                    String errMsg = MallRequest.getMessage(items, errCode, "wrong");
                    ToastUtil.show(NewSelectWorkerLevelDDFragment.this.getActivity(), errMsg);
                }

                // The refresh runs for both outcomes, after any additions.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // One or more workers shows the list and hides the empty view; none does the
                // reverse.
                if (workers != null && workers.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean isAlive() {
                // Ties the request's liveness check to whether this fragment's view still exists.
                return isViewAlive();
            }
        });

    }

    private void initTitleBar() {
        // Sets the title, shows the back icon and hides the right side on a TitleBar built for the
        // host activity; onVisibilityChanged repeats this.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("选择历史打手");
        titleBar.setLeftIconVisible(true);
        titleBar.setRightVisible(false);
    }

    private void initViews() {
        emptyView = (LinearLayout) rootView.findViewById(R.id.linear_nodata_smile);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVHistoryDashou);
        // The anonymous subclass forces canScrollVertically to return true whatever the content
        // size.
        final RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // A vertical divider decoration draws a line between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setFocusable(false);

        // The adapter reads workers directly from this fragment, so no data is passed to it.
        adapter = new WorkerAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setOrderParams(GoodsInfo orderParams) {
        this.orderParams = orderParams;
    }

    @Override
    public void onVisibilityChanged(int visible) {
        // Rebuilds the title bar on every visibility change, whatever the value of visible.
        initTitleBar();
    }

    public void setSubmitFragment(NewDDSubmitOrderFragment submitFragment) {
        this.submitFragment = submitFragment;
    }


    /**
     * A raw RecyclerView.Adapter whose create and bind callbacks delegate to typed helpers; the
     * cast in onBindViewHolder holds because createHolder always returns a WorkerViewHolder.
     */
    class WorkerAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((WorkerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public WorkerViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so layout params come from the
            // RecyclerView while the RecyclerView itself attaches the view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history_worker_level, parent, false);
            return new WorkerViewHolder(view);
        }

        public void bindHolder(WorkerViewHolder holder, int position) {
            // Final so the click listener below captures this row's worker.
            final WorkerInfo info = workers.get(position);

            String headImgUrl = info.headUrl;
            if (headImgUrl != null && headImgUrl.length() > 0) {
                ImageLoaderUtils.displayImage2(headImgUrl, holder.headImage, true);
            } else {
                holder.headImage.setImageResource(R.drawable.head_0);
            }

            holder.webNameView.setText(info.workerName);

            String starScore;
            String displayScore;
            // Same score rule as the list adapter: "-1" gives zero stars and "(0)", while e.g.
            // "3.8" gives 3.8 stars and "(3.8)".
            if (info.workerScore.equals("-1")) {
                starScore = "0";
                displayScore = "(0)";
            } else {
                starScore = info.workerScore;
                displayScore = "(" + info.workerScore + ")";
            }
            holder.starRating.setStar(PriceUtil.toFloat(starScore));
            holder.scoreView.setText(displayScore);
            holder.starRating.setClickable(false);

            holder.ddTimesView.setText("已安全代打" + info.totalDdTimes + "小时");

            // Only "女" picks ic_girl; every other value picks ic_boy.
            if (info.sex.equals("男")) {
                holder.sexImage.setImageResource(R.drawable.ic_boy);
            } else if (info.sex.equals("女")) {
                holder.sexImage.setImageResource(R.drawable.ic_girl);
            } else {
                holder.sexImage.setImageResource(R.drawable.ic_boy);
            }

            // ic_hege stays for any rank string not matched exactly below, e.g. "至尊星耀2" picks
            // ic_xingyao2.
            int id = R.drawable.ic_hege;
            String duanwei = info.duanwei;

            if (duanwei.equals("铂金1")) {
                id = R.drawable.ic_baijin1;
            } else if (duanwei.equals("铂金2")) {
                id = R.drawable.ic_baijin2;
            } else if (duanwei.equals("铂金3")) {
                id = R.drawable.ic_baijin3;
            } else if (duanwei.equals("铂金4")) {
                id = R.drawable.ic_baijin4;
            } else if (duanwei.equals("铂金5")) {
                id = R.drawable.ic_baijin5;
            } else if (duanwei.equals("钻石1")) {
                id = R.drawable.ic_zuanshi1;
            } else if (duanwei.equals("钻石2")) {
                id = R.drawable.ic_zuanshi2;
            } else if (duanwei.equals("钻石3")) {
                id = R.drawable.ic_zuanshi3;
            } else if (duanwei.equals("钻石4")) {
                id = R.drawable.ic_zuanshi4;
            } else if (duanwei.equals("钻石5")) {
                id = R.drawable.ic_zuanshi5;
            } else if (duanwei.equals("至尊星耀1")) {
                id = R.drawable.ic_xingyao1;
            } else if (duanwei.equals("至尊星耀2")) {
                id = R.drawable.ic_xingyao2;
            } else if (duanwei.equals("至尊星耀3")) {
                id = R.drawable.ic_xingyao3;
            } else if (duanwei.equals("至尊星耀4")) {
                id = R.drawable.ic_xingyao4;
            } else if (duanwei.equals("至尊星耀5")) {
                id = R.drawable.ic_xingyao5;
            } else if (duanwei.equals("最强王者")) {
                id = R.drawable.ic_wangzhe;
            } else if (duanwei.equals("超凡大师")) {
                id = R.drawable.ic_dashi;
            }

            holder.duanweiImage.setImageResource(id);

            // A new listener is set on every bind, so a recycled view always reports the worker
            // now bound to it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the uuid to the order fragment, then leaves this screen through the
                    // activity's back press; submitFragment must not be null here.
                    submitFragment.setWorkerDesc(info.uuid);
                    getActivity().onBackPressed();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Treats a null list as zero rows.
            return workers == null ? 0 : workers.size();
        }
    }


    /**
     * Finds all child views once at creation, so bindHolder only sets values.
     */
    class WorkerViewHolder extends RecyclerView.ViewHolder {
        private RatingBar starRating;
        private ImageView headImage;
        private TextView webNameView;
        private TextView scoreView;
        private TextView ddTimesView;
        private ImageView duanweiImage;
        private ImageView sexImage;

        public WorkerViewHolder(View itemView) {
            super(itemView);

            starRating = (RatingBar) itemView.findViewById(R.id.rb_worker_score_star);
            headImage = (ImageView) itemView.findViewById(R.id.img_seller_head);
            webNameView = (TextView) itemView.findViewById(R.id.tv_webname);
            scoreView = (TextView) itemView.findViewById(R.id.tv_worker_score);
            ddTimesView = (TextView) itemView.findViewById(R.id.tv_total_dd_times);
            duanweiImage = (ImageView) itemView.findViewById(R.id.img_auth_game_duanwei);
            sexImage = (ImageView) itemView.findViewById(R.id.img_show_sex);
        }
    }

    /**
     * Every field starts as an empty string, so the equals checks in bindHolder have a non-null
     * value to call on until a parsed value replaces it.
     */
    private class WorkerInfo {
        private String uuid = "";
        private String workerScore = "";
        private String efficientScore = "";
        private String webName = "";
        private String headUrl = "";
        private String totalDdTimes = "";
        private String duanwei = "";
        private String workerName = "";
        private String sex = "";
    }
}
