/*
 * Calls the server's listing and matching actions with no login and checks which listing numbers
 * it returns. dbnos joins the dbno of each item with commas in reply order, so each check fixes
 * both the set and its order. Gold lists are filtered by requested amount against each seller's
 * least amount and stock, by price range and search text, and by region. Matching prices the
 * chosen steps at the cheapest seller or at a named one.
 */
package com.telralor.game.ui.goodslist;

import static org.junit.Assert.assertEquals;

import com.telralor.game.api.MallRequest;
import com.telralor.game.host.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the browse screens rest on, asked the way the app asks them. */
public class GoodsServerRulesTest extends AppTestBase {

    private JSONObject call(String action, String... params) {
        return ask(MallRequest.MODE_NONE, action, params);
    }

    private static String dbnos(JSONObject answer) throws Exception {
        JSONArray items = answer.getJSONArray("items");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            sb.append(i > 0 ? "," : "").append(items.getJSONObject(i).getString("dbno"));
        }
        return sb.toString();
    }

    @Test
    public void listsKeepOnlyWhatTheBuyerCanHave() throws Exception {
        // an amount of gold: not below a seller's least amount, not above the stock
        assertEquals("G1001,G1002,G1008,G1009", dbnos(call("product/list_products", "game", "dnf", "category", "1",
                "user_buy_amount", "15", "sorttype", "1")));
        // Raising the requested amount from 15 to 100 leaves out G1008 and G1009.
        assertEquals("G1001,G1002", dbnos(call("product/list_products", "game", "dnf", "category", "1",
                "user_buy_amount", "100", "sorttype", "1")));
        assertEquals("G1015", dbnos(call("product/list_products", "game", "dnf", "category", "3",
                "min_price", "500", "max_price", "1000", "search", "奶妈")));
        // With the stock of goods index 0 set to 0, only G1007 remains in this region's list.
        server.state().goods.get(0).put("stock", 0);
        assertEquals("G1007", dbnos(call("product/list_products", "game", "dnf", "category", "1",
                "seller_region", "跨1区", "seller_server", "跨1区1服")));
        assertEquals("S1006", dbnos(call("Shouchonghao/list_kinds_of_game", "game", "梦幻西游手游")));
        // An unknown region gives status 0.
        assertEquals(0, call("home/get_game_server", "game", "dnf", "seller_region", "跨9区").getInt("status"));
    }

    @Test
    public void aMatchPricesTheChosenStepsAtTheCheapestOrTheNamedSeller() throws Exception {
        JSONObject match = call("PlacingOrder/get_match_detail", "game", "glory", "category", "1", "pids", "g1s2,g1s3",
                "next_pid", "g1s4", "target_point", "3");
        assertEquals("D1001", match.getString("dbno"));
        assertEquals(2, match.getInt("match_count"));
        // The expected price is 29 + 44 + 80 * 3 / 5.0 = 29 + 44 + 48 = 121, compared within
        // 0.001.
        assertEquals(29 + 44 + 80 * 3 / 5.0, match.getDouble("price"), 0.001);
        assertEquals("D1002", call("PlacingOrder/get_match_detail", "game", "glory", "category", "1", "pids", "g1s2,g1s3",
                "seller_uuid", "u10006").getString("dbno"));
        JSONObject none = call("PlacingOrder/get_match_detail", "game", "lol", "category", "4", "pids", "l4w20,l4sl",
                "seller_uuid", "u10006");
        // No seller takes these lol steps, so status is 0 with the no-merchant message.
        assertEquals(0, none.getInt("status"));
        assertEquals("暂无可接单的商家", none.getString("msg"));
    }
}
