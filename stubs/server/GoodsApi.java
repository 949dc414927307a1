// Stand-in for the app's marketplace server (stubs/server): browsing — goods lists and details,
// regions and servers, sub-categories, least amounts, boosting (DD) lists, packages and matches,
// peripherals, flash sale and group buy, first-charge accounts, online (H5) games.
//
// State.goods holds the goods as JSONObjects under the app's own reply names: dbno, game,
// category, sale_type (0 gold, 1 boosting, 2 item, 3 account, 4 top-up, 5 points, 6 first-charge),
// title, price, unit_name, stock, min_qty, max_qty, seller_uuid, seller, seller_region,
// seller_server, seller_game_os, seller_zhenying, delivery_minutes, sold_count, content, pics[],
// discounts[{threshold, reduction}], deposits[{deposit, price, consume_gold}]; gold and points add
// ratio (units per yuan) and unit_price (the least amount in yuan); top-up adds sub_category_id;
// boosting adds deal_type 1, finish (hours), require, promise, sub_category_id, extras[] (add-ons)
// and dditems[{pid, pid_title, price, finish, minqty, maxqty}] (the package's priced steps).
// A gold buy-back listing (收购, a category whose buy_func is ShougouJB) is posted by a buyer
// (seller_uuid, seller) and adds sgno, sg_done_qty (bought so far), sg_max_once (most an order),
// sg_max_qty (most in all), sg_min_qty (least an order) and buyer_role (the role that receives the
// gold); its stock is what it still buys (BuyApi's shougou/create_order).
// Flash-sale and group-buy products are seed.miaosha.products and seed.tuangou.products,
// peripherals seed.zhoubian.products (by pp_id); find() looks a dbno up in all of them.
package server;

