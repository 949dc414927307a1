/*
 * LinearLayout whose children are tab views that an attached TabViewAdapter creates and binds,
 * with the selected index held here and read by the adapter. Attaching the adapter links it back
 * to this view and builds the tabs. notifyDataChanged and setCurrentTab rebind, and the tabs are
 * rebuilt when asked or when the child count no longer matches getItemCount. Clicks go through
 * onTabClick, which moves the selection only when the adapter is selectable and always reports the
 * position.
 */
package com.telralor.game.chongnengbase.ui.TabIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 标签栏: 标签视图由 TabViewAdapter 创建和绑定, 每个标签是本控件的一个子视图.
 * 点击标签时回调 onTabSelected; adapter 设为 selectable 时点击同时切换选中项, 否则由回调方调用 setCurrentTab.
 */
public class TabIndicatorView extends LinearLayout {
    private TabViewAdapter adapter;
    private int selectedIndex = 0;

    public static abstract class TabViewAdapter {
        private TabIndicatorView indicator;
        private boolean selectable = false;

        public abstract int getItemCount();

        public abstract View createTabView(LayoutInflater inflater, ViewGroup parent);

        public abstract void bindTabView(View view, int position);

        public abstract void onTabSelected(int position);

        public int getSelectedIndex() {
            // Reports 0 until the adapter is attached to a view.
            return indicator == null ? 0 : indicator.selectedIndex;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        /**
         * @param rebuild true: 标签数可能变了, 重新创建标签视图; false: 只重新绑定
         */
        public void notifyDataChanged(boolean rebuild) {
            if (indicator != null) {
                indicator.refresh(rebuild);
            }
        }
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabViewAdapter(TabViewAdapter adapter) {
        this.adapter = adapter;
        // The back-link lets getSelectedIndex and notifyDataChanged reach this view.
        adapter.indicator = this;
        refresh(true);
    }

    /**
     * @param notify 是否回调 adapter.onTabSelected
     */
    public void setCurrentTab(int index, boolean notify) {
        // The index is stored as given; bindTabView sees it through getSelectedIndex.
        selectedIndex = index;
        refresh(false);
        if (notify && adapter != null) {
            adapter.onTabSelected(index);
        }
    }

    private void refresh(boolean rebuild) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        // A rebuild is also forced when the counts differ, for example 3 children against
        // getItemCount 4, even if only a rebind was asked for.
        if (rebuild || getChildCount() != count) {
            removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < count; i++) {
                View tab = adapter.createTabView(inflater, this);
                // Final copy of the loop index for the click listener to capture.
                final int position = i;
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTabClick(position);
                    }
                });
                LayoutParams lp;
                // Horizontal tabs share the width equally by weight; vertical tabs fill the width
                // and wrap their height.
                if (getOrientation() == HORIZONTAL) {
                    lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                } else {
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                addView(tab, lp);
            }
        }
        // Every child is rebound on each refresh, so each tab can redraw its selected state from
        // getSelectedIndex.
        for (int i = 0; i < getChildCount(); i++) {
            adapter.bindTabView(getChildAt(i), i);
        }
    }

    private void onTabClick(int position) {
        // When the adapter is not selectable, the selection stays until the callback calls
        // setCurrentTab.
        if (adapter.selectable) {
            selectedIndex = position;
            refresh(false);
        }
        adapter.onTabSelected(position);
    }
}
