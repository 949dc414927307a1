// Stand-in for youth banner 1.x (com.youth.banner) in stubs/: written from the app's calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the clicked image in the list given to Banner.setImages, from 0. */
    void OnBannerClick(int position);
}
