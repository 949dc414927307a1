package com.telralor.game.ui.playwithpartners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telralor.game.util.CommonUtils;

/**
 * 带阴影的FrameLayout: 子视图四周留出阴影宽度, 阴影颜色可设置.
 */
public class ShadowLayout extends FrameLayout {
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int shadowRadius;
	private int shadowColor = 0x33000000;

	public ShadowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		shadowRadius = CommonUtils.dip2px(context, 4);
		setWillNotDraw(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
		setShadowColor(shadowColor);
	}

	public void setShadowColor(int color) {
		shadowColor = color;
		shadowPaint.setColor(Color.WHITE);
		shadowPaint.setShadowLayer(shadowRadius, 0, 0, color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius);
		canvas.drawRoundRect(rect, shadowRadius, shadowRadius, shadowPaint);
		super.onDraw(canvas);
	}
}
