/*
 * Builds one ImageView for a credit level, showing the icon CreditHelper gives for it. Its
 * wrap-content LinearLayout params suit adding it to a LinearLayout row.
 */
package com.telralor.game.ui.goodslist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 信用等级的一颗星（钻、冠）图标。
 */
public class RankStarView {

    public static View create(Context context, CreditHelper.CreditLevel level) {
        ImageView star = new ImageView(context);
        star.setImageResource(CreditHelper.getLevelIcon(level));
        star.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return star;
    }
}
