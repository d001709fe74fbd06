/*
 * Holds the ID card step's options as plain fields read through getters; only showConfirm and
 * setNotifyUrl change them, and both return this for chaining.
 */
package com.lorritor.component;

/**
 * ID card scanning step: front, then back unless single front; the result is op 0, then the
 * confirm page (op 4) when asked for.
 */
public class OCRComponent extends AuthComponent {

    /**
     * Rebuilds the step from its serialized form, so any new field must be Serializable to survive
     * the trip to SuperActivity.
     */
    public static final Creator<OCRComponent> CREATOR = creator(OCRComponent.class);

    /**
     * False by default, so the confirm page is skipped unless asked for.
     */
    private boolean showConfirm;
    private String notifyUrl;
    /**
     * Empty rather than null, so a caller can use it without a null check.
     */
    private String extensionInfo = "";
    // 10 normal, 11 high, 12 low
    private int clarityLevel = 10;
    private boolean handable = false;
    private boolean openFlashlight = true;
    private boolean manualOCR = true;
    private boolean openVibrate = true;
    private boolean singleFront = false;
    private boolean openLocalAlbum = false;

    public OCRComponent showConfirm(boolean showConfirm) {
        this.showConfirm = showConfirm;
        return this;
    }

    public boolean isShowConfirm() {
        return showConfirm;
    }

    public OCRComponent setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public String getExtensionInfo() {
        return extensionInfo;
    }

    public int getClarityLevel() {
        return clarityLevel;
    }

    public boolean isHandable() {
        return handable;
    }

    public boolean isOpenFlashlight() {
        return openFlashlight;
    }

    public boolean isManualOCR() {
        return manualOCR;
    }

    public boolean isOpenVibrate() {
        return openVibrate;
    }

    public boolean isSingleFront() {
        return singleFront;
    }

    public boolean isOpenLocalAlbum() {
        return openLocalAlbum;
    }
}
