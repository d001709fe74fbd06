package com.garlevel.face;

import android.graphics.Bitmap;

/**
 * What the card detector saw in a frame; the native side writes these fields by name.
 */
public class DetectionInfo {
    /**
     * Field names and types must match what the native side looks up by name; renaming one breaks
     * the write.
     */
    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    public Bitmap frontFaceBitmap;
    public boolean topEdge;
    public boolean bottomEdge;
    public boolean leftEdge;
    public boolean rightEdge;
    public boolean isNeedFocus;
    public float focusScore;
    public float brightScore;
    public float minFocusScore;
    // 0 front, 1 back
    public int cardType;
    // -1 bad light
    public int lightType;
    public float exposure;
}
