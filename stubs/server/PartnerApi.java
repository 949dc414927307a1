// Stand-in for the app's marketplace server (stubs/server): play-with partners (陪玩) — the games
// that have partners, the partner list and one partner's detail, play-with orders, the partner
// application (real name, rank of each game, photos, voice clip, introduction), prices and
// publishing, and the regions a partner serves.
//
// The seed's games marked "pwpl": 1 are the play-with games. State.partners holds one JSONObject
// per partner user:
//   uuid, sex, real_name, idcard (as sent, encoded), idcard_photo, photos [urls], voice_url,
//   voice_time, online_state (1 online), games [one per game applied for]:
//     game, dbno, auth_state (0 not committed, 1 pending, 2 refused, 3 certified), apply_date,
//     reject_reason, duanwei, duanwei_photo, game_os, region, server, skill, hero, introduce,
//     unit_price ("" = not set), state (1 published), servers [{region, server}]
// A served pair of a game of game_category 1 (mobile) is {system, account type}; the replies name
// its parts game_os and region, those of other games region and server. Uploaded files are kept in
// State.partnerFiles and served at /static/pwpl/<name>. A play-with order has sale_type 7.
package server;

import com.telralor.game.account.crypto.PasswordEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;

public class PartnerApi {

	static final String UNIT = "小时";
	/** The field UploadRequest sends a file in. */
	static final String FILE = "userfile";

	static void install() {
		MallServer.register("Pwpl/get_support_games", false, PartnerApi::supportGames);
		MallServer.register("Pwpl/list_pw_sellers", false, PartnerApi::sellers);
		MallServer.register("Pwpl/get_pwpl_product_detail", false, PartnerApi::detail);
		MallServer.register("Pwpl/create_pwpl_order", true, PartnerApi::createOrder);
		MallServer.register("applog/log_click_submit_order", false, PartnerApi::logSubmit);
		MallServer.register("Pwpl/get_auth_game_info", true, PartnerApi::authInfo);
		MallServer.register("Pwpl/add_seller_real_info", true, PartnerApi::realInfo);
		MallServer.register("Pwpl/add_game_duanwei", true, PartnerApi::addRank);
		MallServer.register("Pwpl/upload_seller_photo", true, PartnerApi::uploadPhoto);
		MallServer.register("Pwpl/upload_seller_voice", true, PartnerApi::uploadVoice);
		MallServer.register("Pwpl/add_game_introduce", true, PartnerApi::introduce);
		MallServer.register("Pwpl/commit_apply_seller", true, PartnerApi::commit);
		MallServer.register("Pwpl/get_publish_pw_products_info", true, PartnerApi::products);
		MallServer.register("Pwpl/publish_pw_products", true, PartnerApi::publish);
		MallServer.register("Pwpl/get_pwpl_seller_support_servers", true, PartnerApi::servers);
		MallServer.register("Pwpl/set_pwpl_seller_support_servers", true, PartnerApi::setServers);
	}

	// ---- lookups ----

	static JSONObject partner(State s, String uuid) throws Exception {
		for (JSONObject p : s.partners) {
			if (p.getString("uuid").equals(uuid)) {
				return p;
			}
		}
		return null;
	}

	/** The session user's partner record, made on first use. */
	static JSONObject me(Req r) throws Exception {
		JSONObject p = partner(r.state, r.user.uuid);
		if (p == null) {
			p = new JSONObject().put("uuid", r.user.uuid).put("sex", "").put("photos", new JSONArray())
					.put("online_state", 1).put("games", new JSONArray());
			r.state.partners.add(p);
		}
		return p;
	}

	static JSONObject entry(JSONObject p, String game) throws Exception {
		return State.byKey(p.getJSONArray("games"), "game", game);
	}

	/** The game entry with this dbno and its partner, or a refusal. */
	static JSONObject[] byDbno(State s, String dbno) throws Exception {
		for (JSONObject p : s.partners) {
			JSONArray games = p.getJSONArray("games");
			for (int i = 0; dbno.length() > 0 && i < games.length(); i++) {
				if (games.getJSONObject(i).optString("dbno").equals(dbno)) {
					return new JSONObject[] { p, games.getJSONObject(i) };
				}
			}
		}
		throw new MallServer.Fail("陪玩不存在");
	}

