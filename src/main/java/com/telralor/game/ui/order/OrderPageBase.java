/*
 * Base for one order-center tab. It keeps the host fragment and the status index, and subclasses
 * implement refreshData to reload orders of that status.
 */
package com.telralor.game.ui.order;

import com.telralor.game.framework.FragmentRoot;

/**
 * 订单中心里的一个分页：记住所在的订单中心（详情页从它打开）和分页序号（即该页列出的订单状态）。
 */
public abstract class OrderPageBase extends FragmentRoot {

    protected FragmentRoot host;
    protected int status;

    public void setHostFragment(FragmentRoot host) {
        this.host = host;
    }

    /** 须在页面创建前设置，列表按它请求对应状态的订单 */
    public void setPageIndex(int index) {
        this.status = index;
    }

    /** 重新加载本页数据 */
    public abstract void refreshData();
}
