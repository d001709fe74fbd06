/*
 * Runs a camera liveness check inside a fragment. The front camera fills a shared NV21 frame
 * buffer, and a detection thread (run) and a smile thread (SmileRunnable) pass the newest frame to
 * the static face engine under lockObject. The check has two phases. First, clear face crops are
 * collected until CHECK_FIRST_IMAGE_COUNT is reached, keeping the highest-scoring one as the best
 * image. Then each action in livingTypeArray (blink, smile, turns, shake) must be seen, and each
 * success is marked in poses. The worker threads only post message codes to the main-thread
 * handler, which drives the tips, failure counting and step changes. After the last action, the
 * best image and the per-action frames are uploaded, a final detection request is sent, and the
 * host gets the outcome through optionBack.
 */
package com.lorritor.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritor.AsyncTaskRegistry;
import com.lorritor.AuthHttpClient;
import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.component.LivingComponent;
import com.lorritor.module.Action;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.SendFileResponse;
import com.lorritor.module.SuperBean;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;
import com.lorritor.util.Utils;
import com.lorritor.util.DebugLog;
import com.lorritor.util.DeviceUtil;
import com.lorritor.util.FVSdk;
import com.lorritor.util.PermissionTool;
import com.lorritor.util.Size;
import cordova.plugin.bakaan.tmsfmap.utils.ToastUtil;
import com.lorritor.util.ULog;
import com.lorritor.widget.CircleSurfaceView;
import com.lorritor.widget.CircleSurfaceViewOver;
import com.google.gson.Gson;
import com.garlevel.face.FaceAr;
import com.garlevel.face.FaceInfo;
import com.garlevel.face.ImageUtil;
import com.garlevel.face.LLBitmap;
import com.garlevel.face.LLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that the fragment itself is the body of the detection thread;
 * startDetThread starts that thread and run() loops while isRunning stays true.
 */
public class LivenessFragment extends BaseFragment implements Runnable {

    private static final String TAG = "LivenessFragment";

    /**
     * Sound keys for playSound. Each key loads one raw clip; an unknown key loads nothing.
     */
    private static final int media_id_start = 11;
    private static final int media_id_smile = 12;
    private static final int media_id_blink = 13;
    private static final int media_id_left = 14;
    private static final int media_id_right = 15;
    private static final int media_id_left_right = 16;
    /**
     * Handler message codes. FACE_TIMEOUT, FACE_OUT and FACE_ERROR are also used as exit reasons
     * in the arg1 of a FACE_EXIT message.
     */
    private static final int FACE_TIMEOUT = 10006;
    private static final int FACE_OUT = 10007;
    private static final int FACE_BEST = 10005;
    private static final int FACE_BEST_FAIL = 10011;
    private static final int FACE_GET_FAIL = 10012;

    private static final int FACE_ERROR = 10002;
    private static final int FACE_NEXT = 10003;
    private static final int FACE_START = 10004;
    private static final int FACE_SUCCESS = 10001;
    private static final int FACE_EXIT = 10009;

    private static final int FACE_MAX_OUT = 10014;
    private static final int FACE_MIN_OUT = 10015;
    /**
     * Per-action limit in milliseconds. While detecting, run() posts FACE_TIMEOUT once more than
     * 10000 ms have passed since actionStartTime.
     */
    private static final long TIME_OUT = 10 * 1000;
    /**
     * Face size as a share of preview height. With a 480-pixel-high preview, a faceSize above 288
     * counts as too close, and below 192 (0.4) gives the too-far hint when no best image exists.
     * These fields are public and static, so a change applies to every instance.
     */
    public static float MAX_FACE_SIZE_PERCENT = 0.6f;
    public static float MIN_FACE_SIZE_PERCENT = 0.4f;
    /**
     * Crop clarity thresholds. During the first BEST_FAILED_TIME_OUT ms, a best score of at least
     * 15 counts toward hasFirstImage, while scores from 10 up to 15 are held in
     * hasFirstNormalImage and are counted only after that window.
     */
    private static final float NORMAL_CLARITY_VALUE = 10;
    private static final float HEIGHT_CLARITY_VALUE = 15;

    /**
     * Held by initSdkOnly while it builds and initializes the engine.
     */
    private static final Object syncObject = new Object();
    /**
     * One engine shared by all instances. isFaceInitialize tells both worker loops and releaseSdk
     * whether init has finished.
     */
    private static FaceAr mSdk = null;
    private static boolean isFaceInitialize = false;

    /**
     * Public counters of action timeouts and face losses. start(), FACE_SUCCESS and a successful
     * onEndLiving set both back to 0.
     */
    public static int timeOutTimes = 0;
    public static int faceOutTimes = 0;
    /**
     * Picked in openCamera. sendBitmap decodes action frames with these dimensions.
     */
    private Size previewSize;
    private LLBitmap bestBitmap;
    /**
     * 摄像头承载类
     */
    private Camera mCamera;
    /**
     * Crop of the last best-image candidate. resetBestLiveBitmap applies it again to the oldest
     * buffered frame.
     */
    private Rect clipBestRect;
    /**
     * 摄像头承载控件
     */
    private FrameLayout layoutPreview;
    private RelativeLayout layout_agree;
    private RelativeLayout layout_agree_top;
    private LinearLayout layout_agree_top_tip;
    private TextView tvIdentifyStep;
    private TextView tvLongTimeTip;
    /**
     * 成功和失败结果图片
     */
    private ImageView iv_identify;
    private TextView tv_tip_start;
    private TextView tvStart;
    private CheckBox checkBox;
    private CheckBox checkBoxTop;
    private ImageButton ibRight;
    private WeakReference<SuperActivity> reference;
    private CircleSurfaceView surfaceView;
    private CircleSurfaceViewOver surfaceViewOver;

    private FrameLayout tipLayout;
    private TextView tv_save;

    private ImageView imageLive;
    private View maskBackground;
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Times of the previous processed frame and the previous camera frame, used to fill the
     * useTime and cameraUseTime rings.
     */
    private long timeBefore;
    private long cameraTimeBefore;
    /**
     * Still 0 when the first frame arrives with isStart set. That frame only sets this field and
     * is dropped; no later code puts it back to 0.
     */
    private long nextTime = 0;
    /**
     * Set when the camera opens. superReal sends the time elapsed since then as sdk_expend_time.
     */
    private long expendTimeStart = 0;
    /**
     * focusOnRect runs at most once per 1500 ms, counted from this value.
     */
    private long beforeAutoFocusTime = 0;
    /**
     * 权限
     */
    private boolean firstCameraFail = true;
    /**
     * Settings read from the arguments bundle. A default LivingComponent stands in when the bundle
     * has none.
     */
    private LivingComponent mLivingComponent;
    private boolean isRunning = false;
    /**
     * 页面是否处于活动状态
     */
    private boolean isActionActive = true;
    /**
     * Set when the last action succeeds. From then on surfaceCreated no longer reopens the camera,
     * and failures in onEndLiving are not counted.
     */
    private boolean isLiveSucceed = false;
    /**
     * True until showTip runs for the first time. FACE_BEST moves on to the first action only
     * while it is still true.
     */
    private boolean isFirst = true;
    private boolean isCameraOpen = false;
    /**
     * Set by start(). Until then the preview callback drops every frame, so frameIndex does not
     * move and neither worker thread processes anything.
     */
    private boolean isStart = false;
    private boolean isRestart = false;
    /**
     * Limits FACE_TIMEOUT to one per action. FACE_START clears it.
     */
    private boolean isActionTimeout = false;
    /**
     * True from FACE_START until the next FACE_ERROR. Action checks, timeouts and FACE_OUT all
     * need it.
     */
    private boolean isDetecting = false;
    /**
     * Set on a failure or timeout, and cleared by FACE_START. While it is set, no success is
     * recorded and onLoseFace posts nothing.
     */
    private boolean isRestarting = false;
    private boolean isMute;
    /**
     * Index of the current action, shared by livingTypeArray, poses and faceByteList.
     */
    private int mPosition = 0;
    /**
     * Failed attempts so far, compared against MAX_LIVE_TIMES and sent as fail_times.
     */
    private int mLiveTimes = 0;
    // failed attempts after which the step ends with op -1
    private static final int MAX_LIVE_TIMES = 3;
    /**
     * Holds the ordinal of the current action type, or one of two markers read by showLongTimeTip:
     * 10 means the long-time phase is active and 11 means nothing is pending.
     */
    private int mLiveType = 11;
    /**
     * frameIndex counts frames copied in onPreview, and threadIndex is the last value the
     * detection loop took. Both loops wait while threadIndex equals frameIndex.
     */
    private int frameIndex = 0;
    private int threadIndex = 0;
    private int cameraUseTimeIndex = 0;
    /**
     * Number of clear face crops collected. Action checks, FACE_OUT and realStartLive wait until
     * it reaches CHECK_FIRST_IMAGE_COUNT, and FACE_ERROR sets it back to 0.
     */
    private int hasFirstImage = 0;
    private int hasFirstNormalImage = 0;

