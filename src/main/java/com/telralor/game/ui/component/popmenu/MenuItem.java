/*
 * Holds an id and a title for a menu entry; getIconResId always returns 0, so no item has an icon.
 */
package com.telralor.game.ui.component.popmenu;

/**
 * 下拉菜单的一项: id 和标题, 无图标(图标资源为0).
 */
public class MenuItem {
    private int id;
    private String title;

    public MenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return 0;
    }
}
