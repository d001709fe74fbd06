package com.garlevel.face;

import android.graphics.Bitmap;

/**
 * A crop and its sharpness score (0 when below the asked minimum).
 */
public class LLBitmap {
    public Bitmap bitmap;
    /**
     * Mean neighbour grey difference, 0..255; it is also 0 when there is no crop.
     */
    public float score;
}
