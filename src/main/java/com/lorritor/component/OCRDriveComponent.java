/*
 * Settings for the driving licence scan screen, which reads them through the getters. The
 * flashlight, manual photo and vibration flags start true and the album flag starts false, and
 * nothing in this class changes them after construction.
 */
package com.lorritor.component;

/**
 * Driving licence scanning step (op 10): the main page with the portrait, then the second page unless single front.
 */
public class OCRDriveComponent extends AuthComponent {

    public static final Creator<OCRDriveComponent> CREATOR = creator(OCRDriveComponent.class);

    private boolean openFlashlight = true;
    private boolean manualOCR = true;
    private boolean openLocalAlbum = false;
    private boolean openVibrate = true;
    private boolean singleFront;

    public OCRDriveComponent() {
    }

    /**
     * This is the only way to set singleFront. The no-argument constructor leaves it false, so
     * both pages are scanned.
     */
    public OCRDriveComponent(boolean singleFront) {
        this.singleFront = singleFront;
    }

    public boolean isOpenFlashlight() {
        return openFlashlight;
    }

    public boolean isManualOCR() {
        return manualOCR;
    }

    public boolean isOpenLocalAlbum() {
        return openLocalAlbum;
    }

    public boolean isOpenVibrate() {
        return openVibrate;
    }

    public boolean isSingleFront() {
        return singleFront;
    }
}
