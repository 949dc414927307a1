/*
 * Loads a TaocanList for the game and category in goodsDetail and shows it as a single-choice
 * list; the title bar's right icon reloads it. TaocanList reports back through onDataLoaded or
 * onLoadError, which switch between the list and an error panel. Confirming turns the selected
 * package into a Selection and queries a DdItemList with that sub-category and the stored name
 * pairs. Exactly one match opens its detail page in place of this fragment. Several matches open
 * TimeEquipResultFragment in a new activity, and none shows a toast.
 */
package com.telralor.game.ui.goodslist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.goods.data.DataListener;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.TaocanList;
import com.telralor.game.zhaodd.R;

/**
 * Lets the user pick one package (taocan) for the game and category in goodsDetail.
 * setCategory must be called before createView, because initData reads goodsDetail.
 */
public class DDCustomTaocanListFragment extends FragmentRoot implements View.OnClickListener, DataListener, TaocanList.Listener {

    View rootView;
    /**
     * Created anew in each initData call, so every rebuilt view starts its own load.
     */
    TaocanList taocanData;
    /**
     * Filters passed on both to the item query and to the result screen; set through setNamePairs.
     */
    NamePairsList namePairs;
    private String title;             // 标题
    private FragmentCallbackData goodsDetail;

    private ListView listView;
    private TaocanListAdapter adapter;
    /**
     * Index into taocanData of the checked row; changed by the row click listener and read on
     * confirm.
     */
    private int selectedIndex;

    /**
     * Row marker colours, picked by position modulo the array length; with 15 entries, row 15
     * reuses the first colour.
     */
    int[] rowColors = {
            0xFF0092C7, 0xFF9FE0F6, 0xFFF3E59A, 0xFFF3B59B, 0xFFF29C9C, 0xFF7BA3A8, 0xFFF4F3DE,
            0xFFBEAD92, 0xFFF35A4A, 0xFF5B4947, 0xFF0067A6, 0xFF00ABD8, 0xFF008972, 0xFFEFC028, 0xFFF2572D
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View createView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.listview_common, null);

        // Shows the bottom bar holding the confirm button, whose click is handled in onClick.
        LinearLayout linearLayout = (LinearLayout) this.rootView.findViewById(R.id.linear_addgoods);
        linearLayout.setVisibility(View.VISIBLE);

        Button sureButton = (Button) this.rootView.findViewById(R.id.btn_addgoods_sure);
        sureButton.setOnClickListener(this);

        this.initTitleBar();
        // The list and adapter are set up before initData starts loading, because onDataLoaded and
        // onLoadError use them.
        this.initListView();

        this.initData();