	static boolean published(JSONObject e) {
		return e.optInt("auth_state") == 3 && e.optInt("state") == 1 && e.optString("unit_price").length() > 0;
	}

	static boolean mobile(Req r, String game) throws Exception {
		return GameApi.game(r, game).optInt("game_category") == 1;
	}

	static String webname(Req r, JSONObject p) {
		State.User u = r.state.findUuid(p.optString("uuid"));
		return u == null ? "" : u.nickname;
	}

	static String headUrl(Req r, JSONObject p) {
		State.User u = r.state.findUuid(p.optString("uuid"));
		JSONArray photos = p.optJSONArray("photos");
		if (u != null && u.headUrl.length() > 0) {
			return u.headUrl;
		}
		return photos != null && photos.length() > 0 ? photos.optString(0) : "";
	}

	/** The served pairs in the app's names: {game_os, region} for mobile games, else {region, server}. */
	static JSONArray servedPairs(Req r, JSONObject e) throws Exception {
		boolean mobile = mobile(r, e.getString("game"));
		JSONArray out = new JSONArray();
		JSONArray pairs = e.optJSONArray("servers");
		for (int i = 0; pairs != null && i < pairs.length(); i++) {
			JSONObject s = pairs.getJSONObject(i);
			out.put(mobile ? new JSONObject().put("game_os", s.getString("region")).put("region", s.getString("server"))
					: new JSONObject().put("region", s.getString("region")).put("server", s.getString("server")));
		}
		return out;
	}

	static int finishedOrders(Req r, String dbno) {
		int n = 0;
		for (JSONObject o : r.state.orders) {
			if (o.optString("dbno").equals(dbno) && o.optString("state").equals("finished")) {
				n++;
			}
		}
		return n;
	}

	/** A stored upload, served back at the returned URL. */
	static String keep(Req r, String kind, String ext) throws Exception {
		Req.Upload f = r.file(FILE);
		if (f == null || f.data == null) {
			throw new MallServer.Fail(kind.equals("voice") ? "录音不能为空" : "请上传图片");
		}
		if (f.data.length > 5 * 1024 * 1024) {
			throw new MallServer.Fail("文件不能超过5M");
		}
		if (ext == null) {
			String lower = f.filename.toLowerCase();
			ext = lower.endsWith(".png") ? ".png" : lower.endsWith(".gif") ? ".gif" : ".jpg";
		}
		String name = kind + "_" + r.user.uid + "_" + r.state.count("pwpl_file") + ext;
		r.state.partnerFiles.put(name, f.data);
		return r.server.url() + "/static/pwpl/" + name;
	}

	// ---- finding a partner and ordering ----

