// Stand-in for the app's marketplace server (stubs/server): the user's money — balances, coupons,
// the pay ways, recharge amounts, moves between balance and commodity deposit, funds in transit,
// withdrawals, money records, a seller's monthly incomes and refunds.
package server;

import com.telralor.game.account.crypto.PasswordEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class MoneyApi {

	/** A seller's paid orders that are not finished yet: their money is on its way to the balance. */
	static final List<String> TRANSIT = Arrays.asList("wait_accept", "wait_deliver", "receiving", "wait_confirm");

	static void install() {
		MallServer.register("money/get_balance", true, MoneyApi::balance);
		MallServer.register("Coupon/list_my", true, MoneyApi::coupons);
		MallServer.register("App/get_app_system_data2", false, r -> {
			JSONObject ret = MallServer.ok();
			JSONObject ways = r.state.seed.getJSONObject("config").getJSONObject("pay_ways");
			for (java.util.Iterator<String> it = ways.keys(); it.hasNext(); ) {
				String k = it.next();
				ret.put(k, ways.get(k));
			}
			return ret;
		});
		MallServer.register("pay/get_chongzhi_list", true, r -> MallServer.ok().put("items", r.state.seed.getJSONArray("chongzhi")));
		MallServer.register("money/balance_to_commodity_deposit", true, MoneyApi::toDeposit);
		MallServer.register("money/commodity_deposit_to_balance", true, MoneyApi::fromDeposit);
		MallServer.register("money/get_transit_orders", true, MoneyApi::transitOrders);
		MallServer.register("money/check_time_can_take_money", true,
				r -> MallServer.ok().put("detail", r.state.seed.getJSONObject("config").getString("withdraw_notice")));
		MallServer.register("money/user_take_money_ex", true, MoneyApi::withdraw);
		MallServer.register("money/get_withdraw_list", true, r -> MallServer.ok().put("items", newestFirst(r.user.withdrawals)));
		MallServer.register("money/get_user_money_detail", true, MoneyApi::records);
		MallServer.register("money/get_seller_month_incomes", true, MoneyApi::monthIncomes);
		MallServer.register("money/get_refund_list", true, MoneyApi::refunds);
	}

	static String yuan(BigDecimal v) {
		return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	/** A positive amount in yuan, else a refusal. */
	static BigDecimal amount(Req r, String msg) {
		try {
			BigDecimal v = new BigDecimal(r.str("amount"));
			if (v.signum() > 0 && v.scale() <= 2) {
				return v;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new MallServer.Fail(msg);
	}

	static List<JSONObject> transit(Req r) {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject o : r.state.orders) {
			if (o.optString("seller_uuid").equals(r.user.uuid) && TRANSIT.contains(o.optString("state"))) {
				ret.add(o);
			}
		}
		return ret;
	}

	static JSONObject balance(Req r) throws Exception {
		State.User u = r.user;
		BigDecimal transit = BigDecimal.ZERO;
		BigDecimal used = BigDecimal.ZERO;
		for (JSONObject o : transit(r)) {
			transit = transit.add(new BigDecimal(o.optString("amount", "0")));
			for (String k : new String[] { "deposit_complete", "deposit_ddsafe", "deposit_nostock" }) {
				used = used.add(new BigDecimal(o.optString(k, "0")));
			}
		}
		return MallServer.ok().put("balance", yuan(u.balance)).put("lock_balance", yuan(u.lockBalance))
				.put("transit", yuan(transit)).put("available_deposit", yuan(u.deposit)).put("used_deposit", yuan(used))
				.put("mall_deposit", yuan(u.mallDeposit));
	}

	/**
	 * The app's coupon states: 1 unused, 2 used, 4 expired (User.coupons keep 0, 1, 2; an unused
	 * coupon whose expire_time is past counts as expired).
	 */
	static final int[] COUPON_STATES = { 1, 2, 4 };

	/** Whether the coupon's expire_time (yyyy-MM-dd, the last day it may be used) is past. */
	static boolean expired(JSONObject c) {
		return c.optString("expire_time", "9999-12-31").compareTo(LocalDate.now().toString()) < 0;
	}

	/** A coupon as Coupon/list_my and Coupon/list_usable answer it, from its own fields. */
	static JSONObject coupon(JSONObject c) throws Exception {
		return new JSONObject().put("id", c.get("id")).put("amount", c.getInt("discount")).put("value", "" + c.getInt("discount"))
				.put("coupon_type", c.optInt("coupon_type")).put("apply_type", c.optInt("apply_type", -1))
				.put("condition", "满" + c.getInt("use_condition") + "元可用").put("description", c.optString("description"))
				.put("expire_time", c.optString("expire_time"));
	}

	/** state -1 lists all; otherwise only coupons in that state (the app's code). */
	static JSONObject coupons(Req r) throws Exception {
		int state = r.getInt("state", -1);
		JSONArray items = new JSONArray();
		for (JSONObject c : r.user.coupons) {
			int code = c.getInt("state") == 0 && expired(c) ? 4 : COUPON_STATES[c.getInt("state")];
			if (state == -1 || code == state) {
				items.put(coupon(c).put("state", code));
			}
		}
		return MallServer.ok().put("items", items);
	}

	static JSONObject toDeposit(Req r) throws Exception {
		BigDecimal v = amount(r, "请输入正确的转入金额");
		r.state.changeBalance(r.user, v.negate(), "转入商品保证金", "to_deposit", "");
		r.user.deposit = r.user.deposit.add(v);
		return MallServer.ok().put("msg", "转入成功");
	}

	static JSONObject fromDeposit(Req r) throws Exception {
		BigDecimal v = amount(r, "请输入正确的转入金额");
		if (r.user.deposit.compareTo(v) < 0) {
			throw new MallServer.Fail("商品保证金不足");
		}
		r.user.deposit = r.user.deposit.subtract(v);
		r.state.changeBalance(r.user, v, "商品保证金转入余额", "from_deposit", "");
		return MallServer.ok().put("msg", "转入成功");
	}

	static JSONObject transitOrders(Req r) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject o : transit(r)) {
			items.put(new JSONObject().put("orderno", o.getString("orderno")).put("title", o.optString("title"))
					.put("order_delivertime", o.optString("order_delivertime")).put("transit", yuan(new BigDecimal(o.optString("amount", "0")))));
		}
		return MallServer.ok().put("items", items);
	}

	/** Checks the withdraw password, the account and the balance, then takes the amount off. */
	static JSONObject withdraw(Req r) throws Exception {
		State.User u = r.user;
		if (u.payPassword.length() == 0) {
			throw new MallServer.Fail("请先设置提现密码");
		}
		if (!PasswordEncoder.decode(r.str("tradepassword")).equals(u.payPassword)) {
			throw new MallServer.Fail("提现密码错误");
		}
		JSONObject account = BankApi.account(r, r.str("user_bank_id"));
		if (account == null) {
			throw new MallServer.Fail("请选择提现账户");
		}
		BigDecimal v = amount(r, "请输入正确的提现金额");
		if (u.balance.compareTo(v) < 0) {
			throw new MallServer.Fail("超过可提现金额");
		}
		r.state.changeBalance(u, v.negate(), "提现", "withdraw", "");
		String type = account.getString("type");
		u.withdrawals.add(new JSONObject().put("state", 0).put("amount", yuan(v)).put("user_bank_id", account.getInt("user_bank_id"))
				.put("create_time", State.time(LocalDateTime.now())).put("time", State.time(LocalDateTime.now()))
				.put("wait_time", "").put("end_time", "").put("is_back", 0).put("fail_reason", "")
				.put("real_name", account.optString("account_name"))
				.put("bank_name", type.equals("bank") ? account.getString("bank_name") : type.equals("alipay") ? "支付宝" : "微信")
				.put("card_no", account.getString("account")).put("bank_img", ""));
		return MallServer.ok().put("msg", "提现申请已提交");
	}

	static JSONArray newestFirst(List<JSONObject> list) {
		JSONArray a = new JSONArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			a.put(list.get(i));
		}
		return a;
	}

	/** Newest first. The app puts the minus sign before a reward (打赏) itself. */
	static JSONObject records(Req r) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = r.user.records.size() - 1; i >= 0; i--) {
			JSONObject rec = new JSONObject(r.user.records.get(i).toString());
			if (rec.optString("title").equals("打赏")) {
				rec.put("amount", yuan(new BigDecimal(rec.getString("amount")).abs()));
			}
			items.put(rec);
		}
		return MallServer.ok().put("items", items);
	}

	/**
	 * The months (yyyyMM, oldest first) in which the user had sales income, with their totals: from
	 * the month of from_date (yyyyMMdd) on, or all of them; at most the last 12.
	 */
	static JSONObject monthIncomes(Req r) throws Exception {
		String from = r.str("from_date");
		from = from.length() >= 6 ? from.substring(0, 6) : "";
		TreeMap<String, BigDecimal> months = new TreeMap<String, BigDecimal>();
		for (JSONObject rec : r.user.records) {
			String month = rec.getString("op_date").substring(0, 7).replace("-", "");
			if (rec.optString("event").equals("income") && month.compareTo(from) >= 0) {
				BigDecimal sum = months.containsKey(month) ? months.get(month) : BigDecimal.ZERO;
				months.put(month, sum.add(new BigDecimal(rec.getString("amount"))));
			}
		}
		while (months.size() > 12) {
			months.remove(months.firstKey());
		}
		JSONArray items = new JSONArray();
		for (String m : months.keySet()) {
			items.put(new JSONObject().put("date", m).put("income", yuan(months.get(m))));
		}
		return MallServer.ok().put("items", items);
	}

	/** The user's orders in refund, as buyer or seller. */
	static JSONObject refunds(Req r) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject o : r.state.orders) {
			boolean mine = o.optString("buyer_uuid").equals(r.user.uuid) || o.optString("seller_uuid").equals(r.user.uuid);
			if (mine && (o.optString("state").equals("refunding") || o.optString("state").equals("refund_pending"))) {
				items.put(new JSONObject().put("orderno", o.getString("orderno")).put("title", o.optString("title"))
						.put("amount", o.optString("amount")).put("state", o.getString("state")));
			}
		}
		return MallServer.ok().put("items", items);
	}
}
