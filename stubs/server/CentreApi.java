// Stand-in for the app's marketplace server (stubs/server): the user centre — conversations and
// system messages, notices, customer service and suggestions, game roles, red packets, rebates,
// coins and the digital wallet, the one-to-one service of a boosting order and its lottery ticket.
//
// State it keeps (State.java): roles {id, uuid, game, region, server, role, zhiye, zhenying, zhongzu,
// tianfu, game_os, default_role}, benefits {benefit_no, to, orderno, title, amount, send_name, msg,
// createdate, state 0 unclaimed/1 claimed}, rebates {fanli_id, uuid, orderno, sn, fanli_amount,
// start_time, end_time (yyyy-MM-dd), is_take}, coinDraws {coin, uuid, day}. A boosting order's
// lottery ticket is kept on the order as caipiao, caipiao_qi and caipiao_type; the buyer's contact
// for the one-to-one service as kefu_im and buyer_im.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

public class CentreApi {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String LOTTERY = "双色球";

	static void install() {
		MallServer.register("message/get_msg_users_by_buyer", true, CentreApi::conversations);
		MallServer.register("message/get_user_msg_by_platform", true, CentreApi::systemMessages);
		MallServer.register("message/mall_message", true, r -> MallServer.ok().put("items", r.state.seed.getJSONArray("notices")));
		MallServer.register("common/get_feedback_list", false, r -> MallServer.ok().put("items", r.state.seed.getJSONArray("feedback")));
		MallServer.register("user/user_suggest", true, CentreApi::suggest);
		MallServer.register("user/get_roles", true, CentreApi::roles);
		MallServer.register("user/create_role", true, CentreApi::saveRole);
		MallServer.register("user/set_default_role", true, CentreApi::defaultRole);
		MallServer.register("player/gameroles/remove2", true, CentreApi::removeRole);
		MallServer.register("benefit/get_receive_benefits", true, CentreApi::benefits);
		MallServer.register("benefit/claim_receive_benefit", true, CentreApi::claimBenefit);
		MallServer.register("order/get_fanli_list", true, CentreApi::rebates);
		MallServer.register("order/take_fanli", true, CentreApi::takeRebate);
		MallServer.register("Produce/get_draw_coins", false, CentreApi::coins);
		MallServer.register("Produce/draw_coin", true, CentreApi::drawCoin);
		MallServer.register("Produce/user_all_finance", true, CentreApi::wallet);
		MallServer.register("order/order_kefu", true, CentreApi::kefu);
		MallServer.register("order/add_buyer_qq_wx", true, CentreApi::buyerContact);
		MallServer.register("order/get_fuli", true, CentreApi::fuli);
		MallServer.register("order/add_fuli", true, CentreApi::addFuli);
		MallServer.register("order/get_caipiao_list", true, CentreApi::lotteries);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** A field of a posted JSON object; null and absent are "". */
	static String field(JSONObject o, String k) {
		return o.isNull(k) ? "" : o.optString(k).trim();
	}

	// ---- messages ----

	/** Unread system messages and unread order messages sent to the user (the message-tab badge). */
	static int unread(State s, String uuid) {
		int n = systemUnread(s, uuid);
		for (JSONObject m : s.orderMessages) {
			if (uuid.equals(m.optString("receive_uuid")) && m.optInt("read") == 0) {
				n++;
			}
		}
		return n;
	}

	static int systemUnread(State s, String uuid) {
		int n = 0;
		for (JSONObject m : s.messages) {
			if (uuid.equals(m.optString("to")) && m.optInt("read") == 0) {
				n++;
			}
		}
		return n;
	}

	/** One conversation per order of the buyer's that has messages, the latest first. */
	static JSONObject conversations(Req r) throws Exception {
		String me = r.user.uuid;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : r.state.orders) {
			if (!me.equals(o.optString("buyer_uuid"))) {
				continue;
			}
			String last = null;
			int unread = 0;
			for (JSONObject m : r.state.orderMessages) {
				if (m.optString("orderno").equals(o.optString("orderno"))) {
					last = last == null || m.optString("send_time").compareTo(last) > 0 ? m.optString("send_time") : last;
					unread += me.equals(m.optString("receive_uuid")) && m.optInt("read") == 0 ? 1 : 0;
				}
			}
			if (last == null) {
				continue;
			}
			State.User seller = r.state.findUuid(o.optString("seller_uuid"));
			list.add(new JSONObject().put("orderno", o.optString("orderno")).put("title", o.optString("title"))
					.put("msg_buyer_new_cnt", unread).put("seller", seller == null ? o.optString("seller") : seller.nickname)
					.put("seller_uuid", o.optString("seller_uuid")).put("sender_logo", seller == null ? "" : seller.headUrl)
					.put("last_time", last));
		}
		list.sort((a, b) -> b.optString("last_time").compareTo(a.optString("last_time")));
		return MallServer.ok().put("items", new JSONArray(list)).put("system_msg_cnt", systemUnread(r.state, me));
	}

