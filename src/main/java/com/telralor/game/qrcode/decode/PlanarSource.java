/*
 * Wraps a raw camera preview frame so a decoder reads only the luminance inside the scan
 * rectangle; the full frame size comes from the bitmap held by the superclass.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Rect;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.telralor.game.qrcode.camera.LuminanceSourceBitmap;

/**
 * A camera preview frame (YUV, luminance plane first), decoded only inside the scan frame.
 */
public class PlanarSource extends DecodeFailure {
    private final byte[] data;
    private final Rect frameRect;

    public PlanarSource(byte[] data, LuminanceSourceBitmap bitmap, Rect frameRect) {
        super(bitmap);
        this.data = data;
        this.frameRect = frameRect;
    }

    @Override
    public LuminanceSource getLuminanceSource() {
        // The crop rectangle must lie inside the frame's width and height, or ZXing's constructor
        // rejects it. The final false leaves the crop unmirrored.
        return new PlanarYUVLuminanceSource(data, bitmap.getWidth(), bitmap.getHeight(),
                frameRect.left, frameRect.top, frameRect.width(), frameRect.height(), false);
    }
}
