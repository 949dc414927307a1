/*
 * Checks the server's rules for taking an order, delivering it, paying its deposit and publishing
 * gold. It sends requests through refusal and reads the server's state. The deposit test is one
 * sequence. The seller's deposit is set to 20 before login, and paying from the deposit alone
 * fails. A mixed payment then succeeds, after which the order can be taken and its deposit can no
 * longer be paid.
 */
package com.telralor.game.ui.order.seller;

import static org.junit.Assert.assertEquals;


import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;

import server.State;

/** The server's rules for the seller's actions, sent as the logged-in app sends them. */
public class SellerRulesTest extends SellerTestBase {

    /**
     * Pays the deposit of the order that asks for one, with the given pay type and amount, and
     * returns the server's refusal text.
     */
    private String payDeposit(String payType, String amount) {
        return refusal("pay/balance_pay", "pay_type", payType, "flag", "10", "orderno", TO_TAKE_WITH_DEPOSIT, "amount", amount);
    }

    @Test
    public void takingDeliveringAndDepositsFollowTheOrdersState() throws Exception {
        // X1 belongs to seller u10001, not to the logged-in seller, so taking it is refused as
        // another seller's order.
        server.state().orders.add(new JSONObject().put("orderno", "X1").put("buyer_uuid", "u10002").put("seller_uuid", "u10001")
                .put("state", "wait_accept"));
        State.User seller = server.state().users.get(SELLER);
        seller.deposit = new BigDecimal("20.00");
        openSellerPage();

        assertEquals("请先支付订单保证金", refusal("order/take_order", "orderno", TO_TAKE_WITH_DEPOSIT));
        assertEquals("只有卖家可以操作", refusal("order/take_order", "orderno", "X1"));
        assertEquals("订单当前不能接单", refusal("order/take_order", "orderno", RUNNING_BOOSTING));
        assertEquals("订单当前不能发货", refusal("order/deliver", "orderno", TO_TAKE_WITH_DEPOSIT));
        assertEquals("请上传发货截图", refusal("order/deliver", "orderno", RUNNING_BOOSTING));

        // the deposit (30) from the deposit alone is refused, deposit and balance together pay it
        assertEquals("保证金余额不足", payDeposit("depositpay", "30.00"));
        // 20 from the deposit and 10 from the balance make up the 30, so the deposit ends at zero
        // and the balance record shows -10.00.
        assertEquals("", payDeposit("depositpay", "20.00"));
        assertEquals(0, seller.deposit.signum());
        assertEquals(0, seller.balance.compareTo(new BigDecimal("490.00")));
        JSONObject record = seller.records.get(seller.records.size() - 1);
        assertEquals(TO_TAKE_WITH_DEPOSIT, record.getString("orderno"));
        assertEquals("-10.00", record.getString("amount"));
        assertEquals("保证金已支付", payDeposit("balancepay", "30.00"));

        // With the deposit paid, the order can be taken, which moves it to wait_deliver.
        assertEquals("", refusal("order/take_order", "orderno", TO_TAKE_WITH_DEPOSIT));
        assertEquals("wait_deliver", order(TO_TAKE_WITH_DEPOSIT).getString("state"));
        assertEquals("订单当前不能支付保证金", payDeposit("balancepay", "30.00"));
    }

    @Test
    public void publishedGoldIsChangedByItsOwnerOnly() throws Exception {
        openSellerPage();
        String items = new JSONObject().put("game", "dnf").put("category", "1").put("stock", "500").put("equiv_price", "60")
                .put("min_buy_amount", "10").put("dbno", "G1001").put("seller_region", "跨1区").toString();
        // G1001 is a listing of the same seller: it is changed in place; another's is left alone
        assertEquals("", refusal("add/add_jb2", "jsondata", new JSONObject().put("items", items).toString()));
        JSONObject g = null;
        for (JSONObject x : server.state().goods) {
            // Keeps the last listing whose dbno is G1001; if there is none, g stays null.
            g = x.getString("dbno").equals("G1001") ? x : g;
        }
        assertEquals(500, g.getLong("stock"));
        // The 600 equals min_buy_amount 10 times equiv_price 60.
        assertEquals(600.0, g.getDouble("min_qty"), 0.001);

        // Once G1001 belongs to another seller, the same request adds a new listing at the end
        // instead of changing it.
        g.put("seller_uuid", "u10001");
        int count = server.state().goods.size();
        assertEquals("", refusal("add/add_jb2", "jsondata",
                new JSONObject().put("items", new JSONObject(items).put("stock", "700")).toString()));
        assertEquals(count + 1, server.state().goods.size());
        assertEquals(500, g.getLong("stock"));
        assertEquals(700, server.state().goods.get(count).getLong("stock"));

        assertEquals("请设置出售单价", refusal("add/add_jb2", "jsondata",
                new JSONObject().put("items", new JSONObject(items).put("equiv_price", "")).toString()));
        assertEquals("请输入出售数量", refusal("add/add_jb2", "jsondata",
                new JSONObject().put("items", new JSONObject(items).put("stock", "0")).toString()));
    }
}
