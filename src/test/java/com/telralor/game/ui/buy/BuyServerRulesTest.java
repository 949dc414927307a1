/*
 * Sends boosting-order and payment requests directly to the local server in login-required mode,
 * as the demo buyer, without going through any screens. boosting returns pay_amount when status is
 * 1 and the server's message otherwise, so each check compares a single string. Each refused order
 * changes one field, so its message names one rule. The payment test takes an unpaid order and a
 * running order through a wrong amount, a wrong payment type, a second payment, a reward, a price
 * difference and an unknown order number, then the gift and share reward that paying unlocks.
 */
package com.telralor.game.ui.buy;

import static org.junit.Assert.assertEquals;

import com.telralor.game.api.MallRequest;

import org.json.JSONObject;
import org.junit.Test;

/** The rules that placing and paying an order rest on, asked the way the app asks them, as the demo buyer. */
public class BuyServerRulesTest extends BuyTestBase {

    private JSONObject call(String action, String... params) {
        return ask(MallRequest.MODE_LOGIN_REQUIRED, action, params);
    }

    /** The refusal of a boosting order with this jsondata, or its amount. */
    private String boosting(String json) throws Exception {
        JSONObject a = call("PlacingOrder/purchase_dd_ex", "jsondata", json);
        return a.getInt("status") == 1 ? a.getString("pay_amount") : a.getString("msg");
    }

    private String pay(String orderno, String amount, String flag, String payType) throws Exception {
        return call("pay/balance_pay", "orderno", orderno, "amount", amount, "flag", flag, "pay_type", payType).getString("msg");
    }

    @Test
    public void aBoostingOrderIsCheckedAgainstItsGoodsAndPricedOnTheServer() throws Exception {
        logInAndGoHome();
        assertEquals("该商家不接此项目", boosting("{dbno:'D1001',pids:[{pid:'g1s9',buy_qty:1}]}"));
        assertEquals("最高购买1段", boosting("{dbno:'D1001',pids:[{pid:'g1s2',buy_qty:2}]}"));
        assertEquals("商品类型不符", boosting("{dbno:'G1001',buyqty:1}"));
        assertEquals("该商品没有此项服务", boosting("{dbno:'D1007',extra_dd:[{extra_type:'upspeed',extra_code:'speed6'}]}"));
        assertEquals("商品金额不足50元，不能选择此押金", boosting("{dbno:'D1007',buy_extra_deposit:50}"));
        assertEquals("该等级至少消费100", boosting("{dbno:'D1007',require_worker_level:'3'}"));
        assertEquals("所选打手不是该等级的打手", boosting("{dbno:'D1007',require_worker_level:'1',worker_uuids:'u10006'}"));
        assertEquals("客服费用有误", boosting("{dbno:'D1007',kefu_fee:'3'}"));
        assertEquals("未满足优惠券的使用条件", boosting("{dbno:'D1007',user_coupon_ids:'901'}"));
        // a coupon for other goods, and one past its date
        assertEquals("优惠券不可用", boosting("{dbno:'D1007',user_coupon_ids:'902'}"));
        assertEquals("优惠券不可用", boosting("{dbno:'D1007',user_coupon_ids:'903'}"));
        // 40 for the goods, 10 to hurry, 5 for the stream, 5 for the one-to-one service, less the coupon's 6
        String order = "{dbno:'D1007',buyqty:1,extra_dd:[{extra_type:'upspeed',extra_code:'speed12'},"
                + "{extra_type:'zhibo',extra_code:'live'}],kefu_fee:'5',user_coupon_ids:'900'}";
        assertEquals("54.00", boosting(order));
        // Sending the same order again is refused for its coupon, so the priced order above used
        // up coupon 900.
        assertEquals("优惠券不可用", boosting(order));
        // Goods index 34 is the D1007 listing; with its stock at 0, even an order with no extras
        // is refused as sold out.
        server.state().goods.get(34).put("stock", 0);
        assertEquals("商品已售完", boosting("{dbno:'D1007'}"));
    }

    @Test
    public void paymentsTakeTheirAmountOnceAndOnlyWhereTheOrderAllows() throws Exception {
        logInAndGoHome();
        String unpaid = "202601020900000001", running = "202601041000000001";
        // The unpaid order costs 120.00, as the later success shows. A wrong amount is refused
        // even with the correct payment type.
        assertEquals("支付金额与订单金额不符", pay(unpaid, "100.00", "1", "balancepay"));
        assertEquals("不支持的支付方式", pay(unpaid, "120.00", "1", "alipay"));
        // Game account details are refused while the order is still unpaid.
        assertEquals("该订单当前不能填写信息", call("Order/add_buyer_info", "jsondata",
                "{orderno:'" + unpaid + "',game_account:'a',game_password:'b'}").getString("msg"));
        // No paid gift exists before payment; after the successful payment, the same call returns
        // one item.
        assertEquals(0, call("Order_payed_award/get_payed_gift", "orderno", unpaid).getJSONArray("items").length());
        assertEquals("支付成功", pay(unpaid, "120.00", "1", "balancepay"));
        // Paying a second time is refused, so the amount is taken only once.
        assertEquals("订单已支付", pay(unpaid, "120.00", "1", "balancepay"));
        // Flag 7 on the running order gets the reply that rewards wait until completion. Flag 8 on
        // the unpaid order finds no price difference to pay, and 31.00 on the running order is the
        // wrong difference.
        assertEquals("订单完成后才能打赏", pay(running, "5.00", "7", "balancepay"));
        assertEquals("该订单没有待支付的差价", pay(unpaid, "5.00", "8", "balancepay"));
        assertEquals("补差价金额不符", pay(running, "31.00", "8", "balancepay"));
        // An unknown order number is refused before its flag or type is considered.
        assertEquals("订单不存在", pay("202601070900000001", "150.00", "10", "depositpay"));

        assertEquals(1, call("Order_payed_award/get_payed_gift", "orderno", unpaid).getJSONArray("items").length());
        assertEquals("分享成功，优惠券已放入您的账户", call("Order_payed_award/share_success", "orderno", unpaid).getString("msg"));
        // The share reward is granted once; asking again finds none left.
        assertEquals("该订单没有分享奖励", call("Order_payed_award/share_success", "orderno", unpaid).getString("msg"));
    }
}
