package com.telralor.game.qrcode.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Size of a frame or picture handed to the decoder; renders a decoded luminance source back as a
 * greyscale bitmap.
 */
public class LuminanceSourceBitmap {
    private final int width;
    private final int height;

    public LuminanceSourceBitmap(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Uses the source's own size, not this object's width and height.
     */
    public Bitmap render(LuminanceSource source) {
        int w = source.getWidth();
        int h = source.getHeight();
        byte[] matrix = source.getMatrix();
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // The mask turns Java's signed byte into 0–255.
            int grey = matrix[i] & 0xff;
            // Multiplying by 0x010101 copies the grey into R, G and B with full alpha. For
            // example, grey 0x80 gives 0xff808080.
            pixels[i] = 0xff000000 | (grey * 0x00010101);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
