/*
 * Plain holder for the guide-page state: version is -1 until set, and showNav starts false.
 * VERSION_KEY and SHOW_NAV_KEY are the key names for the two values.
 */
package com.telralor.game.launch.welcome;

/**
 * 引导页的显示状态：上次显示引导页时的版本号，以及本次是否需要显示。
 */
public class NavState {

    public static final String VERSION_KEY = "nav_version";
    public static final String SHOW_NAV_KEY = "show_nav";

    private int version = -1;
    private boolean showNav;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isShowNav() {
        return showNav;
    }

    public void setShowNav(boolean showNav) {
        this.showNav = showNav;
    }
}
