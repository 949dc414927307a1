/*
 * Returns the versionCode of the given context's own package, or 0 when the package lookup throws.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;

public class AppVersionUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
