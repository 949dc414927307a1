// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting) in stubs/: written from the app's calls.
// Draws the data set as sectors in order, starting at the rotation angle, with an optional hole and
// a half-transparent ring round it, each slice's value (or percentage) and x label, and the legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PieChart extends Chart<PieData> {
    private boolean holeColorTransparent;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean usePercentValues;

    public PieChart(Context context, AttributeSet attrs) {
        // No touch handling here; in the library a drag rotates the pie and a tap highlights a
        // slice.
        super(context, attrs);
    }

    /** true: the hole shows what is behind the chart; false: it is filled white. */
    public void setHoleColorTransparent(boolean transparent) {
        holeColorTransparent = transparent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Outer edge of the half-transparent ring round the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** There is no centre text setter here, so nothing is drawn in the centre either way. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    private static void ring(Path path, float cx, float cy, float inner, float outer, float start, float sweep) {
        path.reset();
        path.arcTo(new RectF(cx - outer, cy - outer, cx + outer, cy + outer), start, sweep);
        path.arcTo(new RectF(cx - inner, cy - inner, cx + inner, cy + inner), start + sweep, -sweep);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            drawNoData(canvas);
            drawDescription(canvas);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        float total = 0f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            total += Math.abs(e.getVal());
            int x = e.getXIndex();
            labels.add(x >= 0 && x < data.getXVals().size() ? data.getXVals().get(x) : "");
            colors.add(set.getColor(i));
        }
        float d = density;
        float height = getHeight() - legendHeight(!labels.isEmpty());
        float cx = getWidth() / 2f;
        float cy = height / 2f;
        float outer = Math.min(getWidth(), height) / 2f - set.getSelectionShift() * d;
        if (outer <= 0 || total <= 0f) {
            drawLegend(canvas, labels, colors);
            return;
        }
        float inner = drawHole ? outer * holeRadius / 100f : 0f;
        Path path = new Path();
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        float[] mids = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f * phaseX * phaseY;
            float space = Math.min(set.getSliceSpace(), sweep);
            ring(path, cx, cy, inner, outer, angle + space / 2, sweep - space);
            paint.setColor(colors.get(i));
            canvas.drawPath(path, paint);
            mids[i] = angle + sweep / 2;
            angle += sweep;
        }
        if (drawHole && !holeColorTransparent) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        float ringOuter = outer * Math.min(100f, transparentCircleRadius) / 100f;
        if (drawHole && ringOuter > inner) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            ring(path, cx, cy, inner, ringOuter, 0f, 359.99f);
            canvas.drawPath(path, paint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextSize(set.getValueTextSize() * d);
        float r = (inner + outer) / 2f;
        for (int i = 0; i < entries.size(); i++) {
            double rad = Math.toRadians(mids[i]);
            float x = cx + (float) (r * Math.cos(rad));
            float y = cy + (float) (r * Math.sin(rad));
            float val = entries.get(i).getVal();
            String text = usePercentValues
                    ? String.format(Locale.US, "%.1f %%", Math.abs(val) / total * 100f)
                    : String.format(Locale.US, "%.1f", val);
            canvas.drawText(text, x, y, textPaint);
            canvas.drawText(labels.get(i), x, y + textPaint.getFontSpacing(), textPaint);
        }
        textPaint.setTextSize(10 * d);
        drawLegend(canvas, labels, colors);
        drawDescription(canvas);
    }
}
