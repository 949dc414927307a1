package com.telralor.game.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程上的定时器：start(what, delay, period) 后每隔 period 毫秒回调一次 onTick(what)，直到 cancel(what)。
 */
public class CountDownHelper {

    public interface CountdownListener {
        void onTick(int what);
    }

    private final CountdownListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            long period = (Long) msg.obj;
            sendMessageDelayed(obtainMessage(msg.what, msg.obj), period);
            listener.onTick(msg.what);
        }
    };

    public CountDownHelper(CountdownListener listener) {
        this.listener = listener;
    }

    public void start(int what, long delay, long period) {
        handler.removeMessages(what);
        handler.sendMessageDelayed(handler.obtainMessage(what, Long.valueOf(period)), delay);
    }

    public void cancel(int what) {
        handler.removeMessages(what);
    }
}
