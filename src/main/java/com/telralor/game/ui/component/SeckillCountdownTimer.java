/*
 * Countdown shown in a text view: the same background is applied at start and at finish, each tick
 * writes the remaining time as HH:MM:SS, and at the end the text becomes clickable and shows
 * finishedText.
 */
package com.telralor.game.ui.component;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

public class SeckillCountdownTimer extends CountDownTimer {

    private TextView timeText;
    private String finishedText;

    private boolean touchable = true;

    public SeckillCountdownTimer(long millisInFuture, long countDownInterval, TextView timeText, String finishedText) {
        super(millisInFuture, countDownInterval);

        this.timeText = timeText;
        this.finishedText = finishedText;
        timeText.setClickable(false);
        timeText.setBackgroundResource(R.drawable.seckill_bg_icon);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the partial second, so 59999 ms left shows 00:00:59.
        timeText.setText(formatTime(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        timeText.setClickable(true);
        timeText.setBackgroundResource(R.drawable.seckill_bg_icon);
        timeText.setText(finishedText);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Each of hours, minutes and seconds is zero-padded below 10; hours are not capped, so 86400
     * seconds gives 24:00:00.
     */
    public String formatTime(long time) {
        String h = time/ 3600 > 9 ? time / 3600 + "" : "0" + time/ 3600;
        String m = time % 3600 / 60 > 9 ? time % 3600 / 60 + "" : "0" + time % 3600 / 60;
        String s = time % 3600 % 60 > 9 ? time % 3600 % 60 + "" : "0" + time % 3600 % 60;
        return h + ":" + m + ":" + s;
    }
}