    private int CHECK_FIRST_IMAGE_COUNT = 5;
    private int useTimeIndex = 0;
    /**
     * Static lock shared by all instances. It guards the frame copy in onPreview, each engine call
     * in both worker threads, and releaseSdk.
     */
    private static final Object lockObject = new Object();
    /**
     * Rings holding the last 20 intervals in ms. Their averages go to faceInfo.cameraTime and
     * frameTime. Until 20 frames have passed, the unfilled zero slots pull the average down; for
     * example, 5 intervals of 33 ms average to 8.25.
     */
    private int[] cameraUseTime = new int[20];
    private int[] useTime = new int[20];
    /**
     * One entry per ended attempt, serialized by superReal as action_history and cleared when the
     * reply arrives.
     */
    private ArrayList<Action> mActions = new ArrayList<>();
    private ArrayList<FVSdk.FVLivingType> livingTypeArray = new ArrayList<>();
    /**
     * Copy of the frame where an action succeeded, keyed by step index. onEndLiving removes it and
     * uploads it.
     */
    private Map<Integer, byte[]> faceByteList = new HashMap<>();
    /**
     * mAction collects the ordinals of the prompted actions. mActionTime collects comma-separated
     * durations in ms.
     */
    private StringBuilder mAction = new StringBuilder();
    private StringBuilder mActionTime = new StringBuilder();
    /**
     * Maps an action's face value to the filename returned by its upload. It is sent as
     * action_photo, and sendBitmap checks it to avoid uploading the same action twice.
     */
    private JSONObject jsonBitmap = new JSONObject();
    /**
     * One flag per entry of livingTypeArray, set to true once that action is seen.
     * setCustomLivingTypes rebuilds it.
     */
    private ArrayList<Boolean> poses;
    private FaceInfo faceInfo;
    private long mTimeLiveBegin;
    private String best_live_path = "";
    private long mLiveBegin;
    /**
     * A single buffer reused for every frame. onPreview overwrites it under lockObject, and the
     * worker threads read it under the same lock.
     */
    private byte[] data;
    /**
     * Up to five recent frames, with the oldest at key 0.
     */
    private SparseArray<byte[]> sparseArray = new SparseArray<>();
    /**
     * Counts frames with a face that is too big. It goes back to 0 only after reaching 15.
     */
    private int max_face_count = 0;
    /**
     * Counts frames showing more than one face. Every fifth such frame posts FACE_ERROR.
     */
    private int mutilFaceIndex;

    /**
     * Start of the current best-image search window. 0 means no window is open.
     */
    private long actionFaceStartTime;
    /**
     * Start of the current run of frames that do not qualify for the best image. It times the
     * no-best-image hints.
     */
    private long actionFaceStartRestTime = 0;
    private long actionStartTime;
    private static final long BEST_FAILED_TIME_OUT = 3000L;
    /**
     * 0 allows the start clip to load once. agreeChange(true) sets it back to 0.
     */
    private int startCount = 0;
    /**
     * Engine callbacks. onLoseFace posts FACE_OUT only while an action is being detected, the best
     * image phase is done, and no timeout or restart is pending. isRestarting is set straight
     * away, so one loss posts a single FACE_OUT until the next FACE_START.
     */
    private FaceAr.FaceChangeListener faceChangeListener = new FaceAr.FaceChangeListener() {
        @Override
        public void onDetFace(boolean success) {

        }

        @Override
        public void onLoseFace() {
            if (isStart && isDetecting && !isActionTimeout && !isRestarting) {
                if (hasFirstImage >= CHECK_FIRST_IMAGE_COUNT) {
                    isRestarting = true;
                    // 人脸检测过程中丢失人脸，通知停止
                    handler.sendEmptyMessage(FACE_OUT);
                }
            }
        }
    };

    /**
     * Ties the camera to the surface's lifetime: creating the surface closes any open camera and
     * opens a new one, and destroying it closes the camera.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (isLiveSucceed) {
                return;
            }
            holder.setKeepScreenOn(true);
            releaseCamera();
            ULog.i(TAG, "surfaceCreated ");
            openCamera(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            ULog.i(TAG, "surfaceDestroyed ");
            releaseCamera();
        }
    };


    /**
     * Per-frame camera callback. It does nothing before start(), and it logs exceptions from
     * onPreview so that one bad frame does not end the callback.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            ULog.e(TAG, "isStart:" + isStart);
            if (!isStart) {
                return;
            }
            if (nextTime == 0) {
                nextTime = System.currentTimeMillis() + BEST_FAILED_TIME_OUT;

                return;
            }
            try {
                if (isRestart) {
                    isRestart = false;
                }
                onPreview(data);
            } catch (Exception e) {
                DebugLog.e("onPreviewFrame：ERROR ");
                e.printStackTrace();
            }

            // Runs on every frame so the long-action timer advances even when a frame is not
            // processed.
            showLongTimeTip();


        }
    };


    private int mLastSoundId;

    /**
     * Created on the main thread, so every message runs there. It is the only path from the worker
     * threads to the UI and the step logic. onDestroy sets it to null, which is why the loops
     * check it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case FACE_MIN_OUT:
                    ToastUtil.show(getActivity(), getStringSafely(R.string.super_live_too_fast_camera));
                    break;
                case FACE_MAX_OUT:
                    showDistanceTip(getStringSafely(R.string.super_live_too_close_camera));
                    break;
                case FACE_NEXT:
                    // Ignores the message when mPosition has gone past the action list, for
                    // example after the last step.
                    if (mPosition <= livingTypeArray.size() - 1) {
                        actionStartTime = System.currentTimeMillis();
                        // Starts the per-action clock at the prompt, so the 10 s timeout measures
                        // from when the user is told what to do.
                        playActionTips(livingTypeArray.get(mPosition));
                        actionStartTime = System.currentTimeMillis();
                    }
                    break;
                case FACE_START:
                    // Opens detection for the current action. Removing FACE_GET_FAIL and
                    // FACE_MIN_OUT stops the hints from the search phase.
                    handler.removeMessages(FACE_GET_FAIL);
                    handler.removeMessages(FACE_MIN_OUT);
                    isDetecting = true;
                    isRestarting = false;
                    isActionTimeout = false;
                    break;
                case FACE_BEST:
                    handler.removeMessages(FACE_GET_FAIL);
                    handler.removeMessages(FACE_MIN_OUT);
                    // Posted by the detection loop when enough clear images are in, by the close
                    // of the search window, and by realStartLive. It starts the first action only
                    // while no tip has been shown yet.
                    if (isFirst) {
                        try {
                            LogEngine.addLiveLog(LogBeanFactory.getBodyBean("startLive", LogEnum.LogLevel.I, "score", "" + bestBitmap.score), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(FACE_NEXT);
                    }
                    break;
                case FACE_OUT:
                    // Becomes FACE_ERROR with arg1 3, so FACE_ERROR can record the failure type
                    // and pick the exit reason.
                    faceOutTimes++;

                    Message lostFaceError = handler.obtainMessage(FACE_ERROR);
                    lostFaceError.arg1 = 3;
                    handler.sendMessage(lostFaceError);
                    break;
                case FACE_TIMEOUT:
                    // Becomes FACE_ERROR with arg1 2, and the timeout toast is shown as well.
                    timeOutTimes++;

                    Message timeoutError = handler.obtainMessage(FACE_ERROR);
                    timeoutError.arg1 = 2;
                    handler.sendMessage(timeoutError);
                    ToastUtil.showToast(getHostActivity(), getStringSafely(R.string.super_live_action_timeout), 0);

                    break;
                case FACE_ERROR:
                    // A failure counts only while detecting. Clearing isDetecting turns later
                    // FACE_ERROR messages for the same step into no-ops until FACE_START. An arg1
                    // of 0 (sendEmptyMessage, for example several faces or engine type -1) is
                    // reported as failType 1.
                    stopPlay();
                    if (isDetecting) {
                        isDetecting = false;
                        isRestarting = true;
                        hasFirstImage = 0;
                        int arg1 = msg.arg1;
                        // Reads the action type before onEndLiving sets mPosition back to 0.
                        FVSdk.FVLivingType type = livingTypeArray.get(mPosition);
                        boolean success = false;
                        onEndLiving(type, success, arg1 == 0 ? 1 : arg1);
                        // When failures reach MAX_LIVE_TIMES, the check exits; otherwise it
                        // restarts at step 0 after 1 s. For example, a third failure with arg1 3
                        // exits with arg1 FACE_OUT, and one with arg1 0 exits with FACE_ERROR.
                        if (mLiveTimes >= MAX_LIVE_TIMES) {
                            Message exit = handler.obtainMessage(FACE_EXIT);
                            exit.arg1 = arg1 == 3 ? FACE_OUT : (arg1 == 2 ? FACE_TIMEOUT : FACE_ERROR);
                            handler.sendMessage(exit);
                        } else {
                            handler.sendEmptyMessageDelayed(FACE_NEXT, 1000);
                        }
                    }
                    // Shows the message the detection loop last wrote into faceInfo, for example
                    // the several-faces text.
                    ULog.i(TAG, "error message " + faceInfo.errorString);
                    if (!TextUtils.isEmpty(faceInfo.errorString)) {
                        ToastUtil.showToast(getHostActivity(), faceInfo.errorString, 0);
                    }
                    break;
                case FACE_SUCCESS:
                    faceOutTimes = 0;
                    timeOutTimes = 0;
                    // Ends the current step as a success with failType 0. The size test skips this
                    // when mPosition is past the list.
                    if (livingTypeArray != null && livingTypeArray.size() > mPosition) {
                        onEndLiving(livingTypeArray.get(mPosition), true, 0);
                    }
                    break;

                case FACE_BEST_FAIL:
                    ToastUtil.showToast(getHostActivity(), getStringSafely(R.string.super_live_blurry_face), 0);
                    LogEngine.addLiveLog(LogBeanFactory.getBodyBean("face_best_fail", LogEnum.LogLevel.E, "msg", "fail"), 1);
                    break;
                case FACE_GET_FAIL:

                    if (isActionActive) {
                        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("face_get_fail", LogEnum.LogLevel.E, "msg", "fail"), 1);


                        ToastUtil.showToast(getHostActivity(), getStringSafely(R.string.super_live_no_face), 0);
                    }

                    handler.sendEmptyMessageDelayed(FACE_GET_FAIL, 5000);
                    break;
                case FACE_EXIT:
                    handler.removeMessages(FACE_GET_FAIL);
                    // arg1 carries the exit reason. A response is built only for the three known
                    // codes, and only a non-null response ends the flow. onFail gets a
                    // LIVE_TIME_OUT response, while the log records the ret_code of the response
                    // built for the reason.
                    handler.removeMessages(FACE_MIN_OUT);
                    BaseResponse response = null;
                    int code = msg.arg1;
                    switch (code) {
                        case FACE_TIMEOUT:
                            response = new BaseResponse(BaseResponse.ResponseError.LIVE_TIME_OUT);
                            break;
                        case FACE_OUT:
                            response = new BaseResponse(BaseResponse.ResponseError.LIVE_FACE_OUT);
                            break;
                        case FACE_ERROR:
                            response = new BaseResponse(BaseResponse.ResponseError.LIVE_OVER_TIMES);
                            break;
                        default:
                            break;
                    }
                    if (response != null) {
                        onFail(new BaseResponse(BaseResponse.ResponseError.LIVE_TIME_OUT).toJson());
                        LogEngine.addLiveLog(LogBeanFactory
                                .getBodyBean("liveException", LogEnum.LogLevel.E, "msg", "face_exit", "ret_code", response.getRet_code()), 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initMedia(activity);
        reference = new WeakReference<>(mHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.udcredit_fragment_live, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initComponent must run before initLayout, because initListener reads mLivingComponent.
        super.onViewCreated(view, savedInstanceState);
        initComponent();
        initLayout(view);
    }

    private OnLoadCompleteImpl onLoadComplete;
    private SoundPool mSoundPool;

    /**
     * SoundPool with at most 6 streams on the ring stream. Clips play when loading completes,
     * through OnLoadCompleteImpl, not from playSound.
     */
    private void initMedia(Activity activity) {
        onLoadComplete = new OnLoadCompleteImpl(this);
        mSoundPool = new SoundPool(6, AudioManager.STREAM_RING, 5);
        mSoundPool.setOnLoadCompleteListener(onLoadComplete);
    }

