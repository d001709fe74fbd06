/*
 * Makes a copy of a bitmap whose chosen corners are cut to a rounded shape.
 */
package com.lorritor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds the corners of a bitmap.
 */
public class BitmapFillet {

    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    /**
     * @param corners the corners to round, a mask of the CORNER_ values (15 = all four)
     */
    public static Bitmap fillet(Bitmap src, int radius, int corners) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = radius;
        // Path.addRoundRect takes x/y radius pairs in order: top-left, top-right, bottom-right,
        // bottom-left. With corners = 3 (top-left | top-right), the top two pairs are r and the
        // bottom two are 0, giving square bottom corners.
        float[] radii = {
                (corners & CORNER_TOP_LEFT) != 0 ? r : 0, (corners & CORNER_TOP_LEFT) != 0 ? r : 0,
                (corners & CORNER_TOP_RIGHT) != 0 ? r : 0, (corners & CORNER_TOP_RIGHT) != 0 ? r : 0,
                (corners & CORNER_BOTTOM_RIGHT) != 0 ? r : 0, (corners & CORNER_BOTTOM_RIGHT) != 0 ? r : 0,
                (corners & CORNER_BOTTOM_LEFT) != 0 ? r : 0, (corners & CORNER_BOTTOM_LEFT) != 0 ? r : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return out;
    }
}
