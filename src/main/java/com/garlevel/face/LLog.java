package com.garlevel.face;

/**
 * The native library's log.
 */
public class LLog {
    static {
        System.loadLibrary("garlevel_face");
    }

    /**
     * Static native; the library loads when this class is first used.
     */
    public static native void clearLogCache();
}
