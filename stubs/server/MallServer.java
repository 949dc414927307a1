// Stand-in for the app's marketplace server (stubs/server): a plain JDK HTTP server on 127.0.0.1
// that checks the request signature and the login session, then hands the request to the action
// registered for it. Areas register their actions in their own classes (UserApi, HomeApi, ...).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telralor.game.chongnengbase.Md5Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class MallServer {

	/** A refusal: answered as status 0 with this message. */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public Fail(String msg) {
			this(msg, 0);
		}

		public Fail(String msg, int code) {
			super(msg);
			this.code = code;
		}
	}

	private static class Route {
		Api api;
		boolean login;
	}

	static final Charset UTF8 = Charset.forName("UTF-8");
	public static final String API_PREFIX = "/mall/index.php/";
	public static final String MSG_NO_API = "接口不存在";
	public static final String MSG_BAD_SIGN = "签名错误";
	public static final String MSG_NO_LOGIN = "登录信息失效，请重新登录";

	private static final Map<String, Route> routes = new HashMap<String, Route>();
	private static final Map<String, Api> files = new HashMap<String, Api>();

	static {
		// One line per area.
		UserApi.install();
		HomeApi.install();
		GameApi.install();
		MoneyApi.install();
		CentreApi.install();
		PartnerApi.install();
		OrderApi.install();
		GoodsApi.install();
		BuyApi.install();
		BankApi.install();
		RefundApi.install();
		SellerApi.install();
	}

	/** action = "Controller/action", matched case-insensitively. */
	public static void register(String action, boolean login, Api api) {
		Route r = new Route();
		r.api = api;
		r.login = login;
		routes.put(action.toLowerCase(Locale.ROOT), r);
	}

	/** A static JSON file by its path; a path ending in "/" serves everything under it. */
	public static void registerFile(String path, Api api) {
		files.put(path, api);
	}

	public static JSONObject ok() throws Exception {
		return new JSONObject().put("status", 1).put("msg", "");
	}

	public static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("status", 0).put("msg", msg);
	}

	private HttpServer http;
	private ExecutorService executor;
	final State state;

	private MallServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		try {
			state = new State(url());
		} catch (Exception e) {
			http.stop(0);
			throw e;
		}
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "mall-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", ex -> {
			try {
				serve(ex);
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	public static MallServer start() {
		return start(0);
	}

	public static MallServer start(int port) {
		try {
			return new MallServer(port);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		MallServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[server] " + s.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The server's data, for tests that set up a case (the seed is State.seed). */
	public State state() {
		return state;
	}

	/** The code sent to this phone and not used yet, or null. */
	public String smsCode(String phone) {
		synchronized (state) {
			return state.smsCodes.get(phone);
		}
	}

	void sendSms(String phone, String code) {
		state.smsCodes.put(phone, code);
		System.out.println("[server] SMS to " + phone + ": " + code);
	}

	// ---- dispatch ----

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		List<String[]> params = new ArrayList<String[]>();
		Map<String, Req.Upload> uploads = new HashMap<String, Req.Upload>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			parseMultipart(body, boundary(type), params, uploads);
		} else if (body.length > 0) {
			parseForm(new String(body, UTF8), params);
		}
		Req r = new Req(this, state, path, params, uploads, ex.getRemoteAddress().getAddress().getHostAddress());

		if (path.startsWith(API_PREFIX)) {
			send(ex, 200, "application/json; charset=utf-8", api(r).toString().getBytes(UTF8));
		} else if (path.startsWith("/static/img/")) {
			send(ex, 200, "image/png", png(path));
		} else {
			Object out = file(r);
			if (out instanceof JSONObject) {
				send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF8));
			} else if (out instanceof String) {
				send(ex, 200, (path.endsWith(".html") ? "text/html" : "text/plain") + "; charset=utf-8", ((String) out).getBytes(UTF8));
			} else if (out instanceof byte[]) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg", (byte[]) out);
			} else {
				send(ex, 404, "application/json; charset=utf-8", fail("文件不存在").toString().getBytes(UTF8));
			}
		}
	}

	private JSONObject api(Req r) throws Exception {
		String action = r.path.substring(API_PREFIX.length()).replaceAll("/+$", "").toLowerCase(Locale.ROOT);
		Route route = routes.get(action);
		if (route == null) {
			return fail(MSG_NO_API);
		}
		if (!signOk(r.params)) {
			return fail(MSG_BAD_SIGN);
		}
		synchronized (state) {
			try {
				String sid = r.get("sid");
				State.User u = sid == null ? null : state.sessions.get(sid);
				r.user = (u != null && r.getAll("accid").contains(u.token)) ? u : null;
				if (route.login && r.user == null) {
					throw new Fail(MSG_NO_LOGIN, -1);
				}
				return route.api.handle(r);
			} catch (Fail f) {
				JSONObject j = fail(f.getMessage());
				if (f.code != 0) {
					j.put("code", f.code);
				}
				return j;
			} catch (Exception e) {
				e.printStackTrace();
				return fail("服务器错误：" + e.getMessage());
			}
		}
	}

	/** JSONObject, String (text) or byte[] (image); null when there is no such file. */
	private Object file(Req r) throws Exception {
		synchronized (state) {
			if (r.path.startsWith("/static/head/")) {
				return state.heads.get(r.path.substring("/static/head/".length()));
			}
			if (r.path.startsWith("/static/pwpl/")) {
				return state.partnerFiles.get(r.path.substring("/static/pwpl/".length()));
			}
			if (state.texts.containsKey(r.path)) {
				return state.texts.get(r.path);
			}
			Api api = files.get(r.path);
			if (api == null) {
				for (Map.Entry<String, Api> e : files.entrySet()) {
					if (e.getKey().endsWith("/") && r.path.startsWith(e.getKey())) {
						api = e.getValue();
					}
				}
			}
			try {
				return api == null ? null : api.handle(r);
			} catch (Fail f) {
				return null;
			}
		}
	}

	/** As MallRequest.buildSign: every pair but data_sign, stably sorted by name, joined as name=value. */
	static boolean signOk(List<String[]> params) {
		String sign = null;
		String ts = null;
		List<String[]> selected = new ArrayList<String[]>();
		for (String[] p : params) {
			if (p[0].equals("data_sign")) {
				if (sign == null) {
					sign = p[1];
				}
				continue;
			}
			if (ts == null && p[0].equals("ts")) {
				ts = p[1];
			}
			selected.add(p);
		}
		if (sign == null) {
			return false;
		}
		selected.sort(Comparator.comparing((String[] p) -> p[0]));
		StringBuilder sb = new StringBuilder();
		for (String[] p : selected) {
			sb.append(p[0]).append('=').append(p[1]);
		}
		if (ts == null) {
			ts = "";
		}
		return Md5Util.md5(ts + "@#@#" + Md5Util.md5(sb.toString()) + "@#@#" + ts).equals(sign);
	}

	// ---- HTTP helpers ----

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String text, List<String[]> params) throws Exception {
		if (text == null) {
			return;
		}
		for (String part : text.split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			String name = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			params.add(new String[] { URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8") });
		}
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		return m.find() ? m.group(1) : "";
	}

	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Text fields go to params (in order), file parts to files by field name. */
	static void parseMultipart(byte[] body, String boundary, List<String[]> params, Map<String, Req.Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		byte[] blank = "\r\n\r\n".getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, UTF8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = NAME.matcher(head);
			Matcher filename = FILENAME.matcher(head);
			if (name.find()) {
				if (filename.find()) {
					Req.Upload u = new Req.Upload();
					u.filename = filename.group(1);
					u.data = data;
					files.put(name.group(1), u);
				} else {
					params.add(new String[] { name.group(1), new String(data, UTF8) });
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- generated images ----

	private static final int[] COLOURS = { 0x3F7FD8, 0xE8643C, 0x35A86B, 0xF2B134, 0x8E5CC4, 0x2DB3B8, 0xD84A7E, 0x6B7A8F };

	/** A solid-colour PNG; its colour comes from the file name, its size from the kind of image. */
	static byte[] png(String path) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int w = 128, h = 128;
		if (name.startsWith("banner")) {
			w = 720;
			h = 280;
		} else if (name.startsWith("promo")) {
			w = 480;
			h = 640;
		}
		int rgb = COLOURS[(name.hashCode() & 0x7fffffff) % COLOURS.length];
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++) {
			z.write(row);
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		byte[] t = type.getBytes(UTF8);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
