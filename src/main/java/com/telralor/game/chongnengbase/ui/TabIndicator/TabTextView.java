/*
 * TextView that, while selected, draws a filled bar across its full width at the bottom, over its
 * normal drawing. The bar's colour and its height in dp can be set.
 */
package com.telralor.game.chongnengbase.ui.TabIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标签文字, 选中时在底部画一条指示线.
 */
public class TabTextView extends TextView {
    private final Paint indicatorPaint = new Paint();
    private int indicatorHeight;

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint.setColor(0xFF489CEA);
        // Default bar of 2 dp. setIndicatorHeight converts dp to pixels, so 2 dp at density 3 is 6
        // px.
        setIndicatorHeight(2);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * @param height 指示线高度(dp)
     */
    public void setIndicatorHeight(int height) {
        indicatorHeight = (int) (height * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setSelect(boolean select) {
        // setSelected redraws the view, so the bar appears or disappears.
        setSelected(select);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Drawn after super.onDraw so the bar sits on top of the text.
            canvas.drawRect(0, getHeight() - indicatorHeight, getWidth(), getHeight(), indicatorPaint);
        }
    }
}
