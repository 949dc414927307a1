/*
 * Runs a QR scanning screen: once camera permission is confirmed, it lays out a preview surface
 * with a framing overlay and opens the camera when the surface exists. Each requested preview
 * frame goes to a DecodeTask, cropped to the overlay frame. A failed decode asks for the next
 * preview frame, so scanning repeats until a decode succeeds; success vibrates, shrinks the result
 * bitmap and hands text and bitmap back through setResult. Picking an album image runs the same
 * DecodeTask on its pixels instead. The decoding flag and the single decodeTask field are shared
 * by the preview path and the album path, and each new decode cancels the one before.
 */
package com.telralor.game.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.qrcode.camera.CameraManager;
import com.telralor.game.qrcode.camera.LuminanceSourceBitmap;
import com.telralor.game.qrcode.camera.PreviewCallback;
import com.telralor.game.qrcode.decode.BitmapSource;
import com.telralor.game.qrcode.decode.DecodeFailure;
import com.telralor.game.qrcode.decode.DecodeListener;
import com.telralor.game.qrcode.decode.DecodeTask;
import com.telralor.game.qrcode.decode.PlanarSource;
import com.telralor.game.qrcode.util.BitmapUtil;
import com.telralor.game.qrcode.view.CaptureView;
import com.telralor.game.zhaodd.R;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener, PreviewCallback, DecodeListener {
    /**
     * Extra keys under which onDecodeSuccess puts the decoded text and a bitmap no larger than 100
     * px on either side into the result intent.
     */
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_BITMAP = "bitmap";

    private static final long VIBRATE_MS = 200L;
    private static final int REQUEST_ALBUM = 0;
    private SurfaceView previewView;
    private CaptureView captureView;
    private CheckBox flashCheckBox;
    private ImageButton backButton;
    private Button albumButton;
    private CameraManager cameraManager;
    private DecodeTask decodeTask;
    /**
     * Scan area in camera coordinates; it is computed on the first frame from the overlay
     * rectangle and then kept for all later frames.
     */
    private Rect frameRect = null;
    /**
     * True while a DecodeTask is running; surfaceCreated requests a preview frame only when it is
     * false, because a running decode asks for the next frame itself if it fails.
     */
    private boolean decoding = false;

	/**
	 * Returns true below API 23, where there are no runtime permissions. On API 23 and up, an app
	 * targeting 23 or higher is checked with Context.checkSelfPermission and an older target goes
	 * through PermissionChecker. If the package lookup fails, targetSdkVersion stays 0, so the
	 * PermissionChecker branch is taken.
	 */
	public boolean hasPermission(Context context, String permission) {
		boolean hasPermission = false;
		int targetSdkVersion = 0;

		// 获取应用的targetSdkVersion
		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 在6.0以上且targetSdkVersion>=23时，通过Context.checkSelfPermission检查权限，否则通过PermissionChecker检查
		if (Build.VERSION.SDK_INT >= 23) {
			if (targetSdkVersion >= 23) {
				hasPermission = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			} else {
				if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
					hasPermission = true;
				}
			}
		} else {
			hasPermission = true;
		}
		return hasPermission;
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Without camera permission the activity shows a toast and finishes without inflating the
		// layout or creating cameraManager, which is why onDestroy checks cameraManager for null.
		boolean showCamera = hasPermission(this, android.Manifest.permission.CAMERA);
		if (showCamera == false) {
			ToastUtil.show(this, "启用相机失败！可能是申请的相机权限未被允许!");
			finish();
		}
		if (showCamera) {
			setContentView(R.layout.activity_capture);

			previewView = (SurfaceView) findViewById(R.id.sv_preview);
			captureView = (CaptureView) findViewById(R.id.cv_capture);
			flashCheckBox = (CheckBox) findViewById(R.id.cb_capture_flash);
			flashCheckBox.setOnCheckedChangeListener(this);
			// The flash toggle stays disabled until surfaceCreated finds that the opened camera
			// supports flash.
			flashCheckBox.setEnabled(false);
			backButton = (ImageButton) findViewById(R.id.btn_back);
			findViewById(R.id.btn_back_ll).setOnClickListener(this);
			backButton.setOnClickListener(this);

			albumButton = (Button) findViewById(R.id.btn_album);
			albumButton.setOnClickListener(this);
			if (Build.VERSION.SDK_INT < 19) {
				//4.4以下不处理从相册选图的业务
				albumButton.setVisibility(View.GONE);
			}

			// Opening the camera waits for surfaceCreated because openDriver needs the surface
			// holder.
			previewView.getHolder().addCallback(this);

			cameraManager = new CameraManager(this);
			// Registers this activity as the PreviewCallback, whose decodeFrame receives each
			// requested frame.
			cameraManager.setPreviewCallback(this);
		}
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraManager.openDriver(holder);
        // If openDriver could not open the camera, the screen closes with a toast instead of
        // showing an empty preview.
        if (!cameraManager.isOpen()) {
            Toast.makeText(this, "启用相机失败！可能是申请的相机权限未被允许!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (cameraManager.isFlashSupported())
                flashCheckBox.setEnabled(true);
            cameraManager.startPreview();
            if (!decoding)
                cameraManager.requestPreviewFrame();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Order matters: stop the preview, cancel the pending decode, then release the camera.
        cameraManager.stopPreview();
        if (decodeTask != null)
            decodeTask.cancel();
        cameraManager.closeDriver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraManager != null) {
            cameraManager.closeDriver();
            cameraManager = null;
        }
		finish();
    }

    @Override
    public void decodeFrame(byte[] data, LuminanceSourceBitmap source) {
        if (decodeTask != null)
            decodeTask.cancel();

        // The overlay rectangle is in view pixels; convertToCameraRect maps it once into
        // preview-frame coordinates, so layout changes after the first frame are not picked up.
        if (frameRect == null)
            frameRect = cameraManager.convertToCameraRect(captureView.getFrameRect());

        // Frame bytes, the LuminanceSourceBitmap and the crop rectangle are wrapped as one source
        // for DecodeTask, which reports back through the DecodeListener methods below.
        PlanarSource planarSource = new PlanarSource(data, source, frameRect);
        decodeTask = new DecodeTask(planarSource, this);
        decoding = true;
        decodeTask.execute();
    }

    @Override
    public void onDecodeSuccess(Result result, DecodeFailure failure, Bitmap bitmap) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_MS);
        decoding = false;

        //将过大的图片缩放为100x100
        if (bitmap.getWidth() > 100 || bitmap.getHeight() > 100) {
            // Each axis is scaled on its own, so the aspect ratio is not kept: 400x200 uses
            // factors 0.25 and 0.5 and ends as 100x100. The original is recycled once the copy
            // exists.
            Matrix matrix = new Matrix();
            matrix.postScale(100f / bitmap.getWidth(), 100f / bitmap.getHeight());
            Bitmap smallBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = smallBitmap;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, result.getText());
        intent.putExtra(EXTRA_BITMAP, bitmap);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDecodeFailed(DecodeFailure failure) {
        // Only a failed album image shows a toast; a failed camera frame is silent. Either way
        // decoding is cleared and another preview frame is requested, which keeps the scan loop
        // going.
        if (failure instanceof BitmapSource)
            Toast.makeText(this, "扫描二维码失败", Toast.LENGTH_SHORT).show();
        decoding = false;
        cameraManager.requestPreviewFrame();
    }

    @Override
    public void onResultPoint(ResultPoint resultPoint) {
        // Points reported during decoding are drawn by CaptureView as short-lived dots.
        captureView.addResultPoint(resultPoint);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            cameraManager.enableFlash();
        else
            cameraManager.disableFlash();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity directly, without setting a result.
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_ll:
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_album:
                Intent intent;
                // Below API 19 a GET_CONTENT picker is used, otherwise the document picker;
                // CATEGORY_OPENABLE limits choices to content that can be opened as a stream.
                if (Build.VERSION.SDK_INT < 19) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                }
				//仅接受图片
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");

				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_ALBUM);
                break;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The album result is decoded only on API 19 and up, where BitmapUtil turns the content
    	// URI into a file path; below that tempBitmap stays null and nothing happens.
    	if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
			Bitmap tempBitmap = null;

			if (Build.VERSION.SDK_INT >= 19) {
				String path = BitmapUtil.getPath(this, data.getData());
				tempBitmap = BitmapUtil.decodeFile(path);
			}

			if (tempBitmap != null) {
				if (decodeTask != null)
					decodeTask.cancel();
				int width = tempBitmap.getWidth();
				int height = tempBitmap.getHeight();
				// Pixels are copied row by row with stride width, so the array holds width*height
				// ARGB ints; a 640x480 image needs 307200 entries.
				int[] pixelArray = new int[width * height];
				tempBitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);
				// This LuminanceSourceBitmap is built from the size alone, while the pixel array
				// goes to BitmapSource.
				LuminanceSourceBitmap luminanceSourceBitmap = new LuminanceSourceBitmap(width, height);
				BitmapSource bitmapSource = new BitmapSource(pixelArray, luminanceSourceBitmap);
				decodeTask = new DecodeTask(bitmapSource, this);
				decoding = true;
				decodeTask.execute();
			}
		}
	}
}
