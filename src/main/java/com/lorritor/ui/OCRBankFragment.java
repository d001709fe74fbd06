/*
 * Runs the bank-card scanning screen: it shows a camera preview under two overlay views, finds
 * card images in preview frames with the OCRBank engine, and uploads the first accepted card image
 * through BankCardPresenter. Once the surface and camera are ready, setCameraParameter computes
 * the guide rectangle and starts the "BankLineThread" (this class's run), which builds the engine
 * and starts BankDetectThread. Preview frames pass from onPreviewCallback to run through temp
 * under threadLock, and the frameIndex/threadIndex counters make run take only the newest frame.
 * Detection calls and release of the shared static engine happen under the OCRBankFragment.class
 * monitor. An accepted detection posts CARD_DETECT_FRONT, which uploads the card; presenter
 * callbacks then finish the screen or rescan, and the photo button offers a manual capture path
 * through CameraPortraitActivity.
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
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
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
import com.lorritor.BankCardPresenter;
import com.lorritor.api.OnCameraPortraitCallback;
import com.lorritor.component.OCRBankComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;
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
import com.garlevel.face.OCRBank;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * 银行卡OCR主界面，进入后开启摄像头，如果摄像头无权限或者不存在，会有相应的错误回调，初始化OCR能力，开始OCR能力检测
 */

public class OCRBankFragment extends BaseEventFragment implements Runnable {
    private static final String TAG = "OCRBankFragment";
    /**
     * Threshold passed as the last argument of every detectLine call in run.
     */
    private static final float MIN_FOCUS_SCORE = 29.5F;


    private FrameLayout previewFrame;
    /**
     * Weak handle on the host captured in onAttach; getHostActivity falls back to mHost when it is
     * null or cleared.
     */
    private WeakReference<SuperActivity> reference;

    private SurfaceView surfaceView;
    private OverlayView mOverlay;
    private OverlayMaskView mOverlayMask;
    private RelativeLayout toolBar;
    private TextView tvFrontAndBackTips;
    /**
     * Tips layout computed in setCameraParameter and applied again in onResume; it stays null
     * until the camera has been configured once.
     */
    private RelativeLayout.LayoutParams layoutParams3;

    private View vTips, vBottom;
    private View vDetecting;
    private TextView tvRight;

    private CheckBox checkBox, checkBoxTop;
    private RelativeLayout layout_agree_top, layout_agree_bottom;
    private LinearLayout layout_agree_top_tip;
    private RelativeLayout layout_flash;
    private TextView tv_flash;
    private ImageButton mIbHelp;
    private TextView tvTipLongTime;
    private TextView photoBtn;
    private ObjectAnimator rotateAnimator;

    private boolean isScanningFront = true; // 表示正在检测正面
    private boolean firstCameraFail = true;// 相机开启权限失败的第一次
    private boolean isRunning = false;
    private boolean isDetectRunning = false; // 检测结果线程
    private boolean isFirstTips = true;
    private boolean isManual = false; // 是否是手动上传
    private boolean opCamera = false; // 操作相机锁, 防止多次启动
    /**
     * frameIndex counts preview frames as they arrive, and threadIndex holds the frameIndex value
     * run last consumed. run works only while frameIndex is ahead, so frames that arrive during
     * one detectLine call collapse into the single newest copy in temp.
     */
    private int frameIndex = 0, threadIndex = 0;
    /**
     * Time of the last too-dark or refocus tip; 0 means the timer has not started, and rescan
     * resets it to the current time.
     */
    private long tipsTime;
    /**
     * Display rotation as a Surface.ROTATION_* constant, read once in onCreate and used for both
     * the preview orientation and the overlay guide.
     */
    private int rotation;
    /**
     * Counts calls to openCamera that reached the permission check; only the first call increments
     * it.
     */
    private int permissionTimes = 0;

    /**
     * Guards temp between the preview callback, which writes it, and run, which copies it.
     */
    private final Object threadLock = new Object();
    /**
     * Set true only at the end of initSDK; both detection loops idle until then, and onDestroy
     * clears it after releasing the engine.
     */
    private boolean isOcrInitialize = false;
    private boolean isRecognition = false; // 主动设置是否正在识别初始化化

    /**
     * Gap between repeated too-dark tips after the first one, which waits 3000 ms instead.
     */
    private static final long TIP_SLIP_TIME = 4500L;
    /**
     * Private copy of the newest frame that detectLine reads, so the preview callback can
     * overwrite temp during detection. It is allocated once with the length of the first frame, so
     * every later frame is expected to have the same size.
     */
    private byte[] dataBuffer;
    private byte[] temp;
    private boolean agree = false;

    private AlertDialog timeoutDialog;

    private BankCardPresenter bankPresenter;

    private OCRBankComponent mOcrComponent;
    private int cameraOrientation;
    private Size cameraSize;
    private Camera camera;
    private DetectionInfo dInfo;
    private Bitmap bmFront;
    private Bitmap bmOgrFront;

