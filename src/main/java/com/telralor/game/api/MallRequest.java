/*
 * Builds signed requests to the mall API and turns their replies into callbacks. initUrls picks
 * the base URLs by server mode. execute then optionally adds account parameters, adds the common
 * parameters, signs them with buildSign and hands them to BaseRequest.execute. Replies come back
 * through onResponse, which parses the JSON and gives ResultCallback listeners a status-checked
 * result and other listeners the raw text. The static helpers isSuccessResponse, isSuccess and
 * getMessage read the same status and msg fields for code that handles replies itself.
 */
package com.telralor.game.api;

import android.content.Context;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.model.AccountManager;
import com.telralor.game.login.model.LoginManager;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.BaseRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MallRequest extends BaseRequest {
	
	public  static final int MODE_NONE      = 0;
	public  static final int MODE_LOGIN_REQUIRED = 1;    // 必须登录
	public  static final int MODE_INVALID   = -1;
	
	/**
	 * Base URLs are set only by initUrls and stay null until it runs.
	 */
	public  static String	apiUrl;
	public  static String  apiUrlHttp;
	public  static String	jsonUrl;
	public  static String	staticUrl;
	
	public static String sdkVersion = "100";
	
	/**
	 * Decides how execute handles account parameters: MODE_NONE skips them, MODE_LOGIN_REQUIRED
	 * refuses to send when logged out, and any other value such as MODE_INVALID adds them when
	 * possible and sends anyway.
	 */
	public int loginMode = MODE_NONE;
	
	public MallRequest(String action, int loginMode) {
		super();
		setAction(action);
		this.loginMode = loginMode;
	}
	
	public MallRequest() {
		super();
	}
	
	/**
	 * Later steps override earlier ones: the server mode picks the URL set, the plain-HTTP switch
	 * then replaces apiUrl, and the mall.server property replaces everything. The certificate
	 * endpoint is registered from apiUrl before either override, so it keeps the server-mode
	 * address.
	 */
	public static void initUrls(Context context) {
		if (GameApp.isTestServer()) {
			apiUrl = "http://api.site-one.example/mall/index.php";
			apiUrlHttp = apiUrl;
			jsonUrl	= "http://static.site-one.example/json";
			staticUrl	= "http://static.site-one.example";
			
			BaseRequest.addCert("game123k", apiUrl + "/cert/get_cert");
		}
		else {
			apiUrl = "https://api.site-two.example/mall/index.php";
			apiUrlHttp = "http://api.site-two.example/mall/index.php";
			jsonUrl	= "http://static.site-two.example/json";
			staticUrl	= "http://static.site-two.example";
			
			BaseRequest.addCert("173zb", apiUrl + "/cert/get_cert");
		}
		
		if (GameApp.isUseHttp()) {
			apiUrl = apiUrlHttp;
		}
		
		// The setting mall.server (a system property) points the app at another server, such as
		// the local replacement that the start command and the tests run.
		String server = System.getProperty("mall.server");
		if (server != null) {
			apiUrl = apiUrlHttp = server + "/mall/index.php";
			jsonUrl = server + "/json";
			staticUrl = server;
		}
	}

	@Override
	public void execute(NamePairsList params) {
		// A null list is replaced so the common parameters and signature can still be added.
		if (params == null) {
			params = new NamePairsList();
		}
		
		// With MODE_NONE, addLoginParams is skipped by short-circuit. Otherwise it runs and adds
		// accid and sid when logged in, so only MODE_LOGIN_REQUIRED with no login reaches the else
		// branch.
		if (this.loginMode == MODE_NONE || addLoginParams(params) == true || this.loginMode != MODE_LOGIN_REQUIRED) {
			addCommonParams(params);
			addSignature(params);
			
			super.execute(params);
		}
		else {
			// Reports the refusal through the normal reply path with parsed false, so a
			// ResultCallback gets a null JSON object and success false.
			this.onResponse(false, true, "未登录!");
		}
	}
	
	/**
	 * Returns false without touching params unless the login manager reports LOGIN.
	 */
	private boolean addLoginParams(NamePairsList params) {
		boolean ret = true;
		
		LoginManager.LoginState loginState = AccountManager.getLoginManager().getLoginState();
		if (loginState != LoginManager.LoginState.LOGIN) { 
			ret = false;
		}
		else {
			UserInfo info = AccountManager.getInstance().getUserInfo();
			params.add("accid", info.getAccountIdValue());
			params.add("sid", info.getShopLogo());
		}
		
		return ret;
	}

	/**
	 * Must run before addSignature so that ts and the other fields are covered by the signature;
	 * ts is in whole seconds since the epoch.
	 */
	public static void addCommonParams(NamePairsList params) {
		params.add("os", "2");
		params.add("app_ver", GameApp.getVersionName(null));
		params.add("app_id", "com.telralor.game.zhaodd");
		
		long timestamp = System.currentTimeMillis() / 1000;
		final String timestampStr = "" + timestamp;
		params.add("ts", timestampStr);
		
		params.add("iver", "V305");
		
		if (GameApp.isDebug()) {
			params.add("debug", "1");
		}
	}
	
	/**
	 * data_sign is appended after the hash is computed, so it is never part of its own input.
	 */
	public static void addSignature(NamePairsList params) {
		String sign = buildSign(params);
		params.add("data_sign", sign);
	}
	
	static Comparator paramComparator = null;
	/**
	 * Created on first use and then reused; it orders pairs by name only.
	 */
	static Comparator getComparator() {
		if (paramComparator == null) {
			paramComparator = new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareByName((NameValuePair)lhs, (NameValuePair)rhs);
				}
				
				public int compareByName(NameValuePair lhs, NameValuePair rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
			};
		}
		
		return paramComparator;
	}

	/**
	 * Pairs with null values are left out, and the first ts value seen becomes the salt. The rest
	 * are sorted by name, with ties keeping insertion order because the sort is stable, and joined
	 * as name=value with no separator. For example, ts=100 and os=2 give os=2ts=100, and the
	 * result is the MD5 of 100@#@# plus the MD5 of that text plus @#@#100. A null or empty list
	 * yields an empty string.
	 */
	private static String buildSign(NamePairsList params) {
		String ret = "";
		if (params != null && params.size() != 0) {
            ArrayList selected = new ArrayList();
			String timestampStr = "";
			Iterator it = params.iterator();
			while (it.hasNext()) {
				NameValuePair pair = (NameValuePair)it.next();
				if (pair.getValue() != null) {
					if (!(timestampStr.length() != 0 || pair.getName().equals("ts") == false)) {
						timestampStr = pair.getValue();
					}
					
					selected.add(pair);
				}
			}
			
			Collections.sort(selected, getComparator());
			
			StringBuffer buffer = new StringBuffer();
			it = selected.iterator();
			while (it.hasNext()) {
				NameValuePair pair = (NameValuePair)it.next();
				buffer.append(pair.getName() + "=" + pair.getValue());
			}
			
			String signString = String.format("%s@#@#%s@#@#%s", timestampStr, Md5Util.md5(buffer.toString()), timestampStr);
			ret = Md5Util.md5(signString);
		}

		return ret;
	}

	/**
	 * For this listener, onResponse calls onResult instead of onAction, so this class never
	 * reaches the empty onAction here. With autoParse off, any reply that parses as JSON counts as
	 * success, and the status check is left to the subclass.
	 */
	public static abstract class ResultCallback implements ActionListener 
	{
		private boolean autoParse = true;
		
		public ResultCallback() {
			super();
		}
		
		public ResultCallback(boolean on) {
			this.autoParse = on;
		}

		abstract public void onResult(Object sender, String resultStr, JSONObject json, boolean success);
		@Override
        public void onAction(Object sender, String resultStr, boolean parsed) {
        }
	}
	
	@Override
	protected void onResponse(boolean parsed, boolean success, String resultStr) {
		// Drops the reply when there is no listener or it reports it is no longer alive.
		if (listener == null || listener.isAlive() == false) {
			return;
		}
		
		if (listener instanceof ResultCallback) {
			JSONObject json = null;
			if (parsed) {
				json = parseJson(resultStr);
			}
			// success stays false whenever the text did not parse as JSON, even with autoParse
			// off.
			boolean check = false;
			if (json != null) {
				check = ((ResultCallback)listener).autoParse == true ? isSuccess(json) : true;
			}
			
			((ResultCallback)listener).onResult(this, resultStr, json, check);
		}
		else {
			listener.onAction(this, resultStr, parsed);
		}
	}
	
	private static JSONObject parseJson(String resultStr) {
		if (resultStr == null || resultStr.length() == 0) {
			return null;
		}

		JSONObject ret = null;
		try {
			ret = new JSONObject(resultStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	static public boolean isSuccessResponse(String resultStr) {
		JSONObject json = parseJson(resultStr);
		
		return json == null ? false : isSuccess(json);
	}
	
	static public boolean isSuccess(JSONObject json) {
		boolean ret = false;
		
		if (json != null) {
			// A missing status reads as 0, so only an explicit status of 1 counts as success.
			int status = JsonUtil.getInt(json, "status", 0);
			if (status == 1) {
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * If the reply is not JSON, the raw text itself is the message, or def when that text is
	 * empty. Otherwise the msg field is read with def passed as the default.
	 */
	static public String getMessage(JSONObject json, String resultStr, String def) {
		if (json == null) {
			json = parseJson(resultStr);
		}
		
		String ret = "";
		if (json == null) {
			ret = resultStr;
			if (ret == null || ret.length() == 0) {
				ret = def;
			}
		}
		else {
			ret = JsonUtil.getString(json, "msg", def);
		}
		
		return ret;
	}
}
