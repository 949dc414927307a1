/*
 * Gives the layout a transparent rounded background with a coloured outline. One GradientDrawable
 * is built in init and kept. setStock changes its stroke colour and sets it as the background
 * again, starting with gray.
 */
package com.telralor.game.ui.component.corners;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telralor.game.util.CommonUtils;

/**
 * 圆角描边的LinearLayout, 描边颜色可设置(用于商品标签).
 */
public class SimpleLinearLayout extends LinearLayout {
	private GradientDrawable border;

	public SimpleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		border.setCornerRadius(CommonUtils.dip2px(getContext(), 3));
		setStock(Color.GRAY);
	}

	/**
	 * 设置描边颜色
	 */
	public void setStock(int color) {
		border.setStroke(CommonUtils.dip2px(getContext(), 1), color);
		setBackgroundDrawable(border);
	}
}
