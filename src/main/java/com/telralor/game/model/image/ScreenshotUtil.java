/*
 * Builds the camera intent that writes a photo to a given file, then saveSnapshot decodes that
 * file, draws a logo in the bottom-right corner and a caption in the bottom-left, and writes the
 * result as JPEG. A SnapshotSaver carries the paint and a lazily decoded logo across saves until
 * release frees the logo.
 */
package com.telralor.game.model.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照截图：打开相机把照片写到指定文件，保存时在右下角加上水印图标与说明文字。
 */
public class ScreenshotUtil {

	/**
	 * JPEG quality handed to Bitmap.compress, on its 0 to 100 scale.
	 */
	private static final int QUALITY = 90;

	/** 保存截图用的画笔与水印图标，多次保存时重复使用 */
	public static class SnapshotSaver {
		Paint textPaint;
		Bitmap logo;

		public SnapshotSaver() {
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.WHITE);
			// The black shadow keeps the white caption readable over light parts of the photo.
			textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
		}

		public void release() {
			if (logo != null) {
				logo.recycle();
				logo = null;
			}
		}
	}

	public static Intent createIntent(Activity activity, String outputPath) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
		return intent;
	}

	/** 读取 srcPath，加上水印后写成 JPEG 到 destPath；成功返回 true */
	public static boolean saveSnapshot(Activity activity, String srcPath, String destPath, int logoResId,
									   String caption, SnapshotSaver saver) {
		Bitmap src = BitmapFactory.decodeFile(srcPath);
		if (src == null) {
			return false;
		}
		// A decoded bitmap may be immutable, so a mutable ARGB_8888 copy is made for the Canvas to
		// draw on.
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		// The margin scales with the width: a 1200-pixel-wide photo gets 30-pixel margins.
		int margin = out.getWidth() / 40;
		if (saver.logo == null) {
			// Decoded once and kept in saver for later saves; if decoding fails it stays null and
			// no logo is drawn.
			saver.logo = BitmapFactory.decodeResource(activity.getResources(), logoResId);
		}
		Bitmap logo = saver.logo;
		if (logo != null) {
			canvas.drawBitmap(logo, out.getWidth() - logo.getWidth() - margin, out.getHeight() - logo.getHeight() - margin, null);
		}
		// Text size is a thirtieth of the width but at least 12: 1200 wide gives 40, 300 wide
		// gives 10, raised to 12.
		saver.textPaint.setTextSize(Math.max(12, out.getWidth() / 30));
		// The y value is the text baseline, so the caption sits margin pixels above the bottom
		// edge.
		canvas.drawText(caption, margin, out.getHeight() - margin, saver.textPaint);
		try {
			FileOutputStream os = new FileOutputStream(destPath);
			out.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
			os.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
