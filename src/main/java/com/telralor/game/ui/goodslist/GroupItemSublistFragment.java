/*
 * Builds a flat list from the groups of the category given to setCategory, and lets the user tick
 * one item row. When there are two or more groups, a header row goes before each group. The inner
 * adapter owns the row-position maps and a MultiSelector whose match rule accepts every pair, so
 * ticking a row clears any earlier tick. The confirm button takes the lowest-positioned ticked
 * item and hands it to handleSelection, which loads goods for it through DdItemList with the
 * filters from setPairsList. One result opens a detail fragment in place, several start a result
 * activity, and none shows a toast.
 */
package com.telralor.game.ui.goodslist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.SaleGroup;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Lists the items of every group in the category set through setCategory and lets the user
 * tick one. Confirming loads the matching goods and opens either a detail page or a result list.
 * setCategory must be called before the view is created, because the adapter reads the
 * category in its constructor.
 */
public class GroupItemSublistFragment extends FragmentRoot {

    /**
     * Read by showDialog for the title and by buildItems for the groups.
     */
    private FragmentCallbackData category = null;
    /**
     * Search filters passed unchanged to the item loader, the detail fragment and the result
     * activity; set through setPairsList.
     */
    NamePairsList pairsList;

    ListView listView;
    GroupItemAdapter adapter;

    View rootView;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initListView and initAddButton both look up their views in this inflated layout, so it
        // must be assigned before they run.
        rootView = inflater.inflate(R.layout.listview_common, container, false);
        initListView();
        initAddButton();
        return rootView;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Runs on every visibility change, so the title bar is rebuilt each time; on becoming
        // visible the adapter also rebinds so check marks match the selector state.
        showDialog();
        if (visibility == View.VISIBLE) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showDialog() {
        // Builds a fresh TitleBar for the host activity on each call; no field keeps a reference
        // to it.
        TitleBar dialog = new TitleBar(getActivity());
        dialog.setTitle(category.title);
        dialog.showBackButton();
        dialog.setRightVisible(false);
    }

    private void initListView() {
        showDialog();

        listView = (ListView) rootView.findViewById(R.id.product_game_lv);
        // The adapter constructor runs buildItems at once, so category must already hold its
        // groups here.
        adapter = new GroupItemAdapter();
        listView.setAdapter(adapter);
    }

