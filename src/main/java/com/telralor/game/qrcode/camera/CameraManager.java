/*
 * Wraps the legacy Camera API for code scanning. openDriver opens the camera and binds it to the
 * surface, startPreview and stopPreview switch the preview, and requestPreviewFrame asks for one
 * frame, which onPreviewFrame hands to the PreviewCallback with the preview size; closeDriver
 * stops and releases. Most methods do nothing while the camera is null, but convertToCameraRect
 * needs it open. The previewing flag keeps starts, stops and frame requests in step with the real
 * preview state.
 */
package com.telralor.game.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.List;

/**
 * Opens the back camera, shows its preview on the given surface (turned to portrait) and hands
 * single preview frames to the PreviewCallback.
 */
@SuppressWarnings("deprecation")
public class CameraManager implements Camera.PreviewCallback {
    private final Context context;
    private Camera camera;
    private PreviewCallback previewCallback;
    /**
     * Set by startPreview and cleared by stopPreview, so neither repeats and frames are requested
     * only while the preview runs.
     */
    private boolean previewing = false;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void setPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
    }

    public void openDriver(SurfaceHolder holder) {
        // A call while the camera is already open is ignored, so the surface is not rebound.
        if (camera != null)
            return;
        try {
            // Camera.open() without an argument opens the first back-facing camera and returns
            // null when the device has none.
            camera = Camera.open();
            if (camera == null)
                return;
            camera.setPreviewDisplay(holder);
            // The sensor delivers landscape frames; turning the display by 90 degrees shows them
            // upright on a portrait screen, while frame data stays landscape, which
            // convertToCameraRect accounts for.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only where supported; otherwise the default focus
            // mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partly opened camera is released, so isOpen reports false.
            closeDriver();
        }
    }

    public boolean isOpen() {
        return camera != null;
    }

    public boolean isFlashSupported() {
        if (camera == null)
            return false;
        List<String> flashModes = camera.getParameters().getSupportedFlashModes();
        // Only torch mode counts, because the light must stay on through the preview.
        return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears a pending one-shot request so no frame is delivered after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void requestPreviewFrame() {
        // A one-shot callback delivers a single frame, so the caller must ask again for each
        // decode attempt.
        if (camera != null && previewing)
            camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewCallback == null || data == null)
            return;
        // The frame is in the landscape preview size taken from the current parameters.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewCallback.decodeFrame(data, new LuminanceSourceBitmap(size.width, size.height));
    }

    public void closeDriver() {
        if (camera != null) {
            // Stops the preview first so previewing is reset and a later openDriver starts
            // cleanly.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void enableFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void disableFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    /**
     * Maps a rectangle on the (portrait) screen to the landscape preview frame the camera
     * delivers, kept inside the frame.
     */
    public Rect convertToCameraRect(Rect screenRect) {
        Point screen = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
        // The camera is used without a null check, so this needs openDriver to have succeeded.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect rect = new Rect();
        // A screen narrower than it is tall is in portrait.
        if (screen.x < screen.y) {
            // The preview is shown turned by 90 degrees: screen y runs along the frame's x.
            rect.left = screenRect.top * size.width / screen.y;
            rect.right = screenRect.bottom * size.width / screen.y;
            rect.top = (screen.x - screenRect.right) * size.height / screen.x;
            rect.bottom = (screen.x - screenRect.left) * size.height / screen.x;
        } else {
            rect.left = screenRect.left * size.width / screen.x;
            rect.right = screenRect.right * size.width / screen.x;
            rect.top = screenRect.top * size.height / screen.y;
            rect.bottom = screenRect.bottom * size.height / screen.y;
        }
        // intersect clips the rectangle to the frame and returns false when they do not overlap,
        // in which case the whole frame is used.
        if (!rect.intersect(0, 0, size.width, size.height))
            rect.set(0, 0, size.width, size.height);
        return rect;
    }
}
