// Stand-in for the app's marketplace server (stubs/server): accounts — SMS codes, register, log in
// and out, profile fields, passwords, avatar, suggestions.
// Passwords arrive as PasswordEncoder.encode(plain) and are kept plain; email, QQ, WeChat and ID
// card arrive encoded the same way and are kept and answered as sent.
package server;

import com.telralor.game.account.crypto.PasswordEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;

public class UserApi {

	static void install() {
		MallServer.register("user/send_vcode", false, UserApi::sendVcode);
		MallServer.register("user/register", false, UserApi::register);
		MallServer.register("user/find_login_password", false, UserApi::findPassword);
		MallServer.register("user/login", false, UserApi::login);
		MallServer.register("user/login_by_vcode", false, UserApi::loginByVcode);
		MallServer.register("user/logout", true, UserApi::logout);
		MallServer.register("user/update_user_device_info", true, UserApi::deviceInfo);
		MallServer.register("user/view_user_info", true, UserApi::viewUserInfo);
		MallServer.register("user/get_withdraw_userinfo", true, UserApi::withdrawUserInfo);
		MallServer.register("user/update_user_info_by_fields", true, UserApi::updateFields);
		MallServer.register("user/modify_login_password", true, UserApi::modifyLoginPassword);
		MallServer.register("user/modify_pay_password", true, UserApi::modifyPayPassword);
		MallServer.register("user/upload_user_head", true, UserApi::uploadHead);
		MallServer.register("user/game_suggest", true, UserApi::gameSuggest);
	}

	static String phone(Req r, String name) {
		String phone = r.str(name);
		if (!phone.matches("\\d{11}")) {
			throw new MallServer.Fail("请输入正确的手机号");
		}
		return phone;
	}

	/** The plain text of an encoded password param, at least 6 characters. */
	static String password(Req r, String name, String shortMsg) {
		String pw = PasswordEncoder.decode(r.str(name));
		if (pw.length() < 6) {
			throw new MallServer.Fail(shortMsg);
		}
		return pw;
	}

	/** Checks the SMS code sent to this phone and uses it up. */
	static void checkCode(Req r, String phone) {
		String code = r.str("vcode");
		if (code.length() == 0) {
			throw new MallServer.Fail("验证码不能为空");
		}
		if (!code.equals(r.state.smsCodes.get(phone))) {
			throw new MallServer.Fail("验证码错误");
		}
		r.state.smsCodes.remove(phone);
	}

	static State.User user(Req r, String phone) {
		State.User u = r.state.findUser(phone);
		if (u == null) {
			throw new MallServer.Fail("账号不存在");
		}
		return u;
	}

	static JSONObject sendVcode(Req r) throws Exception {
		String phone = phone(r, "phone");
		r.server.sendSms(phone, r.state.newCode());
		return MallServer.ok().put("msg", "验证码已发送");
	}

	static JSONObject register(Req r) throws Exception {
		String phone = phone(r, "phone");
		if (r.state.users.containsKey(phone)) {
			throw new MallServer.Fail("该手机号已注册");
		}
		String pw = password(r, "password", "密码长度不能小于6位");
		checkCode(r, phone);
		State.User u = r.state.addUser(phone, pw);
		u.promotionId = r.str("promotion_id");
		JSONArray bags = new JSONArray();
		JSONArray seedBags = r.state.seed.getJSONArray("gift_bags");
		for (int i = 0; i < seedBags.length(); i++) {
			JSONObject b = seedBags.getJSONObject(i);
			bags.put(new JSONObject().put("use_condition", b.getInt("use_condition")).put("discount", b.getInt("discount")));
			u.coupons.add(new JSONObject(b.toString()).put("id", u.uid * 100 + i).put("state", 0).put("source", "register"));
		}
		return MallServer.ok().put("msg", "注册成功").put("phone", phone).put("gift_bags", bags);
	}

	/** type 3 sets the withdraw password; any other type resets the login password. */
	static JSONObject findPassword(Req r) throws Exception {
		String phone = r.str("phone").length() > 0 ? phone(r, "phone") : phone(r, "userid");
		State.User u = user(r, phone);
		String pw = password(r, "password", "密码长度不能小于6位");
		checkCode(r, phone);
		if (r.getInt("type", 1) == 3) {
			u.payPassword = pw;
			return MallServer.ok().put("msg", "提现密码设置成功");
		}
		u.password = pw;
		return MallServer.ok().put("msg", "密码重置成功");
	}

