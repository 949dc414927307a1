package com.telralor.game.util;

/**
 * 请求结果的监听：isAlive 返回 false 时不再回调（例如页面已销毁）。
 */
public interface ActionListener {

    boolean isAlive();

    void onAction(Object sender, String resultStr, boolean parsed);
}
