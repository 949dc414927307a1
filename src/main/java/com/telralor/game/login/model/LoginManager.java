/*
 * Keeps the app's login session: it sends password or verification-code logins to the mall API
 * and, on success, fills the shared UserInfo from AccountManager. It then writes the last login to
 * SharedPreferences, stores the account in an ORMLite table, sets loginState, and loads account
 * data before answering the caller. The loginInfo field mirrors the preferences file and is
 * rebuilt from it after every write, so the getters return what was last persisted. Account saves,
 * deletes, list loads and the local part of logout run as AsyncTasks, which report through
 * callbacks from onPostExecute on the main thread. loginState becomes LOADING when a request
 * starts, then LOGIN or LOGOUT from the response, or LOGOUT from a forced or local logout.
 */
package com.telralor.game.login.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telralor.game.GameApp;
import com.telralor.game.api.MallRequest;
import com.telralor.game.api.MallRequest.ResultCallback;
import com.telralor.game.base.BaseManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.config.loader.ConfigLoader;
import com.telralor.game.model.config.loader.ConfigLoader.ConfigLoadCallback;
import com.telralor.game.model.login.LoginCallbacks.AccountActionCallback;
import com.telralor.game.model.login.LoginCallbacks.LoginCallback;
import com.telralor.game.model.login.LoginCallbacks.LogoutCallback;
import com.telralor.game.model.user.AccountQuery;
import com.telralor.game.model.user.SignInManager;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.util.ActionListener;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context field and getContext() used for preferences, the database and starting activities
 * come from BaseManager.
 */
public class LoginManager extends BaseManager {

	// 账号信息数据库
	private static final String ACCOUNT_TABLE = "login_accountinfo";
	
	/**
	 * Map keys under which each stored account is handed to onAccountsLoaded; whoever reads that
	 * list must use these same strings.
	 */
	private static final String KEY_ACCOUNT_ID = "item_account_id";

	private static final String KEY_USER_HEADER = "item_user_header";

	private static final String KEY_PASSWORD = "item_password";
	
	private static final String KEY_PASSWORD_LENGTH = "item_password_length";


	// 通用
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss zz";

	/**
	 * Name of the private preferences file for the last login; the key names inside it are literal
	 * strings shared only by saveLoginInfo and loadLoginInfo.
	 */
	public static final String LOGIN_CTRL_PREFS = "login_ctrl_info";

	
	
	public static enum LoginState {
		
		/**
		 * Nothing in this class assigns UNKNOWN; until the first login or logout call loginState
		 * is null, and isLoggedIn then returns false.
		 */
		UNKNOWN,
		
		/* 正在登录	*/
		LOADING,
		
		/* 已经登录 */
		LOGIN,
		
		/* 未登录 */
		LOGOUT,
	}	

	/* 登录信息 */
	private LoginControlInfo loginInfo = null;

	/**
	 * Looked up by getCode, which unboxes the stored Integer, so a URL with no entry throws
	 * NullPointerException.
	 */
	private HashMap<String, Integer> codeMap = null;	
	
	private LoginState loginState;
	
	/**
	 * Stays null if the database helper fails in the constructor; each task catches the resulting
	 * exception and still calls its callback.
	 */
	Dao<AccountRecord, String> accountDao = null;
	
	/**
	 * Limits the device upload to once per login session; uploadDeviceInfo(…, false) clears it on
	 * logout.
	 */
	private boolean deviceUploaded = false;

