/*
 * Fetches a product's picture URLs by its dbno and hands them back through LoadListener.onLoaded,
 * together with the success flag and the server message. Each load call builds its own PicLoader,
 * which the caller reaches only through that callback.
 */
package com.telralor.game.goods.model;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情的图片列表（product/get_product_pics）。
 */
public class PicLoader {

    public interface LoadListener {
        boolean isAlive();

        void onLoaded(PicLoader loader, boolean success, String msg);
    }

    private String[] picUris = null;

    /** 没有图片时为 null */
    public String[] getPicUris() {
        return picUris;
    }

    public static void load(String code, final LoadListener listener) {
        final PicLoader loader = new PicLoader();
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/product/get_product_pics", MallRequest.MODE_NONE);
        request.addParam("dbno", code);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return listener.isAlive();
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                // On failure the pics key is not read, so picUris stays null; an empty array also
                // leaves it null rather than a zero-length array.
                JSONArray pics = success ? JsonUtil.getJSONArray(json, "pics") : null;
                if (pics != null && pics.length() > 0) {
                    loader.picUris = new String[pics.length()];
                    for (int i = 0; i < pics.length(); i++) {
                        loader.picUris[i] = pics.optString(i);
                    }
                }
                // Called on success and failure alike.
                listener.onLoaded(loader, success, MallRequest.getMessage(json, resultStr, ""));
            }
        });
    }
}
