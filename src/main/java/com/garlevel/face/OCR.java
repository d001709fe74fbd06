package com.garlevel.face;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Java wrapper over the native "garlevel_face" ID card engine; the native side calls back into
 * detSuccessScore and detectSuccess, so those package-private names and signatures must stay as
 * they are.
 */
public class OCR {
    static {
        System.loadLibrary("garlevel_face");
    }

    /**
     * While this is null, detectSuccess answers true to the native side.
     */
    private OcrDetListener ocrDetListener = null;

    public void init(Context context) {
        int cascadeFrontalfaceLbp = context.getResources().getIdentifier("lbpcascade_frontalface", "raw", context.getPackageName());
        int haarcascadeFrontalfaceAlt2 = context.getResources().getIdentifier("haarcascade_frontalface_alt2", "raw", context.getPackageName());
        int labIdentifier = context.getResources().getIdentifier("lab", "raw", context.getPackageName());
        int lineIdentifier = context.getResources().getIdentifier("line", "raw", context.getPackageName());
        // lab and line are copied along with the cascades. The native init gets the directory
        // path, with a trailing slash, for them.
        FileUtil.getRawFilePath(context, cascadeFrontalfaceLbp, haarcascadeFrontalfaceAlt2, labIdentifier, lineIdentifier);
        File dir = context.getDir("ll_model", Context.MODE_PRIVATE);
        init(dir.getPath() + "/haarcascade_frontalface_alt2.xml",
                dir.getPath() + "/lbpcascade_frontalface.xml", dir.getPath() + "/");
    }

    /**
     * 1 when the card's edges are in the frame; the frame is then kept for cardDetect.
     */
    public native int cardEdgeDetect(byte[] data, int imgWidth, int imgHeight, DetectionInfo detectionInfo, float minFocusScore, int level);
    /**
     * Works on the kept frames: 6 nothing to do, 2 over-exposed; a recognised card goes to
     * detectSuccess.
     */
    public native int cardDetect(Bitmap.Config src_type);
    public native void setRoi(int left, int top, int right, int bottom);
    // 0 front, 1 back
    public native void setType(int type);
    public native void start();
    public native void stop();
    public native void release();
    public native int getCacheSize();
    public native void clearCache();

    /**
     * Called by the native side by name with three floats; renaming or retyping it breaks the
     * callback lookup.
     */
    void detSuccessScore(float class_score, float det_score, float size) {
        if (ocrDetListener != null) {
            ocrDetListener.detSuccessScore(class_score, det_score, size);
        }
    }

    /**
     * The boolean goes back to the native side. With no listener, the card is accepted.
     */
    boolean detectSuccess(Bitmap src, Bitmap card, Bitmap face, CardInfo cardInfo) {
        if (ocrDetListener != null) {
            return ocrDetListener.detectSuccess(src, card, face, cardInfo);
        }
        return true;
    }

    public interface OcrDetListener {
        boolean detectSuccess(Bitmap src, Bitmap card, Bitmap face, CardInfo cardInfo);
        void detSuccessScore(float class_score, float det_score, float size);
    }

    public void setOcrDetListener(OcrDetListener ocrDetListener) {
        this.ocrDetListener = ocrDetListener;
    }

    /**
     * Path order: alt2 cascade, lbp cascade, then the model directory.
     */
    private native void init(String face8Path, String face6Path, String modelPath);
}
