// Stand-in for the app's marketplace server (stubs/server): the game catalog — the game list, one
// game's data (ranks, sale tree), its regions and servers — and the credit level table.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameApi {

	static final String[] SALE_TYPE_NAMES = {"游戏币", "代练", "物品", "账号", "充值", "点券", "", "陪玩", "陪练"};

	static void install() {
		MallServer.register("home/get_game_list", false, GameApi::gameList);
		MallServer.register("home/get_game_data", false, GameApi::gameData);
		MallServer.register("home/get_region_servers", false, GameApi::regionServers);
		MallServer.register("config/get_credit_config", false, r -> MallServer.ok().put("levels", r.state.seed.getJSONArray("credit_levels")));
	}

	/** The game named by the request's "game" param. */
	static JSONObject game(Req r) throws Exception {
		return game(r, r.need("game", "请选择游戏"));
	}

	static JSONObject game(Req r, String code) throws Exception {
		JSONArray games = r.state.seed.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			if (games.getJSONObject(i).getString("game").equals(code)) {
				return games.getJSONObject(i);
			}
		}
		throw new MallServer.Fail("游戏不存在");
	}

	static JSONObject info(JSONObject out, JSONObject g) throws Exception {
		return out.put("game", g.getString("game")).put("name", g.getString("name"))
				.put("icon", g.optString("icon")).put("game_category", g.optInt("game_category")).put("sub_type", g.optString("sub_type"))
				.put("has_zhenying", g.optInt("has_zhenying")).put("has_zhiye", g.optInt("has_zhiye"));
	}

	static JSONObject gameList(Req r) throws Exception {
		JSONArray items = new JSONArray();
		JSONArray games = r.state.seed.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			items.put(info(new JSONObject(), games.getJSONObject(i)));
		}
		return MallServer.ok().put("items", items);
	}

	/** The game's info, its ranks, and its categories grouped by sale type. */
	static JSONObject gameData(Req r) throws Exception {
		JSONObject g = game(r);
		JSONObject out = info(MallServer.ok(), g);
		JSONArray ranks = new JSONArray();
		JSONArray names = g.optJSONArray("ranks");
		for (int i = 0; names != null && i < names.length(); i++) {
			ranks.put(new JSONObject().put("name", names.getString(i)).put("title", names.getString(i)));
		}
		out.put("ranks", ranks);
		Map<Integer, JSONArray> bySaleType = new LinkedHashMap<Integer, JSONArray>();
		JSONArray cats = g.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			int saleType = c.getInt("sale_type");
			if (!bySaleType.containsKey(saleType)) {
				bySaleType.put(saleType, new JSONArray());
			}
			bySaleType.get(saleType).put(new JSONObject(c.toString()).put("game", g.getString("game"))
					.put("unit_name", g.optString("unit_name")).put("image", g.optString("icon")));
		}
		JSONArray groups = new JSONArray();
		for (Map.Entry<Integer, JSONArray> e : bySaleType.entrySet()) {
			groups.put(new JSONObject().put("name", SALE_TYPE_NAMES[e.getKey()]).put("items", e.getValue()));
		}
		return out.put("sale_groups", groups);
	}

	/** A region's servers, numbered within it. */
	static String[] serverNames(String region) {
		return new String[] { region + "1服", region + "2服", region + "3服" };
	}

	/** One entry per region; servers are numbered within their region. */
	static JSONObject regionServers(Req r) throws Exception {
		JSONObject g = game(r);
		JSONArray items = new JSONArray();
		JSONArray regions = g.optJSONArray("regions");
		for (int i = 0; regions != null && i < regions.length(); i++) {
			String region = regions.getString(i);
			JSONArray servers = new JSONArray();
			String[] names = serverNames(region);
			for (int s = 0; s < names.length; s++) {
				servers.put(new JSONObject().put("server", names[s]).put("id", (i + 1) * 100 + s + 1));
			}
			items.put(new JSONObject().put("region", region).put("title", region).put("servers", servers));
		}
		return MallServer.ok().put("items", items);
	}
}
