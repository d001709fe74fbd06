package com.lorritor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evrozo.zjweb.MainActivity;
import com.lorritor.ui.SuperActivity;
import com.lorritor.util.Constants;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.idserver.IdentityServer;

/**
 * Plays the page's and the device's part in an SDK flow: the plug-in called through Cordova's
 * PluginManager, the camera and its surface, frames, and the user's taps.
 */
public class SdkFlow {

    public static final String SIGN_ARGS = "{\"partner_order_id\":\"order-1\",\"pub_key\":\"pk-test\",\"sign_time\":\"20240101120000\",\"sign\":\"s1\"}";

    public final IdentityServer server;
    public final MainActivity page;
    /** What the plug-in sent back to the page. */
    public final List<PluginResult> results = new ArrayList<>();
    public final CallbackContext callback;

    public SdkFlow() throws Exception {
        server = new IdentityServer();
        Constants.URL_BASE = server.url();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        page = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(page, "appView");
        callback = new CallbackContext("UdYhyPlugin1", appView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
    }

    /** The page's call, as cordova.js makes it. */
    public boolean exec(String action, String rawArgs) throws Exception {
        CordovaWebView appView = ReflectionHelpers.getField(page, "appView");
        PluginManager pluginManager = appView.getPluginManager();
        return pluginManager.getPlugin("UdYhyPlugin").execute(action, rawArgs, callback);
    }

    /** The SDK's host screen the plug-in started. */
    public SuperActivity startHost() {
        Intent intent = shadowOf(page).getNextStartedActivity();
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class, intent).setup().get();
        idle(50);
        return host;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main thread in steps until the condition holds, up to 30 s of real time. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
            idle(20);
        }
    }

    /** Android creates the preview surface of the screen once it is laid out. */
    public static void createSurface(View screen) {
        SurfaceView surface = find(screen, SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle(50);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An NV21 frame: a dark background, and when seed is not 0 a textured card of that seed in
     * the middle of the frame.
     */
    public static byte[] cardFrame(Camera camera, int seed) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, 0, width * height, (byte) 30);
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (seed != 0) {
            Random random = new Random(seed);
            for (int y = height / 5; y < height * 4 / 5; y += 2) {
                for (int x = width / 10; x < width * 7 / 10; x += 2) {
                    byte v = (byte) (60 + random.nextInt(190));
                    frame[y * width + x] = v;
                    frame[y * width + x + 1] = v;
                    frame[(y + 1) * width + x] = v;
                    frame[(y + 1) * width + x + 1] = v;
                }
            }
        }
        return frame;
    }

    /** A face drawn into a frame: eyes and mouth as the user holds them. */
    public enum Pose { NEUTRAL, EYES_SHUT, SMILING }

    /**
     * Draws a face, upright as it is viewed, into an NV21 frame: a textured square with dark eyes
     * and mouth. portrait=true draws it as the front camera's frame is shown (turned a quarter).
     */
    public static void drawFace(byte[] nv21, int width, boolean portrait, int cx, int cy, int size, Pose pose) {
        Random random = new Random(7);
        for (int dy = 0; dy < size; dy++) {
            for (int dx = 0; dx < size; dx++) {
                float fx = dx / (float) size, fy = dy / (float) size;
                int v = 100 + random.nextInt(100);
                boolean eye = fy > 0.25f && fy < 0.4f && ((fx > 0.2f && fx < 0.4f) || (fx > 0.6f && fx < 0.8f));
                boolean mouth = pose == Pose.SMILING ? fy > 0.6f && fy < 0.82f && fx > 0.2f && fx < 0.8f
                        : fy > 0.65f && fy < 0.75f && fx > 0.35f && fx < 0.65f;
                if ((eye && pose != Pose.EYES_SHUT) || mouth) {
                    v = 20;
                }
                int x = cx - size / 2 + dx, y = cy - size / 2 + dy;
                nv21[portrait ? x * width + (width - 1 - y) : y * width + x] = (byte) v;
            }
        }
    }

    /** A front camera frame with the face at (cx, cy) of the portrait view, or none when size is 0. */
    public static byte[] faceFrame(Camera camera, int cx, int cy, int size, Pose pose) {
        byte[] frame = cardFrame(camera, 0);
        if (size > 0) {
            drawFace(frame, camera.getParameters().getPreviewSize().width, true, cx, cy, size, pose);
        }
        return frame;
    }

    /** An ID card front whose portrait area shows the face. */
    public static byte[] cardFrameWithFace(Camera camera, int seed) {
        byte[] frame = cardFrame(camera, seed);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int left = size.width / 10, right = size.width * 7 / 10, top = size.height / 5, bottom = size.height * 4 / 5;
        int cw = right - left, ch = bottom - top;
        for (int y = top + ch / 10; y < top + ch * 8 / 10; y++) {
            for (int x = left + cw * 6 / 10; x < right; x++) {
                frame[y * size.width + x] = (byte) 200;
            }
        }
        int px0 = left + cw * 2 / 3, px1 = right - cw / 20, py0 = top + ch * 15 / 100, py1 = top + ch * 75 / 100;
        drawFace(frame, size.width, false, (px0 + px1) / 2, (py0 + py1) / 2, Math.min(px1 - px0, py1 - py0) * 8 / 10, Pose.NEUTRAL);
        return frame;
    }

    /** Hands the frame to the preview callback of the open camera, as the camera would. */
    public static void frame(Camera camera, byte[] nv21) {
        shadowOf(camera).invokePreviewCallback(nv21);
    }
}
