/*
 * Adapter that draws count numbered balls, where position p is number p+1. It keeps the caller's
 * selected list by reference, so changes to that list show once the adapter is redrawn.
 */
package com.telralor.game.ui.help;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.util.CommonUtils;
import com.telralor.game.zhaodd.R;

import java.util.List;

/**
 * Balls numbered 1 to count; a ball whose number is in the caller's selected list is drawn with
 * selectedRes, the others with the default ball.
 */
public class NumberBallAdapter extends BaseAdapter {

    private Context context;
    private int count;
    private List<Integer> selected;
    private int selectedRes;

    public NumberBallAdapter(Context context, int count, List<Integer> selected, int selectedRes) {
        this.context = context;
        this.count = count;
        this.selected = selected;
        this.selectedRes = selectedRes;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused, and styling is applied only to new views. Text and background are
        // set on every call so a recycled ball does not keep the previous number's state.
        TextView ball = (TextView) convertView;
        if (ball == null) {
            ball = new TextView(context);
            int size = CommonUtils.dip2px(context, 36);
            ball.setLayoutParams(new AbsListView.LayoutParams(size, size));
            ball.setGravity(Gravity.CENTER);
            ball.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            ball.setTextColor(0xFF333333);
        }
        int number = position + 1;
        // Pads to two digits, e.g. position 4 shows "05". Numbers above 99 show in full.
        ball.setText(String.format("%02d", number));
        // contains compares boxed Integer values, so the number 5 matches an entry of 5 in the
        // list.
        ball.setBackgroundResource(selected.contains(number) ? selectedRes : R.drawable.id_defalut_ball);
        return ball;
    }
}