    private boolean mIsStarted;

    @Override
    public void onResume() {
        super.onResume();
        // Turns the no-face hint in FACE_GET_FAIL back on.
        isActionActive = true;

        surfaceView.getHolder().addCallback(callback);
        // onPause ends the smile thread while the detection thread goes on: it starts again here.
        if (isRunning && !isSmileRunning) {
            startSmileDetect();
        }
        if (!mIsStarted) {
            mIsStarted = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While this is false the no-face toast is not shown. stopPlay cuts off the prompt that is
        // playing.
        isActionActive = false;
        isSmileRunning = false;
        ULog.e(TAG, "onPause");
        stopPlay();
    }

    /**
     * Stops the last stream started by OnLoadCompleteImpl. An id of 0 means nothing has played
     * yet.
     */
    private void stopPlay() {
        try {
            if (mSoundPool != null && mLastSoundId != 0) {
                mSoundPool.stop(mLastSoundId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Both loops are stopped first. releaseSdk then takes lockObject, so an engine call
        // already in progress finishes before release. The camera, bitmap and sounds are freed
        // next, and the handler's queue is emptied last.
        super.onDestroy();
        isSmileRunning = false;
        isRunning = false;
        ULog.e(TAG, "onDestroy:");
        isStart = false;
        ToastUtil.cancel();
        LLog.clearLogCache();
        releaseSdk();
        releaseCamera();

        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("originalPixel", LogEnum.LogLevel.I, "size", mPreviewWidth + "x" + mPreviewHeight), 1);
        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("closed", LogEnum.LogLevel.W, "msg", "closed"), 1);
        faceByteList.clear();
        // The bitmap is recycled and dropped only when it exists, so an LLBitmap without a bitmap
        // is left in place.
        if (bestBitmap != null && bestBitmap.bitmap != null) {
            bestBitmap.bitmap.recycle();
            bestBitmap.bitmap = null;
            bestBitmap = null;
        }
        if (mSoundPool != null) {
            stopPlay();
            mSoundPool.release();
            mSoundPool = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);//清空消息队列
            handler = null;
        }
        onLoadComplete = null;
    }


    /**
     * Puts the settings into the arguments bundle under the key component, where initComponent
     * reads them back.
     */
    public static LivenessFragment newInstance(LivingComponent component) {
        LivenessFragment liveFragment = new LivenessFragment();
        Bundle args = new Bundle();
        args.putParcelable("component", component);
        liveFragment.setArguments(args);
        return liveFragment;
    }

    private void initComponent() {
        mLivingComponent = getArguments().getParcelable("component");
        if (mLivingComponent == null) {
            mLivingComponent = new LivingComponent();
        }
    }

    private void initLayout(final View view) {
        // Looks up every view, then sets up the agreement state. If the host wants the agreement,
        // agreeChange(false) masks the preview; otherwise agreeChange(true), with hideAgree set,
        // starts the check at once.
        imageLive = (ImageView) view.findViewById(R.id.udcredit_image_live);
        layout_agree_top = (RelativeLayout) view.findViewById(R.id.udcredit_agree_layout_top_live);
        layout_agree_top_tip = (LinearLayout) view.findViewById(R.id.udcredit_agree_layout_top_tip);
        checkBoxTop = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box_top);
        tvStart = (TextView) view.findViewById(R.id.udcredit_tv_start_live);
        tv_tip_start = (TextView) view.findViewById(R.id.udcredit_tv_tip_start_live);
        tvLongTimeTip = (TextView) view.findViewById(R.id.udcredit_tv_tip_long_live);
        checkBox = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box);
        tv_save = (TextView) view.findViewById(R.id.udcredit_tv_save_live);
        surfaceView = (CircleSurfaceView) view.findViewById(R.id.udcredit_surfaceView_live);
        surfaceViewOver = (CircleSurfaceViewOver) view.findViewById(R.id.udcredit_surfaceViewOver_live);
        tipLayout = (FrameLayout) view.findViewById(R.id.udcredit_layout_tip_live);
        tvIdentifyStep = (TextView) view.findViewById(R.id.udcredit_tv_identify_live);
        iv_identify = (ImageView) view.findViewById(R.id.udcredit_image_identify_live);
        maskBackground = view.findViewById(R.id.udcredit_mask_live);
        layoutPreview = (FrameLayout) view.findViewById(R.id.udcredit_live_layout_surface);

        layout_agree = (RelativeLayout) view.findViewById(R.id.udcredit_agree_layout);
        ibRight = (ImageButton) view.findViewById(R.id.udcredit_toolbar_ib_right);
        ibRight.setImageResource(R.drawable.udcredit_voice_enable);
        // Registers the surface callback, so surfaceCreated opens the camera once the surface
        // exists.
        surfaceView.getHolder().addCallback(callback);

        surfaceViewOver.setAnimatorDuration(600);

        initTitle(view, getStringSafely(R.string.live_title));


        view.findViewById(R.id.udcredit_top_layout_live).setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets((view.findViewById(R.id.udcredit_top_layout_live)));

        maskBackground.setBackgroundResource(R.drawable.udcredit_shape_mask_background);

        tipLayout.setVisibility(View.VISIBLE);
        tvIdentifyStep.setText(getStringSafely(R.string.super_prepare_live));

        tv_tip_start.setVisibility(View.VISIBLE);


        showAgree(view, true, false);
        if (getHostActivity().isShowAgree()) {
            layout_agree_top.setVisibility(View.VISIBLE);
            agreeChange(false);
        } else {
            // Sets the inherited hideAgree field and passes true in the same expression.
            agreeChange(hideAgree = true);
        }