        return this.rootView;
    }

    private void initData() {
        this.taocanData = new TaocanList();
        this.taocanData.setGameAndCategory(this.goodsDetail.game, this.goodsDetail.category);
        // The listener is registered before refresh so that the load result reaches this fragment.
        this.taocanData.setListener(this);

        refresh();
    }

    /**
     * Shows the loading indicator until onDataLoaded or onLoadError hides it.
     */
    public void refresh() {
        this.showLoading(true, false);
        this.taocanData.load();
    }

    public void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        // The title is the one copied from goodsDetail in setCategory unless setTitle was called
        // later; the right icon triggers refresh.
        titleBar.setTitle(this.title);
        titleBar.showBackButton();
        titleBar.showRightIcon(R.drawable.default_ptr_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    @Override
    public void onVisibilityChanged(int state) {
        // Rebuilt on every visibility change.
        initTitleBar();
    }

    private void initListView() {
        this.listView = (ListView) this.rootView.findViewById(R.id.product_game_lv);
        this.adapter = new TaocanListAdapter();
        this.listView.setAdapter(this.adapter);
    }


    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setCategory(FragmentCallbackData goodsDetail) {
        this.goodsDetail = goodsDetail;

        // Copies the title as well, so a later setTitle call overrides it.
        this.setTitle(this.goodsDetail.title);
    }

    @Override
    public boolean isAlive() {
        // Reports alive unconditionally, whether or not the view still exists.
        return true;
    }


    @Override
    public void onDataLoaded(boolean isEmpty, String hintInfo) {
        this.showLoading(false, false);

        View errorView = this.rootView.findViewById(R.id.goods_error_info_ll);

        if (this.taocanData.size() == 0) {
            errorView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }

        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError(boolean isOnline, String category, String tips, String errorInfo) {
        this.showLoading(false, false);

        View errorView = this.rootView.findViewById(R.id.goods_error_info_ll);
        errorView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
    }

    public void setNamePairs(NamePairsList namePairs) {
        this.namePairs = namePairs;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addgoods_sure:
                if (this.taocanData.size() == 0) {
                    break;
                }
                // The indicator is hidden again at the end of submitSelection, right after the
                // query is started rather than when it finishes.
                this.showLoading(true, false);

                // selectedIndex starts at 0, so confirming without tapping a row picks the first
                // package. Nothing happens while the list is empty.
                TaocanList.Item item = this.taocanData.getItem(this.selectedIndex);

                // Only the package's sub-category id and title are carried into the selection.
                FragmentCallbackData.Selection selection = new FragmentCallbackData.Selection();
                selection.subCategoryId = item.subCategoryId;
                selection.title = item.title;
                this.submitSelection(selection, true);

                break;
        }
    }

    /**
     * Called first with fromTaocan true to run the item query, then again with false from the
     * query callback when more than one item matches. The selection is not read on the false path.
     */
    private void submitSelection(final FragmentCallbackData.Selection selection, boolean fromTaocan) {
        if (!fromTaocan) {
            // The result screen receives game, category, title and the name pairs, but not the
            // chosen sub-category.
            Intent intent = CommonFragmentActivity.createIntent(this.getActivity(), TimeEquipResultFragment.class.getName());
            intent.putExtra(GoodslistBaseFragment.GAME_TAG_KEY, this.goodsDetail.game);
            intent.putExtra(GoodslistBaseFragment.CATEGORY_KEY, this.goodsDetail.category);
            intent.putExtra(GoodslistBaseFragment.TITLE_KEY, this.goodsDetail.title);
            Bundle args = new Bundle();
            args.putParcelable(GoodslistBaseFragment.SEARCH_PARAM_KEY, this.namePairs);
            intent.putExtras(args);
            startActivity(intent);

        } else {
            // Declared final so the anonymous callback can read its count and first item.
            final DdItemList list = new DdItemList();
            // Uses the "default" sort and filters by game, category, the chosen sub-category and
            // the stored name pairs.
            list.setSortType("default");
            list.setGameInfo(goodsDetail.game, goodsDetail.category);

            list.setSubCategoryId(selection.subCategoryId);
            list.setFilters(this.namePairs);
            list.setCallback(new GoodsListCallback() {
                @Override
                public boolean isViewAlive() {
                    return DDCustomTaocanListFragment.this.isViewAlive();
                }

                @Override
                public void onLoadFinished(Object result, boolean hasData) {
                    // The outcome depends only on list.getCount(); the result and hasData
                    // arguments are ignored.
                    int count = list.getCount();
                    if (count == 1) {
                        // A single match skips the result list and replaces this fragment with
                        // that item's detail page.
                        Goods_DD_detailFragment fragment = new Goods_DD_detailFragment();
                        fragment.setGoodsData((GoodsInfo)list.getItem(0), namePairs);
                        FragmentNavigator.replaceFragment(DDCustomTaocanListFragment.this, fragment, 0, false);

                    } else if (count > 1) {
                        submitSelection(selection, false);

                    } else {
                        ToastUtil.show(getActivity(), "没有数据!");
                    }
                }
            });
            // Starts the query; the outcome arrives through the callback above.
            list.load(true);
        }

        this.showLoading(false, false);
    }

    /**
     * Binds one checkbox row per package. getItem returns null, so rows read their package
     * directly from taocanData by position.
     */
    private class TaocanListAdapter extends BaseAdapter {
        private static final int DEFAULT_LIMIT = 100;

        public TaocanListAdapter() {
        }

        @Override
        public int getCount() {
            // Returns 0 before initData has created taocanData.
            return DDCustomTaocanListFragment.this.taocanData == null ? 0 : DDCustomTaocanListFragment.this.taocanData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        View.OnClickListener selectListener = null;

        /**
         * Created lazily and shared by every row; the row's position is recovered from the tag set
         * in bindView.
         */
        View.OnClickListener getSelectListener() {
            if (selectListener == null) {
                selectListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the Integer position set in bindView. notifyDataSetChanged
                        // re-runs bindView on visible rows, so only the new selection shows as
                        // checked.
                        int index = ((Integer) v.getTag()).intValue();
                        DDCustomTaocanListFragment.this.selectedIndex = index;
                        DDCustomTaocanListFragment.this.adapter.notifyDataSetChanged();
                    }
                };
            }
            return selectListener;
        }

        View.OnClickListener expandListener = null;

        /**
         * Toggles between the full and truncated detail views based on the button's current label.
         * The button's tag must hold the row view that contains both text views.
         */
        View.OnClickListener getExpandListener() {
            if (expandListener == null) {
                expandListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View viewParent = (View) v.getTag();
                        TextView detailView1 = (TextView) viewParent.findViewById(R.id.taocan_detail);
                        TextView detailView2 = (TextView) viewParent.findViewById(R.id.taocan_detail_truncat);
                        TextView nButton = (TextView) v;
                        String text = nButton.getText().toString();
                        // "展开" switches to the full text and relabels the button "收起"; any other
                        // label switches back to the truncated text.
                        if (text.equals("展开")) {
                            detailView2.setVisibility(View.GONE);
                            detailView1.setVisibility(View.VISIBLE);
                            nButton.setText("收起");

                        } else {
                            detailView2.setVisibility(View.VISIBLE);
                            detailView1.setVisibility(View.GONE);
                            nButton.setText("展开");
                        }
                    }
                };
            }
            return expandListener;
        }

        private void setCheckImage(ImageView checkImage, boolean checked) {
            if (checked) {
                checkImage.setImageResource(R.drawable.check_true);
            } else {
                checkImage.setImageResource(R.drawable.check_false);
            }
        }

        private void bindView(View cell, int position) {
            // The position tag is reset on every bind because recycled cells change position.
            cell.setTag(Integer.valueOf(position));
            TaocanList.Item item = DDCustomTaocanListFragment.this.taocanData.getItem(position);

            CheckBox checkBox = (CheckBox) cell.findViewById(R.id.checkbox_taocan);
            ImageView checkImage = (ImageView) cell.findViewById(R.id.check_img);
            // The CheckBox shows the selection state, and the alternative check image is hidden.
            checkBox.setVisibility(View.VISIBLE);
            checkImage.setVisibility(View.GONE);

            TextView textView = (TextView) cell.findViewById(R.id.lv_item_title);
            TextView textViewLeft = (TextView) cell.findViewById(R.id.lv_item_left_img);
            textViewLeft.setVisibility(View.VISIBLE);

            textViewLeft.setBackgroundColor(rowColors[position % rowColors.length]);
            textView.setText(item.title);

            // Exactly one row is checked, the one at selectedIndex, even if no row has been tapped
            // yet.
            if (DDCustomTaocanListFragment.this.selectedIndex == position) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            cell.setOnClickListener(getSelectListener());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            // Recycled cells are reused without inflating, and every cell, new or reused, is fully
            // rebound.
            if (cell == null) {
                cell = newView(position);
            }
            bindView(cell, position);
            return cell;
        }

        private View newView(int position) {
            return LayoutInflater.from(DDCustomTaocanListFragment.this.getActivity()).inflate(R.layout.groupitem_sublist_oneitem, null);
        }
    }
}
