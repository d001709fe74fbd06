package com.garlevel.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;

/**
 * Java wrapper over the native "garlevel_face" face engine: face tracking, action liveness,
 * smile and lip movement. The native side calls back into onDetFace and onLoseFace.
 */
public class FaceAr {
    static {
        // Loaded when the class is first used; FaceUtil, OCR and LLog load the same library.
        System.loadLibrary("garlevel_face");
    }

    private FaceChangeListener faceChangeListener;

    /**
     * Loads the face models and sets the part of the portrait frame the face must be in.
     */
    public void init(Context context, FaceChangeListener listener, Rect clip) {
        this.faceChangeListener = listener;
        int cascadeFrontalfaceLbp = context.getResources().getIdentifier("lbpcascade_frontalface", "raw", context.getPackageName());
        int haarcascadeFrontalfaceAlt2 = context.getResources().getIdentifier("haarcascade_frontalface_alt2", "raw", context.getPackageName());
        // The cascades are copied out of the raw resources on every init, so the native side can
        // open them as files under ll_model.
        FileUtil.getRawFilePath(context, cascadeFrontalfaceLbp, haarcascadeFrontalfaceAlt2);
        File dir = context.getDir("ll_model", Context.MODE_PRIVATE);
        // These paths must match the names FileUtil writes: the resource entry name plus the raw
        // file's extension. The alt2 path goes first and the lbp path second.
        init(dir.getPath() + "/haarcascade_frontalface_alt2.xml", dir.getPath() + "/lbpcascade_frontalface.xml",
                clip.left, clip.top, clip.right, clip.bottom);
    }

    /**
     * The action to verify next (FVSdk.FVLivingType.valueOf()).
     */
    public native void setType(int type);

    /**
     * Tracks the face in the frame into info: 1 when the current action is completed, -1 when it
     * failed, else 0.
     */
    public native int faceDet(byte[] data, int width, int height, FaceInfo info, boolean needBest);

    /**
     * 1 when the latest frames show a smile.
     */
    public native int detectFaceSmile();

    /**
     * 1 when the latest frames show the lips moving; the frame goes into out.bitmap.
     */
    public native int lipDetect(LLBitmap out, Bitmap.Config config);

    public native void saveVideo(String path);

    public native void release();

    /**
     * Called from native code by name; keep the name and signature as they are.
     */
    void onDetFace(boolean hasFace) {
        if (faceChangeListener != null) {
            faceChangeListener.onDetFace(hasFace);
        }
    }

    void onLoseFace() {
        if (faceChangeListener != null) {
            faceChangeListener.onLoseFace();
        }
    }

    public interface FaceChangeListener {
        void onDetFace(boolean hasFace);

        void onLoseFace();
    }

    private native void init(String face8Path, String face6Path, int left, int top, int right, int bottom);
}