	static JSONObject login(Req r) throws Exception {
		State.User u = user(r, r.get("userid") != null ? r.str("userid") : r.str("accid"));
		String pw = r.str("password");
		// The saved-login path sends the account token answered at the last login, unencoded.
		if (!PasswordEncoder.decode(pw).equals(u.password) && !pw.equals(u.token)) {
			throw new MallServer.Fail("账号或密码错误");
		}
		return loggedIn(r, u);
	}

	static JSONObject loginByVcode(Req r) throws Exception {
		State.User u = user(r, r.get("userid") != null ? r.str("userid") : r.str("accid"));
		checkCode(r, u.phone);
		return loggedIn(r, u);
	}

	static String city(String ip) {
		return ip.length() == 0 ? "" : ip.startsWith("127.") ? "本机" : "未知";
	}

	static JSONObject loggedIn(Req r, State.User u) throws Exception {
		String sid = r.state.newId();
		r.state.sessions.put(sid, u);
		String device = r.str("device_id");
		if (device.length() > 0) {
			u.deviceId = device;
		}
		JSONObject ip = new JSONObject().put("curip", r.ip).put("curip_city", city(r.ip))
				.put("previp", u.lastIp).put("previp_city", city(u.lastIp));
		u.lastIp = r.ip;
		JSONObject ret = MallServer.ok().put("msg", "登录成功").put("sessionid", sid).put("uuid", u.uuid)
				.put("tg_uuid", u.uuid).put("tg_id", u.tgId).put("is_wangba_tuiguang", 0)
				.put("nickname", u.nickname).put("webname", u.nickname).put("real_name", u.realName)
				.put("headname", u.headname).put("head_url", u.headUrl)
				.put("iscomplete", u.realName.length() > 0 && u.idcard.length() > 0 ? 1 : 0)
				.put("istemp", 0).put("points", u.points).put("credit", u.credit)
				.put("isseller", u.isSeller).put("is_worker", u.isWorker).put("zhibo_platform", "")
				.put("ip", ip).put("today_sign", LocalDate.now().format(HomeApi.DAY).equals(u.signDate) ? 1 : 0)
				.put("password", u.token);
		if (u.isSeller == 1) {
			ret.put("seller", new JSONObject().put("studio", new JSONObject().put("studio_name", u.nickname + "的店铺")
					.put("uuid", u.uuid).put("credit", u.credit)));
		}
		return ret;
	}

	static JSONObject logout(Req r) throws Exception {
		r.state.sessions.remove(r.get("sid"));
		return MallServer.ok().put("msg", "已退出登录");
	}

	static JSONObject deviceInfo(Req r) throws Exception {
		r.user.deviceId = r.need("device_id", "设备号不能为空");
		return MallServer.ok();
	}

	static JSONObject viewUserInfo(Req r) throws Exception {
		State.User u = r.user;
		return MallServer.ok().put("uuid", u.uuid).put("phone", u.phone).put("nickname", u.nickname)
				.put("qq", u.qq).put("weixin", u.weixin).put("mail", u.mail).put("head_url", u.headUrl)
				.put("headname", u.headname).put("real_name", u.realName).put("tg_id", u.tgId)
				.put("points", u.points).put("credit", u.credit).put("isseller", u.isSeller);
	}

	/** trade_password is answered plain: the ID card screen shows it in a password field. */
	static JSONObject withdrawUserInfo(Req r) throws Exception {
		return MallServer.ok().put("idcard", r.user.idcard).put("real_name", r.user.realName)
				.put("trade_password", r.user.payPassword);
	}

