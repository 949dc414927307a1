package com.telralor.game.qrcode.camera;

/**
 * Receives one preview frame asked for with CameraManager.requestPreviewFrame.
 */
public interface PreviewCallback {
    /**
     * data is the raw preview frame. source carries only its width and height.
     */
    void decodeFrame(byte[] data, LuminanceSourceBitmap source);
}
