package com.garlevel.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.File;

/**
 * Face search in a still photo (the manual ID card photo), through the native face cascades.
 */
public class FaceUtil {
    static {
        // The same native library as FaceAr and OCR.
        System.loadLibrary("garlevel_face");
    }

    public static void init(Context context) {
        int cascadeFrontalfaceLbp = context.getResources().getIdentifier("lbpcascade_frontalface", "raw", context.getPackageName());
        int haarcascadeFrontalfaceAlt2 = context.getResources().getIdentifier("haarcascade_frontalface_alt2", "raw", context.getPackageName());
        // Recopies the cascades on each call; the native init then reads them from ll_model.
        FileUtil.getRawFilePath(context, cascadeFrontalfaceLbp, haarcascadeFrontalfaceAlt2);
        File dir = context.getDir("ll_model", Context.MODE_PRIVATE);
        init(dir.getPath() + "/haarcascade_frontalface_alt2.xml", dir.getPath() + "/lbpcascade_frontalface.xml");
    }

    /**
     * The face in searchArea of the photo, cropped, or null when there is none.
     */
    public static native Bitmap findFaceInBitmap1(Bitmap src, Rect searchArea);

    /**
     * The same on the photo turned by the given degrees about its centre.
     */
    public static Bitmap findFaceInBitmap1(Bitmap src, int rotateDegrees, Rect searchArea) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegrees);
        // searchArea applies to the rotated copy, not to src. For 90 or 270 degrees, width and
        // height are swapped.
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return findFaceInBitmap1(rotated, searchArea);
    }

    private static native void init(String face8Path, String face6Path);
}
