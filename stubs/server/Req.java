// Stand-in for the app's marketplace server (stubs/server): one request as the handlers see it.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Req {

	/** An uploaded file part of a multipart request. */
	public static class Upload {
		public String filename;
		public byte[] data;
	}

	public final MallServer server;
	public final State state;
	public final String path;
	/** Name/value pairs in the order sent: query first, then the form body or multipart text fields. */
	public final List<String[]> params;
	public final Map<String, Upload> files;
	public final String ip;
	/** The session user, or null when the request carries no valid accid + sid. */
	public State.User user;

	Req(MallServer server, State state, String path, List<String[]> params, Map<String, Upload> files, String ip) {
		this.server = server;
		this.state = state;
		this.path = path;
		this.params = params;
		this.files = files;
		this.ip = ip;
	}

	/** First value of the param, or null. */
	public String get(String name) {
		for (String[] p : params) {
			if (p[0].equals(name)) {
				return p[1];
			}
		}
		return null;
	}

	public String get(String name, String def) {
		String v = get(name);
		return v == null ? def : v;
	}

	/** Value, trimmed; "" when absent. */
	public String str(String name) {
		return get(name, "").trim();
	}

	public List<String> getAll(String name) {
		List<String> ret = new ArrayList<String>();
		for (String[] p : params) {
			if (p[0].equals(name)) {
				ret.add(p[1]);
			}
		}
		return ret;
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(str(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Non-empty value, else a refusal with msg. */
	public String need(String name, String msg) {
		String v = str(name);
		if (v.length() == 0) {
			throw new MallServer.Fail(msg);
		}
		return v;
	}

	/** The value parsed as a JSON object; empty is a refusal with msg, unreadable one with badMsg. */
	public JSONObject needObject(String name, String msg, String badMsg) {
		try {
			return new JSONObject(need(name, msg));
		} catch (JSONException e) {
			throw new MallServer.Fail(badMsg);
		}
	}

	public Upload file(String name) {
		return files.get(name);
	}
}
