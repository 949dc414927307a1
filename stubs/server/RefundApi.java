// Stand-in for the app's marketplace server (stubs/server): refunds (退单) of an order, started by
// its buyer or its seller, and the exceptions that the worker of a boosting order raises for the
// buyer to answer (extra time, a price difference, a wrong game password, an SMS login code).
//
// A refund is kept on the order (OrderApi's reply answers these keys as they are):
//   refund_state  0 waiting for the other side, 5 done (OrderDetail.REFUND_STATE_NAMES)
//   refund_data   {apply_role (1 buyer, 2 seller), applay_refund_time, group, rf_group_id, type,
//                  refund_reason, require_indemnity (0/1), indemnity (the compensation: the order's
//                  deposits), refund_money_to_buyer, refund_money_to_seller (the split when agreed;
//                  a negative seller part is the compensation it pays), phone, qq, weixin}
// and refund_from (hidden): the order's state before the refund, which a cancelled or refused
// refund returns to. The order's state is refunding (started by the buyer) or refund_pending
// (started by the seller, waiting for the buyer); an agreed refund is finished.
// Refund groups (the reasons offered) are the seed's "refund_groups": {rf_group_id, group, type
// (1 full refund, 2 settled by the order's progress percent), is_buyer, sale_types, require_indemnity}.
//
// Exceptions are kept on the order under "exceptions" (hidden): {exception_id, type (8 time,
// 9 price difference, 1 wrong password, 6 SMS login code), state (0 waiting for the buyer,
// 1 answered), start_time, exception (the worker's reason), adjust_dd_duration (hours), chajia
// (yuan), sp_picture, agree (2 agreed, 1 refused), reject_reason, login_code, answer_time}.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

public class RefundApi {

	/**
	 * The states in which an order can be refunded: paid and not yet delivered (a boosting order is
	 * delivered when its worker has finished). After delivery a refund goes through customer service.
	 */
	static final List<String> REFUNDABLE = Arrays.asList("wait_accept", "wait_deliver", "receiving");

	static void install() {
		MallServer.register("refund/is_allow_refund", true, r -> {
			allowed(OrderApi.mine(r));
			return MallServer.ok().put("msg", "可以退单");
		});
		MallServer.register("refund/get_refund_group", true, RefundApi::groups);
		MallServer.register("refund/buyer_apply_refund", true, r -> apply(r, OrderApi.bought(r), 1));
		MallServer.register("refund/seller_apply_refund", true, r -> apply(r, sold(r), 2));
		MallServer.register("refund/refund_detail", true, RefundApi::detail);
		MallServer.register("refund/recover_refund_order", true, RefundApi::recover);
		MallServer.register("refund/buyer_agree_refund_status", true, RefundApi::buyerAgree);
		MallServer.register("order_exception/list_order_exception", true,
				r -> MallServer.ok().put("items", OrderApi.list(OrderApi.mine(r), "exceptions")));
		MallServer.register("order_exception/buyer_agree_state", true, RefundApi::agreeException);
		MallServer.register("order_exception/set_login_code", true, RefundApi::setLoginCode);
		MallServer.register("order_exception/add_dd_time", true, r -> raise(r, 8));
		MallServer.register("order_exception/add_chajia", true, r -> raise(r, 9));
	}

	/** As OrderApi.mine(), for actions only the seller may take. */
	static JSONObject sold(Req r) throws Exception {
		JSONObject o = OrderApi.mine(r);
		if (!r.user.uuid.equals(o.optString("seller_uuid"))) {
			throw new MallServer.Fail("只有卖家可以操作");
		}
		return o;
	}

	static void allowed(JSONObject o) {
		String st = o.optString("state");
		if (st.equals("wait_pay")) {
			throw new MallServer.Fail("订单尚未支付，不能退单");
		}
		if (st.equals("refunding") || st.equals("refund_pending")) {
			throw new MallServer.Fail("订单正在退单中，请联系客服协调");
		}
		if (st.equals("wait_confirm")) {
			throw new MallServer.Fail("卖家已发货，退款请与卖家协商或申请客服介入");
		}
		if (!REFUNDABLE.contains(st)) {
			throw new MallServer.Fail("订单已结束，不能退单");
		}
	}

