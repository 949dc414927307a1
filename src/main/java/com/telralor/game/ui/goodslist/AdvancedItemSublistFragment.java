/*
 * Shows the option groups of an ItemGroupList as one flat multi-select list, with a header row per
 * group followed by that group's options. On confirm, it joins the values of the chosen options
 * with commas. It passes that text, the category selector and the filters to
 * GoodsItemViewOne.openMatchList. setData and setCategory must be called before the view is
 * created, because building the list reads both. SublistAdapter maps list positions to groups and
 * options and keeps the selection state.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.goodslist.ItemGroupList.ItemGroup;
import com.telralor.game.ui.goodslist.ItemGroupList.ItemOption;
import com.telralor.game.ui.goodslist.search.GoodsItemViewOne;
import com.telralor.game.ui.playwithpartners.ShadowLayout;
import com.telralor.game.zhaodd.R;

import java.util.HashMap;
import java.util.Vector;

public class AdvancedItemSublistFragment extends FragmentRoot implements View.OnClickListener {

    View rootView;
    ListView listView;
    ItemGroupList data;
    NamePairsList filters;
    SublistAdapter adapter;
    private FragmentCallbackData selector = null;

    /**
     * Color ints for the small swatch beside each option, picked cyclically by list position
     * modulo the array length; with 15 entries, position 17 uses entry 2.
     */
    int[] colors = new int[]{
            -16739641, -6299402, -793190, -805477, -877412,
            -8674392, -724002, -4280942, -828854, -10794681,
            -16750682, -16733224, -16742030, -1064920, -895187
    };

    @Override
    public View createView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview_common, container, false);
        // setupList also builds the toolbar and indexes data, so data and selector must already be
        // set.
        setupList();
        return rootView;
    }

    public void setData(ItemGroupList data) {
        this.data = data;
    }

    public void setFilters(NamePairsList filters) {
        this.filters = filters;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupToolbar();
    }

    private void setupToolbar() {
        TitleBar tb = new TitleBar(getActivity());
        // selector must be set through setCategory before the view is created, because its
        // title is read here.
        tb.setTitle(selector.title);
        tb.showBackButton();
        tb.setRightVisible(false);
    }

    private void setupList() {
        setupToolbar();
        listView = (ListView) rootView.findViewById(R.id.product_game_lv);
        adapter = new SublistAdapter();
        // Positions must be indexed before the adapter is attached, or getCount returns 0 and no
        // rows are shown.
        adapter.rebuildIndex();
        listView.setAdapter(adapter);

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.linear_addgoods);
        layout.setVisibility(View.VISIBLE);
        Button btnSure = (Button) rootView.findViewById(R.id.btn_addgoods_sure);
        // The confirm bar is hidden in the shared layout and is shown only for this screen.
        btnSure.setOnClickListener(this);
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Header rows map to a group index; only option rows return -1.
                int idx = AdvancedItemSublistFragment.this.adapter.getGroupIndex(position);
                if (idx == -1) {
                    return;
                }
            }
        });
    }

    private class SublistAdapter extends BaseAdapter {

        private static final int TYPE_ITEM = 1;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_PLACEHOLDER = 2;

        private int count = 0;
        /**
         * Maps each header row's position to its group index.
         */
        private HashMap<Integer, Integer> groupPositions = new HashMap<Integer, Integer>();
        /**
         * Maps each option row's position to the position of its group's header row.
         */
        private HashMap<Integer, Integer> itemGroups = new HashMap<Integer, Integer>();
        GroupItemSublistFragment.MultiSelector selectionHelper = new GroupItemSublistFragment.MultiSelector(this) {
            // Two options match only when both have a non-empty key and the keys are equal;
            // options with a null or empty key never match.
            protected boolean matches(Object item1, Object item2) {
                ItemOption choice1 = (ItemOption) item1;
                ItemOption choice2 = (ItemOption) item2;
                boolean result = false;
                if (choice1.key != null && choice1.key.length() != 0) {
                    if (choice2.key != null && choice2.key.length() != 0) {
                        result = choice1.key.equals(choice2.key);
                    }
                }
                return result;
            }
        };

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public SublistAdapter() {
        }

        /**
         * Joins the values of the selected options with commas, e.g. values "a" and "b" give
         * "a,b"; gives "" when nothing is selected.
         */
        public String getSelectedText() {
            Vector<Object> choices = new Vector<Object>();

            this.selectionHelper.collectSelected(choices);
            int size = choices.size();
            if (size == 0) {
                return "";
            }
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < size; ++i) {
                ItemOption op = (ItemOption) choices.get(i);
                if (i > 0) {
                    buffer.append(',');
                }
                buffer.append(op.value);
            }
            return buffer.toString();
        }

        /**
         * Flattens groups into rows: a header row, then one row per option. For groups of 2 and 1
         * options, headers are at 0 and 3, options at 1, 2 and 4, and count is 5. Selection state
         * is cleared, since positions may change.
         */
        public void rebuildIndex() {
            this.count = 0;
            this.groupPositions.clear();
            this.itemGroups.clear();
            this.selectionHelper.clear();

            int size = AdvancedItemSublistFragment.this.data.getGroupCount();
            for (int i = 0; i < size; i++) {
                this.groupPositions.put(this.count, i);
                int groupPos = this.count;
                this.count += 1;
                int subItemCount = AdvancedItemSublistFragment.this.data.getGroup(i).getItemCount();
                for (int sub = 0; sub < subItemCount; ++sub) {
                    this.itemGroups.put(this.count, groupPos);
                    this.count += 1;
                }
            }
        }

        public int getCount() {
            return this.count;
        }

        /**
         * Returns null for header rows. For option rows, it finds the header position, then the
         * group, then the offset after the header; e.g. position 4 with header 3 gives option 0 of
         * group 1.
         */
        public ItemOption getItemAt(int position) {
            int groupIndex = getGroupIndex(position);
            if (groupIndex != -1) {
                return null;
            }
            int groupPos = this.itemGroups.get(position);
            groupIndex = this.groupPositions.get(groupPos);
            ItemGroup g = AdvancedItemSublistFragment.this.data.getGroup(groupIndex);
            return g.getItem(position - groupPos - 1);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types, header (0) and option (1), so recycled views are only reused for rows of
         * the same kind.
         */
        public int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int position) {
            int v = getGroupIndex(position);
            if (v != -1) {
                return 0;
            }
            return TYPE_ITEM;
        }

        private int getGroupIndex(int position) {
            Integer groupIndex = this.groupPositions.get(position);
            return (groupIndex == null) ? -1 : groupIndex;
        }

        private void setCheckState(ImageView imgAdd, boolean bCheck) {
            final int image = bCheck ? R.drawable.check_true : R.drawable.check_false;
            imgAdd.setImageResource(image);
        }

        private void bindItem(View view, final int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_HEADER) {
                View arrow = view.findViewById(R.id.lv_item_arrow);
                arrow.setVisibility(View.GONE);
                final ShadowLayout shadowLayout = (ShadowLayout) view
                        .findViewById(R.id.shadow_title_hintgoods);
                final LinearLayout titleLayout = (LinearLayout) view
                        .findViewById(R.id.linear_title_hintgoods);

                // Header rows take no clicks; clearing the listener also drops any listener left
                // on a reused view.
                view.setOnClickListener(null);

                int groupIndex = this.getGroupIndex(position);
                ItemGroup g = AdvancedItemSublistFragment.this.data.getGroup(groupIndex);

                TextView title = (TextView) view.findViewById(R.id.lv_item_title);
                // hint must be non-null; a non-empty hint shows the hint bar and appends the hint
                // to the title.
                if (g.hint.length() > 0) {
                    shadowLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    title.setText(g.getTitle() + ":" + g.hint);
                } else {
                    shadowLayout.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    title.setText(g.getTitle());
                }
            } else if (viewType == TYPE_ITEM) {
                final ItemOption option = this.getItemAt(position);
                if (option == null) {
                    return;
                }
                TextView v = (TextView) view.findViewById(R.id.lv_item_title);
                v.setText(option.label);
                View gap = view.findViewById(R.id.lv_text_gap);
                gap.setVisibility(View.VISIBLE);

                TextView colorImg = (TextView) view.findViewById(R.id.lv_item_left_img);
                colorImg.setVisibility(View.VISIBLE);
                colorImg.setBackgroundColor(AdvancedItemSublistFragment.this.colors[position
                        % AdvancedItemSublistFragment.this.colors.length]);
                final ImageView checkImg = (ImageView) view.findViewById(R.id.check_img);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles this row's selection. The check image is updated in place, and
                        // the selection helper stores the new state under the row position.
                        boolean bSelect = !SublistAdapter.this.selectionHelper
                                .isSelected(position);
                        SublistAdapter.this.setCheckState(checkImg, bSelect);
                        SublistAdapter.this.selectionHelper.setSelected(option,
                                position, bSelect);
                    }
                });

                // Check state is taken from the selection helper on every bind, so recycled views
                // show the right state.
                if (this.selectionHelper.isSelected(position)) {
                    setCheckState(checkImg, true);
                } else {
                    setCheckState(checkImg, false);
                }
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createItemView(position);
            }
            bindItem(convertView, position);
            return convertView;
        }

        private View createItemView(int position) {
            FragmentActivity activity = AdvancedItemSublistFragment.this.getActivity();

            int viewType = getItemViewType(position);
            // Type 0 is a header row; all other rows use the option layout.
            if (viewType == 0) {
                return LayoutInflater.from(activity).inflate(
                        R.layout.listview_common_one_item, null);
            } else {
                return LayoutInflater.from(activity).inflate(
                        R.layout.groupitem_sublist_oneitem, null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_addgoods_sure:
                // The loading indicator is shown first and is hidden again only when nothing is
                // selected.
                showLoading(true, false);
                String fillValue = adapter.getSelectedText();
                if (fillValue.length() == 0) {
                    ToastUtil.show(getActivity(), "请选择具体的项目!");
                    showLoading(false, false);
                } else {
                    // Selected values are passed as one comma-separated string together with the
                    // category and the current filters.
                    GoodsItemViewOne.openMatchList(this, this.selector, fillValue, this.filters);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before the view is created, because the toolbar title is read from this
     * selector.
     */
    public void setCategory(FragmentCallbackData selecter) {
        this.selector = selecter;
    }
}
