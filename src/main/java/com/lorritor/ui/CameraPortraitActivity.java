/*
 * The preview surface drives the camera's life: surfaceCreated opens it and surfaceDestroyed
 * releases it, while a preview callback keeps only the newest frame. The shutter, an album pick,
 * the back key and the toolbar back button all end in deliver. deliver runs at most once: it
 * releases the camera, sets the activity result, calls the static callback if one is registered,
 * and finishes. The callback is read only at that moment, so it must be registered by then, and it
 * stays set until cameraPortraitCallbackRelease clears it.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.garlevel.face.ImageUtil;
import com.lorritor.R;
import com.lorritor.api.OnCameraPortraitCallback;
import com.lorritor.util.Utils;

import java.io.InputStream;

/**
 * Manual photo screen of the scan screens: a still of the card from the back camera, or a photo
 * from the album when support_album is set. The photo goes back through the static callback
 * (null when cancelled), and the screen finishes with RESULT_OK only when a photo was delivered.
 */
public class CameraPortraitActivity extends Activity {

    /**
     * Request code that lets onActivityResult tell the gallery pick apart from other results.
     */
    private static final int REQUEST_ALBUM = 1;

    /**
     * Static, so it outlives this activity and keeps whatever object was set until
     * cameraPortraitCallbackRelease is called.
     */
    private static OnCameraPortraitCallback callback;

    private Camera camera;
    /**
     * Each preview callback replaces this reference, so only the newest frame is held. It is
     * volatile so that a write from the callback is seen by takePhoto. It is not cleared by
     * closeCamera.
     */
    private volatile byte[] lastFrame;
    /**
     * Makes deliver a one-shot, so a shutter tap and a back press close together cannot report
     * twice.
     */
    private boolean delivered;

    public static void setOnCameraPortraitCallback(OnCameraPortraitCallback onCameraPortraitCallback) {
        callback = onCameraPortraitCallback;
    }

    public static void cameraPortraitCallbackRelease() {
        callback = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.udcredit_activity_camera);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.udcredit_toolbar_tv_title)).setText(intent.getStringExtra("camera_title"));
        ((TextView) findViewById(R.id.udcredit_camera_sub_title)).setText(intent.getStringExtra("camera_sub_title"));
        findViewById(R.id.udcredit_toolbar_tv_right).setVisibility(View.GONE);
        findViewById(R.id.udcredit_toolbar_ib_right).setVisibility(View.GONE);
        findViewById(R.id.udcredit_toolbar_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button counts as a cancel: the callback gets null and the
                // result is RESULT_CANCELED.
                deliver(null);
            }
        });
        View album = findViewById(R.id.udcredit_camera_album);
        // The album button shows only when the launching intent sets support_album to true; with
        // no extra it stays hidden.
        album.setVisibility(intent.getBooleanExtra("support_album", false) ? View.VISIBLE : View.GONE);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back in onActivityResult under REQUEST_ALBUM.
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_ALBUM);
            }
        });
        findViewById(R.id.udcredit_camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        ((SurfaceView) findViewById(R.id.udcredit_camera_preview)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The camera is opened only once the surface exists, because setPreviewDisplay
                // needs a live holder.
                openCamera(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing the camera here means leaving the screen frees it, and a new surface
                // opens it again, since camera is then null.
                closeCamera();
            }
        });
    }

    private void openCamera(SurfaceHolder holder) {
        // A camera that is already open is not opened a second time.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        camera = Utils.openCamera(false, info);
        // If no camera was obtained, the preview stays blank and the shutter does nothing, because
        // takePhoto finds camera null.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // This rotates only what is shown on screen; the frames handed to the preview callback
            // keep the sensor's orientation.
            camera.setDisplayOrientation(info.orientation);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    lastFrame = data;
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure releases the camera rather than leaving it half configured; the
            // shutter then does nothing.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The photo is the latest preview frame, in the camera's own (landscape) orientation, as the
     * scan screens see the card. Nothing happens before the first frame.
     */
    private void takePhoto() {
        // Copied into a local so that the null check and the conversion use the same array, even
        // if a newer frame arrives in between.
        byte[] frame = lastFrame;
        if (camera == null || frame == null) {
            return;
        }
        // The preview size gives the frame's dimensions. An NV21 frame holds width*height*3/2
        // bytes, for example 1382400 bytes at 1280x720, which becomes 921600 ARGB ints.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int[] argb = ImageUtil.nv21ToArgb(frame, size.width, size.height);
        deliver(Bitmap.createBitmap(argb, size.width, size.height, Bitmap.Config.ARGB_8888));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled picker and a result without a URI are ignored, and the
        // screen stays open for another try.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // An image that cannot be decoded is dropped without a message, and the screen stays
            // open.
            if (bitmap != null) {
                deliver(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        deliver(null);
    }

    /**
     * Hands the photo, or null when cancelled, to the scan screen once, and closes.
     */
    private void deliver(Bitmap bitmap) {
        if (delivered) {
            return;
        }
        delivered = true;
        closeCamera();
        // The result is set before finish so that the launching screen's onActivityResult receives
        // it.
        setResult(bitmap != null ? RESULT_OK : RESULT_CANCELED);
        // The callback is read once into a local. When none is registered, only the result code
        // reports the outcome and the bitmap is not passed on.
        OnCameraPortraitCallback target = callback;
        if (target != null) {
            target.callBack(bitmap);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers a finish that happens without surfaceDestroyed; closeCamera does nothing when the
        // camera is already closed.
        closeCamera();
        super.onDestroy();
    }
}
