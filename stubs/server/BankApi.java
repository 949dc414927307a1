// Stand-in for the app's marketplace server (stubs/server): the banks that cards may come from and
// the user's withdrawal accounts — bank cards, one Alipay and one WeChat account (State.User.accounts).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankApi {

	static void install() {
		MallServer.register("bank/get_bank_list", true, r -> MallServer.ok().put("items", r.state.seed.getJSONArray("banks")));
		MallServer.register("bank/add_user_bank", true, BankApi::addBank);
		MallServer.register("bank/get_user_bank_list", true, BankApi::bankList);
		MallServer.register("bank/del_user_bank", true, BankApi::deleteBank);
		MallServer.register("bank/get_user_alipay", true, r -> other(r, "alipay"));
		MallServer.register("bank/get_user_wx", true, r -> other(r, "wx"));
		MallServer.register("bank/add_user_alipay", true, r -> setOther(r, "alipay"));
		MallServer.register("bank/add_user_wx", true, r -> setOther(r, "wx"));
	}

	/** The user's account with this user_bank_id, or null. */
	static JSONObject account(Req r, String userBankId) {
		for (JSONObject a : r.user.accounts) {
			if (String.valueOf(a.optInt("user_bank_id")).equals(userBankId)) {
				return a;
			}
		}
		return null;
	}

	static JSONObject addBank(Req r) throws Exception {
		String name = r.need("real_name", "请输入持卡人姓名！");
		JSONObject bank = r.state.bank(r.getInt("bank_id", 0));
		String cardNo = r.str("card_no").replace(" ", "");
		if (!cardNo.matches("\\d{12,19}")) {
			throw new MallServer.Fail("请输入正确的银行卡号！");
		}
		String sheng = r.need("sheng", "请输入省/直辖市！");
		String address = r.need("address", "请填写开户地址！");
		for (JSONObject a : r.user.accounts) {
			if (a.getString("type").equals("bank") && a.getString("account").equals(cardNo)) {
				throw new MallServer.Fail("该银行卡已添加");
			}
		}
		r.user.accounts.add(new JSONObject().put("type", "bank").put("user_bank_id", r.state.count("user_bank_id"))
				.put("bank_id", bank.getInt("bank_id")).put("bank_name", bank.getString("bank_name"))
				.put("account", cardNo).put("account_name", name)
				.put("sheng", sheng).put("city", r.str("shi")).put("address", address));
		return MallServer.ok().put("msg", "添加成功");
	}

	static JSONObject bankList(Req r) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject a : r.user.accounts) {
			if (a.getString("type").equals("bank")) {
				items.put(a);
			}
		}
		return MallServer.ok().put("items", items);
	}

	static JSONObject deleteBank(Req r) throws Exception {
		JSONObject a = account(r, r.str("user_bank_id"));
		if (a == null || !a.getString("type").equals("bank")) {
			throw new MallServer.Fail("银行卡不存在");
		}
		r.user.accounts.remove(a);
		return MallServer.ok().put("msg", "删除成功");
	}

	static JSONObject find(Req r, String type) {
		for (JSONObject a : r.user.accounts) {
			if (a.optString("type").equals(type)) {
				return a;
			}
		}
		return null;
	}

	/** The account's fields at the top level of the answer; a refusal when there is none. */
	static JSONObject other(Req r, String type) throws Exception {
		JSONObject a = find(r, type);
		if (a == null) {
			throw new MallServer.Fail(type.equals("alipay") ? "还没有支付宝账号" : "还没有微信账号");
		}
		return MallServer.ok().put("user_bank_id", a.getInt("user_bank_id")).put("account", a.getString("account"))
				.put("account_name", a.getString("account_name"));
	}

	/** Adds the user's one account of this type, or changes it. */
	static JSONObject setOther(Req r, String type) throws Exception {
		String account = r.need("account", "账号不能为空");
		JSONObject a = find(r, type);
		if (a == null) {
			a = new JSONObject().put("type", type).put("user_bank_id", r.state.count("user_bank_id"));
			r.user.accounts.add(a);
		}
		a.put("account", account).put("account_name", r.str("account_name"));
		return other(r, type).put("msg", "保存成功");
	}
}
