package com.garlevel.face;

/**
 * The face found in the latest frame (portrait coordinates); the native side writes these fields
 * by name, Java writes the timings and the error text.
 */
public class FaceInfo {
    public float cameraTime;
    public float frameTime;
    public String errorString;
    /**
     * These fields are written natively by name; keep their names and types.
     */
    public int faceCount;
    public int faceSize;
    public int faceX;
    public int faceY;
    public boolean hasFace;
    public boolean isFaceToScreen;
}
