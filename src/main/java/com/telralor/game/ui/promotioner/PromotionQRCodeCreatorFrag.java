/*
 * Builds a promotion QR code for a promoter and shows it on screen. The code's text is a fixed URL
 * prefix followed by JSON holding the promoter id, the code type and, for purchases, the buy info.
 * QrEncoder writes that text to a PNG in the QR cache directory, and the file is then loaded into
 * the image view. setParams and setBuyInfo must run before the view is created, because createView
 * generates the code at once. scanQrFile decodes a saved PNG back to text and shows it in a toast.
 */
package com.telralor.game.ui.promotioner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.qrcode.camera.LuminanceSourceBitmap;
import com.telralor.game.qrcode.decode.BitmapSource;
import com.telralor.game.qrcode.decode.DecodeFailure;
import com.telralor.game.qrcode.decode.DecodeListener;
import com.telralor.game.qrcode.decode.DecodeTask;
import com.telralor.game.qrcode.encode.QrEncoder;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.File;

public class PromotionQRCodeCreatorFrag extends FragmentRoot {

	/**
	 * QRCodeScan strips an identical literal to recover the JSON, so the two strings must match.
	 */
	public static final String QR_URL_PREFIX = "http://www.promo-site.example/tg/index.html?json_data=";

	/**
	 * TYPE_REGISTER is the default, and every other value is treated as a purchase code.
	 */
	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_BUY = 2;

	View rootView;

	ImageView qrcodeImage;

	int type = TYPE_REGISTER;
	String promoterId = "";

	private NamePairsList buyInfo;

	/**
	 * Call before createView: the content and the cache file name are chosen from type while the
	 * view is built.
	 */
	public void setParams(int qrtype, String id) {
		type = qrtype;
		promoterId = id;
	}

	public void setBuyInfo(NamePairsList info) {
		buyInfo = info;
	}

	@Override
	protected View createView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.promotion_qrcode_creat_fgt, null);

		showScanHint();

		initViews();
		return rootView;
	}

	private void showScanHint() {
		TitleBar titlebar = new TitleBar(getActivity());
		titlebar.setTitle("扫此二维码");
		titlebar.showBackButton();
		titlebar.setRightVisible(false);
	}

	@Override
	public void onVisibilityChanged(int visibility) {
	}

	/**
	 * Example: TYPE_REGISTER with promoterId 42 gives the prefix followed by the JSON of tg_id 42
	 * and type register. A buy code adds an entry holding the JSON text of buyInfo, and leaves
	 * that entry out when buyInfo is null.
	 */
	private String buildQrContent() {
		NamePairsList list = new NamePairsList();
		list.add("tg_id", promoterId);

		if (type == TYPE_REGISTER) {
			list.add("type", "register");
		} else {
			list.add("type", "buy");

			// 购买
			if (buyInfo != null) {
				list.add("buy", JsonUtil.toJson(buyInfo));
			}
		}

		String json = JsonUtil.toJson(list);

		// The JSON is appended as is, and the scanner treats everything after the prefix as the
		// payload.
		String url = String.format("%s%s", QR_URL_PREFIX, json);
		return url;
	}

	boolean generateQrCode() {
		String url = buildQrContent();

		String cacheFile;
		// Register and buy codes use separate files, so each type overwrites only its own image.
		if (type == TYPE_REGISTER) {
			cacheFile = getQrFilePath("qr_register");
		} else {
			cacheFile = getQrFilePath("qr_buy");
		}

		Bitmap bmp = null;

		// Passed 280 and 280 with the target path; on success the PNG is at cacheFile.
		boolean bRet = QrEncoder.encode(url, 280, 280, bmp, cacheFile);
		if (bmp != null) {
			bmp.recycle();
		}

		if (bRet) {
			ImageLoaderUtils.displayImage2("file://" + cacheFile, qrcodeImage,
					false);
		}

		return bRet;
	}

	private void initViews() {
		qrcodeImage = (ImageView) rootView.findViewById(R.id.qrcode_img);

		ImageView imgv = (ImageView) rootView.findViewById(R.id.top_hint_img);

		TextView hintText = (TextView) rootView.findViewById(R.id.hint_text);
		hintText.setText("请使用[帮你练App]扫描二维码");
		// The top banner is loaded only when generation succeeds; on failure the hint text is
		// replaced instead.
		if (generateQrCode()) {
			if (type == TYPE_REGISTER) {
				ImageLoaderUtils.displayImage2("drawable://" + R.drawable.promotion_qr_register, imgv, false);
			} else {
				ImageLoaderUtils.displayImage2("drawable://" + R.drawable.promotion_qr_buy, imgv, false);
			}
		} else {
			hintText.setText("唉呀, 二维码生成失败了:(");
		}
	}

	public static String getQrCacheDir() {
		return GameApp.getPath("/QRCode/", null);
	}

	/**
	 * Example: qr_buy gives the cache directory string followed by qr_buy.png, joined with nothing
	 * in between.
	 */
	public static String getQrFilePath(String fileName) {
		String dir = getQrCacheDir();
		return String.format("%s%s.png", dir, String.format("%s", fileName));
	}

	/**
	 * Copies the PNG's pixels into an int array of width times height and wraps them with a
	 * luminance source of the same size. A DecodeTask is then run, and its outcome is shown as a
	 * toast.
	 */
	void scanQrFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			ToastUtil.show(getContext(), "file: " + filePath + " not exist!");
			return;
		}

		Bitmap bitmap = BitmapFactory.decodeFile(filePath);

		final int WIDTH = bitmap.getWidth();
		final int HEIGHT = bitmap.getHeight();

		int[] pixles = new int[WIDTH * HEIGHT];
		bitmap.getPixels(pixles, 0, WIDTH, 0, 0, WIDTH, HEIGHT);

		LuminanceSourceBitmap source = new LuminanceSourceBitmap(
				bitmap.getWidth(), bitmap.getHeight());
		BitmapSource bmpSource = new BitmapSource(pixles, source);

		DecodeTask task = new DecodeTask(bmpSource, new DecodeListener() {

			@Override
			public void onResultPoint(ResultPoint point) {
			}

			@Override
			public void onDecodeSuccess(Result rawResult,
					DecodeFailure source, Bitmap barcode) {
				// Frees the bitmap handed back by the decoder before showing the text.
				barcode.recycle();

				ToastUtil.show(getContext(), "扫描结果 : " + rawResult.getText());
			}

			@Override
			public void onDecodeFailed(DecodeFailure source) {
				ToastUtil.show(getContext(), "onDecodeFailed!");
			}
		});
		task.execute();
	}
}
