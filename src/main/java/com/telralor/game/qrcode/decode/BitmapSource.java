/*
 * Decode input for a still picture: an ARGB pixel array plus its size, which getLuminanceSource
 * wraps in ZXing's RGBLuminanceSource, so pixels must hold width times height values row by row.
 */
package com.telralor.game.qrcode.decode;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.telralor.game.qrcode.camera.LuminanceSourceBitmap;

/**
 * A picture given as ARGB pixels.
 */
public class BitmapSource extends DecodeFailure {
    private final int[] pixels;

    public BitmapSource(int[] pixels, LuminanceSourceBitmap bitmap) {
        super(bitmap);
        this.pixels = pixels;
    }

    @Override
    public LuminanceSource getLuminanceSource() {
        return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }
}