	/** The user's system messages, the latest first; reading them marks them read. */
	static JSONObject systemMessages(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : r.state.messages) {
			if (r.user.uuid.equals(m.optString("to"))) {
				list.add(new JSONObject().put("msg_id", m.opt("id")).put("msg_title", m.optString("title"))
						.put("msg_subtitle", m.optString("subtitle")).put("msg_content", m.optString("content"))
						.put("send_time", m.optString("time")));
				m.put("read", 1);
			}
		}
		list.sort((a, b) -> b.optString("send_time").compareTo(a.optString("send_time")));
		return MallServer.ok().put("items", new JSONArray(list));
	}

	static JSONObject suggest(Req r) throws Exception {
		String msg = r.need("msg", "反馈内容不能为空！");
		r.state.suggestions.add(new JSONObject().put("uuid", r.user.uuid).put("msg", msg)
				.put("phone", r.str("phone")).put("qq", r.str("qq")).put("time", now()));
		return MallServer.ok().put("msg", "提交成功");
	}

	// ---- game roles ----

	static JSONObject role(Req r, String game, String id) {
		for (JSONObject o : r.state.roles) {
			if (o.optString("uuid").equals(r.user.uuid) && o.optString("game").equals(game) && o.optString("id").equals(id)) {
				return o;
			}
		}
		throw new MallServer.Fail("角色不存在");
	}

	static void makeDefault(Req r, JSONObject role) throws Exception {
		for (JSONObject o : r.state.roles) {
			if (o.optString("uuid").equals(r.user.uuid) && o.optString("game").equals(role.optString("game"))) {
				o.put("default_role", o == role ? 1 : 0);
			}
		}
	}

	static JSONObject roles(Req r) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject o : r.state.roles) {
			if (o.optString("uuid").equals(r.user.uuid)) {
				items.put(o);
			}
		}
		return MallServer.ok().put("items", items);
	}

	/** json_role: adds a role, or with "id" changes one of the user's roles. */
	static JSONObject saveRole(Req r) throws Exception {
		JSONObject in = r.needObject("json_role", "请填写完整信息", "参数格式错误");
		String game = field(in, "game");
		GameApi.game(r, game);
		if (field(in, "region").length() == 0 || field(in, "server").length() == 0 || field(in, "role").length() == 0) {
			throw new MallServer.Fail("请填写完整信息");
		}
		String id = field(in, "id");
		JSONObject role;
		if (id.length() > 0) {
			role = role(r, game, id);
		} else {
			role = new JSONObject().put("id", "" + r.state.count("role")).put("uuid", r.user.uuid).put("game", game).put("default_role", 0);
			r.state.roles.add(role);
		}
		for (String k : new String[] { "region", "server", "role", "zhiye", "zhenying", "zhongzu", "tianfu", "game_os" }) {
			role.put(k, field(in, k));
		}
		if (field(in, "default_role").equals("1")) {
			makeDefault(r, role);
		}
		return MallServer.ok().put("msg", "保存成功").put("id", role.getString("id"));
	}

	static JSONObject defaultRole(Req r) throws Exception {
		makeDefault(r, role(r, r.str("game"), r.str("id")));
		return MallServer.ok().put("msg", "已设为默认角色");
	}

	static JSONObject removeRole(Req r) throws Exception {
		r.state.roles.remove(role(r, r.str("game"), r.str("id")));
		return MallServer.ok().put("msg", "删除成功");
	}

	// ---- red packets and rebates ----

	/** The user's red packets; an unclaimed one does not show its amount. */
	static JSONObject benefits(Req r) throws Exception {
		JSONArray items = new JSONArray();
		BigDecimal total = BigDecimal.ZERO;
		for (JSONObject b : r.state.benefits) {
			if (!b.optString("to").equals(r.user.uuid)) {
				continue;
			}
			JSONObject item = new JSONObject(b.toString());
			item.remove("to");
			if (b.optInt("state") == 0) {
				item.remove("amount");
			} else {
				total = total.add(new BigDecimal(b.getString("amount")));
			}
			items.put(item);
		}
		return MallServer.ok().put("items", items).put("total_claim", total.setScale(2).toPlainString());
	}

	static JSONObject claimBenefit(Req r) throws Exception {
		String no = r.need("benefit_no", "红包不存在");
		for (JSONObject b : r.state.benefits) {
			if (b.optString("benefit_no").equals(no) && b.optString("to").equals(r.user.uuid)) {
				if (b.optInt("state") != 0) {
					throw new MallServer.Fail("红包已领取");
				}
				BigDecimal amount = new BigDecimal(b.getString("amount"));
				r.state.changeBalance(r.user, amount, "领取红包", "benefit", b.optString("orderno"));
				b.put("state", 1);
				return MallServer.ok().put("msg", "领取成功").put("amount", amount.setScale(2).toPlainString());
			}
		}
		throw new MallServer.Fail("红包不存在");
	}

	static JSONObject rebates(Req r) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject f : r.state.rebates) {
			if (f.optString("uuid").equals(r.user.uuid)) {
				JSONObject item = new JSONObject(f.toString());
				item.remove("uuid");
				items.put(item);
			}
		}
		return MallServer.ok().put("items", items);
	}

	/** Adds the rebate to the balance once, between its start and end days. */
	static JSONObject takeRebate(Req r) throws Exception {
		String id = r.str("fanli_id");
		for (JSONObject f : r.state.rebates) {
			if (f.optString("fanli_id").equals(id) && f.optString("uuid").equals(r.user.uuid)) {
				String today = LocalDate.now().toString();
				if (f.optInt("is_take") == 1) {
					throw new MallServer.Fail("返利已领取");
				}
				if (today.compareTo(f.optString("end_time")) > 0) {
					throw new MallServer.Fail("返利已过期");
				}
				if (today.compareTo(f.optString("start_time")) < 0) {
					throw new MallServer.Fail("返利还未到领取时间");
				}
				r.state.changeBalance(r.user, new BigDecimal(f.getString("fanli_amount")), "第" + f.optInt("sn") + "次返利", "fanli", f.optString("orderno"));
				f.put("is_take", 1);
				return MallServer.ok().put("msg", "领取成功，返利已存入余额");
			}
		}
		throw new MallServer.Fail("返利不存在");
	}

	// ---- coins ----

	/**
	 * A coin of the seed's "coins": id, bid (name), logo_url, price (yuan a coin), qty (draws a
	 * day), each_price (coins a draw), open_time (HH:mm, daily) and end_date (yyyy-MM-dd).
	 * States: 1 open, 3 ended, 4 not open yet today (surplus_second to go), 5 today's draws gone.
	 */
	static int coinState(Req r, JSONObject c, JSONObject out) throws Exception {
		LocalDate today = LocalDate.now();
		if (today.toString().compareTo(c.getString("end_date")) > 0) {
			return 3;
		}
		LocalTime open = LocalTime.parse(c.getString("open_time"));
		if (LocalTime.now().isBefore(open)) {
			out.put("surplus_second", java.time.Duration.between(LocalTime.now(), open).getSeconds());
			return 4;
		}
		return draws(r.state, c.getString("id"), null, today.toString()) >= c.getInt("qty") ? 5 : 1;
	}

	static int draws(State s, String coin, String uuid, String day) {
		int n = 0;
		for (JSONObject d : s.coinDraws) {
			if ((coin == null || d.optString("coin").equals(coin)) && (uuid == null || d.optString("uuid").equals(uuid))
					&& (day == null || d.optString("day").equals(day))) {
				n++;
			}
		}
		return n;
	}

	/** every_qty: how many draws were made today. */
	static JSONObject coins(Req r) throws Exception {
		JSONArray coins = r.state.seed.getJSONArray("coins");
		JSONArray items = new JSONArray();
		for (int i = 0; i < coins.length(); i++) {
			JSONObject c = coins.getJSONObject(i);
			JSONObject item = new JSONObject().put("id", c.getString("id")).put("bid", c.getString("bid"))
					.put("logo_url", c.getString("logo_url")).put("price", c.getString("price")).put("qty", c.getInt("qty"))
					.put("each_price", c.getString("each_price")).put("surplus_second", 0);
			items.put(item.put("state", coinState(r, c, item)));
		}
		return MallServer.ok().put("items", items).put("every_qty", draws(r.state, null, null, LocalDate.now().toString()));
	}

	static JSONObject coin(Req r, String id) throws Exception {
		JSONObject c = State.byKey(r.state.seed.getJSONArray("coins"), "id", id);
		if (c == null) {
			throw new MallServer.Fail("活动不存在");
		}
		return c;
	}

	/** One draw a coin a day for each user. */
	static JSONObject drawCoin(Req r) throws Exception {
		JSONObject c = coin(r, r.str("id"));
		String today = LocalDate.now().toString();
		int state = coinState(r, c, new JSONObject());
		if (state != 1) {
			throw new MallServer.Fail(state == 3 ? "活动已结束" : state == 4 ? "还未开抢" : "今日已抢完，明日再来");
		}
		if (draws(r.state, c.getString("id"), r.user.uuid, today) > 0) {
			throw new MallServer.Fail("今日已领取，明日再来");
		}
		r.state.coinDraws.add(new JSONObject().put("coin", c.getString("id")).put("uuid", r.user.uuid).put("day", today));
		return MallServer.ok().put("msg", "领取成功");
	}

	/** The coins the user drew, by coin: logo, title, gold (how many). */
	static JSONObject wallet(Req r) throws Exception {
		JSONArray coins = r.state.seed.getJSONArray("coins");
		JSONArray items = new JSONArray();
		for (int i = 0; i < coins.length(); i++) {
			JSONObject c = coins.getJSONObject(i);
			int n = draws(r.state, c.getString("id"), r.user.uuid, null);
			if (n > 0) {
				items.put(new JSONObject().put("logo", c.getString("logo_url")).put("title", c.getString("bid"))
						.put("gold", new BigDecimal(c.getString("each_price")).multiply(new BigDecimal(n)).toPlainString()));
			}
		}
		return MallServer.ok().put("items", items);
	}

	// ---- one-to-one service and its lottery ticket ----

	/** The user's own order as buyer. */
	static JSONObject myOrder(Req r) throws Exception {
		JSONObject o = r.state.order(r.need("orderno", "订单不存在"));
		if (!o.optString("buyer_uuid").equals(r.user.uuid)) {
			throw new MallServer.Fail("订单不存在");
		}
		return o;
	}

	/** Each user has one customer-service contact of the seed's "kefu" list. */
	static JSONObject kefu(Req r) throws Exception {
		JSONArray list = r.state.seed.getJSONArray("kefu");
		JSONObject k = list.getJSONObject(r.user.uid % list.length());
		return MallServer.ok().put("kefu_qq", k.getString("qq")).put("kefu_weixin", k.getString("weixin"));
	}

	static JSONObject buyerContact(Req r) throws Exception {
		JSONObject o = myOrder(r);
		o.put("kefu_im", r.need("kefu_im", "请选择客服微信或QQ")).put("buyer_im", r.need("buyer_im", "请输入您的QQ号或微信号"));
		return MallServer.ok().put("msg", "提交成功");
	}

	/** A paid boosting order brings one lottery ticket, offered with a random pick until claimed. */
	static JSONObject fuli(Req r) throws Exception {
		JSONObject o = myOrder(r);
		JSONArray items = new JSONArray();
		if (o.optInt("sale_type") == 1 && !o.optString("state").matches("wait_pay|cancelled") && !o.has("caipiao")) {
			Random random = new Random();
			TreeSet<Integer> reds = new TreeSet<Integer>();
			while (reds.size() < 6) {
				reds.add(random.nextInt(33) + 1);
			}
			StringBuilder sb = new StringBuilder();
			for (Integer n : reds) {
				sb.append(sb.length() > 0 ? "," : "").append(n);
			}
			items.put(new JSONObject().put("type", "caipiao").put("msg", sb + " | " + (random.nextInt(16) + 1))
					.put("msg2", LOTTERY + "第" + issue() + "期 一注"));
		}
		return MallServer.ok().put("items", items);
	}

	/** The draw after today: three a week, numbered within the year. */
	static String issue() {
		LocalDate d = LocalDate.now();
		return d.getYear() + String.format("%03d", (d.getDayOfYear() - 1) * 3 / 7 + 1);
	}

	/** caipiao: six different red balls 1-33, then " | " and one blue ball 1-16. */
	static JSONObject addFuli(Req r) throws Exception {
		JSONObject o = myOrder(r);
		if (o.has("caipiao")) {
			throw new MallServer.Fail("福利已领取");
		}
		if (o.optInt("sale_type") != 1 || o.optString("state").matches("wait_pay|cancelled")) {
			throw new MallServer.Fail("该订单没有福利");
		}
		String number = r.str("caipiao");
		String[] parts = number.split("\\s*\\|\\s*");
		TreeSet<Integer> reds = new TreeSet<Integer>();
		boolean ok = parts.length == 2 && parts[1].matches("\\d{1,2}") && Integer.parseInt(parts[1]) >= 1 && Integer.parseInt(parts[1]) <= 16;
		for (String s : ok ? parts[0].split(",") : new String[0]) {
			ok &= s.trim().matches("\\d{1,2}") && Integer.parseInt(s.trim()) >= 1 && Integer.parseInt(s.trim()) <= 33 && reds.add(Integer.parseInt(s.trim()));
		}
		if (!ok || reds.size() != 6) {
			throw new MallServer.Fail("彩票号码不正确");
		}
		o.put("caipiao", number).put("caipiao_qi", "第" + issue() + "期").put("caipiao_type", LOTTERY);
		return MallServer.ok().put("msg", "领取成功");
	}

	static JSONObject lotteries(Req r) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject o : r.state.orders) {
			if (o.optString("buyer_uuid").equals(r.user.uuid) && o.has("caipiao")) {
				items.put(new JSONObject().put("caipiao_type", o.getString("caipiao_type"))
						.put("caipiao_qi", o.getString("caipiao_qi")).put("caipiao", o.getString("caipiao")));
			}
		}
		return MallServer.ok().put("items", items);
	}
}
