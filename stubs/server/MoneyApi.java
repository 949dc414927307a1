// Stand-in for the app's marketplace server (stubs/server): the user's money — balances and
// coupons.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyApi {

	static void install() {
		MallServer.register("money/get_balance", true, MoneyApi::balance);
		MallServer.register("Coupon/list_my", true, MoneyApi::coupons);
	}

	static JSONObject balance(Req r) throws Exception {
		State.User u = r.user;
		return MallServer.ok().put("balance", u.balance.setScale(2).toPlainString())
				.put("lock_balance", u.lockBalance.setScale(2).toPlainString())
				.put("transit", "0.00").put("available_deposit", "0.00").put("used_deposit", "0.00").put("mall_deposit", "0.00");
	}

	/** The app's coupon states: 1 unused, 2 used, 4 expired (User.coupons keep 0, 1, 2). */
	static final int[] COUPON_STATES = { 1, 2, 4 };

	/** state -1 lists all; otherwise only coupons in that state (the app's code). */
	static JSONObject coupons(Req r) throws Exception {
		int state = r.getInt("state", -1);
		JSONArray items = new JSONArray();
		for (JSONObject c : r.user.coupons) {
			int code = COUPON_STATES[c.getInt("state")];
			if (state == -1 || code == state) {
				items.put(new JSONObject().put("id", c.getInt("id")).put("state", code)
						.put("value", "" + c.getInt("discount")).put("coupon_type", 1).put("apply_type", 0)
						.put("condition", "满" + c.getInt("use_condition") + "元可用").put("description", "新用户礼包")
						.put("expire_time", "2099-12-31"));
			}
		}
		return MallServer.ok().put("items", items);
	}
}
