package com.telralor.game.ui.seckillaction;

import com.telralor.game.framework.FragmentRoot;

/**
 * 秒杀页面中的一页：由 SeckillFragment 设置类型、时间段和显示时间，并定时刷新。
 */
public abstract class SeckillPageBase extends FragmentRoot {

    protected SeckillFragment seckillFragment;
    protected int position;

    public void setSeckillFragment(SeckillFragment seckillFragment) {
        this.seckillFragment = seckillFragment;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public abstract void refresh();

    public abstract void setListParams(SeckillFragment.TimeSlot timeSlot);

    public abstract void setDisplayTime(String displayTime);

    public abstract void setType(int type);
}