	public LoginManager(Context context) {
		super(context);
		
		try {
			AccountDbHelper db = null;
			db = AccountDbHelper.getInstance(this.context);
			accountDao = db.getAccountDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		codeMap = new HashMap<String, Integer>();
		// Passing null writes nothing and only reloads from preferences, so loginInfo is non-null
		// once the constructor returns.
		setLoginInfo((LoginControlInfo)null);
		
		// AccountQuery is given 0 here, 1 after each login result and 2 after logout or forced
		// logout.
		AccountQuery.update(0);
	}
	
	/**
	 * 保存登录信息
	 */
	public void setLoginInfo(LoginControlInfo loginInfo1) {
		// A non-null argument is persisted first and then replaced by a fresh object read back
		// from preferences, so the field never keeps the caller's instance.
		this.loginInfo = loginInfo1;
		if (this.loginInfo != null) {
			saveLoginInfo(this.loginInfo);
		}
		
		// 从本地代码缓存文件中读取帐户登录信息
		this.loginInfo = loadLoginInfo();
	}


	/**
	 * 是否可以自动登录
	 * return : 已经登陆，自动登录
	 */
	public boolean canAutoLogin() {
		boolean b_canlogin = false;

		if (AccountManager.getInstance().isReady()) {
			Long dayCount = 0L;
			Long curTime = System.currentTimeMillis();
			Long loginTime = this.loginInfo.getLoginTime();
			// Integer division floors to whole days: 30 days and 23 hours gives 30 and still
			// allows auto-login, while 31 days gives 31 and disallows it. A cleared login time of
			// 0 yields a day count far above 30, so it is refused.
			dayCount = (curTime - loginTime) / (3600 * 24 * 1000);

			// 30天后过期
			if (dayCount <= 30)
				b_canlogin = this.loginInfo.isAutoLogin();
		}
		return b_canlogin;
	}

	/**
	 * 上次登录的帐户
	 */
	public String getAccountId() {
		return this.loginInfo.getAccountId();
	}

	/**
	 * 上次登录的密码
	 */
	public String getPassword() {
		return this.loginInfo.getPassword();
	}

	/**
	 * 上次登录产生的sessionId
	 */
	public String getSessionId() {
		return this.loginInfo.getSessionId();
	}

	/**
	 * 取保存的密码
	 */
	public String getSavedPassword() {
		// Returns the same persisted last_login_password as getPassword.
		return this.loginInfo.getPassword();
	}

	public int getCode(String url) {
		return codeMap.get(url).intValue();
	}

	/**
	 * 是否已经登录
	 */
	public boolean isLoggedIn() {
		// LOADING counts as not logged in; only a successful response or state set to LOGIN makes
		// this true.
		if (loginState == LoginState.LOGIN) {
			return true;
		}
		
		return false;
	}
	
	public LoginState getLoginState() {
		return loginState;
	}
	
	/**
	 * 加载已经保存的帐户登录信息
	 */
	public void loadAccounts(AccountActionCallback callback) {
		
		// The callback travels as the AsyncTask argument and is read back as params[0] in
		// runQuery.
		LoadAccountsTask task = new LoadAccountsTask();
		task.execute(callback);
	}

	public void saveAccount(AccountRecord account, AccountActionCallback callback) {

		SaveAccountTask task = new SaveAccountTask();
		task.startSave(account, callback);
	}

	public void deleteAccount(String accountId, AccountActionCallback callback) {

		DeleteAccountTask task = new DeleteAccountTask();
		task.startDelete(accountId, callback);
	}

	/**
	 * Only the header, account id and password are copied; the password length is not put into the
	 * map.
	 */
	private void addAccountToList(ArrayList<HashMap<String, Object>> res, AccountRecord account) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_USER_HEADER, account.getUserHeader());
		map.put(KEY_ACCOUNT_ID, account.getAccountId());
		map.put(KEY_PASSWORD, account.getPassword());
		res.add(map);
	}

	/** 用户登录 */
	public void loginWithPassword(String accountId, final String password, final LoginCallback callback) {

		// Each call creates a new LoginRequest, so concurrent logins do not share a callback or
		// fields.
		new LoginRequest().loginWithPassword(accountId, password, callback);
	}

	/** 用户登录，验证码模式 */
	public void loginWithVerifyCode(final String accountId, final String vcode, final LoginCallback callback) {

		new LoginRequest().loginWithVerifyCode(accountId, vcode, callback);
	}

	/**
	 * Unlike loginWithPassword, this path also sends os, app_id and device_id in password mode,
	 * and reports success once account data is loaded, without waiting for ConfigLoader.
	 */
	public void login(boolean vcodeMode, String accountId, String password, LoginCallback callback) {
		
		new LoginRequest().login(vcodeMode, accountId, password, callback);
	}
	
	/**
	 * First tries the new password saved from the last successful response; only if that fails
	 * does it retry with the saved password. AccountQuery.update(1) then runs once per attempt. If
	 * no new password was stored, the first request is sent with an empty string.
	 */
	public void loginWithSavedCredentials(final LoginCallback callback) {
		
		final String accountId = loginInfo.getAccountId();
		final String savedPassword = loginInfo.getPassword();
		// 先用新密码登录
		new LoginRequest().login(false, accountId, loginInfo.getNewPassword(), new LoginCallback() {
			@Override
			public void onResult(boolean success, UserInfo userInfo, String errorInfo) {
				if (success) {
					if (callback != null) {
						callback.onResult(success, userInfo, errorInfo);
					}
				} else {
					// 失败后用保存的密码登录
					new LoginRequest().loginWithPassword(accountId, savedPassword, callback);
				}
			}
		});
	}
	
	public void loginWithStoredAccount(final LoginCallback callback) {
		
		new LoginRequest().loginWithPassword(loginInfo.getAccountId(), loginInfo.getPassword(), callback);
	}

	/**
	 * 退出登录
	 */
	public void logoutFromMall(final LoginCallback callback) {
		
		// Whatever the server returns, onAction then logs in again with the stored account and
		// password and passes that login's result to callback.
		String url = MallRequest.apiUrl + "/mall/index.php/user/logout";
		
		NamePairsList params = new NamePairsList();
		// GameApp.deviceId must be non-null; device_id is added only when it is non-empty.
		if (GameApp.deviceId.length() > 0) {
			params.add("device_id", GameApp.deviceId);
		}
		MallRequest request = new MallRequest(url, 1);
		request.execute(params, new ActionListener() {

			public boolean isAlive() {
				return true;
			}

			public void onAction(Object result, String errorInfo, boolean bError) {
				
				new LoginRequest().loginWithPassword(loginInfo.getAccountId(), loginInfo.getPassword(), callback);
			}
		});
	}
	
	/**
	 * 退出登录
	 */
	public void logout(final LogoutCallback callback) {
		
		// The server's result is ignored; LogoutTask clears local login data in every case,
		// reading the account id only when the response arrives.
		String url = MallRequest.apiUrl + "/user/logout";
		
		MallRequest request = new MallRequest(url, 1);
		if (GameApp.deviceId.length() > 0) {
			request.addParam("device_id", GameApp.deviceId);
		}
		request.execute(new ResultCallback() {
			
			@Override
			public void onResult(Object result, String errorInfo, JSONObject data, boolean success) {
				
				new LogoutTask().startLogout(loginInfo.getAccountId(), callback);
			}
			
			@Override
			public boolean isAlive() {
				return true;
			}
		});
	}
	
	public void refreshDeviceUpload() {
		
		// Has effect only while logged in and only if the device has not already been uploaded in
		// this session.
		if (this.getLoginState() == LoginState.LOGIN) {
			this.uploadDeviceInfo(AccountManager.getInstance().getUserInfo().getUserId(), true);
		}
	}
	
	private void uploadDeviceInfo(String username, boolean bUpload) {
		
		if (bUpload) {
			// The flag is set before the request is sent and the listener is null, so a failed
			// upload is not retried until a logout resets the flag.
			if (!this.deviceUploaded && GameApp.deviceId.length() > 0) {
				this.deviceUploaded = true;
				String url = MallRequest.apiUrl + "/user/update_user_device_info";
				MallRequest request = new MallRequest(url, 1);
				request.addParam("device_id", GameApp.deviceId);
				request.execute((ActionListener) null);
			}
		} else {
			this.deviceUploaded = false;
		}
	}

	/**
	 * 保存当前帐户,以便下次自动登录
	 */
	private void saveLoginInfo(LoginControlInfo info) {

		// commit() writes synchronously, so the reload below sees the new values. Passing null to
		// putString removes that key, which then reads back as an empty string.
		SharedPreferences shareRefs = context.getSharedPreferences(LOGIN_CTRL_PREFS, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = shareRefs.edit();
		editor.putBoolean("auto_login", info.isAutoLogin());
		editor.putString("last_login_accountid", info.getAccountId());
		editor.putString("last_login_password", info.getPassword());
		editor.putLong("last_login_time", info.getLoginTime());
		editor.putString("last_login_sessionid", info.getSessionId());
		editor.putString("last_login_new_password", info.getNewPassword());
		editor.commit();
		
		this.loginInfo = loadLoginInfo();
	}

	/**
	 * Always returns a new object; a missing key yields false, an empty string or 0, which
	 * canAutoLogin treats as an expired login.
	 */
	private LoginControlInfo loadLoginInfo() {

		LoginControlInfo info = new LoginControlInfo();
		SharedPreferences shareRefs = context.getSharedPreferences(LOGIN_CTRL_PREFS, Context.MODE_PRIVATE);
		info.setAutoLogin(shareRefs.getBoolean("auto_login", false));
		info.setAccountId(shareRefs.getString("last_login_accountid", ""));
		info.setPassword(shareRefs.getString("last_login_password", ""));
		info.setLoginTime(shareRefs.getLong("last_login_time", 0));
		info.setSessionId(shareRefs.getString("last_login_sessionid", ""));
		info.setNewPassword(shareRefs.getString("last_login_new_password", ""));
		return info;
	}

	/**
	 * 记住帐号密码
	 */
	public void rememberAccount(String accountId, String password) {

		// Only the password is changed in preferences; auto-login flag, account id, time and
		// session are kept as stored.
		LoginControlInfo info = loadLoginInfo();
		info.setPassword(password);
		saveLoginInfo(info);

		// The old row is deleted and a new one saved with a null header and length, so any
		// previously stored header for this account is lost. The two steps run as separate
		// AsyncTasks with null callbacks.
		deleteAccount(accountId, null);
		
		AccountRecord account = new AccountRecord();
		account.setAccountId(accountId);
		account.setPassword(password);
		account.setUserHeader(null);
		account.setPasswordLength(null);
		saveAccount(account, null);
	}

	/**
	 * 本地清除登陆信息
	 */
	private void clearLoginLocally(boolean bShowHint) {
		
		// The new password is not set here, so it takes LoginControlInfo's default.
		LoginControlInfo info = new LoginControlInfo();
		info.setAutoLogin(false);
		info.setAccountId("");
		info.setPassword("");
		info.setLoginTime(0);
		info.setSessionId("");
		saveLoginInfo(info);
		loginState = LoginState.LOGOUT;
		
		// 提示错误，在登录页面重新登录
		if (bShowHint) {
			String strError = "登录信息失效，请重新登录";
			ToastUtil.show(this.getContext(), strError, strError.length());
			// FLAG_ACTIVITY_NEW_TASK is needed when startActivity is called from a context that is
			// not an Activity.
			Intent intent = new Intent(getContext(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}
	
	/**
	 * Copies response fields into UserInfo fields whose names differ. For example, sessionid goes
	 * into shopLogo, which the login callbacks read back with getShopLogo as the session id to
	 * persist. An exception stops parsing where it happens and leaves the fields after it
	 * unchanged. The partly filled uInfo is still returned.
	 */
	private UserInfo parseUserInfo(JSONObject d, UserInfo uInfo) {
		
		boolean bTodaySign = false;
		try {
			uInfo.shopLogo = JsonUtil.getString(d, "sessionid");	
			uInfo.nickname = JsonUtil.getString(d, "uuid");
			uInfo.userIdEncoded = JsonUtil.getString(d, "tg_uuid");
			uInfo.region = JsonUtil.getString(d, "tg_id");
			
			// 是否网吧推广用户
			int isWangbaTuiguang = JsonUtil.getInt(d, "is_wangba_tuiguang");
			// is_wangba_tuiguang equal to 1 sets rank 2; any other value, including a missing
			// field read by getInt, sets rank 0.
			if (isWangbaTuiguang == 1) {
				uInfo.rank = 2;
			} else {
				uInfo.rank = 0;	
			}
			uInfo.shopName = JsonUtil.getString(d, "nickname");
			uInfo.shopAlias = JsonUtil.getString(d, "webname");	
			uInfo.remark = JsonUtil.getString(d, "real_name");
			uInfo.defaultHead = JsonUtil.getString(d, "headname");
			if (uInfo.defaultHead.isEmpty()) {
				uInfo.defaultHead = "head_def";
			}
			uInfo.head = JsonUtil.getString(d, "head_url");
			
			uInfo.sellerLevel = JsonUtil.getInt(d, "iscomplete");
			
			// Only an istemp value of exactly 1 sets verified; the default of 0 covers a missing
			// field.
			uInfo.verified = (JsonUtil.getInt(d, "istemp", 0) == 1);
			uInfo.sellerScore = JsonUtil.getInt(d, "points");
			uInfo.loginCount = JsonUtil.getInt(d, "credit");
			uInfo.state = JsonUtil.getInt(d, "isseller");
			uInfo.approveState = JsonUtil.getInt(d, "is_worker");
			uInfo.online = JsonUtil.getString(d, "zhibo_platform").length() > 0;
			uInfo.banned = false;
			
			// When isseller is 1 the response must contain seller.studio. If it does not,
			// getJSONObject throws, and the ip block and sign-in state below are skipped.
			if (uInfo.state == 1) {
				JSONObject seller = d.getJSONObject("seller");
				uInfo.parseStudio(seller.getJSONObject("studio"));
			}
			
			// The ip object is optional; without it shopInfo keeps its previous value.
			if (d.has("ip")) {
				uInfo.shopInfo = new UserInfo.ShopInfo();
				JSONObject ips = d.getJSONObject("ip");
				uInfo.shopInfo.primary = JsonUtil.getString(ips, "curip");
				uInfo.shopInfo.secondary = JsonUtil.getString(ips, "curip_city");
				uInfo.shopInfo.tertiary = JsonUtil.getString(ips, "previp");
				uInfo.shopInfo.quaternary = JsonUtil.getString(ips, "previp_city");
			}
			
			// The sign-in state is reset and then set from today_sign, so a missing field leaves
			// today marked as not signed.
			SignInManager.getInstance().reset();
			bTodaySign = (JsonUtil.getInt(d, "today_sign", 0) == 1);
			SignInManager.getInstance().setTodaySigned(bTodaySign);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception err) {
			err.printStackTrace();
		}
		
		return uInfo;
	}
	
	/**
	 * 强制登出
	 */
	public void forceLogout() {
		// Clears only local data, like clearLoginLocally(false), and sends no server request. It
		// also sets AccountQuery to 2 and re-arms the device upload for the next login.
		LoginControlInfo info = new LoginControlInfo();
		info.setAutoLogin(false);
		info.setAccountId("");
		info.setPassword("");
		info.setLoginTime(0);
		info.setSessionId("");
		this.saveLoginInfo(info);
		loginState = LoginState.LOGOUT;
		
		AccountQuery.update(2);
		uploadDeviceInfo("", false);
	}
	
	public void saveUserAccount(UserInfo uInfo) {

		AccountRecord account = new AccountRecord();
		account.setAccountId(uInfo.getUserId());
		// The login callbacks set userId and shopAddress to the entered account id and password
		// just before calling this. In verify-code mode the stored password is therefore the code
		// passed to login(true, …), for example "1234", or an empty string from
		// loginWithVerifyCode.
		account.setPassword(uInfo.getShopAddress());

		saveAccount(account, null);
	}
	
	/**
	 * Deletes one account row by id in the background. onDeleted is called even when the delete
	 * threw, because the exception is only printed.
	 */
	private class DeleteAccountTask extends AsyncTask<Void, Void, Void> {
		
		String accountId = "";
		AccountActionCallback callback = null;
		int errorCode;
		
		public void startDelete(String accountId, AccountActionCallback callback) {
			this.accountId = accountId;
			this.callback = callback;
			// execute() may be called once per AsyncTask instance, which is why deleteAccount
			// builds a new task each time.
			this.execute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			return runDelete(params);
		}

		protected void onPostExecute(final Void result) {

			finishDelete(result);
		}

		protected Void runDelete(Void... params) {

			try {
				accountDao.deleteById(accountId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void finishDelete(Void result) {

			if (callback != null) {
				callback.onDeleted();
			}
		}
	}
	
	/**
	 * Inserts or updates one account row in the background, then calls onSaved whether or not the
	 * write succeeded.
	 */
	private class SaveAccountTask extends AsyncTask<Void, Void, Void> {
		
		AccountRecord account;
		AccountActionCallback callback = null;
		
		public void startSave(AccountRecord account, AccountActionCallback callback) {
			this.account = account;
			this.callback = callback;
			this.execute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			return runSave(params);
		}

		protected void onPostExecute(final Void result) {

			finishSave(result);
		}

		protected Void runSave(Void... params) {

			try {
				// createOrUpdate is used when the table exists, and a plain create otherwise.
				if (accountDao.isTableExists()) {
					accountDao.createOrUpdate(account);
				} else {
					accountDao.create(account);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				accountDao.countOf();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void finishSave(Void result) {

			if (callback != null) {
				callback.onSaved();
			}
		}
	}
	
	/**
	 * Reads the stored accounts as maps for the account list and hands them to the callback passed
	 * to execute.
	 */
	private class LoadAccountsTask extends AsyncTask<AccountActionCallback, Void, ArrayList<HashMap<String, Object>>> {
		
		AccountActionCallback callback = null;
		
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(AccountActionCallback... params) {
			
			return runQuery(params);
		}

		protected void onPostExecute(final ArrayList<HashMap<String, Object>> result) {

			finishLoad(result);
		}

		protected ArrayList<HashMap<String, Object>> runQuery(AccountActionCallback... params) {

			// loadAccounts passes exactly one callback, so params[0] is that callback; a null
			// callback makes finishLoad deliver nothing.
			callback = params[0];
			ArrayList<HashMap<String, Object>> ramAccount = new ArrayList<HashMap<String, Object>>();
			Iterable<AccountRecord> accounts = new ArrayList<AccountRecord>();

			try {
				// Returns at most the 8 newest rows by timestamp. The mapper reads values by
				// position, so the SELECT column order must match indexes 0 to 2, and
				// password_length is selected but not mapped.
				accounts = accountDao.queryRaw("SELECT accountid, password, userheader, password_length FROM login_accountinfo ORDER BY timestamp DESC limit 8",
						new RawRowMapper<AccountRecord>() {
							@Override
							public AccountRecord mapRow(String[] columns, String[] values) throws SQLException {
								return toRecord(columns, values);
							}

							public AccountRecord toRecord(String[] columns, String[] values) throws SQLException {
								AccountRecord account = new AccountRecord();
								account.setAccountId(values[0]);
								account.setPassword(values[1]);
								account.setUserHeader(values[2]);
								return account;
							}
						});
				// If the query or iteration throws, the rows added so far are still returned,
				// possibly none, and the callback still gets that list.
				for (AccountRecord account : accounts) {
					addAccountToList(ramAccount, account);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return ramAccount;
		}

		protected void finishLoad(ArrayList<HashMap<String, Object>> result) {

			if (callback != null) {
				callback.onAccountsLoaded(result);
			}
		}
	}
	
	/**
	 * Holds one login attempt's inputs and callback so that notifyResult can reach the caller
	 * after the asynchronous steps finish.
	 */
	private class LoginRequest {
		
		boolean vcodeMode;
		String accountId = "";
		String password = "";
		int status = 0;
		String pendingPassword = "";
		String savedPassword = "";
		LoginCallback resultCallback = null;

		public void login(boolean vcodeMode, String accountId, String password, LoginCallback callback) {
			
			this.vcodeMode = vcodeMode;
			this.accountId = accountId;
			this.password = password;
			this.savedPassword = password;
			this.resultCallback = callback;
			LoginManager.this.loginState = LoginState.LOADING;
			
			String url = "";
			NamePairsList params = new NamePairsList();
			// Password mode sends the password. Verify-code mode sends the code in the same
			// password argument plus the plain user id. Both send the MD5 of the account id as
			// accid.
			if (!vcodeMode) {
				url = MallRequest.apiUrl + "/user/login";
				params.add("password", password);
			} else {
				url = MallRequest.apiUrl + "/user/login_by_vcode";
				params.add("vcode", password);
				params.add("userid", accountId);
			}
			params.add("accid", Md5Util.md5(accountId));
			params.add("os", "2");
			params.add("app_id", "com.telralor.game.zhaodd");
			params.add("device_id", GameApp.deviceId);
			
			MallRequest request = new MallRequest(url, 0);
			request.execute(params, new ResultCallback() {
				
				@Override
				public boolean isAlive() {
					return true;
				}
				
				@Override
				public void onResult(Object result, String errorInfo, JSONObject data, boolean success) {
					
					String strErr;
					// The message taken from the response data or errorInfo, with "未知错误!" used
					// when neither gives one.
					strErr = MallRequest.getMessage(data, errorInfo, "未知错误!");
					if (!success) {
						loginState = LoginState.LOGOUT;
						notifyResult(false, strErr);
					} else {
						UserInfo uInfo = AccountManager.getInstance().getUserInfo();
						// Writes into the single UserInfo held by AccountManager, so every holder
						// of that object sees the new login.
						parseUserInfo(data, uInfo);
						// The response's password field becomes the new password. It is persisted
						// only when it is non-empty, and loginWithSavedCredentials tries it first
						// next time.
						uInfo.accountId = JsonUtil.getString(data, "password");
						
						uInfo.setUserId(accountId);
						uInfo.setShopAddress(password);
						LoginControlInfo info = new LoginControlInfo();
						info.setAutoLogin(true);
						info.setAccountId(accountId);
						info.setPassword(password);
						info.setLoginTime(System.currentTimeMillis());
						info.setSessionId(uInfo.getShopLogo());
						if (!TextUtils.isEmpty(uInfo.accountId)) {
							uInfo.setAccountId(uInfo.accountId);
							info.setNewPassword(uInfo.accountId);
						}
						// Order matters: preferences and the account row are written and
						// loginState is LOGIN before loadAccountData. The caller is told of
						// success only when that load calls back, while the device upload starts
						// at once.
						saveLoginInfo(info);
						
						saveUserAccount(uInfo);
						
						loginState = LoginState.LOGIN;
						
						AccountManager.getInstance().loadAccountData(new ActionListener() {
							
							@Override
							public boolean isAlive() {
								return true;
							}
							
							@Override
							public void onAction(Object result, String errorInfo, boolean success) {

								notifyResult(true, "");
							}
						});

						// 上传设备信息
						uploadDeviceInfo(uInfo.nickname, true);
					}
				}
			});
		}
		
		/** 用户登录 */
		public void loginWithPassword(String accountId, final String password, final LoginCallback callback) {

			// Sends only accid and password. After account data loads it also waits for
			// ConfigLoader before reporting success.
			this.accountId = accountId;
			this.password = password;
			this.resultCallback = callback;
			String strLoginUrl = MallRequest.apiUrl + "/user/login";
			LoginManager.this.loginState = LoginState.LOADING;
			
			NamePairsList params = new NamePairsList();
			params.add("accid", Md5Util.md5(accountId));
			params.add("password", password);
			MallRequest request = new MallRequest(strLoginUrl, 0);
			request.execute(params, new ResultCallback() {

				@Override
				public boolean isAlive() {
					return true;
				}

				@Override
				public void onResult(Object result, String errorInfo, JSONObject data, boolean success) {

					String strErr;
					strErr = MallRequest.getMessage(data, errorInfo, "未知错误!");
					if (!success) {
						loginState = LoginState.LOGOUT;
						notifyResult(false, strErr);
					} else {
						UserInfo uInfo = AccountManager.getInstance().getUserInfo();
						parseUserInfo(data, uInfo);
						uInfo.accountId = JsonUtil.getString(data, "password");
						
						uInfo.setUserId(accountId);
						uInfo.setShopAddress(password);
						// Unlike login(), the new password is set here even when the response
						// field is empty, which overwrites any previously stored value.
						uInfo.setAccountId(uInfo.accountId);
						LoginControlInfo info = new LoginControlInfo();
						info.setAutoLogin(true);
						info.setAccountId(accountId);
						info.setPassword(password);
						info.setLoginTime(System.currentTimeMillis());
						info.setSessionId(uInfo.getShopLogo());
						info.setNewPassword(uInfo.accountId);
						
						saveLoginInfo(info);
						
						saveUserAccount(uInfo);
						loginState = LoginState.LOGIN;

						AccountManager.getInstance().loadAccountData(new ActionListener() {

							@Override
							public boolean isAlive() {
								return true;
							}

							@Override
							public void onAction(Object result, String errorInfo, boolean success) {

								loadAfterLogin();
							}
						});

						// 上传设备信息
						uploadDeviceInfo(uInfo.nickname, true);
					}
				}
			});
		}

		/** 用户登录，验证码模式 */
		public void loginWithVerifyCode(final String accountId, final String vcode, final LoginCallback callback) {

			this.accountId = accountId;
			// The password is empty, so a verify-code login persists an empty password both in
			// preferences and in the account row.
			this.password = "";
			this.resultCallback = callback;
			String strLoginUrl = MallRequest.apiUrl + "/user/login_by_vcode";
			LoginManager.this.loginState = LoginState.LOADING;
			
			NamePairsList params = new NamePairsList();
			params.add("userid", accountId);
			params.add("vcode", vcode);
			params.add("accid", Md5Util.md5(accountId));
			params.add("os", "2");
			params.add("app_id", "com.telralor.game.zhaodd");
			params.add("device_id", GameApp.deviceId);

			MallRequest request = new MallRequest(strLoginUrl, 0);
			request.execute(params, new ResultCallback() {

				@Override
				public boolean isAlive() {
					return true;
				}

				@Override
				public void onResult(Object result, String errorInfo, JSONObject data, boolean success) {

					String strErr;
					strErr = MallRequest.getMessage(data, errorInfo, "未知错误!");
					if (!success) {
						loginState = LoginState.LOGOUT;
						notifyResult(false, strErr);
					} else {
						UserInfo uInfo = AccountManager.getInstance().getUserInfo();
						parseUserInfo(data, uInfo);
						uInfo.accountId = JsonUtil.getString(data, "password");
						uInfo.setAccountId(uInfo.accountId);
						
						uInfo.setUserId(accountId);
						uInfo.setShopAddress(password);
						LoginControlInfo info = new LoginControlInfo();
						info.setAutoLogin(true);
						info.setAccountId(accountId);
						info.setPassword(password);
						info.setLoginTime(System.currentTimeMillis());
						info.setSessionId(uInfo.getShopLogo());
						info.setNewPassword(uInfo.accountId);
						saveLoginInfo(info);
						
						saveUserAccount(uInfo);
						loginState = LoginState.LOGIN;
						
						AccountManager.getInstance().loadAccountData(new ActionListener() {

							@Override
							public boolean isAlive() {
								return true;
							}

							@Override
							public void onAction(Object result, String errorInfo, boolean success) {

								loadAfterLogin();
							}
						});

						// 上传设备信息
						uploadDeviceInfo(uInfo.nickname, true);
					}
				}
			});
		}

		/**
		 * The config load's code and error flag are ignored, so the login is reported as
		 * successful either way.
		 */
		private void loadAfterLogin() {

			ConfigLoader.getInstance().load(0, new ConfigLoadCallback() {

				@Override
				public boolean isActive() {
					return true;
				}

				@Override
				public void onLoaded(int code, boolean bError) {

					notifyResult(true, "");
				}
			});
			
		}
		
		/**
		 * AccountQuery gets 1 on both outcomes. On success the caller receives the shared UserInfo
		 * and a null error; on failure it receives null and the message.
		 */
		private void notifyResult(boolean success, String errorInfo) {
			
			AccountQuery.update(1);
			
			if (resultCallback != null) {
				if (success) {
					UserInfo userInfo = AccountManager.getInstance().getUserInfo();
					resultCallback.onResult(true, userInfo, null);
				} else {
					resultCallback.onResult(false, null, errorInfo);
				}
			}
		}
	}
	
	/**
	 * Finishes a logout: it clears the stored login off the main thread, then updates status and
	 * notifies the caller on it.
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void> {
		
		String accountId = "";
		LogoutCallback callback = null;
		int resultCode = 0;
		
		public void startLogout(String accountId, LogoutCallback callback) {
			this.accountId = accountId;
			this.callback = callback;
			this.execute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			return runLogout(params);
		}

		protected void onPostExecute(final Void result) {

			finishLogout(result);
		}

		protected Void runLogout(Void... params) {

			// resultCode is never changed from 0 here, so the stored login is always cleared. The
			// preferences commit runs on the background thread, and no hint is shown, so no UI
			// work happens off the main thread.
			if (resultCode == 0) {
				LoginManager.this.clearLoginLocally(false);
			}
			return null;
		}

		/**
		 * Runs on the main thread after the clear. It sets AccountQuery to 2, passes resultCode 0
		 * to the callback and re-arms the device upload for the next login.
		 */
		protected void finishLogout(Void result) {
			
			AccountQuery.update(2);
			
			if (callback != null) {
				callback.onLogout(resultCode);
			}
			
			uploadDeviceInfo("", false);
		}
	}
}
