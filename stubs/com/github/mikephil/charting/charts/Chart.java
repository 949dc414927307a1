// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting) in stubs/: written from the app's calls.
// What both charts share: the data, the legend, the texts shown without data, the description
// and the grow-in animation (phaseX / phaseY run from 0 to 1).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected T data;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    private final Legend legend = new Legend();
    private String description = "";
    private String noDataText = "";
    private String noDataTextDescription = "";
    private boolean touchEnabled = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * density);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Redraws after the data changed; the app has already called ChartData.notifyDataChanged. */
    public void notifyDataSetChanged() {
        // This only redraws. The library recalculates its value ranges and legend in this call,
        // while the stub's drawing reads the data's minimum and maximum again on each draw.
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Text drawn at the bottom right corner. */
    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    public void setNoDataText(String text) {
        noDataText = text != null ? text : "";
    }

    /** Second line under the no-data text. */
    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text != null ? text : "";
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void animateX(int durationMillis) {
        animatePhase(true, durationMillis);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(true, durationMillisX);
        animatePhase(false, durationMillisY);
    }

    private void animatePhase(final boolean x, int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    phaseX = (Float) animation.getAnimatedValue();
                } else {
                    phaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    protected void drawNoData(Canvas canvas) {
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = textPaint.getFontSpacing();
        canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
        canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + lineHeight, textPaint);
    }

    protected void drawDescription(Canvas canvas) {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - 10 * density, getHeight() - 10 * density, textPaint);
    }

    /** Height the legend takes below the chart (0 when it is drawn inside). */
    protected float legendHeight(boolean hasEntries) {
        // Only BELOW_CHART_LEFT reserves room here; the library also reserves it for its other
        // below-chart positions.
        if (!legend.isEnabled() || !hasEntries
                || legend.getPosition() != Legend.LegendPosition.BELOW_CHART_LEFT) {
            return 0f;
        }
        return Math.max(legend.getFormSize() * density, textPaint.getFontSpacing()) + 6 * density;
    }

    /** Draws one coloured form per entry, followed by its label when the label is not empty. */
    protected void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
        if (!legend.isEnabled() || labels.isEmpty()) {
            return;
        }
        // Only RIGHT_OF_CHART_INSIDE is stacked at the right. Every other position is drawn in a
        // row at the bottom left, whereas the library places each LegendPosition where its name
        // says.
        boolean vertical = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_INSIDE;
        float form = legend.getFormSize() * density;
        float gap = 3 * density;
        float lineHeight = Math.max(form, textPaint.getFontSpacing());
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float x = 6 * density;
        float y = getHeight() - lineHeight - 3 * density;
        if (vertical) {
            float widest = 0;
            for (String label : labels) {
                widest = Math.max(widest, form + gap + textPaint.measureText(label == null ? "" : label));
            }
            x = getWidth() - widest - 6 * density;
            y = 6 * density;
        }
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            float cy = y + lineHeight / 2;
            // LINE and SQUARE both come out as filled squares here; the library draws the LINE
            // form as a short line.
            switch (legend.getForm()) {
                case CIRCLE:
                    canvas.drawCircle(x + form / 2, cy, form / 2, paint);
                    break;
                default:
                    canvas.drawRect(x, cy - form / 2, x + form, cy + form / 2, paint);
            }
            float textX = x + form + gap;
            if (label.length() > 0) {
                canvas.drawText(label, textX, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
            if (vertical) {
                y += lineHeight + legend.getYEntrySpace() * density;
            } else {
                x = textX + textPaint.measureText(label) + legend.getXEntrySpace() * density;
            }
        }
    }
}
