package com.lorritor.api;

import android.graphics.Bitmap;

/**
 * Result of the manual photo screen; null when the user cancelled.
 */
public interface OnCameraPortraitCallback {
    /**
     * Null means the user cancelled; check for it before using the photo.
     */
    void callBack(Bitmap bitmap);
}
