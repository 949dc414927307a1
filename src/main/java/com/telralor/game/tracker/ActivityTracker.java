/*
 * Lazily created, synchronized singleton whose resume, pause and page hooks accept an activity or
 * page name and do nothing, so callers may invoke them at any point.
 */
package com.telralor.game.tracker;

import android.app.Activity;

/**
 * 页面与界面的访问统计（统计服务的挂钩）：本应用不上报统计，这里什么都不记。
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onPageStart(String page) {
    }

    public void onPageEnd(String page) {
    }
}