    private void initAddButton() {
        View btnContainer = rootView.findViewById(R.id.linear_addgoods);
        btnContainer.setVisibility(View.VISIBLE);

        Button btn = (Button) rootView.findViewById(R.id.btn_addgoods_sure);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the ticked item with the lowest list position, or null when nothing is
                // ticked.
                FragmentCallbackData result = adapter.getSelectedCategory();
                if (result == null) {
                    // Nothing ticked: show a toast and stay on this screen.
                    ToastUtil.show(getActivity(), "\u8bf7\u9009\u62e9\u7c7b\u522b");
                } else {
                    // true takes the loading path first; the result-activity path is reached from
                    // here only through the load callback.
                    handleSelection(result, true);
                }
            }
        });
    }

    /**
     * Only stores the reference; an adapter already built keeps the items it read earlier, since
     * buildItems runs only from the adapter constructor.
     */
    public void setCategory(FragmentCallbackData resultListener) {
        category = resultListener;
    }

    /**
     * With readdsb false, starts a result activity for data; with true, first loads the goods for
     * data and picks the next screen from how many come back. The false path is also taken from
     * inside the load callback when two or more goods are found.
     */
    private void handleSelection(final FragmentCallbackData data, boolean readdsb) {
        if (readdsb == false) {
            Intent intent = null;
            // The extras carry the game, category and title, plus the filters in a Bundle, under
            // the key names defined by GoodslistBaseFragment.
            intent = CommonFragmentActivity.createIntent(getActivity(), TimeEquipResultFragment.class.getName());
            intent.putExtra(GoodslistBaseFragment.GAME_TAG_KEY, data.game);
            intent.putExtra(GoodslistBaseFragment.CATEGORY_KEY, data.category);
            intent.putExtra(GoodslistBaseFragment.TITLE_KEY, data.title);
            Bundle bundle = new Bundle();
            bundle.putParcelable(GoodslistBaseFragment.SEARCH_PARAM_KEY, pairsList);
            intent.putExtras(bundle);

            this.startActivity(intent);
        } else {
            final DdItemList list = new DdItemList();

            // Loads with the default sort, the chosen item's game and category, and the current
            // filters.
            list.setSortType("default");
            list.setGameInfo(data.game, data.category);
            list.setFilters(pairsList);
            list.setCallback(new GoodsListCallback() {
                @Override
                public boolean isViewAlive() {
                    // Ties the load's liveness check to this fragment's view.
                    return GroupItemSublistFragment.this.isViewAlive();
                }

                @Override
                public void onLoadFinished(Object obj, boolean totalPage) {

                    // count picks the branch: 1 opens the detail fragment for item 0, 2 or more
                    // goes to the result activity, 0 shows a toast.
                    int count = list.getCount();
                    if (count == 1) {
                        Goods_DD_detailFragment frag = new Goods_DD_detailFragment();
                        GoodsInfo goodsInfo = ((GoodsInfo) list.getItem(0));

                        frag.setGoodsData(goodsInfo, pairsList);
                        // Replaces this fragment in place, unlike the multi-result path which
                        // starts a new activity.
                        FragmentNavigator.replaceFragment(GroupItemSublistFragment.this, frag, 0, false);
                    } else if (count > 0) {
                        handleSelection(data, false);
                    } else {
                        ToastUtil.show(getActivity(), "\u6ca1\u6709\u6570\u636e!");
                    }
                }
            });

            list.load(true);
        }
    }

    public void setPairsList(NamePairsList pairsList) {
        this.pairsList = pairsList;
    }

    /**
     * Flattens the groups into rows and keeps the selection; positions here count header rows, and
     * they key all three maps and the selector.
     */
    private class GroupItemAdapter extends BaseAdapter {
        /**
         * Row position to group name, filled only for header rows.
         */
        HashMap<Integer, String> headers = new HashMap<Integer, String>();
        /**
         * Row position to item data, filled only for item rows.
         */
        HashMap<Integer, FragmentCallbackData> categories = new HashMap<Integer, FragmentCallbackData>();
        /**
         * Row position to the item's index among items alone, ignoring headers; used to pick a
         * color.
         */
        HashMap<Integer, Integer> positions = new HashMap<Integer, Integer>();
        /**
         * Total rows, headers included; built up in buildItems.
         */
        int count = 0;
        /**
         * matches answers true for any pair, so selecting a row drops every other selection and at
         * most one row stays ticked.
         */
        MultiSelector selector = new MultiSelector(this) {
            @Override
            protected boolean matches(Object id1, Object id2) {
                return true;
            }
        };

        public GroupItemAdapter() {
            buildItems();
        }

        /**
         * Assigns each row a position. With more than one group, each group takes one header row
         * followed by its items; with one group, items start at 0 and there is no header. Example:
         * groups of 2 and 3 items give header 0, items 1-2, header 3, items 4-6, count 7, and
         * positions maps rows 1, 2, 4, 5, 6 to 0 through 4.
         */
        private void buildItems() {
            selector.clear();

            int index, position=0, groupCount;
            boolean hasHeader;

            groupCount = category.getGroupCount();
            for (index = 0; index < groupCount; index++) {
                SaleGroup group = category.getGroup(index);
                // This local count shadows the field; this.count below is the running row total.
                int count = group.getItemCount();
                // Headers appear only when there are at least two groups, so a single-group
                // category shows a plain list.
                hasHeader = groupCount > 1;

                if (hasHeader) {
                    headers.put(this.count, group.name);
                }
                for (int i = 0; i < count; i++) {
                    FragmentCallbackData data = group.getItem(i);
                    // Row of item i: rows used so far, plus one when this group's header sits at
                    // this.count.
                    int offset = this.count + i;
                    if ( hasHeader ) {
                        offset++;
                    }
                    categories.put(offset, data);
                    positions.put(offset, position++);
                }
                // Advances the running total past this group's items and, when present, its
                // header.
                this.count += count;
                if (hasHeader) {
                    this.count++;
                }
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getViewTypeCount() {
            // Two row kinds only when at least one header exists.
            int headerCount = headers.size();
            return headerCount > 0? 2: 1;
        }

        /**
         * A row is a header exactly when headers holds a name for it.
         */
        public boolean isHeader(int position) {
            String str = headers.get(position);
            return str != null;
        }
        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public Object getItem(int position) {
            // Header rows yield their name String, item rows their FragmentCallbackData; bindView
            // casts according to row type.
            String title = headers.get(position);
            return null == title ? categories.get(position) : title;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        /**
         * Inflates the layout for the row's type, without attaching it to a parent.
         */
        private View createView(int position) {
            int type = getItemViewType(position);
            if (type == TYPE_ITEM) {
                return LayoutInflater.from(getActivity()).inflate(R.layout.groupitem_sublist_oneitem, null);
            } else  {
                return LayoutInflater.from(getActivity()).inflate(R.layout.listview_common_one_item, null);
            }
        }

        /**
         * Item rows get the title, a color chip chosen by the item's index among items, and a
         * check mark from the selector. Header rows get the group name, with the subtitle hidden.
         */
        public void bindView(View view, final int position) {
            Object obj = getItem(position);
            int type = getItemViewType(position);
            if (type == TYPE_ITEM) {
                final FragmentCallbackData itemData = (FragmentCallbackData) obj;

                TextView tx = (TextView) view.findViewById(R.id.lv_item_title);
                tx.setText(itemData.title);

                TextView leftImg = (TextView) view.findViewById(R.id.lv_item_left_img);
                leftImg.setVisibility(View.VISIBLE);
                // Example: the item at row 4 has positions value 2 and gets colors[2]; the index
                // wraps after the 15th entry.
                leftImg.setBackgroundColor(colors[positions.get(position) % colors.length]);

                final ImageView checkImg = (ImageView) view.findViewById(R.id.check_img);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles this row. The check image is updated directly, then the selector
                        // records the change; if other rows lose their tick, it notifies the
                        // adapter so they redraw.
                        boolean selected = !selector.isSelected(position);
                        setCheckImage(checkImg, selected);
                        selector.setSelected(itemData, position, selected);
                    }
                });

                // The mark is set both ways because the row view may be recycled from another
                // position.
                if (selector.isSelected(position)) {
                    setCheckImage(checkImg, true);
                } else {
                    setCheckImage(checkImg, false);
                }
            } else {
                // The header text view is looked up by the id from the design support library's R.
                TextView header = (TextView) view.findViewById(android.support.design.R.id.text);
                TextView subtitle = (TextView) view.findViewById(R.id.lv_item_subtitle);
                subtitle.setTextColor(getResources().getColor(R.color.lightblue));
                subtitle.setVisibility(View.GONE);
                header.setText((String) obj);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given; the list passes a view of the same type, so it
            // fits bindView.
            View view = convertView;

            if (view == null) {
                view = createView(position);
            }

            bindView(view, position);

            return view;
        }

        private void setCheckImage(ImageView img, boolean selected) {
            final int VALUE = selected ? R.drawable.check_true : R.drawable.check_false;
            img.setImageResource(VALUE);
        }

        /**
         * collectSelected orders by row position; with single selection at most one entry is
         * present, and null means nothing is ticked.
         */
        public FragmentCallbackData getSelectedCategory() {
            Vector<Object> selections = new Vector<Object>();
            selector.collectSelected(selections);

            if (selections.size() == 0) {
                return null;
            }
            return (FragmentCallbackData) selections.get(0);
        }
    }

    /**
     * Tracks selected rows as position-to-id entries and lets subclasses decide through matches
     * which earlier selections a new one replaces. It notifies the adapter only when a selection
     * displaces others, so those rows can redraw.
     */
    public static abstract class MultiSelector {
        BaseAdapter adapter;

        /**
         * Row position to the id stored when the row was selected; a position counts as selected
         * exactly when it has a non-null entry.
         */
        private HashMap<Integer, Object> selections = new HashMap<Integer, Object>();

        public MultiSelector(BaseAdapter adapter) { this.adapter = adapter; }

        public void clear() {
            selections.clear();
        }

        /**
         * A null id leaves the map untouched. Turning a row off removes its position; turning it
         * on first removes every entry whose value matches id, then stores id at position.
         */
        public void setSelected(Object id, int position, boolean On) {
            int removeSize = 0;
            if (id != null) {
                if (On == false) {
                    selections.remove(position);
                } else {
                    // 单选
                    removeSize = removeMatching(id);
                    selections.put(position, id);
                }
                // Only a displacement triggers a redraw; the caller has already updated the
                // clicked row itself.
                if (removeSize > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        public boolean isSelected(int position) {
            Object data = selections.get(position);
            return data != null;
        }

        /**
         * Appends selected ids to result in ascending row order and leaves result unchanged when
         * nothing is selected. Example: entries at rows 6 and 2 add the id of row 2 first.
         */
        public void collectSelected(Vector<Object> result) {
            int size = selections.size();
            if (size != 0) {
                Iterator<Map.Entry<Integer, Object>> iter = selections.entrySet().iterator();

                // Keys are copied out because HashMap iteration order is unspecified; sorting the
                // copy gives row order.
                ArrayList<Integer> keys = new ArrayList<Integer>();
                Map.Entry<Integer, Object> entry;
                while (iter.hasNext()) {
                    entry = iter.next();
                    keys.add(entry.getKey());
                }

                Collections.sort(keys, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareKeys((int) a, (int) b);
                    }

                    int compareKeys(int key1, int key2) {
                        // Negative when key1 is lower, which gives ascending order.
                        return key1 - key2;
                    }
                });

                for (int index = 0; index < size; index++) {
                    result.add(this.selections.get(keys.get(index)));
                }
            }
        }

        /**
         * Gathers matching keys first and removes them after the loop, since removing from a
         * HashMap while iterating its entry set throws ConcurrentModificationException. Returns
         * how many entries were removed.
         */
        private int removeMatching(Object id) {
            Vector<Integer> keys = new Vector<Integer>();

            for (Map.Entry<Integer, Object> entry : selections.entrySet()) {
                int key = entry.getKey();
                Object value = entry.getValue();
                if (matches(value, id)) {
                    keys.add(key);
                }
            }

            int result = keys.size();
            for (int index = 0; index < result; ++index) {
                int key = keys.get(index);
                selections.remove(key);
            }

            return result;
        }

        /**
         * Decides whether an existing selection id1 is cleared when id2 is selected.
         */
        protected abstract boolean matches(Object id1, Object id2);
    }

    /**
     * Palette of 15 colors for item chips, indexed by the positions value modulo its length.
     */
    int[] colors = new int[]{-16739641, -6299402, -793190, -805477, -877412, -8674392, -724002, -4280942, -828854, -10794681,
            -16750682, -16733224, -16742030, -1064920, -895187};
}
