package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.telralor.game.qrcode.camera.LuminanceSourceBitmap;

/**
 * What a DecodeTask decodes (a camera frame or a picture); handed back to the listener so it can
 * tell the two apart.
 */
public abstract class DecodeFailure {
    /**
     * Holds only the size of what is decoded, plus rendering.
     */
    protected final LuminanceSourceBitmap bitmap;

    protected DecodeFailure(LuminanceSourceBitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Called on DecodeTask's worker thread.
     */
    public abstract LuminanceSource getLuminanceSource();

    /**
     * Renders the source that was actually decoded, at that source's size.
     */
    public Bitmap renderBitmap(LuminanceSource source) {
        return bitmap.render(source);
    }
}
