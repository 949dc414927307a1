/*
 * Renders text into a ZXing QR bit matrix, paints it pixel by pixel into an ARGB bitmap,
 * optionally stamps a logo square in the middle, and writes the result as a PNG to the given path.
 * It returns whether the write succeeded. Any exception, such as an encode failure or an
 * unwritable path, is printed and turned into false.
 */
package com.telralor.game.qrcode.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Writes a text as a QR code PNG file, with an optional logo in its centre.
 */
public class QrEncoder {

    /**
     * width and height serve both as the requested matrix size and as the bitmap size. The margin
     * hint of 1 keeps a one-module quiet zone around the code.
     */
    public static boolean encode(String content, int width, int height, Bitmap logo, String filePath) {
        FileOutputStream out = null;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are laid out row by row, so pixel (x, y) sits at y * width + x. In a 300 by
            // 300 code, x 10 and y 2 is index 610. Set modules become opaque black and the rest
            // opaque white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo != null) {
                // The logo covers at most a fifth of the code, which level H error correction restores.
                int size = Math.min(width, height) / 5;
                int left = (width - size) / 2;
                int top = (height - size) / 2;
                // A bitmap built from a pixel array is immutable, so a mutable copy is made before
                // the logo is drawn. The original is recycled at once to free its memory.
                Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
                bitmap = mutable;
                // A null source rect scales the whole logo into the square. For a 300 by 200 code
                // the square is 40 pixels wide, with its top-left corner at (130, 80).
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
            }
            File file = new File(filePath);
            // A bare file name has no parent, so directories are created only when the path names
            // one.
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality value. ok reflects whether compress wrote
            // the stream.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, and a failure while closing is swallowed so it
            // cannot replace the returned result.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
