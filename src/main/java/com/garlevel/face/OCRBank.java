/*
 * Drives a native card and face detector and routes its results to one listener. init(Context)
 * resolves four raw resources by name and passes their ids to FileUtil.getRawFilePath. It then
 * gives native init the two cascade file paths and the app-private ll_model directory. The native
 * methods run detection, and native code reports back through detSuccessScore and detectSuccess,
 * which forward to the listener set by setOcrDetListener.
 */
package com.garlevel.face;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Java wrapper over the native "garlevel_face" library; the native side calls back into
 * detSuccessScore and detectSuccess, so those package-private names and signatures must stay as
 * they are.
 */
public class OCRBank {
    static {
        // Runs when the class is initialised, so the first use of the class throws
        // UnsatisfiedLinkError if the library cannot be loaded.
        System.loadLibrary("garlevel_face");
    }

    //------------------------------------对外接口------------------------------------
    private OcrDetListener ocrDetListener = null;
    public void init(Context context){
        // getIdentifier returns 0 for a name with no matching raw resource.
        int cascadeFrontalfaceLbp = context.getResources().getIdentifier("lbpcascade_frontalface", "raw", context.getPackageName());
        int haarcascadeFrontalfaceAlt2 = context.getResources().getIdentifier("haarcascade_frontalface_alt2", "raw", context.getPackageName());
        int labIdentifier = context.getResources().getIdentifier("lab", "raw", context.getPackageName());
        int lineIdentifier = context.getResources().getIdentifier("line", "raw", context.getPackageName());
        FileUtil.getRawFilePath(context, cascadeFrontalfaceLbp, haarcascadeFrontalfaceAlt2, labIdentifier, lineIdentifier);
        File dir = context.getDir("ll_model", Context.MODE_PRIVATE);
        init(dir.getPath() + "/haarcascade_frontalface_alt2.xml",
                dir.getPath() + "/lbpcascade_frontalface.xml", dir.getPath() + "/");
    }

    public native int detectCard(Bitmap.Config src_type);
    public native int detectLine(byte[] data, int imgWidht, int imgHeight, DetectionInfo detectionInfo, float scale);
    public native void setRoi(int left, int top, int left_w, int top_h);
    public native void start();
    public native void stop();
    public native void release();
    public native int getCacheSize();
    public native void clearCache();
    // 回调实现
    void detSuccessScore(float class_score,float det_score,float size){
        if (ocrDetListener != null){
            ocrDetListener.detSuccessScore(class_score, det_score, size);
        }
    }

    /**
     * With no listener, the native caller receives true.
     */
    boolean detectSuccess(Bitmap src,Bitmap card,Bitmap face,CardInfo cardInfo){
        if (ocrDetListener != null){
            return ocrDetListener.detectSuccess(src, card, face, cardInfo);
        }
        return true;
    }
    //回调接口
    public interface OcrDetListener {
        boolean detectSuccess(Bitmap src,Bitmap card,Bitmap face,CardInfo cardInfo);
        void detSuccessScore(float class_score,float det_score, float size);
    }
    /**
     * Replaces any previous listener; passing null turns forwarding off.
     */
    public void setOcrDetListener(OcrDetListener ocrDetListener){
        this.ocrDetListener = ocrDetListener;
    }
    private native void init(String face8Path,String face6Path,String modelPath);

}
