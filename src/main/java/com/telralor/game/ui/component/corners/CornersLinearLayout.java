/*
 * At construction time, replaces a plain colour background, or no background, with a rounded
 * rectangle of that colour, using white when there is none; other drawable backgrounds are left as
 * they are.
 */
package com.telralor.game.ui.component.corners;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telralor.game.util.CommonUtils;

/**
 * 圆角背景的LinearLayout: 布局中给的纯色背景(默认白色)画成圆角.
 */
public class CornersLinearLayout extends LinearLayout {

	public CornersLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only a background set from the layout before this call is converted; a background set
		// later replaces the rounded one.
		applyCorners();
	}

	/**
	 * A colour background becomes a rounded one of the same colour; an image background is kept.
	 */
	private void applyCorners() {
		Drawable bg = getBackground();
		int color = Color.WHITE;
		if (bg instanceof ColorDrawable) {
			color = ((ColorDrawable) bg).getColor();
		} else if (bg != null) {
			return;
		}

		GradientDrawable rounded = new GradientDrawable();
		rounded.setColor(color);
		rounded.setCornerRadius(CommonUtils.dip2px(getContext(), 6));
		setBackgroundDrawable(rounded);
	}
}
