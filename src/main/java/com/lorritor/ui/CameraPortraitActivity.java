package com.lorritor.ui;

import android.app.Activity;

import com.lorritor.api.OnCameraPortraitCallback;

/**
 * Manual photo screen of the scan screens; the photo goes back through the static callback.
 */
public class CameraPortraitActivity extends Activity {

    private static OnCameraPortraitCallback callback;

    public static void setOnCameraPortraitCallback(OnCameraPortraitCallback onCameraPortraitCallback) {
        callback = onCameraPortraitCallback;
    }

    public static void cameraPortraitCallbackRelease() {
        callback = null;
    }
}
