// Stand-in for Umeng share (com.umeng.socialize) in stubs/: written from the app's calls.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share: a drawable resource or an image URL. Nothing is shared, so nothing is kept. */
public class UMImage {
    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
