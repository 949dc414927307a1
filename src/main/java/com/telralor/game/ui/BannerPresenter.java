/*
 * Fetches banner entries from the mall's JSON endpoint and shows them in a rotating banner inside
 * the given root view. loadBanners clears the shared items list, fills it from the "top" groups of
 * the response, or on failure with four blank entries, and then always calls setupBanner.
 * setupBanner hands the banner one index-and-URL pair per item. BannerImageLoader reads the index
 * back from each pair so that a blank URL or a failed download falls back to a bundled drawable. A
 * tap looks up the item by position and opens its link after placeholders in the query are filled
 * in.
 */
package com.telralor.game.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.login.model.LoginManager;
import com.telralor.game.ui.component.webview.WebViewBase;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youth.banner.Banner;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerPresenter {

    FragmentRoot fragment;
    View view;

    /**
     * One banner slot; the link and its query template stay private and are combined only on
     * demand by getLinkUrl.
     */
    class BannerItem {
        public String title = "";
        public String imageUrl = "";
        public boolean openInside = false;
        private String link = "";
        private String param = "";
        public BannerItem(String title, String link, String imageUrl, String param) {
            this.title = title;
            this.link = link;
            this.param = param;
            // An empty image URL keeps the "" default, which later selects a bundled drawable. A
            // URL not starting with "http" (this test also passes "https") is treated as relative
            // to MallRequest.jsonUrl and prefixed with it.
            if (imageUrl.length() > 0) {
                if (!imageUrl.startsWith("http")) {
                    this.imageUrl = MallRequest.jsonUrl + imageUrl;
                } else {
                    this.imageUrl = imageUrl;
                }
            }
        }
        /**
         * Builds the click URL by filling placeholders in param and appending it to link. "{sid}"
         * becomes the user's shop logo value when logged in and "" otherwise, "{app_id}" the
         * package name and "{os}" "2". For example link "/act" with param "os={os}" gives
         * "/act?os=2", while "/act?a=1" gives "/act?a=1&os=2". An empty param returns link
         * unchanged.
         */
        public String getLinkUrl() {
            String ss = link;
            if (param != null && param.length() != 0) {
                String param1 = param;
                if (param.indexOf("{sid}") != -1) {
                    if (AccountManager.getLoginManager().getLoginState() != LoginManager.LoginState.LOGIN) {
                        param1 = param.replace("{sid}", "");
                    } else {
                        param1 = param.replace("{sid}", AccountManager.getInstance().getUserInfo().getShopLogo());
                    }
                }
                // Presence is tested on the original param, but replacement runs on param1 so the
                // earlier "{sid}" substitution is kept.
                if (param.indexOf("{app_id}") != -1)
                    param1 = param1.replace("{app_id}", "com.telralor.game.zhaodd");
                if (param.indexOf("{os}") != -1)
                    param1 = param1.replace("{os}", "2");
                // A '?' at index 0 is not counted, so such a link still gets "?" appended.
                if (link.indexOf('?') > 0) {
                    ss = ss + "&" + param1;
                } else {
                    ss = ss + "?" + param1;
                }
            }
            return ss;
        }
    }

    private ArrayList<BannerItem> items = new ArrayList<BannerItem>();

    /**
     * Keeps the fragment for liveness checks and starting activities, and the root view in which
     * the banner is looked up.
     */
    public BannerPresenter(FragmentRoot fragment, View root) {
        this.fragment = fragment;
        this.view = root;
    }

    /**
     * Replaces any earlier items; the list stays empty until the response is handled.
     */
    public void loadBanners() {
        items.clear();
        final String url = String.format("%s/home/v105/banner.json", MallRequest.jsonUrl);

        new MallRequest(url, 0).execute(new MallRequest.ResultCallback(false) {
            @Override
            public boolean isAlive() {
                // Answers the request's liveness check with the fragment's view state.
                return fragment.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject obj, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // Only groups whose type is "top" contribute items; other groups are
                        // skipped. A JSONException, including a missing "banner" key, stops
                        // parsing but keeps the items already added, and the banner is still set
                        // up below.
                        JSONArray banners = (JSONArray)obj.get("banner");
                        if (banners != null && banners.length() > 0) {
                            for (int i = 0; i < banners.length(); ++i) {
                                JSONObject topObject = banners.getJSONObject(i);
                                String type = JsonUtil.getString(topObject, "type");
                                if (type.equals("top")) {
                                    JSONArray datas = (JSONArray)topObject.get("datas");
                                    for (int j = 0; j < datas.length(); ++j) {
                                        JSONObject data = datas.getJSONObject(j);
                                        String title = JsonUtil.getString(data, "title");
                                        String linkUrl = JsonUtil.getString(data, "click_url");
                                        String imageUrl = JsonUtil.getString(data, "image");
                                        String param = JsonUtil.getString(data, "param");
                                        boolean openInside = JsonUtil.getInt(data, "open_inside") == 1;
                                        BannerItem item = new BannerItem(title, linkUrl, imageUrl, param);
                                        item.openInside = openInside;
                                        items.add(item);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // One blank item per bundled drawable, four in all, so each bundled image is
                    // shown and taps do nothing because getLinkUrl returns an empty link.
                    for (int i = 0; i < bannerImages.length; ++i) {
                        BannerItem item = new BannerItem("", "", "", "");
                        items.add(item);
                    }
                }
                // Runs on both paths, so the banner is rebuilt even when no item was parsed.
                setupBanner();
            }
        });
    }

    private void setupBanner() {
        Banner banner = (Banner)view.findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置图片集合
        NamePairsList namePairsList = new NamePairsList();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); ++i) {
                BannerItem item = items.get(i);
                String imageUrl = item.imageUrl;
                // The index is stored as the pair's name so BannerImageLoader can pick a fallback
                // drawable for that slot.
                namePairsList.add("" + i, imageUrl);
            }
        }
        banner.setImages(namePairsList);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        banner.setBannerAnimation(com.youth.banner.Transformer.RotateDown);
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(4000);
        //设置点击事件
        banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes items, matching the order in which the images were handed to
                // the banner.
                if (items != null && items.size() > 0) {
                    BannerItem item= items.get(position);
                    String url = item.getLinkUrl();
                    // Empty links are ignored. With openInside the URL loads in the app's
                    // WebViewBase screen, otherwise CommonUtils.openUrl handles it.
                    if (url.length() > 0) {
                        if (item.openInside) {
                            Intent intent = CommonFragmentActivity.createIntent(
                                    fragment.getActivity(), WebViewBase.class.getName());
                            intent.putExtra(WebViewBase.URL_KEY, url);
                            fragment.startActivity(intent);
                        } else {
                            CommonUtils.openUrl(fragment.getActivity(), fragment, url);
                        }
                    }
                }
            }
        });

        //启动
        banner.start();
    }

    /**
     * Bundled fallback images, chosen by slot index modulo their count.
     */
    private static int bannerImages[] = new int[]{
        R.drawable.banner01, R.drawable.banner02, R.drawable.banner03, R.drawable.banner04
    };

    /**
     * resId holds a slot index here; slot 5, for example, gives 5 % 4 = 1, so banner02 is shown.
     */
    private void setBannerImage(View view, int resId) {
        ((ImageView)view).setImageResource(bannerImages[resId % bannerImages.length]);
    }

    /**
     * Receives each index-and-URL pair set in setupBanner; a blank URL shows the fallback at once,
     * otherwise the image is downloaded and the fallback replaces it only if loading fails.
     */
    public class BannerImageLoader extends  com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object obj, final ImageView view) {
            NameValuePair object = (NameValuePair)obj;
            // Recovers the slot index from the pair's name, which setupBanner wrote as a decimal
            // string.
            final int resId = PriceUtil.toInt(object.getName());
            String s = object.getValue();
            if (s.length() == 0) {
                setBannerImage(view, resId);
            } else {
                ImageLoaderUtils.displayImageWithListener(s, view, true,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                setBannerImage(view, resId);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        }
                );
            }
        }
    }

}
