/*
 * Application subclass that, on process start, stores itself in a static field, reads the device's
 * Android ID, installs the crash screen and initializes the URL, image-loader, welcome and account
 * helpers. The other static methods then read through that stored instance, so they only work
 * after onCreate has run. Offline mode and plain-HTTP use are kept in one private
 * SharedPreferences file that is read fresh on each call. The path helpers build directory strings
 * ending in "/" from the app's cache and files directories.
 */
package com.telralor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.telralor.game.api.MallRequest;
import com.telralor.game.crash.CrashActivity;
import com.telralor.game.launch.LaunchActivity;
import com.telralor.game.launch.welcome.WelcomeManager;
import com.telralor.game.model.AccountManager;
import com.telralor.game.util.ImageLoaderUtils;

import java.io.File;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

public class GameApp extends Application {

    private static final String SETTINGS_PREFS = "app_settings";

    /**
     * Set in onCreate and null before then, so settings() and the path helpers would throw if
     * called earlier.
     */
    private static GameApp instance;
    private static WelcomeManager welcomeManager;

    /** 设备号，上报给服务器；取不到时为空串 */
    public static String deviceId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // ANDROID_ID can come back null; the next line maps that to an empty string, so deviceId
        // is never null.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId == null ? "" : androidId;

        CustomActivityOnCrash.install(this);
        // Sends crashes to CrashActivity instead of the library's default error screen.
        CustomActivityOnCrash.setErrorActivityClass(CrashActivity.class);

        MallRequest.initUrls(this);
        ImageLoaderUtils.initImageLoader(this);
        welcomeManager = new WelcomeManager(this);
        AccountManager.init(this);
    }

    public static GameApp getInstance() {
        return instance;
    }

    public static WelcomeManager getWelcomeManager() {
        return welcomeManager;
    }

    /** 重新从启动页开始 */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, LaunchActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the whole back stack, so LaunchActivity
        // becomes the only activity; finish() then drops the caller as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void exitApp(Activity activity) {
        // Finishes this activity and the ones below it in the task that share its affinity; the
        // process itself is not killed.
        activity.finishAffinity();
    }

    /**
     * These four flags are constants, and each one always returns false.
     */
    public static boolean isTestServer() {
        return false;
    }

    public static boolean isDebug() {
        return false;
    }

    public static boolean isInternalTest() {
        return false;
    }

    public static boolean isRawPriceMode() {
        return false;
    }

    public static boolean isOfflineMode() {
        // Defaults to false when the key has never been written.
        return settings().getBoolean("offline_mode", false);
    }

    public static void setOfflineMode(boolean offline) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // read right after sees the new setting.
        settings().edit().putBoolean("offline_mode", offline).apply();
    }

    public static boolean isUseHttp() {
        return settings().getBoolean("use_http", false);
    }

    public static void setUseHttp(boolean useHttp) {
        settings().edit().putBoolean("use_http", useHttp).apply();
    }

    private static SharedPreferences settings() {
        return instance.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
    }

    public static String getVersionName(Context context) {
        try {
            // Reads versionName of this app's own package through the stored instance; any lookup
            // failure yields an empty string.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCachePath(Context context) {
        return instance.getCacheDir().getAbsolutePath() + "/";
    }

    public static String getImageCachePath(Context context) {
        return ImageLoaderUtils.getDiskCacheDir(instance).getAbsolutePath() + "/";
    }

    /** 应用文件目录下的子目录（没有则创建），以 "/" 结尾 */
    public static String getPath(String sub, Context context) {
        File base = instance.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead.
        if (base == null) {
            base = instance.getFilesDir();
        }
        File dir = new File(base, sub);
        // Creates the directory and any missing parents; the result is not checked, and it is
        // false when the directory already exists.
        dir.mkdirs();
        // For example, getPath("img", ctx) gives ".../files/img/" under the external files
        // directory.
        return dir.getAbsolutePath() + "/";
    }
}
