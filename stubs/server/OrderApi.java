// Stand-in for the app's marketplace server (stubs/server): the buyer's orders — the order lists by
// tab, an order's detail, cancelling, confirming receipt (the seller's money is settled), scoring,
// blacklisting the worker, complaints, boosting progress, messages on an order, the game account
// given for an order, first-charge and bought-account data, and logistics.
//
// A stored order (State.orders) carries the app's reply names, the server's "state" string (see
// HomeApi) and these server-side keys, never answered as they are:
//   buyer_evaluated  1 once the buyer has scored the order
//   game_account     {account, password, game_sub_account}: the buyer's game login, encoded as sent
//   shouchong        {game_account, game_password, lock_text, url}: a first-charge account (type 6)
//   account_params   the groups of a bought account's data (type 3): [{title, params[{key, value}]}]
//   dd_states        boosting progress, oldest first: [{dd_state, create_time, dd_url_picture}]
//   zhibo_url        the worker's live stream while the order is in progress
//   express          logistics of a peripheral (30/31): {number, type, deliverystatus, issign, list}
//   tousu            complaints: [{uuid, content, time}]
//   exceptions, refund_from   the worker's exceptions and the state before a refund (see RefundApi)
// reply() turns one into the app's form: "state" into the app's state code (0 unpaid, 1 paid and
// running, 2 waiting for confirmation, 3 finished, 99 refund or closed), sub_state (1 once the
// work has started), is_take_order, and the order's message counts.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderApi {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final List<String> HIDDEN = Arrays.asList("state", "buyer_evaluated", "game_account", "shouchong",
			"account_params", "dd_states", "zhibo_url", "express", "tousu", "exceptions", "refund_from");

	static void install() {
		MallServer.register("order/list_buyer_orders2", true, OrderApi::list);
		MallServer.register("order/detail", true, r -> reply(r, mine(r)).put("status", 1).put("msg", ""));
		MallServer.register("order/cancel_order", true, OrderApi::cancel);
		MallServer.register("order/receive", true, OrderApi::receive);
		MallServer.register("order/make_score", true, OrderApi::makeScore);
		MallServer.register("order/add_blacklist", true, OrderApi::addBlacklist);
		MallServer.register("message/add_order_tousu", true, OrderApi::complain);
		MallServer.register("order/order_extra_dd_list", true, OrderApi::extraDdList);
		MallServer.register("state/buyer_get_dd_state", true, r -> MallServer.ok().put("items", list(mine(r), "dd_states")));
		MallServer.register("message/get_order_msg_by_buyer", true, OrderApi::messages);
		MallServer.register("message/send_order_msg_by_buyer", true, OrderApi::sendMessage);
		MallServer.register("order/get_order_buyer_account", true, OrderApi::buyerAccount);
		MallServer.register("order/update_order_buyer_account", true, OrderApi::updateBuyerAccount);
		MallServer.register("Shouchonghao/view_account_info", true, OrderApi::shouchongAccount);
		MallServer.register("game_account/get_account_param_by_buyer", true, OrderApi::accountParams);
		MallServer.register("zhoubian/query_express_info", true, OrderApi::express);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** The order named by "orderno" when the session user is its buyer or seller. */
	static JSONObject mine(Req r) throws Exception {
		JSONObject o = r.state.order(r.need("orderno", "订单号不能为空"));
		String me = r.user.uuid;
		if (!me.equals(o.optString("buyer_uuid")) && !me.equals(o.optString("seller_uuid"))) {
			throw new MallServer.Fail("订单不存在");
		}
		return o;
	}

	/** As mine(), for actions only the buyer may take. */
	static JSONObject bought(Req r) throws Exception {
		JSONObject o = mine(r);
		if (!r.user.uuid.equals(o.optString("buyer_uuid"))) {
			throw new MallServer.Fail("只有买家可以操作");
		}
		return o;
	}

	static JSONArray list(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** The stored order in the app's form, as the session user sees it. */
	public static JSONObject reply(Req r, JSONObject o) throws Exception {
		JSONObject out = new JSONObject();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
			String k = it.next();
			if (!HIDDEN.contains(k)) {
				out.put(k, o.get(k));
			}
		}
		String st = o.optString("state");
		boolean taken = !st.equals("wait_pay") && !st.equals("wait_accept");
		int code = st.equals("wait_pay") ? 0 : st.equals("wait_confirm") ? 2 : st.equals("finished") ? 3
				: st.equals("wait_accept") || st.equals("wait_deliver") || st.equals("receiving") ? 1 : 99;
		JSONArray ex = list(o, "exceptions");
		for (int i = 0; i < ex.length(); i++) {
			if (ex.getJSONObject(i).optInt("state") == 0) {
				out.put("order_exception", ex.getJSONObject(i).optString("exception"));
				break;
			}
		}
		out.put("state", code).put("dd_exception_new", RefundApi.open(o)).put("dd_exception_cnt", ex.length());
		out.put("sub_state", st.equals("receiving") || st.equals("wait_confirm") || st.equals("finished") ? 1 : 0);
		out.put("is_take_order", code == 99 ? o.optInt("is_take_order") : taken ? 1 : 0);
		int unread = 0;
		String last = "";
		for (JSONObject m : r.state.orderMessages) {
			if (m.optString("orderno").equals(o.optString("orderno"))) {
				last = m.optString("msg_content");
				if (m.optString("receive_uuid").equals(r.user.uuid) && m.optInt("read") == 0) {
					unread++;
				}
			}
		}
		return out.put("msg_buyer_new_cnt", unread).put("msg_last", last);
	}

	/**
	 * tab: pay (unpaid), jiedan (waiting for a taker or for delivery), deliver (in progress),
	 * confirm (to confirm), complete (finished), refund (refunds); no tab lists every open or
	 * finished order. Newest first; refunds by the time they were asked for.
	 */
	static JSONObject list(Req r) throws Exception {
		String tab = r.str("tab");
		List<String> states = tab.equals("pay") ? Arrays.asList("wait_pay")
				: tab.equals("jiedan") ? Arrays.asList("wait_accept", "wait_deliver")
				: tab.equals("deliver") ? Arrays.asList("receiving")
				: tab.equals("confirm") ? Arrays.asList("wait_confirm")
				: tab.equals("complete") ? Arrays.asList("finished")
				: tab.equals("refund") ? Arrays.asList("refunding", "refund_pending") : null;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : r.state.orders) {
			String st = o.optString("state");
			if (r.user.uuid.equals(o.optString("buyer_uuid")) && (states == null ? !st.equals("cancelled") : states.contains(st))) {
				found.add(o);
			}
		}
		java.util.function.Function<JSONObject, String> when = o -> !tab.equals("refund") ? o.optString("createdate")
				: o.optJSONObject("refund_data") == null ? "" : o.optJSONObject("refund_data").optString("applay_refund_time");
		found.sort((a, b) -> when.apply(b).compareTo(when.apply(a)));
		JSONArray items = new JSONArray();
		for (JSONObject o : found) {
			items.put(reply(r, o));
		}
		return MallServer.ok().put("items", items);
	}

	static JSONObject cancel(Req r) throws Exception {
		JSONObject o = bought(r);
		if (!o.optString("state").equals("wait_pay")) {
			throw new MallServer.Fail("订单已支付，不能取消");
		}
		o.put("state", "cancelled");
		return MallServer.ok();
	}

	/** The buyer confirms receipt: the order is finished and the seller is paid its income. */
	static JSONObject receive(Req r) throws Exception {
		JSONObject o = bought(r);
		if (!o.optString("state").equals("wait_confirm")) {
			throw new MallServer.Fail("订单当前不能确认收货");
		}
		State.User seller = r.state.findUuid(o.optString("seller_uuid"));
		if (seller != null) {
			BigDecimal income = new BigDecimal(o.optString("seller_income", o.optString("amount", "0")));
			r.state.changeBalance(seller, income, "订单收入：" + o.optString("title"), "income", o.optString("orderno"));
		}
		o.put("state", "finished").put("order_finishtime", now());
		return MallServer.ok().put("msg", "已确认收货");
	}

	/** score: "1.0" to "5.0"; a finished order's score can be given again (the last one counts). */
	static JSONObject makeScore(Req r) throws Exception {
		JSONObject o = bought(r);
		float score;
		try {
			score = Float.parseFloat(r.str("score"));
		} catch (NumberFormatException e) {
			score = 0;
		}
		if (!o.optString("state").equals("finished")) {
			throw new MallServer.Fail("订单完成后才能评价");
		}
		if (score < 1 || score > 5) {
			throw new MallServer.Fail("请为订单评分");
		}
		o.put("order_score", Math.round(score)).put("buyer_evaluated", 1);
		return MallServer.ok().put("msg", "评价成功");
	}

	/** Puts the order's worker on the buyer's blacklist (State.blacklist: uuid, black_uuid, orderno, time). */
	static JSONObject addBlacklist(Req r) throws Exception {
		JSONObject o = bought(r);
		String worker = o.optString("seller_uuid");
		for (JSONObject b : r.state.blacklist) {
			if (b.optString("uuid").equals(r.user.uuid) && b.optString("black_uuid").equals(worker)) {
				throw new MallServer.Fail("该打手已在黑名单中");
			}
		}
		r.state.blacklist.add(new JSONObject().put("uuid", r.user.uuid).put("black_uuid", worker)
				.put("orderno", o.optString("orderno")).put("time", now()));
		return MallServer.ok();
	}

	static JSONObject complain(Req r) throws Exception {
		JSONObject o = bought(r);
		String content = r.need("tousu_content", "请填写投诉内容");
		if (!o.has("tousu")) {
			o.put("tousu", new JSONArray());
		}
		o.getJSONArray("tousu").put(new JSONObject().put("uuid", r.user.uuid).put("content", content).put("time", now()));
		return MallServer.ok().put("msg", "投诉已提交，客服会尽快处理");
	}

	/** The order's bought extras and its live stream, as dd/extra_dd_list items. */
	static JSONObject extraDdList(Req r) throws Exception {
		JSONObject o = mine(r);
		JSONArray items = new JSONArray();
		JSONArray extras = list(o, "extra_dd_info");
		for (int i = 0; i < extras.length(); i++) {
			JSONObject e = extras.getJSONObject(i);
			items.put(new JSONObject().put("extra_type", "extra").put("value", e.optString("extra_title"))
					.put("gold", e.optInt("add_extra_cost")).put("status", 1));
		}
		String url = o.optString("zhibo_url");
		boolean live = url.length() > 0 && o.optString("state").equals("receiving");
		JSONObject zhibo = new JSONObject().put("extra_type", "zhibo").put("value", "直播").put("status", live ? 1 : 0);
		if (live) {
			zhibo.put("params", new JSONObject().put("url", url));
		}
		return MallServer.ok().put("items", items.put(zhibo));
	}

	/** The order's messages, oldest first; send_type "1" marks the reader's own. Reading marks them read. */
	static JSONObject messages(Req r) throws Exception {
		JSONObject o = mine(r);
		JSONArray items = new JSONArray();
		for (JSONObject m : r.state.orderMessages) {
			if (m.optString("orderno").equals(o.optString("orderno"))) {
				boolean own = m.optString("send_uuid").equals(r.user.uuid);
				items.put(new JSONObject().put("msg_id", m.opt("msg_id")).put("msg_content", m.optString("msg_content"))
						.put("send_type", own ? "1" : "2").put("send_time", m.optString("send_time"))
						.put("send_uuid", m.optString("send_uuid")).put("receive_uuid", m.optString("receive_uuid")));
				if (!own) {
					m.put("read", 1);
				}
			}
		}
		return MallServer.ok().put("items", items);
	}

	/** From the session user to the other side of the order. */
	static JSONObject sendMessage(Req r) throws Exception {
		JSONObject o = mine(r);
		String content = r.need("msg_content", "消息内容不能为空");
		String me = r.user.uuid;
		String to = me.equals(o.optString("buyer_uuid")) ? o.optString("seller_uuid") : o.optString("buyer_uuid");
		r.state.orderMessages.add(new JSONObject().put("msg_id", "" + r.state.count("order_msg")).put("orderno", o.optString("orderno"))
				.put("send_uuid", me).put("receive_uuid", to).put("msg_content", content)
				.put("msg_theme", r.str("msg_theme")).put("send_time", now()).put("read", 0));
		return MallServer.ok();
	}

	static JSONObject buyerAccount(Req r) throws Exception {
		JSONObject a = mine(r).optJSONObject("game_account");
		if (a == null) {
			throw new MallServer.Fail("买家未提供游戏账号");
		}
		return MallServer.ok().put("account", a.optString("account")).put("password", a.optString("password"))
				.put("game_sub_account", a.optString("game_sub_account"));
	}

	static JSONObject updateBuyerAccount(Req r) throws Exception {
		JSONObject o = bought(r);
		String st = o.optString("state");
		if (st.equals("finished") || st.equals("cancelled")) {
			throw new MallServer.Fail("订单已结束，不能修改账号");
		}
		if (o.optInt("sale_type") == 6) {
			throw new MallServer.Fail("首充号订单不能修改账号");
		}
		o.put("game_account", new JSONObject().put("account", r.need("game_account", "请输入游戏账号"))
				.put("password", r.need("game_password", "请输入游戏密码")).put("game_sub_account", r.str("game_sub_account")));
		return MallServer.ok().put("msg", "修改成功");
	}

	/** The first-charge account that the seller delivered (read by the popup and the account page). */
	static JSONObject shouchongAccount(Req r) throws Exception {
		JSONObject o = mine(r);
		JSONObject a = o.optJSONObject("shouchong");
		if (o.optInt("sale_type") != 6 || o.optString("state").equals("wait_pay")) {
			throw new MallServer.Fail("该订单没有首充号信息");
		}
		if (a == null) {
			throw new MallServer.Fail("卖家尚未发放首充号");
		}
		return MallServer.ok().put("game_account", a.optString("game_account")).put("game_password", a.optString("game_password"))
				.put("account", a.optString("game_account")).put("password", a.optString("game_password"))
				.put("lock_text", a.optString("lock_text")).put("url", a.optString("url"));
	}

	static JSONObject accountParams(Req r) throws Exception {
		JSONObject o = bought(r);
		String st = o.optString("state");
		if (o.optInt("sale_type") != 3 || st.equals("wait_pay") || st.equals("cancelled")) {
			throw new MallServer.Fail("该订单没有账号资料");
		}
		return MallServer.ok().put("items", list(o, "account_params"));
	}

	static JSONObject express(Req r) throws Exception {
		JSONObject e = mine(r).optJSONObject("express");
		if (e == null) {
			throw new MallServer.Fail("暂无物流信息");
		}
		return MallServer.ok().put("result", e);
	}
}
