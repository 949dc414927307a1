// Stand-in for the app's marketplace server (stubs/server): buying and paying — boosting orders
// with their add-ons, deposits, worker levels, workers and the one-to-one service fee; gold,
// item, account, top-up, flash-sale, first-charge and peripheral orders; gold sold to a buy-back
// listing (收购, see GoodsApi); the coupons an order may use; the game account given after paying; payment from the balance, the lock balance or the
// commodity deposit; the gift of a paid order and its share reward.
//
// Every order is made unpaid (state wait_pay) with the amount the server works out from the goods
// and the request: goods price and quantity, plus add-ons, deposit fee, worker level fee and
// service fee, less the seller's reduction (reduce_amount), the best full-reduction tier of the
// goods (discounts) and the coupons used. The stock is taken off and the coupons are spent
// (state 1, with the orderno) when the order is made.
//
// The seed's worker_levels, workers (uuid, level, games, scores), kefu_fees and payed_award
// (the share reward of a paid order) belong to this area. Extra keys of a stored order:
//   worker_uuids, jiedan_uuid   the workers the buyer asked for
//   kefu_fee                    the one-to-one service fee
//   reward_amount               rewards paid to the worker
//   share_awarded               1 once the share reward of the order was given
package server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class BuyApi {

	static void install() {
		MallServer.register("PlacingOrder/purchase_dd_ex", true, BuyApi::boostingOrder);
		MallServer.register("PlacingOrder/purchase_dd_search_ex", true, BuyApi::boostingOrder);
		MallServer.register("placingOrder/get_kefu_fee_list", false, r -> MallServer.ok().put("items", r.state.seed.getJSONArray("kefu_fees")));
		MallServer.register("PlacingOrder/get_worker_level_desc", false, r -> {
			GoodsApi.find(r);
			return MallServer.ok().put("items", r.state.seed.getJSONArray("worker_levels"));
		});
		MallServer.register("PlacingOrder/list_order_workers", false, BuyApi::workers);
		MallServer.register("PlacingOrder/get_history_worker_list", true, BuyApi::historyWorkers);
		MallServer.register("order/get_history_worker_uuid", true, BuyApi::historyWorkers);
		MallServer.register("Coupon/list_usable", true, BuyApi::usableCoupons);
		MallServer.register("create_order/create_jinbi_order", true, BuyApi::goldOrder);
		MallServer.register("create_order/create_wp_order", true, r -> goodsOrder(r, 2));
		MallServer.register("create_order/create_acc_order", true, r -> goodsOrder(r, 3));
		MallServer.register("create_order/create_chongzhi_order", true, r -> goodsOrder(r, 4));
		MallServer.register("Create_order/create_shouchonghao_order", true, BuyApi::firstChargeOrder);
		MallServer.register("zhoubian/create_order", true, BuyApi::peripheralOrder);
		MallServer.register("shougou/create_order", true, BuyApi::shougouOrder);
		MallServer.register("Order/add_buyer_info", true, BuyApi::addBuyerInfo);
		MallServer.register("order/nopay_kefu", true, r -> {
			JSONObject k = r.state.seed.getJSONArray("kefu").getJSONObject(0);
			return MallServer.ok().put("kefu_qq", k.getString("qq")).put("kefu_weixin", k.getString("weixin"));
		});
		MallServer.register("Order_payed_award/get_payed_gift", true, BuyApi::payedGift);
		MallServer.register("Order_payed_award/share_success", true, BuyApi::shareSuccess);
		MallServer.register("pay/balance_pay", true, BuyApi::balancePay);
	}

	// ---- request values ----

	/** The request's jsondata object, or a refusal. */
	static JSONObject json(Req r) {
		return r.needObject("jsondata", "参数错误", "参数错误");
	}

	/** A value of the jsondata as text; absent or null is "". */
	static String str(JSONObject d, String key) {
		Object v = d.opt(key);
		return v == null || v == JSONObject.NULL ? "" : v.toString().trim();
	}

	/** A number of the jsondata; absent, empty or not a number is zero. */
	static BigDecimal num(JSONObject d, String key) {
		try {
			return new BigDecimal(str(d, key));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	static BigDecimal num(JSONObject o, String key, String def) {
		return new BigDecimal(o.optString(key, def));
	}

	static BigDecimal round(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP);
	}

	/** The goods named by the jsondata's dbno, of one of these sale types and in stock. */
	static JSONObject goods(Req r, JSONObject d, int... saleTypes) throws Exception {
		JSONObject g = GoodsApi.find(r.state, str(d, "dbno"));
		if (g == null) {
			throw new MallServer.Fail("商品不存在");
		}
		boolean ok = false;
		for (int t : saleTypes) {
			ok |= g.optInt("sale_type") == t;
		}
		if (!ok) {
			throw new MallServer.Fail("商品类型不符");
		}
		if (g.optDouble("stock") <= 0) {
			throw new MallServer.Fail("商品已售完");
		}
		return g;
	}


	// ---- discounts and coupons ----

	/** The seller's reduction and the best full-reduction tier of the goods that the amount reaches. */
	static BigDecimal discount(JSONObject g, BigDecimal amount) {
		BigDecimal best = BigDecimal.ZERO, threshold = BigDecimal.valueOf(-1);
		JSONArray tiers = GoodsApi.opt(g, "discounts");
		for (int i = 0; i < tiers.length(); i++) {
			JSONObject t = tiers.optJSONObject(i);
			BigDecimal at = num(t, "threshold", "0");
			if (amount.compareTo(at) >= 0 && at.compareTo(threshold) > 0) {
				threshold = at;
				best = num(t, "reduction", "0");
			}
		}
		return best.add(num(g, "reduce_amount", "0"));
	}

	/**
	 * Whether the coupon is unused, unexpired and its apply_type (1 boosting, 0 other goods, -1 any)
	 * fits the goods (null: not known).
	 */
	static boolean usable(JSONObject c, JSONObject g) {
		int apply = c.optInt("apply_type", -1);
		return c.optInt("state") == 0 && !MoneyApi.expired(c)
				&& (apply == -1 || g != null && (apply == 1) == (g.optInt("sale_type") == 1));
	}

	/**
	 * The session user's unused, unexpired coupons named by ids ("1,2") that fit the goods, each of
	 * whose condition the amount meets.
	 */
	static List<JSONObject> coupons(Req r, String ids, JSONObject g, BigDecimal amount) {
		List<JSONObject> used = new ArrayList<JSONObject>();
		for (String id : ids.split(",")) {
			if (id.trim().length() == 0) {
				continue;
			}
			JSONObject found = null;
			for (JSONObject c : r.user.coupons) {
				found = c.optString("id").equals(id.trim()) ? c : found;
			}
			if (found == null || used.contains(found) || !usable(found, g)) {
				throw new MallServer.Fail("优惠券不可用");
			}
			if (amount.compareTo(BigDecimal.valueOf(found.optInt("use_condition"))) < 0) {
				throw new MallServer.Fail("未满足优惠券的使用条件");
			}
			used.add(found);
		}
		return used;
	}

	static JSONObject usableCoupons(Req r) throws Exception {
		BigDecimal price;
		try {
			price = new BigDecimal(r.str("price"));
		} catch (NumberFormatException e) {
			price = BigDecimal.ZERO;
		}
		JSONObject g = GoodsApi.find(r.state, r.str("dbno"));
		JSONArray items = new JSONArray();
		for (JSONObject c : r.user.coupons) {
			if (usable(c, g) && price.compareTo(BigDecimal.valueOf(c.optInt("use_condition"))) >= 0) {
				items.put(MoneyApi.coupon(c));
			}
		}
		return MallServer.ok().put("items", items);
	}

	/**
	 * A new unpaid order of the goods for the session user: amount is the sum before discounts; the
	 * goods' discounts and the coupons are taken off it (a total of zero or less is refused). Once
	 * all is checked, take is taken off the goods' stock and the coupons are spent. The buyer's
	 * contact and role come from the jsondata.
	 */
	static JSONObject order(Req r, JSONObject d, JSONObject g, int saleType, String title, BigDecimal qty,
			BigDecimal take, BigDecimal amount) throws Exception {
		BigDecimal stock = num(g, "stock", "0");
		if (stock.compareTo(take) < 0) {
			throw new MallServer.Fail("库存不足");
		}
		BigDecimal off = discount(g, amount);
		List<JSONObject> spent = coupons(r, str(d, "user_coupon_ids"), g, amount);
		BigDecimal coupon = BigDecimal.ZERO;
		for (JSONObject c : spent) {
			coupon = coupon.add(BigDecimal.valueOf(c.getInt("discount")));
		}
		BigDecimal total = round(amount.subtract(off).subtract(coupon));
		if (total.signum() <= 0) {
			throw new MallServer.Fail("订单金额有误");
		}
		BigDecimal left = stock.subtract(take);
		g.put("stock", left.stripTrailingZeros().scale() <= 0 ? (Object) left.longValue() : (Object) left.doubleValue());
		JSONObject o = r.state.newOrder(r.user, g.optString("seller_uuid"), saleType, g.optString("game"), title);
		for (JSONObject c : spent) {
			c.put("state", 1).put("orderno", o.getString("orderno"));
		}
		return o.put("dbno", g.optString("dbno", g.optString("pp_id"))).put("qty", qty.stripTrailingZeros().toPlainString())
				.put("unit_name", g.optString("unit_name")).put("amount", MoneyApi.yuan(total))
				.put("total_discount", MoneyApi.yuan(off.add(coupon))).put("coupon_discount", MoneyApi.yuan(coupon))
				.put("url_image", g.optString("url_image", g.optString("item_url_picture")))
				.put("buyer_game", g.optString("game")).put("buyer_region", str(d, "region")).put("buyer_server", str(d, "server"))
				.put("buyer_zhenying", str(d, "zhenying")).put("buyer_game_os", str(d, "game_os"))
				.put("buyer_role", str(d, "buyer_role")).put("buyer_phone", str(d, "phone")).put("buyer_qq", str(d, "qq"))
				.put("buyer_msg", str(d, "message")).put("content", g.optString("content"));
	}

	static JSONObject created(JSONObject o) throws Exception {
		return MallServer.ok().put("orderno", o.getString("orderno")).put("pay_amount", o.getString("amount"))
				.put("title", o.getString("title")).put("qty", o.get("qty"));
	}

	// ---- boosting ----

	static JSONObject level(Req r, String level) throws Exception {
		return State.byKey(r.state.seed.getJSONArray("worker_levels"), "level", level);
	}

	static JSONObject worker(Req r, String uuid) throws Exception {
		JSONObject w = State.byKey(r.state.seed.getJSONArray("workers"), "uuid", uuid);
		if (w == null) {
			throw new MallServer.Fail("打手不存在");
		}
		return w;
	}

	/**
	 * A boosting order: the chosen steps (pids, each within its quantities, plus target_point
	 * stars of next_pid) or buyqty of the goods, the add-ons (extra_dd), the extra deposit, the
	 * worker level and workers, and the one-to-one service fee.
	 */
	static JSONObject boostingOrder(Req r) throws Exception {
		JSONObject d = json(r);
		JSONObject g = goods(r, d, 1, 8);
		String unit = g.optString("unit_name");
		BigDecimal goodsAmount = BigDecimal.ZERO, qty = BigDecimal.ONE;
		JSONArray pids = d.optJSONArray("pids"), items = new JSONArray();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; pids != null && i < pids.length(); i++) {
			JSONObject p = pids.getJSONObject(i);
			JSONObject item = GoodsApi.dditem(g, str(p, "pid"));
			if (item == null) {
				throw new MallServer.Fail("该商家不接此项目");
			}
			int buy = p.optInt("buy_qty", 1);
			checkQty(buy, item.optInt("minqty", 1), item.optInt("maxqty", Integer.MAX_VALUE), item.optString("unit_name"));
			BigDecimal price = num(item, "price", "0");
			goodsAmount = goodsAmount.add(price.multiply(BigDecimal.valueOf(buy)));
			items.put(new JSONObject(item.toString()).put("buy_qty", buy));
			titles.append(titles.length() > 0 ? "+" : "").append(item.getString("pid_title"));
		}
		int stars = Math.max(0, Math.min(5, num(d, "target_point").intValue()));
		JSONObject next = GoodsApi.dditem(g, str(d, "next_pid"));
		if (items.length() > 0 && next != null && stars > 0) {
			goodsAmount = goodsAmount.add(num(next, "price", "0").multiply(BigDecimal.valueOf(stars)).divide(BigDecimal.valueOf(5)));
		}
		if (items.length() == 0) {
			int buy = str(d, "buyqty").length() == 0 ? 1 : num(d, "buyqty").intValue();
			checkQty(buy, g.optInt("min_qty", 1), g.optInt("max_qty", Integer.MAX_VALUE), unit);
			qty = BigDecimal.valueOf(buy);
			goodsAmount = num(g, "price", "0").multiply(qty);
		}
		goodsAmount = round(goodsAmount);

		BigDecimal extras = BigDecimal.ZERO;
		JSONArray chosen = d.optJSONArray("extra_dd"), info = new JSONArray();
		for (int i = 0; chosen != null && i < chosen.length(); i++) {
			JSONObject c = chosen.getJSONObject(i);
			if (str(c, "extra_type").length() == 0) {
				continue;
			}
			JSONObject e = null;
			JSONArray offered = GoodsApi.opt(g, "extras");
			for (int k = 0; k < offered.length(); k++) {
				JSONObject x = offered.getJSONObject(k);
				e = x.getString("extra_type").equals(str(c, "extra_type")) && x.getString("extra_code").equals(str(c, "extra_code")) ? x : e;
			}
			if (e == null) {
				throw new MallServer.Fail("该商品没有此项服务");
			}
			BigDecimal cost = num(e, "gold", "0");
			if (e.optInt("discount_type") == 1) {
				cost = num(g, "price", "0").multiply(cost).setScale(0, RoundingMode.CEILING);
			}
			extras = extras.add(cost);
			info.put(new JSONObject().put("extra_type", e.getString("extra_type")).put("extra_code", e.getString("extra_code"))
					.put("extra_title", e.optString("value")).put("add_extra_cost", cost));
		}

		int deposit = num(d, "buy_extra_deposit").intValue();
		BigDecimal depositFee = BigDecimal.ZERO;
		if (deposit > 0) {
			JSONObject option = null;
			JSONArray ds = GoodsApi.opt(g, "deposits");
			for (int i = 0; i < ds.length(); i++) {
				option = ds.getJSONObject(i).optInt("deposit") == deposit ? ds.getJSONObject(i) : option;
			}
			if (option == null) {
				throw new MallServer.Fail("该商品没有此押金选项");
			}
			if (goodsAmount.compareTo(num(option, "consume_gold", "0")) < 0) {
				throw new MallServer.Fail("商品金额不足" + option.optInt("consume_gold") + "元，不能选择此押金");
			}
			depositFee = num(option, "price", "0");
		}

		JSONObject level = level(r, str(d, "require_worker_level"));
		BigDecimal levelFee = BigDecimal.ZERO;
		if (level != null) {
			if (goodsAmount.compareTo(num(level, "min_amount", "0")) < 0) {
				throw new MallServer.Fail("该等级至少消费" + level.optString("min_amount"));
			}
			levelFee = num(level, "amount", "0");
		}
		String[] uuids = str(d, "worker_uuids").length() == 0 ? new String[0] : str(d, "worker_uuids").split(",");
		if (uuids.length > 4) {
			throw new MallServer.Fail("最多只能添加4位打手!");
		}
		for (String u : uuids) {
			JSONObject w = worker(r, u.trim());
			if (level != null && !w.getString("level").equals(level.getString("level"))) {
				throw new MallServer.Fail("所选打手不是该等级的打手");
			}
		}
		if (str(d, "jiedan_uuid").length() > 0) {
			worker(r, str(d, "jiedan_uuid"));
		}

		BigDecimal kefuFee = BigDecimal.ZERO;
		if (str(d, "kefu_fee").length() > 0) {
			kefuFee = num(d, "kefu_fee");
			boolean offered = false;
			JSONArray fees = r.state.seed.getJSONArray("kefu_fees");
			for (int i = 0; i < fees.length(); i++) {
				offered |= num(fees.getJSONObject(i), "kefu_fee", "0").compareTo(kefuFee) == 0;
			}
			if (!offered) {
				throw new MallServer.Fail("客服费用有误");
			}
		}

		String title = str(d, "title").length() > 0 ? str(d, "title")
				: g.getString("title") + (titles.length() > 0 ? ":" + titles : "");
		BigDecimal amount = goodsAmount.add(extras).add(depositFee).add(levelFee).add(kefuFee);
		JSONObject o = order(r, d, g, g.optInt("sale_type"), title, qty, qty, amount);
		o.put("price", MoneyApi.yuan(goodsAmount)).put("dditems", items).put("extra_dd_info", info).put("extra_dd_cnt", info.length())
				.put("buy_extra_deposit", deposit).put("add_extra_fee", MoneyApi.yuan(depositFee))
				.put("require_worker_level", level == null ? "" : level.getString("main_title"))
				.put("buy_worker_level_amount", MoneyApi.yuan(levelFee)).put("worker_uuids", str(d, "worker_uuids"))
				.put("jiedan_uuid", str(d, "jiedan_uuid")).put("kefu_fee", MoneyApi.yuan(kefuFee))
				.put("buyer_game_os", str(d, "buyer_game_os")).put("buyer_zhiye", str(d, "buyer_zhiye"))
				.put("buyer_tianfu", str(d, "buyer_tianfu")).put("deal_type", g.optInt("deal_type"))
				.put("finish", g.optInt("finish")).put("require", g.optString("require")).put("promise", g.optString("promise"))
				.put("deposit_ddsafe", g.optInt("dd_safe")).put("target_point", stars).put("mingwen_level", str(d, "mingwen_level"))
				.put("search_ext", r.str("search_ext"));
		if (d.optJSONObject("external_info") != null) {
			o.put("external_info", d.getJSONObject("external_info"));
		}
		if (str(d, "game_account").length() > 0) {
			o.put("game_account", account(d)).put("is_buyer_info_complete", 1);
		}
		return created(o);
	}

	static void checkQty(int qty, int min, int max, String unit) {
		if (qty < min) {
			throw new MallServer.Fail("最低购买" + min + unit);
		}
		if (max > 0 && qty > max) {
			throw new MallServer.Fail("最高购买" + max + unit);
		}
	}

	static JSONObject account(JSONObject d) throws Exception {
		return new JSONObject().put("account", str(d, "game_account")).put("password", str(d, "game_password"))
				.put("game_sub_account", unescape(str(d, "game_sub_account")));
	}

	/** Text sent as \\uXXXX escapes (JsonUtil.toUnicode) back to itself. */
	static String unescape(String text) {
		try {
			return (String) new JSONTokener("\"" + text + "\"").nextValue();
		} catch (Exception e) {
			return text;
		}
	}

	/** Workers of the level who play the game, without those the buyer has blacklisted. */
	static JSONObject workers(Req r) throws Exception {
		GoodsApi.find(r);
		String game = r.str("game"), level = r.str("worker_level");
		JSONArray ws = r.state.seed.getJSONArray("workers"), items = new JSONArray();
		for (int i = 0; i < ws.length(); i++) {
			JSONObject w = ws.getJSONObject(i);
			boolean blocked = false;
			for (JSONObject b : r.state.blacklist) {
				blocked |= r.user != null && b.optString("uuid").equals(r.user.uuid) && b.optString("black_uuid").equals(w.getString("uuid"));
			}
			State.User u = r.state.findUuid(w.getString("uuid"));
			if (!blocked && u != null && w.getString("level").equals(level) && w.getJSONArray("games").toString().contains("\"" + game + "\"")) {
				items.put(new JSONObject(w.toString()).put("webname", u.nickname).put("worker", u.nickname).put("seller_head_url", u.headUrl));
			}
		}
		return MallServer.ok().put("items", items);
	}

	/** The workers of the buyer's paid boosting orders (of the game, when given), newest first, once each. */
	static JSONObject historyWorkers(Req r) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : r.state.orders) {
			String st = o.optString("state");
			if (o.optString("buyer_uuid").equals(r.user.uuid) && o.optInt("sale_type") == 1 && !st.equals("wait_pay")
					&& !st.equals("cancelled") && (r.str("game").length() == 0 || r.str("game").equals(o.optString("game")))) {
				mine.add(o);
			}
		}
		mine.sort((a, b) -> b.optString("createdate").compareTo(a.optString("createdate")));
		JSONArray items = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (JSONObject o : mine) {
			State.User w = r.state.findUuid(o.optString("seller_uuid"));
			if (w != null && !seen.contains(w.uuid)) {
				seen.add(w.uuid);
				items.put(new JSONObject().put("seller_uuid", w.uuid).put("worker", w.nickname).put("title", o.optString("title")));
			}
		}
		return MallServer.ok().put("items", items);
	}

	// ---- gold, items, accounts, top-up, flash sale, first-charge, peripherals ----

	/** Gold or points by quantity (user_buy_qty) or amount (user_buy_amount); a flash-sale product by amount. */
	static JSONObject goldOrder(Req r) throws Exception {
		JSONObject d = json(r);
		JSONObject g = goods(r, d, 0, 1, 5);
		if (g.has("unit_qty")) {
			return flashOrder(r, d, g);
		}
		if (g.optInt("sale_type") == 1) {
			throw new MallServer.Fail("商品类型不符");
		}
		BigDecimal price = num(g, "price", "0"), qty, amount;
		if (str(d, "user_buy_qty").length() > 0) {
			qty = num(d, "user_buy_qty");
			amount = round(qty.multiply(price));
		} else {
			amount = round(num(d, "user_buy_amount"));
			qty = round(amount.multiply(num(g, "ratio", "0")));
		}
		if (amount.compareTo(num(g, "unit_price", "0")) < 0) {
			throw new MallServer.Fail("最低" + g.opt("unit_price") + "元起售");
		}
		if (g.has("max_qty") && qty.compareTo(num(g, "max_qty", "0")) > 0) {
			throw new MallServer.Fail("最高购买" + g.opt("max_qty") + g.optString("unit_name"));
		}
		JSONObject o = order(r, d, g, g.optInt("sale_type"), g.getString("title"), qty, qty, amount);
		return created(o.put("price", price.toPlainString()).put("equiv_price", qty.toPlainString()));
	}

	/** A flash-sale product while the flash sale is on: one order a buyer, each takes one off its stock. */
	static JSONObject flashOrder(Req r, JSONObject d, JSONObject g) throws Exception {
		HomeApi.activity(r, "miaosha");
		for (JSONObject o : r.state.orders) {
			if (o.optString("buyer_uuid").equals(r.user.uuid) && o.optString("dbno").equals(g.getString("dbno"))
					&& !o.optString("state").equals("cancelled")) {
				throw new MallServer.Fail("每人限购一次");
			}
		}
		BigDecimal unitPrice = num(g, "unit_price", "0"), amount = round(num(d, "user_buy_amount"));
		if (amount.compareTo(unitPrice) < 0) {
			throw new MallServer.Fail("最低" + g.getString("unit_price") + "元起售");
		}
		BigDecimal qty = round(amount.multiply(num(g, "unit_qty", "0")).divide(unitPrice, 2, RoundingMode.HALF_UP));
		JSONObject o = order(r, d, g, g.optInt("sale_type"), g.getString("title"), qty, BigDecimal.ONE, amount);
		return created(o.put("price", MoneyApi.yuan(unitPrice)).put("equiv_price", qty.toPlainString()));
	}

	/** An item (2), account (3) or top-up (4; total_qty of them) of the goods. */
	static JSONObject goodsOrder(Req r, int saleType) throws Exception {
		JSONObject d = json(r);
		JSONObject g = goods(r, d, saleType);
		int qty = saleType == 4 ? num(d, "total_qty").intValue() : 1;
		checkQty(qty, g.optInt("min_qty", 1), g.optInt("max_qty", 0), g.optString("unit_name", "件"));
		BigDecimal price = num(g, "price", "0"), n = BigDecimal.valueOf(qty);
		JSONObject o = order(r, d, g, saleType, g.getString("title"), n, n, price.multiply(n));
		o.put("price", MoneyApi.yuan(price));
		if (saleType == 4) {
			o.put("game_account", new JSONObject().put("account", str(d, "game_account")).put("password", "").put("game_sub_account", ""));
		}
		return created(o);
	}

	/** A first-charge account of the goods: one, at its unit price. */
	static JSONObject firstChargeOrder(Req r) throws Exception {
		JSONObject d = json(r);
		JSONObject g = goods(r, d, 6);
		String name = g.getString("game");
		JSONArray games = r.state.seed.getJSONArray("shouchonghao_games");
		for (int i = 0; i < games.length(); i++) {
			name = games.getJSONObject(i).getString("game").equals(g.getString("game")) ? games.getJSONObject(i).getString("name") : name;
		}
		JSONObject o = order(r, d, g, 6, name + " " + g.getString("title"), BigDecimal.ONE, BigDecimal.ONE, num(g, "unit_price", "0"));
		return created(o.put("price", MoneyApi.yuan(num(g, "unit_price", "0"))));
	}

	/** buy_qty of a peripheral (type 1 goes as sale type 31, type 2 as 30), sent to real_name at address. */
	static JSONObject peripheralOrder(Req r) throws Exception {
		JSONObject d = json(r);
		JSONObject p = GoodsApi.peripheral(r.state, str(d, "pp_id"));
		if (p == null) {
			throw new MallServer.Fail("商品不存在");
		}
		int qty = num(d, "buy_qty").intValue();
		if (qty < 1) {
			throw new MallServer.Fail("购买份数不能为空!");
		}
		if (str(d, "real_name").length() == 0 || str(d, "address").length() == 0) {
			throw new MallServer.Fail("请填写收货人和收货地址");
		}
		BigDecimal price = num(p, "price", "0"), n = BigDecimal.valueOf(qty);
		JSONObject o = order(r, d, p, p.getInt("type") == 1 ? 31 : 30, p.getString("title"), n, n, price.multiply(n));
		return created(o.put("price", MoneyApi.yuan(price)).put("unit_name", "个").put("buyer_name", str(d, "real_name"))
				.put("buyer_address", str(d, "address")));
	}

	/**
	 * Gold sold to a buy-back listing (sgno): sg_qty (the quantity, the unit may follow) between the
	 * listing's least and most an order, and no more than it still buys. The listing's poster is the
	 * buyer, the session user the seller; the amount is the quantity at the listing's ratio.
	 */
	static JSONObject shougouOrder(Req r) throws Exception {
		JSONObject d = json(r), g = null;
		for (JSONObject x : r.state.goods) {
			g = str(d, "sgno").length() > 0 && x.optString("sgno").equals(str(d, "sgno")) ? x : g;
		}
		if (g == null) {
			throw new MallServer.Fail("收购单不存在");
		}
		String unit = g.optString("unit_name");
		BigDecimal qty = BigDecimal.valueOf(SellerApi.leadingNumber(str(d, "sg_qty"))).stripTrailingZeros();
		BigDecimal done = num(g, "sg_done_qty", "0"), left = num(g, "sg_max_qty", "0").subtract(done);
		if (qty.compareTo(num(g, "sg_min_qty", "0")) < 0) {
			throw new MallServer.Fail("最低" + g.opt("sg_min_qty") + unit + "起收");
		}
		if (qty.compareTo(num(g, "sg_max_once", "0")) > 0) {
			throw new MallServer.Fail("单笔收金最大数量：" + g.opt("sg_max_once") + unit);
		}
		if (qty.compareTo(left) > 0) {
			throw new MallServer.Fail("剩余收金数量：" + left.toPlainString() + unit);
		}
		JSONObject o = r.state.newOrder(r.state.findUuid(g.getString("seller_uuid")), r.user.uuid, 0, g.getString("game"),
				g.getString("title") + " " + qty.toPlainString() + unit);
		o.put("sgno", g.getString("sgno")).put("dbno", g.getString("dbno")).put("qty", qty.toPlainString())
				.put("price", g.get("price")).put("amount", MoneyApi.yuan(qty.divide(num(g, "ratio", "1"), 2, RoundingMode.HALF_UP)))
				.put("unit_name", unit).put("buyer_region", g.optString("seller_region")).put("buyer_server", g.optString("seller_server"))
				.put("buyer_role", g.optString("buyer_role")).put("seller_role", str(d, "buyer_role"));
		g.put("sg_done_qty", done.add(qty)).put("stock", left.subtract(qty));
		return created(o);
	}

	// ---- after paying ----

	/** The session user's own order named by the jsondata's (or the request's) orderno. */
	static JSONObject bought(Req r, String orderno) throws Exception {
		JSONObject o = r.state.order(orderno);
		if (!r.user.uuid.equals(o.optString("buyer_uuid"))) {
			throw new MallServer.Fail("订单不存在");
		}
		return o;
	}

	/** The game account and role of a paid boosting order that is not over yet. */
	static JSONObject addBuyerInfo(Req r) throws Exception {
		JSONObject d = json(r);
		JSONObject o = bought(r, str(d, "orderno"));
		String st = o.optString("state");
		if (o.optInt("sale_type") != 1 || !(st.equals("wait_accept") || st.equals("wait_deliver") || st.equals("receiving"))) {
			throw new MallServer.Fail("该订单当前不能填写信息");
		}
		if (str(d, "game_account").length() == 0 || str(d, "game_password").length() == 0) {
			throw new MallServer.Fail("请输入游戏账号和密码");
		}
		o.put("game_account", account(d)).put("is_buyer_info_complete", 1).put("buyer_role", unescape(str(d, "buyer_role")))
				.put("buyer_server", str(d, "server")).put("buyer_phone", str(d, "phone")).put("buyer_qq", str(d, "qq"));
		if (d.has("zhenying")) {
			o.put("buyer_zhenying", str(d, "zhenying"));
		}
		if (d.optJSONObject("external_info") != null) {
			o.put("external_info", d.getJSONObject("external_info"));
		}
		return MallServer.ok().put("msg", "提交成功");
	}

	static final List<String> PAID = java.util.Arrays.asList("wait_accept", "wait_deliver", "receiving", "wait_confirm", "finished");

	/** The share gift of a paid order whose amount reaches payed_award.min_amount, until it was given. */
	static JSONObject payedGift(Req r) throws Exception {
		JSONObject o = bought(r, r.need("orderno", "订单号不能为空"));
		JSONObject a = r.state.seed.getJSONObject("payed_award");
		JSONArray items = new JSONArray();
		if (PAID.contains(o.optString("state")) && o.optInt("share_awarded") == 0
				&& num(o, "amount", "0").compareTo(num(a, "min_amount", "0")) >= 0) {
			items.put(new JSONObject().put("type", "share").put("describe", a.getString("describe"))
					.put("content", a.getString("share_url")).put("url", a.getString("share_title")));
		}
		return MallServer.ok().put("items", items);
	}

	/** After sharing: the order's share reward, a coupon, once. */
	static JSONObject shareSuccess(Req r) throws Exception {
		if (payedGift(r).getJSONArray("items").length() == 0) {
			throw new MallServer.Fail("该订单没有分享奖励");
		}
		JSONObject c = r.state.seed.getJSONObject("payed_award").getJSONObject("coupon");
		r.user.coupons.add(new JSONObject(c.toString()).put("id", r.user.uid * 100 + 50 + r.state.count("share_coupon"))
				.put("state", 0).put("source", "share"));
		r.state.order(r.str("orderno")).put("share_awarded", 1);
		return MallServer.ok().put("msg", "分享成功，优惠券已放入您的账户");
	}

	// ---- payment ----

	/**
	 * Pays from the balance (balancepay), the lock balance (lock_balance_pay) or the commodity
	 * deposit (depositpay). flag: 1 an order (the whole amount; it moves on as paid), 7 a reward
	 * to the worker of the buyer's order, 8 the price difference that the worker asked for
	 * (RefundApi's exception of type 9, then answered as agreed), added to the running order, 10
	 * the seller's deposit of an order (SellerApi.payDeposit).
	 */
	static JSONObject balancePay(Req r) throws Exception {
		if (r.getInt("flag", 1) == 10) {
			return SellerApi.payDeposit(r);
		}
		BigDecimal amount = MoneyApi.amount(r, "支付金额有误");
		JSONObject o = r.state.order(r.need("orderno", "订单号不能为空"));
		int flag = r.getInt("flag", 1);
		String title = o.optString("title"), no = o.optString("orderno"), st = o.optString("state");
		boolean buyer = r.user.uuid.equals(o.optString("buyer_uuid"));
		if (!buyer) {
			throw new MallServer.Fail("订单不存在");
		}
		if (flag == 1 && !st.equals("wait_pay")) {
			throw new MallServer.Fail("订单已支付");
		}
		if (flag == 1 && amount.compareTo(num(o, "amount", "0")) != 0) {
			throw new MallServer.Fail("支付金额与订单金额不符");
		}
		if (flag == 7 && !(st.equals("wait_confirm") || st.equals("finished"))) {
			throw new MallServer.Fail("订单完成后才能打赏");
		}
		if (flag == 8 && !(st.equals("wait_accept") || st.equals("wait_deliver") || st.equals("receiving"))) {
			throw new MallServer.Fail("订单当前不能支付");
		}
		JSONObject chajia = null;
		JSONArray exceptions = OrderApi.list(o, "exceptions");
		for (int i = 0; flag == 8 && i < exceptions.length(); i++) {
			JSONObject e = exceptions.getJSONObject(i);
			chajia = e.optInt("type") == 9 && e.optInt("state") == 0 ? e : chajia;
		}
		if (flag == 8 && (chajia == null || num(chajia, "chajia", "0").compareTo(amount) != 0)) {
			throw new MallServer.Fail(chajia == null ? "该订单没有待支付的差价" : "补差价金额不符");
		}
		if (flag != 1 && flag != 7 && flag != 8) {
			throw new MallServer.Fail("不支持的支付");
		}
		String what = flag == 7 ? "打赏：" : flag == 8 ? "补差价：" : "购买商品：";
		switch (r.str("pay_type")) {
		case "balancepay":
			r.state.changeBalance(r.user, amount.negate(), what + title, "pay", no);
			break;
		case "lock_balance_pay":
			if (r.user.lockBalance.compareTo(amount) < 0) {
				throw new MallServer.Fail("锁定余额不足");
			}
			r.user.lockBalance = r.user.lockBalance.subtract(amount);
			break;
		case "depositpay":
			if (r.user.deposit.compareTo(amount) < 0) {
				throw new MallServer.Fail("保证金余额不足");
			}
			r.user.deposit = r.user.deposit.subtract(amount);
			break;
		default:
			throw new MallServer.Fail("不支持的支付方式");
		}
		if (flag == 1) {
			int type = o.optInt("sale_type");
			o.put("state", type == 1 || type == 7 || type == 8 ? "wait_accept" : "wait_deliver").put("order_paytime", OrderApi.now());
		} else if (flag == 7) {
			State.User worker = r.state.findUuid(o.optString("seller_uuid"));
			if (worker != null) {
				r.state.changeBalance(worker, amount, "收到打赏：" + title, "income", no);
			}
			o.put("reward_amount", MoneyApi.yuan(num(o, "reward_amount", "0").add(amount)));
		} else {
			o.put("add_chajia", MoneyApi.yuan(num(o, "add_chajia", "0").add(amount)))
					.put("amount", MoneyApi.yuan(num(o, "amount", "0").add(amount)));
			chajia.put("state", 1).put("agree", 2).put("answer_time", OrderApi.now());
		}
		return MallServer.ok().put("msg", "支付成功");
	}
}
