// Stand-in for the app's marketplace server (stubs/server): all server state, in memory, loaded
// from seed.json. Every "${server}" in the seed text becomes the server's own URL.
package server;

import com.telralor.game.chongnengbase.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

	public static class User {
		public int uid;
		public String uuid;
		public String phone;
		public String password = "";      // plain
		public String payPassword = "";   // plain withdraw password, "" = not set
		public String token;              // opaque account token, answered as "password" at login
		public String nickname = "";
		public String realName = "";
		public String idcard = "";        // as sent (encoded)
		public String mail = "";          // as sent (encoded)
		public String qq = "";            // as sent (encoded)
		public String weixin = "";        // as sent (encoded)
		public String headUrl = "";
		public String headname = "";
		public String tgId;               // this user's own promoter id
		public String promotionId = "";   // the promoter who brought this user
		public String deviceId = "";
		public String lastIp = "";
		public String signDate = "";      // yyyyMMdd of the last check-in
		public int points;
		public int credit;
		public BigDecimal balance = BigDecimal.ZERO;       // yuan
		public BigDecimal lockBalance = BigDecimal.ZERO;   // frozen for running orders
		public BigDecimal deposit = BigDecimal.ZERO;       // commodity deposit (商品保证金), yuan
		public BigDecimal mallDeposit = BigDecimal.ZERO;   // shop deposit (商城保证金), yuan
		/**
		 * Money records, oldest first: title, orderno, event, amount (signed yuan, 2 places), op_date.
		 * Events of the wallet: withdraw, to_deposit, from_deposit, pay; "income" is a
		 * seller's sales income, which money/get_seller_month_incomes adds up by month.
		 */
		public List<JSONObject> records = new ArrayList<JSONObject>();
		/**
		 * Withdrawal accounts: type (bank, alipay, wx), user_bank_id, account, account_name; bank
		 * cards also bank_id, bank_name, sheng, city, address.
		 */
		public List<JSONObject> accounts = new ArrayList<JSONObject>();
		/** Withdrawals, oldest first: the fields that money/get_withdraw_list answers. */
		public List<JSONObject> withdrawals = new ArrayList<JSONObject>();
		public int isSeller;
		public int isWorker;
		public List<JSONObject> coupons = new ArrayList<JSONObject>();
	}

	public final JSONObject seed;
	public final Map<String, User> users = new LinkedHashMap<String, User>();     // by phone
	public final Map<String, User> sessions = new HashMap<String, User>();        // by sid
	public final Map<String, String> smsCodes = new HashMap<String, String>();    // phone -> code sent, not used yet
	public final Map<String, byte[]> heads = new HashMap<String, byte[]>();       // uploaded avatars by file name
	public final Map<String, String> texts = new HashMap<String, String>();       // static text files by path
	public final Map<String, Integer> counters = new HashMap<String, Integer>();
	public final List<JSONObject> goods = new ArrayList<JSONObject>();
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	public final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** Messages on orders: msg_id, orderno, send_uuid, receive_uuid, msg_content, msg_theme, send_time, read (0/1). */
	public final List<JSONObject> orderMessages = new ArrayList<JSONObject>();
	/** Workers a buyer has blacklisted: uuid, black_uuid, orderno, time. */
	public final List<JSONObject> blacklist = new ArrayList<JSONObject>();
	public final List<JSONObject> logs = new ArrayList<JSONObject>();
	public final List<JSONObject> suggestions = new ArrayList<JSONObject>();
	/** The user centre's: game roles, red packets, rebates and coin draws (fields in CentreApi). */
	public final List<JSONObject> roles = new ArrayList<JSONObject>();
	public final List<JSONObject> benefits = new ArrayList<JSONObject>();
	public final List<JSONObject> rebates = new ArrayList<JSONObject>();
	public final List<JSONObject> coinDraws = new ArrayList<JSONObject>();
	/** Play-with partners, one per user (see PartnerApi), and their uploaded photos and voice clips by file name. */
	public final List<JSONObject> partners = new ArrayList<JSONObject>();
	public final Map<String, byte[]> partnerFiles = new HashMap<String, byte[]>();
	private int nextUid = 10001;
	private final SecureRandom random = new SecureRandom();

	State(String baseUrl) throws Exception {
		seed = new JSONObject(readSeed().replace("${server}", baseUrl));
		JSONArray us = seed.optJSONArray("users");
		for (int i = 0; us != null && i < us.length(); i++) {
			JSONObject o = us.getJSONObject(i);
			User u = addUser(o.getString("phone"), o.getString("password"));
			u.nickname = o.optString("nickname", u.nickname);
			u.uuid = o.optString("uuid", u.uuid);
			u.points = o.optInt("points");
			u.credit = o.optInt("credit");
			u.isSeller = o.optInt("isseller");
			u.isWorker = o.optInt("is_worker");
			u.balance = new BigDecimal(o.optString("balance", "0"));
			u.deposit = new BigDecimal(o.optString("deposit", "0"));
			u.lockBalance = new BigDecimal(o.optString("lock_balance", "0"));
			u.mallDeposit = new BigDecimal(o.optString("mall_deposit", "0"));
			addAll(u.coupons, o.optJSONArray("coupons"));
			// a seed record gives days_ago instead of op_date, so the records stay recent
			JSONArray rs = o.optJSONArray("records");
			for (int j = 0; rs != null && j < rs.length(); j++) {
				JSONObject rec = rs.getJSONObject(j);
				rec.put("op_date", time(java.time.LocalDate.now().minusDays(rec.getInt("days_ago")).atTime(java.time.LocalTime.parse(rec.optString("at", "12:00:00")))));
				rec.remove("days_ago");
				rec.remove("at");
				u.records.add(rec);
			}
			JSONArray as = o.optJSONArray("accounts");
			for (int j = 0; as != null && j < as.length(); j++) {
				JSONObject a = as.getJSONObject(j).put("user_bank_id", count("user_bank_id"));
				if (a.getString("type").equals("bank")) {
					JSONObject b = bank(a.getInt("bank_id"));
					a.put("bank_name", b.getString("bank_name"));
				}
				u.accounts.add(a);
			}
		}
		addAll(goods, seed.optJSONArray("goods"));
		addAll(orders, seed.optJSONArray("orders"));
		addAll(messages, seed.optJSONArray("messages"));
		addAll(orderMessages, seed.optJSONArray("order_messages"));
		addAll(benefits, seed.optJSONArray("benefits"));
		addAll(rebates, seed.optJSONArray("rebates"));
		addAll(partners, seed.optJSONArray("partners"));
		JSONObject t = seed.optJSONObject("texts");
		if (t != null) {
			for (java.util.Iterator<String> it = t.keys(); it.hasNext(); ) {
				String k = it.next();
				texts.put(k, t.getString(k));
			}
		}
	}

	private static void addAll(List<JSONObject> list, JSONArray a) throws Exception {
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
	}

	private static String readSeed() throws Exception {
		InputStream in = MallServer.class.getResourceAsStream("/server/seed.json");
		if (in == null) {
			in = new FileInputStream("stubs/server/seed.json");
		}
		try {
			return new String(MallServer.readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** 32 random hex digits. */
	public String newId() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	public String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	public User addUser(String phone, String password) {
		User u = new User();
		u.uid = nextUid++;
		u.uuid = "u" + u.uid;
		u.phone = phone;
		u.password = password;
		u.token = newId();
		u.tgId = "" + (800000 + u.uid);
		u.nickname = HomeApi.maskPhone(phone);
		users.put(phone, u);
		return u;
	}

	/** By phone, or by md5(phone) as the login screens send it in accid. */
	public User findUser(String phoneOrMd5) {
		if (phoneOrMd5 == null) {
			return null;
		}
		User u = users.get(phoneOrMd5);
		if (u == null) {
			for (User x : users.values()) {
				if (Md5Util.md5(x.phone).equals(phoneOrMd5)) {
					return x;
				}
			}
		}
		return u;
	}

	public User findUuid(String uuid) {
		for (User x : users.values()) {
			if (x.uuid.equals(uuid)) {
				return x;
			}
		}
		return null;
	}

	// ---- money and orders, shared by every area ----

	/**
	 * Changes the user's balance by delta (yuan, negative takes money off) and records it.
	 * Refuses with "余额不足" when the balance would go below zero.
	 */
	public void changeBalance(User u, BigDecimal delta, String title, String event, String orderno) throws Exception {
		if (u.balance.add(delta).signum() < 0) {
			throw new MallServer.Fail("余额不足");
		}
		u.balance = u.balance.add(delta);
		u.records.add(new JSONObject().put("title", title).put("event", event).put("orderno", orderno == null ? "" : orderno)
				.put("amount", delta.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString())
				.put("op_date", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
	}

	/**
	 * The stored orders are JSONObjects whose fields carry the app's own reply names (those that
	 * OrderDetail.parse reads: orderno, dbno, game, title, sale_type, qty, price, amount, unit_name,
	 * seller, seller_uuid, buyer_uuid, createdate, ...) except "state", which is the server's own:
	 * wait_pay, wait_accept, wait_deliver, receiving, wait_confirm, finished, refunding,
	 * refund_pending or cancelled (see HomeApi's user_tips2). Answers turn it into the app's codes.
	 */
	public JSONObject newOrder(User buyer, String sellerUuid, int saleType, String game, String title) throws Exception {
		String no = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
				+ String.format("%04d", count("orderno") % 10000);
		User seller = findUuid(sellerUuid);
		JSONObject o = new JSONObject().put("orderno", no).put("buyer_uuid", buyer.uuid).put("seller_uuid", sellerUuid)
				.put("seller", seller == null ? "" : seller.nickname).put("seller_phone", seller == null ? "" : seller.phone)
				.put("sale_type", saleType).put("game", game).put("title", title).put("state", "wait_pay")
				.put("buyer_evaluated", 0)
				.put("createdate", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		orders.add(o);
		return o;
	}

	/** The order with this number, or a refusal "订单不存在". */
	public JSONObject order(String orderno) throws Exception {
		for (JSONObject o : orders) {
			if (o.optString("orderno").equals(orderno)) {
				return o;
			}
		}
		throw new MallServer.Fail("订单不存在");
	}

	/** The first object of items (which may be null) whose field key holds value, or null. */
	public static JSONObject byKey(JSONArray items, String key, String value) throws Exception {
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.getJSONObject(i).getString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** The bank of the seed's bank list with this id, or a refusal "请选择开户银行". */
	public JSONObject bank(int bankId) throws Exception {
		JSONArray banks = seed.getJSONArray("banks");
		for (int i = 0; i < banks.length(); i++) {
			if (banks.getJSONObject(i).getInt("bank_id") == bankId) {
				return banks.getJSONObject(i);
			}
		}
		throw new MallServer.Fail("请选择开户银行");
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String time(java.time.LocalDateTime t) {
		return t.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	public int count(String key) {
		int n = counters.containsKey(key) ? counters.get(key) + 1 : 1;
		counters.put(key, n);
		return n;
	}
}
