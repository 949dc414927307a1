package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * Results of a DecodeTask, delivered on the main thread.
 */
public interface DecodeListener {
    void onDecodeSuccess(Result result, DecodeFailure source, Bitmap bitmap);

    void onDecodeFailed(DecodeFailure source);

    /**
     * May be called several times before success or failure is reported.
     */
    void onResultPoint(ResultPoint resultPoint);
}
