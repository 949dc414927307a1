/*
 * A page object, not an Android Fragment, that owns one lazily built view and gets lifecycle-like
 * hooks from its FragmentRoot; subclasses override only the hooks they need.
 */
package com.telralor.game.framework;

import android.content.Context;
import android.view.View;

/**
 * 放在宿主 FragmentRoot 的 ViewPager 里的一页：视图在第一次取用时创建，选中时初始化并刷新。
 */
public abstract class BaseFragment {

    protected FragmentRoot root;
    private View view;

    public BaseFragment(FragmentRoot root) {
        this.root = root;
    }

    protected abstract View createView();

    /**
     * createView runs once; later calls return the cached view.
     */
    public View getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    /** 页面被选中 */
    public void onSelected() {
        // Builds the view first so lazyInit, onPageSelected and refresh can use it; onPageSelected
        // always gets position 0.
        getView();
        lazyInit();
        onPageSelected(0);
        refresh();
    }

    /** 宿主重新可见（从其他界面返回时为 FragmentRoot.MODE_REFRESH） */
    public void notifyVisibility(int mode) {
        onDataChanged(mode);
    }

    /** 第一次选中时调用，子类自行保证只初始化一次 */
    public void lazyInit() {
    }

    public void onPageSelected(int position) {
    }

    public void refresh() {
    }

    public void onShow() {
    }

    public void onDataChanged(int type) {
    }

    public void onAction(int tag) {
    }

    public Context getContext() {
        return root.getContext();
    }
}
