/*
 * Shows twelve price-setting rows, where each row's switch shows or hides four rows of price and
 * line views, and remembers each switch's state by row position. rowSwitchStates holds those
 * states. bindSwitch reads it to restore a row, and the listener it installs writes to it on every
 * toggle, so the stored state and the visible row stay in step through view recycling. The view is
 * built once and cached in rootView, so the list and its footer are added only once.
 */
package com.telralor.game.ui.sellpublish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.game.region.LoadCallback;
import com.telralor.game.ui.AutoCompleteController;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.zhaodd.R;

public class SellerPriceSettingFragment extends FragmentRoot {
    private String serverName;
    private AutoCompleteController picker;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Keyed by row position, from 0 to 11. A position that was never toggled is absent and reads
     * as on through the default in bindSwitch; nothing here clears it, so the states last as long
     * as this fragment instance.
     */
    private final SparseBooleanArray rowSwitchStates = new SparseBooleanArray();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_seller_price_setting, container, false);
            setupTitleBar();
            initListView();
        }
        return rootView;
    }

    private void initPicker() {
        picker = new AutoCompleteController();
        LoadCallback callback = new LoadCallback() {
            @Override
            public boolean isAvailable() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object arg, boolean success) {
                if (success) {
                    picker.requestLoad();
                }
            }
        };
        picker.setSource(callback, serverName);
    }

    private void initListView() {
        ListViewVScrollView listView = (ListViewVScrollView) rootView.findViewById(R.id.listviewSellerPriceSetting);
        View footView = this.inflater.inflate(R.layout.foot_pricesetting, null);
        listView.addFooterView(footView);
        SellerPriceAdapter adapter = new SellerPriceAdapter();
        listView.setAdapter(adapter);
    }

    class SellerPriceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is fixed at twelve; the footer makes thirteen list entries, but this
            // adapter's getView only receives positions 0 to 11.
            return 12;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final SellerPriceHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_seller_pricesetting, null);
                holder = new SellerPriceHolder();
                holder.settingSwitch = (SwitchView) view.findViewById(R.id.bt_setting_price);
                holder.lineRow = (LinearLayout) view.findViewById(R.id.ll_showLine);
                holder.lineRowAnother = (LinearLayout) view.findViewById(R.id.ll_showLineAnother);
                holder.timePriceRow = (LinearLayout) view.findViewById(R.id.ll_showTimePrice);
                holder.timePriceRowAnother = (LinearLayout) view.findViewById(R.id.ll_showTimePriceAnother);
                view.setTag(holder);
            } else {
                holder = (SellerPriceHolder) view.getTag();
            }
            // Each getView restores the row's stored switch state and replaces the listener, so
            // toggled state survives when a row is recycled.
            holder.position = i;
            bindSwitch(holder);
            return view;
        }
    }

    class SellerPriceHolder {
        int position;
        SwitchView settingSwitch;
        LinearLayout lineRow;
        LinearLayout lineRowAnother;
        LinearLayout timePriceRow;
        LinearLayout timePriceRowAnother;
    }

    private void bindSwitch(final SellerPriceHolder holder) {
        //开关逻辑
        boolean on = rowSwitchStates.get(holder.position, true);
        int visibility = on ? View.VISIBLE : View.GONE;
        holder.settingSwitch.setState(on);
        holder.lineRow.setVisibility(visibility);
        holder.lineRowAnother.setVisibility(visibility);
        holder.timePriceRow.setVisibility(visibility);
        holder.timePriceRowAnother.setVisibility(visibility);
        holder.settingSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View v) {
                //打开开关的事件
                rowSwitchStates.put(holder.position, true);
                holder.settingSwitch.setState(true);
                holder.lineRow.setVisibility(View.VISIBLE);
                holder.lineRowAnother.setVisibility(View.VISIBLE);
                holder.timePriceRow.setVisibility(View.VISIBLE);
                holder.timePriceRowAnother.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(View view) {
                //关闭开关的事件
                rowSwitchStates.put(holder.position, false);
                holder.settingSwitch.setState(false);
                holder.lineRow.setVisibility(View.GONE);
                holder.lineRowAnother.setVisibility(View.GONE);
                holder.timePriceRow.setVisibility(View.GONE);
                holder.timePriceRowAnother.setVisibility(View.GONE);
            }
        });
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("区服及价格设置");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.showRightText("参考价格", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onVisibilityChanged(int step) {
        setupTitleBar();
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
