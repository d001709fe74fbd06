/*
 * Holds the bank card step's options, which travel through parcels in serialized form; flashlight,
 * manualOCR and vibration default on and the local album off.
 */
package com.lorritor.component;

/**
 * Bank card scanning step (op 12): the front only.
 */
public class OCRBankComponent extends AuthComponent {

    /**
     * A parcel read gives back a deserialized copy, not the same object.
     */
    public static final Creator<OCRBankComponent> CREATOR = creator(OCRBankComponent.class);

    private boolean openFlashlight = true;
    private boolean manualOCR = true;
    private boolean openLocalAlbum = false;
    private boolean openVibrate = true;

    public OCRBankComponent() {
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
}
