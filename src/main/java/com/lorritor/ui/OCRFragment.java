/*
 * Runs an identity-card scan screen. Camera preview frames are copied into a shared buffer, and an
 * edge-detection thread feeds them to a static OCR engine. A second thread polls the engine's card
 * check for exposure and wait timing. When the engine's listener reports a front or back card, it
 * posts an event, and the matching handler uploads the crops through IdCardUploadPresenter. The
 * presenter's callbacks then switch to the back side, show the result, or rescan after a delay. A
 * manual path closes the preview, opens CameraPortraitActivity and uploads the returned photo
 * after a face search; scanning only proceeds while startDetect is true, which agreeChange,
 * onDetectChange and rescan set.
 */
package com.lorritor.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnCameraPortraitCallback;
import com.lorritor.component.OCRComponent;
import com.lorritor.IdCardUploadPresenter;
import com.lorritor.module.BaseResponse;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;
import com.lorritor.util.Constants;
import com.lorritor.util.DebugLog;
import com.lorritor.util.FormatMessage;
import com.lorritor.util.PermissionTool;
import com.lorritor.util.ScreenAdapter;
import com.lorritor.util.Size;
import cordova.plugin.bakaan.tmsfmap.utils.ToastUtil;
import com.lorritor.util.ULog;
import com.lorritor.util.Utils;
import com.garlevel.face.CardInfo;
import com.garlevel.face.DetectionInfo;
import com.garlevel.face.FaceUtil;
import com.garlevel.face.OCR;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements Runnable so the fragment itself is the body of the edge-detection thread started in
 * init; DetectThread is the second worker and is started from that body.
 */
public class OCRFragment extends BaseEventFragment implements Runnable {
    private static final String TAG = OCRFragment.class.getSimpleName();
    /**
     * Shared-preference key for the camera config value; INVALID_TIME stores when it was last
     * saved, so onCreate can decide whether to query again.
     */
    private final String CAMERA_SIZE_CONFIG = "CAMERA_SIZE_CONFIG";
    private static final String INVALID_TIME = "invalid_time";
    /**
     * Key under which onModelConfig saves the server focus score.
     */
    private static final String CONFIG_FOCUS_SCORE = "focus_score";
    /**
     * Selects the side being scanned: it is passed to the engine as type 0 for front or 1 for
     * back, and it becomes false once the back is detected, photographed or switched to.
     */
    private boolean isScanningFront = true;
    /**
     * The first failure to open the camera shows the permission dialog; any later failure ends the
     * flow with an authority error through optionBack.
     */
    private boolean firstCameraFail = true;
    private static final long EXPOSURE_TIP_SLEEP_TIME = 3000;//曝光提示间隔

    private CheckBox checkBox;
    private CheckBox checkBoxTop;

    private Bitmap bmFront;
    private Bitmap bmBack;
    private Bitmap originalFront;
    private Bitmap originalBack;

    private RelativeLayout layout_agree_top;
    private RelativeLayout layout_agree_bottom;
    private LinearLayout layout_agree_top_tip;

    private RelativeLayout layout_flash;
    private TextView tv_flash_tip;
    private TextView tv_flash;
    private Size cameraSize;
    private RelativeLayout toolBar;
    private TextView tvText;
    private ImageButton mIbHelp;
    private ObjectAnimator rotateAnimator;
    private View vBottom;

    private Camera camera;
    private int rotation;
    private int cameraOrientation;

    DetectionInfo dInfo;
    private boolean mFirstPreviewFrame = true; //第一帧标记
    private boolean isRunning = false;
    private boolean isFirstTips = true; //是否是第一次提示
    private TextView tvFrontAndBackTips; //正反面提示

    /**
     * Clarity level from the component, or 10 when there is none. Level 12 selects the low
     * threshold and 11 the high one, and the value is also passed to cardEdgeDetect on every
     * frame.
     */
    private int level;//调节或标识阈值

    private boolean opCamera = false; //是否已打开手动拍照
    /**
     * Starts at -1 and is replaced by the cached preference or by the value from onConfigBack.
     */
    private int cameraConfig = -1; //相机适配参数
    private int frameIndex = 0; //一共有多少帧
    private int threadIndex = 0; //当前执行到第几帧
    /**
     * Latest preview frame. The camera callback writes it and the edge loop reads it, both under
     * threadLock. It is allocated once, with the length of the first frame.
     */
    private byte[] temp;
    /**
     * Guards temp, and guards threadIndex where the edge loop writes it, so that a frame is never
     * copied while half written.
     */
    private final Object threadLock = new Object();
    /**
     * Counts camera-open attempts; only its first pass increments it.
     */
    private int permissionTimes = 0;
    /**
     * Score from the model config response. A value of 0 means no server score, which makes
     * resetFocusScore fall back to the defaults for the level.
     */
    private float server_focus_score = 0;
    private long expendTimeStart = 0L;
    private long scannerTime;
    private long scannerStartTime;
    /**
     * Time of the first edge hit since the last reset, or 0 when nothing is being timed;
     * DetectThread turns it into offset.
     */
    private long scannerWaitTime;
    /**
     * Milliseconds elapsed since scannerWaitTime. DetectThread writes it and the edge loop reads
     * it to decide when to relax the high threshold.
     */
    private long offset;
    /**
     * Time of the last over-exposure tip; it keeps those tips at least EXPOSURE_TIP_SLEEP_TIME
     * apart.
     */
    private long exspsure_tip_time;
    private View vTips;
    private View vDetecting;
    private TextView tvTipLongTime;
    private TextView tvRight;
    private TextView photoBtn;
    private FrameLayout previewFrame;
    private OCRComponent mOcrComponent;
    private IdCardUploadPresenter mPresenter = null;
    private SurfaceView surfaceView;
    private OverlayView mOverlay;
    private OverlayMaskView mOverlayMask;
    private AlertDialog timeoutDialog;
    /**
     * Loop flag for DetectThread. It is set just before that thread starts and cleared when the
     * edge loop exits.
     */
    private boolean isDetectRunning;
    /**
     * The edge loop's own copy of temp, so the camera thread can overwrite temp while the engine
     * works; it is allocated once at the first frame's size.
     */
    private byte[] dataBuffer;
    /**
     * Focus-score floors: level 12 uses the low value, level 11 the high value, and other levels
     * the normal value, unless a server score overrides them.
     */
    private static final float CLARITY_LOW_LEVEL_VALUE = 25.0f;
    private static final float CLARITY_NORMAL_LEVEL_VALUE = 29.5f;
    private static final float CLARITY_HEIGHT_LEVEL_VALUE = 45.0f;
    /**
     * The value that level 11 drops to on the front side once edge hits have been timed for
     * MAX_SCANNER_WAIT_TIME.
     */
    private static final float CLARITY_HEIGHT_LEVEL_VALUE_NORMAL = 35.0f;
    private static final long MAX_SCANNER_WAIT_TIME = 10000;
    /**
     * Interval between repeated dark or focus tips after the first one, which waits
     * EXPOSURE_TIP_SLEEP_TIME instead.
     */
    private static final long TIP_SLIP_TIME = 4500;
    /**
     * Start of the current tip interval; 0 means the next edge hit only stamps the time and shows
     * no tip.
     */
    private long tipsTime;
    /**
     * Static, so all instances share one engine. Both worker loops and onDestroy touch it inside
     * synchronized (OCRFragment.class), and the loops stop when they find it null.
     */
    private static OCR mSdk;
    /**
     * Set only after init, listener, setType and start all succeed; both worker loops skip work
     * until it is true.
     */
    public boolean isOcrInitialize = false;
    /**
     * True while a recognition is pending, set through enableButton(false) or a manual photo;
     * while it is true, agreeChange leaves startDetect unchanged.
     */
    private boolean isRecognition = false;
    /**
     * Current state of the consent check boxes; setCameraParameter re-applies it once the preview
     * is sized.
     */
    private boolean agreeChecked = false;
    /**
     * Set after a detected card has been handed to the presenter, so later detect events for the
     * same scan do not upload again. The delayed runnable in rescan clears it.
     */
    private boolean isWaiting = false;


