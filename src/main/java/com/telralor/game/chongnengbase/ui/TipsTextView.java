/*
 * Builds a tab-style button in code from two TextViews stacked in a FrameLayout. One is a centered
 * title whose top icon and text are copied from the android:drawableTop and android:text
 * attributes of the layout tag. The other is a red rounded count badge drawn above it. The badge
 * starts hidden: setTipsText shows it only for non-empty text, and setImageText replaces the
 * title.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 带角标的文字按钮: 下方是标题文字(布局里的 drawableTop 作图标), 右上角是数字角标, 角标为空时隐藏.
 */
public class TipsTextView extends FrameLayout {
    /**
     * Namespace of the standard android: attributes, read by hand because they are applied to the
     * inner title view rather than to this FrameLayout.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private TextView imageText;
    private TextView tipsText;

    public TipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Multiplier from dp to pixels; with density 2.0 the 8dp padding becomes 16px.
        float density = context.getResources().getDisplayMetrics().density;

        imageText = new TextView(context);
        imageText.setGravity(Gravity.CENTER);
        imageText.setTextColor(0xFF333333);
        imageText.setTextSize(12);
        imageText.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
        if (attrs != null) {
            int iconRes = attrs.getAttributeResourceValue(ANDROID_NS, "drawableTop", 0);
            if (iconRes != 0) {
                imageText.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            }
            // A resource reference wins over a literal string; when neither is set, setText
            // receives null and the title stays empty.
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0) {
                imageText.setText(textRes);
            } else {
                imageText.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
        addView(imageText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        tipsText = new TextView(context);
        tipsText.setTextColor(0xFFFFFFFF);
        tipsText.setTextSize(10);
        tipsText.setGravity(Gravity.CENTER);
        tipsText.setMinWidth((int) (16 * density));
        tipsText.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFFF4444);
        badge.setCornerRadius(8 * density);
        tipsText.setBackgroundDrawable(badge);
        tipsText.setVisibility(View.GONE);
        // Gravity puts the badge at the top, horizontally centered, and leftMargin then pushes it
        // 16dp right of center, toward the upper right of the title.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.leftMargin = (int) (16 * density);
        // Added after the title so it is drawn on top of it.
        addView(tipsText, lp);
    }

    /**
     * 角标文字, 空串隐藏角标
     */
    public void setTipsText(String text) {
        tipsText.setText(text);
        // null and "" both hide the badge; any other text, even a single space, shows it.
        tipsText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 标题文字
     */
    public void setImageText(String text) {
        imageText.setText(text);
    }
}
