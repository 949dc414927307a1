package com.telralor.game.ui.user.benefit;

/**
 * 红包状态变化(如领取成功)后通知红包列表重新加载
 */
public interface BenefitsReloadListener {
    boolean isViewAlive();

    void onBenefitsChanged(Class<?> sender);
}
