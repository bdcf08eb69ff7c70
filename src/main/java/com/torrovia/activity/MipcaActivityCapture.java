/*
 * QR scanning screen that runs the camera preview on a SurfaceView and feeds every preview frame
 * to a ZXing QR reader. The camera is opened in onResume and released in onPause, and the preview
 * starts from whichever of onResume or surfaceCreated runs once both the camera and the surface
 * exist. The first frame that decodes sets the text as the "result" extra and finishes.
 */
package com.torrovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torrovia.hybridcore.R;

/**
 * 扫一扫：显示相机预览，逐帧解码二维码，第一个结果以 "result" 返回（RESULT_OK）；返回键为 RESULT_CANCELED。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "MipcaActivityCapture";
    /**
     * One reader is reused for every frame; frames arrive on the thread that opened the camera.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder holder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // Registering the callback lets surfaceCreated start the preview once the surface is
        // ready.
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opens the first back-facing camera; any failure here, including a null camera, is
            // caught and leaves camera null so the surface and pause callbacks skip it.
            camera = Camera.open();
            // Rotates only the on-screen preview; frame data keeps the sensor orientation, which
            // QR decoding tolerates.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // When resuming with the surface already alive, surfaceCreated will not be called
            // again, so the preview is started here.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                surfaceCreated(holder);
            }
        } catch (Exception e) {
            Log.w(TAG, "相机无法打开", e);
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The frame callback is cleared before stopping and releasing so no frame reaches
            // onPreviewFrame for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        // The surface can appear before onResume opens the camera, or after opening failed;
        // onResume starts the preview in the first case.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(h);
            camera.startPreview();
        } catch (Exception e) {
            Log.w(TAG, "预览失败", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames can keep arriving after finish was called; skipping them stops a second result
        // being set.
        if (isFinishing()) {
            return;
        }
        // Width and height come from the camera's current parameters each frame and size the
        // luminance source.
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            // Only the first width*height bytes, the luminance plane in the default preview
            // format, are read; the crop covers the whole frame unmirrored, and decode throws when
            // no code is found.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))));
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (Exception e) {
            // 本帧没有二维码，等下一帧
        }
    }
}