    /**
     * Stores the component under the "component" key, which onCreate reads back with the same key,
     * so the two must stay in step.
     */
    public static OCRFragment newInstance(OCRComponent component) {
        OCRFragment fragment = new OCRFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("component", component);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the host weakly, so the fragment does not keep the activity alive; getHostActivity
     * falls back to mHost.
     */
    private WeakReference<SuperActivity> reference;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses mHost after super.onAttach, so the reference points at the host the base class
        // recorded.
        reference = new WeakReference<>(mHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.udcredit_fragment_idcard, container, false);
        ScreenAdapter.setup(getHostActivity().getApplication());
        ScreenAdapter.match(getHostActivity().getApplicationContext(), 720f, 1, 0);
        // Builds the preview surface and overlays before the view is returned, so the surface
        // callback is registered when the view attaches.
        findView(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(view, getStringSafely(R.string.ocr_id_card_title));
        toolBar = view.findViewById(R.id.udcredit_toolbar_ocr_id);
        toolBar.setFitsSystemWindows(true);
        // Requests a new inset pass, so the fitsSystemWindows value set just above takes effect.
        ViewCompat.requestApplyInsets(toolBar);
        // Needs mIbHelp, which findView has already assigned in onCreateView.
        initAnimation();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the base-class edge counters and hideAgree, so each new instance starts with no
        // edge history.
        hasEdgeCount = 0;
        hasAllEdgeCount = 0;
        hideAgree = false;
        mOcrComponent = getArguments().getParcelable("component");
        // Starts from the normal floor of 29.5; level 12 lowers it to 25 and level 11 raises it to
        // 45. resetFocusScore replaces it again once onModelConfig answers.
        MIN_FOCUS_SCORE = CLARITY_NORMAL_LEVEL_VALUE;

        level = mOcrComponent == null ? 10 : mOcrComponent.getClarityLevel();

        if (level == 12) {
            MIN_FOCUS_SCORE = CLARITY_LOW_LEVEL_VALUE;
        }
        if (level == 11) {
            MIN_FOCUS_SCORE = CLARITY_HEIGHT_LEVEL_VALUE;
        }
        mPresenter = new IdCardUploadPresenter(mPresenterView, getHostActivity(), mOcrComponent);

        // The default is "-1", so isEmpty only holds for a stored empty string. Otherwise the
        // cached value is used unless its save time is more than 604800000 ms (seven days) old. On
        // a first run INVALID_TIME reads 0, so the age check triggers a query.
        String idConfig = Utils.getSharedPref(getActivity(), CAMERA_SIZE_CONFIG, String.valueOf(cameraConfig));
        long invalid = Utils.getSharedPref(getActivity(), INVALID_TIME, 0L);
        if (TextUtils.isEmpty(idConfig)) {
            mPresenter.queryConfig();
        } else {
            if (System.currentTimeMillis() - invalid > 604800000) {
                mPresenter.queryConfig();
            } else {
                // Integer.valueOf parses the cached string, for example "-1" back to -1.
                cameraConfig = Integer.valueOf(idConfig);
            }
        }

        // Requested on every creation; the answer arrives in onModelConfig and resets
        // MIN_FOCUS_SCORE from the server score.
        mPresenter.queryModelConfig();

        init();
    }

    private void init() {
        // Start time for getExpendTime, which reports milliseconds since this point.
        expendTimeStart = System.currentTimeMillis();
        // The display rotation is read once here; openCamera and setCameraParameter both use this
        // stored value.
        rotation = getHostActivity().getWindowManager().getDefaultDisplay().getRotation();
        dInfo = new DetectionInfo();

        // Guards against a second edge thread; onDestroy clears isRunning, which ends the loop in
        // run.
        if (!isRunning) {
            isRunning = true;
            Thread edgeThread = new Thread(this);
            edgeThread.setName("OCR Edge Detect");
            edgeThread.start();
        }

        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1, isScanningFront);
    }