	static JSONObject supportGames(Req r) throws Exception {
		JSONArray items = new JSONArray();
		JSONArray games = r.state.seed.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			if (g.optInt("pwpl") == 1) {
				items.put(new JSONObject().put("name", g.getString("name")).put("game", g.getString("game"))
						.put("game_category", g.optInt("game_category")));
			}
		}
		return MallServer.ok().put("items", items);
	}

	/** The partners who publish the game. */
	static JSONObject sellers(Req r) throws Exception {
		String game = GameApi.game(r).getString("game");
		JSONArray items = new JSONArray();
		for (JSONObject p : r.state.partners) {
			JSONObject e = entry(p, game);
			if (e == null || !published(e)) {
				continue;
			}
			JSONArray photos = p.optJSONArray("photos");
			JSONArray pairs = e.optJSONArray("servers");
			JSONObject first = pairs != null && pairs.length() > 0 ? pairs.getJSONObject(0) : e;
			items.put(new JSONObject().put("dbno", e.getString("dbno")).put("webname", webname(r, p))
					.put("sex", p.optString("sex")).put("photo_url", photos != null && photos.length() > 0 ? photos.getString(0) : headUrl(r, p))
					.put("voice_url", p.optString("voice_url")).put("voice_time", p.optString("voice_time"))
					.put("unit_price", e.getString("unit_price")).put("unit_name", UNIT)
					.put("seller_region", first.optString("region")).put("seller_server", first.optString("server"))
					.put("auth_state", e.getInt("auth_state")).put("online_state", p.optInt("online_state")));
		}
		return MallServer.ok().put("items", items);
	}

	/** One partner's game, by dbno (also for the order pages of past orders). */
	static JSONObject detail(Req r) throws Exception {
		JSONObject[] pe = byDbno(r.state, r.need("dbno", "陪玩不存在"));
		JSONObject p = pe[0], e = pe[1];
		JSONArray photoUrls = new JSONArray();
		JSONArray photos = p.optJSONArray("photos");
		for (int i = 0; photos != null && i < photos.length(); i++) {
			photoUrls.put(new JSONObject().put("photo_url", photos.getString(i)));
		}
		return MallServer.ok().put("dbno", e.getString("dbno")).put("game", e.getString("game"))
				.put("game_category", GameApi.game(r, e.getString("game")).optInt("game_category"))
				.put("webname", webname(r, p)).put("sex", p.optString("sex")).put("head_url", headUrl(r, p))
				.put("voice_url", p.optString("voice_url")).put("voice_time", p.optString("voice_time"))
				.put("introduce", e.optString("introduce")).put("skill", e.optString("skill")).put("hero", e.optString("hero"))
				.put("auth_state", e.getInt("auth_state")).put("auth_duanwei", e.optString("duanwei"))
				.put("unit_price", e.optString("unit_price")).put("unit_name", UNIT)
				.put("success_order_cnt", finishedOrders(r, e.getString("dbno")))
				.put("support_servers", servedPairs(r, e)).put("photo_urls", photoUrls);
	}

	/** Hours of play with a published partner, priced from the partner's own unit price. */
	static JSONObject createOrder(Req r) throws Exception {
		JSONObject d = BuyApi.json(r);
		JSONObject[] pe = byDbno(r.state, d.optString("dbno"));
		JSONObject p = pe[0], e = pe[1];
		if (!published(e)) {
			throw new MallServer.Fail("该陪玩已下架");
		}
		int qty;
		try {
			qty = Integer.parseInt(d.optString("qty").trim());
		} catch (NumberFormatException x) {
			qty = 0;
		}
		if (qty <= 0) {
			throw new MallServer.Fail("请输入正确的陪玩小时数");
		}
		String region = d.optString("region").trim();
		if (region.length() == 0) {
			throw new MallServer.Fail("请选择大区");
		}
		BigDecimal price = new BigDecimal(e.getString("unit_price"));
		BigDecimal amount = price.multiply(BigDecimal.valueOf(qty)).setScale(2, java.math.RoundingMode.HALF_UP);
		JSONObject g = GameApi.game(r, e.getString("game"));
		JSONObject o = r.state.newOrder(r.user, p.getString("uuid"), 7, g.getString("game"),
				g.getString("name") + "陪玩 " + qty + UNIT);
		o.put("dbno", e.getString("dbno")).put("qty", qty).put("unit_name", UNIT)
				.put("price", price.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()).put("amount", amount.toPlainString())
				.put("game_category", g.optInt("game_category")).put("buyer_game", g.getString("game"))
				.put("buyer_region", region).put("buyer_server", d.optString("server")).put("buyer_game_os", d.optString("buyer_game_os"))
				.put("buyer_zhenying", d.optString("zhenying")).put("buyer_role", d.optString("buyer_role"))
				.put("buyer_zhiye", d.optString("buyer_zhiye")).put("buyer_phone", d.optString("phone")).put("buyer_qq", d.optString("qq"))
				.put("webname", webname(r, p)).put("introduce", e.optString("introduce")).put("voice_url", p.optString("voice_url"))
				.put("voice_time", p.optString("voice_time")).put("seller_head_url", headUrl(r, p)).put("url_image", headUrl(r, p));
		return MallServer.ok().put("orderno", o.getString("orderno")).put("pay_amount", amount.toPlainString())
				.put("title", o.getString("title")).put("qty", qty);
	}

	static JSONObject logSubmit(Req r) throws Exception {
		r.state.logs.add(new JSONObject().put("event", "click_submit_order").put("game", r.str("game"))
				.put("sale_type", r.str("sale_type")).put("page_name", r.str("page_name"))
				.put("uuid", r.user == null ? "" : r.user.uuid));
		return MallServer.ok();
	}

	// ---- applying as a partner ----

	/** Every play-with game with the session user's state in it (0 when not applied for). */
	static JSONObject authInfo(Req r) throws Exception {
		JSONObject p = partner(r.state, r.user.uuid);
		JSONArray items = new JSONArray();
		int success = 0;
		JSONArray games = supportGames(r).getJSONArray("items");
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			JSONObject e = p == null ? null : entry(p, g.getString("game"));
			int state = e == null ? 0 : e.getInt("auth_state");
			success += state == 3 ? 1 : 0;
			items.put(new JSONObject(g.toString()).put("auth_state", state)
					.put("apply_date", e == null ? "" : e.optString("apply_date"))
					.put("reject_reason", e == null ? "" : e.optString("reject_reason")));
		}
		return MallServer.ok().put("success_cnt", success).put("items", items);
	}

	/** Step 1: real name, ID number and a photo of the ID card. */
	static JSONObject realInfo(Req r) throws Exception {
		String name = r.str("real_name");
		String id = PasswordEncoder.decode(r.str("idcard")).trim();
		if (name.length() == 0 || id.length() == 0) {
			throw new MallServer.Fail("姓名或身份证不能为空");
		}
		if (!id.matches("\\d{17}[\\dXx]|\\d{15}")) {
			throw new MallServer.Fail("身份证号码格式错误");
		}
		String photo = keep(r, "idcard", null);
		// 身份证号倒数第二位（15 位为最后一位）奇数为男
		int sexDigit = id.charAt(id.length() == 18 ? 16 : 14) - '0';
		me(r).put("real_name", name).put("idcard", r.str("idcard")).put("idcard_photo", photo)
				.put("sex", sexDigit % 2 == 1 ? "男" : "女");
		return MallServer.ok().put("msg", "提交成功");
	}

	/** The rank of a game (with a screenshot): starts or restarts the application for the game. */
	static JSONObject addRank(Req r) throws Exception {
		String game = GameApi.game(r).getString("game");
		JSONObject p = me(r);
		if (!p.has("real_name")) {
			throw new MallServer.Fail("请先提交实名信息");
		}
		String duanwei = r.need("duanwei", "请选择大区和最高实力");
		String region = r.need("region", "请选择大区和最高实力");
		JSONObject e = entry(p, game);
		if (e != null && (e.getInt("auth_state") == 1 || e.getInt("auth_state") == 3)) {
			throw new MallServer.Fail(e.getInt("auth_state") == 1 ? "提交审核认证中！" : "已认证成功！");
		}
		String photo = keep(r, "duanwei", null);
		if (e == null) {
			e = new JSONObject().put("game", game).put("dbno", "").put("unit_price", "").put("state", 0)
					.put("servers", new JSONArray());
			p.getJSONArray("games").put(e);
		}
		e.put("auth_state", 0).put("reject_reason", "").put("duanwei", duanwei).put("duanwei_photo", photo)
				.put("region", region).put("server", r.str("server")).put("game_os", r.str("game_os"));
		return MallServer.ok().put("msg", "提交成功");
	}

	static JSONObject uploadPhoto(Req r) throws Exception {
		JSONArray photos = me(r).getJSONArray("photos");
		if (photos.length() >= 5) {
			photos.remove(0);
		}
		String url = keep(r, "photo", null);
		photos.put(url);
		return MallServer.ok().put("msg", "上传成功").put("photo_url", url);
	}

	static JSONObject uploadVoice(Req r) throws Exception {
		int seconds = r.getInt("voice_time", 0);
		if (seconds < 3) {
			throw new MallServer.Fail("录音时间太短");
		}
		String url = keep(r, "voice", ".m4a");
		me(r).put("voice_url", url).put("voice_time", "" + seconds);
		return MallServer.ok().put("msg", "上传成功").put("voice_url", url);
	}

	/** Skills, heroes and introduction for a game whose rank was sent. */
	static JSONObject introduce(Req r) throws Exception {
		String game = GameApi.game(r).getString("game");
		JSONObject e = entry(me(r), game);
		if (e == null) {
			throw new MallServer.Fail("请先提交游戏段位");
		}
		if (r.str("hero").length() == 0 || r.str("introduce").length() == 0 || r.str("skill").length() == 0) {
			throw new MallServer.Fail("擅长英雄和陪玩介绍不能为空");
		}
		e.put("skill", r.str("skill")).put("hero", r.str("hero")).put("introduce", r.str("introduce"));
		return MallServer.ok().put("msg", "提交成功");
	}

	/**
	 * Sends the game's application for review (the app sends it once the photos, voice and
	 * introduction have been taken, so they are not checked here).
	 */
	static JSONObject commit(Req r) throws Exception {
		String game = GameApi.game(r).getString("game");
		JSONObject e = entry(me(r), game);
		if (e == null) {
			throw new MallServer.Fail("请先提交游戏段位");
		}
		if (e.getInt("auth_state") == 1 || e.getInt("auth_state") == 3) {
			throw new MallServer.Fail(e.getInt("auth_state") == 1 ? "提交审核认证中！" : "已认证成功！");
		}
		e.put("auth_state", 1).put("apply_date", LocalDate.now().toString());
		if (e.getString("dbno").length() == 0) {
			e.put("dbno", "PW" + (2000 + r.state.count("pwpl_dbno")));
		}
		return MallServer.ok().put("msg", "提交成功，请等待审核");
	}

	// ---- prices, publishing and served regions ----

	static JSONObject certified(Req r, String game) throws Exception {
		JSONObject p = partner(r.state, r.user.uuid);
		JSONObject e = p == null ? null : entry(p, game);
		if (e == null || e.getInt("auth_state") != 3) {
			throw new MallServer.Fail("请先去认证该游戏");
		}
		return e;
	}

	static JSONObject products(Req r) throws Exception {
		JSONArray items = new JSONArray();
		JSONObject p = partner(r.state, r.user.uuid);
		JSONArray games = p == null ? new JSONArray() : p.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			JSONObject e = games.getJSONObject(i);
			if (e.getInt("auth_state") == 3) {
				items.put(new JSONObject().put("dbno", e.getString("dbno")).put("game", e.getString("game"))
						.put("unit_price", e.getString("unit_price")).put("state", e.optInt("state")));
			}
		}
		return MallServer.ok().put("items", items);
	}

	/** items: [{dbno?, game, unit_price?, state}], all checked before any is changed. */
	static JSONObject publish(Req r) throws Exception {
		Object v = BuyApi.json(r).opt("items");
		JSONArray items = v instanceof JSONArray ? (JSONArray) v : new JSONArray(v == null ? "[]" : v.toString());
		String[] prices = new String[items.length()];
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			JSONObject e = certified(r, it.optString("game"));
			String price = it.optString("unit_price", e.getString("unit_price")).trim();
			if (price.length() > 0) {
				try {
					BigDecimal b = new BigDecimal(price);
					price = b.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
					if (b.signum() <= 0) {
						price = "";
					}
				} catch (NumberFormatException x) {
					throw new MallServer.Fail("价格格式错误");
				}
			}
			if (it.optInt("state") == 1 && price.length() == 0) {
				throw new MallServer.Fail("请设置" + GameApi.game(r, e.getString("game")).getString("name") + "的陪玩价格");
			}
			prices[i] = price;
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			certified(r, it.optString("game")).put("unit_price", prices[i]).put("state", it.optInt("state") == 1 ? 1 : 0);
		}
		return MallServer.ok().put("msg", "发布成功");
	}

	static JSONObject servers(Req r) throws Exception {
		return MallServer.ok().put("items", servedPairs(r, certified(r, GameApi.game(r).getString("game"))));
	}

	/** Replaces the served pairs of a certified game. */
	static JSONObject setServers(Req r) throws Exception {
		JSONObject d = BuyApi.json(r);
		String game = d.optString("game");
		JSONObject e = certified(r, game);
		boolean mobile = mobile(r, game);
		Object v = d.opt("items");
		JSONArray items = v instanceof JSONArray ? (JSONArray) v : new JSONArray(v == null ? "[]" : v.toString());
		JSONArray pairs = new JSONArray();
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			String first = it.optString(mobile ? "game_os" : "region").trim();
			String second = it.optString(mobile ? "region" : "server").trim();
			if (first.length() == 0 || second.length() == 0) {
				throw new MallServer.Fail(mobile ? "请选择游戏平台和账号类型" : "请选择大区和服务器");
			}
			if (!seen.add(first + "\n" + second)) {
				throw new MallServer.Fail("该区服已存在!");
			}
			pairs.put(new JSONObject().put("region", first).put("server", second));
		}
		e.put("servers", pairs);
		return MallServer.ok().put("msg", "保存成功");
	}
}