        initListener();
    }

    private void initListener() {

        // The start button begins hidden. A click still calls start() if the button is shown
        // later.
        tvStart.setVisibility(View.GONE);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                start();

            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
            }

        });
        // The voice toggle is shown only when the settings enable voice. A click flips isMute,
        // swaps the icon, and stops the playing stream when muting.
        boolean openVolume = mLivingComponent.isOpenLivenessVoice;
        ibRight.setVisibility(openVolume ? View.VISIBLE : View.GONE);
        ibRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isMute = !isMute;
                ibRight.setImageResource(isMute ? R.drawable.udcredit_voice_disable : R.drawable.udcredit_voice_enable);
                if (mSoundPool != null) {
                    if (isMute && mLastSoundId != 0) {

                        stopPlay();
                    }
                }

            }
        });
    }

    /**
     * Asks the engine to write its video to external storage, in a folder named by date, with a
     * file name built from the current time plus _ll_live. It does nothing when no engine exists.
     */
    private void saveVideo() {
        if (mSdk == null) {
            android.util.Log.w(TAG, "onClick: sdk is not init");
            return;
        }
        String style = "yyyyMMdd HHmmss";
        CharSequence time = DateFormat.format(style, new Date());
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LLface/" + DateFormat.format("yyyy-MM-dd", new Date()).toString();
        File f = new File(path);
        if (!f.exists()) {
            boolean mkdirs = f.mkdirs();
            android.util.Log.i(TAG, "onClick: mkdirs " + mkdirs);
        }
        String file = path + "/" + time + "_ll_live";
        mSdk.saveVideo(file);
        ToastUtil.show(getActivity(), "save success");
    }

    /**
     * 开始活体
     */
    private void start() {
        //重新开始时重置超时与丢失人脸次数
        faceOutTimes = 0;
        timeOutTimes = 0;
        // Hides the start prompt, button and mask. Setting isStart below lets the preview callback
        // pass frames on from now.
        tv_tip_start.setVisibility(View.GONE);
        tvStart.setVisibility(View.GONE);
        maskBackground.setVisibility(View.GONE);
        // 记录开始时间
        mLiveBegin = System.currentTimeMillis();
        // Both clocks start now: the 3 s best-image window and the 10 s action timeout.
        actionStartTime = System.currentTimeMillis();
        actionFaceStartTime = System.currentTimeMillis();
        isStart = true;
        hideAgreeLayout(2);
        // If enough clear images are already collected, the first action starts straight away.
        realStartLive();
        // Records the agreement time only when the host had no agreement at start-up.
        if (!getHostActivity().isInitAgree) {
            agreeCurrentTime = System.currentTimeMillis();
        }
        stopPlay();
        getHostActivity().setShowAgree(false);
    }

    /**
     * 启动人脸检测线程
     */
    private void startDetThread() {
        // Starts a thread only when isRunning is false, so opening the camera again does not add a
        // second detection loop while the first one is running.
        if (!isRunning) {
            isRunning = true;
            Thread detThread = new Thread(this);
            detThread.setName("NativeFaceThread");
            detThread.start();
        }
    }

    @Override
    public void onPermissionSucceed() {
        openCamera(surfaceView.getHolder());
        onResume();
    }

    /**
     * 初始化SDK(含mSdk=null操作)
     */
    private void initSdkOnly() {
        // Drops any earlier engine first, because each camera open builds a new one. If init
        // throws, it runs a GC and tries once more. A second failure goes up to the catch in
        // openCamera.
        releaseSdk();
        synchronized (syncObject) {
            long start = System.currentTimeMillis();
            mSdk = new FaceAr();
            try {
                mSdk.init(getHostActivity(), faceChangeListener, createClipRect());
                isFaceInitialize = true;
            } catch (Exception e) {
                Runtime.getRuntime().gc();
                mSdk.init(getHostActivity(), faceChangeListener, createClipRect());
                isFaceInitialize = true;
            }
            ULog.i(TAG, "init model time " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Limits detection to the middle two thirds of the surface height, scaled by previewWidth /
     * surfaceHeight. Example: preview width 640, surface 900x1200. The ratio is 0.533, and integer
     * division gives 1200/6 = 200, so the rect is (0, 106, 480, 533).
     */
    private Rect createClipRect() {
        ULog.i(TAG, " clip rect surface width " + surfaceWidth + " surface height " + surfaceHeight);
        ULog.i(TAG, " clip rect previewSize width " + mPreviewWidth + " previewSize height " + mPreviewHeight);
        double previewWidth = mPreviewWidth * 1.0;
        double length = surfaceHeight * 1.0;
        double ratio = previewWidth / (length);
        // 检测范围小一些,减少不必要的图片接收
        Rect clipRect = new Rect(0, (int) (ratio * (surfaceHeight / 6)), (int) ((surfaceWidth) * ratio), (int) ((surfaceHeight * 5 / 6) * ratio));
        ULog.i(TAG, " clip rect " + clipRect.toString());
        return clipRect;
    }

    /**
     * Order matters: engine first, then the best-image path, then a new action list with fresh
     * poses, then the start log.
     */
    private void initSdk() {
        initSdkOnly();
        initBestLivePath();
        setCustomLivingTypes();
        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1);
    }

    /**
     * 初始化本地保存最佳照片路径
     */
    private void initBestLivePath() {
        // Builds the path files/live/best_live.png under the app's files directory and creates the
        // folder if needed. The detection loop saves the best image there once enough clear crops
        // are in.
        String live_path = getActivity().getFilesDir().getAbsolutePath() + "/live";
        File file = new File(live_path);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            ULog.i(TAG, "file dir mkdirs " + mkdirs);
        }
        best_live_path = file.getAbsolutePath() + "/best_live.png";
    }

    /**
     * 提示并开始当前动作
     */
    private void playActionTips(FVSdk.FVLivingType livingType) {
        // Skipped when the fragment is detached. Otherwise it records the type and start time,
        // shows the prompt and sound, posts FACE_START to open detection, and finally tells the
        // engine which action to look for through setType.
        if (!isAdded()) {
            return;
        }
        mLiveType = livingType.ordinal();
        mTimeLiveBegin = System.currentTimeMillis();
        iv_identify.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        // Adds the ordinal of each prompted action, restarts included.
        mAction.append(livingType.ordinal());
        if (livingType == FVSdk.FVLivingType.FVLivingBlink) {
            showTip(getStringSafely(R.string.super_face_blink));
            playSound(media_id_blink);
        } else if (livingType == FVSdk.FVLivingType.FVLivingSmile) {
            showTip(getStringSafely(R.string.super_face_smile));
            playSound(media_id_smile);
        } else if (livingType == FVSdk.FVLivingType.FVLivingShake) {
            showTip(getStringSafely(R.string.super_shake));
            playSound(media_id_left_right);
        } else if (livingType == FVSdk.FVLivingType.FVLivingFaceToLeft) {
            playSound(media_id_left);
            showTip(getStringSafely(R.string.super_face_left), ActivityCompat.getDrawable(getHostActivity(), R.drawable.udcredit_ic_live_left), null);
        } else if (livingType == FVSdk.FVLivingType.FVLivingFaceToRight) {
            playSound(media_id_right);
            showTip(getStringSafely(R.string.super_face_right), null, ActivityCompat.getDrawable(getHostActivity(), R.drawable.udcredit_ic_live_right));
        }
        handler.sendEmptyMessage(FACE_START);
        if (mSdk != null) {
            mSdk.setType(livingType.valueOf());
        }
    }

    /**
     * Shows at most one arrow: left wins if both are given, and giving neither clears the earlier
     * arrow. setBounds is needed because setCompoundDrawables draws with the drawables' own
     * bounds.
     */
    private void showTip(String tip, Drawable left, Drawable right) {
        if (isFirst) {
            isFirst = false;
            tipLayout.setVisibility(View.VISIBLE);
        }
        if (left != null) {
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
            tvIdentifyStep.setCompoundDrawables(left, null, null, null);
        } else if (right != null) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
            tvIdentifyStep.setCompoundDrawables(null, null, right, null);
        } else {
            tvIdentifyStep.setCompoundDrawables(null, null, null, null);
        }
        tvIdentifyStep.setText(tip);
    }

    private void showTip(String tip) {
        showTip(tip, null, null);
    }

    /**
     * Builds livingTypeArray in the order the user will see it, plus a poses list of the same
     * length filled with false. It has three cases: a custom list with a count, a single blink, or
     * the default of blink plus two of left, right and smile.
     */
    private void setCustomLivingTypes() {
        /**
         * 若使用自定义设置，则按用户的设置进行排列组合
         */
        if (mLivingComponent != null && mLivingComponent.getLivingTypeArray() != null && mLivingComponent.getLivingCount() > 0) {
            livingTypeArray.clear();
            // Works on a clone, so the removals below leave the component's own list unchanged.
            ArrayList<FVSdk.FVLivingType> list = (ArrayList<FVSdk.FVLivingType>) mLivingComponent.getLivingTypeArray().clone();
            //先检测是否有眨眼，若有，则必定加入眨眼
            if (list.contains(FVSdk.FVLivingType.FVLivingBlink)) {
                livingTypeArray.add(FVSdk.FVLivingType.FVLivingBlink);
                list.remove(FVSdk.FVLivingType.FVLivingBlink);
                // With a blink present, the loop runs count-1 times; for example, a count of 3
                // gives blink plus two others. Each pick takes index (random 0..99) % size from
                // the remaining list and removes it, so no action repeats.
                for (int i = mLivingComponent.getLivingCount() - 1; i > 0; i--) {
                    int index = (int) (Math.random() * 100) % list.size();
                    livingTypeArray.add(list.remove(index));
                }
            } //随机添加其他动作
            else {
                for (int i = mLivingComponent.getLivingCount(); i > 0; i--) {
                    int index = (int) (Math.random() * 100) % list.size();
                    livingTypeArray.add(list.remove(index));
                }
            }
            // Shuffling means the blink added first does not always come first.
            Collections.shuffle(livingTypeArray);
        } else if (mLivingComponent != null && mLivingComponent.isSingle()) {
            livingTypeArray.clear();
            livingTypeArray.add(FVSdk.FVLivingType.FVLivingBlink);
        } else {
            // 眨眼加两个随机动作，不含摇头
            List<FVSdk.FVLivingType> livingTypes = new ArrayList<>(5);
            Random random = new Random();
            livingTypeArray.clear();
            livingTypeArray.add(FVSdk.FVLivingType.FVLivingBlink);
            livingTypes.add(FVSdk.FVLivingType.FVLivingFaceToLeft);
            livingTypes.add(FVSdk.FVLivingType.FVLivingFaceToRight);
            livingTypes.add(FVSdk.FVLivingType.FVLivingSmile);
            // random.nextInt(3) removes one of the three, then nextInt(2) picks one of the two
            // left, so the two extra actions always differ. Example: 1 then 0 gives FaceToRight
            // and FaceToLeft.
            int randNum = random.nextInt(3);
            livingTypeArray.add(livingTypes.remove(randNum));
            randNum = random.nextInt(2);
            livingTypeArray.add(livingTypes.get(randNum));

            Collections.shuffle(livingTypeArray);
        }

        // poses gets one false flag per action, so the index checks in the loops line up with
        // livingTypeArray.
        int size = livingTypeArray.size();
        poses = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            poses.add(false);
        }
    }

    private void realStartLive() {
        // Posts FACE_BEST only if enough clear images were collected before start; otherwise the
        // detection loop posts it later.
        if (hasFirstImage >= CHECK_FIRST_IMAGE_COUNT) {
            handler.sendEmptyMessage(FACE_BEST);
        }
    }

    /**
     * 释放Camera资源
     */
    private void releaseCamera() {
        // The preview callback is removed before stopping, so no frame arrives after release.
        // mCamera is set to null in finally even if release throws, so the next openCamera opens a
        // new camera.
        isCameraOpen = false;
        try {
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCamera = null;
        }
    }

    private void setStep(int step) {
        // -1 means starting over: position 0, any pending FACE_NEXT dropped, and a new random
        // action list with cleared poses. Any other value only sets the position.
        mPosition = step;
        if (mPosition == -1) {
            mPosition = 0;
            handler.removeMessages(FACE_NEXT);
            setCustomLivingTypes();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void openCamera(SurfaceHolder holder) {
        // Returns while permissions are still being requested, or when a camera is already open.
        // It opens the first front camera, else camera 0, checks access with isHasPermission, fits
        // the surface to the preview, starts the preview, builds the engine and the action list,
        // then hooks up frames and the detection thread. On failure, the first time shows a
        // permission dialog and later times end with AUTHORITY_FAILD.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (PermissionTool.requestPermission(getHostActivity(), permissions, PERMISSION_REQUEST_CODE)) {
            return;
        }
        if (isCameraOpen) {
            return;
        }
        if (mCamera != null) {
            return;
        }
        try {

            int cameraCount = 0;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            cameraCount = Camera.getNumberOfCameras();
            for (int camIIdx = 0; camIIdx < cameraCount; camIIdx++) {
                Camera.getCameraInfo(camIIdx, cameraInfo);
                // 优先使用前置摄像头
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCamera = Camera.open(camIIdx);
                    break;
                }
            }
            //如果没有前置摄像头，开启后置
            if (mCamera == null) {
                mCamera = Camera.open(0);
                // The back-camera path uses the sensor orientation as is. The front path below
                // uses 360 minus it, so for example 270 becomes 90.
                mCamera.setDisplayOrientation(cameraInfo.orientation);
                if (mCamera == null || !isHasPermission(mCamera)) {
                    mCamera = null;
                    throw new Exception("no camera");
                }
            } else if (mCamera != null && isHasPermission(mCamera)) {
                mCamera.setDisplayOrientation(360 - cameraInfo.orientation);
            } else {
                mCamera = null;
                throw new Exception("no camera");
            }
            mCamera.setPreviewDisplay(holder);
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> supportedPreviewSizes =
                    parameters.getSupportedPreviewSizes();

            // Sorts by width, smallest first, so the loop below finds the narrowest size that
            // qualifies.
            Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size o1, Camera.Size o2) {
                    return o1.width - o2.width;
                }
            });

            // 选取宽度不小于640的4:3预览尺寸
            for (Camera.Size size : supportedPreviewSizes) {
                if (size.width < 640) {
                    continue;
                }
                // Integer test for exactly 4:3: for 640x480, 640*3 = 1920 = 480*4. When nothing
                // matches, the camera's current preview size is used.
                if (size.width * 3 == size.height * 4) {
                    previewSize = new Size(size.width, size.height);
                    break;
                }
            }
            if (previewSize == null) {
                Camera.Size tmp = parameters.getPreviewSize();
                previewSize = new Size(tmp.width, tmp.height);
            }
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

            // Fits the surface to the preview shape. With a 640x480 preview the ratio is 0.75. For
            // a 1080x1920 view, viewRatio is 0.5625, so the else branch sets height = 1080*640/480
            // = 1440. For a 1080x1080 view the ratio wins, so width = 1080*0.75 = 810.
            double previewHeight = previewSize.height * 1.0;
            double previewWidth = previewSize.width * 1.0;
            double ratio = previewHeight / previewWidth;
            double viewWidth = surfaceView.getWidth() * 1.0;
            double viewHeight = surfaceView.getHeight() * 1.0;
            double viewRatio = viewWidth / viewHeight;
            if (ratio > viewRatio) {

                double height = surfaceView.getHeight() * 1.0;
                double sizeHeight = previewSize.height * 1.0;
                double sizeWidth = previewSize.width * 1.0;
                double ratio1 = sizeHeight / sizeWidth;
                params.width = (int) (height * ratio1);
            } else {
                double width = surfaceView.getWidth() * 1.0;
                double sizeWidth = previewSize.width * 1.0;
                double sizeHeight = previewSize.height * 1.0;
                double ratio1 = sizeWidth / sizeHeight;
                params.height = (int) (width * ratio1);
            }
            // These values must be set before initSdk, because createClipRect reads them. A
            // dimension that was not changed keeps whatever the layout params held.
            surfaceHeight = params.height;
            surfaceWidth = params.width;
            surfaceView.setLayoutParams(params);
            int[] circleLocation = new int[2];
            surfaceViewOver.getLocationOnScreen(circleLocation);
            ULog.i(TAG, "y " + circleLocation[1]);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // Places the agreement layout under the circle overlay: the overlay's screen y, plus
            // its height, plus half the height of layout_agree.
            layoutParams.topMargin = circleLocation[1] + surfaceViewOver.getHeight() + layout_agree.getHeight() / 2;
            layout_agree_top.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams previewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            previewLp.topMargin = (int) mHost.getResources().getDimension(R.dimen.margin_50);
            layoutPreview.setLayoutParams(previewLp);

            // If these settings are rejected, the exception is only printed and the preview starts
            // with the camera's defaults.
            try {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPreviewFormat(ImageFormat.NV21);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The engine is built after the preview starts, once the surface sizes are known.
            // Frames are hooked up after that, and the detection thread last.
            mCamera.startPreview();
            isCameraOpen = true;
            initSdk();
            mCamera.setPreviewCallback(previewCallback);
            startDetThread();
            disagree(checkBox);
            ULog.e(TAG, "isInitAgree: "+getHostActivity().isInitAgree);
            // The start clip plays at camera open only when the host had no agreement at start-up.
            if (!getHostActivity().isInitAgree) {
                playSound(media_id_start);
            }
            expendTimeStart = new Date().getTime();

        } catch (Exception e) {
            e.printStackTrace();
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            LogEngine.addLiveLog(LogBeanFactory.getBodyBean("cameraError",
                    LogEnum.LogLevel.I, "msg", e.getMessage(), "isFirst", String.valueOf(firstCameraFail)), 1);

            // The first failure asks for the camera permission again. A second failure closes the
            // flow with code -1.
            if (firstCameraFail) {
                firstCameraFail = false;
                showPermissionDeniedDialog(Manifest.permission.CAMERA);
            } else {

                BaseResponse error = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                getHostActivity().optionBack(-1, error.toJson());
            }
        }
    }

    /**
     * 相机每帧的回调 获取图片后放入线程
     */
    private void onPreview(byte[] data) {
        /////////////////////// 计算摄象头出图时间间隔  /////////////////////////
        long start = System.currentTimeMillis();
        // Ring slot is index % 20, so the 21st frame overwrites slot 0. The average is taken over
        // all 20 slots.
        cameraUseTime[cameraUseTimeIndex % cameraUseTime.length] = (int) (start - cameraTimeBefore);
        cameraTimeBefore = start;
        cameraUseTimeIndex++;
        int cameraTime = 0;
        for (int i = 0; i < cameraUseTime.length; i++) {
            cameraTime += cameraUseTime[i];
        }
        // Created here on the first frame. The detection loop touches faceInfo only after
        // frameIndex has moved, which happens below, so it already exists by then.
        if (faceInfo == null) {
            faceInfo = new FaceInfo();
        }
        faceInfo.cameraTime = cameraTime * 1.0f / cameraUseTime.length;

        // Both counters restart together, so threadIndex < frameIndex still means a frame is
        // waiting.
        if (frameIndex == Integer.MAX_VALUE) {
            threadIndex = 0;
            frameIndex = 0;
        }
        // Allocated once, with the length of the first frame. Later frames are copied in over it.
        if (this.data == null) {
            this.data = new byte[data.length];
        }
        // The copy and the counter step happen under lockObject, so a worker that holds the lock
        // never sees a half-written frame.
        synchronized (lockObject) {
            frameIndex++;
            System.arraycopy(data, 0, this.data, 0, data.length);
            copyPreViewData(data);
        }
    }

    /**
     * Keeps the last five frames. The first five fill keys 0..4; after that, each entry moves down
     * one key and the new frame goes to key 4, so key 0 is always the oldest. It stores the array
     * reference it is given.
     */
    private void copyPreViewData(byte[] data) {
        if (sparseArray.size() < 5) {
            sparseArray.put(sparseArray.size(), data);
        } else {
            for (int i = 0; i < sparseArray.size(); i++) {
                if (i < sparseArray.size() - 1) {
                    sparseArray.put(i, sparseArray.get(i + 1));
                } else {
                    sparseArray.put(i, data);
                }
            }
        }
    }

    @Override
    public void run() {
        // Starts the smile loop, then spins. When a new frame exists and the engine is ready, it
        // runs faceDet on the latest frame under lockObject and turns the result into handler
        // messages; otherwise it sleeps 5 ms. It returns at once if the engine is gone.
        startSmileDetect();
        while (isRunning) {
            // 1、检验当前有没有帧图像，如果有运行至2，没有 睡眠5毫秒
            boolean validFrame = false;
            if ((threadIndex < frameIndex) && (data != null) && isFaceInitialize) {
                // 2、统计检测帧时间间隔
                long start = System.currentTimeMillis();
                useTime[useTimeIndex % useTime.length] = (int) (start - timeBefore);
                timeBefore = start;
                useTimeIndex++;
                int frameTime = 0;
                for (int i = 0; i < useTime.length; i++) {
                    frameTime += useTime[i];
                }
                faceInfo.frameTime = frameTime * 1.0f / useTime.length;
                // Jumps to the newest frame, so frames that arrived in between are skipped, not
                // queued.
                threadIndex = frameIndex;
                validFrame = true;
            }
            if (validFrame) {

                synchronized (lockObject) {
                    if (mSdk == null) {
                        return;
                    }

                    // Asks the engine for best-frame work only during an action, after the
                    // first-image phase.
                    boolean needBest = isStart && isDetecting && hasFirstImage >= CHECK_FIRST_IMAGE_COUNT;
                    /**
                     * 人脸检测
                     */
                    int type = mSdk.faceDet(data, mPreviewWidth, mPreviewHeight, faceInfo, needBest);
                    // Face box inset by 10 px for focusing. For example, faceX 200, faceY 150 and
                    // faceSize 240 give (210, 160, 430, 380).
                    Rect rect = new Rect(faceInfo.faceX + 10, faceInfo.faceY + 10, (faceInfo.faceX + faceInfo.faceSize) - 10, (faceInfo.faceY + faceInfo.faceSize) - 10);
                    /**
                     * 自动对焦
                     */
                    focusOnRect(rect);
                    /**
                     * 人脸检测信息
                     */
                    faceInfo.errorString = "";
                    /**
                     * 1、是否是多张人脸
                     */
                    if (faceInfo.faceCount > 1) {
                        ULog.i(TAG, "detect multi face");
                        faceInfo.errorString = getStringSafely(R.string.super_live_max_faces);
                        // Every fifth frame with several faces posts FACE_ERROR with arg1 0, and
                        // the count starts again.
                        mutilFaceIndex++;
                        if (mutilFaceIndex == 5) {
                            mutilFaceIndex = 0;
                            handler.sendEmptyMessage(FACE_ERROR);
                        }
                    } else {
                        /**
                         * 2、若人脸过大 若连续出现n次 则提示
                         * 人脸大小 人脸宽度/图像短边
                         * 最大失败次数为15次
                         */
                        if (faceInfo.hasFace && ((faceInfo.faceSize / (mPreviewHeight * 1.0f)) > MAX_FACE_SIZE_PERCENT)) {
                            // Example: preview height 480 and faceSize 300 give 0.625 > 0.6. After
                            // 15 such frames, not necessarily in a row, FACE_MAX_OUT shows the
                            // too-close tip.
                            max_face_count++;
                            if (max_face_count >= 15) {
                                handler.sendEmptyMessage(FACE_MAX_OUT);
                                max_face_count = 0;
                            }
                        }
                        // 活体开始时的初始化
                        /**
                         * 3、判断离摄像头远近 活体开始人脸检测及识别 传入最佳图片（寻找清晰度最佳的点）
                         * 寻址成功则存入最佳矩阵图片
                         */
                        if (hasFirstImage < CHECK_FIRST_IMAGE_COUNT && frameIndex > 5 && faceInfo.hasFace && faceInfo.isFaceToScreen) {
                            // The crop is the face box widened by 10 px on each side and 100 px
                            // above and below. It is used only when its bottom is below
                            // previewWidth + 60, for example 700 for a 640-wide preview. The
                            // frameIndex > 5 test skips the first five frames.
                            int w = 10;
                            int top = 100;
                            Rect clipRect = new Rect(faceInfo.faceX - 10, faceInfo.faceY - top, (faceInfo.faceX + faceInfo.faceSize + w), (faceInfo.faceY + faceInfo.faceSize + top));
                            if (clipRect.bottom < mPreviewWidth + 60) {
                                LLBitmap tmpBestBitmap = new LLBitmap();
                                clipBestRect = clipRect;
                                // Fills tmpBestBitmap with the crop and its clarity score. A score
                                // of 0 is treated as no usable crop, and only the highest score is
                                // kept.
                                ImageUtil.byte2BitmapByCheck(tmpBestBitmap, data, mPreviewWidth, mPreviewHeight, clipRect, NORMAL_CLARITY_VALUE, Bitmap.Config.ARGB_8888);
                                long failTime = System.currentTimeMillis() - actionFaceStartTime;
                                if (tmpBestBitmap.score != 0) {
                                    if (bestBitmap == null) {
                                        bestBitmap = tmpBestBitmap;
                                    } else if (tmpBestBitmap.score > bestBitmap.score) {
                                        bestBitmap = tmpBestBitmap;
                                    }
                                    /**
                                     * 3秒内只计高清晰度图片，超时后普通清晰度图片也计入
                                     */
                                    if (failTime < BEST_FAILED_TIME_OUT) {
                                        // Both tests read bestBitmap.score, the best so far, not
                                        // this frame's score. So once a crop scores 15 or more,
                                        // each later frame with a non-zero score adds to
                                        // hasFirstImage.
                                        if (bestBitmap.score >= HEIGHT_CLARITY_VALUE) {
                                            hasFirstImage++;
                                            actionStartTime = System.currentTimeMillis();
                                        }
                                        if (bestBitmap.score >= NORMAL_CLARITY_VALUE && bestBitmap.score < HEIGHT_CLARITY_VALUE) {
                                            hasFirstNormalImage++;
                                        }
                                    } else {
                                        // After the window, the held normal-quality counts are
                                        // added at once. For example, hasFirstImage 2 plus 2 held
                                        // plus this frame gives 5, which ends the phase.
                                        if (bestBitmap.score >= NORMAL_CLARITY_VALUE) {
                                            hasFirstImage += hasFirstNormalImage;
                                            hasFirstNormalImage = 0;
                                            hasFirstImage++;
                                            actionStartTime = System.currentTimeMillis();
                                        }
                                    }
                                    // Runs once, because the outer test needs hasFirstImage to be
                                    // below CHECK_FIRST_IMAGE_COUNT.
                                    if (hasFirstImage >= CHECK_FIRST_IMAGE_COUNT) {
                                        ImageUtil.saveBitmap(best_live_path, bestBitmap.bitmap);
                                        handler.sendEmptyMessage(FACE_BEST);
                                    }
                                }

                                // A 0 here opens a new window on the next qualifying frame. After
                                // 3500 ms the window closes: with no best image, a small face gets
                                // FACE_MIN_OUT and any other face gets FACE_BEST_FAIL. If a best
                                // image exists, FACE_BEST is posted.
                                if (actionFaceStartTime < 1) {
                                    actionFaceStartTime = System.currentTimeMillis();
                                } else if (failTime > (BEST_FAILED_TIME_OUT + 500)) {
                                    actionFaceStartTime = 0;
                                    actionFaceStartRestTime = 0;
                                    if (handler != null) {
                                        if (bestBitmap == null) {
                                            if ((faceInfo.faceSize / (mPreviewHeight * 1.0f)) < MIN_FACE_SIZE_PERCENT) {
                                                handler.sendEmptyMessage(FACE_MIN_OUT);
                                            } else {
                                                handler.sendEmptyMessage(FACE_BEST_FAIL);
                                            }
                                        } else {
                                            handler.sendEmptyMessage(FACE_BEST);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Reached when the frame does not qualify: no face, face not turned to
                            // the screen, the first-image phase done, or one of the first five
                            // frames. The window closes, and the time of this run of frames is
                            // kept.
                            actionFaceStartTime = 0;
                            if (actionFaceStartRestTime < 1) {
                                actionFaceStartRestTime = System.currentTimeMillis();
                            }
                            // 前提是没有有效数据
                            if (bestBitmap == null && System.currentTimeMillis() - actionStartTime > (1000 + BEST_FAILED_TIME_OUT)) {
                                if (System.currentTimeMillis() - actionFaceStartRestTime > 1500) {
                                    if (faceInfo.hasFace) {
                                        if ((faceInfo.faceSize / (mPreviewHeight * 1.0f)) < MIN_FACE_SIZE_PERCENT) {
                                            handler.sendEmptyMessage(FACE_MIN_OUT);
                                        } else {
                                            handler.sendEmptyMessage(FACE_BEST_FAIL);
                                        }
                                        actionFaceStartRestTime = 0;
                                    }
                                }
                            }
                        }
                    }
                    /**
                     * 4、活体识别人脸超时，若大于指定时间提示
                     */
                    if (isDetecting && actionStartTime > 0 && (System.currentTimeMillis() - actionStartTime) > TIME_OUT) {
                        // Fires once per action. actionStartTime is reset so the timer starts over
                        // once FACE_START clears the flag.
                        if (!isActionTimeout) {
                            actionStartTime = System.currentTimeMillis();
                            isActionTimeout = true;
                            isRestarting = true;
                            // 动作超时
                            handler.sendEmptyMessage(FACE_TIMEOUT);
                        }
                    } else {
                        /**
                         * 5、开始活体识别
                         */
                        if (isDetecting && hasFirstImage >= CHECK_FIRST_IMAGE_COUNT) {
                            // An engine type of -1 during an action posts FACE_ERROR with arg1 0.
                            if (type == -1) {
                                handler.sendEmptyMessage(FACE_ERROR);
                            } else {
                                // Success counts only when the flag changes from false to true, so
                                // repeated type 1 frames post one FACE_SUCCESS. The frame is
                                // copied, because the next preview frame overwrites data.
                                if (!isRestarting && mPosition >= 0 && mPosition < poses.size()) {
                                    try {
                                        // 检测成功
                                        boolean pose = poses.get(mPosition);
                                        poses.set(mPosition, pose || (type == 1));
                                        if (pose != poses.get(mPosition)) {
                                            actionStartTime = System.currentTimeMillis();
                                            if (handler != null) {
                                                byte[] tmp = new byte[data.length];

                                                System.arraycopy(data, 0, tmp, 0, data.length);
                                                faceByteList.put(mPosition, tmp);
                                                handler.sendEmptyMessage(FACE_SUCCESS);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The smile loop ends when the detection loop does.
        isSmileRunning = false;
    }

    /**
     * 聚焦 人脸矩阵坐标
     */
    protected void focusOnRect(Rect rect) {
        // Runs at most once per 1500 ms. It maps the box from preview pixels to the camera's
        // -1000..1000 area space, v*2000/size - 1000, scaling top and bottom by previewWidth and
        // left and right by previewHeight. For example, top 160 with width 640 gives -500. Each
        // value is then passed through clamp.
        long start = System.currentTimeMillis();
        if (start - beforeAutoFocusTime <= 1500) {
            return;
        }
        beforeAutoFocusTime = start;
        mAutoFocusStartedAt = start;

        int left = (rect.top * 2000 / mPreviewWidth) - 1000;
        int right = (rect.right * 2000 / mPreviewHeight) - 1000;
        int top = (rect.bottom * 2000 / mPreviewWidth) - 1000;
        int bottom = (rect.left * 2000 / mPreviewHeight) - 1000;

        left = clamp(left);
        right = clamp(right);
        top = clamp(top);
        bottom = clamp(bottom);

        try {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                // The macro focus mode and metering area are set on this Parameters copy and
                // passed back through setParameters.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                // The metering area is set only when the camera reports at least one metering
                // area; the focus mode is set either way.
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<>();
                    // The values are passed in the order left, bottom, top, right to match the
                    // swapped mapping above, so the area's top lies above its bottom. The weight
                    // 1000 is the largest a Camera.Area allows.
                    Rect areaRect = new Rect(left, bottom, top, right);
                    meteringAreas.add(new Camera.Area(areaRect, 1000));//设置权重
                    parameters.setMeteringAreas(meteringAreas);

                }
                // Exceptions from getParameters or setParameters are only printed, so detection
                // goes on.
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the attempt: time since mTimeLiveBegin, an Action entry and a log line. The tip is
     * hidden after 1.5 s. On success, it uploads this step's frame and either ends the check or
     * moves to the next step after 500 ms. On failure, it counts an attempt and restarts from step
     * 0 with a new action list. The method is synchronized on the fragment.
     */
    public synchronized void onEndLiving(FVSdk.FVLivingType face, boolean success, int failType) {
        DebugLog.e("onEndLiving:" + face.toString() + " succeed : " + success);
        if (mActionTime.length() != 0) {
            mActionTime.append(",");
        }
        mActionTime.append((System.currentTimeMillis() - mTimeLiveBegin));
        // Each ended action also goes into the action history sent with the living photo.
        Action action = new Action();
        action.type = face.getFaceValue();
        action.success = success;
        action.time = System.currentTimeMillis() - mTimeLiveBegin;
        mActions.add(action);
        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("liveActions", LogEnum.LogLevel.I, "takes", "" + (System.currentTimeMillis() - mTimeLiveBegin), "type", "" + face.getFaceValue(), "success", success ? "1" : "0", "failType", "" + failType), 0);

        // Sets mLiveType back to 11 as well, so showLongTimeTip stops until the next prompt.
        tvLongTimeTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvLongTimeTip.setVisibility(View.GONE);
                mLiveType = 11;
            }
        }, 1500);

        tipLayout.setVisibility(View.GONE);
        iv_identify.setVisibility(View.VISIBLE);
        if (success) {
            vibratePhone(mLivingComponent.isOpenVibrate());
            // Runs before the step changes, because it reads the current position.
            checkBestLive();
            faceOutTimes = 0;
            timeOutTimes = 0;
            // Passing the current position leaves it unchanged.
            setStep(mPosition);
            iv_identify.setImageResource(R.drawable.udcredit_ic_identify_success);
            // Uploads the frame stored by a worker thread for this step, or null if none was
            // stored.
            sendBitmap(face, faceByteList.remove(mPosition));
            // Last step: both loops and isStart are stopped before sendLiving uploads the best
            // image.
            if (mPosition == livingTypeArray.size() - 1) {
                isLiveSucceed = true;
                isRunning = false;
                isSmileRunning = false;
                ULog.e(TAG, "onEndLiving");
                isStart = false;
                surfaceViewOver.startAnimator();
                sendLiving();
                addAgreeLog(2);

                LogEngine.addLiveLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I, "msg", "finish"), 0);


            } else {
                mPosition++;
                handler.sendEmptyMessageDelayed(FACE_NEXT, 500);
            }
        } else {
            // Failures that arrive after success are ignored. A new jsonBitmap drops the filenames
            // already uploaded, so they are sent again on the next round.
            if (!isLiveSucceed) {
                mLiveTimes++;
                vibratePhone(mLivingComponent.isOpenVibrate());
                iv_identify.setImageResource(R.drawable.udcredit_ic_identify_failed);
                jsonBitmap = new JSONObject();
                faceByteList.clear();
                // setStep(-1) already sets mPosition to 0 and builds a new action list.
                setStep(-1);
                mPosition = 0;
            }
        }
    }

    /**
     * Runs only after a successful blink. It compares the best image with the current frame, and
     * below 0.9 the best image is rebuilt from the oldest of the five buffered frames. Without a
     * best image it logs a score of 0.
     */
    private void checkBestLive() {
        FVSdk.FVLivingType type = livingTypeArray.get(mPosition);
        if (type == FVSdk.FVLivingType.FVLivingBlink) {

            float score = 0;
            if (bestBitmap != null) {
                score = ImageUtil.detectSame(bestBitmap.bitmap, data, mPreviewWidth, mPreviewHeight);
                if (score < 0.9) {
                    resetBestLiveBitmap();
                }
            }
            LogEngine.addLiveLog(LogBeanFactory.getBodyBean("live_action_compare", LogEnum.LogLevel.I, "score", String.valueOf(score)), 1);

        }
    }

    /**
     * Uses threshold 0 and the last candidate crop, and replaces the best image whatever score
     * results.
     */
    private void resetBestLiveBitmap() {
        LLBitmap tmpBestBitmap = new LLBitmap();
        ImageUtil.byte2BitmapByCheck(tmpBestBitmap, sparseArray.get(0), mPreviewWidth, mPreviewHeight, clipBestRect, 0, Bitmap.Config.ARGB_8888);
        bestBitmap = tmpBestBitmap;
    }

    /**
     * 动作过长提示
     * mLiveType 为10时 超过13秒则重置为11，为11时不处理
     */
    private void showLongTimeTip() {
        if (mLiveType == 11) {
            return;
        }
        if (mLiveType == 10 && (System.currentTimeMillis() - mTimeLiveBegin) > 13 * 1000) {
            tvLongTimeTip.setVisibility(View.GONE);
            mLiveType = 11;
        } else {
            // Example: 11 s into an action, mLiveType becomes 10; at 13.5 s the tip is hidden and
            // the value goes to 11. Both inner branches set 10. This method only hides
            // tvLongTimeTip; showDistanceTip shows it.
            if (System.currentTimeMillis() - mTimeLiveBegin > 10 * 1000) {
                if (tvLongTimeTip.isShown()) {
                    return;
                }
                if (mLiveType == FVSdk.FVLivingType.FVLivingSmile.ordinal()) {
                    mLiveType = 10;
                } else if (mLiveType != 10) {
                    mLiveType = 10;
                }
            }
        }
    }

    /**
     * Uploads one action's frame in the background. The NV21 bytes become a bitmap of previewSize,
     * are encoded, and are sent with the signed header. On success, the returned filename is
     * stored under the action's face value. It is skipped when that value is already present or
     * when jsonBitmap has more than five entries.
     */
    @SuppressLint("StaticFieldLeak")
    public void sendBitmap(final FVSdk.FVLivingType face, final byte[] dateImg) {
        //避免重复调用
        if (jsonBitmap.length() <= 5 && !jsonBitmap.has(String.valueOf(face.getFaceValue()))) {
            new AsyncTask<Void, Void, BaseResponse>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    AsyncTaskRegistry.getInstance().register(this);
                }

                @Override
                protected BaseResponse doInBackground(Void... params) {
                    Map<String, String> uploadString = new HashMap<>();
                    Bitmap bitmap = ImageUtil.byte2Bitmap(dateImg, previewSize.width, previewSize.height);
                    byte[] bytes = Utils.bitmap2Bytes(bitmap);
                    bitmap.recycle();
                    JSONObject header = new JSONObject();
                    try {
                        header.put("sign_time", AuthBuilder.SIGN_TIME);
                        header.put("sign", AuthBuilder.SIGN);
                        header.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
                        header.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
                        header.put("notify_url", AuthBuilder.URL_NOTIFY);
                        //指纹
                        header.put("fp_info", DeviceUtil.INSTANCE.putParams(getHostActivity()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    uploadString.put("header", header.toString());
                    return AuthHttpClient.INSTANCE.uploadPhoto(bytes, uploadString);
                }

                @Override
                protected void onPostExecute(BaseResponse response) {
                    super.onPostExecute(response);

                    // A failed upload is dropped, so that action has no entry in action_photo.
                    if (!response.isSuccess()) {
                        return;
                    }
                    // Converts the response to JSON and back to read the filename field.
                    SendFileResponse sendFileResponse = new Gson().fromJson(response.toJson(), SendFileResponse.class);
                    try {
                        jsonBitmap.put(String.valueOf(face.getFaceValue()), sendFileResponse.filename);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void sendLiving() {
        // Passes the best bitmap to the host and shows the loading state before uploading.
        getHostActivity().bitmap2Bytes(bestBitmap.bitmap, "sdk_living_photo");
        getHostActivity().toggleLoading(true);

        getHostActivity().setProgress(getStringSafely(R.string.super_dealing));
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AsyncTaskRegistry.getInstance().register(this);
            }

            @Override
            protected BaseResponse doInBackground(Void... params) {
                byte[] bytes;
                // With no best image, an empty byte array is uploaded.
                if (bestBitmap == null || bestBitmap.bitmap == null) {
                    bytes = new byte[0];
                } else {
                    LLog.clearLogCache();

                    bytes = Utils.bitmap2Bytes(bestBitmap.bitmap);
                }
                Map<String, String> uploadString = new HashMap<>();
                JSONObject header = new JSONObject();
                try {
                    header.put("sign_time", AuthBuilder.SIGN_TIME);
                    header.put("sign", AuthBuilder.SIGN);
                    header.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
                    header.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
                    header.put("notify_url", AuthBuilder.URL_NOTIFY);
                    header.put("fp_info", DeviceUtil.INSTANCE.putParams(getHostActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploadString.put("header", header.toString());
                return AuthHttpClient.INSTANCE.uploadPhoto(bytes, uploadString);
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                super.onPostExecute(response);
                // On failure, the loading state is cleared and the flow ends with code -1. On
                // success, the filename goes on to superReal.
                if (!response.isSuccess()) {
                    getHostActivity().setProgress("");
                    getHostActivity().toggleLoading(false);
                    onFail(response.toJson());
                    return;
                }
                SendFileResponse sendFileResponse = new Gson().fromJson(response.toJson(), SendFileResponse.class);
                superReal(sendFileResponse.filename);

            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void superReal(final String filename) {
        // Sends the final request: living photo filename, action history, per-action photos, time
        // since the camera opened, whole seconds since start (for example, 23456 ms gives 23), and
        // the failure count.
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AsyncTaskRegistry.getInstance().register(this);
            }

            @Override
            protected BaseResponse doInBackground(Void... params) {
                SuperBean superBean = new SuperBean();
                superBean.body.living_photo = filename;
                superBean.body.action_history = new Gson().toJson(mActions);
                superBean.body.action_photo = jsonBitmap.toString();
                superBean.body.sdk_expend_time = String.valueOf(new Date().getTime() - expendTimeStart);
                int time = (int) ((System.currentTimeMillis() - mLiveBegin) / 1000);
                superBean.body.expend_time = String.valueOf(time);
                superBean.body.fail_times = String.valueOf(mLiveTimes);
                return AuthHttpClient.INSTANCE.livingDetection(getHostActivity(), toJson(superBean));
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                super.onPostExecute(response);
                getHostActivity().toggleLoading(false);
                getHostActivity().hideProgress();
                // Clears the history after the reply. Both outcomes go to the host with code 2.
                mActions.clear();
                if (response.isSuccess()) {
                    isLiveSucceed = true;
                    getHostActivity().optionBack(2, response.toJson());
                    //显示上传结果
                } else {
                    getHostActivity().optionBack(2, response.toJson());
                    //显示上传结果
                }
            }
        }.execute();
    }

    private String toJson(SuperBean bean) {
        return new Gson().toJson(bean);
    }

    private void onFail(String result) {
        // Ends the flow through the host with code -1 and the given JSON.
        getHostActivity().optionBack(-1, result);
    }

    /**
     * 释放识别引擎
     */
    public static void releaseSdk() {
        // The engine is shared across instances through static fields. release() is only called
        // when init succeeded, but the reference is always dropped. The detection loop calls the
        // engine under the same lock, so it is never released during a call.
        synchronized (lockObject) {
            if (mSdk != null) {
                if (isFaceInitialize) {
                    mSdk.release();
                    isFaceInitialize = false;
                }
                mSdk = null;
            }
        }
    }

    @Override
    public void agreeChange(boolean isChecked) {
        super.agreeChange(isChecked);
        checkBox.setChecked(isChecked);
        checkBoxTop.setChecked(isChecked);
        if (isChecked) {
            tv_tip_start.setText("");
            tvStart.setEnabled(true);
            enableStartButton();
            maskBackground.setVisibility(View.INVISIBLE);
            agreeCurrentTime = System.currentTimeMillis();
            layout_agree_top_tip.setVisibility(View.INVISIBLE);
            layout_agree_top.setVisibility(View.INVISIBLE);
            layout_agree.setVisibility(View.INVISIBLE);
            startCount = 0;
            playSound(media_id_start);
            if (!isStart) {
                start();
            }
        } else {
            tv_tip_start.setText("");
            tvStart.setEnabled(false);
            disableStartButton();
            maskBackground.setVisibility(View.VISIBLE);
            layout_agree_top.setVisibility(View.VISIBLE);
            layout_agree_top_tip.setVisibility(View.VISIBLE);
            layout_agree.setVisibility(View.INVISIBLE);
            stopPlay();
            getHostActivity().processing = false;
            ULog.i(TAG, "agree change process end ");
        }
    }

    /**
     * Both button states keep the same text colour; only the background changes.
     */
    private void enableStartButton() {
        tvStart.setBackgroundResource(R.drawable.udcredit_shape_face_start);
        tvStart.setTextColor(ActivityCompat.getColor(getActivity(), R.color.live_startButton_titleColor));
    }

    private void disableStartButton() {
        tvStart.setBackgroundResource(R.drawable.udcredit_shape_face_start_gray);
        tvStart.setTextColor(ActivityCompat.getColor(getActivity(), R.color.live_startButton_titleColor));
    }

    /**
     * Uses the same view as the long-time tip and hides it after 1.5 s.
     */
    private void showDistanceTip(String msg) {
        tvLongTimeTip.setVisibility(View.VISIBLE);
        tvLongTimeTip.setText(msg);
        //1.5秒后隐藏提示
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvLongTimeTip.setVisibility(View.GONE);
            }
        }, 1500);
    }

    private SmileRunnable mSmileRunnable;
    /**
     * Loop flag for the smile thread. onPause, onDestroy, the last success and the end of run()
     * clear it.
     */
    private boolean isSmileRunning;

    /**
     * Polls while the current step is a smile. It sleeps 100 ms on other steps and 10 ms when no
     * new frame is waiting; otherwise it calls detectFaceSmile. It never moves threadIndex, so it
     * keeps working off frames the detection loop has not yet taken. Results are handled the same
     * way as step 5 of run().
     */
    private class SmileRunnable implements Runnable {

        @Override
        public void run() {
            ULog.e(TAG, "isSmileRunning: " + isSmileRunning);
            while (isSmileRunning) {
                ULog.e(TAG, "threadIndex: " + threadIndex);
                ULog.e(TAG, "frameIndex: " + frameIndex);
                try {

                    if ((threadIndex < frameIndex) && (isFaceInitialize)) {
                        int index = mPosition;
                        // index is read once, so the checks and writes below all use the same step
                        // even if mPosition moves.
                        if (livingTypeArray != null && index >= 0 && index < livingTypeArray.size()) {
                            if (livingTypeArray.get(index) != FVSdk.FVLivingType.FVLivingSmile) {
                                Thread.sleep(100);
                                continue;
                            }
                            Thread.sleep(5);
                            ULog.i(TAG, "smile thread id: " + Thread.currentThread().getId());
                            // the engine is released under lockObject, never during this call
                            synchronized (lockObject) {
                                if (mSdk != null) {
                                    int type = mSdk.detectFaceSmile();
                                    // Checks the index against the list size again, because
                                    // setStep may have replaced the list while this thread slept.
                                    if (type == 1 && index < livingTypeArray.size()) {
                                        ULog.i(TAG, "detect smile is " + type);
                                        boolean pose = poses.get(index);
                                        poses.set(index, pose || type == 1);
                                        if (pose != poses.get(index)) {
                                            actionStartTime = System.currentTimeMillis();
                                            if (handler != null) {
                                                // data is copied under lockObject, as the main
                                                // loop copies it.
                                                byte[] tmp = new byte[data.length];

                                                System.arraycopy(data, 0, tmp, 0, data.length);
                                                faceByteList.put(index, tmp);
                                                handler.sendEmptyMessage(FACE_SUCCESS);
                                                ULog.i(TAG, "detect smile success sendMessage ");
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        Thread.sleep(10);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Starts a new thread named SmileThread, driven by the shared isSmileRunning flag. It is
     * called from run(), and from onResume when the detection loop runs but the smile loop was
     * stopped.
     */
    private void startSmileDetect() {
        if (mSmileRunnable != null) {
            isSmileRunning = false;
            mSmileRunnable = null;
        }
        isSmileRunning = true;
        mSmileRunnable = new SmileRunnable();
        Thread thread = new Thread(mSmileRunnable);
        thread.setName("SmileThread");
        thread.start();
        ULog.i(TAG, "start SmileThread");
    }

    /**
     * Only loads the clip; OnLoadCompleteImpl plays it when loading ends, so each call loads the
     * resource again. The start clip loads only while startCount is 0.
     */
    private void playSound(int sound) {
        switch (sound) {
            case media_id_start:
                if (startCount == 0) {
                    startCount = 1;
                    mSoundPool.load(getHostActivity(), R.raw.face_mp3_start_v43, 1);
                }
                break;

            case media_id_smile:
                mSoundPool.load(getHostActivity(), R.raw.face_mp3_smile, 1);
                break;
            case media_id_blink:
                mSoundPool.load(getHostActivity(), R.raw.face_mp3_blink, 1);
                break;
            case media_id_left:
                mSoundPool.load(getHostActivity(), R.raw.face_mp3_left, 1);
                break;
            case media_id_right:
                mSoundPool.load(getHostActivity(), R.raw.face_mp3_right, 1);
                break;
            case media_id_left_right:
                mSoundPool.load(getHostActivity(), R.raw.face_mp3_leftrighttou, 1);
                break;
        }
    }

    /**
     * Holds the fragment weakly so the pool's listener does not keep it alive. It plays each clip
     * as soon as it loads, unless voice is off or muted, after stopping the previous stream.
     */
    private static class OnLoadCompleteImpl implements SoundPool.OnLoadCompleteListener {
        private WeakReference<LivenessFragment> reference;

        public OnLoadCompleteImpl(LivenessFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            ULog.i(TAG, "onLoadComplete sampleId " + sampleId);
            if (reference != null && reference.get() != null) {
                LivenessFragment fragment = reference.get();
                if (fragment.mLivingComponent.isOpenLivenessVoice && !fragment.isMute) {
                    if (fragment.mLastSoundId != 0) {
                        soundPool.stop(fragment.mLastSoundId);
                    }
                    try {
                        AudioManager mgr = (AudioManager) fragment.getHostActivity().getSystemService(Context.AUDIO_SERVICE);

                        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_RING);
                        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_RING);
                        // Volume follows the ring stream: for example, 5 of 7 gives about 0.71 on
                        // both channels.
                        float volume = streamVolumeCurrent / streamVolumeMax;
                        // The stream id that play answers is what stop() takes.
                        fragment.mLastSoundId = soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ULog.e(TAG, "error " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Prefers the weakly held host and falls back to mHost.
     */
    private SuperActivity getHostActivity() {
        if (reference != null && reference.get() != null) {
            return reference.get();
        } else {
            return mHost;
        }
    }
}
