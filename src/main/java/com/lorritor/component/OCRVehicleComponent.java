/*
 * Settings for the vehicle licence scan screen, matching the driving licence step: flashlight,
 * manual photo and vibration start on and the album starts off. None of them changes after
 * construction.
 */
package com.lorritor.component;

/**
 * Vehicle licence scanning step (op 11): the main page, then the second page unless single front.
 */
public class OCRVehicleComponent extends AuthComponent {

    public static final Creator<OCRVehicleComponent> CREATOR = creator(OCRVehicleComponent.class);

    private boolean openFlashlight = true;
    private boolean manualOCR = true;
    private boolean openLocalAlbum = false;
    private boolean openVibrate = true;
    private boolean singleFront;

    public OCRVehicleComponent() {
    }

    /**
     * Only this constructor sets singleFront. With the other constructor it stays false, and the
     * second page is scanned too.
     */
    public OCRVehicleComponent(boolean singleFront) {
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