import com.telralor.game.account.crypto.PasswordEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoodsApi {

	static void install() {
		MallServer.register("product/list_products", false, GoodsApi::listProducts);
		MallServer.register("product/get_product_param", false, GoodsApi::productParam);
		MallServer.register("product/get_product_pics", false, r -> MallServer.ok().put("pics", opt(find(r), "pics")));
		MallServer.register("dd/extra_dd_list", false, r -> MallServer.ok().put("items", opt(find(r), "extras")));
		MallServer.register("jinbi/get_min_buy", false, GoodsApi::minBuy);
		MallServer.register("dianshu/get_min_buy", false, GoodsApi::minBuy);
		MallServer.register("dd/get_min_buy", false, GoodsApi::ddMinBuy);
		MallServer.register("home/get_game_region", false, GoodsApi::gameRegions);
		MallServer.register("home/get_game_server", false, GoodsApi::gameServers);
		MallServer.register("home/get_sub_category", false, GoodsApi::subCategories);
		MallServer.register("PlacingOrder/dd_list", false, GoodsApi::ddList);
		MallServer.register("PlacingOrder/get_match_groups", false, r -> MallServer.ok().put("groups", opt(category(r), "match_groups")));
		MallServer.register("PlacingOrder/get_match_detail", false, GoodsApi::matchDetail);
		MallServer.register("custom/get_match_detail", false, GoodsApi::customMatchDetail);
		MallServer.register("Order/get_create_mode", false, r -> MallServer.ok().put("mode", r.state.seed.optInt("order_create_mode")));
		MallServer.registerFile("/json/home/v105/home5_zhoubian.json", GoodsApi::zhoubianTabs);
		MallServer.register("zhoubian/buy_zhoubian_list", false, GoodsApi::zhoubianList);
		MallServer.register("zhoubian/detail", false, GoodsApi::zhoubianDetail);
		MallServer.register("Huodong/get_miaosha_time_info", false, GoodsApi::miaoshaTimes);
		MallServer.register("Huodong/list_tuangou_products", false, GoodsApi::tuangouProducts);
		MallServer.register("Shouchonghao/get_shouchonghao_games", false, GoodsApi::firstChargeGames);
		MallServer.register("Shouchonghao/list_kinds_of_game", false, GoodsApi::firstChargeKinds);
		MallServer.register("Product_games/list_4399_games", false, GoodsApi::h5Games);
		MallServer.register("Product_games/click_game", false, GoodsApi::clickH5Game);
	}

	// ---- lookups ----

	/** The goods, flash-sale or group-buy product with this dbno, or null. */
	public static JSONObject find(State s, String dbno) throws Exception {
		for (JSONObject g : s.goods) {
			if (g.getString("dbno").equals(dbno)) {
				return g;
			}
		}
		for (String activity : new String[] { "miaosha", "tuangou" }) {
			JSONObject p = State.byKey(s.seed.getJSONObject(activity).optJSONArray("products"), "dbno", dbno);
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/** The goods named by the request's dbno, or a refusal. */
	static JSONObject find(Req r) throws Exception {
		JSONObject g = find(r.state, r.need("dbno", "商品编号不能为空"));
		if (g == null) {
			throw new MallServer.Fail("商品不存在");
		}
		return g;
	}

	/** The peripheral with this pp_id, or null. */
	public static JSONObject peripheral(State s, String ppId) throws Exception {
		return State.byKey(s.seed.getJSONObject("zhoubian").getJSONArray("products"), "pp_id", ppId);
	}

	/** The category named by game and category, searched in the game's categories and their groups. */
	static JSONObject category(Req r) throws Exception {
		JSONObject c = category(GameApi.game(r).getJSONArray("categories"), r.str("category"));
		if (c == null) {
			throw new MallServer.Fail("分类不存在");
		}
		return c;
	}

	private static JSONObject category(JSONArray cats, String code) throws Exception {
		for (int i = 0; cats != null && i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			if (c.getString("category").equals(code)) {
				return c;
			}
			JSONArray groups = c.optJSONArray("groups");
			for (int k = 0; groups != null && k < groups.length(); k++) {
				JSONObject found = category(groups.getJSONObject(k).getJSONArray("items"), code);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static JSONArray opt(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** Puts every field of from into to. */
	static JSONObject copy(JSONObject from, JSONObject to) throws Exception {
		for (java.util.Iterator<String> it = from.keys(); it.hasNext(); ) {
			String k = it.next();
			to.put(k, from.get(k));
		}
		return to;
	}

	/** The goods of the request's game and category that are in stock and match its seller filters. */
	static List<JSONObject> goods(Req r) throws Exception {
		String game = r.need("game", "请选择游戏");
		String category = r.need("category", "请选择分类");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : r.state.goods) {
			if (g.getString("game").equals(game) && g.getString("category").equals(category) && g.getLong("stock") > 0
					&& matches(r, g, "seller_region") && matches(r, g, "seller_server")
					&& matches(r, g, "seller_zhenying") && matches(r, g, "seller_game_os")
					&& matches(r, g, "sub_category_id")) {
				out.add(g);
			}
		}
		return out;
	}

	/** An empty filter, or goods that leave the field empty (any), match. */
	static boolean matches(Req r, JSONObject g, String key) {
		String want = r.str(key);
		String have = g.optString(key);
		return want.length() == 0 || have.length() == 0 || want.equals(have);
	}

	static int credit(Req r, JSONObject g) {
		State.User u = r.state.findUuid(g.optString("seller_uuid"));
		return u == null ? 0 : u.credit;
	}

	/** sorttype 1 sales, 2 price, 3 delivery time, 4 seller credit; anything else keeps the seed order. */
	static void sort(Req r, List<JSONObject> list) {
		Comparator<JSONObject> c;
		switch (r.str("sorttype")) {
		case "1":
			c = Comparator.comparingLong((JSONObject g) -> -g.optLong("sold_count"));
			break;
		case "2":
			c = Comparator.comparingDouble((JSONObject g) -> g.optDouble("price"));
			break;
		case "3":
			c = Comparator.comparingInt((JSONObject g) -> g.optInt("delivery_minutes"));
			break;
		case "4":
			c = Comparator.comparingInt((JSONObject g) -> -credit(r, g));
			break;
		default:
			return;
		}
		list.sort(c);
	}

	/** A goods as a list row: its fields, the seller's credit and whether it has add-ons (is_extra_dd). */
	static JSONObject row(Req r, JSONObject g) throws Exception {
		JSONObject o = new JSONObject(g.toString());
		o.remove("extras");
		o.remove("deposits");
		return o.put("seller_credit", credit(r, g)).put("is_extra_dd", opt(g, "extras").length() > 0 ? 1 : 0);
	}

	// ---- goods lists and details ----

	/** Gold, points, top-up, item and account goods, filtered by the search panel's values and sorted. */
	static JSONObject listProducts(Req r) throws Exception {
		double qty = num(r, "user_buy_qty"), amount = num(r, "user_buy_amount");
		double min = num(r, "min_price"), max = num(r, "max_price");
		String search = r.str("search");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : goods(r)) {
			double price = g.getDouble("price");
			boolean gold = g.has("ratio");
			if ((qty > 0 && gold && (qty < g.getDouble("min_qty") || qty > g.getDouble("stock")))
					|| (amount > 0 && gold && (amount < g.getDouble("unit_price") || amount * g.getDouble("ratio") > g.getDouble("stock")))
					|| (min > 0 && price < min) || (max > 0 && price > max)
					|| (search.length() > 0 && !g.getString("title").contains(search))) {
				continue;
			}
			list.add(g);
		}
		sort(r, list);
		JSONArray items = new JSONArray();
		for (JSONObject g : list) {
			items.put(row(r, g));
		}
		return MallServer.ok().put("items", items);
	}

	static double num(Req r, String name) {
		try {
			return Double.parseDouble(r.str(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JSONObject productParam(Req r) throws Exception {
		JSONObject g = find(r);
		return MallServer.ok().put("discounts", opt(g, "discounts")).put("deposits", opt(g, "deposits"));
	}

	/** The least amount (yuan) and quantity among the matching gold or points goods. */
	static JSONObject minBuy(Req r) throws Exception {
		List<JSONObject> list = goods(r);
		if (list.isEmpty()) {
			throw new MallServer.Fail("该区服暂无商品");
		}
		double amount = Double.MAX_VALUE, qty = Double.MAX_VALUE;
		for (JSONObject g : list) {
			amount = Math.min(amount, g.getDouble("unit_price"));
			qty = Math.min(qty, g.getDouble("min_qty"));
		}
		return MallServer.ok().put("min_buy_amount", HomeApi.round2(amount)).put("min_amount_unitname", "元")
				.put("min_buy_qty", HomeApi.round2(qty)).put("min_qty_unitname", list.get(0).optString("unit_name"));
	}

	/** The least quantity of the step pid among the boosting goods that offer it. */
	static JSONObject ddMinBuy(Req r) throws Exception {
		String pid = r.need("pid", "请选择段位");
		int least = Integer.MAX_VALUE;
		for (JSONObject g : goods(r)) {
			JSONObject item = dditem(g, pid);
			if (item != null) {
				least = Math.min(least, item.optInt("minqty", 1));
			}
		}
		if (least == Integer.MAX_VALUE) {
			throw new MallServer.Fail("暂无可接单的商家");
		}
		return MallServer.ok().put("min_buy_qty", least);
	}

	// ---- regions, servers, sub-categories ----

	static final String[] OS_NAMES = { "安卓系统", "苹果系统" };

	/** Regions of the game; for mobile games (game_category 1) each account type once per system. */
	static JSONObject gameRegions(Req r) throws Exception {
		JSONObject g = GameApi.game(r);
		JSONArray regions = opt(g, "regions");
		JSONArray items = new JSONArray();
		for (String os : g.optInt("game_category") == 1 ? OS_NAMES : new String[] { "" }) {
			for (int i = 0; i < regions.length(); i++) {
				items.put(new JSONObject().put("seller_game_os", os).put("seller_region", regions.getString(i)));
			}
		}
		return MallServer.ok().put("items", items);
	}

	/** The servers of one region (mobile games have none: one entry with an empty server). */
	static JSONObject gameServers(Req r) throws Exception {
		JSONObject g = GameApi.game(r);
		String region = r.need("seller_region", "请选择大区");
		boolean known = false;
		for (int i = 0; i < opt(g, "regions").length(); i++) {
			known |= g.getJSONArray("regions").getString(i).equals(region);
		}
		if (!known) {
			throw new MallServer.Fail("大区不存在");
		}
		String[] servers = g.optInt("game_category") == 1 ? new String[] { "" } : GameApi.serverNames(region);
		JSONArray items = new JSONArray();
		for (String s : servers) {
			items.put(new JSONObject().put("seller_game_os", r.str("seller_game_os")).put("seller_region", region)
					.put("seller_server", s).put("seller_zhenying", ""));
		}
		return MallServer.ok().put("items", items);
	}

	/** The category's sub-categories (top-up amounts, boosting packages); has_product=1 keeps those with goods. */
	static JSONObject subCategories(Req r) throws Exception {
		JSONObject c = category(r);
		JSONArray subs = opt(c, "sub_categories");
		JSONArray items = new JSONArray();
		for (int i = 0; i < subs.length(); i++) {
			JSONObject s = subs.getJSONObject(i);
			boolean has = false;
			for (JSONObject g : r.state.goods) {
				has |= g.getString("game").equals(r.str("game")) && g.getString("category").equals(c.getString("category"))
						&& g.optString("sub_category_id").equals(s.getString("sub_category_id")) && g.getLong("stock") > 0;
			}
			if (has || !r.str("has_product").equals("1")) {
				items.put(new JSONObject(s.toString()).put("game", r.str("game")).put("category", c.getString("category")));
			}
		}
		return MallServer.ok().put("items", items);
	}

	// ---- boosting ----

	static JSONObject dditem(JSONObject g, String pid) throws Exception {
		return State.byKey(opt(g, "dditems"), "pid", pid);
	}

	/**
	 * A boosting goods priced for the chosen steps (pids): the steps' prices and hours added up, plus
	 * target_point stars (of 5) of the step next_pid; null when the goods does not offer every step.
	 */
	static JSONObject priced(Req r, JSONObject g, List<String> pids) throws Exception {
		JSONObject o = row(r, g);
		if (pids.isEmpty()) {
			return o;
		}
		JSONArray chosen = new JSONArray();
		double price = 0, hours = 0;
		StringBuilder titles = new StringBuilder();
		for (String pid : pids) {
			JSONObject item = dditem(g, pid);
			if (item == null) {
				return null;
			}
			chosen.put(new JSONObject(item.toString()).put("buy_qty", 1));
			price += item.getDouble("price");
			hours += item.getDouble("finish");
			titles.append(titles.length() > 0 ? "+" : "").append(item.getString("pid_title"));
		}
		String next = r.str("next_pid");
		int stars = Math.max(0, Math.min(5, r.getInt("target_point", 0)));
		if (next.length() > 0 && stars > 0) {
			JSONObject item = dditem(g, next);
			if (item == null) {
				return null;
			}
			price += item.getDouble("price") * stars / 5;
			hours += item.getDouble("finish") * stars / 5;
			o.put("target_point", stars).put("target_point_add_price", HomeApi.round2(item.getDouble("price") * stars / 5));
		}
		return o.put("price", HomeApi.round2(price)).put("finish", (int) Math.ceil(hours)).put("dditems", chosen)
				.put("title", g.getString("title") + ":" + titles).put("mingwen_level", r.str("mingwen_level"));
	}

	/** Boosting goods of a category (or of one of its packages, sub_category_id). */
	static JSONObject ddList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : goods(r)) {
			list.add(row(r, g));
		}
		sort(r, list);
		return MallServer.ok().put("items", new JSONArray(list));
	}

	/** The best offer for the chosen steps (pids), by sorttype (cheapest first by default), with how many sellers offer them. */
	static JSONObject matchDetail(Req r) throws Exception {
		List<String> pids = new ArrayList<String>();
		for (String p : r.str("pids").split(",")) {
			if (p.trim().length() > 0) {
				pids.add(p.trim());
			}
		}
		if (pids.isEmpty()) {
			throw new MallServer.Fail("请选择具体的项目!");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : goods(r)) {
			JSONObject o = priced(r, g, pids);
			if (o != null && (r.str("seller_uuid").length() == 0 || r.str("seller_uuid").equals(g.optString("seller_uuid")))) {
				list.add(o);
			}
		}
		if (list.isEmpty()) {
			throw new MallServer.Fail("暂无可接单的商家");
		}
		if (r.str("sorttype").matches("[1-4]")) {
			sort(r, list);
		} else {
			list.sort(Comparator.comparingDouble((JSONObject g) -> g.optDouble("price")));
		}
		return copy(list.get(0), MallServer.ok().put("match_count", list.size()));
	}

	/** One seller's offer for the chosen steps, with the seller's order counts and contacts. */
	static JSONObject customMatchDetail(Req r) throws Exception {
		JSONObject g = find(r);
		List<String> pids = new ArrayList<String>();
		for (String p : r.str("pids").split(",")) {
			if (p.trim().length() > 0) {
				pids.add(p.trim());
			}
		}
		JSONObject o = priced(r, g, pids);
		if (o == null) {
			throw new MallServer.Fail("该商家不接此项目");
		}
		int done = 0, cancelled = 0;
		for (JSONObject order : r.state.orders) {
			if (order.optString("seller_uuid").equals(g.optString("seller_uuid"))) {
				done += order.optString("state").equals("finished") ? 1 : 0;
				cancelled += order.optString("state").equals("cancelled") ? 1 : 0;
			}
		}
		State.User seller = r.state.findUuid(g.optString("seller_uuid"));
		return MallServer.ok().put("title", o.getString("title")).put("order_success", done).put("order_cancel", cancelled)
				.put("seller_qq", seller == null ? "" : PasswordEncoder.decode(seller.qq))
				.put("seller_weixin", seller == null ? "" : PasswordEncoder.decode(seller.weixin))
				.put("dditems", o.optJSONArray("dditems") == null ? new JSONArray() : o.getJSONArray("dditems"));
	}

	// ---- peripherals ----

	static JSONObject zhoubianTabs(Req r) throws Exception {
		JSONObject z = r.state.seed.getJSONObject("zhoubian");
		return MallServer.ok().put("zhoubian", z.getJSONArray("zhoubian")).put("waishe", z.getJSONArray("waishe"));
	}

	static JSONObject zhoubianList(Req r) throws Exception {
		int type = r.getInt("type", 0), category = r.getInt("category", 0);
		JSONArray ps = r.state.seed.getJSONObject("zhoubian").getJSONArray("products");
		JSONArray items = new JSONArray();
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			if (p.getInt("type") == type && p.getInt("category") == category) {
				JSONObject o = new JSONObject(p.toString());
				o.remove("pics_top");
				o.remove("pics_detail");
				items.put(o);
			}
		}
		return MallServer.ok().put("items", items);
	}

	static JSONObject zhoubianDetail(Req r) throws Exception {
		JSONObject p = peripheral(r.state, r.need("pp_id", "商品编号不能为空"));
		if (p == null) {
			throw new MallServer.Fail("商品不存在");
		}
		return copy(p, MallServer.ok());
	}

	// ---- flash sale, group buy ----

	/**
	 * A flash-sale or group-buy product under the names the activity screens read (SeckillActionInfo)
	 * besides the home page's: price, image, rate, region and server, what is left, seller and game.
	 */
	static JSONObject actionItem(Req r, JSONObject p) throws Exception {
		JSONObject o = new JSONObject(p.toString());
		if (p.has("unit_qty")) {
			double price = Double.parseDouble(p.getString("unit_price"));
			o.put("price", p.getString("unit_price")).put("image_url", p.optString("url_image"))
					.put("region", p.optString("seller_region")).put("server", p.optString("seller_server"))
					.put("ratio", "" + HomeApi.round2(Double.parseDouble(p.getString("unit_qty")) / price))
					.put("min_amount", p.getString("unit_price")).put("min_qty", p.getString("unit_qty"))
					.put("action_id", "ms" + p.optString("display_time"));
		}
		State.User seller = r.state.findUuid(p.optString("seller_uuid"));
		o.put("remain_count", p.optInt("stock")).put("seller_name", seller == null ? "" : seller.nickname);
		JSONArray games = r.state.seed.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			if (games.getJSONObject(i).getString("game").equals(p.optString("game"))) {
				o.put("game_name", games.getJSONObject(i).getString("name"));
			}
		}
		return o;
	}

	/** The flash-sale time slots, each on until the next one starts (the last until midnight): state 1 on, 2 to come, 0 over. */
	static JSONObject miaoshaTimes(Req r) throws Exception {
		HomeApi.activity(r, "miaosha");
		JSONArray times = r.state.seed.getJSONObject("miaosha").getJSONArray("display_times");
		LocalTime now = LocalTime.now();
		JSONArray items = new JSONArray();
		for (int i = 0; i < times.length(); i++) {
			String start = times.getString(i);
			String end = i + 1 < times.length() ? times.getString(i + 1) : "24:00";
			boolean started = !now.isBefore(LocalTime.parse(start));
			boolean over = end.equals("24:00") ? false : !now.isBefore(LocalTime.parse(end));
			items.put(new JSONObject().put("start_time", start).put("end_time", end).put("state", over ? 0 : started ? 1 : 2));
		}
		return MallServer.ok().put("items", items);
	}

	static JSONObject tuangouProducts(Req r) throws Exception {
		HomeApi.activity(r, "tuangou");
		JSONArray ps = r.state.seed.getJSONObject("tuangou").getJSONArray("products");
		JSONArray items = new JSONArray();
		for (int i = 0; i < ps.length(); i++) {
			if (ps.getJSONObject(i).optInt("stock") > 0) {
				items.put(actionItem(r, ps.getJSONObject(i)));
			}
		}
		return MallServer.ok().put("items", items);
	}

	// ---- first-charge accounts ----

	static JSONObject firstChargeGames(Req r) throws Exception {
		JSONArray games = r.state.seed.getJSONArray("shouchonghao_games");
		JSONArray items = new JSONArray();
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			items.put(new JSONObject().put("id", g.getInt("id")).put("name", g.getString("name")).put("logo", g.getString("logo")));
		}
		return MallServer.ok().put("items", items);
	}

	/** The first-charge kinds in stock of the game named (by its name, as the app sends it). */
	static JSONObject firstChargeKinds(Req r) throws Exception {
		String name = r.need("game", "请选择游戏");
		JSONArray games = r.state.seed.getJSONArray("shouchonghao_games");
		String code = null;
		for (int i = 0; i < games.length(); i++) {
			if (games.getJSONObject(i).getString("name").equals(name)) {
				code = games.getJSONObject(i).getString("game");
			}
		}
		if (code == null) {
			throw new MallServer.Fail("游戏不存在");
		}
		JSONArray items = new JSONArray();
		for (JSONObject g : r.state.goods) {
			if (g.getInt("sale_type") == 6 && g.getString("game").equals(code) && g.getLong("stock") > 0) {
				items.put(new JSONObject().put("dbno", g.getString("dbno")).put("stock", g.getLong("stock"))
						.put("title", g.getString("title")).put("unit_price", g.get("unit_price")).put("game_price", g.get("game_price")));
			}
		}
		return MallServer.ok().put("items", items);
	}

	// ---- online games ----

	static JSONObject h5Games(Req r) throws Exception {
		JSONArray games = r.state.seed.getJSONArray("h5_games");
		int limit = r.getInt("limit", games.length());
		JSONArray items = new JSONArray();
		for (int i = 0; i < games.length() && i < limit; i++) {
			items.put(games.getJSONObject(i));
		}
		return MallServer.ok().put("items", items);
	}

	/** Counts one more play of the game. */
	static JSONObject clickH5Game(Req r) throws Exception {
		JSONArray games = r.state.seed.getJSONArray("h5_games");
		int id = r.getInt("id", -1);
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			if (g.getInt("id") == id) {
				g.put("play_count", g.getInt("play_count") + 1);
				return MallServer.ok().put("play_count", g.getInt("play_count"));
			}
		}
		throw new MallServer.Fail("游戏不存在");
	}
}
