/*
 * Binds a list of Worker rows for an Android list view and narrows them by name through a Filter.
 * getView reuses row views through a holder stored in each view's tag, then maps each worker's
 * score, sex and rank strings to widgets and drawables. On its first run the filter copies the
 * full list into originalItems and builds each matching subset off the UI thread. publishResults
 * then swaps that subset into the public items field, which getCount and getWorker read. Because
 * items is replaced rather than edited, the list the caller passed in never holds filtered
 * results.
 */
package com.telralor.game.ui.buy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.ui.buy.NewChooseWorkerDDFragment.Worker;
import com.telralor.game.ui.component.RatingBar;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class ChooseWorkerAdapter extends BaseAdapter implements Filterable{
    private Context context; // 当前运行环境
    private LayoutInflater inflater;
    /**
     * Read by getCount, getWorker and getView, and replaced wholesale by the filter's
     * publishResults, so after any filtering it points to a new filtered list rather than the
     * constructor's list.
     */
    public ArrayList<Worker> items;
    private WorkerFilter workerFilter;
    /**
     * Null until the first filtering pass, then a snapshot of items taken at that moment; every
     * later filter, including one with an empty prefix, starts from this snapshot.
     */
    private ArrayList<Worker> originalItems;
    /** A lock used to filtering */
    private final Object lock = new Object();

    /**
     * Keeps the caller's list by reference, so rows reflect later changes the caller makes to it
     * until a filter replaces items.
     */
    public ChooseWorkerAdapter(Context c,
                              ArrayList<Worker> items) {
        super();
        this.context = c;
        this.items = items;

        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Returns the size of the current items, which after filtering is the number of matches; an
     * empty list gives zero rows.
     */
    public int getCount() {
        if (this.items.size() > 0) {
            return this.items.size();
        } else {
            return 0;
        }
    }

    /**
     * Position indexes the current, possibly filtered, items, so it must be below getCount.
     */
    public Worker getWorker(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getWorker(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever a filter changes which workers are
        // shown.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WorkerViewHolder holder;

        // Only fresh rows are inflated and have their child views looked up; recycled rows get the
        // holder back from the tag, so the tag must always be set in this branch.
        if (convertView == null) {
            convertView = this.inflater.inflate(
                    R.layout.item_listv_new_choose_worker, null);
            holder = new WorkerViewHolder();

            holder.starRating =  (RatingBar)convertView.findViewById(R.id.rb_worker_score_star);
            holder.headImage = (ImageView) convertView.findViewById(R.id.img_seller_head);
            holder.webNameView = (TextView) convertView.findViewById(R.id.tv_webname);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_worker_score);
            holder.ddTimesView = (TextView) convertView.findViewById(R.id.tv_total_dd_times);
            holder.duanweiImage = (ImageView) convertView.findViewById(R.id.img_auth_game_duanwei);
            holder.sexImage = (ImageView) convertView.findViewById(R.id.img_show_sex);

            convertView.setTag(holder);
        } else {
            holder = (WorkerViewHolder) convertView.getTag();
        }

        Worker worker = this.getWorker(position);

        String headImgUrl = worker.headUrl;
        // A null or empty URL skips the image loader and shows the bundled head_0 drawable.
        if (headImgUrl != null && headImgUrl.length() > 0) {
            ImageLoaderUtils.displayImage2(headImgUrl, holder.headImage, true);
        } else {
            holder.headImage.setImageResource(R.drawable.head_0);
        }

        holder.webNameView.setText(worker.workerName);

        String starScore;
        String displayScore;
        // A score of "-1" is shown as zero stars and "(0)"; any other string goes to the bar
        // through PriceUtil.toFloat and is shown in brackets as is, e.g. "4.5" gives 4.5 stars and
        // "(4.5)".
        if (worker.workerScore.equals("-1")) {
            starScore = "0";
            displayScore = "(0)";
        } else {
            starScore = worker.workerScore;
            displayScore = "(" + worker.workerScore + ")";
        }
        holder.starRating.setStar(PriceUtil.toFloat(starScore));
        holder.scoreView.setText(displayScore);
        // Keeps the rating bar display-only so taps on the row do not change it.
        holder.starRating.setClickable(false);

        holder.ddTimesView.setText("已安全代打" + worker.totalDdTimes + "小时");

        // Only "女" selects ic_girl; "男" and any other value, including an empty string, select
        // ic_boy.
        if (worker.sex.equals("男")) {
            holder.sexImage.setImageResource(R.drawable.ic_boy);
        } else if (worker.sex.equals("女")) {
            holder.sexImage.setImageResource(R.drawable.ic_girl);
        } else {
            holder.sexImage.setImageResource(R.drawable.ic_boy);
        }

        // ic_hege is the default, kept for any rank string not matched exactly below; a match such
        // as "钻石3" selects ic_zuanshi3.
        int id = R.drawable.ic_hege;
        String duanwei = worker.authDuanwei;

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

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused, so every caller shares one filter instance.
        if (this.workerFilter == null) {
            this.workerFilter = new WorkerFilter();
        }
        return this.workerFilter;
    }

    private class WorkerFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Initiate our results object
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (ChooseWorkerAdapter.this.originalItems == null) {
                // performFiltering runs on the Filter's worker thread, so the snapshot and each
                // later copy of it are taken under the lock.
                synchronized (ChooseWorkerAdapter.this.lock) {
                    ChooseWorkerAdapter.this.originalItems = new ArrayList<Worker>(ChooseWorkerAdapter.this.items);
                }
            }

            // A null or empty prefix restores a copy of the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                // No filter implemented we return all the list
                ArrayList<Worker> list;
                synchronized (ChooseWorkerAdapter.this.lock) {
                    list = new ArrayList<Worker>(ChooseWorkerAdapter.this.originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // We perform filtering operation
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Worker> localItems;
                synchronized (ChooseWorkerAdapter.this.lock) {
                    localItems = new ArrayList<Worker>(ChooseWorkerAdapter.this.originalItems);
                }
                final int count = localItems.size();
                final ArrayList<Worker> newItems = new ArrayList<Worker>();

                for (int i = 0; i < count; i++) {
                    final Worker item = localItems.get(i);
                    final String itemName = item.workerName.toString().toLowerCase();

                    // A name matches when its lowercased form contains the lowercased prefix
                    // anywhere, e.g. prefix "AB" keeps "Tab". Otherwise the space-separated words
                    // are checked for one starting with the prefix, and the break adds the item at
                    // most once.
                    if (itemName.startsWith(prefixString) || itemName.indexOf(prefixString) != -1) {
                        newItems.add(item);
                    } else {
                        final String[] words = itemName.split(" ");
                        final int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newItems.add(item);
                                break;
                            }
                        }
                    }
                }

                // Set and return
                results.values = newItems;
                results.count = newItems.size();
            }

            return results;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResult) {
            // Whenever the filtered items change, we rebind the list view
            ChooseWorkerAdapter.this.items = (ArrayList<Worker>) filterResult.values;

            // Any match notifies a data change; zero matches invalidates the data set, although
            // items has already been set to the empty result.
            if (filterResult.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Holds a row's child views, found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    public class WorkerViewHolder {
        private RatingBar starRating;
        private ImageView headImage;
        private TextView webNameView;
        private TextView scoreView;
        private TextView ddTimesView;
        private ImageView duanweiImage;
        private ImageView sexImage;
    }
}
