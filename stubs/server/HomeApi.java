// Stand-in for the app's marketplace server (stubs/server): the main screen — app config, gift
// bags, banners, promotions, market prices, seckill, recent orders, QQ groups, game catalog, help.
//
// user/user_tips2 answers "ordertips" with these keys (ints), counted from State.orders and
// State.messages for the session user:
//   messages               unread messages: State.messages with "to" = user uuid and State.orderMessages
//                          with "receive_uuid" = user uuid, "read" = 0
//   buyer_wait_pay         buyer, state wait_pay
//   buyer_wait_take        buyer, state wait_accept or wait_deliver (seller has not delivered yet)
//   buyer_receiving        buyer, state receiving
//   buyer_confirm          buyer, state wait_confirm
//   buyer_evaluate         buyer, state finished and buyer_evaluated = 0
//   buyer_refund           buyer, state refunding or refund_pending
//   seller_wait_accept     seller, state wait_accept
//   seller_wait_deliver    seller, state wait_deliver
//   seller_confirm         seller, state wait_confirm
//   seller_refund          seller, state refunding
//   seller_refund_pending  seller, state refund_pending
//   seller_completed       seller, state finished
// An order is a JSONObject with "buyer_uuid", "seller_uuid", "state" (one of the states above, or
// cancelled) and "buyer_evaluated".
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.TreeSet;

public class HomeApi {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	static void install() {
		MallServer.register("config/get_app_config", false, HomeApi::appConfig);
		MallServer.register("mall/mall_fuli2", false, HomeApi::fuli);
		MallServer.register("Mall/click_update", false, r -> MallServer.ok().put("count", r.state.count("click_update")));
		MallServer.registerFile("/json/home/v105/promotion.json", HomeApi::promotion);
		MallServer.registerFile("/json/home/v105/banner.json", HomeApi::banner);
		MallServer.registerFile("/help/", HomeApi::help);
		MallServer.register("MarketPrice/get_support_games", false, HomeApi::supportGames);
		MallServer.register("MarketPrice/get_gold_market_price", false, HomeApi::goldPrice);
		MallServer.register("MarketPrice/get_glory_market_price", false, r -> rankPrice(r, "glory"));
		MallServer.register("MarketPrice/get_lol_market_price", false, r -> rankPrice(r, "lol"));
		MallServer.register("MarketPrice/get_weekly_price_info", false, HomeApi::weekly);
		MallServer.register("Huodong/query_miaosha_state", false, r -> activity(r, "miaosha"));
		MallServer.register("Huodong/query_tuangou_state", false, r -> activity(r, "tuangou"));
		MallServer.register("Huodong/list_miaosha_products", false, HomeApi::miaoshaProducts);
		MallServer.register("home/get_recent_orders_by_home", false, HomeApi::recentOrders);
		MallServer.register("appqq/get_kefu_qq_group", false, r -> qqGroup(r, "kefu"));
		MallServer.register("appqq/get_buyer_qq_group", false, r -> qqGroup(r, "buyer"));
		MallServer.register("appqq/get_open_qq_group", false, r -> qqGroup(r, r.need("type", "类型错误")));
		MallServer.register("home/get_game_all_sale_type", false, HomeApi::saleTypes);
		MallServer.register("home/get_game_category", false, HomeApi::categories);
		MallServer.register("common/get_game_zhibo_items", true, HomeApi::zhibo);
		MallServer.register("applog/log_exit_view_product", false, HomeApi::logExitView);
		MallServer.register("user/user_tips2", true, HomeApi::userTips);
	}

	static JSONObject appConfig(Req r) throws Exception {
		JSONObject c = r.state.seed.getJSONObject("config");
		return MallServer.ok().put("update", c.getJSONObject("update")).put("dialogs", c.getJSONObject("dialogs"));
	}

	/** The new-user gift bags as gift items. */
	static JSONObject fuli(Req r) throws Exception {
		JSONArray bags = r.state.seed.getJSONArray("gift_bags");
		JSONArray items = new JSONArray();
		for (int i = 0; i < bags.length(); i++) {
			JSONObject b = bags.getJSONObject(i);
			items.put(new JSONObject().put("msg", b.getInt("discount") + "元代金券")
					.put("msg2", "满" + b.getInt("use_condition") + "元可用"));
		}
		return MallServer.ok().put("items", items);
	}

