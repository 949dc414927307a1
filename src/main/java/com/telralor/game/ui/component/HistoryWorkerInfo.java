/*
 * Persists five profile strings (server, role, phone, qq, game account) in one SharedPreferences
 * file and reads them back. Each setter writes one key through its own editor and commit, so the
 * value is stored when the setter returns. Each getter returns an empty string for a key never
 * written.
 */
package com.telralor.game.ui.component;

import android.content.SharedPreferences;

import com.telralor.game.GameApp;

public class HistoryWorkerInfo {

	/**
	 * Opened once at class load through GameApp's instance, so that instance must exist before
	 * this class is first touched; mode 0 is the private mode.
	 */
	private static final SharedPreferences prefs = GameApp.getInstance().getSharedPreferences("history_worker_info", 0);
	
	public static void setServer(String server) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("server", server);
		editor.commit();
	}

	public static void setRole(String role) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("role", role);
		editor.commit();
	}
	
	public static void setPhone(String phone) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("phone", phone);
		editor.commit();
	}
	
	public static void setQq(String qq) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("qq", qq);
		editor.commit();
	}
	
	public static void setGameAccount(String gameAccount) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("game_account", gameAccount);
		editor.commit();
	}
	
	public static String getServer() {
		return prefs.getString("server", "");
	}

	public static String getRole() {
		return prefs.getString("role", "");
	}
	
	public static String getPhone() {
		return prefs.getString("phone", "");
	}
	
	public static String getQq() {
		return prefs.getString("qq", "");
	}

	public static String getGameAccount() {
		return prefs.getString("game_account", "");
	}
}
