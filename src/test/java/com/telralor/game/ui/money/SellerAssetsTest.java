/*
 * Replaces the seller's records with three incomes and one withdrawal, then checks the assets
 * screen, its monthly incomes chart and the month picker. Incomes are summed by month: March has
 * 100.00, May has 50.00 + 25.50 = 75.5, and the withdrawal is left out of the sums.
 */
package com.telralor.game.ui.money;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.telralor.game.ui.user.MoneyDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My assets (我的资产), which the balance item opens in seller mode. */
public class SellerAssetsTest extends WalletTestBase {

    private void record(String date, String event, String amount) throws Exception {
        // Events other than income get the title 提现; order numbers are empty and each record is
        // timed at 10:00.
        user(SELLER).records.add(new JSONObject().put("title", event.equals("income") ? "订单收入" : "提现")
                .put("event", event).put("orderno", "").put("amount", amount).put("op_date", date + " 10:00:00"));
    }

    private List<Float> chartValues() {
        List<Float> out = new ArrayList<Float>();
        // Reads the y values of the chart's first data set, one per month shown.
        for (Entry e : ((LineChart) app.view("linechart", 0)).getData().getDataSetByIndex(0).getYVals()) {
            out.add(e.getVal());
        }
        return out;
    }

    private void pickMonth(int year, int month) {
        app.click("select_date_ll", 0);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().updateDate(year, month - 1, 1);
        app.click("button1", 0);
        app.waitForNetwork();
    }

    @Test
    public void assetsAndTheMonthlyIncomesChart() throws Exception {
        // Cleared first so only the four records below feed the sums.
        user(SELLER).records.clear();
        record("2025-03-08", "income", "100.00");
        record("2025-05-02", "income", "50.00");
        record("2025-05-20", "income", "25.50");
        record("2025-05-21", "withdraw", "-60.00");
        openBalance(SELLER);
        // in seller mode (切换身份) the balance item opens my assets
        app.back();
        app.click("item_img", 5);
        app.waitForNetwork();
        app.click("item_img", 0);
        app.waitForNetwork();
        assertEquals(MoneyDetailFragment.class.getName(), screen());
        assertEquals("500.00", app.text("tv_balance"));
        assertEquals("300.00", app.text("tv_commodity_depoist"));
        assertEquals("1000.00", app.text("tv_mall_deposit"));
        // this month has no income; the chart has every month that has
        assertEquals("没有数据", app.text("select_month_income"));
        assertEquals(Arrays.asList("202503", "202505"), ((LineChart) app.view("linechart", 0)).getData().getXVals());
        assertEquals(Arrays.asList(100f, 75.5f), chartValues());

        pickMonth(2025, 5);
        assertEquals("2025年05月总收入", app.text("select_month_income_desc"));
        assertEquals("75.5", app.text("select_month_income"));
        // After a month is picked, the chart holds that month alone.
        assertEquals(Arrays.asList(75.5f), chartValues());

        app.click("my_assert_summary", 0);
        app.waitForNetwork();
        assertEquals(CapitalPerationFragment.class.getName(), screen());
        assertEquals("500.00", app.text("tv_capital_withdraw_deposit"));
        app.back();
        app.click("title_right_btn", 0);
        app.waitForNetwork();
        // Records come newest first: the withdrawal of 05-21, then the incomes of 05-20, 05-02 and
        // 03-08.
        assertEquals(Arrays.asList("提现", "订单收入", "订单收入", "订单收入"), texts("tv_describe"));
    }
}
