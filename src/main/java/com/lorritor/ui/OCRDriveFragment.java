/*
 * Scans a driving license with the camera and uploads each accepted side through
 * DrivingLicensePresenter. The front is scanned first, and the back follows unless the component
 * asks for the front only. Preview frames from onPreviewCallback are copied into temp under
 * threadLock. The line-detection thread in run() copies each new frame, turns it 180° for a 270°
 * sensor and feeds it to detectLine, while DriveDetectThread keeps calling detectCard, whose
 * results reach ocrDetListener. An accepted card stops the engine, stores its bitmaps and posts a
 * message; cardDetectFront or cardDetectBack then uploads, and onFrontSend, onBackSend or
 * onUploadFailed advance, finish or call rescan to restart the engine. Both detection threads call
 * the static engine mSdk under the OCRDriveFragment class lock, which onDestroy also takes to
 * release it, and a manual path uploads a photo from CameraPortraitActivity through picFront.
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

import com.lorritor.DrivingLicensePresenter;
import com.lorritor.R;
import com.lorritor.api.OnCameraPortraitCallback;
import com.lorritor.component.OCRDriveComponent;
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
import com.garlevel.face.FaceUtil;
import com.garlevel.face.OCRDrive;

import java.lang.ref.WeakReference;
import java.util.Date;

public class OCRDriveFragment extends BaseEventFragment implements DrivingLicensePresenter.DrivingLicenseCallback, Runnable {
    private static final String TAG = OCRDriveFragment.class.getSimpleName();
    //行扫描最小清晰度分数
    private static final float MIN_FOCUS_SCORE = 29.5f;

    /**
     * Views looked up in findView; tvTipLongTime carries short tips and timeout hints, and vTips
     * and vDetecting swap places while an upload is waiting (see onWaiting).
     */
    private FrameLayout previewFrame;
    private TextView tvFrontAndBackTips;
    private View vTips;
    private View vDetecting;
    private View vBottom;
    private TextView tvTipLongTime;
    private RelativeLayout toolBar;
    private TextView tvRight;

    /**
     * Agreement widgets: agreeChange keeps both check boxes in step and shows layout_flash in
     * place of the agreement rows once agreement is given.
     */
    private RelativeLayout layout_agree_top;
    private RelativeLayout layout_agree_bottom;
    private CheckBox checkBox;
    private CheckBox checkBoxTop;
    private RelativeLayout layout_flash;
    private LinearLayout layout_agree_top_tip;
    private TextView tv_flash_tip;
    private TextView tv_flash;
    private ImageButton mIbHelp;
    private TextView photoBtn;

    /**
     * Overlay views created in initLayout and stacked over the camera surface; setCameraParameter
     * hands both the same guide rectangle.
     */
    private OverlayMaskView mOverlayMask;
    private OverlayView mOverlay;
    /**
     * Tip-area layout built in setCameraParameter; onResume reapplies it when it exists.
     */
    private RelativeLayout.LayoutParams layoutParams3;
    /**
     * Side being scanned, true for the front. It selects engine card type 0 or 1, the mask shape
     * in rescan and the upload made by picFront; switchBackCard, cardDetectBack and a manual back
     * photo set it false, and nothing here sets it true again.
     */
    private boolean isScanningFront = true;
    /**
     * Weak link to the host activity; getHostActivity falls back to mHost when it is empty.
     */
    private WeakReference<SuperActivity> reference;
    /**
     * Endless spin of the help button, built in initAnimation and driven by startAnimation and
     * stopAnimation.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Interval in milliseconds between repeated dark or focus tips in run(), after the first tip.
     */
    private static final long TIP_SLIP_TIME = 4500;

    /**
     * Guards temp, which the preview callback writes and the line-detection thread reads.
     */
    private final Object threadLock = new Object();
    /**
     * Latest preview frame. It is allocated with the first frame's length and then overwritten in
     * place, so later frames must be no longer than the first.
     */
    private byte[] temp;

    //预览的每一帧的数据，对应每一行扫描
    private byte[] dataBuffer;
    /**
     * Sensor orientation read in openCamera; a value of 270 makes run() turn each frame by 180°
     * before detection.
     */
    private int cameraOrientation;
    /**
     * Preview size; while it is null, setCameraParameter does nothing.
     */
    private Size cameraSize;
    /**
     * Options read from the fragment arguments in onCreate: flash, manual photo, album, vibration
     * and single-front mode.
     */
    private OCRDriveComponent mOcrComponent;
    private SurfaceView surfaceView;
    private DrivingLicensePresenter drivePresenter;
    /**
     * Display rotation read once in onCreate; openCamera turns it into degrees for the display
     * orientation, and setCameraParameter passes it to the overlay.
     */
    private int rotation;
    /**
     * Dialog shown by showLongTimeDialog, kept so an upload answer can dismiss it through
     * hideLongTimeDialog.
     */
    private AlertDialog timeoutDialog;

    /**
     * Full frames passed to ocrDetListener, uploaded together with the cropped card images below.
     */
    private Bitmap bmOrgFront;
    private Bitmap bmOrgBack;

    /**
     * Cropped card images; bmBack is recycled before it is replaced, and onDestroyView recycles
     * the card and face bitmaps.
     */
    private Bitmap bmFront;
    private Bitmap bmBack;

    /**
     * Portrait cut from the front side, uploaded with the front image.
     */
    private Bitmap bmFace;
    /**
     * Static, so one engine at a time is shared by every instance of this fragment; run() and
     * DriveDetectThread check it for null under the class lock because onDestroy sets it to null
     * under that lock.
     */
    private static OCRDrive mSdk;
    /**
     * Opened in openCamera and released on a background thread in closeCamera.
     */
    private Camera camera;
    /**
     * Detection state filled by detectLine and read by ocrDetListener and the tip logic;
     * agreeChange(false) replaces it with a fresh object, and onDestroyView sets it to null.
     */
    private DetectionInfo dInfo;
    //摄像头是否第一次开启失败
    private boolean firstCameraFail = true;
    /**
     * Keeps the loop in run() going; startThread sets it and onDestroy clears it.
     */
    private boolean isRunning = false;
    /**
     * Keeps DriveDetectThread going; initSDK sets it and it is cleared when run() leaves its loop.
     */
    private boolean isDetectRunning = false;
    //用于sdk 初始化过程
    public boolean isOcrInitialize = false;
    /**
     * True while an upload is pending or a manual photo is being recognised; while it is set,
     * agreeChange leaves startDetect alone.
     */
    private boolean isRecognition = false;
    /**
     * Agreement state; it starts true when the host hides the agreement, so detection begins as
     * soon as the camera is set up.
     */
    private boolean agree = false;
    /**
     * The first dark tip waits 3000 ms and later ones wait TIP_SLIP_TIME; rescan also clears this
     * flag.
     */
    private boolean isFirstTips = true;
    /**
     * Set when the photo button launches the camera activity, which blocks a second launch;
     * onResume and agreeChange(true) clear it.
     */
    private boolean opCamera = false;
    /**
     * Time of the last dark tip in run(); 0 means the tip timer has not started yet.
     */
    private long tipsTime;
    //每来一帧预览数据加一，数据被复制到 temp 供行检测使用
    private int frameIndex = 0;
    //在检测线程被赋值为frameIndex，如果线程处理完这一帧的时候，那么 threadIndex == frameIndex 就不会访问数据了
    private int threadIndex = 0;

    private int permissionTimes = 0;


    private OCRDrive.OcrDetListener ocrDetListener = new OCRDrive.OcrDetListener() {
        @Override
        public boolean detectSuccess(Bitmap bmOrg, Bitmap bmCard, Bitmap bmFace, CardInfo cardinfo) {
            ULog.i(TAG, "startDetect " + startDetect + " ---  detectLineIndex:  " + detectLineIndex + " ---  temp index : " + tempIndex);
            // A result counts only while detection is on and the line detector has reached
            // tempIndex. After an accepted result, tempIndex moves ahead by the engine cache size
            // plus 5. Example: a result accepted at detectLineIndex 40 with a cache size of 3
            // gives tempIndex 48, so nothing more is accepted until detectLine has run on 8 more
            // frames.
            if (startDetect && detectLineIndex >= tempIndex) {

                //记录检测到边
                frameFocusScore = dInfo.focusScore;
                frameBrightScore = dInfo.brightScore;
                frameMinFocusScore = dInfo.minFocusScore;

                // The side comes from dInfo.cardType as set by the last detectLine call; any other
                // value falls through, and the method still returns true.
                switch (dInfo.cardType) {
                    // Front: the face image is kept as well, and the upload is started by message
                    // CARD_DETECT_FRONT.
                    case 0: //驾照面
                        if (startDetect) {
                            // Qualified because the bmFace parameter hides the field.
                            OCRDriveFragment.this.bmFace = bmFace;
                            bmFront = bmCard;
                            bmOrgFront = bmOrg;
                            eventHandler().sendEmptyMessage(CARD_DETECT_FRONT);
                            tempIndex = detectLineIndex + mSdk.getCacheSize() + 5;
                            // Turning detection off and stopping the engine keeps a second result
                            // from arriving while the upload runs; rescan later sets the card
                            // type, clears the cache and restarts both.
                            startDetect = false;
                            mSdk.stop();
                        }
                        break;
                    case 1: //驾照副本
                        if (startDetect) {
                            //释放内存
                            if (bmBack != null && !bmBack.isRecycled()) {
                                bmBack.recycle();
                            }
                            bmBack = bmCard;
                            bmOrgBack = bmOrg;
                            eventHandler().sendEmptyMessage(CARD_DETECT_BACK);
                            tempIndex = detectLineIndex + mSdk.getCacheSize() + 5;
                            startDetect = false;
                            mSdk.stop();
                        }
                        break;
                }
                return true;
            }
            return false;
        }

        // Per-frame scores are not used here; an accepted result takes frameFocusScore and its
        // siblings from dInfo instead.
        @Override
        public void detSuccessScore(float focusScore, float brightScore, float minFocusScore) {

        }
    };

    /**
     * 创建并初始化
     *
     * @param mOcrComponent 参数类
     */
    public static OCRDriveFragment newInstance(OCRDriveComponent mOcrComponent) {
        // The component travels as a Parcelable under "component", and onCreate reads it back from
        // getArguments(), so the fragment must be created through this method.
        OCRDriveFragment fragment = new OCRDriveFragment();
        Bundle args = new Bundle();
        args.putParcelable("component", mOcrComponent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps a weak reference to mHost for getHostActivity.
        super.onAttach(activity);
        reference = new WeakReference<>(mHost);
    }

    /**
     * 创建视图并适配屏幕
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen adaptation is applied to the host application before findView creates the preview
        // and overlay views.
        View view = inflater.inflate(R.layout.udcredit_fragment_ocr_drive, container, false);
        ScreenAdapter.setup(getHostActivity().getApplication());
        ScreenAdapter.match(getHostActivity().getApplicationContext(), 720.0f, 1, 0);
        findView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initAnimation runs here because it targets mIbHelp, which findView assigned during
        // onCreateView; the toolbar is set to fit system windows and its insets are requested
        // again.
        super.onViewCreated(view, savedInstanceState);
        initTitle(view, getStringSafely(R.string.ocr_drive_title));
        toolBar = (RelativeLayout) view.findViewById(R.id.udcredit_toolbar_ocr_drive);
        toolBar.setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets(toolBar);
        initAnimation();
    }

    /**
     * 创建，接受传值
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Arguments, detection state and presenter exist before any view does; the display
        // rotation is read only here and is not refreshed later.
        super.onCreate(savedInstanceState);
        mOcrComponent = getArguments().getParcelable("component");
        dInfo = new DetectionInfo();
        drivePresenter = new DrivingLicensePresenter(this, getHostActivity(), mOcrComponent);
        rotation = getHostActivity().getWindowManager().getDefaultDisplay().getRotation();
    }


    /**
     * 初始化旋转动画
     */
    private void initAnimation() {
        // One full turn every 800 ms at a linear pace, restarted without end until stopAnimation.
        rotateAnimator = ObjectAnimator.ofFloat(mIbHelp, "rotation", new float[]{0f, 360f});
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * 开始旋转
     */
    public void startAnimation() {
        // Called after failed uploads and timeouts: the help icon switches to its alternate image
        // and spins, and the running check keeps a second call from restarting the spin.
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help_a);

        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    /**
     * 停止旋转
     */
    public void stopAnimation() {
        // end() moves the button to its final 360° angle, which looks the same as 0°, and cancel()
        // then stops it; the icon returns to the plain image either way.
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.end();
            rotateAnimator.cancel();
        }
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help);
    }

    /**
     * 界面出来的时候恢复提示区域的位置，并停止帮助按钮的旋转
     */
    @Override
    public void onResume() {
        // Returning to the screen puts the tips back under the guide frame, allows the photo
        // button again and stops the help spin.
        super.onResume();
        if (layoutParams3 != null) {
            vTips.setLayoutParams(layoutParams3);
        }

        opCamera = false;
        isOn = false;
        stopAnimation();
    }

    /**
     * 释放
     */
    @Override
    public void onDestroy() {
        // Teardown order: logs are closed and submitted, the line loop is told to stop, the engine
        // is released under the class lock, and only then is the presenter released.
        ToastUtil.cancel();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I, "msg", "finish"), isScanningFront);
        LogEngine.summitOcr();
        isRunning = false;
        // The engine is released under the lock that its callers hold, never during a call.
        synchronized (OCRDriveFragment.class) {
            // The listener is detached first, and release() runs only when initialization
            // completed; mSdk then becomes null, which both detection loops read under this lock
            // as the sign to stop calling the engine.
            if (mSdk != null) {
                mSdk.setOcrDetListener(null);
                if (isOcrInitialize) {
                    mSdk.release();
                    isOcrInitialize = false;
                }
                mSdk = null;
            }
        }
        drivePresenter.release();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 初始化sdk 和 启动检测边的线程
     */
    @Override
    public void run() {
        // Body of the line-detection thread started by startThread. It builds the engine first
        // (initSDK also starts DriveDetectThread), then loops while isRunning, waiting in 10 ms
        // steps for a frame newer than the last one it handled.
        ULog.i(TAG, "run step 1");
        initSDK();
        ULog.i(TAG, "run step 2");
        while (isRunning) {
            // A pass runs only once a new frame has arrived and the engine exists. Example: with
            // frameIndex 12 and threadIndex 12 the thread sleeps, and the next preview frame
            // raises frameIndex to 13, which lets one pass run.
            if (!(threadIndex < frameIndex && temp != null && isOcrInitialize && mSdk != null)) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // Copying under threadLock keeps the preview thread from overwriting temp halfway
            // through. dataBuffer is sized from the first copied frame and reused, and threadIndex
            // records which frame count this copy covers.
            synchronized (threadLock) {
                if (temp != null && temp.length > 0) {
                    if (dataBuffer == null) {
                        //根据flag,copy数据。
                        dataBuffer = new byte[temp.length];
                    }
                    System.arraycopy(temp, 0, dataBuffer, 0, temp.length);
                }
                threadIndex = frameIndex;
            }
            // Counts frames given to detectLine; ocrDetListener compares it with tempIndex.
            detectLineIndex++;
            ULog.i(TAG, "thread index " + threadIndex + " detectLineIndex: " + detectLineIndex);
            byte[] oriData = dataBuffer;
            // Frames from a sensor mounted at 270° are turned by 180° using the preview width and
            // height; other orientations go to the engine as copied.
            if (cameraOrientation == 270) {
                oriData = rotateYUV420Degree180(oriData, mPreviewWidth, mPreviewHeight);
            }
            // onDestroyView clears dInfo while this loop may still run, so the loop keeps its own
            // reference for this frame.
            DetectionInfo dInfo = this.dInfo;
            int re;
            synchronized (OCRDriveFragment.class) {
                // onDestroy releases the engine under this lock; a released engine ends the loop.
                if (mSdk == null) {
                    break;
                }
                if (dInfo == null) {
                    continue;
                }
                // Runs with the class lock held, so onDestroy cannot release the engine during the
                // call; detectLine fills dInfo and returns the code checked below.
                re = mSdk.detectLine(oriData, mPreviewWidth, mPreviewHeight, dInfo, MIN_FOCUS_SCORE);
            }


            //首次3秒后提示，之后每隔4.5秒进行一次提示
            if (re == 1) {
                // A result of 1 also renews detectLineTime, which the refocus check below measures
                // against.
                detectLineTime = System.currentTimeMillis();
                long time = TIP_SLIP_TIME;
                if (isFirstTips) {
                    time = 3000;
                }
                // Dark or focus tips: the first qualifying frame only stamps tipsTime, and
                // CARD_TOO_DARK is sent once 3000 ms (first tip) or TIP_SLIP_TIME have passed.
                // Example: a stamp at 0 ms and a qualifying frame at 3100 ms send the first
                // message, and the next one needs a qualifying frame at or after 7600 ms.
                if (dInfo.lightType == -1 || dInfo.isNeedFocus) {
                    if (tipsTime != 0 && (System.currentTimeMillis() - tipsTime) >= time) {
                        isFirstTips = false;
                        tipsTime = System.currentTimeMillis();
                        eventHandler().sendEmptyMessage(CARD_TOO_DARK);
                    } else if (tipsTime == 0) {
                        tipsTime = System.currentTimeMillis();
                    }
                }
            }

            // Refocus happens when the detector asks for it or when 5000 ms pass without a result
            // of 1; focusOnRect then runs on every later frame until a result of 1 renews
            // detectLineTime.
            if (dInfo.isNeedFocus || (System.currentTimeMillis() - detectLineTime) > 5000) {
                focusOnRect(camera);
            }
        }
        // Ending this loop also ends DriveDetectThread, which tests this flag.
        isDetectRunning = false;
    }

    /***
     * 初始化 sdk
     * 1 sdk 初始化
     * 2 启动 卡片检测线程
     */
    synchronized void initSDK() {
        // Runs on the line-detection thread after setCameraParameter has set aspectRatio and
        // openCamera has set the preview size. A previously initialized engine is released. A new
        // one gets the listener, an ROI of mPreviewHeight * aspectRatio by mPreviewHeight and the
        // current side as card type 0 or 1, and is then started. Example: a preview height of 720
        // with aspectRatio 0.8 gives a 576 by 720 ROI.
        long time = System.currentTimeMillis();
        if (mSdk != null && isOcrInitialize) {
            mSdk.release();
            mSdk = null;
        }
        isOcrInitialize = false;
        mSdk = new OCRDrive();
        try {
            mSdk.init(getHostActivity());
            mSdk.setOcrDetListener(ocrDetListener);
            mSdk.setRoi(0, 0, (int) (mPreviewHeight * aspectRatio), mPreviewHeight);
            mSdk.setCardType(isScanningFront ? 0 : 1);
            mSdk.start();
        } catch (NullPointerException e) {
        }
        // Both detection loops wait for this flag; once it is set, DriveDetectThread calls
        // detectCard whenever detection is on.
        isOcrInitialize = true;
        ULog.i(TAG, "initModel time " + (System.currentTimeMillis() - time) + "ms");
        isDetectRunning = true;
        DriveDetectThread thread = new DriveDetectThread();
        thread.setName("DriveDetectThread");
        thread.start();
        // Restarts the 5000 ms refocus clock used in run().
        detectLineTime = System.currentTimeMillis();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1, isScanningFront);
    }

    /**
     * 聚焦中心区域
     */
    @Override
    protected void cardAutoFocus() {
        // Exceptions thrown by autoFocus are printed and otherwise ignored, so a missed focus
        // request does not end the screen.
        super.cardAutoFocus();
        if (null != camera) {
            try {
                camera.autoFocus(mAutoFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 反面检测服务器验证
     */
    @Override
    protected void cardDetectBack() {
        // Moves to back-side state; isManual false marks later logs as "ocr". Overlay scanning
        // stays off until rescan or agreeChange turns it on.
        super.cardDetectBack();
        isScanningFront = false;
        isManual = false;
        drivePresenter.uploadBack(bmOrgBack, bmBack);
        mOverlay.setScanning(false);
    }

    /**
     * 正面检测服务器验证
     */
    @Override
    protected void cardDetectFront() {
        // Hides the agreement rows and keeps them hidden through hideAgree, then uploads the full
        // frame, the card and the portrait.
        super.cardDetectFront();
        ULog.i(TAG, " start front server check");
        hideAgreeLayout(10);
        isManual = false;
        hideAgree = true;
        drivePresenter.uploadFrontAndPortrait(bmOrgFront, bmFront, bmFace);
        mOverlay.setScanning(false);
    }

    /**
     * 过亮
     */
    @Override
    protected void cardTooBright() {
        // Only logged; no tip is shown.
        super.cardTooBright();
        ULog.e("OcrFragment", "ImageTo:" + "the image too bright");
    }

    /**
     * 过暗
     */
    @Override
    protected void cardTooDark() {
        // The tip is shown only while detection is on, so a dark message that arrives during an
        // upload shows nothing.
        super.cardTooDark();
        if (startDetect)
            showTipMessage(getStringSafely(R.string.super_to_dark));

    }

    /**
     * 初始化 view
     */
    private void findView(View view) {
        // Looks up every view, wires the flash, help and photo buttons, and sets the agreement
        // state before initLayout builds the camera views.
        previewFrame = (FrameLayout) view.findViewById(R.id.udcredit_preview_drive);
        tvFrontAndBackTips = (TextView) view.findViewById(R.id.udcredit_tv_front_back_tips_drive);
        vTips = view.findViewById(R.id.udcredit_layout_tips_drive);
        vDetecting = view.findViewById(R.id.udcredit_layout_detecting_drive);
        vBottom = view.findViewById(R.id.udcredit_layout_bottom_drive);
        tvTipLongTime = (TextView) view.findViewById(R.id.udcredit_tv_tip_long_time_drive);
        tvRight = (TextView) view.findViewById(R.id.udcredit_toolbar_tv_right);
        checkBox = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box);
        layout_agree_top = (RelativeLayout) view.findViewById(R.id.udcredit_agree_layout_top);
        layout_agree_top_tip = (LinearLayout) view.findViewById(R.id.udcredit_agree_layout_top_tip);
        layout_agree_bottom = (RelativeLayout) view.findViewById(R.id.udcredit_agree_layout);
        checkBoxTop = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box_top);
        layout_flash = (RelativeLayout) view.findViewById(R.id.udcredit_flash_layout);
        tv_flash_tip = (TextView) view.findViewById(R.id.udcredit_tv_ocr_flash_tip);
        tv_flash = (TextView) view.findViewById(R.id.udcredit_tv_ocr_flash);
        tv_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFlash(camera, tv_flash);
            }
        });
        updateIcon(tv_flash);
        showScannerTip(tv_flash_tip, 10, true);

        mIbHelp = (ImageButton) view.findViewById(R.id.udcredit_toolbar_ib_right);
        mIbHelp.setVisibility(View.VISIBLE);
        mIbHelp.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIbHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoHelp();
            }
        });
        photoBtn = (TextView) view.findViewById(R.id.udcredit_photo_btn_drive);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoBtnClick();
            }
        });
        photoBtn.setText(getStringSafely(R.string.super_go_to_take_photo));

        // Without the agreement, agree starts true, so agreeChange(agree) at the end of
        // setCameraParameter turns detection on right away; with it, detection waits for the check
        // box.
        if (!getHostActivity().isShowAgree()) {//不显示协议
            hideAgree = true;
            agree = true;
            layout_agree_bottom.setVisibility(View.INVISIBLE);
            layout_agree_top.setVisibility(View.INVISIBLE);
            layout_agree_top_tip.setVisibility(View.INVISIBLE);
            layout_flash.setVisibility(View.VISIBLE);
        } else {//显示协议
            hideAgree = false;
            agree = false;
            showAgree(view, true, false);
        }

        // Must run after the lookups above, since it reads tv_flash and photoBtn.
        initLayout();
    }

    /**
     * Opens the help page in WebActivity; the current time is appended to the address on every
     * call, so each visit asks for a distinct page.
     */
    private void gotoHelp() {
        String url = "https://static.example/help/ocrHelpCenter.html?time=" + new Date().getTime();
        Intent intent = WebActivity.getIntent(getActivity(), url, getStringSafely(R.string.super_help_title));
        startActivity(intent);
    }

    /**
     * 初始化界面和屏幕
     */
    private void initLayout() {
        // 页面
        surfaceView = new SurfaceView(getActivity());
        // The surface fills previewFrame and is added first, so the mask and then the scan overlay
        // draw above it.
        ViewGroup.LayoutParams slp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(slp);
        previewFrame.addView(surfaceView, surfaceView.getLayoutParams());


        // The mask starts idle and shaped for the front; agreeChange(true) starts it, and rescan
        // reshapes it for the current side.
        mOverlayMask = new OverlayMaskView(getHostActivity(), null);
        mOverlayMask.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOverlayMask.isBlackBackground();
        mOverlayMask.startDetecting(false);
        mOverlayMask.setCardType(OverlayMaskView.CARD_FRONT);
        mOverlayMask.setVersion(OverlayMaskView.VERSION_2);
        previewFrame.addView(mOverlayMask);

        // The laser-line overlay stays still until agreeChange(true) or rescan turns scanning on.
        mOverlay = new OverlayView(getActivity(), null);
        mOverlay.setLaserLine(true);
        mOverlay.setScanning(false);
        mOverlay.setVersion(OverlayView.VERSION_2);
        mOverlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        previewFrame.addView(mOverlay);

        surfaceView.getHolder().addCallback(mSurfaceCallback);
        // A disabled flash toggle is removed from the layout (GONE), while a disabled photo button
        // keeps its space (INVISIBLE).
        tv_flash.setVisibility(mOcrComponent.isOpenFlashlight() ? View.VISIBLE : View.GONE);//是否显示闪光灯
        photoBtn.setVisibility(mOcrComponent.isManualOCR() ? View.VISIBLE : View.INVISIBLE);//是否拍照上传
    }

    /**
     * 长时间的任务处理，超过多长时间调用，弹框提示
     */
    private Runnable getLongTask() {
        // Posted by onWaiting(true) with a 15 s delay and removed by onWaiting(false). If it
        // fires, the presenter's request time is reset, its thread is stopped, and the timeout
        // dialog is shown with the help button spinning. The host check skips all of this once the
        // fragment has lost its activity.
        return new Runnable() {
            @Override
            public void run() {
                if (getHostActivity() != null) {
                    drivePresenter.setRequestTime(0);
                    drivePresenter.stopThread();
                    showLongTimeDialog(getStringSafely(R.string.super_long_time_tip));
                    startAnimation();
                }
            }
        };
    }

    /**
     * 弹框提示
     *
     * @param message 提示内容
     */
    private void showLongTimeDialog(String message) {
        // The dialog cannot be dismissed by back or outside taps, so one of its buttons must be
        // used. Rescan restores the tips and restarts detection after shortDelayMillis; the other
        // button finishes the host activity.
        if (getHostActivity() == null)
            return;
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("timeout", LogEnum.LogLevel.I, "msg", "time_out", "type", isManual ? "manual" : "ocr"), isScanningFront);
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setCancelable(false);
        builder.setTitle(message);
        builder.setPositiveButton(getStringSafely(R.string.super_rescan), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                vDetecting.setVisibility(View.INVISIBLE);
                vTips.setVisibility(View.VISIBLE);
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
        timeoutDialog = builder.show();
    }

    /**
     * 关闭超时弹框
     */
    public void hideLongTimeDialog() {
        // Called after every front or back answer; only a dialog that is showing is dismissed.
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
    }

    /**
     * 反面成功以后，停止扫描并结束返回结果
     */
    private void showFloatBack() {
        // Back side accepted: the scan overlay stops, and the presenter finishes with the
        // collected result.
        tvTipLongTime.setVisibility(View.GONE);
        if (mOverlay != null) mOverlay.stop();
        drivePresenter.finishWithResult();
    }

    /**
     * 重新扫描相关检测
     */
    private void rescan(long delay) {
        // Restores the buttons (which clears isRecognition), restarts the overlay and reshapes the
        // mask for the current side at once; the engine restart waits delay milliseconds on
        // eventHandler.
        enableButton(true);
        mOverlay.setScanning(true);
        mOverlayMask.setCardType(isScanningFront ? OverlayMaskView.CARD_FRONT : OverlayMaskView.CARD_BACK);
        // After the delay, the engine gets the side read at that moment, its cache is cleared, and
        // detection resumes. onWaiting(false) would remove this pending runnable along with every
        // other eventHandler callback.
        eventHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSdk.setCardType(isScanningFront ? 0 : 1);
                mSdk.clearCache();
                mSdk.start();
                startDetect = true;
                isRecognition = false;
                isFirstTips = false;
            }
        }, delay);
    }

    /**
     * 初始化打开摄像头
     *
     * @param surfaceHolder 摄像头预览的holder
     */
    @Override
    protected void initCamera(SurfaceHolder surfaceHolder) {
        // Opens the camera and lays out the screen, then asks for a focus 1500 ms later. Any
        // failure closes the camera. The first failure shows the camera permission dialog; a later
        // one shows a toast and hands the host an authority error with code -1.
        super.initCamera(surfaceHolder);
        ULog.e(TAG, "initCamera");
        try {
            openCamera(surfaceHolder);
            // When openCamera returned early to request permissions, cameraSize is still null on
            // first use and this call returns at once; onPermissionSucceed repeats initCamera.
            setCameraParameter(rotation);
            // Message CARD_AUTO_FOCUS is sent 1500 ms later.
            eventHandler().sendEmptyMessageDelayed(CARD_AUTO_FOCUS, 1500);
        } catch (Exception e) {
            closeCamera();
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("cameraError", LogEnum.LogLevel.I, "msg", e.getMessage(), "isFirst", String.valueOf(firstCameraFail)), 1, isScanningFront);
            e.printStackTrace();
            if (firstCameraFail) {
                firstCameraFail = false;
                showPermissionDeniedDialog(Manifest.permission.CAMERA);
            } else {
                ToastUtil.showToast(getActivity(), getHostActivity().getResources().getString(R.string.super_launch_camera_failed), Toast.LENGTH_SHORT);
                BaseResponse response = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                getHostActivity().optionBack(-1, response.toJson());
            }
        }
    }

    /**
     * 打开摄像头具体实现
     *
     * @param surfaceHolder 这是摄像头预览的holder
     * @throws Exception 相机为空的异常
     */
    private synchronized void openCamera(SurfaceHolder surfaceHolder) throws Exception {
        // Synchronized so two calls cannot open the camera twice. It returns without opening when
        // requestPermission reports a request, and also when a camera is already open.
        long time = System.currentTimeMillis();
        if (permissionTimes == 0) {
            permissionTimes++;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            if (PermissionTool.requestPermission(getActivity(), permissions, PERMISSION_REQUEST_CODE)) {
                return;
            }
        } else {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            if (PermissionTool.requestPermission(getActivity(), permissions, PERMISSION_REQUEST_CODE)) {
                return;
            }
        }

        if (camera != null) {
            return;
        }
        // The screen stays on while the preview is shown.
        surfaceHolder.setKeepScreenOn(true);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        camera = Utils.openCamera(false, cameraInfo);
        // focusing is allowed again once the camera is open (closeCamera stops it)
        isRelease = false;
        // A missing camera or a failed isHasPermission check becomes an exception, so initCamera's
        // failure path runs.
        if (null == camera || !isHasPermission(camera)) {
            throw new Exception("no camera");
        }
        camera.setPreviewDisplay(surfaceHolder);
        // Display rotation in degrees, used to derive the display orientation. Example: sensor 90
        // at ROTATION_0 gives (90 - 0 + 360) % 360 = 90, and sensor 270 at ROTATION_90 gives (270
        // - 90 + 360) % 360 = 180.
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
        int result = (cameraInfo.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
        // The preview size from getPreviewSize, continuous focus, auto white balance and zero zoom
        // are applied in one setParameters call.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = getPreviewSize(parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        parameters.setZoom(0);
        camera.setParameters(parameters);
        // The chosen size is stored both as cameraSize and as mPreviewWidth and mPreviewHeight,
        // which run() and initSDK use for each frame and for the ROI.
        cameraSize = new Size(previewSize.width, previewSize.height);
        cameraOrientation = cameraInfo.orientation;
        camera.setPreviewCallback(mPreviewCallback);
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        Camera.Parameters parameters1 = camera.getParameters();
        // Integer division: a 12-bit format gives 12 / 8 = 1 byte per pixel, so a 1280 x 720
        // preview gets a buffer of 1280 * 720 * 1 * 3 = 2,764,800 bytes.
        int bytesPerPixel = ImageFormat.getBitsPerPixel(parameters1.getPreviewFormat()) / 8;
        int width = previewSize.width;
        int height = previewSize.height;
        int sizeOfBuffer = width * height * bytesPerPixel * 3;
        byte[] buffer = new byte[sizeOfBuffer];
        camera.setParameters(parameters1);
        camera.addCallbackBuffer(buffer);
        camera.startPreview();
        ULog.i(TAG, "open camera use time " + (System.currentTimeMillis() - time) + " ms");
    }

    /**
     * 设置相机的参数
     *
     * @param degrees 角度
     */
    private void setCameraParameter(int degrees) {
        // Lays out the surface, guide frame and tip areas from the preview and screen sizes. It
        // then starts the preview, the line thread and detection, and last builds the focus and
        // metering areas.
        long time = System.currentTimeMillis();
        if (cameraSize == null)
            return;

        // 调整大小为相机的大小比例
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // The surface keeps the preview's aspect with width and height swapped for portrait: a
        // 1080 px wide surface over a 1280 x 720 preview becomes 1080 * 1280 / 720 = 1920 px tall.
        layoutParams.height = surfaceView.getWidth() * cameraSize.width / cameraSize.height;
        surfaceView.setLayoutParams(layoutParams);

        int width = getHostActivity().getResources().getDisplayMetrics().widthPixels;
        int height = getHostActivity().getResources().getDisplayMetrics().heightPixels;
        // Guide frame: side margins of width / 15, top at height / 12, and a height of 0.7 of its
        // width. On a 1080 x 1920 screen this gives left 72, right 1008, top 160 and bottom 160 +
        // (int)(936 * 0.7) = 815.
        int rectLeft = width / 15;//指定扫描框边距
        int rectTop = height / 12;//指定扫描框上边距
        Rect guidePosition = new Rect();
        guidePosition.left = rectLeft; // LEFT
        guidePosition.right = width - rectLeft; // RIGHT  指定扫描框在屏幕上的位置
        guidePosition.top = rectTop;
        guidePosition.bottom = rectTop + (int) ((guidePosition.right - guidePosition.left) * 0.7);
        int[] location = new int[2];
        surfaceView.getLocationOnScreen(location);
        // A 720-pixel preview height gives (int)(720 * 0.8) / 12 = 576 / 12 = 48.
        int topTxt = (int) (mPreviewHeight * 0.8) / 12;

        //这是计算的当前的识别区域占总屏幕的百分比（不精确）
        aspectRatio = (guidePosition.bottom + topTxt) * 1.0f / width;
        // Continuing the example, aspectRatio = (815 + 48) / 1080 ≈ 0.80, the factor initSDK
        // applies to the preview height for the ROI width.
        ULog.i(TAG, "aspectRatio " + aspectRatio);

        mOverlay.setCameraPreviewRect(new Rect(surfaceView
                .getLeft(), surfaceView.getTop(), surfaceView.getRight(),
                surfaceView.getBottom()));
        mOverlay.setGuideAndRotation(guidePosition, degrees);
        mOverlayMask.setGuideAndRotation(guidePosition);
        //计算扫描框的位置
        int[] toolbarLocation = new int[2];
        toolBar.getLocationOnScreen(toolbarLocation);

        // 指定本次"正在检测"的位置
        RelativeLayout.LayoutParams rll1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The detecting area reaches from the toolbar's bottom to topTxt below the guide's bottom;
        // the tip area gets the same height plus a 30 dp top margin.
        rll1.height = guidePosition.bottom - toolbarLocation[1] - toolBar.getHeight() + topTxt;
        vDetecting.setLayoutParams(rll1);

        layoutParams3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.height = guidePosition.bottom - toolbarLocation[1] - toolBar.getHeight() + topTxt;
        layoutParams3.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getHostActivity().getResources().getDisplayMetrics());
        vTips.setLayoutParams(layoutParams3);

        // 指定本次整个屏幕下，剩下部分的位置
        RelativeLayout.LayoutParams rll2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bottom panel starts topTxt below the guide frame and runs to the parent's bottom.
        rll2.topMargin = guidePosition.bottom + topTxt;
        rll2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vBottom.setLayoutParams(rll2);

        // Order matters: startThread comes after aspectRatio and the preview size exist, since the
        // new thread reads them in initSDK, and agreeChange then sets startDetect from the
        // agreement state.
        camera.startPreview();
        startThread();
        agreeChange(agree);
        //支持聚焦
        int cwidth = surfaceView.getWidth();
        int cheight = surfaceView.getHeight();
        meteringRect.top = guidePosition.top;
        meteringRect.bottom = guidePosition.bottom;
        meteringRect.left = guidePosition.left;
        meteringRect.right = guidePosition.right;
        // Focus box: 300 px wide around the screen centre, running from the guide's middle down to
        // half a guide height below its bottom. With the example guide this is x 390..690 and y
        // 160 + 655 / 2 = 487 to 160 + 655 * 3 / 2 = 1142; metering uses the guide frame itself.
        focusRect.left = width / 2 - 150;
        focusRect.right = width / 2 + 150;
        focusRect.top = guidePosition.top + guidePosition.height() / 2;
        focusRect.bottom = guidePosition.top + guidePosition.height() * 3 / 2;
        // 注意驾照识别框的区域和效果
        focusAreas.clear();
        // Both lists are cleared and refilled on each call; Utils converts the screen rectangles
        // using the surface size.
        focusAreas.addAll(Utils.getFocusAreas(camera, focusRect, cwidth, cheight));
        meteringAreas.clear();
        meteringAreas.addAll(Utils.getMeteringAreas(camera, meteringRect, cwidth, cheight));
        camera.getParameters().setFocusAreas(focusAreas);
        camera.getParameters().setMeteringAreas(meteringAreas);
        ULog.i(TAG, "setCameraParameter use time " + (System.currentTimeMillis() - time) + " ms");
    }

    /**
     * 开始线程
     */
    private void startThread(){
        // This guard means repeated initCamera calls start only one line thread, and isRunning is
        // set before the thread starts so a second call made in between is refused.
        if (!isOcrInitialize && !isRunning) {
            isRunning = true;
            Thread thread = new Thread(this);
            thread.setName("DriveLineDetectThread");
            thread.start();
            ULog.e(TAG, "start line thread ");
        }
    }

    @Override
    protected void closeCamera() {
        // Detection and focusing (isRelease) stop on the calling thread. The preview is stopped
        // and the camera released on a new thread, and camera is set to null in finally even if
        // release throws.
        super.closeCamera();
        isOn = true;
        isRelease = true;
        startDetect = false;
        //关闭相机的时候如果闪光灯开着则关闭
        onFlash(camera, tv_flash);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != camera) {
                        camera.autoFocus(null);
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    camera = null;
                }
            }
        }).start();

    }

    /**
     * 提示语显示
     */
    private void showTipMessage(final String msg) {
        // Re-enables help, then shows msg for 1500 ms; the 1 ms post runs the display on the UI
        // thread after the current work.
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
     * 打开相机10s后仍处理反面，则检查反面超时
     */
    private void showTipLongTimeBack() {
        // Ten seconds after the switch to the back, if the back is still being scanned and no
        // other tip is visible, a long-time hint shows for 3000 ms.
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

    /**
     * 权限通过回调
     */
    @Override
    public void onPermissionSucceed() {
        // With permission granted, camera setup is retried on the existing surface.
        initCamera(surfaceView.getHolder());
    }

    /**
     * 释放线程等内存消耗
     */
    @Override
    public void onDestroyView() {
        // Bitmaps are recycled and dropped, and dInfo becomes null, which makes run() skip its
        // engine calls. Setting ocrDetListener to null does not detach the instance the engine
        // holds; onDestroy does that.
        mIbHelp.setLayerType(View.LAYER_TYPE_NONE, null);
        if (bmFront != null) {
            bmFront.recycle();
        }
        if (bmBack != null) {
            bmBack.recycle();
        }
        if (bmFace != null) {
            bmFace.recycle();
        }
        bmFront = null;
        bmBack = null;
        bmFace = null;
        dInfo = null;
        ocrDetListener = null;
        super.onDestroyView();
    }

    /**
     * 同意 条款 的状态改变通知
     *
     * @param isChecked 是否同意
     */
    @Override
    public void agreeChange(boolean isChecked) {
        // Both check boxes mirror the new state. While isRecognition is set, startDetect is kept;
        // otherwise it follows the check. Checking starts the overlay and mask and records
        // agreeCurrentTime. Unchecking shows the agreement rows, stops scanning and hands the
        // overlay a fresh DetectionInfo, unless dInfo was already cleared.
        checkBox.setChecked(isChecked);
        checkBoxTop.setChecked(isChecked);
        if (!isRecognition) {
            startDetect = isChecked;
        }
        agree = isChecked;
        if (isChecked) {
            agreeCurrentTime = System.currentTimeMillis();
            opCamera = false;
            tvFrontAndBackTips.setVisibility(View.INVISIBLE);
            layout_agree_top_tip.setVisibility(View.INVISIBLE);
            mOverlay.setScanning(true);
            mOverlayMask.startDetecting(true);
            if (!getHostActivity().isShowAgree()) {//不显示协议
                layout_agree_top.setVisibility(View.INVISIBLE);
                layout_flash.setVisibility(View.VISIBLE);
            } else {
                showAgreeAnimator(layout_agree_top, layout_agree_bottom, layout_flash);
            }
        } else {
            tvFrontAndBackTips.setVisibility(View.INVISIBLE);
            layout_agree_bottom.setVisibility(View.INVISIBLE);
            layout_agree_top.setVisibility(View.VISIBLE);
            layout_flash.setVisibility(View.INVISIBLE);
            layout_agree_top_tip.setVisibility(View.VISIBLE);
            mOverlay.setScanning(false);
            mOverlayMask.startDetecting(false);
            if (dInfo != null) {
                dInfo = new DetectionInfo();
                mOverlay.setDetectionInfo(dInfo);
            }
            // Unchecking also clears the host's processing flag.
            getHostActivity().processing = false;
            ULog.i(TAG, "agree change process end ");
        }
    }

    /**
     * 通知识别相关
     */
    @Override
    public void onDetectChange(boolean detect) {
        super.onDetectChange(detect);
        startDetect = detect;
    }

    /**
     * 切换反面
     */
    private void switchBackCard() {
        // The side flag changes before rescan because rescan's delayed runnable reads it when
        // setting the card type. Front logs are submitted, a new back session is logged, and a
        // focus request follows after 1000 ms.
        isScanningFront = false;
        rescan(shortDelayMillis);
        showTipLongTimeBack();
        showScannerSuccessTip(tv_flash_tip, 10);
        eventHandler().sendEmptyMessageDelayed(CARD_AUTO_FOCUS, 1000);
        LogEngine.summitOcr();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1, isScanningFront);
    }

    /**
     * 拍照识别
     */
    private void photoBtnClick() {
        // Acts only while detection is on and no photo is pending, and only when the bottom check
        // box is visible and checked; otherwise a toast asks for agreement.
        if (startDetect && !opCamera) {
            if (getView() == null) return;
            CheckBox agreeCb = (CheckBox) getView().findViewById(R.id.udcredit_agree_check_box);
            if (agreeCb != null && agreeCb.getVisibility() == View.VISIBLE && agreeCb.isChecked()) {
                opCamera = true;
                photoBtn.setEnabled(false);
                photoBtn.setClickable(false);
                // The camera is closed before the photo activity opens. Results come back through
                // the static callback, and request code 99 lets onActivityResult re-enable the
                // button on a non-OK result.
                closeCamera();
                CameraPortraitActivity.setOnCameraPortraitCallback(callback);
                Intent intent = new Intent(getActivity(), CameraPortraitActivity.class);
                intent.putExtra("isFront", isScanningFront);
                intent.putExtra("support_album", mOcrComponent.isOpenLocalAlbum());
                intent.putExtra("camera_component", 10);
                intent.putExtra("camera_sub_title", getStringSafely(R.string.super_drive_photo_tip));
                intent.putExtra("camera_title", isScanningFront ? getStringSafely(R.string.super_drive_front) : getStringSafely(R.string.super_drive_back));
                startActivityForResult(intent, 99);
            } else {
                ToastUtil.showToast(getHostActivity(), getStringSafely(R.string.super_no_agree), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Receives the photo or null. A photo goes to picFront as bytes, and null re-enables the
     * button. Either way a focus request follows in 1000 ms, manual logs are submitted and the
     * static callback is released.
     */
    private OnCameraPortraitCallback callback = new OnCameraPortraitCallback() {
        @Override
        public void callBack(Bitmap bitmap) {
            if (bitmap != null) {
                byte[] file = Utils.bitmap2Bytes(bitmap);
                picFront(file);
            } else {
                photoBtn.setClickable(true);
                photoBtn.setEnabled(true);
            }
            eventHandler().sendEmptyMessageDelayed(CARD_AUTO_FOCUS, 1000);
            LogEngine.summitManual();
            CameraPortraitActivity.cameraPortraitCallbackRelease();
        }
    };

    /**
     * 拍照识别
     *
     * @param file 拍照传过来的图片数据
     */
    private void picFront(final byte[] file) {
        // Uploads a manual photo for the current side with detection turned off and isManual set.
        try {
            Bitmap bm = BitmapFactory.decodeByteArray(file, 0, file.length);
            startDetect = false;
            isManual = true;
            hideAgree = true;
            LogEngine.addManualLog(LogBeanFactory.getBodyBean("manual_" + (isScanningFront ? "front" : "back"),
                    LogEnum.LogLevel.I, "isFront", String.valueOf(isScanningFront)), 0);
            if (isScanningFront) {
                bmFront = BitmapFactory.decodeByteArray(file, 0, file.length);
                FaceUtil.init(getActivity());
                int width = bm.getWidth();
                int height = bm.getHeight();
                ULog.i(TAG, "width " + width + " height " + height);
                // The face is searched for in the right half: a 1000 x 600 photo gives the
                // rectangle (500, 0, 1000, 600).
                Rect detectFaceRect = new Rect(width / 2, 0, width, height);
                //第一次识别头像
                Bitmap face = FaceUtil.findFaceInBitmap1(bm, detectFaceRect);
                // A face is kept only if a second search inside the crop finds one too. Failing
                // that, the photo is searched again turned by 180°, with the same check. If
                // nothing is found, the whole photo is uploaded as the portrait.
                if (face != null) {
                    //有头像再在裁出的头像上识别一次，识别不到则视为无头像
                    Bitmap faceCheck = FaceUtil.findFaceInBitmap1(face, new Rect(0, 0, face.getWidth(), face.getHeight()));
                    LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum.LogLevel.I, "msg", "noHead", "times", "2"), 0);
                    if (faceCheck == null) {
                        face = null;
                    }
                }
                //第一次识别不到头像，旋转180度再识别
                if (face == null) {
                    face = FaceUtil.findFaceInBitmap1(bm, 180, detectFaceRect);
                }
                if (face != null) {
                    //有头像再在裁出的头像上识别一次，识别不到则视为无头像
                    Bitmap faceCheck = FaceUtil.findFaceInBitmap1(face, new Rect(0, 0, face.getWidth(), face.getHeight()));
                    LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum.LogLevel.I, "msg", "noHead", "times", "2"), 0);
                    if (faceCheck == null) {
                        face = null;
                    }
                }
                if (face == null) {
                    LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum.LogLevel.I, "msg", "noHead"), 0);
                    face = bm;
                }
                hideAgreeLayout(10);
                tvTipLongTime.setVisibility(View.GONE);
                // The same decoded bitmap is sent as both the full frame and the card image.
                drivePresenter.uploadFrontAndPortrait(bm, bm, face);
                isRecognition = true;
                mOverlay.setScanning(false);
            } else {
                // The previous back bitmap is recycled before it is replaced.
                if (bmBack != null && !bmBack.isRecycled()) {
                    bmBack.recycle();
                }
                bmBack = bm;
                tvTipLongTime.setVisibility(View.GONE);
                isScanningFront = false;
                isRecognition = true;
                drivePresenter.uploadBack(bm, bm);
                mOverlay.setScanning(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreviewCallback(byte[] data) {
        super.onPreviewCallback(data);
        // The count rises before the copy, so run() may see a new frame and then wait on
        // threadLock until the copy ends.
        frameIndex++;
        synchronized (threadLock) {
            if (temp == null) {
                temp = new byte[data.length];
            }
            System.arraycopy(data, 0, temp, 0, data.length);
        }
    }

    /**
     * 界面等待处理
     */
    @Override
    public void onWaiting(boolean isShow) {
        // enableButton(false) marks recognition as pending. Showing posts the 15 s timeout task.
        // Hiding removes every callback and message on eventHandler, which also drops pending
        // focus requests and rescan restarts.
        enableButton(false);
        if (isShow) {
            Runnable task = getLongTask();
            eventHandler().postDelayed(task, 15 * 1000);
            vTips.setVisibility(View.INVISIBLE);
            vDetecting.setVisibility(View.VISIBLE);
        } else {
            eventHandler().removeCallbacksAndMessages(null);
            vTips.setVisibility(View.VISIBLE);
            vDetecting.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 上传失败回调
     *
     * @param response 服务器返回
     */
    @Override
    public void onUploadFailed(BaseResponse response) {
        // Buttons come back first. While attached, the phone vibrates, the failure is logged, a
        // tip is shown (code 900002 uses the network-error text) and rescan runs after
        // delayMillis. A null response skips the tip and log but still rescans, and the help spin
        // starts in every case.
        enableButton(true);
        if (isAdded()) {
            vibratePhone(mOcrComponent.isOpenVibrate());
            if (response != null) {
                LogEngine.addOcrLog(LogBeanFactory.getBodyBean("uploadFailed", LogEnum.LogLevel.W, "msg", response.getRet_msg(), "ret_code", response.getRet_code()), isScanningFront);
            }
            if (response != null && response.getRet_code().equals("900002")) {
                showTipMessage(FormatMessage.getInstance().formatMessage("900002", getStringSafely(R.string.super_net_error)));
            } else if (response != null) {
                showTipMessage(FormatMessage.getInstance().formatMessage(response));
            }
            drivePresenter.setRequestTime(0);
            rescan(delayMillis);
        }
        startAnimation();
    }

    /**
     * 上传正面返回
     *
     * @param response 服务器返回
     */
    @Override
    public void onFrontSend(BaseResponse response) {
        enableButton(true);
        // Runs only while attached, visible and still on the front. Success finishes in
        // single-front mode or moves to the back. Failure shows the code with the failure text
        // (500003 is shown as 410004), logs it and rescans after shortDelayMillis.
        if (isAdded() && isVisible() && isScanningFront) {
            vibratePhone(mOcrComponent.isOpenVibrate());
            try {
                if (response.isSuccess()) {//检测成功
                    getHostActivity().cancelRightButton(tvRight);
                    focusAndBrightScore(true, true, "1");
                    if (mOcrComponent.isSingleFront()) { //单面
                        scannerFinish();
                    } else { //双面
                        switchBackCard();
                    }
                } else if ("500003".equals(response.getRet_code())) {
                    showTipMessage("410004:" + getStringSafely(R.string.super_detect_failed));
                    DebugLog.e(response.getRet_msg());
                    startAnimation();
                } else {//检测失败
                    showTipMessage(response.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                    DebugLog.e(response.getRet_msg());
                    startAnimation();
                }
                if (!response.isSuccess()) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E, "msg", "identifyFailed", "retMsg",
                            "identifyFailed", "ret_code", response.getRet_code(), "type", isManual ? "manual" : "ocr"), isScanningFront);
                    focusAndBrightScore(true, false, "1");
                    rescan(shortDelayMillis);
                }
                hideLongTimeDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传反面返回
     */
    @Override
    public void onBackSend(BaseResponse response) {
        // Runs without an attachment check. Success hides the preview and finishes. Failure
        // rescans first, then shows a tip (410006 with the server message, 500003 as 410003, any
        // other code with the failure text) and logs it.
        enableButton(true);
        vibratePhone(mOcrComponent.isOpenVibrate());
        if (response.isSuccess()) {
            surfaceView.setVisibility(View.INVISIBLE);
            focusAndBrightScore(false, true, "1");
            showFloatBack();
        } else {//识别失败
            showScannerTip(tv_flash_tip, 10, false);
            startAnimation();
            rescan(shortDelayMillis);
            focusAndBrightScore(false, false, "1");
            if (response.getRet_code().equals("410006"))
                showTipMessage(response.getRet_code() + ":" + response.getRet_msg());
            else if ("500003".equals(response.getRet_code())) {
                showTipMessage("410003:" + getStringSafely(R.string.super_detect_failed));
            } else {
                showTipMessage(response.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
            }
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E, "msg", "identifyFailed",
                    "retMsg", "identifyFailed", "ret_code", response.getRet_code(), "type", isManual ? "manual" : "ocr"), isScanningFront);
        }
        hideLongTimeDialog();
    }

    /**
     * 单面识别成功后操作
     */
    private void scannerFinish() {
        // Single-side end: pending handler work is removed before the presenter finishes with the
        // result.
        tvTipLongTime.setVisibility(View.GONE);
        surfaceView.setVisibility(View.INVISIBLE);
        eventHandler().removeCallbacksAndMessages(null);
        if (mOverlay != null) mOverlay.stop();
        drivePresenter.finishWithResult();
    }

    /**
     * 上传显示过程中，一些按钮不能点击
     *
     * @param enable 是否可以点击
     */
    private void enableButton(boolean enable) {
        // One switch for both buttons; disabling also marks recognition as pending for
        // agreeChange.
        isRecognition = !enable;
        mIbHelp.setEnabled(enable);
        mIbHelp.setClickable(enable);
        photoBtn.setClickable(enable);
        photoBtn.setEnabled(enable);
    }

    /**
     * 系统的onActivityResult 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULog.i(TAG, " onActivityResult resultCode " + resultCode + " requestCode " + requestCode);
        // Non-OK results of request 99 re-enable the photo button; an OK result leaves the button
        // to the photo callback.
        if (requestCode == 99 && resultCode != Activity.RESULT_OK) {
            photoBtn.setEnabled(true);
            photoBtn.setClickable(true);
        }
    }

    /**
     * Prefers the weakly held activity and falls back to mHost when the reference is missing or
     * cleared.
     */
    private SuperActivity getHostActivity() {
        if (reference != null && reference.get() != null) {
            return reference.get();
        } else {
            return mHost;
        }
    }

    @Override
    public void releaseOverlayView() {
        // Also stops the scan overlay when it exists.
        super.releaseOverlayView();
        if (mOverlay != null) {
            mOverlay.stop();
        }
    }

    /**
     * Card-detection loop started by initSDK. While isDetectRunning is set, it calls detectCard
     * under the class lock whenever detection is on and a frame and an initialized engine exist.
     * It sleeps 15 ms when idle or when detectCard returns 6.
     */
    private class DriveDetectThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (isDetectRunning) {
                try {
                    if (startDetect && temp != null && isOcrInitialize && mSdk != null) {
                        int result;
                        synchronized (OCRDriveFragment.class) {
                            if (mSdk == null) {
                                continue;
                            }
                            result = mSdk.detectCard(Bitmap.Config.ARGB_8888);
                        }
                        if (result == 6)
                            Thread.sleep(15);
                    } else {
                        Thread.sleep(15);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
