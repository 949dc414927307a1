/*
 * Keeps two SharedPreferences records, the version code at which the welcome navigation was last
 * shown and the last version prompted for an update, plus in-memory update flags. The constructor
 * calls updateNavState(null), which reads the current version code and derives whether the
 * navigation should show. markNavShown stores the current version, so shouldShowNav stays false
 * until the version code grows. The nested NavImageLoader fetches one image through Universal
 * Image Loader and passes the bitmap to a callback.
 */
package com.telralor.game.launch.welcome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.telralor.game.chongnengbase.AppVersionUtil;
import com.telralor.game.base.BaseManager;
import com.telralor.game.manager.server.config.ConfigManager.UpdateInfo;
import com.telralor.game.zhaodd.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class WelcomeManager extends BaseManager {

    public static final String NAV_INFO_PREFS = "welcome_nav_info";
    public static final String UPDATE_INFO_PREFS = "update_info";
    public static final String PROMPT_VERSION_KEY = "np_prompt_version";
    public static final String EMPTY = "";

    public enum UpdateType {
        ACTIVE,  // 手动更新
        FORCE,   // 强制更新
        OPTIONAL, // 可选更新
    }

    public interface ImageLoadCallback{
        public void onImageLoaded(String url, View v, Bitmap bitmap);
    }

    public interface UpdateCallback{
        void onUpdateChecked(boolean update) ;
    }


    private Context context = null;

    /**
     * Never null after the constructor, because updateNavState always reloads it from the
     * preferences.
     */
    private NavState navState = null; // 导航条状态
    /**
     * Stays -1 only until the constructor's updateNavState call reads the real version code.
     */
    private int currentVersion = -1;  // app 当前版本

    private boolean forceUpdate = false;      // 是否强制更新
    private boolean promptEnabled =  true;   // 更新提示窗口是否可用
    private boolean hasNewVersion = false;    // 是否有新版本要更新
    private UpdateInfo updateInfo = null;

    TypeToken<UpdateInfo> typeToken = new TypeToken<UpdateInfo>(){};

    boolean ready = true;

    public WelcomeManager(Context context) {
        super(context);

        this.context = context;

        // Passing null saves nothing and only loads the stored state.
        updateNavState(null);
    }

    public void updateNavState(NavState navState) {
        this.navState  = navState;
        // Read before the load, because loadNavState compares against this field.
        this.currentVersion = AppVersionUtil.getVersionCode(this.context);

        if (navState != null) {
            saveNavState(this.navState);
        }
        // Reloaded even after a save, so showNav always comes from the stored version and not from
        // the passed object.
        this.navState = loadNavState();
    }

    // 当前版本高于上次显示导航的版本时，需要显示导航
    public NavState loadNavState() {
        NavState info = new NavState();

        SharedPreferences settings = this.context.getSharedPreferences(NAV_INFO_PREFS, 0);

        info.setVersion(settings.getInt(NavState.VERSION_KEY, -1));
        // Example: with nothing stored the version is -1, so current version 12 gives true; with
        // 12 stored, 12 > 12 is false.
        info.setShowNav(currentVersion > info.getVersion());

        return info;
    }

    public void saveNavState(NavState navState) {
        SharedPreferences settings = this.context.getSharedPreferences(NAV_INFO_PREFS, 0);
        SharedPreferences.Editor editor = settings.edit();

        // loadNavState never reads this boolean back; it recomputes showNav from the version
        // alone.
        editor.putBoolean(NavState.SHOW_NAV_KEY, navState.isShowNav());
        editor.putInt(NavState.VERSION_KEY, navState.getVersion());

        // commit writes synchronously, so the reload below sees the new values.
        editor.commit();

        // 每次保存后，加载一次新的
        this.navState = loadNavState();
    }

    public boolean isPromptedVersion(int versionCode) {
        SharedPreferences setting = context.getSharedPreferences(UPDATE_INFO_PREFS, 0);
        // Defaults to 0 when nothing has been saved, so a check for version 0 is true on fresh
        // preferences.
        int code = setting.getInt(PROMPT_VERSION_KEY, 0);

        return code == versionCode;
    }


    public void savePromptedVersion(int versionCode) {

        SharedPreferences setting = context.getSharedPreferences(UPDATE_INFO_PREFS, 0);

        SharedPreferences.Editor editor = setting.edit();

        editor.putInt(PROMPT_VERSION_KEY, versionCode);

        editor.commit();
    }

    public boolean shouldShowNav() {
        return navState.isShowNav();
    }

    public void markNavShown() {
        // Storing the current version makes the reloaded showNav false, because the current
        // version is not greater than itself.
        navState.setVersion(currentVersion);

        saveNavState(navState);
    }

    public boolean hasNewVersionAvailable() {

        if (updateInfo != null) {
            // The flag is recomputed only when updateInfo is set; otherwise the last value,
            // initially false, is returned.
            if (updateInfo.versionCode > AppVersionUtil.getVersionCode(getContext())) {
                hasNewVersion = true;
            } else {
                hasNewVersion = false;
            }
        }
        return hasNewVersion;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean isForce) {
        forceUpdate = isForce;
    }

    public boolean isPromptEnabled() {
        return promptEnabled;
    }

    public void setPromptEnabled(boolean enable) {
        promptEnabled = enable;
    }


    private class BackgroundWorker {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

            }
        });

        public void start() {
            thread.start();
        }
    }

    public class NavImageLoader  {
        /**
         * Holds the URL of the latest request; the callback reports this field rather than the
         * loaded URI, so a later call on the same instance changes what an earlier load reports.
         */
        String imageUrl = EMPTY;

        ImageLoadCallback listener = null;
        public void loadImage2(String oldVersion, String newVersion, final ImageLoadCallback listener) {
            // newVersion is used as the image URL; null or empty returns without loading or
            // calling back.
            if ((newVersion == null) || (newVersion.equals(EMPTY))) {
                return ;
            }

            this.imageUrl = newVersion;
            this.listener = listener;

            // EXACTLY_STRETCHED scales the result to this 100x100 target, and RGB_565 drops alpha
            // to use two bytes per pixel.
            ImageSize targetSize = new ImageSize(100,100);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.game_welcome)
                    .showImageOnFail(R.drawable.game_welcome)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();

            ImageLoader.getInstance().loadImage(
                    this.imageUrl,
                    targetSize,
                    options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(
                                String imageUri,
                                View view,
                                Bitmap loadedImage) {
                            // Only a successful load calls back; failures and cancellations fall
                            // through to the no-op methods of SimpleImageLoadingListener.
                            if (NavImageLoader.this.listener != null) {
                                NavImageLoader.this.listener.onImageLoaded(imageUrl, view, loadedImage);
                            }
                        }
                    });
        }
    }
}