    private void initAnimation() {
        // Spins the help icon one full turn every 800 ms, forever, until stopAnimation ends it.
        rotateAnimator = ObjectAnimator.ofFloat(mIbHelp, "rotation", 0.0f, 360.0f);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    public void startAnimation() {
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help_a);
        // Starts only when the animator is not already running, so repeated failure callbacks do
        // not restart the spin mid-turn.
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void stopAnimation() {
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            // end() jumps to the final 360° angle, which looks the same as 0°, before cancel; the
            // icon then goes back to its still image.
            rotateAnimator.end();
            rotateAnimator.cancel();
        }
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help);

    }

    @Override
    public void onResume() {
        super.onResume();
        ULog.i(TAG, "onResume");
        // Returning to the fragment, for example from the manual camera, clears the manual-capture
        // flag, the flash flag and the wait timer.
        opCamera = false;
        isOn = false;
        scannerWaitTime = 0;
        stopAnimation();
    }

    @Override
    public void onDestroy() {
        ToastUtil.cancel();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I, "msg", "finish"), isScanningFront);
        LogEngine.summitOcr();
        // Clearing isRunning ends the edge loop, which then clears isDetectRunning. isRelease
        // stops the loop from refocusing a released camera.
        isRunning = false;
        isRelease = true;
        // The listener is removed before release, so the engine has no way back into this fragment
        // after it is gone.
        // The engine is released under the lock that its callers hold, never during a call.
        synchronized (OCRFragment.class) {
            if (mSdk != null) {
                mSdk.setOcrDetListener(null);
                if (isOcrInitialize) {
                    mSdk.release();
                    ULog.i(TAG, "mSdk release");
                    isOcrInitialize = false;
                }
                mSdk = null;
            }
        }
        // The callbacks are nulled after the engine is released, so late camera or activity calls
        // find nothing to run.
        mPresenter.resetRequestTime();
        mAutoFocusCallback = null;
        mPreviewCallback = null;
        mSurfaceCallback = null;
        temp = null;
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void startDetectThread(){
        // Set before start, because DetectThread's loop exits at once if it reads false.
        isDetectRunning = true;
        DetectThread detectThread = new DetectThread();
        detectThread.setName("OCR Detect");
        detectThread.start();
    }

    /**
     * Runs on the "OCR Edge Detect" thread. It builds the engine first, so that isOcrInitialize
     * can become true, then starts DetectThread, then polls for new frames every 10 ms.
     */
    @Override
    public void run() {
        onInitCamera();
        ULog.i(TAG, " onInitCamera success ");
        startDetectThread();
        ULog.i(TAG," edge detect start ");
        while (isRunning) {
            // A frame is new when frameIndex has passed threadIndex. Setting threadIndex =
            // frameIndex under the lock drops the frames that arrived while the engine was busy,
            // so only the latest copy is processed. Example: frames 5, 6 and 7 arrive during one
            // detection, and threadIndex jumps from 4 to 7.
            if (threadIndex < frameIndex && temp != null && isOcrInitialize) {
                synchronized (threadLock) {
                    if (temp != null && temp.length > 0) {
                        if (dataBuffer == null) {
                            dataBuffer = new byte[temp.length];
                        }
                        System.arraycopy(temp, 0, dataBuffer, 0, temp.length);
                    }
                    threadIndex = frameIndex;
                }

                // Counts the frames handed to the engine; detectSuccess compares it with tempIndex
                // to ignore results that are still in flight after a stop.
                detectLineIndex++;

                boolean has;
                synchronized (OCRFragment.class) {
                    // A null engine means onDestroy has run, so the loop ends rather than waiting on
                    // isRunning, and the detect thread is stopped below.
                    if (mSdk == null) {
                        break;
                    }

                    //将原始图像进行翻转
                    if (cameraOrientation == 270) {//rotate yuv image data 180 degree
                        // The camera reports 270° for this sensor, so the frame is turned 180°
                        // before detection; the width and height stay the same.
                        byte[] tmp = rotateYUV420Degree180(dataBuffer, mPreviewWidth, mPreviewHeight);
                        // The engine gets MIN_FOCUS_SCORE minus AuthBuilder.FOCUS_SCORE_OFFSET, so
                        // raising MIN_FOCUS_SCORE makes detection stricter. A return value of 1
                        // counts as an edge hit.
                        has = mSdk.cardEdgeDetect(tmp, mPreviewWidth, mPreviewHeight, dInfo, MIN_FOCUS_SCORE - AuthBuilder.FOCUS_SCORE_OFFSET,level) == 1;
                    } else {
                        has = mSdk.cardEdgeDetect(dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, MIN_FOCUS_SCORE - AuthBuilder.FOCUS_SCORE_OFFSET,level) == 1;
                    }
                }

                // The wait timer starts at the first edge hit while detection is on, and
                // resetDInfo or onResume set it back to 0.
                if (scannerWaitTime == 0 && has && startDetect) {
                    scannerWaitTime = System.currentTimeMillis();
                }

                //计算等待时长，如果超时正面降低阈值为中度阈值（35）
                if (scannerWaitTime > 0 && offset >= MAX_SCANNER_WAIT_TIME && mOcrComponent.getClarityLevel() == 11 &&
                        MIN_FOCUS_SCORE > CLARITY_HEIGHT_LEVEL_VALUE_NORMAL && isScanningFront && !opCamera) {
                    // Example: a level-11 front scan starts at 45. Once edge hits have been timed
                    // for 10000 ms, the floor drops to 35. It drops only once, because the guard
                    // needs a value above 35.
                    MIN_FOCUS_SCORE = CLARITY_HEIGHT_LEVEL_VALUE_NORMAL;
                }

                // An edge hit that the engine marks as dark (lightType -1) or as needing focus
                // produces a too-dark tip.
                if (has && (dInfo.lightType == -1 || dInfo.isNeedFocus)) {
                    // The first tip needs 3000 ms from tipsTime and later tips need 4500 ms. When
                    // tipsTime is 0, the hit only stamps the time.
                    long time = isFirstTips ? EXPOSURE_TIP_SLEEP_TIME : TIP_SLIP_TIME;
                    if (tipsTime != 0 && System.currentTimeMillis() - tipsTime >= time) {
                        isFirstTips = false;
                        tipsTime = System.currentTimeMillis();
                        eventHandler().sendEmptyMessage(CARD_TOO_DARK);
                    }else if (tipsTime == 0){
                        tipsTime = System.currentTimeMillis();
                    }
                }
                // Refocuses on every frame the engine flags as out of focus, but not once
                // onDestroy has set isRelease.
                if(dInfo.isNeedFocus && !isRelease){
                    focusOnRect(camera);
                }
            } else {
                try {
                    // Sleeps 10 ms when there is no new frame or the engine is not ready, so the
                    // loop does not spin.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also reached through the null-engine break, so DetectThread stops as well.
        isDetectRunning = false;
    }

    @Override
    protected void cardAutoFocus() {
        super.cardAutoFocus();
        if(camera != null){
            try {
                camera.autoFocus(mAutoFocusCallback);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void cardDetectBack() {
        super.cardDetectBack();
        ULog.i(TAG, " back detect 0000 " + isWaiting);
        // Uploads only when no upload is pending; isWaiting stays true until rescan's delayed
        // runnable clears it.
        if (!isWaiting) {
            ULog.i(TAG, " back detect 1111 ");
            mPresenter.uploadBackPhotos(bmBack, originalBack);
        }
        // From here on the back side is being scanned. resetDInfo clears the edge flags and the
        // wait timer and stops the scan animation.
        isScanningFront = false;
        isManual = false;
        isWaiting = true;
        resetDInfo();
    }

    @Override
    protected void cardDetectFront() {
        super.cardDetectFront();
        // Hides the consent layout, because consent is settled once a front has been captured.
        hideAgreeLayout(0);
        showFloatFront();
        ULog.i(TAG, " front detect 0000 " + isWaiting);
        if (!isWaiting) {
            ULog.i(TAG, " front detect 1111 ");
            // Sends the engine's crop, the full frame and the face crop that detectSuccess stored.
            mPresenter.uploadFrontPhotos(dInfo.frontBitmap, originalFront, dInfo.frontFaceBitmap);
        }
        isManual = false;
        // hideAgree keeps the consent layout hidden for the rest of the flow.
        hideAgree = true;
        isWaiting = true;
        resetDInfo();
    }

    @Override
    protected void cardTooDark() {
        super.cardTooDark();
        // The edge loop can post this tip after scanning has stopped, so it is shown only while
        // detection is on.
        if (startDetect) {
            showTipMessage(getStringSafely(R.string.super_to_dark));
        }
    }

    @Override
    protected void cardTooBright() {
        super.cardTooBright();
        Log.e("OcrFragment", "ImageTo:the image too bright");
    }

    @Override
    protected void cardInvalid() {
        super.cardInvalid();
        // Tells the user which side to present, based on isScanningFront.
        if (isScanningFront) {
            showTipMessage(getStringSafely(R.string.super_id_scan_front));
        } else {
            showTipMessage(getStringSafely(R.string.super_id_scan_back));
        }
    }

    @Override
    protected void cardExposure() {
        super.cardExposure();
        showTipMessage(getStringSafely(R.string.super_id_scan_exposure));
    }

    @Override
    protected void cardUpdate() {
        super.cardUpdate();
    }

    /**
     * Clears the four edge flags, restarts the wait timing and stops the laser animation until
     * rescan or agreeChange starts it again.
     */
    private void resetDInfo() {
        dInfo.bottomEdge = false;
        dInfo.rightEdge = false;
        dInfo.topEdge = false;
        dInfo.leftEdge = false;
        scannerWaitTime = 0;
        mOverlay.setScanning(false);
    }

    private void findView(View v) {
        previewFrame = v.findViewById(R.id.udcredit_preview_id);
        tvFrontAndBackTips = v.findViewById(R.id.udcredit_tv_front_back_tips_id);
        vTips = v.findViewById(R.id.udcredit_layout_tips_id);
        vDetecting = v.findViewById(R.id.udcredit_layout_detecting_id);
        vBottom = v.findViewById(R.id.udcredit_layout_bottom_id);
        tvTipLongTime = v.findViewById(R.id.udcredit_tv_tip_long_time_id);
        tvRight = v.findViewById(R.id.udcredit_toolbar_tv_right);
        checkBox = v.findViewById(R.id.udcredit_agree_check_box);
        tvText = v.findViewById(R.id.udcredit_tv_text_id);
        layout_agree_top = v.findViewById(R.id.udcredit_agree_layout_top_idCard);
        layout_agree_bottom = v.findViewById(R.id.udcredit_agree_layout);
        layout_agree_top_tip = v.findViewById(R.id.udcredit_agree_layout_top_tip);
        checkBoxTop = v.findViewById(R.id.udcredit_agree_check_box_top);
        layout_flash = v.findViewById(R.id.udcredit_flash_layout_idCard);
        tv_flash_tip = v.findViewById(R.id.udcredit_tv_ocr_flash_tip);
        tv_flash = v.findViewById(R.id.udcredit_tv_ocr_flash);
        // Shows the initial scanner tip on the flash tip view, and updateIcon sets the flash
        // icon's starting state.
        showScannerTip(tv_flash_tip, 0, true);
        updateIcon(tv_flash);

        tv_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current camera, which can be null while the camera is closed.
                onFlash(camera, tv_flash);
            }
        });

        mIbHelp = v.findViewById(R.id.udcredit_toolbar_ib_right);
        mIbHelp.setVisibility(View.VISIBLE);
        // A hardware layer keeps the rotation animation cheap; onDestroyView sets it back to none.
        mIbHelp.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIbHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHelp();
            }
        });
        photoBtn = v.findViewById(R.id.udcredit_photo_btn_id);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoBtnClick();
            }
        });
        initLayout(v);
    }

    private void gotoHelp() {
        // A timestamp query parameter makes every request URL different.
        String url = "https://static.example/id/helpCenter.html?time=" + new Date().getTime();
        startActivity(WebActivity.getIntent(getActivity(), url, getStringSafely(R.string.super_help_title)));
    }

    private void initLayout(View view) {
        // Stacking order matters: the surface goes first, the mask over it and the laser overlay
        // on top, since later children draw above earlier ones.
        surfaceView = new SurfaceView(getActivity());
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        previewFrame.addView(surfaceView, surfaceView.getLayoutParams());
        mOverlayMask = new OverlayMaskView(getHostActivity(), null);
        mOverlayMask.isBlackBackground();
        mOverlayMask.startDetecting(false);
        mOverlayMask.setIDCard(true);
        mOverlayMask.setVersion(OverlayMaskView.VERSION_2);
        mOverlayMask.setCardType(OverlayMaskView.CARD_FRONT);
        mOverlayMask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        previewFrame.addView(mOverlayMask);
        mOverlay = new OverlayView(getHostActivity(), null);
        mOverlay.setVersion(OverlayView.VERSION_2);
        mOverlay.setLaserLine(true);
        mOverlay.setScanning(false);
        mOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        previewFrame.addView(mOverlay);
        // The surface callback is added last, after the overlays it sizes in setCameraParameter
        // exist.
        surfaceView.getHolder().addCallback(mSurfaceCallback);
        // Shows the manual-entry button only when the component allows it; the click passes the
        // presenter's extra info to the host.
        if (mOcrComponent.isHandable()) {
            getHostActivity().setRightButton(
                    tvRight,
                    getStringSafely(R.string.super_card_manual),
                    0,
                    new SuperActivity.OnRightClickListener() {
                        @Override
                        public void click() {
                            getHostActivity().showCardManual(mPresenter.getExtraInfo());
                        }
                    });
        } else {
            getHostActivity().setRightButton(tvRight, "", 0, null);
        }

        // The flash toggle and the photo button follow the component's options; the photo button
        // keeps its space when hidden.
        tv_flash.setVisibility(mOcrComponent.isOpenFlashlight() ? View.VISIBLE : View.GONE);
        photoBtn.setVisibility(mOcrComponent.isManualOCR() ? View.VISIBLE : View.INVISIBLE);

        showAgree(view, true, true);

        // When the host shows no consent screen, consent counts as given and the bottom consent
        // layout is hidden.
        if (!getHostActivity().isShowAgree()) {
            agreeChecked = true;
            this.hideAgree = true;
            layout_agree_bottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posted 15000 ms after onWaiting(true). If no result has cleared the handler by then, it
     * cancels the front upload, resets the request time and offers a rescan.
     */
    private Runnable getLongTask() {
        return new Runnable() {
            @Override
            public void run() {
                // The task can run after the host is gone; it returns at once in that case.
                if (getHostActivity() == null) {
                    return;
                }
                mPresenter.setLatestRequestTime(0);
                mPresenter.cancelFrontUpload();
                showLongTimeDialog(getStringSafely(R.string.super_long_time_tip));
                startAnimation();
            }
        };
    }

    private void showLongTimeDialog(final String title) {
        if (getHostActivity() == null) {
            return;
        }
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("timeout", LogEnum.LogLevel.I, "msg", "time_out", "type",
                isManual ? "manual" : "ocr"), isScanningFront);
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        // The dialog cannot be cancelled, so the user must pick either a rescan or leaving.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setPositiveButton(getStringSafely(R.string.super_rescan), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                vDetecting.setVisibility(View.INVISIBLE);
                vTips.setVisibility(View.VISIBLE);
                // Brings back the tips view and restarts the engine after shortDelayMillis.
                rescan(shortDelayMillis);
            }
        });
        builder.setNegativeButton(getStringSafely(R.string.super_do_next_time), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                getHostActivity().finish();
            }
        });
        // Kept so that hideLongTimeDialog can dismiss it when a late result arrives.
        timeoutDialog = builder.show();
    }

    public void hideLongTimeDialog() {
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
    }

    private void showFloatFront() {
        tvTipLongTime.setVisibility(View.GONE);
    }

    /**
     * Clears every pending handler message and runnable, including delayed autofocus and rescan
     * runnables, before the result is shown.
     */
    private void showFloatBack() {
        tvTipLongTime.setVisibility(View.GONE);
        if (eventHandler() != null) {
            eventHandler().removeCallbacksAndMessages(null);
        }
        if (mOverlay != null) {
            mOverlay.stop();
        }
        mPresenter.showResult();
    }

    /**
     * Re-enables the buttons and restarts timing now. It restarts the engine for the current side
     * after time ms.
     */
    private void rescan(long time) {
        enableButton(true);
        // Stamping tipsTime means the next dark tip waits a full interval. scannerStartTime
        // restarts the scanner_time measure.
        tipsTime = System.currentTimeMillis();
        scannerStartTime = System.currentTimeMillis();
        mOverlay.setScanning(true);
        mOverlayMask.setCardType(isScanningFront ? OverlayMaskView.CARD_FRONT : OverlayMaskView.CARD_BACK);
        // Until this runnable runs, startDetect and isWaiting keep their old values, so detections
        // from the old scan are still ignored.
        eventHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSdk.setType(isScanningFront ? 0 : 1);
                // Clears the engine's frame cache, so frames from the previous card cannot produce
                // a result.
                mSdk.clearCache();
                mSdk.start();
                isFirstTips = false;
                startDetect = true;
                isWaiting = false;
            }
        }, time);
        // Logs the value from before the delayed runnable has cleared it.
        ULog.i(TAG, " rescan isWaiting : " + isWaiting);
    }

    private void showTipsDialog(final String title) {
        // Does nothing once the fragment is detached; otherwise it marks the detection as timed
        // out until the dialog is answered.
        if (!isAdded()) {
            return;
        } else {
            detectTimeout = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setPositiveButton(getStringSafely(R.string.super_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // At three failed back uploads, OK rescans and clears detectTimeout. At five, OK
                // closes the host. For other counts it only dismisses.
                if (mPresenter.getBackFailCount() == 3) {
                    detectTimeout = false;
                    dialog.cancel();
                    vDetecting.setVisibility(View.INVISIBLE);
                    vTips.setVisibility(View.VISIBLE);
                    rescan(shortDelayMillis);
                } else if (mPresenter.getBackFailCount() == 5) {
                    getHostActivity().finish();
                }

            }
        });
        builder.show();
    }

    @Override
    protected void initCamera(SurfaceHolder surfaceHolder) {
        super.initCamera(surfaceHolder);
        try {
            // Opens the camera, then sizes the preview and sets focus and metering areas.
            openCamera(surfaceHolder);
            setCameraParameter(rotation);
            // Starts the first autofocus 1500 ms after opening, giving the preview time to start.
            eventHandler().sendEmptyMessageDelayed(CARD_AUTO_FOCUS, 1500);
        } catch (Exception e) {
            closeCamera();
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("cameraError", LogEnum.LogLevel.I, "msg", e.getMessage(),
                    "isFirst", String.valueOf(firstCameraFail)), 1, isScanningFront);
            e.printStackTrace();
            // Only the first failure is treated as a missing permission. A second failure returns
            // an AUTHORITY_FAILD response to the host.
            if (firstCameraFail) {
                firstCameraFail = false;
                showPermissionDeniedDialog(Manifest.permission.CAMERA);
            } else {
                ToastUtil.showToast(getActivity(), getStringSafely(R.string.super_launch_camera_failed), Toast.LENGTH_SHORT);
                BaseResponse response = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                getHostActivity().optionBack(-1, response.toJson());
            }
        }
    }

    /**
     * Synchronized on the instance, so a permission retry and the surface callback cannot open the
     * camera twice.
     */
    private synchronized void openCamera(SurfaceHolder surfaceHolder) throws Exception {
        if (permissionTimes == 0) {
            permissionTimes++;
            // Either branch returns without opening when requestPermission returns true;
            // onPermissionSucceed calls initCamera to try again.
            if (PermissionTool.requestPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE)) {
                return;
            }
        } else {
            if (PermissionTool.requestPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE)) {
                return;
            }
        }
        // Already open, so the existing preview is kept.
        if (camera != null) {
            return;
        }
        surfaceHolder.setKeepScreenOn(true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        camera = Utils.openCamera(false, info);
        // A null camera, or one without permission, throws, so that initCamera's catch runs its
        // failure path.
        if (camera == null || !isHasPermission(camera)) {
            throw new Exception("no camera");
        }

        camera.setPreviewDisplay(surfaceHolder);
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        // Example: a sensor at 90° on a display at ROTATION_0 gives (90 - 0 + 360) % 360 = 90. The
        // same sensor at ROTATION_90 gives 0.
        result = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
        Camera.Parameters parameters = camera.getParameters();
        //设置分辨率
        Camera.Size size = getPreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        parameters.setZoom(0);
        camera.setParameters(parameters);

        // Stores the preview size that the edge loop passes to the engine and that
        // setCameraParameter uses for layout.
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        cameraSize = new Size(size.width, size.height);
        // Stored so that the edge loop knows to turn frames 180° when the value is 270.
        cameraOrientation = info.orientation;

        // Preview frames go to mPreviewCallback, which reaches onPreviewCallback.
        camera.setPreviewCallback(mPreviewCallback);
        Camera.Parameters p = camera.getParameters();
        // For a 12-bit format such as NV21, 12 / 8 truncates to 1, so a 1440×1080 preview gives
        // 1440 × 1080 × 1 × 3 = 4,665,600 bytes.
        int sz = size.width * size.height * (ImageFormat.getBitsPerPixel(p.getPreviewFormat()) / 8) * 3;

        byte[] frameBuffer = new byte[sz];
        camera.setParameters(p);
        camera.addCallbackBuffer(frameBuffer);

        camera.startPreview();
    }

    /**
     * Replaces any previous engine, releasing it only if it was initialized. Only a
     * NullPointerException is caught, and it leaves isOcrInitialize false.
     */
    synchronized void onInitCamera() {
        if (mSdk != null) {
            if (isOcrInitialize) {
                mSdk.release();
                isOcrInitialize = false;
            }
            mSdk = null;
        }
        mSdk = new OCR();
        long start = System.currentTimeMillis();
        try {
            mSdk.init(getActivity());
            mSdk.setOcrDetListener(ocrDetListener);
            mSdk.setType(isScanningFront ? 0 : 1);
            mSdk.start();
        } catch (NullPointerException e) {
            // an engine that did not start is not marked initialized
            return;
        }
        isOcrInitialize = true;
        long delay = System.currentTimeMillis() - start;
        ULog.i(TAG, "init model time " + delay + "ms");
    }
    /**
     * Engine callback for a finished card. It stores the bitmaps, posts the front or back event,
     * and stops the engine until rescan starts it again.
     */
    private OCR.OcrDetListener ocrDetListener = new OCR.OcrDetListener() {

        @Override
        public boolean detectSuccess(Bitmap bitmap, Bitmap frontBitmap, Bitmap frontFaceBitmap,
                CardInfo cardInfo) {
            ULog.i(TAG, "detectSuccess startDetect: " + startDetect + " --- detectLineIndex: " + detectLineIndex + " -- tempIndex: " + tempIndex);
            // Results are dropped while detection is off, or while detectLineIndex is still below
            // tempIndex after the last success; returning false reports the result as not taken.
            if (!startDetect || detectLineIndex < tempIndex) {
                return false;
            }
            // Switches on dInfo.cardType, where 0 is treated as a front and 1 as a back.
            switch (dInfo.cardType) {
                case 0:
                    frameFocusScore = dInfo.focusScore;
                    frameBrightScore = dInfo.brightScore;
                    dInfo.frontBitmap = frontBitmap;
                    dInfo.frontFaceBitmap = frontFaceBitmap;
                    bmFront = frontBitmap;
                    originalFront = bitmap;
                    if (startDetect) {
                        eventHandler().sendEmptyMessage(CARD_DETECT_FRONT);
                    }
                    // Example: a success at detectLineIndex 200 with a cache of 5 frames sets
                    // tempIndex to 215, so results from the next 15 processed frames are ignored.
                    tempIndex = detectLineIndex + mSdk.getCacheSize() + 10;
                    mSdk.stop();
                    startDetect = false;
                    break;
                case 1:
                    frameFocusScore = dInfo.focusScore;
                    frameBrightScore = dInfo.brightScore;
                    // The previous back bitmap is recycled before it is replaced, so repeated back
                    // scans do not keep old pixels.
                    if (bmBack != null && !bmBack.isRecycled()) {
                        bmBack.recycle();
                    }
                    bmBack = frontBitmap;
                    originalBack = bitmap;
                    if (startDetect) {
                        eventHandler().sendEmptyMessage(CARD_DETECT_BACK);
                    }
                    tempIndex = detectLineIndex + mSdk.getCacheSize() + 10;
                    mSdk.stop();
                    startDetect = false;
                    break;
            }
            // Any card type not handled above still returns true, without posting an event.
            return true;
        }

        @Override
        public void detSuccessScore(float classScore, float detScore, float size) {

        }
    };

    /**
     * Sizes the preview and guide frame, then sets focus and metering areas. It returns early when
     * openCamera has not yet recorded a size, for example while permission is pending.
     */
    void setCameraParameter(int rotation) {
        if (cameraSize == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Keeps the sensor's aspect in portrait. Example: a 1080-wide surface with a 1440×1080
        // preview gets a height of 1080 × 1440 / 1080 = 1440.
        params.height = surfaceView.getWidth() * cameraSize.width / cameraSize.height;
        surfaceView.setLayoutParams(params);

        Rect guideRect = new Rect();
        DisplayMetrics metrics = getHostActivity().getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;//手机宽度
        int heightPixels = metrics.heightPixels;//手机高度
        // Example on a 1080×2160 screen: left 72 and right 1008, top 180, and bottom (936 × 0.63)
        // + 180 = 769, the height of an ID card at width 936.
        int left = widthPixels / 15;
        int top = heightPixels / 12;

        guideRect.left = left;
        guideRect.right = widthPixels - left;
        guideRect.top = top;
        guideRect.bottom = (int) ((guideRect.right - guideRect.left) * 0.63 + top);
        int pos[] = new int[2];
        surfaceView.getLocationOnScreen(pos);
        // The region of interest is a square with sides of mPreviewHeight, starting at the frame's
        // origin.
        Rect cameraRect = new Rect(0, 0, mPreviewHeight, mPreviewHeight);

        mSdk.setRoi(cameraRect.left, cameraRect.top, cameraRect.right, cameraRect.bottom);
        mOverlay.setCameraPreviewRect(
                new Rect(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom()));
        mOverlay.setGuideAndRotation(guideRect, rotation);
        mOverlayMask.setGuideAndRotation(guideRect);
        int pos2[] = new int[2];
        toolBar.getLocationOnScreen(pos2);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The layout height runs from below the toolbar to the guide bottom, plus (int)(0.8 ×
        // mPreviewHeight) / 12. A 1080 preview adds 864 / 12 = 72.
        params1.height = guideRect.bottom - pos2[1] - toolBar.getHeight() + (int) (0.8 * cameraRect.bottom) / 12;
        vDetecting.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.height = guideRect.bottom - pos2[1] - toolBar.getHeight() + (int) (0.8 * cameraRect.bottom) / 12;
        // The tips view has the same height as the detecting view, plus a 30 dp top margin
        // converted to pixels.
        params2.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getHostActivity().getResources().getDisplayMetrics());
        vTips.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom panel starts at half the screen height, measured from the toolbar's top on
        // screen.
        params3.topMargin = heightPixels / 2 - pos2[1];
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vBottom.setLayoutParams(params3);

        // Restarts the preview, then re-applies the consent state, so detection and overlays match
        // agreeChecked.
        camera.startPreview();
        agreeChange(agreeChecked);
        int w = surfaceView.getWidth();
        int h = surfaceView.getHeight();

        meteringRect.top = guideRect.top;
        meteringRect.bottom = guideRect.bottom;
        meteringRect.left = guideRect.left;
        meteringRect.right = guideRect.right;

        // Example with a 1080-wide screen and the guide above: x from 360 to 720, y from 180 + 589
        // / 4 = 327 to 180 + 540 = 720.
        focusRect.left = widthPixels / 2 - widthPixels / 6;
        focusRect.right = widthPixels / 2 + widthPixels / 6;
        focusRect.top = guideRect.top + guideRect.height() / 4;
        focusRect.bottom = guideRect.top + widthPixels / 2;

        focusAreas.clear();
        // Utils maps the screen rectangles to camera areas using the surface size w×h.
        focusAreas.addAll(Utils.getFocusAreas(camera, focusRect, w, h));
        meteringAreas.clear();
        meteringAreas.addAll(Utils.getMeteringAreas(camera, meteringRect, w, h));
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusAreas(focusAreas);
        parameters.setMeteringAreas(meteringAreas);
        camera.setParameters(parameters);
    }

    @Override
    protected void closeCamera() {
        super.closeCamera();
        // onFlash runs with isOn set to true, before the camera is released.
        isOn = true;
        startDetect = false;
        mOverlay.setScanning(false);
        onFlash(camera, tv_flash);
        try {
            if (camera != null) {
                // Removing the autofocus and preview callbacks first keeps the camera from calling
                // back into a camera that is being released.
                camera.autoFocus(null);
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clears the reference even when release throws, so openCamera will try a fresh open.
            camera = null;
        }
    }

    @Override
    protected Camera.Size getPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return rhs.width - lhs.width;
            }
        });
        for (Camera.Size size : sizes) {
            if (size.width * 3 == size.height * 4) {
                return size;
            }
        }
        return null;
    }

    /**
     * Re-enables the help button, then shows msg on the next frame for 1500 ms.
     */
    private void showTipMessage(final String msg) {
        mIbHelp.setEnabled(true);
        mIbHelp.setClickable(true);
        tvTipLongTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvTipLongTime.setText(msg);
                tvTipLongTime.setVisibility(View.VISIBLE);
                tvTipLongTime.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvTipLongTime.setVisibility(View.GONE);
                    }
                }, 1500);
            }
        }, 1);
    }

    /**
     * After 10000 ms, shows the long-time hint for 3000 ms, but only if the back is still being
     * scanned and no other tip is visible.
     */
    private void showTipLongTimeBack() {
        tvTipLongTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isScanningFront && !tvTipLongTime.isShown()) {
                    tvTipLongTime.setText(R.string.super_tip_long_time);
                    tvTipLongTime.setVisibility(View.VISIBLE);
                    tvTipLongTime.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvTipLongTime.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }
        }, 10000);
    }

    @Override
    public void onPermissionSucceed() {
        initCamera(surfaceView.getHolder());
    }

    @Override
    public void onDestroyView() {
        ULog.i(TAG, "onDestroyView ");
        // Drops the hardware layer that findView put on the help button.
        mIbHelp.setLayerType(View.LAYER_TYPE_NONE, null);

        // Recycles every retained bitmap and clears each reference, so later uses see null rather
        // than a recycled bitmap.
        if (dInfo != null) {
            if (dInfo.frontBitmap != null) {
                dInfo.frontBitmap.recycle();
                dInfo.frontBitmap = null;
            }
            if (dInfo.backBitmap != null) {
                dInfo.backBitmap.recycle();
                dInfo.backBitmap = null;
            }
            if (dInfo.frontFaceBitmap != null) {
                dInfo.frontFaceBitmap.recycle();
                dInfo.frontFaceBitmap = null;
            }
        }

        if (bmFront != null) {
            bmFront.recycle();
            bmFront = null;
        }

        if (bmBack != null) {
            bmBack.recycle();
            bmBack = null;
        }

        if (originalFront != null) {
            originalFront.recycle();
            originalFront = null;
        }

        if (originalBack != null) {
            originalBack.recycle();
            originalBack = null;
        }

        super.onDestroyView();
    }

    @Override
    public void agreeChange(final boolean isAgree) {
        checkBox.setChecked(isAgree);
        checkBoxTop.setChecked(isAgree);
        if (!isRecognition) {
            startDetect = isAgree;
        }
        agreeChecked = isAgree;
        ULog.i(TAG, "isAgree " + isAgree);

        if (isAgree) {
            // Consent restarts the timing and clears the manual-capture flag before the scan
            // overlays animate in.
            agreeCurrentTime = System.currentTimeMillis();
            scannerStartTime = System.currentTimeMillis();
            opCamera = false;
            tvFrontAndBackTips.setVisibility(View.INVISIBLE);
            mOverlay.setScanning(true);
            mOverlayMask.startDetecting(true);
            layout_agree_top_tip.setVisibility(View.INVISIBLE);
            showAgreeAnimator(layout_agree_top, layout_agree_bottom, layout_flash);
        } else {
            tvFrontAndBackTips.setVisibility(View.INVISIBLE);
            mOverlayMask.startDetecting(false);
            layout_flash.setVisibility(View.INVISIBLE);
            layout_agree_top.setVisibility(View.VISIBLE);
            layout_agree_top_tip.setVisibility(View.VISIBLE);
            layout_agree_bottom.setVisibility(View.INVISIBLE);
            mOverlay.setScanning(false);
            // Clears the host's processing flag, so that consent can be changed again.
            getHostActivity().processing = false;
            ULog.i(TAG, "agree change process end ");
        }
    }

    @Override
    public void onDetectChange(boolean isAgree) {
        super.onDetectChange(isAgree);
        // Sets startDetect directly, without the isRecognition check that agreeChange applies.
        startDetect = isAgree;
    }

    private void switchBackCard() {
        // With a single-front component, the front result ends the flow. Otherwise the back scan
        // starts, and resetFocusScore undoes any timeout relaxation that was made on the front.
        if (mOcrComponent.isSingleFront()) {
            if (eventHandler() != null) {
                eventHandler().removeCallbacksAndMessages(null);
            }
            if (mOverlay != null) {
                mOverlay.stop();
            }
            mPresenter.showResult();
        } else {
            isScanningFront = false;
            rescan(shortDelayMillis);
            resetFocusScore(server_focus_score);
            showScannerSuccessTip(tv_flash_tip, 0);
            mOverlayMask.setCardType(OverlayMaskView.CARD_BACK);
        }
        showTipLongTimeBack();
        // Autofocus one second after the switch, since the user moves to a new card.
        eventHandler().sendEmptyMessageDelayed(CARD_AUTO_FOCUS, 1000);

        // Submits the front's log batch and opens a new one for the side now being scanned.
        LogEngine.summitOcr();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1, isScanningFront);
        scannerStartTime = System.currentTimeMillis();
    }

    private void photoBtnClick() {
        // Ignored when detection is off or a manual capture is already open; the consent box must
        // also be visible and checked.
        if (!startDetect || opCamera) {
            return;
        }

        if (checkBox == null || checkBox.getVisibility() != View.VISIBLE || !checkBox.isChecked()) {
            ToastUtil.showToast(getHostActivity(), getStringSafely(R.string.super_no_agree), Toast.LENGTH_SHORT);
            return;
        }
        opCamera = true;
        photoBtn.setEnabled(false);
        photoBtn.setClickable(false);
        // The scan camera is closed before the capture activity opens its own.
        closeCamera();
        // The callback is passed through a static setter, and the callback releases it after use.
        CameraPortraitActivity.setOnCameraPortraitCallback(callback);

        Intent intent = new Intent(getActivity(), CameraPortraitActivity.class);
        intent.putExtra("isFront", isScanningFront);
        intent.putExtra("support_album", mOcrComponent.isOpenLocalAlbum());
        intent.putExtra("camera_sub_title", isScanningFront ? getStringSafely(R.string.super_take_photo_front_tip) : getStringSafely(R.string.super_take_photo_back_tip));
        intent.putExtra("camera_component", 0);
        intent.putExtra("camera_title", isScanningFront ? getStringSafely(R.string.super_photo_front) : getStringSafely(R.string.super_photo_back));

        // Request code 99 is the one onActivityResult checks to re-enable the button.
        startActivityForResult(intent, 99);

        // Records how long scanning ran before the manual capture; 0 when scanning never started.
        scannerTime = scannerStartTime == 0 ? 0 : System.currentTimeMillis() - scannerStartTime;
        scannerStartTime = 0;
    }

    /**
     * Handles a manual photo. For the front it searches for a face before uploading; for the back
     * it uploads the image directly. Any exception is swallowed.
     */
    private void picFront(byte[] data) {
        try {
            startDetect = false;
            isManual = true;
            hideAgree = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            LogEngine.addManualLog(LogBeanFactory.getBodyBean("manual_" + (isScanningFront ? "front" : "back"), LogEnum.LogLevel.I, "isFront", String.valueOf(isScanningFront)), 0);
            if (isScanningFront) {
                Bitmap faceBitmap = null;
                bmFront = BitmapFactory.decodeByteArray(data, 0, data.length);
                originalFront = bitmap;
                FaceUtil.init(getActivity());
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The face is searched for in the right half of the photo first.
                Rect rect = new Rect(width / 2, 0, width, height);
                faceBitmap = FaceUtil.findFaceInBitmap1(bitmap, rect);
                if (faceBitmap != null) {
                    // A found face is checked by searching again inside the crop; if that search
                    // fails, the crop is dropped.
                    Rect testRect = new Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
                    Bitmap testBitmap = FaceUtil.findFaceInBitmap1(faceBitmap, testRect);
                    LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum.LogLevel.I, "msg", "noHead", "times", "2"), 0);
                    if (testBitmap == null) {
                        faceBitmap = null;
                    }
                }
                if (faceBitmap == null) {
                    // The second try searches with a 180° rotation and uses the same check on its
                    // crop.
                    faceBitmap = FaceUtil.findFaceInBitmap1(bitmap, 180, rect);
                    if (faceBitmap != null) {
                        Rect testRect = new Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
                        Bitmap testBitmap = FaceUtil.findFaceInBitmap1(faceBitmap, testRect);
                        LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum.LogLevel.I, "msg", "noHead", "times", "2"), 0);
                        if (testBitmap == null) {
                            faceBitmap = null;
                        }
                    }
                }
                if (faceBitmap == null) {
                    LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum.LogLevel.I, "msg", "noHead"), 0);
                    // With no face found, the whole photo is sent as the face image.
                    faceBitmap = bitmap;
                }
                hideAgreeLayout(0);
                tvTipLongTime.setVisibility(View.GONE);
                ULog.i(TAG, " front detect 2222 ");
                // The same decoded photo is sent as both the crop and the original, and
                // isRecognition keeps consent changes from turning detection back on.
                mPresenter.uploadFrontPhotos(bitmap, bitmap, faceBitmap);
                isRecognition = true;
                mOverlay.setScanning(false);
            } else {
                if (bmBack != null && !bmBack.isRecycled()) {
                    bmBack.recycle();
                }
                bmBack = bitmap;
                originalBack = bitmap;
                tvTipLongTime.setVisibility(View.GONE);
                isScanningFront = false;
                isRecognition = true;
                ULog.i(TAG, " back detect 2222 ");
                mPresenter.uploadBackPhotos(bitmap, bitmap);
                mOverlay.setScanning(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreviewCallback(byte[] data) {
        super.onPreviewCallback(data);
        // Counting before the copy means the edge loop sees a new frame only after frameIndex
        // moves past threadIndex.
        frameIndex++;
        if (mFirstPreviewFrame) {
            mFirstPreviewFrame = false;
        }

        synchronized (threadLock) {
            if (temp == null) {
                // Sized by the first frame; later frames are assumed to be the same length, since
                // the copy uses data.length.
                temp = new byte[data.length];
            }
            System.arraycopy(data, 0, temp, 0, data.length);
        }
    }

    private void enableButton(boolean enable) {
        // Disabled buttons mean a recognition is pending, so isRecognition is the inverse of
        // enable.
        isRecognition = !enable;
        mIbHelp.setEnabled(enable);
        mIbHelp.setClickable(enable);
        photoBtn.setClickable(enable);
        photoBtn.setEnabled(enable);
    }

    /**
     * Sets MIN_FOCUS_SCORE from the level and the server score. Levels 10 and 12 take any non-zero
     * server score as it is. Other levels never go below 29.5: for example, a server score of 32
     * gives 32 and 20 gives 29.5.
     */
    private void resetFocusScore(float server_focus_score) {

        if (mOcrComponent == null) {
            MIN_FOCUS_SCORE = CLARITY_NORMAL_LEVEL_VALUE;
            return;
        }

        if (mOcrComponent.getClarityLevel() == 10) {
            if (server_focus_score == 0) {
                MIN_FOCUS_SCORE = CLARITY_NORMAL_LEVEL_VALUE;
            } else {
                MIN_FOCUS_SCORE = server_focus_score;
            }
        } else if (mOcrComponent.getClarityLevel() == 12) {
            if (server_focus_score == 0) {
                MIN_FOCUS_SCORE = CLARITY_LOW_LEVEL_VALUE;
            } else {
                MIN_FOCUS_SCORE = server_focus_score;
            }
        } else {
            if (server_focus_score == 0) {
                // With no server score, models listed in the super_mobile_model array get the high
                // value of 45.
                if (Arrays.asList(getStringArraySafely(R.array.super_mobile_model)).contains(Build.MODEL)) {
                    MIN_FOCUS_SCORE = CLARITY_HEIGHT_LEVEL_VALUE;
                } else {
                    MIN_FOCUS_SCORE = CLARITY_NORMAL_LEVEL_VALUE;
                }
            } else {
                MIN_FOCUS_SCORE = server_focus_score > CLARITY_NORMAL_LEVEL_VALUE ? server_focus_score : CLARITY_NORMAL_LEVEL_VALUE;
            }
        }
    }

    /**
     * Fills tvText with the current threshold, server score, focus, brightness, exposure and
     * elapsed time, as a labelled block.
     */
    private void show() {
        String thresholdMode = level == 1 ? "高阈值" : "正常";
        thresholdMode = level == 2 ? "低阈值" : thresholdMode;
        StringBuilder builder = new StringBuilder().
                append("阈值: ").
                append(MIN_FOCUS_SCORE - AuthBuilder.FOCUS_SCORE_OFFSET).
                append("\n服务端阈值：").
                append(server_focus_score).
                append("\t\t清晰度: ").
                append(dInfo.focusScore).
                append("\n亮度: ").
                append(dInfo.brightScore).
                append("\t\t阈值模式: ").
                append(thresholdMode).
                append("\n曝光阈值: ").
                append(0).
                append("\t\t曝光值: ").
                append(dInfo.exposure).
                append("\n时长：").
                append(System.currentTimeMillis() - scannerWaitTime);
        tvText.setVisibility(View.VISIBLE);
        tvText.setText(builder);
    }

    private void addFocusScoreLog(boolean isFront, boolean isSuccess) {
        // Measures scanner_time from scannerStartTime when scanning is running; otherwise it keeps
        // the value photoBtnClick recorded.
        if (scannerStartTime != 0) {
            scannerTime = System.currentTimeMillis() - scannerStartTime;
        }

        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("model", Build.MODEL);
        extraInfo.put("side", isFront ? "front" : "back");
        // Manual captures log 0 for the focus and brightness scores, because no frame scores apply
        // to them.
        extraInfo.put("focus_score", isManual ? 0.0f : frameFocusScore);
        extraInfo.put("bright_score", !isManual ? frameBrightScore : 0.0f);
        extraInfo.put("min_focus_score", MIN_FOCUS_SCORE);
        extraInfo.put("recognition_success", isSuccess);
        extraInfo.put("level", mOcrComponent.getClarityLevel());
        extraInfo.put("sdk_version", Constants.VER_SDK);
        extraInfo.put("scanner_time", scannerTime);
        extraInfo.put("isScan", !isManual ? 1 : 0);
        extraInfo.put("ocrType", "0");

        LogEngine.clockOCR(extraInfo);
        // Reset so that the next side's log starts its own timing.
        scannerTime = 0;
        scannerStartTime = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULog.i(TAG, " onActivityResult resultCode " + resultCode + " requestCode " + requestCode);
        // A cancelled manual capture re-enables the photo button; a successful one waits for the
        // callback.
        if (requestCode == 99 && resultCode != Activity.RESULT_OK) {
            photoBtn.setEnabled(true);
            photoBtn.setClickable(true);
        }
    }

    /**
     * Prefers the weakly held host and falls back to mHost when the reference is empty.
     */
    private SuperActivity getHostActivity() {
        if (reference != null && reference.get() != null) {
            return reference.get();
        }
        return mHost;
    }

    @Override
    public void releaseOverlayView() {
        super.releaseOverlayView();
        if (mOverlay != null) {
            mOverlay.stop();
        }
    }

    /**
     * Receives the manual photo. A null bitmap means nothing was taken, and the button is
     * re-enabled. In both cases autofocus is queued and the static callback is released.
     */
    private OnCameraPortraitCallback callback = new OnCameraPortraitCallback() {
        @Override
        public void callBack(Bitmap bitmap) {
            if (bitmap != null) {
                byte[] data = Utils.bitmap2Bytes(bitmap);
                picFront(data);
            } else {
                photoBtn.setClickable(true);
                photoBtn.setEnabled(true);
            }
            eventHandler().sendEmptyMessageDelayed(CARD_AUTO_FOCUS, 1000);
            LogEngine.summitManual();
            CameraPortraitActivity.cameraPortraitCallbackRelease();
        }
    };


    private IdCardUploadPresenter.IdCardCallback mPresenterView = new IdCardUploadPresenter.IdCardCallback() {

        @Override
        public void onWaiting(boolean isWaiting) {
            // Disables the buttons while a result is awaited.
            enableButton(false);
            if (isWaiting) {
                Runnable task = getLongTask();
                // Arms the 15000 ms timeout task from getLongTask and swaps the tips view for the
                // detecting view.
                eventHandler().postDelayed(task, 15000L);
                vTips.setVisibility(View.INVISIBLE);
                vDetecting.setVisibility(View.VISIBLE);
            } else {
                // Removes every pending handler message and runnable, not just the timeout task.
                eventHandler().removeCallbacksAndMessages(null);
                vTips.setVisibility(View.VISIBLE);
                vDetecting.setVisibility(View.INVISIBLE);
            }

            ULog.i(TAG, "vDetecting position " + vDetecting.getWidth() + "   " + vDetecting.getHeight());
            ULog.i(TAG, "overlay position " + mOverlay.getWidth() + "   " + mOverlay.getHeight());
            ULog.i(TAG, "overlayMask position " + mOverlayMask.getWidth() + "   " + mOverlayMask.getHeight());
            ULog.i(TAG, "mBottom position " + vBottom.getWidth() + "   " + vBottom.getHeight());
        }

        @Override
        public void onUploadFailed(BaseResponse response) {
            // On failure the buttons come back and, if the fragment is attached, the scan restarts
            // after delayMillis.
            enableButton(true);

            if (isAdded()) {
                vibratePhone(mOcrComponent.isOpenVibrate());
                if (response != null) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("uploadFailed", LogEnum.LogLevel.W, "msg", response.getRet_msg(), "ret_code", response.getRet_code()), isScanningFront);
                }
                // Code 900002 gets the network-error text formatted with that code; other
                // responses use their own formatted message.
                if (response != null && response.getRet_code().equals("900002")) {
                    showTipMessage(FormatMessage.getInstance().formatMessage("900002", getStringSafely(R.string.super_net_error)));
                } else if(response != null){
                    showTipMessage(FormatMessage.getInstance().formatMessage(response));
                }
                mPresenter.setLatestRequestTime(0);
                rescan(delayMillis);
            }
            startAnimation();
        }

        @Override
        public void onFrontSend(BaseResponse response) {
            enableButton(true);
            // Ignored when the fragment is hidden or the back side is already being scanned, so a
            // late front result cannot undo the switch.
            if (!(isAdded() && isVisible()) || !isScanningFront) {
                return;
            }

            vibratePhone(mOcrComponent.isOpenVibrate());
            try {
                if (response.isSuccess()) {
                    // On success the manual-entry button is removed, the front is logged and the
                    // back scan begins.
                    getHostActivity().cancelRightButton(tvRight);
                    addFocusScoreLog(true, true);
                    switchBackCard();
                    addAgreeLog(0);
                } else {
                    // A 500003 response is shown to the user with code 410004 instead.
                    if ("500003".equals(response.getRet_code())){
                        showTipMessage("410004:" + getStringSafely(R.string.super_detect_failed));
                        DebugLog.e(response.getRet_msg());
                        startAnimation();
                    } else {
                        showTipMessage(response.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                        DebugLog.e(response.getRet_msg());
                        startAnimation();
                    }
                }
                // Every failed front is logged and rescanned after shortDelayMillis.
                if (!response.isSuccess()) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E, "msg", "identifyFailed", "retMsg", "identifyFailed", "ret_code", response.getRet_code(), "type", isManual ? "manual" : "ocr"), isScanningFront);
                    addFocusScoreLog(true, false);
                    rescan(shortDelayMillis);
                }
                hideLongTimeDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBackSend(BaseResponse response) {
            enableButton(true);
            vibratePhone(mOcrComponent.isOpenVibrate());
            if (response.isSuccess()) {
                surfaceView.setVisibility(View.INVISIBLE);
                showFloatBack();

                addFocusScoreLog(false, true);
            } else {
                startAnimation();
                rescan(shortDelayMillis);
                showScannerTip(tv_flash_tip, 0, false);
                // The fail counts are checked before the codes: three failures open the dialog and
                // five show code 410003.
                if (mPresenter.getBackFailCount() == 3) {
                    showTipsDialog(getStringSafely(R.string.super_scan_back_pls));
                } else if (mPresenter.getBackFailCount() == 5) {
                    showTipMessage("410003:" + getStringSafely(R.string.super_detect_failed));
                } else if (response.getRet_code().equals("410006")) {
                    showTipMessage(response.getRet_code() + ":" + response.getRet_msg());
                }else if ("500003".equals(response.getRet_code())){
                    showTipMessage("410003:" + getStringSafely(R.string.super_detect_failed));
                    DebugLog.e(response.getRet_msg());
                } else {
                    showTipMessage(response.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                }
                LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E, "msg", "identifyFailed", "retMsg", "identifyFailed", "ret_code", response.getRet_code(), "type", isManual ? "manual" : "ocr"), isScanningFront);
                addFocusScoreLog(false, false);
            }
            hideLongTimeDialog();
        }

        @Override
        public long getExpendTime() {
            return new Date().getTime() - expendTimeStart;
        }

        @Override
        public void onConfigBack(BaseResponse response) {
            try {
                JSONObject object = new JSONObject(response.toJson());
                String dataString = object.optString("configValue");
                if (!TextUtils.isEmpty(dataString)){
                    Integer data = Integer.valueOf(dataString);
                    // The Integer is unboxed, so this compares values, not references.
                    if (data != cameraConfig) {
                        cameraConfig = data;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
                        params.topMargin = 0;
                        previewFrame.setLayoutParams(params);
                        closeCamera();
                        rescan(shortDelayMillis);
                        Utils.saveSharedPref(getHostActivity(), CAMERA_SIZE_CONFIG, String.valueOf(data));
                        Utils.saveSharedPref(getHostActivity(), INVALID_TIME, System.currentTimeMillis());
                    }
                } else {
                    // With no value, the current config is saved again with a fresh save time, so
                    // onCreate skips the query for the next seven days.
                    Utils.saveSharedPref(getHostActivity(), CAMERA_SIZE_CONFIG, String.valueOf(cameraConfig));
                    Utils.saveSharedPref(getHostActivity(), INVALID_TIME, System.currentTimeMillis());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onModelConfig(BaseResponse response) {
            try {
                ULog.i(TAG, "onModelConfig response " + response.toString());
                if (response.isSuccess()) {
                    JSONObject object = new JSONObject(response.toJson());
                    // A missing score reads as 0, which resetFocusScore treats as having no server
                    // score.
                    double score = object.optDouble("score", 0);
                    server_focus_score = (float) score;
                    Utils.saveSharedPref(getHostActivity(), CONFIG_FOCUS_SCORE, server_focus_score);
                    resetFocusScore(server_focus_score);
                } else {
                    ULog.i(TAG, "onModelConfig response " + response.getRet_msg());
                    resetFocusScore(0.0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resetFocusScore(server_focus_score);
            }
        }
    };

    /**
     * Second worker: while detection is on and a frame is waiting, it runs the engine's
     * brightness, exposure and blur check, sends exposure tips and updates offset.
     */
    private class DetectThread extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                ULog.i(TAG, "detect start isOcrInitialize " + isOcrInitialize);
                while (isDetectRunning) {
                    // It never advances threadIndex, so it keeps checking while the edge loop is
                    // behind on frames.
                    if (threadIndex < frameIndex && isOcrInitialize && startDetect) {

                        int cardDetect;
                        synchronized (OCRFragment.class) {
                            // A null engine means onDestroy has run; returning ends this thread.
                            if (mSdk == null) {
                                return;
                            }

                            //执行亮度、曝光和模糊度判断
                            cardDetect = mSdk.cardDetect(Bitmap.Config.ARGB_8888);
                        }
                        ULog.e(TAG," 111111111111111111 ");
                        // A result of 6 adds a 10 ms pause before the next check.
                        if (cardDetect == 6) {
                            Thread.sleep(10);
                        }
                        boolean isExposure = (cardDetect == 2);//过曝提示

                        // offset is cleared on every pass and stays 0 unless the wait timer is
                        // running.
                        offset = 0;
                        //过曝时按间隔发送提示
                        if (isExposure && (exspsure_tip_time == 0 || System.currentTimeMillis() - exspsure_tip_time > EXPOSURE_TIP_SLEEP_TIME)) {
                            // Over-exposure tips are spaced at least EXPOSURE_TIP_SLEEP_TIME (3000
                            // ms) apart; the first one is sent at once.
                            eventHandler().sendEmptyMessage(CARD_EXPOSURE);
                            exspsure_tip_time = System.currentTimeMillis();
                        }

                        //计算等待时长，高阈值模式下过曝时重置等待时间
                        if (scannerWaitTime > 0) {
                            // In level 11, over-exposure restarts the wait timer, which postpones
                            // the edge loop's drop from 45 to 35.
                            if (mOcrComponent.getClarityLevel() == 11 && isExposure) {
                                scannerWaitTime = System.currentTimeMillis();
                            }

                            offset = System.currentTimeMillis() - scannerWaitTime;
                        }
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