	static boolean fits(JSONObject g, int saleType, int isBuyer) {
		JSONArray types = g.optJSONArray("sale_types");
		boolean typeOk = false;
		for (int i = 0; types != null && i < types.length(); i++) {
			typeOk |= types.optInt(i) == (saleType == 8 ? 1 : saleType);
		}
		return typeOk && g.optInt("is_buyer") == isBuyer;
	}

	/** sale_type, is_buyer (1 the buyer's reasons, 0 the seller's). */
	static JSONObject groups(Req r) throws Exception {
		JSONArray all = r.state.seed.optJSONArray("refund_groups");
		JSONArray items = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if (fits(g, r.getInt("sale_type", -1), r.getInt("is_buyer", 1))) {
				items.put(new JSONObject().put("rf_group_id", g.getString("rf_group_id")).put("group_id", g.getString("rf_group_id"))
						.put("group", g.getString("group")).put("type", g.getString("type"))
						.put("require_indemnity", g.optString("require_indemnity", "0")));
			}
		}
		return MallServer.ok().put("items", items);
	}

	/** The group chosen by its id, else by its name, among those of the order's sale type and side. */
	static JSONObject group(Req r, JSONObject o, int role) throws Exception {
		JSONArray all = r.state.seed.optJSONArray("refund_groups");
		String id = r.str("rf_group_id");
		String name = r.str("group");
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject g = all.getJSONObject(i);
				if (fits(g, o.optInt("sale_type"), role == 1 ? 1 : 0)
						&& (pass == 0 ? g.getString("rf_group_id").equals(id) : g.getString("group").equals(name))) {
					return g;
				}
			}
		}
		throw new MallServer.Fail("请选择退单原因");
	}

	static BigDecimal money(JSONObject o, String key) {
		return new BigDecimal(o.optString(key, "0"));
	}

	/**
	 * role 1 the buyer, 2 the seller. The split: a full refund (type 1) gives the buyer the amount,
	 * a settled one (type 2) pays the seller the order's progress percent of it. With compensation
	 * the seller pays the buyer the order's deposits besides.
	 */
	static JSONObject apply(Req r, JSONObject o, int role) throws Exception {
		allowed(o);
		JSONObject g = group(r, o, role);
		BigDecimal amount = money(o, "amount");
		BigDecimal toSeller = g.optInt("type") == 2
				? amount.multiply(new BigDecimal(o.optInt("progress"))).divide(new BigDecimal(100), 2, java.math.RoundingMode.HALF_UP)
				: BigDecimal.ZERO;
		boolean indemnity = (role == 1 ? r.str("require_indemnity") : g.optString("require_indemnity")).equals("1");
		boolean dd = o.optInt("sale_type") == 1 || o.optInt("sale_type") == 8;
		BigDecimal comp = indemnity ? money(o, dd ? "deposit_ddsafe" : "deposit_nostock").add(money(o, "deposit_complete")) : BigDecimal.ZERO;
		String side = role == 1 ? "buyer_" : "seller_";
		String st = o.optString("state");
		o.put("refund_from", st).put("is_take_order", st.equals("wait_accept") ? 0 : 1)
				.put("state", role == 1 ? "refunding" : "refund_pending").put("refund_state", 0)
				.put("refund_data", new JSONObject().put("apply_role", role).put("applay_refund_time", OrderApi.now())
						.put("group", g.getString("group")).put("rf_group_id", g.getString("rf_group_id")).put("type", g.getString("type"))
						.put("refund_reason", r.str("reason")).put("require_indemnity", indemnity ? 1 : 0).put("indemnity", comp)
						.put("refund_money_to_buyer", amount.subtract(toSeller).add(comp))
						.put("refund_money_to_seller", toSeller.subtract(comp))
						.put("phone", r.str(side + "phone")).put("qq", r.str(side + "qq")).put("weixin", r.str(side + "weixin")));
		return MallServer.ok().put("msg", "退单申请已提交");
	}

	static JSONObject refund(JSONObject o) {
		JSONObject d = o.optJSONObject("refund_data");
		if (d == null || !(o.optString("state").equals("refunding") || o.optString("state").equals("refund_pending"))) {
			throw new MallServer.Fail("该订单没有进行中的退单");
		}
		return d;
	}

	static JSONObject detail(Req r) throws Exception {
		JSONObject o = OrderApi.mine(r);
		JSONObject d = o.optJSONObject("refund_data");
		if (d == null) {
			throw new MallServer.Fail("该订单没有退单");
		}
		JSONObject out = MallServer.ok().put("orderno", o.optString("orderno")).put("refund_state", o.optInt("refund_state"))
				.put("amount", o.opt("amount"));
		for (java.util.Iterator<String> it = d.keys(); it.hasNext(); ) {
			String k = it.next();
			out.put(k, d.get(k));
		}
		return out;
	}

	/** The refund ends without money moving: the order goes back to where it was. */
	static void withdraw(JSONObject o) throws Exception {
		o.put("state", o.optString("refund_from", "receiving"));
		o.remove("refund_from");
		o.remove("refund_data");
		o.remove("refund_state");
	}

	/** Only the side that started a refund can cancel it. */
	static JSONObject recover(Req r) throws Exception {
		JSONObject o = OrderApi.mine(r);
		JSONObject d = refund(o);
		String starter = d.optInt("apply_role") == 1 ? o.optString("buyer_uuid") : o.optString("seller_uuid");
		if (!r.user.uuid.equals(starter)) {
			throw new MallServer.Fail("只能撤销自己发起的退单");
		}
		withdraw(o);
		return MallServer.ok().put("msg", "已撤销退单");
	}

	/** agree_refund 2 agrees to the seller's refund (the money is paid out by its split), 1 refuses it. */
	static JSONObject buyerAgree(Req r) throws Exception {
		JSONObject o = OrderApi.bought(r);
		JSONObject d = refund(o);
		if (d.optInt("apply_role") != 2 || o.optInt("refund_state") != 0) {
			throw new MallServer.Fail("没有等待您处理的卖家退单");
		}
		String agree = r.str("agree_refund");
		if (agree.equals("1")) {
			withdraw(o);
			return MallServer.ok().put("msg", "已拒绝退单");
		}
		if (!agree.equals("2")) {
			throw new MallServer.Fail("参数错误");
		}
		String no = o.optString("orderno");
		BigDecimal toSeller = money(d, "refund_money_to_seller");
		State.User seller = r.state.findUuid(o.optString("seller_uuid"));
		if (seller != null && toSeller.signum() != 0) {
			r.state.changeBalance(seller, toSeller, (toSeller.signum() > 0 ? "订单收入：" : "退单赔偿：") + o.optString("title"),
					toSeller.signum() > 0 ? "order_income" : "refund_indemnity", no);
		}
		r.state.changeBalance(r.user, money(d, "refund_money_to_buyer"), "订单退款：" + o.optString("title"), "refund", no);
		o.put("state", "finished").put("refund_state", 5).put("order_finishtime", OrderApi.now());
		o.remove("refund_from");
		return MallServer.ok().put("msg", "已同意退单");
	}

	// ---- exceptions ----

	/** The number of exceptions still waiting for the buyer. */
	static int open(JSONObject o) {
		JSONArray a = OrderApi.list(o, "exceptions");
		int n = 0;
		for (int i = 0; i < a.length(); i++) {
			n += a.optJSONObject(i).optInt("state") == 0 ? 1 : 0;
		}
		return n;
	}

	/** {order, exception}: the waiting exception with this id, on an order the session user bought. */
	static JSONObject[] exception(Req r) throws Exception {
		String id = r.need("exception_id", "异常不存在");
		for (JSONObject o : r.state.orders) {
			JSONArray a = OrderApi.list(o, "exceptions");
			for (int i = 0; i < a.length(); i++) {
				JSONObject e = a.getJSONObject(i);
				if (e.optString("exception_id").equals(id) && r.user.uuid.equals(o.optString("buyer_uuid"))) {
					if (e.optInt("state") != 0) {
						throw new MallServer.Fail("该异常已处理");
					}
					return new JSONObject[] { o, e };
				}
			}
		}
		throw new MallServer.Fail("异常不存在");
	}

	/**
	 * agree 2 accepts the worker's request (extra hours lengthen the order), 1 refuses it with
	 * reject_reason. A price difference is accepted by paying it.
	 */
	static JSONObject agreeException(Req r) throws Exception {
		JSONObject[] oe = exception(r);
		JSONObject e = oe[1];
		String agree = r.str("agree");
		int type = e.optInt("type");
		if (type == 6) {
			throw new MallServer.Fail("请填写验证码");
		}
		if (!agree.equals("1") && !agree.equals("2")) {
			throw new MallServer.Fail("参数错误");
		}
		if (type == 9 && agree.equals("2")) {
			throw new MallServer.Fail("请先支付差价");
		}
		int hours = e.optInt("adjust_dd_duration");
		if (agree.equals("2") && hours > 0) {
			JSONObject o = oe[0];
			o.put("finish", o.optInt("finish") + hours);
			String end = o.optString("ddenddate");
			if (!end.isEmpty()) {
				o.put("ddenddate", LocalDateTime.parse(end, OrderApi.TIME).plusHours(hours).format(OrderApi.TIME));
			}
		}
		e.put("state", 1).put("agree", Integer.parseInt(agree)).put("reject_reason", r.str("reject_reason")).put("answer_time", OrderApi.now());
		return MallServer.ok();
	}

	static JSONObject setLoginCode(Req r) throws Exception {
		JSONObject e = exception(r)[1];
		if (e.optInt("type") != 6) {
			throw new MallServer.Fail("该异常不需要验证码");
		}
		e.put("state", 1).put("agree", 2).put("login_code", r.need("login_code", "请输入验证码")).put("answer_time", OrderApi.now());
		return MallServer.ok().put("msg", "验证码已提交");
	}

	/** The worker (the order's seller) asks for extra hours (add_time) or a price difference (chajia). */
	static JSONObject raise(Req r, int type) throws Exception {
		JSONObject o = sold(r);
		String st = o.optString("state");
		if (!st.equals("wait_deliver") && !st.equals("receiving")) {
			throw new MallServer.Fail("订单不在代练中");
		}
		String reason = r.need("reason", "请填写异常原因");
		JSONArray a = OrderApi.list(o, "exceptions");
		JSONObject e = new JSONObject().put("exception_id", o.optString("orderno") + "-" + (a.length() + 1)).put("type", type)
				.put("state", 0).put("start_time", OrderApi.now()).put("exception", reason)
				.put("sp_picture", r.file(PartnerApi.FILE) == null ? "" : PartnerApi.keep(r, "exception", null));
		if (type == 8) {
			if (r.getInt("add_time", 0) <= 0) {
				throw new MallServer.Fail("请填写需要增加的时间");
			}
			e.put("adjust_dd_duration", "" + r.getInt("add_time", 0));
		} else {
			BigDecimal chajia;
			try {
				chajia = new BigDecimal(r.str("chajia"));
			} catch (NumberFormatException x) {
				chajia = BigDecimal.ZERO;
			}
			if (chajia.signum() <= 0) {
				throw new MallServer.Fail("请填写差价金额");
			}
			e.put("chajia", chajia.toPlainString());
		}
		o.put("exceptions", a.put(e));
		return MallServer.ok().put("msg", "已提交，等待买家处理").put("exception_id", e.getString("exception_id"));
	}
}
