/*
 * Lets the user capture a screenshot for an order, stamp it and preview it. The begin button
 * launches a capture activity that writes to a fixed temp file, and its result comes back through
 * onActivityResult. handleResult then copies the temp image into a timestamped file with the logo
 * and an order-number caption, and shows it. The first successful shot reveals the preview and the
 * confirm button, which returns RESULT_OK to the host activity. The saver and bitmap are kept
 * across shots and released when the fragment goes away.
 */
package com.telralor.game.ui.snapshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telralor.game.GameApp;
import com.telralor.game.model.image.ScreenshotUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 图片预览.
 *
 */
public class SnapshotFragment extends FragmentRoot {

	public static final String SNAP_DIR_PATH = "/snap/telralor/";

	public static final int REQUEST_CODE_SNAP = 546;
	public static final String ORDER_NO_KEY = "OrderNoKey";

	View rootView;
	ImageView imageView;
	Bitmap bitmap;
	Button beginButton;
	Button confirmButton;

	/**
	 * Counts successful saves; only the step to 1 changes the layout.
	 */
	private int shotCount = 0;

	ScreenshotUtil.SnapshotSaver saver;
	/**
	 * Read from the hosting activity's intent; it prefixes saved file names and heads the caption.
	 */
	String orderNo;
	String imagePath;

	public static String getSnapDir() {
		return GameApp.getPath(SNAP_DIR_PATH, null);
	}

	/**
	 * Builds dir + caption + "_" + time in yyyyMMdd_HHmmss + ".jpeg", so two calls within the same
	 * second with the same caption produce the same path.
	 */
	public static String buildSnapPath(String caption){
		String filePath = null;

		String dir = getSnapDir();
		long now = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String time = sdf.format(Long.valueOf(now));
		String file = String.format("%s_%s", caption, time);
		filePath = String.format("%s%s.jpeg", dir, file);

		return filePath;
	}

	private String buildCaption(long now){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String time = sdf.format(Long.valueOf(now));
		// Two-line caption: the order number, then the capture time.
		String text = String.format("%s\n%s", orderNo, time);
		return text;
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.imageviewer, null);
		orderNo = getActivity().getIntent().getStringExtra(ORDER_NO_KEY);
		showTitle();
		bindViews();
		setListeners();
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (saver != null) {
			saver.release();
			saver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onVisibilityChanged(int visibility) {
		showTitle();
	}

	public void showTitle() {
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("预览");
		titleBar.showBackButton();
	}

	public void bindViews() {
		imageView = (ImageView) rootView.findViewById(R.id.imgv);

		beginButton = (Button) rootView.findViewById(R.id.snap_begin);
		confirmButton = (Button) rootView.findViewById(R.id.snap_confirm);

	}

	public void setListeners() {
		// 开始截屏
		beginButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SnapshotFragment.startCapture(SnapshotFragment.this);
			}
		});
		// 截图确认
		confirmButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
	}

	private void updateAfterSnap(){
		// Later shots keep the already switched layout and only swap the image.
		if (shotCount == 1) {
			rootView.findViewById(R.id.help_info).setVisibility(View.GONE);
			beginButton.setText("再拍一张");
			imageView.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SNAP) {
			handleResult(resultCode == Activity.RESULT_OK);
		}
	}

	public static void startCapture(final FragmentRoot fragment) {
		String tempPath = getTempPath();
		Intent intent = ScreenshotUtil.createIntent(fragment.getActivity(), tempPath);
		fragment.startActivityForResult(intent, REQUEST_CODE_SNAP);
	}

	/**
	 * Fixed name, so every capture reuses and overwrites the same temp file.
	 */
	public static String getTempPath() {
		String dir = GameApp.getPath(SNAP_DIR_PATH, null);
		String tempPath = dir + "temp.jpeg";
		return tempPath;
	}

	private void handleResult(boolean success) {
		String tempPath = getTempPath();
		File tempFile = new File(tempPath);
		boolean fileExists = tempFile.exists();
		// A cancelled or failed capture saves nothing and shows no toast; the failure toast
		// appears only when the capture reports success but the temp file is missing.
		if (success) {
			if (fileExists) {
				// Created on the first save and kept for later shots until onDestroy releases it.
				if (saver == null) {
					saver = new ScreenshotUtil.SnapshotSaver();
				}
				long now = System.currentTimeMillis();
				imagePath = buildSnapPath(orderNo);
				ScreenshotUtil.saveSnapshot(getActivity(), tempPath, imagePath,
					R.drawable.logo_telralor, buildCaption(now), saver);
				onSnapDone();
			}
			else {
				ToastUtil.show(getActivity(), "截图失败了");
			}
		}
		// The temp file is removed whatever the outcome, including a cancelled capture.
		if (fileExists) {
			tempFile.delete();
		}
	}

	public void onSnapDone(){
		shotCount++;
		updateAfterSnap();

		showBitmap(imagePath);
	}

	private void showBitmap(String path) {
		// The previous preview is recycled before the new file is decoded, so bitmaps from earlier
		// shots are not kept.
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = BitmapFactory.decodeFile(path);
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
