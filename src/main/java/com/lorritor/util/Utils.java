/*
 * Static Android helpers for a lazily opened private preferences store named "ud_cache", soft
 * keyboard show and hide, JPEG and bitmap byte conversion, a connectivity check, and opening a
 * camera by facing. They also map a touch rectangle in preview pixels into the camera's
 * -1000..1000 focus and metering space. The preferences field is shared, and every accessor calls
 * init on first use, so calling init explicitly is optional.
 */
package com.lorritor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Uses the application context so the stored preferences do not keep an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("ud_cache", Context.MODE_PRIVATE);
    }

    /**
     * Uses the external cache directory when external storage is mounted, otherwise the internal
     * cache directory.
     */
    public static String getAppCachePath(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                context.getExternalCacheDir().toString() : context.getCacheDir().toString();

    }

    public static void hideInput(Context context, IBinder token) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showInput(Context context, View token) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(token, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Returns null for null or empty input, and also when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap bytes2Bitmap(byte[] photo, BitmapFactory.Options options) {
        if (photo == null) return null;
        if (photo.length <= 0) return null;
        return BitmapFactory.decodeByteArray(photo, 0, photo.length, options);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 100, so any alpha channel is not kept in the bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
        return baos.toByteArray();
    }



    public static void saveSharedPref(Context context, String key, String value) {

        // Opens the preferences lazily on first use; if they are still null, the write is skipped,
        // and reads return defValue.
        if (preferences == null) init(context);
        if (preferences == null) return;
        preferences.edit().putString(key, value).apply();
    }

    public static void saveSharedPref(Context context, String key, long value) {

        if (preferences == null) init(context);
        if (preferences == null) return;
        preferences.edit().putLong(key, value).apply();
    }
    public static void saveSharedPref(Context context, String key, float value) {

        if (preferences == null) init(context);
        if (preferences == null) return;
        preferences.edit().putFloat(key, value).apply();
    }

    public static long getSharedPref(Context context, String key, long defValue) {
        if (preferences == null) init(context);
        if (preferences == null) return defValue;
        return preferences.getLong(key, defValue);
    }

    public static String getSharedPref(Context context, String key, String defValue) {
        if (preferences == null) init(context);
        if (preferences == null) return defValue;
        return preferences.getString(key, defValue);
    }


    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or the
     * list is unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * 开启摄像头
     *
     * @param isFront 是否为前置摄像头 true 是
     */
    public static Camera openCamera(boolean isFront, Camera.CameraInfo info) {
        // Returns null when no camera matches, or when Camera.open throws, for example because the
        // camera is in use.
        int index = getCameraID(isFront, info);
        if (index >= 0) {
            try {
                return Camera.open(index);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * 获取摄像头 id
     *
     * @param isFront 是否为前置摄像头 true 是
     */
    public static int getCameraID(boolean isFront, Camera.CameraInfo info) {
        // info is filled as a side effect with the last camera queried. With exactly one camera,
        // index 0 is returned whatever isFront is; with zero cameras the loop does not run and the
        // result is -1.
        if (info == null) info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 1) {
            Camera.getCameraInfo(0, info);
            return 0;
        }
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (isFront) {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return i;
                }
            } else {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }

            }
        }
        return -1;

    }

    /**
     * Maps preview pixels to the -1000..1000 camera space, with the vertical position becoming x
     * and the horizontal position mirrored into y. Example: for a 1280x720 preview and rect
     * (540,260,740,460), integer division gives top -278, right -156, bottom 277 and left 157,
     * producing Rect(-278,-156,277,157). A zero preview width or height throws
     * ArithmeticException.
     */
    public static Rect clampFocusRect(Rect rect, int previewWidth, int previewHeight) {
        ULog.e(TAG,"rect "+rect.toString());
        int top = 2000 * rect.top / previewHeight - 1000;
        int right = 1000 - 2000 * rect.right / previewWidth;
        int bottom = 2000 * rect.bottom / previewHeight - 1000;
        int left = 1000 - 2000 * rect.left / previewWidth;
        Rect focusRect = new Rect(clamp(top), clamp(right), clamp(bottom), clamp(left));
        ULog.e(TAG,"focus Rect "+focusRect.toString());
        return focusRect;
    }



    /**
     * A result value contains from -1000 to 1000.
     */
    public static int clamp(int x) {
        if (x > 1000) {
            return 1000;
        }
        if (x < -1000) {
            return -1000;
        }
        return x;
    }

    /**
     * Returns an empty list when the camera supports no focus areas; otherwise it returns one area
     * with weight 1000, the highest Camera.Area weight.
     */
    public static List<Camera.Area> getFocusAreas(Camera camera, Rect focusArea, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        int maxNumFocusAreas = parameters.getMaxNumFocusAreas();
        List<Camera.Area> focusAreas = new ArrayList<>();
        if (maxNumFocusAreas > 0) {
            Rect rect = clampFocusRect(focusArea, width, height);
            Camera.Area area = new Camera.Area(rect, 1000);
            focusAreas.add(area);
        }
        return focusAreas;
    }

    /**
     * Same as getFocusAreas, but gated on the camera's maximum number of metering areas.
     */
    public static List<Camera.Area> getMeteringAreas(Camera camera, Rect focusArea, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        int maxNumMeteringAreas = parameters.getMaxNumMeteringAreas();
        List<Camera.Area> meteringAreas = new ArrayList<>();
        if (maxNumMeteringAreas > 0) {
            Rect rect = clampFocusRect(focusArea, width, height);

            Camera.Area area = new Camera.Area(rect, 1000);
            meteringAreas.add(area);
        }
        return meteringAreas;
    }


    /**
     * Ensures the parent folder exists, then replaces any existing file with a new empty one.
     * Exceptions, including a null parent for a bare file name, are only printed, so the returned
     * File may not exist.
     */
    public static File getFile(String file) {
        File saveFile = new File(file);

        try {
            File parentFile = saveFile.getParentFile();
            if (!parentFile.exists()) {
                boolean mkdirs = parentFile.mkdirs();
                ULog.w(TAG,"mkdirs："+mkdirs);
            }
            if (saveFile.exists()) {
                boolean delete = saveFile.delete();
                ULog.w(TAG,"delete: "+delete);
            }
            boolean newFile = saveFile.createNewFile();
            ULog.w(TAG,"newFile: "+newFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveFile;
    }


}
