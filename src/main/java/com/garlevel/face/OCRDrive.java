/*
 * Java side of the native garlevel_face detector, with setCardType added to the shared detection
 * calls. init(Context) looks up four raw resources by name and passes their ids to
 * FileUtil.getRawFilePath. It then gives native init two cascade file paths plus the ll_model
 * directory with a trailing slash. Native code reports through the package-private detSuccessScore
 * and detectSuccess, which forward to the listener stored by setOcrDetListener.
 */
package com.garlevel.face;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class OCRDrive {
    static {
        // Runs once on class initialisation, so every instance shares the loaded library.
        System.loadLibrary("garlevel_face");
    }

    //------------------------------------对外接口------------------------------------
    private OcrDetListener ocrDetListener = null;
    public void init(Context context){
        int cascadeFrontalfaceLbp = context.getResources().getIdentifier("lbpcascade_frontalface", "raw", context.getPackageName());
        int haarcascadeFrontalfaceAlt2 = context.getResources().getIdentifier("haarcascade_frontalface_alt2", "raw", context.getPackageName());
        int labIdentifier = context.getResources().getIdentifier("lab", "raw", context.getPackageName());
        int lineIdentifier = context.getResources().getIdentifier("line", "raw", context.getPackageName());
        FileUtil.getRawFilePath(context, cascadeFrontalfaceLbp, haarcascadeFrontalfaceAlt2, labIdentifier, lineIdentifier);
        File dir = context.getDir("ll_model", Context.MODE_PRIVATE);
        // Paths are built from the private ll_model directory; for example, the second argument is
        // its path plus /lbpcascade_frontalface.xml.
        init(dir.getPath() + "/haarcascade_frontalface_alt2.xml",
                dir.getPath() + "/lbpcascade_frontalface.xml", dir.getPath() + "/");
    }

    public native int detectCard(Bitmap.Config src_type);
    public native int detectLine(byte[] data, int imgWidht, int imgHeight, DetectionInfo detectionInfo, float scale);
    public native void setRoi(int left, int top, int left_w, int top_h);
    public native void setCardType(int cardType);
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
     * Returns true when no listener is set; otherwise the listener's answer goes back to native
     * code.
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
    public void setOcrDetListener(OcrDetListener ocrDetListener){
        this.ocrDetListener = ocrDetListener;
    }
    private native void init(String face8Path,String face6Path,String modelPath);

}
