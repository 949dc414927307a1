package com.telralor.game.tracker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面与界面的访问记录（统计用）：记下当前在前台的界面和最近打开的页面。
 */
public class ActivityTracker {

    private static final int MAX_PAGES = 20;
    private static ActivityTracker instance;

    private Activity currentActivity;
    private final List<String> pages = new ArrayList<String>();

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void onActivityResume(Activity activity) {
        currentActivity = activity;
    }

    public void onActivityPause(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void onPageStart(String page) {
        pages.add(page);
        if (pages.size() > MAX_PAGES) {
            pages.remove(0);
        }
    }

    public void onPageEnd(String page) {
    }
}
