// Stand-in for the app's marketplace server (stubs/server): the seller's side — the seller's order
// lists by state, the gold buy-back orders, taking an order after paying its deposit (pay/balance_pay
// with flag 10, which BuyApi hands to payDeposit), delivering it with a picture, and publishing gold
// for sale.
//
// The seller of a stored order is its "seller_uuid" (see OrderApi for the order's fields). Fields
// of this area on a stored order:
//   is_seller_payed  1 once the seller has paid the order's deposit (deposit_complete +
//                    deposit_ddsafe + deposit_nostock); an order with a deposit is taken only then
//   sgno             the buy-back listing of a gold buy-back order (收购); such orders are listed by
//                    order/list_seller_orders2 with tab shougou
// Published gold goods go to State.goods under GoodsApi's names, so the gold lists show them.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SellerApi {

	static void install() {
		MallServer.register("order/list_seller_orders", true, SellerApi::list);
		MallServer.register("order/list_seller_orders2", true, SellerApi::list2);
		MallServer.register("order/take_order", true, SellerApi::take);
		MallServer.register("order/deliver", true, SellerApi::deliver);
		MallServer.register("add/add_jb2", true, SellerApi::addGold);
	}

	/** The order named by "orderno" when the session user is its seller. */
	static JSONObject sold(Req r) throws Exception {
		JSONObject o = OrderApi.mine(r);
		if (!r.user.uuid.equals(o.optString("seller_uuid"))) {
			throw new MallServer.Fail("只有卖家可以操作");
		}
		return o;
	}

	/** Newest first; refunds by the time they were asked for. */
	static JSONObject reply(Req r, List<JSONObject> found, boolean refunds) throws Exception {
		java.util.function.Function<JSONObject, String> when = o -> !refunds ? o.optString("createdate")
				: o.optJSONObject("refund_data") == null ? "" : o.optJSONObject("refund_data").optString("applay_refund_time");
		found.sort((a, b) -> when.apply(b).compareTo(when.apply(a)));
		JSONArray items = new JSONArray();
		for (JSONObject o : found) {
			items.put(OrderApi.reply(r, o));
		}
		return MallServer.ok().put("items", items);
	}

	/**
	 * state (the app's code): 1 paid and running — waiting for the seller to take it, or taken
	 * and not delivered yet (the app tells them apart by is_take_order); 2 delivered, waiting for
	 * the buyer's confirmation; 3 finished; 99 refunds.
	 */
	static JSONObject list(Req r) throws Exception {
		String code = r.str("state");
		List<String> states = code.equals("1") ? Arrays.asList("wait_accept", "wait_deliver", "receiving")
				: code.equals("2") ? Arrays.asList("wait_confirm")
				: code.equals("3") ? Arrays.asList("finished")
				: code.equals("99") ? Arrays.asList("refunding", "refund_pending") : null;
		if (states == null) {
			throw new MallServer.Fail("订单状态错误");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : r.state.orders) {
			if (r.user.uuid.equals(o.optString("seller_uuid")) && states.contains(o.optString("state"))) {
				found.add(o);
			}
		}
		return reply(r, found, code.equals("99"));
	}

	/** tab shougou: the seller's gold buy-back orders in every state but cancelled. */
	static JSONObject list2(Req r) throws Exception {
		if (!r.str("tab").equals("shougou")) {
			throw new MallServer.Fail("参数错误");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : r.state.orders) {
			if (r.user.uuid.equals(o.optString("seller_uuid")) && o.optString("sgno").length() > 0
					&& !o.optString("state").equals("cancelled")) {
				found.add(o);
			}
		}
		return reply(r, found, false);
	}

	static BigDecimal deposit(JSONObject o) {
		BigDecimal sum = BigDecimal.ZERO;
		for (String k : new String[] { "deposit_complete", "deposit_ddsafe", "deposit_nostock" }) {
			sum = sum.add(new BigDecimal(o.optString(k, "0")));
		}
		return sum;
	}

	/** The seller takes a paid order: it then waits for delivery. Its deposit must be paid first. */
	static JSONObject take(Req r) throws Exception {
		JSONObject o = sold(r);
		if (!o.optString("state").equals("wait_accept")) {
			throw new MallServer.Fail("订单当前不能接单");
		}
		if (deposit(o).signum() > 0 && o.optInt("is_seller_payed") != 1) {
			throw new MallServer.Fail("请先支付订单保证金");
		}
		o.put("state", "wait_deliver").put("is_take_order", 1);
		return MallServer.ok().put("msg", "接单成功");
	}

	/** The seller delivers a taken order with a picture of the delivery: the buyer then confirms it. */
	static JSONObject deliver(Req r) throws Exception {
		JSONObject o = sold(r);
		String st = o.optString("state");
		if (!st.equals("wait_deliver") && !st.equals("receiving")) {
			throw new MallServer.Fail("订单当前不能发货");
		}
		Req.Upload f = r.file("userfile");
		if (f == null || f.data.length == 0) {
			throw new MallServer.Fail("请上传发货截图");
		}
		o.put("state", "wait_confirm").put("order_delivertime", OrderApi.now());
		return MallServer.ok().put("msg", "发货成功");
	}

	/**
	 * The seller pays an order's deposit (pay/balance_pay with flag 10, BuyApi): pay_type balancepay takes it from the balance;
	 * depositpay from the commodity deposit, and when amount is less than the deposit the balance
	 * pays the rest (balance and deposit together).
	 */
	static JSONObject payDeposit(Req r) throws Exception {
		JSONObject o = OrderApi.mine(r);
		if (!r.user.uuid.equals(o.optString("seller_uuid"))) {
			throw new MallServer.Fail("订单不存在");
		}
		if (!o.optString("state").equals("wait_accept")) {
			throw new MallServer.Fail("订单当前不能支付保证金");
		}
		if (o.optInt("is_seller_payed") == 1) {
			throw new MallServer.Fail("保证金已支付");
		}
		BigDecimal total = deposit(o);
		BigDecimal fromDeposit;
		String type = r.str("pay_type");
		if (type.equals("balancepay")) {
			fromDeposit = BigDecimal.ZERO;
		} else if (type.equals("depositpay")) {
			fromDeposit = total;
			try {
				fromDeposit = new BigDecimal(r.str("amount")).min(total);
			} catch (NumberFormatException e) {
				// the whole deposit
			}
		} else {
			throw new MallServer.Fail("不支持的支付方式");
		}
		State.User u = r.user;
		if (u.deposit.compareTo(fromDeposit) < 0 || fromDeposit.signum() < 0) {
			throw new MallServer.Fail("保证金余额不足");
		}
		BigDecimal fromBalance = total.subtract(fromDeposit);
		if (fromBalance.signum() > 0) {
			r.state.changeBalance(u, fromBalance.negate(), "订单保证金：" + o.optString("title"), "pay", o.optString("orderno"));
		}
		u.deposit = u.deposit.subtract(fromDeposit);
		o.put("is_seller_payed", 1);
		return MallServer.ok().put("msg", "支付成功");
	}

	/**
	 * Publishes gold: jsondata {"items": {...}} (items may come as JSON text). A dbno of the
	 * seller's own goods changes it; any other publishes new goods. equiv_price is the ratio
	 * (game units per yuan), min_buy_amount the least amount in yuan.
	 */
	static JSONObject addGold(Req r) throws Exception {
		JSONObject d, items;
		try {
			d = BuyApi.json(r);
			Object v = d.get("items");
			items = v instanceof JSONObject ? (JSONObject) v : new JSONObject(v.toString());
		} catch (org.json.JSONException e) {
			throw new MallServer.Fail("参数错误");
		}
		String game = items.optString("game").trim();
		if (game.length() == 0) {
			throw new MallServer.Fail("请选择游戏");
		}
		double ratio = leadingNumber(items.optString("equiv_price"));
		if (ratio <= 0) {
			throw new MallServer.Fail("请设置出售单价");
		}
		long stock = (long) leadingNumber(items.optString("stock"));
		if (stock <= 0) {
			throw new MallServer.Fail("请输入出售数量");
		}
		double least = Math.max(leadingNumber(items.optString("min_buy_amount")), 0);
		JSONObject g = GoodsApi.find(r.state, items.optString("dbno"));
		if (g == null || !r.user.uuid.equals(g.optString("seller_uuid"))) {
			g = new JSONObject().put("dbno", "J" + (2000 + r.state.count("goods_dbno"))).put("sold_count", 0);
			r.state.goods.add(g);
		}
		String region = items.optString("seller_region"), server = items.optString("seller_server");
		String title = (region + " " + server).trim();
		g.put("game", game).put("category", items.optString("category")).put("sale_type", 0)
				.put("title", title.length() > 0 ? title : "全区全服").put("unit_name", unitName(r, game))
				.put("ratio", ratio).put("price", 1 / ratio).put("unit_price", least).put("min_qty", least * ratio)
				.put("max_qty", stock).put("stock", stock).put("equiv_price", items.optString("equiv_price"))
				.put("seller_region", region).put("seller_server", server)
				.put("seller_zhenying", items.optString("seller_zhenying")).put("seller_game_os", items.optString("seller_game_os"))
				.put("game_category", items.optString("game_category"))
				.put("sale_starttime", items.optString("sale_starttime")).put("sale_endtime", items.optString("sale_endtime"))
				.put("islimit", items.optString("islimit")).put("limit_order_count", items.optString("limit_order_count"))
				.put("limit_qty", items.optString("limit_qty"))
				.put("seller_uuid", r.user.uuid).put("seller", r.user.nickname).put("seller_type", 1);
		return MallServer.ok().put("dbno", g.getString("dbno")).put("msg", "发布成功");
	}

	static String unitName(Req r, String game) throws Exception {
		try {
			return GameApi.game(r, game).optString("unit_name");
		} catch (MallServer.Fail e) {
			return "";
		}
	}

	/** The number a text starts with ("20%" gives 20), or 0. */
	static double leadingNumber(String s) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\d+(\\.\\d+)?)").matcher(s);
		return m.find() ? Double.parseDouble(m.group(1)) : 0;
	}
}
