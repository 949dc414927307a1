/*
 * Shows a fixed list of twelve price-setting rows between a header and a footer, where each row
 * has a switch that shows or hides its time-price and line rows. createView inflates the layout
 * only once and keeps it in rootView, so later calls return the same view without rebuilding the
 * title bar or the list. The inflater is stored on every call because the adapter inflates its
 * rows with it. Rows carry no data of their own, and each one gets the same switch binding from
 * bindSwitch.
 */
package com.telralor.game.ui.sellpublish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.zhaodd.R;

public class DanGradingPriceSettingFragment extends FragmentRoot{
    private ListViewVScrollView listView;
    private DanGradingPriceAdapter adapter;
    private LayoutInflater inflater;
    private View rootView;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // A cached rootView means the list, its header and footer are added only once; running
        // initListView again would add a second header and footer to the same ListView.
        if (rootView ==null)
        {
            rootView = inflater.inflate(R.layout.fragment_dan_grading_price_setting,container,false);
            setupTitleBar();
            initListView();
        }
        return rootView;
    }

    private void initListView()
    {
        listView = (ListViewVScrollView) rootView.findViewById(R.id.listviewPriceSetting);
        View headView = this.inflater.inflate(R.layout.head_pricesetting,null);
        View footView = this.inflater.inflate(R.layout.foot_pricesetting,null);
        listView.addHeaderView(headView);
        // The header is added with the default and stays selectable, while the footer is passed
        // isSelectable false so it does not act as a list item; both are added before setAdapter,
        // which older Android versions require.
        listView.addFooterView(footView,null,false);
        adapter = new DanGradingPriceAdapter();
        listView.setAdapter(adapter);
    }

    class DanGradingPriceHolder
    {
        TextView title;
        SwitchView settingSwitch;
        LinearLayout timePriceRow;
        LinearLayout lineRow;
    }

    class DanGradingPriceAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // The count is fixed at twelve; with the header and footer the ListView shows fourteen
            // entries, and this adapter's getView only sees positions 0 to 11.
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final DanGradingPriceHolder holder;
            // A new row inflates its layout and looks up its four child views once, then stores
            // them in the tag so a recycled row can skip findViewById.
            if (view==null)
            {
                view = inflater.inflate(R.layout.list_item_pricesetting,null);
                holder = new DanGradingPriceHolder();
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.settingSwitch = (SwitchView) view.findViewById(R.id.bt_setting_price);
                holder.timePriceRow = (LinearLayout) view.findViewById(R.id.ll_showTimePrice);
                holder.lineRow = (LinearLayout) view.findViewById(R.id.ll_showLine);
                view.setTag(holder);

            }else
            {
                holder = (DanGradingPriceHolder) view.getTag();
            }
            // Rebinding on every getView, including recycled rows, resets the switch to on, shows
            // its rows and replaces its listener, so a state toggled on a row is not kept once that
            // row scrolls away and back.
            bindSwitch(holder);
            return view;
        }
    }

    /**
     * Puts the row in the on state with both rows visible, then installs a listener that captures
     * this holder, so a toggle changes only the views held by that row; the listener sets the
     * switch state itself before changing visibility.
     */
    private void bindSwitch(final DanGradingPriceHolder holder)
    {
        //开关逻辑
        holder.settingSwitch.setState(true);
        holder.lineRow.setVisibility(View.VISIBLE);
        holder.timePriceRow.setVisibility(View.VISIBLE);
        holder.settingSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View v) {
                //打开开关的事件
                holder.settingSwitch.setState(true);
                holder.lineRow.setVisibility(View.VISIBLE);
                holder.timePriceRow.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(View view) {
                //关闭开关的事件
                holder.settingSwitch.setState(false);
                holder.lineRow.setVisibility(View.GONE);
                holder.timePriceRow.setVisibility(View.GONE);
            }
        });
    }
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("段位及价格设置");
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
}
