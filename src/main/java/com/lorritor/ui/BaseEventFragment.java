/*
 * Base for camera screens that detect ID cards and faces. It wires a SurfaceHolder callback to the
 * initCamera and closeCamera hooks, and forwards each non-empty preview frame to onPreviewCallback
 * while startDetect is set. Numeric event codes posted to its Handler are routed to empty hook
 * methods that subclasses override. The handler holds the fragment weakly and is emptied in
 * onDestroy, where the callbacks are also cleared. Helpers pick a 4:3 preview size, rotate a YUV
 * 4:2:0 frame with interleaved chroma by 180 degrees, and assemble focus and brightness readings
 * for the log.
 */
package com.lorritor.ui;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.lorritor.util.Constants;
import com.lorritor.util.ULog;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseEventFragment extends BaseFragment {
    /**
     * Face event codes used as Message.what; one switch in EventHandler dispatches both these and
     * the card codes, so every value must stay distinct across both groups.
     */
    protected static final int FACE_ERROR = 400001;
    protected static final int FACE_LOSE = 400002;
    protected static final int FACE_MULTI = 400003;
    protected static final int FACE_TOO_BIG = 400004;
    protected static final int FACE_TOO_SMALL = 400005;
    protected static final int FACE_LIP_MOVE = 400006;
    protected static final int FACE_VIDEO_TIME = 400007;
    protected static final int FACE_VIDEO_RECORD_COMPLETED = 400008;
    protected static final int FACE_VIDEO_EXTRACT = 400009;
    protected static final int FACE_VIDEO_STOP_RECORD = 400010;
    protected static final int FACE_VIDEO_EXTRACT_FAILED = 4000011;
    // event
    protected static final int CARD_AUTO_FOCUS = 300001;
    protected static final int CARD_DETECT_FRONT = 300002;
    protected static final int CARD_DETECT_BACK = 300003;
    protected static final int CARD_TOO_DARK = 300004;
    protected static final int CARD_TOO_BRIGHT = 300005;
    protected static final int CARD_INVALID = 300006;
    protected static final int CARD_EXPOSURE = 300007;
    protected static final int CARD_UPDATE = 300008;
    protected static final int CARD_OPEN_CAMERA = 300009;
    // config
    protected static float MIN_FOCUS_SCORE = 29.5F; // 最小对焦评分
    // product
    protected static final String PRODUCT_DRIVE = "1";
    protected static final String PRODUCT_VEHICLE = "2";
    protected static final String PRODUCT_BANK = "3";

    private static final String TAG = "BaseEventFragment";
    /**
     * Gates frame processing in mPreviewCallback; volatile so a change made on another thread is
     * seen by the preview callback.
     */
    protected volatile boolean startDetect = true;
    protected volatile boolean detectTimeout = false;
    // real-time frame focus score & brightness score
    protected float frameFocusScore;
    protected float frameBrightScore;
    protected float frameMinFocusScore;
    // check webcam cross-line index & time
    protected int detectLineIndex;
    protected long detectLineTime;
    protected int tempIndex;
    // scale of webcam frame aspect
    protected float aspectRatio = 1.0F;
    // manual capture
    protected boolean isManual;
    // delay millis seconds
    protected long shortDelayMillis = 10;

    protected long delayMillis = 1000;

    private EventHandler handler = new EventHandler(this);
    /**
     * Recreates the handler if the field is null, so callers always get a handler to post event
     * codes to.
     */
    protected Handler eventHandler() {
        if (handler == null) handler = new EventHandler(this);
        return handler;
    }

    /**
     * surfaceCreated opens the camera through initCamera and surfaceDestroyed releases it through
     * closeCamera; size changes are ignored.
     */
    protected SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            ULog.e(TAG, "surfaceCreated");
            initCamera(holder);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            ULog.e(TAG, "surfaceDestroyed");
            closeCamera();
        }
    };

    protected void initCamera(SurfaceHolder holder) {
    }
    protected void closeCamera() {
    }

    protected Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // Frames are skipped while startDetect is false, or when the buffer is null or shorter
            // than two bytes. Any exception from processing is caught and printed instead of
            // propagating out of onPreviewFrame.
            if (startDetect && bytes != null && bytes.length > 1) {
                try {
                    onPreviewCallback(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    protected void onPreviewCallback(byte[] bytes) {}

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed fragment reachable;
     * once the fragment is collected, messages are ignored.
     */
    public static class EventHandler extends Handler {

        private WeakReference<BaseEventFragment> reference;

        EventHandler(BaseEventFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (reference == null || reference.get() == null) return;
                BaseEventFragment fragment = reference.get();
                // Codes not listed here do nothing; exceptions thrown by a hook are caught and
                // printed below.
                switch (msg.what) {
                    case CARD_AUTO_FOCUS:
                        fragment.cardAutoFocus();
                        break;
                    case CARD_DETECT_FRONT:
                        fragment.cardDetectFront();
                        break;
                    case CARD_DETECT_BACK:
                        fragment.cardDetectBack();
                        break;
                    case CARD_TOO_DARK:
                        fragment.cardTooDark();
                        break;
                    case CARD_TOO_BRIGHT:
                        fragment.cardTooBright();
                        break;
                    case CARD_INVALID:
                        fragment.cardInvalid();
                        break;
                    case CARD_EXPOSURE:
                        fragment.cardExposure();
                        break;
                    case CARD_UPDATE:
                        fragment.cardUpdate();
                        break;
                    case CARD_OPEN_CAMERA:
                        fragment.onCameraOpened();
                        break;
                    case FACE_ERROR:
                        fragment.onFaceError();
                        break;
                    case FACE_LOSE:
                        fragment.onFaceLose();
                        break;
                    case FACE_MULTI:
                        fragment.onFaceMulti();
                        break;
                    case FACE_TOO_BIG:
                        fragment.onFaceTooBig();
                        break;
                    case FACE_TOO_SMALL:
                        fragment.onFaceTooSmall();
                        break;
                    case FACE_LIP_MOVE:
                        fragment.onFaceLipMove();
                        break;
                    case FACE_VIDEO_TIME:
                        fragment.onFaceVideoTime();
                        break;
                    case FACE_VIDEO_RECORD_COMPLETED:
                        fragment.onFaceVideoRecordCompleted();
                        break;
                    case FACE_VIDEO_EXTRACT:
                        fragment.onFaceAudioExtract();
                        break;
                    case FACE_VIDEO_EXTRACT_FAILED:
                        fragment.onFaceAudioExtractFailed();
                        break;
                    case FACE_VIDEO_STOP_RECORD:
                        fragment.onFaceStopRecord();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The face hooks are package-private, so only subclasses in com.lorritor.ui can override them,
     * unlike the protected card hooks.
     */
    void onFaceError() {
    }

    void onFaceLose() {
    }

    void onFaceTooSmall() {
    }

    void onFaceTooBig() {
    }

    void onFaceMulti() {
    }

    void onFaceLipMove() {
    }

    void onFaceVideoTime() {
    }

    void onFaceVideoRecordCompleted() {
    }

    void onFaceAudioExtract() {
    }

    void onFaceAudioExtractFailed() {
    }

    void onFaceStopRecord() {
    }

    protected void cardAutoFocus() {
    }

    protected void cardDetectFront() {
    }

    protected void cardDetectBack() {
    }

    protected void cardTooDark() {
    }

    protected void cardTooBright() {
    }

    protected void cardInvalid() {
    }

    protected void cardExposure() {
    }

    protected void cardUpdate() {
    }

    protected void onCameraOpened() {
    }

    /**
     * Sorts the supported sizes in place by width, widest first, and returns the first with an
     * exact 4:3 ratio, or null if none has one. Example: among 1920x1080, 1280x960 and 640x480,
     * 1920*3=5760 differs from 1080*4=4320, so 1280x960 is returned because 3840 equals 3840.
     */
    protected Camera.Size getPreviewSize(Camera.Parameters parms) {
        List<Camera.Size> sizeList = parms.getSupportedPreviewSizes();
        Collections.sort(sizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return o2.width - o1.width;
            }
        });
        Camera.Size previewSize = null;
        Iterator<Camera.Size> iterator = sizeList.iterator();
        while (iterator.hasNext()) {
            previewSize = iterator.next();
            if (previewSize.width * 3 == previewSize.height * 4) return previewSize;
        }
        return null;
    }

    /**
     * Builds a new buffer of width*height*3/2 bytes. It writes the luma bytes in reverse order,
     * then takes the chroma bytes from the end two at a time, copying each pair in its original
     * order; the result is the frame turned 180 degrees. Example for 4x2: count is 8 and the
     * output has 12 bytes; Y is data[7] down to data[0], then the pairs (data[10],data[11]) and
     * (data[8],data[9]). data must hold at least that many bytes.
     */
    protected byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int i = 0;
        int count = imageWidth * imageHeight;
        // reverse the Y plane
        for (int j = count - 1; j >= 0; j--) {
            yuv[i] = data[j];
            i++;
        }
        // reverse the interleaved chroma pairs, keeping each pair's order
        for (int j = imageWidth * imageHeight * 3 / 2 - 1; j >= count; j -= 2) {
            yuv[i++] = data[j - 1];
            yuv[i++] = data[j];
        }
        return yuv;
    }

    /**
     * In manual mode the focus and brightness scores and isScan are all 0; otherwise the live
     * frame scores are used and isScan is 1. The map is written to the log.
     */
    protected void focusAndBrightScore(boolean isFront, boolean isRecognitionSuccess, String ocrType) {
        Map<String, Object> params = new HashMap<>();
        params.put("model", Build.MODEL);
        params.put("side", isFront ? "front" : "back");
        params.put("focus_score", isManual ? 0 : frameFocusScore);
        params.put("bright_score", isManual ? 0 : frameBrightScore);
        params.put("min_focus_score", MIN_FOCUS_SCORE);
        params.put("recognition_success", isRecognitionSuccess);
        params.put("level", "2");
        params.put("sdk_version", Constants.VER_SDK);
        params.put("scanner_time", 0);
        params.put("isScan",isManual?0:1);
        params.put("ocrType",ocrType);
        ULog.e(TAG, "params " + params.toString());
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending message and runnable, so no event hook runs after
        // destruction; the callback fields are cleared as well.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        mSurfaceCallback = null;
        mPreviewCallback = null;
        ULog.w(TAG, "release and destroy ");
        super.onDestroy();
    }
}
