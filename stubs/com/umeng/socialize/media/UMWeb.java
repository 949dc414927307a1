// Stand-in for Umeng share (com.umeng.socialize) in stubs/: written from the app's calls.
package com.umeng.socialize.media;

/** A link to share, with its title, description and thumbnail. Nothing is shared, so nothing is kept. */
public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
