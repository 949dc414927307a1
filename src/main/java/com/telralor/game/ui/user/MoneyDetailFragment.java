/*
 * Shows the user's asset screen: avatar, shop name, four balance figures, the income for a
 * selected month, and a line chart of monthly incomes. createView inflates the layout into
 * rootView first, because the helper lookups use it. It then builds the title bar, wires the
 * views, and starts two independent requests. BalanceLoader fills the balance texts, or dashes on
 * failure. The month-income request sends the month held in monthText and, on success, fills the
 * income panel and chart and builds a fixed pie chart. Picking a different month in the date
 * dialog rewrites monthText and repeats the income request.
 */
package com.telralor.game.ui.user;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.DateFormatter;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.user.BalanceLoader;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.util.BidItem;
import com.telralor.game.ui.money.CapitalPerationFragment;
import com.telralor.game.ui.money.MallDepositFragment;
import com.telralor.game.zhaodd.R;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyDetailFragment extends FragmentRoot implements View.OnClickListener{
    private TextView balanceText;
    private TextView commodityDepositText;
    private TextView transitText;
    private TextView mallDepositText;
    /**
     * Holds the selected month as "yyyyMM". It is both what the user sees and the source of the
     * request parameter and of the month matched in showMonthIncomes.
     */
    private TextView monthText;
    private PieChart pieChart;
    private LineChart lineChart;
    private BalanceLoader dataLoader;
    /**
     * Assigned in createView and read by loadAvatar, loadNickname, setMonthSummaryTitle and
     * showMonthIncomes.
     */
    View rootView;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Must be assigned before initViews, because the helpers it calls look up views
            // through rootView.
            rootView = inflater.inflate(R.layout.money_detail, null);
        setupTitleBar();
        initViews(rootView);
        loadBalances();
        requestMonthIncomes();
        return rootView;
    }

    private void showMonthIncomes(JSONObject result) {

        String dateSelect = monthText.getText().toString();              //挑选的日期
        // Splits the month text into year and month. Example: "201907" gives substring(0,4) "2019"
        // and substring(4) "07", so the title is built for 2019 and month 7.
        setMonthSummaryTitle(PriceUtil.toInt(dateSelect.substring(0, 4)), PriceUtil.toInt(dateSelect.substring(4)));

        String income = "";                                             //当前月份总收入

        ArrayList<String> listDate = new ArrayList<>();                 //所有有收入的月份
        ArrayList<String> listUnsortedData = new ArrayList<>();         //所有有收入的月份总收入集
        // Each item carries a date and an income. Every item goes into the chart lists in server
        // order, and the one whose date equals the selection supplies the panel income.
        try {
            JSONArray items = (JSONArray) result.get("items");
            int num = items.length();
            for (int i = 0 ; i < num; i++) {
                JSONObject o = (JSONObject) items.get(i);

                String date = JsonUtil.getString(o, "date", "");
                String month_income = JsonUtil.getString(o, "income", "");

                // An exact string comparison, so a server date only matches when it uses the same
                // "yyyyMM" form as monthText.
                if (date.equals(dateSelect)) {
                    income = month_income;
                }

                listDate.add(date);
                listUnsortedData.add(month_income);
            }

        } catch (JSONException e) {
            // On a JSON error, the lists keep the items parsed before it, and the code below still
            // runs with them.
            e.printStackTrace();
        }

        TextView textView = (TextView) rootView.findViewById(R.id.select_month_income);          //选择日期 收入面板
        // An empty income shows the no-data text. This covers a month absent from the items and a
        // month whose income came back empty.
        if (income.length() == 0) {
            textView.setText("没有数据");
        } else {
            textView.setText(PriceUtil.formatPrice(income, true));
        }

        // With no items, setData is not called, so the line chart keeps whatever it last showed.
        if (listDate.size() != 0) {
            LineData data = buildLineData(listDate, listUnsortedData);                             //折线数据表
            styleLineChart(lineChart, data, Color.rgb(114, 188, 223));
        }

    }

    private void styleLineChart(LineChart chart, LineData data, int color) {
        chart.setDrawBorders(false); //不在折线图上添加边框

        chart.setDescription("");// 数据描述
        chart.setNoDataTextDescription("数据");

        /** 设置手势滑动事件 */
        chart.setDrawGridBackground(false);         //是否显示表格颜色
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);                 // 是否可以拖拽
        chart.setScaleEnabled(true);                // 是否可以缩放
        chart.setPinchZoom(false);
        // The background comes from the color argument; showMonthIncomes passes a light blue.
        chart.setBackgroundColor(color);           // 设置背景

        // add data
        chart.setData(data);                         // 设置数据

        /** 设置注解及样式 */
        Legend mLegend = chart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);                     // 设置显示类型 LINE CIRCLE SQUARE EMPTY
        mLegend.setFormSize(6f);                           // 设置注解大小
        mLegend.setTextColor(Color.WHITE);

        chart.animateX(2500);                               // 设置动画效果
    }

    private LineData buildLineData(ArrayList<String> xValue,  ArrayList<String> unsortedData) {
        int count = xValue.size();

        /** linechart data set */
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            float val = PriceUtil.toFloat(unsortedData.get(i));
            // Each income becomes the value at x index i, pairing it with the label at the same
            // position in xValue. Example: dates ["201905","201906"] with incomes ["10.5","20"]
            // give entries (10.5, 0) and (20, 1).
            values.add(new Entry(val, i));
        }
        LineDataSet linearDataSet = new LineDataSet(values, "");
        linearDataSet.setLineWidth(1.75f);                    // 粗细
        linearDataSet.setCircleRadius(3f);                       // 点大小
        linearDataSet.setCircleColor(Color.YELLOW);       // 设置点的颜色
        linearDataSet.setColor(Color.YELLOW);       // 设置线条颜色
        linearDataSet.setValueTextColor(Color.YELLOW);       // 设置表头字体颜色

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(linearDataSet);

        // The month strings themselves become the x-axis labels.
        return new LineData(xValue, dataSets);
    }

    private void loadPieChart() {
        // The pie content is fixed by buildPieData, whatever the server returned.
        PieData data = buildPieData(3, 100);
        stylePieChart(pieChart, data);
    }

    private void stylePieChart(PieChart pieChart, PieData data) {
        pieChart.setHoleColorTransparent(true);         //设置中间白色圈 是否透明
        pieChart.setHoleRadius(10f);                    // 空心半径
        pieChart.setTransparentCircleRadius(96f);       // 透明圆半径
        pieChart.setDrawCenterText(true);               //是否绘制中心文字

        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90);                  //设置控件旋转角度

        // With percent values on, the fixed values 28, 34 and 38 sum to 100, so the slices read
        // 28%, 34% and 38%.
        pieChart.setUsePercentValues(true);            // 使用百分比显示

        pieChart.setData(data);

        Legend mLegend = pieChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        pieChart.animateXY(2500, 2500);           // 设置动画效果
    }

    /**
     * The labels, values and colors are hard-coded and matched by index: slice i uses label i,
     * entry i and color i.
     */
    private PieData buildPieData(int count, float range) {
        ArrayList<String> xValue = new ArrayList<>();
        xValue.add("D");
        xValue.add("G");
        xValue.add("6");

        ArrayList<Entry> yValue = new ArrayList<>();
        yValue.add(new Entry(28, 0));
        yValue.add(new Entry(34, 1));
        yValue.add(new Entry(38, 2));

        /*** pieDataSet*/
        PieDataSet pieDataSet = new PieDataSet(yValue, "");
        pieDataSet.setSliceSpace(0f);           // 选中态多出的长度

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#00868B"));
        colors.add(Color.parseColor("#F08080"));
        colors.add(Color.parseColor("#4169E1"));

        pieDataSet.setColors(colors);
        // Converts 3 dp to pixels, since densityDpi / 160 is the screen density. Example: at 480
        // dpi the shift is 3 * 3 = 9 pixels.
        pieDataSet.setSelectionShift(3 * (getResources().getDisplayMetrics().densityDpi / 160f));

        PieData pieData = new PieData(xValue, pieDataSet);

        return pieData;
    }

    private void loadBalances() {
        // A new loader is created on each call. The callback reads its data rather than the result
        // argument, so null data is treated as failure whatever bSuc says.
        dataLoader = new BalanceLoader();
        dataLoader.load(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return MoneyDetailFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object userData, String error, JSONObject result, boolean bSuc) {
                BidItem data = MoneyDetailFragment.this.dataLoader.getData();
                if ( data == null)
                {
                    error = MallRequest.getMessage(result, error, "未知错误!");
                    ToastUtil.show(MoneyDetailFragment.this.getActivity(), error);

                    // Every balance field is reset to "--", so stale figures are not left beside
                    // the error toast.
                    MoneyDetailFragment.this.balanceText.setText("--");
                    MoneyDetailFragment.this.commodityDepositText.setText("--");
                    MoneyDetailFragment.this.transitText.setText("--");
                    MoneyDetailFragment.this.mallDepositText.setText("--");
                }
                else
                {
                    String balance = data.getString("balance", "");
                    String transit = data.getString("transit", "");
                    String mallDeposit = data.getString("mall_deposit", "");
                    String available_deposit = data.getString("available_deposit", "");

                    MoneyDetailFragment.this.balanceText.setText(balance);
                    // The commodity deposit view shows the available_deposit value, not a
                    // commodity-named key.
                    MoneyDetailFragment.this.commodityDepositText.setText(available_deposit);
                    MoneyDetailFragment.this.transitText.setText(transit);
                    MoneyDetailFragment.this.mallDepositText.setText(mallDeposit);
                }
            }
        });
    }

    private void requestMonthIncomes() {
        String url = MallRequest.apiUrl + "/money/get_seller_month_incomes";

        MallRequest rr = new MallRequest(url, 1);
        String from_date = monthText.getText().toString();
        // For the current month no from_date is sent. Any other month is sent as its first day.
        // Example: "201903" becomes from_date "20190301".
        if (from_date.equals(DateFormatter.formatNow("yyyyMM"))) {
            from_date = "";
        }
        if (from_date.length() > 0) {
            rr.addParam("from_date", from_date + "01");
        }
        rr.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return MoneyDetailFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object userdata, String error, JSONObject result, boolean bSuc) {
                // A failed request is silent: the income panel and chart keep their previous
                // state, and the pie data is not built.
                if (bSuc)
                {
                    MoneyDetailFragment.this.showMonthIncomes(result);
                    MoneyDetailFragment.this.loadPieChart();
                }
            }
        });
    }

    //设置标题栏
    private void setupTitleBar() {
        TitleBar titlebar = new TitleBar(getActivity());
        titlebar.setTitle("我的资产");
        titlebar.showBackButton();
        titlebar.setRightVisible(true);
        // The right text opens the detail fragment through the navigator. onVisibilityChanged
        // rebuilds this title bar when the screen is shown again.
        titlebar.showRightText("明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallDepositFragment fragment = new MallDepositFragment();
                FragmentNavigator.gotoFragment(MoneyDetailFragment.this, fragment, 0, false);
            }
        });
    }

    private void initViews(View v) {
        loadAvatar();
        loadNickname();

        ((LinearLayout) v.findViewById(R.id.userinfo_ll)).setOnClickListener(this);
        ((LinearLayout) v.findViewById(R.id.my_assert_summary)).setOnClickListener(this);

        balanceText = (TextView) v.findViewById(R.id.tv_balance);
        commodityDepositText = (TextView) v.findViewById(R.id.tv_commodity_depoist);
        transitText = (TextView) v.findViewById(R.id.tv_transit);
        mallDepositText = (TextView) v.findViewById(R.id.tv_mall_deposit);

        monthText = (TextView) v.findViewById(R.id.tv_showdate);
        // Starts on the current month, which also makes the first income request omit from_date.
        monthText.setText(DateFormatter.formatNow("yyyyMM"));      //将当前时间转为 yyyyMM的格式

        // (0, 0) selects the current-month form of the title.
        setMonthSummaryTitle(0, 0);                     // 设置每月总收入

        ((LinearLayout) v.findViewById(R.id.select_date_ll)).setOnClickListener(this);

        pieChart = (PieChart) v.findViewById(R.id.piechart);
        pieChart.setVisibility(View.GONE);

        lineChart = (LineChart) v.findViewById(R.id.linechart);
        lineChart.setOnClickListener(this);

        ((LinearLayout) v.findViewById(R.id.ll_penalty_points)).setOnClickListener(this);
    }

    private void loadAvatar() {
        ImageView imageView = (ImageView)rootView.findViewById(R.id.user_head_img);
        // A logged-out user gets the named local image; otherwise the head image, or its default,
        // from the user info is shown.
        if (!AccountManager.getLoginManager().isLoggedIn()) {
            ImageLoaderUtils.displayImageOrResource("personal_avatar_unlogin_normal", imageView);
        } else {
            ImageLoaderUtils.displayImageOrResource(AccountManager.getInstance().getUserInfo().getHeadOrDefault(), imageView);
        }
    }

    private void loadNickname() {
        TextView nicknameText = (TextView)rootView.findViewById(R.id.user_nickname);
        String nickname = AccountManager.getInstance().getUserInfo().getShopName();
        // isEmpty is called directly, so getShopName must not return null here.
        if (nickname.isEmpty()){
            nicknameText.setText("");
        } else {
            nicknameText.setText(nickname);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onClick(View v) {
        // Clicks on userinfo_ll and the line chart also arrive here, fall to default and do
        // nothing.
        switch (v.getId()) {
            //我的资产摘要
            case R.id.my_assert_summary:
                String targetClassName = CapitalPerationFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), targetClassName);
                break;
            //挑选日期
            case R.id.select_date_ll:
                showDatePicker();
                break;
            //罚分查询
            case R.id.ll_penalty_points:
                String pointsClassName = PenaltyPointsFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), pointsClassName);
                break;
            default:
                break;
        }
    }

    // 弹出挑选日期面板
    private void showDatePicker() {
        // The selection is captured before the dialog opens, and the picked month is compared
        // against this snapshot.
        final String selected = monthText.getText().toString();

        Calendar calendar = Calendar.getInstance();
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        calendar.setTime(curDate);
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);//月份从0开始算
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // 得到月份比month月份小一，所以加1
                        String day = String.format("%04d%02d", year, month + 1);
                        // Picking another day in the already-selected month changes nothing and
                        // sends no request.
                        if ( !day.equals(selected) )
                        {
                            monthText.setText(day);

                            requestMonthIncomes();
                        }
                    }
                }, curYear, curMonth, curDay);

        dialog.setMessage("请选择日期");
        dialog.show();
    }

    // 设置每月总收入标题
    private void setMonthSummaryTitle(int year,int month)
    {
        TextView subtitle = (TextView) rootView.findViewById(R.id.select_month_income_desc); //每月总收入 标题
        if (year == 0 && month == 0) {
            subtitle.setText(DateFormatter.formatNow("yyyy年MM月总收入"));
        } else {
            // Example: (2019, 3) formats as the title for 2019 and month 03.
            subtitle.setText(String.format("%04d年%02d月总收入", year, month));
        }

    }

    @Override
    public void onVisibilityChanged(int requestCode) {
        // Mode 0 (STATE_NORMAL) comes when this screen is shown again, e.g. back from the detail
        // screen opened from the title bar. The title bar is rebuilt on return.
        if ( requestCode == 0)
        {
            // A fresh TitleBar is built, restoring the title and the right-side action.
            setupTitleBar();
        }
    }

}
