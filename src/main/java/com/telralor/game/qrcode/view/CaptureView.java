/*
 * Draws the scanner overlay over the camera preview: a translucent mask outside a centred square,
 * fading dots at reported result points, a scan line sweeping down the square, and a frame border.
 * The square is computed in onMeasure and exposed through getFrameRect, which CaptureActivity maps
 * into camera coordinates. onDraw ends by calling invalidate, so the view redraws continuously to
 * animate the dots and the scan line.
 */
package com.telralor.game.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telralor.game.zhaodd.R;
import com.google.zxing.ResultPoint;

import java.util.LinkedList;

public class CaptureView extends View {
    private static final int RIPPLE_LIFE_MS = 200;
    private static final int SCANNER_PERIOD_MS = 2000;
    /**
     * ARGB colours: half-transparent black for the mask and mostly opaque yellow for the dots.
     */
    private static final int MASK_COLOR = 0x80000000;
    private static final int RIPPLE_COLOR = 0xC0FFFF00;
    private Rect frameRect;
    private Paint paint;
    private LinkedList<Ripple> ripples;
    private Drawable frameDrawable;
    private Drawable scannerDrawable;
    /**
     * Time of the first draw; it stays -1 until onDraw sets it, and the sweep phase is measured
     * from it.
     */
    private long scanStartTime = -1;
    private int scannerHeight = 0;

    public CaptureView(Context context) {
        super(context);
        init(context);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        frameRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        ripples = new LinkedList<>();
        frameDrawable = getResources().getDrawable(R.drawable.qrcode_scan_frame);
        scannerDrawable = getResources().getDrawable(R.drawable.qrcode_scan_scaner);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // The square's side is 60% of the width, centred on both axes: at 1080x1920 the side is
        // 648, giving left 216, right 864, top 636 and bottom 1284.
        int size = (int) (width * 0.6);
        int rectLeft = width / 2 - size / 2;
        int rectRight = width / 2 + size / 2;
        int rectTop = height / 2 - size / 2;
        int rectBottom = height / 2 + size / 2;
        frameRect.left = rectLeft;
        frameRect.right = rectRight;
        frameRect.top = rectTop;
        frameRect.bottom = rectBottom;
        // The border drawable extends 10 px beyond the square on every side.
        frameDrawable.setBounds(frameRect.left - 10, frameRect.top - 10, frameRect.right + 10, frameRect.bottom + 10);
        // The scan line keeps the drawable's aspect ratio at the square's width; a 300x20 drawable
        // over a square 648 px wide gets 20*648/300 = 43 px.
        scannerHeight = scannerDrawable.getIntrinsicHeight() * frameRect.width() / scannerDrawable.getIntrinsicWidth();
    }

    public Rect getFrameRect() {
        return frameRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(MASK_COLOR);
        paint.setStyle(Paint.Style.FILL);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Four rectangles cover everything above, left of, right of and below the square, leaving
        // the square itself unmasked.
        canvas.drawRect(0, 0, width, frameRect.top, paint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, paint);
        canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, paint);
        canvas.drawRect(0, frameRect.bottom, width, height, paint);

        paint.setColor(RIPPLE_COLOR);
        paint.setStyle(Paint.Style.FILL);
        long now = System.currentTimeMillis();
        // Ripples are appended in time order, so expired ones sit at the head and can be polled
        // off until a live one is found.
        while (ripples.size() > 0 && now - ripples.peek().startTime >= RIPPLE_LIFE_MS)
            ripples.poll();
        for (int i = 0; i < ripples.size(); i++) {
            Ripple ripple = ripples.get(i);
            // The radius shrinks linearly from 5 to 0 over the 200 ms life: a ripple 100 ms old is
            // drawn at 5*100/200 = 2 px. Point coordinates are taken relative to the square's
            // top-left corner.
            int radius = (int) (5 * (RIPPLE_LIFE_MS - now + ripple.startTime) / RIPPLE_LIFE_MS);
            if (radius > 0)
                canvas.drawCircle(frameRect.left + ripple.posX, frameRect.top + ripple.posY, radius, paint);
        }

        long scanNow = System.currentTimeMillis();
        if (scanStartTime < 0)
            scanStartTime = scanNow;
        // In each 2000 ms period the line is shown only in the first half. It moves twice the
        // square's height per period, so it crosses the full height in 1000 ms; at 500 ms it sits
        // halfway down, and in the second half nothing is drawn.
        int scannerOffset = (int) ((scanNow - scanStartTime) % SCANNER_PERIOD_MS);
        if (scannerOffset >= 0 && scannerOffset <= SCANNER_PERIOD_MS / 2) {
            scannerOffset = scannerOffset * (frameRect.height() * 2) / SCANNER_PERIOD_MS;
            canvas.save();
            // Clipping keeps the line from being drawn below the square as it reaches the bottom.
            canvas.clipRect(frameRect);
            scannerDrawable.setBounds(frameRect.left, frameRect.top + scannerOffset, frameRect.right, frameRect.top + scannerHeight + scannerOffset);
            scannerDrawable.draw(canvas);
            canvas.restore();
        }


        frameDrawable.draw(canvas);

        // Asking for another draw at once keeps the animation running for as long as the view is
        // shown.
        invalidate();
    }

    public void addResultPoint(ResultPoint resultPoint) {
        Ripple ripple = new Ripple();
        ripple.startTime = System.currentTimeMillis();
        ripple.posX = resultPoint.getX();
        ripple.posY = resultPoint.getY();
        // At most 10 ripples are kept; the oldest is dropped to make room.
        if (ripples.size() >= 10)
            ripples.poll();
        ripples.add(ripple);
    }

    private class Ripple {
        public long startTime;
        public float posX;
        public float posY;
    }
}
