/*
 * Countdown for a claim button: each tick writes the remaining time into timeText as HH:MM:SS, and
 * when the timer ends the text becomes clickable, the hint view is hidden and the text switches to
 * a fixed label.
 */
package com.telralor.game.ui.component;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class ClaimCountdownTimer extends CountDownTimer {

    private TextView timeText;
    private TextView hintView;

    private String finishedText;

    private boolean touchable = true;

    public ClaimCountdownTimer(long millisInFuture, long countDownInterval, TextView timeText, String finishedText,
                               TextView hintView) {
        super(millisInFuture, countDownInterval);

        this.timeText = timeText;
        this.finishedText = finishedText;
        this.hintView = hintView;
        // Clicks stay off until onFinish turns them on.
        timeText.setClickable(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timeText.setText(formatTime(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        timeText.setClickable(true);
        hintView.setVisibility(View.GONE);
        timeText.setText("立即领取");
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Takes whole seconds and zero-pads each part below 10; hours are not wrapped, so 3725 gives
     * 01:02:05 and 360000 gives 100:00:00.
     */
    public String formatTime(long time) {
        String h = time/ 3600 > 9 ? time / 3600 + "" : "0" + time/ 3600;
        String m = time % 3600 / 60 > 9 ? time % 3600 / 60 + "" : "0" + time % 3600 / 60;
        String s = time % 3600 % 60 > 9 ? time % 3600 % 60 + "" : "0" + time % 3600 % 60;
        return h + ":" + m + ":" + s;
    }
}
