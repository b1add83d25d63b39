/*
 * Opens the first back-facing camera behind a full-screen SurfaceView and passes each preview
 * frame's luminance bytes to a ZXing QR reader. The camera starts only once the surface exists and
 * the activity is resumed, and it is released on pause or when the surface is destroyed. The done
 * flag stops the scanning after the first decode, so the result is set only once. Any failure to
 * open or set up the camera finishes the screen as cancelled.
 */
package eu.beltavex.act365.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * Shows the back camera's preview and reads each preview frame until a QR code decodes, then
 * returns its text as the "result" extra with RESULT_OK. Without the camera permission or a
 * camera it closes with RESULT_CANCELED.
 */
public class DecoderActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed. On the first launch onResume runs before
     * the surface exists, so surfaceCreated starts the camera instead.
     */
    private boolean surfaceReady = false;
    /**
     * Set once a code is read. After that, startCamera and decodeFrame do nothing for the rest of
     * the activity's life.
     */
    private boolean done = false;
    /**
     * The preview size taken from the camera's parameters, used to read the bytes of each frame.
     */
    private int previewWidth, previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AddController asks for the permission before it starts this screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceReady) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera before pausing so that other apps can open it. onResume opens it
        // again if the surface still exists.
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCamera();
    }

    private void startCamera() {
        // Guards against a second open, since both onResume and surfaceCreated can call this.
        if (camera != null || done) {
            return;
        }
        // Stays -1 when no camera faces back, and the try block then cancels the screen. info
        // holds the data of the camera that was chosen.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            if (cameraId < 0) {
                throw new RuntimeException("No back camera");
            }
            camera = Camera.open(cameraId);
            // Surface.ROTATION_* values run 0 to 3, so times 90 gives the display rotation in
            // degrees.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            // Turns the preview to match the display. With sensor 90 and display 0 it gives (90 -
            // 0 + 360) % 360 = 90; with display 270 it gives 180.
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            Camera.Parameters parameters = camera.getParameters();
            // No preview size is set, so the camera's current default is used and recorded for
            // decoding.
            previewWidth = parameters.getPreviewSize().width;
            previewHeight = parameters.getPreviewSize().height;
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                // Parameters are applied only when continuous focus is supported; otherwise the
                // camera keeps its defaults.
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stopCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        decodeFrame(data, previewWidth, previewHeight);
    }

    /**
     * Reads a QR code from a preview frame (NV21 or another format whose first width * height
     * bytes are the luminance). On success returns the text to the caller and finishes.
     */
    public boolean decodeFrame(byte[] data, int width, int height) {
        // A frame must hold at least width * height bytes; for example 640x480 needs 307200.
        if (done || data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return false;
        }
        // Reads the whole frame from (0,0), not mirrored; the bytes after the luminance plane are
        // ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return false;
        } finally {
            // Clears the reader's state after every attempt, whether it decoded or not.
            reader.reset();
        }
        // Set before stopping and finishing, so a frame already queued cannot set a second result.
        done = true;
        stopCamera();
        setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
        finish();
        return true;
    }
}
