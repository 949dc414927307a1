package com.telralor.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 友盟分享: 先让用户选择平台, 再分享链接(有url时)或文字, 结果回调给 listener(可为null).
 */
public class ShareHelper {
    private static final SHARE_MEDIA[] PLATFORMS = {
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
    private static final String[] PLATFORM_NAMES = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间"};

    /**
     * 分享用的图片: 资源图片或网络图片.
     */
    public static class ShareImage {
        private int resId;
        private String url;

        public static ShareImage fromResource(int resId) {
            ShareImage image = new ShareImage();
            image.resId = resId;
            return image;
        }

        public static ShareImage fromUrl(String url) {
            ShareImage image = new ShareImage();
            image.url = url;
            return image;
        }

        UMImage toUMImage(Context context) {
            return url != null ? new UMImage(context, url) : new UMImage(context, resId);
        }
    }

    public static void share(final Activity activity, final String title, final String desc, final String url,
                             final ShareImage image, final UMShareListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(PLATFORM_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareTo(activity, PLATFORMS[which], title, desc, url, image, listener);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void shareTo(Activity activity, SHARE_MEDIA platform, String title, String desc, String url,
                                ShareImage image, UMShareListener listener) {
        ShareAction action = new ShareAction(activity).setPlatform(platform).setCallback(listener);
        UMImage thumb = image == null ? null : image.toUMImage(activity);
        if (url != null && url.length() > 0) {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setDescription(desc);
            if (thumb != null) {
                web.setThumb(thumb);
            }
            action.withMedia(web);
        } else {
            action.withText(title + " " + desc);
            if (thumb != null) {
                action.withMedia(thumb);
            }
        }
        action.share();
    }
}
