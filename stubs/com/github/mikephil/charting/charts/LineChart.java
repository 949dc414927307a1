// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting) in stubs/: written from the app's calls.
// Draws each data set as a line through its points over the x labels, with the left/right value
// labels, grid and legend. Touch: drag pans and pinch zooms along x; a tap marks the nearest point
// of the first data set with cross lines in its highlight colour, and counts as a click.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private float zoom = 1f;
    private float panX;
    private float contentLeft;
    private float pointStep;
    private int highlighted = -1;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (dragEnabled) {
                    panX -= dx;
                    invalidate();
                }
                return dragEnabled;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (data != null && data.getXVals().size() > 0 && pointStep > 0) {
                    int index = Math.round((e.getX() - contentLeft - panX) / pointStep);
                    highlighted = Math.max(0, Math.min(data.getXVals().size() - 1, index));
                    invalidate();
                }
                performClick();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled) {
                    return false;
                }
                zoom = Math.max(1f, Math.min(10f, zoom * detector.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Zooming here is along x only, so both pinch modes behave the same. */
    public void setPinchZoom(boolean enabled) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return super.onTouchEvent(event);
        }
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    private static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.format(java.util.Locale.US, "%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            drawNoData(canvas);
            drawDescription(canvas);
            return;
        }
        float d = density;
        List<String> xs = data.getXVals();
        // The range, start-at-zero and space settings come from the left axis alone, and both
        // sides print the same labels. In the library, each axis takes its own range from the data
        // sets that depend on it.
        float min = data.getYMin();
        float max = data.getYMax();
        if (axisLeft.isStartAtZeroEnabled()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        float range = max - min;
        if (range == 0f) {
            range = Math.abs(max) > 0 ? Math.abs(max) : 1f;
        }
        max += range * axisLeft.getSpaceTop() / 100f;
        if (!(axisLeft.isStartAtZeroEnabled() && min >= 0f)) {
            min -= range * axisLeft.getSpaceBottom() / 100f;
        }
        // There are always six levels, evenly spaced from min to max, so labels can be unrounded
        // values shown with one decimal. The library picks a rounded label interval instead.
        float[] levels = new float[6];
        float labelWidth = 0;
        for (int k = 0; k < levels.length; k++) {
            levels[k] = min + (max - min) * k / (levels.length - 1);
            labelWidth = Math.max(labelWidth, textPaint.measureText(format(levels[k])));
        }
        float lineHeight = textPaint.getFontSpacing();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        List<String> legendLabels = new ArrayList<String>();
        List<Integer> legendColors = new ArrayList<Integer>();
        for (LineDataSet set : data.getDataSets()) {
            legendLabels.add(set.getLabel());
            legendColors.add(set.getColor(0));
        }
        float left = 8 * d + (showsLabels(axisLeft) ? labelWidth + 4 * d : 0);
        float right = getWidth() - 8 * d - (showsLabels(axisRight) ? labelWidth + 4 * d : 0);
        float top = 8 * d + (xLabels && !xBottom ? lineHeight : 0);
        float bottom = getHeight() - 8 * d - legendHeight(!legendLabels.isEmpty()) - (xLabels && xBottom ? lineHeight : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(d);
        if (drawBorders) {
            paint.setColor(Color.BLACK);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // value levels: grid lines and the labels of each side's axis
        for (float level : levels) {
            float y = bottom - (level - min) / (max - min) * (bottom - top);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
            float baseline = y - (textPaint.ascent() + textPaint.descent()) / 2;
            if (showsLabels(axisLeft)) {
                textPaint.setColor(axisLeft.getTextColor());
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format(level), left - 4 * d, baseline, textPaint);
            }
            if (showsLabels(axisRight)) {
                textPaint.setColor(axisRight.getTextColor());
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(format(level), right + 4 * d, baseline, textPaint);
            }
        }
        paint.setColor(Color.GRAY);
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(right, top, right, bottom, paint);
        }
        float axisY = xBottom ? bottom : top;
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, axisY, right, axisY, paint);
        }

        // x labels (thinned out so they do not overlap) and their grid lines
        int n = xs.size();
        float width = right - left;
        panX = Math.max(width - width * zoom, Math.min(0f, panX));
        pointStep = n > 1 ? width * zoom / (n - 1) : 0f;
        contentLeft = n > 1 ? left : left + width / 2;
        float widest = 0;
        for (String x : xs) {
            widest = Math.max(widest, textPaint.measureText(x));
        }
        int every = pointStep > 0 ? Math.max(1, (int) Math.ceil((widest + 4 * d) / pointStep)) : 1;
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i += every) {
            float x = contentLeft + panX + i * pointStep;
            if (x < left - 1 || x > right + 1) {
                continue;
            }
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            if (xLabels) {
                float half = textPaint.measureText(xs.get(i)) / 2;
                float labelX = xAxis.isAvoidFirstLastClippingEnabled()
                        ? Math.max(left + half, Math.min(right - half, x)) : x;
                float y = xBottom ? bottom - textPaint.ascent() + 2 * d : top - textPaint.descent() - 2 * d;
                canvas.drawText(xs.get(i), labelX, y, textPaint);
            }
        }

        // the data sets
        canvas.save();
        canvas.clipRect(left - 8 * d, 0, right + 8 * d, getHeight());
        for (int s = 0; s < data.getDataSets().size(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            List<Entry> entries = set.getYVals();
            int shown = (int) Math.ceil(entries.size() * phaseX);
            float[] px = new float[shown];
            float[] py = new float[shown];
            Path path = new Path();
            for (int j = 0; j < shown; j++) {
                Entry e = entries.get(j);
                px[j] = contentLeft + panX + e.getXIndex() * pointStep;
                py[j] = bottom - (e.getVal() - min) * phaseY / (max - min) * (bottom - top);
                if (j == 0) {
                    path.moveTo(px[j], py[j]);
                } else {
                    path.lineTo(px[j], py[j]);
                }
                // Only the first data set gets the cross lines, and no selection listener exists
                // to be told. The library highlights the touched set and reports it to its
                // OnChartValueSelectedListener.
                if (s == 0 && e.getXIndex() == highlighted) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(d);
                    paint.setColor(set.getHighLightColor());
                    canvas.drawLine(px[j], top, px[j], bottom, paint);
                    canvas.drawLine(left, py[j], right, py[j], paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * d);
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextSize(set.getValueTextSize() * d);
            float radius = set.getCircleRadius() * d;
            for (int j = 0; j < shown; j++) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px[j], py[j], radius, paint);
                paint.setColor(set.getCircleColorHole());
                canvas.drawCircle(px[j], py[j], radius / 2, paint);
                // A value label is drawn over every shown point. The library stops drawing value
                // labels once the data holds more entries than its max visible count, which is 100
                // by default.
                canvas.drawText(format(entries.get(j).getVal()), px[j], py[j] - radius - 3 * d, textPaint);
            }
            textPaint.setTextSize(10 * d);
        }
        canvas.restore();
        drawLegend(canvas, legendLabels, legendColors);
        drawDescription(canvas);
    }

    private static boolean showsLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }
}