	/** json_user: a JSON object of the fields to set. */
	static JSONObject updateFields(Req r) throws Exception {
		JSONObject fields = r.needObject("json_user", "没有要修改的信息", "参数格式错误");
		State.User u = r.user;
		// Checked first, then set, so a refused request changes nothing; a field sent as null is left as it is.
		for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
			String k = it.next();
			if (fields.isNull(k)) {
				continue;
			}
			String v = fields.optString(k).trim();
			String plain = PasswordEncoder.decode(v);
			if (k.equals("nickname") && v.length() == 0) {
				throw new MallServer.Fail("昵称不能为空");
			} else if (k.equals("mail") && !plain.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				throw new MallServer.Fail("请输入正确的邮箱");
			} else if (k.equals("qq") && !plain.matches("[1-9]\\d{4,11}")) {
				throw new MallServer.Fail("请输入正确的QQ号");
			} else if (k.equals("real_name") && v.length() == 0) {
				throw new MallServer.Fail("真实姓名不能为空！");
			} else if (k.equals("idcard") && !plain.matches("\\d{15}|\\d{17}[\\dXx]")) {
				throw new MallServer.Fail("请填写有效的身份证");
			} else if (k.equals("trade_password") && plain.length() < 6) {
				throw new MallServer.Fail("提现密码不能小于6位");
			} else if (!k.matches("nickname|mail|qq|weixin|real_name|idcard|trade_password")) {
				throw new MallServer.Fail("不能修改的信息：" + k);
			}
			if ((k.equals("idcard") || k.equals("real_name")) && u.idcard.length() > 0 && u.realName.length() > 0
					&& !v.equals(k.equals("idcard") ? u.idcard : u.realName)) {
				throw new MallServer.Fail("实名信息已填写，不能修改");
			}
		}
		for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
			String k = it.next();
			String v = fields.optString(k).trim();
			if (fields.isNull(k)) {
				continue;
			} else if (k.equals("nickname")) {
				u.nickname = v;
			} else if (k.equals("mail")) {
				u.mail = v;
			} else if (k.equals("qq")) {
				u.qq = v;
			} else if (k.equals("weixin")) {
				u.weixin = v;
			} else if (k.equals("real_name")) {
				u.realName = v;
			} else if (k.equals("idcard")) {
				u.idcard = v;
			} else if (k.equals("trade_password")) {
				u.payPassword = PasswordEncoder.decode(v);
			}
		}
		return MallServer.ok().put("msg", "修改成功");
	}

	static JSONObject modifyLoginPassword(Req r) throws Exception {
		if (!PasswordEncoder.decode(r.str("old_password")).equals(r.user.password)) {
			throw new MallServer.Fail("旧密码错误");
		}
		r.user.password = password(r, "new_password", "新密码长度不能小于6位！");
		return MallServer.ok().put("msg", "密码修改成功，请重新登录");
	}

	static JSONObject modifyPayPassword(Req r) throws Exception {
		if (r.user.payPassword.length() == 0) {
			throw new MallServer.Fail("请先设置提现密码");
		}
		if (!PasswordEncoder.decode(r.str("old_password")).equals(r.user.payPassword)) {
			throw new MallServer.Fail("旧提现密码错误");
		}
		r.user.payPassword = password(r, "new_password", "新密码长度不能小于6位！");
		return MallServer.ok().put("msg", "提现密码修改成功");
	}

	/** Keeps the picture and serves it at /static/head/<name>. */
	static JSONObject uploadHead(Req r) throws Exception {
		Req.Upload f = r.file("userfile_logo");
		if (f == null || f.data.length == 0) {
			throw new MallServer.Fail("请选择图片");
		}
		if (f.data.length > 5 * 1024 * 1024) {
			throw new MallServer.Fail("图片不能超过5M");
		}
		String lower = f.filename.toLowerCase();
		String ext = lower.endsWith(".png") ? ".png" : lower.endsWith(".gif") ? ".gif" : ".jpg";
		String name = r.user.uid + "_" + r.state.count("head") + ext;
		r.state.heads.put(name, f.data);
		r.user.headUrl = r.server.url() + "/static/head/" + name;
		return MallServer.ok().put("msg", "上传成功").put("head_url", r.user.headUrl);
	}

	static JSONObject gameSuggest(Req r) throws Exception {
		String msg = r.need("msg", "反馈内容不能为空！");
		r.state.suggestions.add(new JSONObject().put("uuid", r.user.uuid).put("msg", msg)
				.put("game", r.str("game")).put("sale_type", r.str("sale_type")));
		return MallServer.ok().put("msg", "提交成功");
	}
}
