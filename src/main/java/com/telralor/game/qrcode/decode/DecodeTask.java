/*
 * Runs one QR decode on an AsyncTask. doInBackground gets luminance from the source, decodes it
 * with MultiFormatReader limited to QR codes, and on success renders a greyscale bitmap. Candidate
 * points found while decoding go through publishProgress to the listener on the main thread, and
 * onPostExecute then reports success with the result and bitmap, or failure. Like any AsyncTask,
 * an instance can be executed once.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes one source as a QR code off the main thread and reports to the listener.
 */
public class DecodeTask extends AsyncTask<Void, ResultPoint, Result> implements ResultPointCallback {
    private final DecodeFailure source;
    private final DecodeListener listener;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private Bitmap bitmap;

    public DecodeTask(DecodeFailure source, DecodeListener listener) {
        this.source = source;
        this.listener = listener;
    }

    public void cancel() {
        // Once cancelled, AsyncTask skips onPostExecute, so the listener hears neither success nor
        // failure.
        cancel(true);
    }

    @Override
    protected Result doInBackground(Void... params) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER spends more time searching, trading speed for finding codes in harder images.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Registers this task so ZXing reports candidate points to foundPossibleResultPoint during
        // decoding.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, this);
        try {
            LuminanceSource luminance = source.getLuminanceSource();
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(luminance)), hints);
            // Rendered only after a successful decode; on failure bitmap stays null.
            bitmap = source.renderBitmap(luminance);
            return result;
        } catch (Exception e) {
            // Any exception, including ZXing's report that no code was found, becomes a null
            // result and so a failure callback.
            return null;
        }
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        publishProgress(point);
    }

    @Override
    protected void onProgressUpdate(ResultPoint... points) {
        for (ResultPoint point : points)
            listener.onResultPoint(point);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result != null)
            listener.onDecodeSuccess(result, source, bitmap);
        else
            listener.onDecodeFailed(source);
    }
}