    /**
     * One engine shared by every instance through a static field. run and BankDetectThread call it
     * while holding the class monitor, and onDestroy nulls it under that monitor, which makes both
     * loops exit.
     */
    private static OCRBank mSdk; // 采集SDK

    /**
     * Puts the component into the arguments under "component", where onCreate reads it back; a
     * fragment built without these arguments would fail in onCreate.
     */
    public static OCRBankFragment newInstance(OCRBankComponent component) {
        OCRBankFragment ocrBankFragment = new OCRBankFragment();
        Bundle args = new Bundle();
        args.putParcelable("component", component);
        ocrBankFragment.setArguments(args);
        return ocrBankFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        reference = new WeakReference<>(mHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout; the screen adaptation calls that follow run before findView reads
        // the child views.
        View rootView = inflater.inflate(R.layout.udcredit_fragment_ocr_bank, container, false);
        ScreenAdapter.setup(getHostActivity().getApplication());
        ScreenAdapter.match(getHostActivity().getApplicationContext(), 720, 1, 0);
        findView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(view, getStringSafely(R.string.ocr_bank_title));
        toolBar = (RelativeLayout) view.findViewById(R.id.udcredit_toolbar_ocr_bank);
        toolBar.setFitsSystemWindows(true);
        // Asks for insets to be dispatched again so the fitsSystemWindows flag just set applies to
        // the toolbar.
        ViewCompat.requestApplyInsets(toolBar);
        // Needs mIbHelp, which findView has already set during onCreateView.
        initAnimation();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge counters from the base class start at zero for each new fragment.
        hasEdgeCount = 0;
        hasAllEdgeCount = 0;
        mOcrComponent = getArguments().getParcelable("component");
        bankPresenter = new BankCardPresenter(mPresenterView, getHostActivity());
        // Captured once; openCamera turns it into degrees for the display orientation and
        // setCameraParameter passes it to the overlay.
        rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        dInfo = new DetectionInfo();
    }

    private void findView(View view) {
        // Binds the views, wires the flash, help and photo buttons, picks the agreement layout and
        // then builds the preview stack in initLayout.
        previewFrame = (FrameLayout) view.findViewById(R.id.udcredit_preview_bank);
        tvFrontAndBackTips = (TextView) view.findViewById(R.id.udcredit_tv_front_back_tips_bank);
        vTips = view.findViewById(R.id.udcredit_layout_tips_bank);
        vDetecting = view.findViewById(R.id.udcredit_layout_detecting_bank);
        vBottom = view.findViewById(R.id.udcredit_layout_bottom_bank);
        tvTipLongTime = (TextView) view.findViewById(R.id.udcredit_tv_tip_long_time_bank);
        tvRight = (TextView) view.findViewById(R.id.udcredit_toolbar_tv_right);
        checkBox = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box);
        layout_agree_top = (RelativeLayout) view.findViewById(R.id.udcredit_agree_layout_top_bank);
        layout_agree_bottom = (RelativeLayout) view.findViewById(R.id.udcredit_agree_layout);
        layout_agree_top_tip = (LinearLayout) view.findViewById(R.id.udcredit_agree_layout_top_tip);
        layout_flash = (RelativeLayout) view.findViewById(R.id.udcredit_flash_layout_bank);
        checkBoxTop = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box_top);
        tv_flash = (TextView) view.findViewById(R.id.udcredit_tv_ocr_flash);
        TextView tvFlashTip = (TextView) view.findViewById(R.id.udcredit_tv_ocr_flash_tip);
        showScannerTip(tvFlashTip, 12, true);
        tv_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads camera at click time, so a click before openCamera passes null.
                onFlash(camera, tv_flash);
            }
        });
        updateIcon(tv_flash);

        mIbHelp = (ImageButton) view.findViewById(R.id.udcredit_toolbar_ib_right);
        mIbHelp.setVisibility(View.VISIBLE);
        mIbHelp.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIbHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHelp();
            }
        });

        photoBtn = (TextView) view.findViewById(R.id.udcredit_photo_btn_bank);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoBtnClick();
            }
        });
        // With the agreement hidden, agree starts true, so the agreeChange(agree) call at the end
        // of setCameraParameter starts detection straight away.
        if (!getHostActivity().isShowAgree()) { // 隐藏协议布局
            hideAgree = true;
            agree = true;
            layout_agree_bottom.setVisibility(View.INVISIBLE);
            layout_agree_top.setVisibility(View.INVISIBLE);
            layout_agree_top_tip.setVisibility(View.INVISIBLE);
            layout_flash.setVisibility(View.VISIBLE);
        } else {
            hideAgree = false;
            agree = false;
            showAgree(view, true, false);
        }
        initLayout(); // 布局初始化
    }

    private void gotoHelp() {
        // The current time in milliseconds is appended as a query parameter, so each request uses
        // a different address.
        String path = "https://static.example/id/ocrHelpCenter.html?time=" + new Date().getTime();
        startActivity(WebActivity.getIntent(getActivity(), path, getStringSafely(R.string.super_help_title)));
    }

    private void initLayout() {
        // Adds the preview surface first, then the mask, then the scanning overlay, so the
        // overlays are drawn on top of the camera image.
        surfaceView = new SurfaceView(getActivity());
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        previewFrame.addView(surfaceView, surfaceView.getLayoutParams());

        mOverlayMask = new OverlayMaskView(getHostActivity(), null);
        mOverlayMask.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mOverlayMask.isBlackBackground();
        mOverlayMask.startDetecting(false);
        mOverlayMask.setIDCard(false);
        mOverlayMask.setVersion(OverlayMaskView.VERSION_2);
        previewFrame.addView(mOverlayMask);

        mOverlay = new OverlayView(getHostActivity(), null);
        mOverlay.setLaserLine(true);
        mOverlay.setScanning(false);
        mOverlay.setVersion(OverlayView.VERSION_2);
        mOverlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        previewFrame.addView(mOverlay);

        // The surface callback is registered after the overlays are in place; the flash and photo
        // buttons are then shown or hidden from the component's flags.
        surfaceView.getHolder().addCallback(mSurfaceCallback);
        tv_flash.setVisibility(mOcrComponent.isOpenFlashlight() ? View.VISIBLE : View.GONE);
        photoBtn.setVisibility(mOcrComponent.isManualOCR() ? View.VISIBLE : View.INVISIBLE);
    }

    private void initAnimation() {
        // Spins the help button one full turn every 800 ms, linearly and without end, once
        // startAnimation starts it.
        rotateAnimator = ObjectAnimator.ofFloat(mIbHelp, "rotation", 0f, 360f);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    private void startAnimation() {
        // Swaps in the highlighted help icon and starts spinning; called after an upload failure,
        // a failed recognition and the long-wait timeout.
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help_a);
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    private void stopAnimation() {
        // Stops the spin and restores the normal help icon.
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.end();
            rotateAnimator.cancel();
        }
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the tips layout, clears the camera operation lock so the photo button works
        // again after returning from manual capture, and stops the help spin.
        if (layoutParams3 != null) {
            vTips.setLayoutParams(layoutParams3);
        }
        opCamera = false;
        isOn = false;
        stopAnimation();
    }

    @Override
    public void onDestroy() {
        ToastUtil.cancel();
        // Logs and submits the session, stops the run loop, and then releases the engine under the
        // monitor its callers take. The listener is detached first so no detectSuccess callback
        // arrives during release.
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I, "msg", "finish"), isScanningFront);
        LogEngine.summitOcr();
        isRunning = false;
        // The engine is released under the lock that its callers hold, never during a call.
        synchronized (OCRBankFragment.class) {
            if (mSdk != null) {
                mSdk.setOcrDetListener(null);
                if (isOcrInitialize) {
                    mSdk.release();
                    isOcrInitialize = false;
                }
                mSdk = null;
            }
        }
        bankPresenter.release();
        ULog.i(TAG, "onDestroy ");
        super.onDestroy();
    }

    @Override
    public void run() {
        // Runs on "BankLineThread". initSDK builds the engine and starts BankDetectThread before
        // the loop begins, so the engine exists for every loop pass until onDestroy.
        ULog.i(TAG, "run step 1");
        initSDK();
        ULog.i(TAG, "run step 2");
        while (isRunning) {
            // Sleeps 10 ms while no new frame exists, no frame has arrived yet or the engine is
            // not ready.
            if (threadIndex >= frameIndex || temp == null || !isOcrInitialize) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            synchronized (threadLock) {
                // For example, with frameIndex 12 and threadIndex 9 the newest frame is copied and
                // threadIndex becomes 12, so frames 10 and 11 are skipped.
                if (temp != null && temp.length > 0) {
                    if (dataBuffer == null) {
                        dataBuffer = new byte[temp.length];
                    }
                    System.arraycopy(temp, 0, dataBuffer, 0, temp.length);
                }
                threadIndex = frameIndex;
            }

            int ret;
            synchronized (OCRBankFragment.class) {
                // A released engine or a gone handler ends the loop, and with it the detect thread.
                if (mSdk == null) {
                    break;
                }
                // detectLineIndex counts detectLine calls; detectSuccess compares it against
                // tempIndex to ignore stale results. When the sensor orientation is 270 the frame
                // is rotated 180 degrees before detection.
                detectLineIndex++;
                ret = mSdk.detectLine(cameraOrientation == 270 ? rotateYUV420Degree180(dataBuffer, mPreviewWidth, mPreviewHeight) : dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, MIN_FOCUS_SCORE);
            }
            if (eventHandler() == null)
                break;
            // On ret == 1, a dark scene or a needed refocus starts the tip timer on its first
            // frame. The first tip is sent 3000 ms later, and further tips come every 4500 ms; for
            // example, the timer starts at t=0, a tip is sent at t=3000, and the next no earlier
            // than t=7500.
            if (ret == 1) {
                detectLineTime = System.currentTimeMillis();
                long tipTime = isFirstTips ? 3000L : TIP_SLIP_TIME;
                if (dInfo.lightType == -1 || dInfo.isNeedFocus) {
                    if (tipsTime != 0l && System.currentTimeMillis() - tipsTime >= tipTime) {
                        isFirstTips = false;
                        tipsTime = System.currentTimeMillis();
                        eventHandler().sendEmptyMessage(CARD_TOO_DARK);
                    } else if (tipsTime == 0l) {
                        tipsTime = System.currentTimeMillis();
                    }
                }
            }
            // Refocuses when the engine asks for it or when more than 5000 ms have passed since
            // the last ret == 1; detectLineTime is first set in initSDK.
            long interval = System.currentTimeMillis() - detectLineTime;
            if (dInfo.isNeedFocus || interval > 5000) {
                focusOnRect(camera);
            }
        }
        // Clearing this flag ends the BankDetectThread loop as well.
        isDetectRunning = false;
    }

    @Override
    protected void cardAutoFocus() {
        super.cardAutoFocus();
        if (camera != null) {
            try {
                camera.autoFocus(mAutoFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void cardDetectBack() {
        super.cardDetectBack();
        isScanningFront = false;
        isManual = false;
    }

    @Override
    protected void cardDetectFront() {
        super.cardDetectFront();
        hideAgreeLayout(12);
        isManual = false;
        hideAgree = true;
        bankPresenter.uploadBankCard(bmOgrFront, dInfo.frontBitmap);
        mOverlay.setScanning(false);
    }

    @Override
    protected void cardTooDark() {
        super.cardTooDark();
        if (startDetect)
            showTipMessage(getStringSafely(R.string.super_to_dark));
    }

    @Override
    protected void cardTooBright() {
        super.cardTooBright();
        Log.e("OcrFragment", "ImageTo: the image too bright");
    }

    /**
     * Receives the result of CameraPortraitActivity. A non-null bitmap becomes bytes for picFront,
     * and a null one re-enables the photo button. In both cases the manual log is submitted and
     * the static callback is released.
     */
    private OnCameraPortraitCallback callback = new OnCameraPortraitCallback() {
        @Override
        public void callBack(Bitmap bitmap) {
            if (bitmap != null) {
                byte[] data = Utils.bitmap2Bytes(bitmap);
                picFront(data);
            } else {
                photoBtn.setEnabled(true);
                photoBtn.setClickable(true);
            }
            LogEngine.summitManual();
            CameraPortraitActivity.cameraPortraitCallbackRelease();
        }
    };


    /**
     * Reacts to the presenter's upload lifecycle: waiting, failure and the front-side result.
     */
    private BankCardPresenter.BankCardCallback mPresenterView = new BankCardPresenter.BankCardCallback() {

        @Override
        public void onWaiting(boolean isWaiting) {
            // Buttons are disabled in both branches, which also sets isRecognition. Waiting posts
            // the 15 s long-wait task and shows the detecting view.
            enableButton(false);
            if (isWaiting) {
                Runnable longTask = getLongTask();
                eventHandler().postDelayed(longTask, 1000 * 15);
                vTips.setVisibility(View.INVISIBLE);
                vDetecting.setVisibility(View.VISIBLE);
            } else {
                // Clears every pending handler message and runnable, including the long-wait task.
                eventHandler().removeCallbacksAndMessages(null);
                vTips.setVisibility(View.VISIBLE);
                vDetecting.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onUploadFailed(BaseResponse baseResponse) {
            // Re-enables buttons and, while attached, vibrates, logs, shows the error (900002 gets
            // the network message), resets the request time and rescans. The help button spins
            // even when detached.
            enableButton(true);
            if (isAdded()) {
                vibratePhone(mOcrComponent.isOpenVibrate());
                if (baseResponse != null)
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("uploadFailed", LogEnum.LogLevel.W, "msg", baseResponse.getRet_msg(), "ret_code", baseResponse.getRet_code()), isScanningFront);
                if (baseResponse != null && baseResponse.getRet_code().equals("900002")) {
                    showTipMessage(FormatMessage.getInstance().formatMessage("900002", getStringSafely(R.string.super_net_error)));
                } else if (baseResponse != null)
                    showTipMessage(FormatMessage.getInstance().formatMessage(baseResponse));
                bankPresenter.setRequestTime(0);
                // 停止后延时开始扫描
                rescan();
            }
            startAnimation();

        }

        @Override
        public void onFrontSend(BaseResponse baseResponse) {
            enableButton(true);
            // Results are ignored when the fragment is detached or hidden, and only the front side
            // is handled.
            if (!isAdded() || !isVisible())
                return;
            if (isScanningFront) {
                vibratePhone(mOcrComponent.isOpenVibrate());
                try {
                    // Success cancels the right toolbar button and finishes. A 500003 code is
                    // shown to the user as 410004, and any other code is shown as it is.
                    if (baseResponse.isSuccess()) {
                        getHostActivity().cancelRightButton(tvRight);
                        finishOCR();
                        focusAndBrightScore(true, true, "3");
                    } else if ("500003".equals(baseResponse.getRet_code())) {
                        showTipMessage("410004:" + getStringSafely(R.string.super_detect_failed));
                        startAnimation();
                    } else {
                        showTipMessage(baseResponse.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                        DebugLog.e(baseResponse.getRet_msg());
                        startAnimation();
                    }
                    // Every failed recognition is logged and followed by a rescan; any exception
                    // in this block is only printed.
                    if (!baseResponse.isSuccess()) {
                        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E, "msg", "identifyFailed", "retMsg", "identifyFailed", "ret_code", baseResponse.getRet_code(), "type", isManual ? "manual" : "ocr"), isScanningFront);
                        focusAndBrightScore(true, true, "3");
                        rescan();
                    }
                    hideLongTimeDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Engine results arrive here. They are accepted only while detection is on and detectLineIndex
     * has reached tempIndex, and only once per recognition because isRecognition is set.
     */
    private OCRBank.OcrDetListener ocrDetListener = new OCRBank.OcrDetListener() {
        @Override
        public boolean detectSuccess(Bitmap oriCardBitmap, Bitmap bitmap, Bitmap faceBitmap, CardInfo cardInfo) {
            ULog.i(TAG, "startDetect: " + startDetect + " -- detectLineIndex: " + detectLineIndex + " -- tempIndex: " + tempIndex);
            if (startDetect && detectLineIndex >= tempIndex) {
                // The scores, bitmaps and originals are stored before CARD_DETECT_FRONT is posted,
                // because cardDetectFront reads bmOgrFront and dInfo.frontBitmap.
                if (!isRecognition) {
                    isRecognition = true;
                    startDetect = false;
                    frameFocusScore = dInfo.focusScore;
                    frameBrightScore = dInfo.brightScore;
                    frameMinFocusScore = dInfo.minFocusScore;
                    dInfo.frontBitmap = bitmap;
                    bmOgrFront = oriCardBitmap;
                    bmFront = bitmap;
                    eventHandler().sendEmptyMessage(CARD_DETECT_FRONT);
                    // Skips results from frames the engine may still have cached. For example,
                    // with detectLineIndex 40 and a cache size of 3, tempIndex becomes 48, so
                    // results are ignored until eight more detectLine calls have been made.
                    tempIndex = detectLineIndex + mSdk.getCacheSize() + 5;
                    mSdk.stop();
                }
                // Returns true whenever the gate passes, even while an earlier recognition is
                // still in progress; otherwise it returns false.
                return true;
            }
            return false;
        }

        @Override
        public void detSuccessScore(float classScore, float detScore, float size) {
        }
    };

    /**
     * Runs on "BankLineThread". It needs aspectRatio and mPreviewHeight, which setCameraParameter
     * fills in before starting that thread.
     */
    private void initSDK() {
        long t = System.currentTimeMillis();
        // Releases an engine left by an earlier initialisation before creating a new one.
        if (mSdk != null && isOcrInitialize) {
            mSdk.release();
            mSdk = null;
            isOcrInitialize = false;
        }
        mSdk = new OCRBank();
        mSdk.init(this.getActivity());
        mSdk.setOcrDetListener(ocrDetListener);
        // The region starts at the origin, with the preview height as its height and the height
        // times aspectRatio as its width. For example, 720 × 0.7555 gives a width of 543.
        mSdk.setRoi(0, 0, (int) (mPreviewHeight * aspectRatio), mPreviewHeight);
        mSdk.start();
        isOcrInitialize = true;
        ULog.i(TAG, "init model time " + (System.currentTimeMillis() - t) + "ms");
        // isDetectRunning is set before BankDetectThread starts so its loop does not exit on the
        // first check.
        isDetectRunning = true;
        detectLineTime = System.currentTimeMillis();
        BankDetectThread detectThread = new BankDetectThread();
        detectThread.setName("BankDetectThread");
        detectThread.start();
    }


    /**
     * Polls detectCard while isDetectRunning is true, only when detection is on and the engine is
     * ready. It sleeps 15 ms when idle or when the result is 6, and returns once the engine has
     * been released.
     */
    private class BankDetectThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isDetectRunning) {
                try {
                    if (startDetect && isOcrInitialize) {
                        int detectResult;
                        synchronized (OCRBankFragment.class) {
                            if (mSdk == null) {
                                return;
                            }
                            detectResult = mSdk.detectCard(Bitmap.Config.ARGB_8888);
                        }

                        if (detectResult == 6) {
                            Thread.sleep(15);
                        }
                        ULog.i(TAG, "thread id: " + Thread.currentThread().getId() + " -- thread name: " + Thread.currentThread().getName() + " -- detect result: " + detectResult);
                    } else {
                        Thread.sleep(15);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Built when onWaiting begins. If the upload is still pending after 15 s, the request is
     * stopped, the timeout dialog appears and the help button spins.
     */
    private Runnable getLongTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (getHostActivity() == null)
                    return;
                bankPresenter.setRequestTime(0);
                bankPresenter.stopThread();
                showLongTimeDialog(getStringSafely(R.string.super_long_time_tip));
                startAnimation();
            }
        };
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. "Rescan" restores the tips view
     * and rescans, and the other button finishes the host activity.
     */
    private void showLongTimeDialog(String msg) {
        if (getHostActivity() == null)
            return;
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("timeout", LogEnum.LogLevel.I, "msg", "time_out", "type", isManual ? "manual" : "ocr"), isScanningFront);
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setCancelable(false);
        builder.setTitle(msg);
        builder.setPositiveButton(getStringSafely(R.string.super_rescan), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                vDetecting.setVisibility(View.INVISIBLE);
                vTips.setVisibility(View.VISIBLE);
                rescan();
            }
        });
        builder.setNegativeButton(getStringSafely(R.string.super_do_next_time), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                getHostActivity().finish();
            }
        });
        timeoutDialog = builder.show();
    }

    private void hideLongTimeDialog() {
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
    }

    /**
     * Re-enables the buttons, restarts the overlay animations and the tip timer, and after
     * delayMillis clears the engine cache and restarts the engine before detection is switched
     * back on.
     */
    private void rescan() {
        enableButton(true);
        mOverlay.setScanning(true);
        mOverlayMask.startDetecting(true);
        tipsTime = System.currentTimeMillis();
        eventHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSdk.clearCache();
                mSdk.start();
                startDetect = true;
                isFirstTips = false;
                isRecognition = false;
            }
        }, delayMillis);
    }

    @Override
    protected void initCamera(SurfaceHolder holder) {
        super.initCamera(holder);
        try {
            openCamera(holder);
            setCameraParameter(rotation);
        } catch (Exception e) {
            closeCamera();
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("cameraError", LogEnum.LogLevel.I, "msg", e.getMessage(), "isFirst", String.valueOf(firstCameraFail)), 1, isScanningFront);
            e.printStackTrace();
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
     * When requestPermission returns true, opening is skipped; onPermissionSucceed calls
     * initCamera again later. An already open camera is kept as it is.
     */
    private void openCamera(SurfaceHolder holder) throws Exception {
        if (permissionTimes == 0) {
            permissionTimes++;
            if (PermissionTool.requestPermission(getHostActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE)) {
                return;
            }
        } else if (PermissionTool.requestPermission(getHostActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE)) {
            return;
        }
        if (camera != null)
            return;
        holder.setKeepScreenOn(true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        camera = Utils.openCamera(false, info);
        // A missing camera or one without permission is turned into an exception for initCamera to
        // handle.
        if (camera == null || !isHasPermission(camera)) {
            throw new Exception("no camera");
        }
        camera.setPreviewDisplay(holder);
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
        // Preview rotation is the sensor orientation minus the display rotation, kept within 0 to
        // 359. For example, a sensor at 90 with ROTATION_0 gives 90, and a sensor at 270 with
        // ROTATION_90 gives 180.
        int result = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = getPreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        parameters.setWhiteBalance("auto");
        parameters.setZoom(0);
        camera.setParameters(parameters);
        // These sizes are later used for the detectLine dimensions, the region width in initSDK
        // and aspectRatio.
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        cameraSize = new Size(size.width, size.height);
        cameraOrientation = info.orientation;
        camera.setPreviewCallback(mPreviewCallback);
        int bufferSize = 0;
        parameters = camera.getParameters();
        // Uses integer division: NV21 at 12 bits per pixel gives 1 byte, so 1280×720 gives
        // 1280×720×1×3 = 2,764,800 bytes.
        int bytesPerPixel = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
        bufferSize = size.width * size.height * bytesPerPixel * 3;
        byte[] data = new byte[bufferSize];
        camera.setParameters(parameters);
        camera.addCallbackBuffer(data);
        camera.startPreview();
    }

    /**
     * Lays out the preview and overlays around a guide rectangle, points focus and metering at it,
     * applies the agreement state and starts the detection thread. It returns early until
     * openCamera has set cameraSize.
     */
    private void setCameraParameter(int degrees) {
        if (cameraSize == null)
            return;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Scales the surface height by the camera ratio; for example, a width of 1080 with a
        // 1920×1080 preview gives a height of 1920.
        layoutParams.height = surfaceView.getWidth() * cameraSize.width / cameraSize.height;
        surfaceView.setLayoutParams(layoutParams);
        int[] p1 = new int[2];
        int dw = getHostActivity().getResources().getDisplayMetrics().widthPixels;
        int dh = getHostActivity().getResources().getDisplayMetrics().heightPixels;
        // The guide is inset by 1/15 of the width on each side and 1/12 of the height from the
        // top, and its height is 0.65 of its width. On a 1080×1920 display this gives left 72,
        // right 1008, top 160 and bottom 768.
        int wSave = dw / 15;
        int hSave = dh / 12;
        Rect rect = new Rect();
        rect.left = wSave;
        rect.right = dw - wSave;
        rect.top = hSave;
        rect.bottom = (int) (hSave + (rect.right - rect.left) * 0.65);
        surfaceView.getLocationOnScreen(p1);
        // hSave now holds a margin derived from the preview height, also used for the layout
        // heights below. A 720-pixel preview gives 48, and aspectRatio becomes (768 + 48) / 1080 ≈
        // 0.7555.
        hSave = (int) (mPreviewHeight * 0.8 / 12);
        aspectRatio = (rect.bottom + hSave) * 1.0f / dw;
        ULog.i(TAG, "aspectRatio " + aspectRatio);
        mOverlay.setCameraPreviewRect(new Rect(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom()));
        mOverlay.setGuideAndRotation(rect, degrees);
        mOverlayMask.setGuideAndRotation(rect);
        int[] p = new int[2];
        toolBar.getLocationOnScreen(p);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sizes the detecting and tips views to reach from below the toolbar down to the guide
        // plus the margin; the tips view also gets a 30 dp top margin.
        layoutParams2.height = rect.bottom - p[1] - toolBar.getHeight() + hSave;
        vDetecting.setLayoutParams(layoutParams2);
        layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.height = rect.bottom - p[1] - toolBar.getHeight() + hSave;
        layoutParams3.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getHostActivity().getResources().getDisplayMetrics());
        vTips.setLayoutParams(layoutParams3);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams4.topMargin = rect.bottom + hSave;
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vBottom.setLayoutParams(layoutParams4);
        if (!checkBox.isChecked())
            layout_agree_top.setVisibility(View.VISIBLE);
        if (!checkBox.isChecked())
            layout_agree_top.setVisibility(View.VISIBLE);
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        // Focus and metering both cover the guide rectangle, converted by Utils from surface
        // coordinates to camera areas.
        focusRect.left = rect.left;
        focusRect.right = rect.right;
        focusRect.top = rect.top;
        focusRect.bottom = rect.bottom;

        meteringRect.top = rect.top;
        meteringRect.bottom = rect.bottom;
        meteringRect.left = rect.left;
        meteringRect.right = rect.right;
        focusAreas.clear();
        focusAreas.addAll(Utils.getFocusAreas(camera, focusRect, width, height));

        meteringAreas.clear();
        meteringAreas.addAll(Utils.getMeteringAreas(camera, meteringRect, width, height));

        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusAreas(focusAreas);
        parameters.setMeteringAreas(meteringAreas);
        camera.setParameters(parameters);
        camera.startPreview();
        // Must come after aspectRatio is computed, because the thread started here builds the
        // engine and sets its region from that value.
        agreeChange(agree);
        startDetectThread();
    }


    private void startDetectThread() {
        // Starts the line thread only when neither the engine nor the loop is running, so repeated
        // camera setup does not start a second thread.
        if (!isOcrInitialize && !isRunning) {
            isRunning = true;
            Thread detectThread = new Thread(this);
            detectThread.setName("BankLineThread");
            detectThread.start();
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1, isScanningFront);
        }
    }

    @Override
    protected void closeCamera() {
        // Stops detection, calls the flash toggle with isOn set, clears the preview callback
        // before stopping the preview, and releases the camera; camera is nulled even when release
        // throws.
        super.closeCamera();
        isOn = true;
        startDetect = false;
        onFlash(camera, tv_flash);
        try {
            if (camera != null) {
                camera.autoFocus(null);
                camera.setPreviewCallback(null);
                // 停止预览
                camera.stopPreview();
                // 释放摄像头
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            camera = null;
        }

    }

    private void showTipMessage(String msg) {
        // Re-enables the help button, then shows the message and hides it 1500 ms later.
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

    @Override
    public void onPermissionSucceed() {
        // Retries the camera once the requested permissions have been granted.
        initCamera(surfaceView.getHolder());
    }


    @Override
    public void onDestroyView() {
        // Recycles the card bitmaps and drops the references once the views are gone.
        mIbHelp.setLayerType(View.LAYER_TYPE_NONE, null);
        if (dInfo != null) {
            if (dInfo.frontBitmap != null)
                dInfo.frontBitmap.recycle();
            dInfo.frontFaceBitmap = null;
        }
        if (bmFront != null)
            bmFront.recycle();
        if (bmOgrFront != null) {
            bmOgrFront.recycle();
        }
        bmFront = null;
        bmOgrFront = null;
        super.onDestroyView();
    }

    @Override
    public void agreeChange(boolean is_agree) {
        checkBox.setChecked(is_agree);
        checkBoxTop.setChecked(is_agree);
        agree = is_agree;
        if (!isRecognition) {
            startDetect = is_agree;
        }
        if (is_agree) {
            agreeCurrentTime = System.currentTimeMillis();
            opCamera = false;
            tvFrontAndBackTips.setVisibility(View.INVISIBLE);
            layout_agree_top_tip.setVisibility(View.INVISIBLE);
            mOverlay.setScanning(true);
            mOverlayMask.startDetecting(true);
            if (!getHostActivity().isShowAgree()) {
                layout_agree_top.setVisibility(View.INVISIBLE);
                layout_flash.setVisibility(View.VISIBLE);
            } else {
                showAgreeAnimator(layout_agree_top, layout_agree_bottom, layout_flash);
            }
        } else {
            tvFrontAndBackTips.setVisibility(View.INVISIBLE);
            layout_flash.setVisibility(View.INVISIBLE);
            layout_agree_top.setVisibility(View.VISIBLE);
            layout_agree_bottom.setVisibility(View.INVISIBLE);
            layout_agree_top_tip.setVisibility(View.VISIBLE);
            mOverlay.setScanning(false);
            mOverlayMask.startDetecting(false);
            // Withdrawing agreement replaces the detection state with a new object and hands it to
            // the overlay, so run writes its later results into the new instance.
            if (dInfo != null) {
                dInfo = new DetectionInfo();
                mOverlay.setDetectionInfo(dInfo);
            }
            getHostActivity().processing = false;
            ULog.i(TAG, "agree change process end ");
        }
    }

    @Override
    public void onDetectChange(boolean isStartDetect) {
        super.onDetectChange(isStartDetect);
        startDetect = isStartDetect;
    }

    private void photoBtnClick() {
        // Manual capture needs detection to be on, no camera operation in progress, and a visible,
        // checked agreement box. It closes the camera before starting CameraPortraitActivity, and
        // the result comes back through callback.
        if (startDetect && !opCamera) {
            if (checkBox != null && checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked()) {
                opCamera = true;
                photoBtn.setEnabled(false);
                photoBtn.setClickable(false);
                closeCamera();
                CameraPortraitActivity.setOnCameraPortraitCallback(callback);
                Intent intent = new Intent(getActivity(), CameraPortraitActivity.class);
                intent.putExtra("isFront", isScanningFront);
                intent.putExtra("support_album", mOcrComponent.isOpenLocalAlbum());
                intent.putExtra("camera_component", 12);
                intent.putExtra("camera_sub_title", getStringSafely(R.string.super_bank_photo_tip));
                intent.putExtra("camera_title", isScanningFront ? getStringSafely(R.string.super_bank_front) : getStringSafely(R.string.super_bank_back));
                // Request code 99 is matched in onActivityResult to re-enable the photo button
                // when the capture is cancelled.
                startActivityForResult(intent, 99);
            } else {
                ToastUtil.showToast(getHostActivity(), getStringSafely(R.string.super_no_agree), Toast.LENGTH_SHORT);
            }
        }
    }

    private void picFront(byte[] data) {
        // Stops detection and marks the capture as manual. Only the front side is uploaded, with
        // the decoded image sent as both original and crop, and isRecognition blocks engine
        // results during the upload; decode failures are only printed.
        try {
            Bitmap pic = BitmapFactory.decodeByteArray(data, 0, data.length);
            startDetect = false;
            isManual = true;
            hideAgree = true;
            LogEngine.addManualLog(LogBeanFactory.getBodyBean("manual_" + (isScanningFront ? "front" : "back"), LogEnum.LogLevel.I, "isFront", String.valueOf(isScanningFront)), 0);
            if (isScanningFront) {
                bmFront = BitmapFactory.decodeByteArray(data, 0, data.length);
                hideAgreeLayout(12);
                tvTipLongTime.setVisibility(View.GONE);
                bankPresenter.uploadBankCard(pic, pic);
                isRecognition = true;
                mOverlay.setScanning(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreviewCallback(byte[] data) {
        super.onPreviewCallback(data);
        frameIndex++;
        synchronized (threadLock) {
            if (temp == null) {
                temp = new byte[data.length];
            }
            System.arraycopy(data, 0, temp, 0, data.length);
        }
    }

    private void enableButton(boolean enable) {
        // Disabling the buttons marks recognition as in progress and enabling them clears it, so
        // detectSuccess and agreeChange depend on every call made here.
        isRecognition = !enable;
        mIbHelp.setEnabled(enable);
        mIbHelp.setClickable(enable);
        photoBtn.setClickable(enable);
        photoBtn.setEnabled(enable);
    }

    private void finishOCR() {
        // Hides the preview and the tip, stops the overlay, and lets the presenter finish with the
        // result.
        surfaceView.setVisibility(View.INVISIBLE);
        tvTipLongTime.setVisibility(View.GONE);
        if (mOverlay != null)
            mOverlay.stop();
        bankPresenter.finishWithResult();
    }

    private SuperActivity getHostActivity() {
        return reference != null && reference.get() != null ? reference.get() : mHost;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULog.i(TAG, " onActivityResult resultCode " + resultCode + " requestCode " + requestCode);
        if (requestCode == 99 && resultCode != Activity.RESULT_OK) {
            photoBtn.setEnabled(true);
            photoBtn.setClickable(true);
        }
    }

    @Override
    public void releaseOverlayView() {
        super.releaseOverlayView();
        if (mOverlay != null)
            mOverlay.stop();
    }

}
