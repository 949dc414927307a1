package com.telralor.game.ui.playwithpartners;

import com.telralor.game.framework.FragmentRoot;

/**
 * One page of PlayWithPartnersFragment's pager (陪玩 / 陪练): it knows its index and its owner,
 * and reloads when the owner pushes the picked game.
 */
public abstract class PlayWithPageBase extends FragmentRoot {

    protected int pageIndex;
    protected PlayWithPartnersFragment hostFragment;

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public void setOwner(PlayWithPartnersFragment owner) {
        hostFragment = owner;
    }

    /** 切换游戏：页面按新游戏重新加载 */
    public abstract void setGame(String game);
}
