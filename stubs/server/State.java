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
	public final List<JSONObject> logs = new ArrayList<JSONObject>();
	public final List<JSONObject> suggestions = new ArrayList<JSONObject>();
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
		}
		addAll(goods, seed.optJSONArray("goods"));
		addAll(orders, seed.optJSONArray("orders"));
		addAll(messages, seed.optJSONArray("messages"));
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

	public int count(String key) {
		int n = counters.containsKey(key) ? counters.get(key) + 1 : 1;
		counters.put(key, n);
		return n;
	}
}
