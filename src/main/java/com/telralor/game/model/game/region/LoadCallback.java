package com.telralor.game.model.game.region;

/**
 * 大区服务器数据的加载结果回调；isAvailable 返回 false 时不再回调。
 */
public interface LoadCallback {

    /**
     * This is checked before every delivery. False drops the result without any call.
     */
    boolean isAvailable();

    void onResult(Object tag, boolean success);
}