	static JSONObject promotion(Req r) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray ps = r.state.seed.getJSONArray("promotions");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			list.put(new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"))
					.put("max_count", p.getInt("max_count")).put("image", p.getString("image"))
					.put("click_url", p.getString("click_url")));
		}
		return MallServer.ok().put("promotion", list);
	}

	/** Banners grouped by type, each group {type, datas[]}. */
	static JSONObject banner(Req r) throws Exception {
		JSONArray groups = new JSONArray();
		JSONArray bs = r.state.seed.getJSONArray("banners");
		for (int i = 0; i < bs.length(); i++) {
			JSONObject b = bs.getJSONObject(i);
			JSONObject group = null;
			for (int g = 0; g < groups.length(); g++) {
				if (groups.getJSONObject(g).getString("type").equals(b.getString("type"))) {
					group = groups.getJSONObject(g);
				}
			}
			if (group == null) {
				group = new JSONObject().put("type", b.getString("type")).put("datas", new JSONArray());
				groups.put(group);
			}
			group.getJSONArray("datas").put(new JSONObject().put("title", b.getString("title"))
					.put("click_url", b.getString("click_url")).put("image", b.getString("image"))
					.put("param", b.optString("param")).put("open_inside", b.optInt("open_inside")));
		}
		return MallServer.ok().put("banner", groups);
	}

	/** /help/<name>.json from the seed's help files; their txt articles are State.texts. */
	static JSONObject help(Req r) throws Exception {
		JSONObject h = r.state.seed.getJSONObject("help").optJSONObject(r.path.substring("/help/".length()));
		if (h == null) {
			return null;
		}
		return MallServer.ok().put("folder", h.getString("folder")).put("groups", h.getJSONArray("groups"));
	}

	// ---- games and prices ----

	static JSONObject supportGames(Req r) throws Exception {
		JSONArray games = r.state.seed.getJSONArray("games");
		JSONObject gold = r.state.seed.getJSONObject("gold_prices");
		JSONObject dd = r.state.seed.getJSONObject("rank_prices");
		JSONArray goldList = new JSONArray(), ddList = new JSONArray();
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			JSONObject item = new JSONObject().put("name", g.getString("name")).put("game", g.getString("game"))
					.put("game_category", g.getInt("game_category"));
			if (gold.has(g.getString("game"))) {
				goldList.put(item);
			}
			if (dd.has(g.getString("game"))) {
				ddList.put(item);
			}
		}
		return MallServer.ok().put("gold", goldList).put("dd", ddList);
	}

	/** Price history arrays run oldest first; the last entry is yesterday. */
	static LocalDate dayOf(int index, int count) {
		return LocalDate.now().minusDays(count - index);
	}

	static LocalDate fromDate(Req r) {
		String s = r.str("from_date");
		if (s.length() == 0) {
			return LocalDate.now().minusDays(7);
		}
		try {
			return LocalDate.parse(s, DAY);
		} catch (Exception e) {
			throw new MallServer.Fail("日期格式错误");
		}
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** Average of every sample of day i over the given regions. */
	static double goldAverage(JSONObject prices, Iterable<String> regions, int day) throws Exception {
		double sum = 0;
		int n = 0;
		for (String region : regions) {
			JSONArray samples = prices.getJSONArray(region).getJSONArray(day);
			for (int k = 0; k < samples.length(); k++) {
				sum += samples.getDouble(k);
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	static TreeSet<String> keys(JSONObject o) {
		TreeSet<String> set = new TreeSet<String>();
		for (Iterator<String> it = o.keys(); it.hasNext(); ) {
			set.add(it.next());
		}
		return set;
	}

	static JSONObject goldPrice(Req r) throws Exception {
		JSONObject g = GameApi.game(r);
		JSONObject prices = r.state.seed.getJSONObject("gold_prices").optJSONObject(g.getString("game"));
		if (prices == null) {
			throw new MallServer.Fail("该游戏暂无价格数据");
		}
		String region = r.str("region");
		TreeSet<String> regions = keys(prices);
		if (region.length() > 0) {
			if (!prices.has(region)) {
				throw new MallServer.Fail("该区暂无价格数据");
			}
			regions.clear();
			regions.add(region);
		}
		LocalDate from = fromDate(r);
		int days = prices.getJSONArray(regions.first()).length();
		JSONArray items = new JSONArray();
		for (int i = 0; i < days; i++) {
			if (!dayOf(i, days).isBefore(from)) {
				items.put(new JSONObject().put("date", dayOf(i, days).format(DAY))
						.put("avg_price", round2(goldAverage(prices, regions, i)))
						.put("unit_name", g.getString("unit_name") + "/元"));
			}
		}
		return MallServer.ok().put("items", items);
	}

	/** Index of a rank name; "" gives def. */
	static int rank(JSONArray ranks, String name, int def) throws Exception {
		if (name.length() == 0) {
			return def;
		}
		for (int i = 0; i < ranks.length(); i++) {
			if (ranks.getString(i).equals(name)) {
				return i;
			}
		}
		throw new MallServer.Fail("段位不存在：" + name);
	}

	/** Price of boosting from rank s to rank t on day i: the sum of the steps between them. */
	static double rangePrice(JSONArray steps, int day, int s, int t) throws Exception {
		double sum = 0;
		for (int k = s; k < t; k++) {
			sum += steps.getJSONArray(day).getDouble(k);
		}
		return sum;
	}

	static JSONObject rankPrice(Req r, String code) throws Exception {
		JSONArray ranks = GameApi.game(r, code).getJSONArray("ranks");
		int s = rank(ranks, r.str("start_duanwei"), 0);
		int t = rank(ranks, r.str("target_duanwei"), ranks.length() - 1);
		if (t <= s) {
			throw new MallServer.Fail("目标段位必须高于起始段位");
		}
		JSONArray steps = r.state.seed.getJSONObject("rank_prices").getJSONArray(code);
		LocalDate from = fromDate(r);
		JSONArray items = new JSONArray();
		for (int i = 0; i < steps.length(); i++) {
			if (!dayOf(i, steps.length()).isBefore(from)) {
				items.put(new JSONObject().put("date", dayOf(i, steps.length()).format(DAY))
						.put("avg_price", round2(rangePrice(steps, i, s, t))));
			}
		}
		return MallServer.ok().put("items", items);
	}

	/** The last 7 days: boosting ranges for glory/lol, gold per region with stock for dnf/wow. */
	static JSONObject weekly(Req r) throws Exception {
		JSONObject ret = MallServer.ok();
		JSONObject weekly = r.state.seed.getJSONObject("weekly");
		for (String code : new String[] { "glory", "lol" }) {
			JSONArray ranks = GameApi.game(r, code).getJSONArray("ranks");
			JSONArray steps = r.state.seed.getJSONObject("rank_prices").getJSONArray(code);
			JSONArray list = new JSONArray();
			JSONArray ws = weekly.getJSONArray(code);
			for (int w = 0; w < ws.length(); w++) {
				JSONObject o = ws.getJSONObject(w);
				int s = rank(ranks, o.getString("from"), 0), t = rank(ranks, o.getString("to"), 0);
				double sum = 0;
				for (int i = steps.length() - 7; i < steps.length(); i++) {
					sum += rangePrice(steps, i, s, t);
				}
				list.put(new JSONObject().put("title", o.getString("from") + "-" + o.getString("to"))
						.put("icon", o.getString("icon")).put("price", round2(sum / 7))
						.put("ref_taobao_price", o.getDouble("ref_taobao_price")));
			}
			ret.put(code, list);
		}
		for (String code : new String[] { "dnf", "wow" }) {
			JSONObject g = GameApi.game(r, code);
			JSONObject prices = r.state.seed.getJSONObject("gold_prices").getJSONObject(code);
			JSONArray regions = g.getJSONArray("regions");
			JSONArray list = new JSONArray();
			for (int k = 0; k < regions.length(); k++) {
				String region = regions.getString(k);
				if (!prices.has(region)) {
					continue;
				}
				int days = prices.getJSONArray(region).length();
				double sum = 0;
				for (int i = days - 7; i < days; i++) {
					sum += goldAverage(prices, java.util.Collections.singleton(region), i);
				}
				long stock = 0;
				for (JSONObject goods : r.state.goods) {
					if (goods.getString("game").equals(code) && goods.getInt("sale_type") == 0 && !goods.has("sgno")
							&& goods.optString("seller_region").equals(region)) {
						stock += goods.getLong("stock");
					}
				}
				list.put(new JSONObject().put("region", region).put("unit_name", g.getString("unit_name"))
						.put("stock", stock).put("equiv_price", round2(sum / 7)));
			}
			ret.put(code, list);
		}
		return ret;
	}

	// ---- activities ----

	static JSONObject activity(Req r, String name) throws Exception {
		JSONObject a = r.state.seed.getJSONObject(name);
		if (a.optInt("active") != 1) {
			throw new MallServer.Fail("活动未开始");
		}
		return MallServer.ok().put("display_times", a.optJSONArray("display_times"));
	}

	static JSONObject miaoshaProducts(Req r) throws Exception {
		activity(r, "miaosha");
		String time = r.str("display_time");
		int max = r.getInt("max_count", Integer.MAX_VALUE);
		JSONArray ps = r.state.seed.getJSONObject("miaosha").getJSONArray("products");
		JSONArray items = new JSONArray();
		for (int i = 0; i < ps.length() && items.length() < max; i++) {
			JSONObject p = ps.getJSONObject(i);
			if (p.optInt("stock") <= 0 || (time.length() > 0 && !time.equals(p.optString("display_time")))) {
				continue;
			}
			JSONObject item = GoodsApi.actionItem(r, p);
			double price = Double.parseDouble(p.getString("unit_price"));
			// Gold: units per yuan; anything else: the price itself.
			item.put("equiv_price", p.getInt("sale_type") == 0 ? round2(Double.parseDouble(p.getString("unit_qty")) / price) : price);
			items.put(item);
		}
		return MallServer.ok().put("items", items);
	}

	static String maskPhone(String phone) {
		return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	static String ago(int minutes) {
		return minutes < 60 ? minutes + "分钟前" : (minutes / 60) + "小时前";
	}

	/** Tickers: purchases (items), finished boosting (items_dd_finish), item trades (items_wp). */
	static JSONObject recentOrders(Req r) throws Exception {
		JSONArray items = new JSONArray(), dd = new JSONArray(), wp = new JSONArray();
		JSONArray os = r.state.seed.getJSONArray("recent_orders");
		for (int i = 0; i < os.length(); i++) {
			JSONObject o = os.getJSONObject(i);
			String gameName = GameApi.game(r, o.getString("game")).getString("name");
			String who = maskPhone(o.getString("phone"));
			String type = o.getString("type");
			JSONObject t = new JSONObject();
			if (type.equals("dd")) {
				t.put("title", gameName + " " + o.getString("detail") + " 代练完成").put("sub_title", who + " " + ago(o.getInt("minutes")));
				dd.put(t);
			} else {
				t.put("title", who + " 购买了 " + gameName + " " + o.getString("detail")).put("sub_title", ago(o.getInt("minutes")));
				(type.equals("wp") ? wp : items).put(t);
			}
		}
		return MallServer.ok().put("items", items).put("items_dd_finish", dd).put("items_wp", wp);
	}

	static JSONObject qqGroup(Req r, String type) throws Exception {
		JSONObject g = r.state.seed.getJSONObject("qq_groups").optJSONObject(type);
		if (g == null) {
			throw new MallServer.Fail("类型错误");
		}
		return MallServer.ok().put("qq_group", g.getString("qq_group")).put("msg_title", g.getString("msg_title"))
				.put("msg_content", g.getString("msg_content")).put("qq_url", g.getString("qq_url"));
	}

	// ---- game catalog ----

	static JSONObject saleTypes(Req r) throws Exception {
		JSONArray cats = GameApi.game(r).getJSONArray("categories");
		TreeSet<Integer> types = new TreeSet<Integer>();
		for (int i = 0; i < cats.length(); i++) {
			types.add(cats.getJSONObject(i).getInt("sale_type"));
		}
		StringBuilder sb = new StringBuilder();
		for (Integer t : types) {
			sb.append(sb.length() > 0 ? "," : "").append(t);
		}
		return MallServer.ok().put("sale_types", sb.toString());
	}

	/** The game's categories of one sale type, with the count of goods on sale in each. */
	static JSONObject categories(Req r) throws Exception {
		String code = r.need("game", "请选择游戏");
		JSONArray cats = GameApi.game(r, code).getJSONArray("categories");
		int saleType = r.getInt("sale_type", -1);
		JSONArray items = new JSONArray();
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			if (c.getInt("sale_type") != saleType) {
				continue;
			}
			int count = 0;
			for (JSONObject goods : r.state.goods) {
				if (goods.getString("game").equals(code) && goods.getString("category").equals(c.getString("category"))
						&& goods.optLong("stock") > 0) {
					count++;
				}
			}
			items.put(new JSONObject().put("game", code).put("category", c.getString("category"))
					.put("title", c.getString("title")).put("product_count", count));
		}
		return MallServer.ok().put("items", items);
	}

	static JSONObject zhibo(Req r) throws Exception {
		JSONObject z = GameApi.game(r).optJSONObject("zhibo");
		if (z == null) {
			throw new MallServer.Fail("暂无直播");
		}
		return MallServer.ok().put("title", z.getString("title")).put("items", z.getJSONArray("items"));
	}

	static JSONObject logExitView(Req r) throws Exception {
		r.state.logs.add(new JSONObject().put("event", "exit_view_product").put("game", r.str("game"))
				.put("sale_type", r.str("sale_type")).put("stay_time", r.str("stay_time"))
				.put("page_name", r.str("page_name")).put("uuid", r.user == null ? "" : r.user.uuid));
		return MallServer.ok();
	}

	// ---- badges ----

	static JSONObject userTips(Req r) throws Exception {
		String me = r.user.uuid;
		String[] keys = { "buyer_wait_pay", "buyer_wait_take", "buyer_receiving", "buyer_confirm", "buyer_evaluate",
				"buyer_refund", "seller_wait_accept", "seller_wait_deliver", "seller_confirm", "seller_refund",
				"seller_refund_pending", "seller_completed" };
		JSONObject tips = new JSONObject();
		for (String k : keys) {
			tips.put(k, 0);
		}
		for (JSONObject o : r.state.orders) {
			String st = o.optString("state");
			if (me.equals(o.optString("buyer_uuid"))) {
				String k = st.equals("wait_pay") ? "buyer_wait_pay"
						: st.equals("wait_accept") || st.equals("wait_deliver") ? "buyer_wait_take"
						: st.equals("receiving") ? "buyer_receiving"
						: st.equals("wait_confirm") ? "buyer_confirm"
						: st.equals("finished") && o.optInt("buyer_evaluated") == 0 ? "buyer_evaluate"
						: st.equals("refunding") || st.equals("refund_pending") ? "buyer_refund" : null;
				if (k != null) {
					tips.put(k, tips.getInt(k) + 1);
				}
			}
			if (me.equals(o.optString("seller_uuid"))) {
				String k = st.equals("wait_accept") ? "seller_wait_accept"
						: st.equals("wait_deliver") ? "seller_wait_deliver"
						: st.equals("wait_confirm") ? "seller_confirm"
						: st.equals("refunding") ? "seller_refund"
						: st.equals("refund_pending") ? "seller_refund_pending"
						: st.equals("finished") ? "seller_completed" : null;
				if (k != null) {
					tips.put(k, tips.getInt(k) + 1);
				}
			}
		}
		tips.put("messages", CentreApi.unread(r.state, me));
		return MallServer.ok().put("ordertips", tips);
	}
}
