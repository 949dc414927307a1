/*
 * CompoundButton that draws itself as a rounded track with a white knob: green with the knob on
 * the right when checked, grey with it on the left otherwise. With a SwitchStateListener set, a
 * click only asks the listener, which must call setState to change the state. The default size is
 * 50 by 30 dp unless the measure specs say otherwise.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

/**
 * 开关控件. 点击时若设置了监听, 由监听决定是否调用 setState 改变状态; 没有监听时直接切换.
 * getState() 返回 STATE_ON(4) 或 STATE_OFF(1).
 */
public class SwitchView extends CompoundButton {
    public static final int STATE_OFF = 1;
    public static final int STATE_ON = 4;

    private SwitchStateListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface SwitchStateListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnStateChangedListener(SwitchStateListener listener) {
        this.listener = listener;
    }

    public void setState(boolean on) {
        setChecked(on);
    }

    public int getState() {
        return isChecked() ? STATE_ON : STATE_OFF;
    }

    @Override
    public void toggle() {
        // With no listener the check flips at once. With one, the current state picks which
        // callback runs, and nothing changes here.
        if (listener == null) {
            super.toggle();
        } else if (isChecked()) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws so the knob position and colour follow the new state.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wanted size unless the parent gives an exact size or a smaller
        // AT_MOST bound; at density 2 the default is 100 by 60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Half the height makes the ends of the track semicircles and the knob as tall as the
        // track.
        float radius = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(isChecked() ? 0xFF4CD964 : 0xFFDDDDDD);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float knobX = isChecked() ? w - radius : radius;
        paint.setColor(0xFFFFFFFF);
        // Radius minus 2 px leaves a thin rim of track colour around the knob.
        canvas.drawCircle(knobX, radius, radius - 2, paint);
    }
}
