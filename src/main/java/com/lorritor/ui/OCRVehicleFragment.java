/*
 * Scans both sides of a vehicle licence card with the camera and uploads each side through
 * VehicleLicensePresenter. onPreviewCallback copies frames into a shared buffer. A
 * "VehicleDetectLine" thread runs run(), which sends those frames to the OCRVehicle engine's line
 * detection. A second VehicleDetectThread polls detectCard, and accepted results arrive in
 * ocrDetListener. Its messages lead to cardDetectFront or cardDetectBack, which start the upload;
 * presenter callbacks then rescan, switch to the back side or finish. setCameraParameter must
 * compute aspectRatio before the engine starts, because the ROI depends on it.
 */
package com.lorritor.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritor.R;
import com.lorritor.VehicleLicensePresenter;
import com.lorritor.api.OnCameraPortraitCallback;
import com.lorritor.component.OCRVehicleComponent;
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
import com.garlevel.face.OCRVehicle;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Implements Runnable so that run() can be the body of the line-detection thread started in
 * startDetectLine. Frame buffers are guarded by threadLock and engine detection calls by the class
 * monitor; the other flags are read across threads without a lock.
 */
public class OCRVehicleFragment extends BaseEventFragment implements Runnable {

    private static final String TAG = "OCRVehicleFragment";

    /**
     * Minimum gap between repeated too-dark tips in run(): 4 × 1000 + 500 = 4500 ms. The very
     * first tip uses 3000 ms instead.
     */
    private static final long TIP_SLIP_TIME = 1000 * 4 + 500L;
    /**
     * Passed as the last argument of every detectLine call in run().
     */
    private static final float MIN_FOCUS_SCORE = 29.5f;
    private boolean isScanningFront = true;        // 是否是正面
    /**
     * Only the first camera failure in initCamera shows the permission dialog; a second failure
     * ends the flow with an authority error.
     */
    private boolean firstCameraFail = true;
    private FrameLayout previewFrame;
    private TextView tvFrontAndBackTips;
    private View vTips;
    private View vDetecting;
    private View vBottom;
    private TextView tvTipLongTime;
    private OverlayMaskView mOverlayMask;
    private OverlayView mOverlay;
    /**
     * Display rotation is read once in onCreate. openCamera turns it into degrees for the display
     * orientation, and setCameraParameter hands it to the overlay.
     */
    private int rotation;
    private SurfaceView surfaceView;

    /**
     * Sensor orientation from Camera.CameraInfo; when it is 270, run() rotates each frame by 180
     * degrees before line detection.
     */
    private int cameraOrientation;
    private ObjectAnimator rotateAnimator;
    private TextView tvRight;
    private LinearLayout layout_agree_top_tip;
    private RelativeLayout layout_agree_bottom;
    private CheckBox checkBox;
    private CheckBox checkBoxTop;
    private RelativeLayout layout_flash;
    private RelativeLayout layout_agree_top;
    /**
     * Preview size chosen in openCamera. It stays null when openCamera returned early for
     * permissions, which makes setCameraParameter do nothing.
     */
    private Size cameraSize;
    private TextView tv_flash_tip;
    private TextView tv_flash;

    /**
     * Kept so that hideLongTimeDialog can dismiss the timeout dialog once an upload result
     * arrives.
     */
    private AlertDialog timeoutDialog;

    private ImageView ivFloat;
    private ImageButton mIbHelp;
    private TextView photoBtn;

    /**
     * isRunning keeps run() looping. isDetectRunning keeps VehicleDetectThread looping and is
     * cleared by run() when it exits, so stopping the first loop stops both.
     */
    private boolean isRunning = false;
    private boolean isDetectRunning = false;

    /**
     * temp receives each preview frame under threadLock. dataBuffer is the detection thread's own
     * copy, so the preview callback can overwrite temp while the engine reads dataBuffer. Both are
     * allocated on first use at the first frame's length.
     */
    private byte[] temp;
    private byte[] dataBuffer;
    private Camera camera;

    /**
     * The Org bitmaps are full frames and the others cropped card results; each pair is passed
     * together to uploadFront or uploadBack.
     */
    private Bitmap bmOrgFront;
    private Bitmap bmFront;
    private Bitmap bmOrgBack;
    private Bitmap bmBack;

    /**
     * isFirstTips and tipsTime throttle the too-dark tip in run(); a tipsTime of 0 means no timer
     * has started yet.
     */
    private boolean isFirstTips = true;
    private long tipsTime;
    /**
     * isManual tags logs as manual or ocr. opCamera blocks a second manual capture until onResume
     * or agreeChange(true) clears it.
     */
    private boolean isManual = false;
    private boolean opCamera = false;
    private RelativeLayout toolBar;
    /**
     * frameIndex counts preview frames and threadIndex records the last one copied by run(), so
     * each frame is taken at most once. Frames that arrive while one is being processed are
     * skipped, and only the newest is used.
     */
    private int frameIndex = 0;
    private int threadIndex = 0;
    private int permissionTimes = 0;

    /**
     * Guards temp, dataBuffer and threadIndex between onPreviewCallback and run().
     */
    private final Object threadLock = new Object();
    private DetectionInfo dInfo;
    /**
     * Static, so one engine is shared by all instances. The detection threads call it, and
     * onDestroy releases it, while holding the OCRVehicleFragment class monitor.
     */
    private static OCRVehicle mSdk;
    private OCRVehicleComponent mOcrComponent;
    private VehicleLicensePresenter vehiclePresenter;
    private WeakReference<SuperActivity> reference;
    public boolean isOcrInitialize = false;//ocr
    /**
     * True while an upload is in progress; agreeChange then leaves startDetect unchanged, so
     * toggling agreement cannot restart detection mid-upload.
     */
    public boolean isRecognition = false;//识别中
    /**
     * Current agreement state, reapplied through agreeChange by setCameraParameter once the
     * preview runs. It is true from the start when the host hides the agreement.
     */
    private boolean agree = false;
    /**
     * Receives the bitmap from CameraPortraitActivity after photoBtnClick; a null bitmap means no
     * picture, so only the manual button is re-enabled.
     */
    private OnCameraPortraitCallback callback = new OnCameraPortraitCallback() {

        @Override
        public void callBack(Bitmap data) {
            if (data != null) {
                byte[] bytes = Utils.bitmap2Bytes(data);
                picFront(bytes);
            } else {
                photoBtn.setEnabled(true);
                photoBtn.setClickable(true);
            }
            // In both the success and the failure case, message CARD_AUTO_FOCUS is sent after 1 s. The
            // static callback is then released so the capture activity does not keep a reference
            // to this fragment.
            eventHandler().sendEmptyMessageDelayed(CARD_AUTO_FOCUS, 1000L);
            LogEngine.summitManual();
            CameraPortraitActivity.cameraPortraitCallbackRelease();
        }
    };

    /**
     * Stores the component as a Parcelable argument that onCreate reads back; a fragment built
     * without this method has no arguments, and onCreate would fail.
     */
    public static OCRVehicleFragment newInstance(OCRVehicleComponent component) {

        Bundle args = new Bundle();
        args.putParcelable("component", component);
        OCRVehicleFragment fragment = new OCRVehicleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Holds the host weakly; getHostActivity falls back to mHost when the reference is empty.
        reference = new WeakReference<SuperActivity>(mHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.udcredit_fragment_ocr_vehicle, container, false);
        ScreenAdapter.setup(getHostActivity().getApplication());
        ScreenAdapter.match(getHostActivity().getApplicationContext(), 720, 1, 0);
        findView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(view, getStringSafely(R.string.ocr_vehicle_title));
        toolBar = (RelativeLayout) view.findViewById(R.id.udcredit_toolbar_ocr_vehicle);
        toolBar.setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets(toolBar);
        // initAnimation targets mIbHelp, which findView assigns during onCreateView, so it runs
        // here rather than in onCreate.
        initAnimation();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasEdgeCount = 0;
        hasAllEdgeCount = 0;
        mOcrComponent = getArguments().getParcelable("component");
        vehiclePresenter = new VehicleLicensePresenter(mPresenterView, getHostActivity());
        rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // Shared with the engine: detectLine fills it for each frame, and run() and ocrDetListener
        // read its scores, card type and flags.
        dInfo = new DetectionInfo();
    }

    private void findView(View view) {
        previewFrame = (FrameLayout) view.findViewById(R.id.udcredit_preview_vehicle);
        tvFrontAndBackTips = (TextView) view.findViewById(R.id.udcredit_tv_front_back_tips_vehicle);
        vTips = view.findViewById(R.id.udcredit_layout_tips_vehicle);
        vDetecting = view.findViewById(R.id.udcredit_layout_detecting_vehicle);
        vBottom = view.findViewById(R.id.udcredit_layout_bottom_vehicle);
        tvTipLongTime = (TextView) view.findViewById(R.id.udcredit_tv_tip_long_time_vehicle);
        ivFloat = (ImageView) view.findViewById(R.id.udcredit_image_float_vehicle);
        tvRight = (TextView) view.findViewById(R.id.udcredit_toolbar_tv_right);
        checkBox = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box);
        layout_agree_top = (RelativeLayout) view.findViewById(R.id.udcredit_agree_layout_top_vehicle);
        layout_agree_top_tip = (LinearLayout) view.findViewById(R.id.udcredit_agree_layout_top_tip);
        layout_agree_bottom = (RelativeLayout) view.findViewById(R.id.udcredit_agree_layout);
        checkBoxTop = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box_top);
        layout_flash = (RelativeLayout) view.findViewById(R.id.udcredit_flash_layout_vehicle);
        tv_flash_tip = (TextView) view.findViewById(R.id.udcredit_tv_ocr_flash_tip);
        tv_flash = (TextView) view.findViewById(R.id.udcredit_tv_ocr_flash);
        // The same value 11 is also passed to hideAgreeLayout, to showScannerSuccessTip and as
        // camera_component in photoBtnClick.
        showScannerTip(tv_flash_tip, 11, true);
        updateIcon(tv_flash);
        tv_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFlash(camera, tv_flash);
            }
        });
        mIbHelp = (ImageButton) view.findViewById(R.id.udcredit_toolbar_ib_right);
        mIbHelp.setVisibility(View.VISIBLE);
        mIbHelp.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIbHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHelp();
            }
        });

        photoBtn = (TextView) view.findViewById(R.id.udcredit_photo_btn_vehicle);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoBtnClick();
            }
        });

        // When the host does not show the agreement, it counts as already accepted: agree and
        // hideAgree are set and only the flash layout is visible. agreeChange(agree) in
        // setCameraParameter then turns detection on at once.
        if (!getHostActivity().isShowAgree()) {
            hideAgree = true;
            agree = true;
            layout_agree_bottom.setVisibility(View.INVISIBLE);
            layout_agree_top.setVisibility(View.INVISIBLE);
            layout_agree_top_tip.setVisibility(View.INVISIBLE);
            layout_flash.setVisibility(View.VISIBLE);
        } else {
            showAgree(view, true, false);
        }

        initLayout();
    }

    /**
     * Opens the help page in WebActivity, with the current time in milliseconds appended as a
     * query parameter.
     */
    private void gotoHelp() {
        Date date = new Date();
        String url = "https://help.example/ocr/helpCenter.html?time=" + date.getTime();
        Intent intent = WebActivity.getIntent(getActivity(), url, getStringSafely(R.string.super_help_title));
        startActivity(intent);
    }

    private void initLayout() {
        // Children are stacked in the preview frame in the order they are added: camera surface,
        // then the mask, then the scanning overlay on top.
        surfaceView = new SurfaceView(getActivity());
        surfaceView.getHolder().addCallback(mSurfaceCallback);
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        previewFrame.addView(surfaceView, surfaceView.getLayoutParams());
        // 添加蒙板页
        mOverlayMask = new OverlayMaskView(getHostActivity(), null);
        mOverlayMask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOverlayMask.isBlackBackground();
        mOverlayMask.startDetecting(false);
        mOverlayMask.startDetecting(false);
        mOverlayMask.setIDCard(false);
        mOverlayMask.setVersion(OverlayMaskView.VERSION_2);
        previewFrame.addView(mOverlayMask);

        // 添加人像检测页
        mOverlay = new OverlayView(getActivity(), null);
        mOverlay.setLaserLine(true);
        mOverlay.setScanning(false);
        mOverlay.setVersion(OverlayView.VERSION_2);
        mOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        previewFrame.addView(mOverlay);

        // The flash toggle and manual capture button appear only when the component enables them;
        // INVISIBLE keeps the photo button's layout space.
        tv_flash.setVisibility(mOcrComponent.isOpenFlashlight() ? View.VISIBLE : View.GONE);
        photoBtn.setVisibility(mOcrComponent.isManualOCR() ? View.VISIBLE : View.INVISIBLE);
    }

    private void initAnimation() {
        // Spins the help icon once every 800 ms without end. startAnimation runs it after failures
        // and timeouts, and stopAnimation ends it, for example in onResume.
        rotateAnimator = ObjectAnimator.ofFloat(mIbHelp, "rotation", 0f, 360f);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(Animation.RESTART);
        rotateAnimator.setRepeatCount(Animation.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    public void startAnimation() {
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help_a);
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void stopAnimation() {
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.end();
            rotateAnimator.cancel();
        }
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing opCamera allows another manual capture after returning from
        // CameraPortraitActivity, and isOn is reset after closeCamera set it.
        opCamera = false;
        isOn = false;
        stopAnimation();
    }

    @Override
    public void onDestroy() {
        ToastUtil.cancel();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I, "msg", "finish"), isScanningFront);
        LogEngine.summitOcr();
        // Ends run(), which then clears isDetectRunning, so VehicleDetectThread stops as well.
        isRunning = false;
        // The listener is removed before release so no result arrives during teardown. mSdk is
        // static and is therefore shared by every instance of this fragment.
        // The engine is released under the lock that its callers hold, never during a call.
        synchronized (OCRVehicleFragment.class) {
            if (mSdk != null) {
                mSdk.setOcrDetListener(null);
                if (isOcrInitialize) {
                    mSdk.release();
                    isOcrInitialize = false;
                }
                mSdk = null;
            }
        }
        vehiclePresenter.release();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void run() {
        // initSDK runs here on the background thread, so the engine's init time, logged as
        // initModel, is spent off the UI thread; it also starts VehicleDetectThread.
        ULog.i(TAG, "run step 1");
        initSDK();
        ULog.i(TAG, "run step 2");
        while (isRunning) {
            ULog.i(TAG, "frame index " + frameIndex + " startDetect " + startDetect);
            // Waits 10 ms when no frame newer than threadIndex exists, no frame has arrived yet,
            // detection is off or the engine is not ready.
            if (threadIndex >= frameIndex || temp == null || !startDetect || !isOcrInitialize) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            ULog.i(TAG, "thread index " + threadIndex);
            // The copy is made under threadLock so that onPreviewCallback cannot write temp
            // halfway through; recording threadIndex in the same block ties the index to the
            // copied frame.
            synchronized (threadLock) {
                if (temp != null && temp.length > 0) {
                    if (dataBuffer == null) {
                        dataBuffer = new byte[temp.length];
                    }
                    System.arraycopy(temp, 0, dataBuffer, 0, temp.length);
                }
                threadIndex = frameIndex;
            }

            // detectLineIndex counts frames handed to the engine; ocrDetListener compares it with
            // tempIndex to drop results from frames queued before the last success.
            detectLineIndex++;
            int edge = 0;
            synchronized (OCRVehicleFragment.class) {
                // The SDK is released and cleared in onDestroy under this lock; the loop then ends
                // quietly instead of calling into a missing instance, and the detect thread stops.
                if (mSdk == null) {
                    break;
                }
                // Only when cameraOrientation is 270 is the frame first rotated 180 degrees; the
                // engine fills dInfo and returns the edge value tested below.
                edge = mSdk.detectLine(cameraOrientation == 270 ? rotateYUV420Degree180(dataBuffer, mPreviewWidth, mPreviewHeight) : dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, MIN_FOCUS_SCORE);
            }
            ULog.i(TAG, "cardDet edge " + edge);
            // A missing handler means the fragment is being torn down, so the loop ends.
            if (eventHandler() == null) {
                break;
            }
            // On edge 1, detectLineTime is refreshed. If dInfo reports lightType -1 or a need to
            // focus, the first pass only starts tipsTime. A tip follows once 3000 ms have passed
            // for the first tip, or 4500 ms for later ones. Example: tipsTime 10,000 gives a first
            // tip at 13,000, and the next is due no earlier than 17,500.
            if (edge == 1) {
                detectLineTime = System.currentTimeMillis();
                long slipTime = TIP_SLIP_TIME;
                if (isFirstTips) {
                    slipTime = 3000L;
                }
                if ((dInfo.lightType == -1 || dInfo.isNeedFocus)) {
                    if (tipsTime != 0L && ((System.currentTimeMillis() - tipsTime) >= slipTime)) {
                        isFirstTips = false;
                        tipsTime = System.currentTimeMillis();
                        eventHandler().sendEmptyMessage(CARD_TOO_DARK);
                    } else if (tipsTime == 0L) {
                        tipsTime = System.currentTimeMillis();
                    }
                }
            }

            // Refocuses when the engine asks for it, or when no edge-1 frame has been seen for
            // over 5000 ms. initSDK also sets detectLineTime, so the 5 s count starts when the
            // engine starts.
            long nowTime = System.currentTimeMillis();
            long time = nowTime - detectLineTime;
            if (dInfo.isNeedFocus || time > 5000) {
                focusOnRect(camera);
            }
        }

        // Clearing this stops VehicleDetectThread whenever this loop exits, including through
        // either break.
        isDetectRunning = false;
    }

    /**
     * 初始化SDK
     */
    private synchronized void initSDK() {
        // An already initialised engine is released before a new one is built. Card type 0 is set
        // for the front and 1 for the back. The ROI width is mPreviewHeight × aspectRatio from
        // setCameraParameter, e.g. 1080 × 0.821 ≈ 887 by 1080 high. The listener is attached
        // before start(), and VehicleDetectThread starts only after isOcrInitialize becomes true.
        long start = System.currentTimeMillis();
        if (mSdk != null && isOcrInitialize) {
            mSdk.release();
            mSdk = null;
        }
        isOcrInitialize = false;
        mSdk = new OCRVehicle();
        mSdk.init(getActivity());
        mSdk.setCardType(isScanningFront ? 0 : 1);
        mSdk.setOcrDetListener(ocrDetListener);
        mSdk.setRoi(0, 0, (int) (mPreviewHeight * aspectRatio), mPreviewHeight);
        mSdk.start();
        isOcrInitialize = true;

        ULog.i(TAG, "initModel time " + (System.currentTimeMillis() - start) + "ms");

        isDetectRunning = true;
        VehicleDetectThread detectThread = new VehicleDetectThread();
        detectThread.setName("VehicleDetectThread");
        detectThread.start();

        detectLineTime = System.currentTimeMillis();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1, isScanningFront);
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
        vehiclePresenter.uploadBack(bmOrgBack, bmBack);
        mOverlay.setScanning(false);
    }

    @Override
    protected void cardDetectFront() {
        super.cardDetectFront();
        hideAgreeLayout(11);
        isManual = false;
        hideAgree = true;
        vehiclePresenter.uploadFront(bmOrgFront, bmFront);
        mOverlay.setScanning(false);
    }

    @Override
    protected void cardTooDark() {
        super.cardTooDark();
        // The tip shows only while detection is on, so a CARD_TOO_DARK message processed after
        // detection stopped shows nothing.
        if (startDetect) {
            showTipMessage(getStringSafely(R.string.super_to_dark));
        }
    }

    @Override
    protected void cardTooBright() {
        super.cardTooBright();
        Log.e("OcrFragment", "ImageTo:the image too bright ");
    }

    /**
     * 图片上传超过指定时间提示是否重新扫描
     */
    private Runnable getLongTask() {
        // A new task is built for each wait. onWaiting(true) posts it with a 15000 ms delay, and
        // onWaiting(false) removes it along with all other handler work. If it fires, the
        // presenter's request is reset and stopped, and the user decides in the timeout dialog.
        return new Runnable() {
            @Override
            public void run() {
                if (getHostActivity() == null) {
                    return;
                }

                vehiclePresenter.setRequestTime(0);
                vehiclePresenter.stopThread();
                showLongTimeDialog(getStringSafely(R.string.super_long_time_tip));
                startAnimation();
            }
        };
    }

    /**
     * 显示超时提示框
     */
    private void showLongTimeDialog(String msg) {
        if (getHostActivity() == null) {
            return;
        }
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("timeout", LogEnum.LogLevel.I, "msg", "time_out",
                "type", isManual ? "manual" : "ocr"), isScanningFront);
        // Not cancelable, so the user must choose. Rescan restores the tips view and restarts
        // detection after shortDelayMillis; the other button finishes the host activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setCancelable(false);
        builder.setTitle(msg);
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
     * 隐藏提示框
     */
    public void hideLongTimeDialog() {
        // Called after each upload result, so a timeout dialog closes when a late result still
        // arrives.
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
    }

    private void showFloatBack() {
        // Clears all pending handler work, including the 15 s timeout task, before
        // finishWithResult, so no timeout dialog appears after success.
        tvTipLongTime.setVisibility(View.GONE);
        if (eventHandler() != null) {
            eventHandler().removeCallbacksAndMessages(null);
        }
        if (mOverlay != null) {
            mOverlay.stop();
        }
        vehiclePresenter.finishWithResult();
    }

    /**
     * Callbacks from VehicleLicensePresenter. Each result calls enableButton(true), which also
     * clears isRecognition.
     */
    private VehicleLicensePresenter.VehicleLicenseCallback mPresenterView = new VehicleLicensePresenter.VehicleLicenseCallback() {
        @Override
        public void onWaiting(boolean waiting) {
            ULog.i(TAG, " ");
            isRecognition = true;
            enableButton(false);
            // True starts the 15 s timeout and swaps the tips view for the detecting view. False
            // cancels every pending handler callback and message, not only the timeout, and swaps
            // them back.
            if (waiting) {
                Runnable longTask = getLongTask();
                eventHandler().postDelayed(longTask, 15000);
                vTips.setVisibility(View.INVISIBLE);
                vDetecting.setVisibility(View.VISIBLE);

            } else {
                eventHandler().removeCallbacksAndMessages(null);
                vTips.setVisibility(View.VISIBLE);
                vDetecting.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public void onUploadFailed(BaseResponse baseResponse) {
            vibratePhone(mOcrComponent.isOpenVibrate());
            enableButton(true);
            // When the fragment is detached no tip can be shown, so only the icon animation
            // starts.
            if (!isAdded()) {
                startAnimation();
                return;
            }
            if (null != baseResponse) {
                LogEngine.addOcrLog(LogBeanFactory
                                .getBodyBean("uploadFailed", LogEnum.LogLevel.W,
                                        "msg", baseResponse.getRet_msg(), "ret_code", baseResponse.getRet_code())
                        , isScanningFront);
            }
            // Code "900002" gets the network-error text, any other response is formatted from its
            // own content, and a null response shows no tip. The rescan then waits delayMillis
            // rather than shortDelayMillis.
            if (baseResponse != null && baseResponse.getRet_code().equals("900002")) {
                showTipMessage(FormatMessage.getInstance().formatMessage("900002",
                        getStringSafely(R.string.super_net_error)));
            } else if (baseResponse != null) {
                showTipMessage(FormatMessage.getInstance().formatMessage(baseResponse));
            }
            vehiclePresenter.setRequestTime(0);
            rescan(delayMillis);
            startAnimation();
        }

        @Override
        public void onFrontSend(BaseResponse baseResponse) {
            ULog.i(TAG, " onFrontSend " + startDetect);
            enableButton(true);
            // Results are dropped once the fragment is gone or hidden, or when the scan has
            // already moved to the back side.
            if (!isAdded() | !isVisible() || !isScanningFront) {
                return;
            }
            vibratePhone(mOcrComponent.isOpenVibrate());
            try {
                if (baseResponse.isSuccess()) {
                    getHostActivity().cancelRightButton(tvRight);
                    focusAndBrightScore(true, true, "2");
                    // A component that needs only the front finishes here; otherwise scanning
                    // moves on to the back side.
                    if (mOcrComponent.isSingleFront()) {
                        scannerFinish();
                    } else {
                        switchBackCard();
                    }
                } else if ("500003".equals(baseResponse.getRet_code())) {
                    showTipMessage("410004" + ":" + getStringSafely(R.string.super_detect_failed));
                    DebugLog.e(baseResponse.getRet_msg());
                    startAnimation();
                } else {
                    showTipMessage(baseResponse.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                    DebugLog.e(baseResponse.getRet_msg());
                    startAnimation();
                }
                // Every failure is logged with its original ret code, and scanning of the front
                // restarts after shortDelayMillis.
                if (!baseResponse.isSuccess()) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E,
                            "msg", "identifyFailed",
                            "retMsg", "identifyFailed",
                            "ret_code", baseResponse.getRet_code(),
                            "type", isManual ? "manual" : "ocr"), isScanningFront);
                    focusAndBrightScore(true, false, "2");
                    rescan(shortDelayMillis);
                }
                hideLongTimeDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBackSend(BaseResponse baseResponse) {
            ULog.i(TAG, " onBackSend " + startDetect);
            vibratePhone(mOcrComponent.isOpenVibrate());
            enableButton(true);
            // Success hides the preview and finishes through showFloatBack. Failure restarts
            // scanning of the back side.
            if (baseResponse.isSuccess()) {
                surfaceView.setVisibility(View.INVISIBLE);
                showFloatBack();
                focusAndBrightScore(false, true, "2");
            } else {
                startAnimation();
                showScannerTip(tv_flash_tip, 11, false);
                rescan(shortDelayMillis);
                focusAndBrightScore(false, false, "2");
                // "410006" shows the server's own message, "500003" is shown as "410003", and any
                // other code is shown with the generic detect-failed text.
                if (baseResponse.getRet_code().equals("410006")) {
                    showTipMessage(baseResponse.getRet_code() + ":" + baseResponse.getRet_msg());
                } else if ("500003".equals(baseResponse.getRet_code())) {
                    showTipMessage("410003" + ":" + getStringSafely(R.string.super_detect_failed));
                } else {
                    showTipMessage(baseResponse.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                }
                LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E,
                        "msg", "identifyFailed",
                        "retMsg", "identifyFailed",
                        "ret_code", baseResponse.getRet_code(),
                        "type", isManual ? "manual" : "ocr"), isScanningFront);
            }
            hideLongTimeDialog();
        }
    };

    private void rescan(long delayMillis) {
        // Restarts detection for the current side. The UI switches to scanning at once, and
        // tipsTime is reset. After delayMillis the engine, which ocrDetListener stopped, gets its
        // card type, an empty cache and start(). Only then does startDetect turn true, so both
        // loops resume on the restarted engine.
        enableButton(true);
        tipsTime = System.currentTimeMillis();
        mOverlay.setScanning(true);
        mOverlayMask.startDetecting(true);
        eventHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSdk.setCardType(isScanningFront ? 0 : 1);
                mSdk.clearCache();
                mSdk.start();
                isFirstTips = false;
                isRecognition = false;
                startDetect = true;
            }
        }, delayMillis);
        ULog.i(TAG, " rescan startDetect " + startDetect);
    }

    @Override
    protected void initCamera(SurfaceHolder holder) {
        // Opens the camera, lays out the preview and guide, then schedules auto focus 1500 ms
        // later. Any exception closes the camera and is logged. The first failure asks for the
        // camera permission; a later one shows a toast and returns an AUTHORITY_FAILD response to
        // the host through optionBack(-1, ...).
        super.initCamera(holder);
        try {
            openCamera(holder);
            setCameraParameter(rotation);
            eventHandler().sendEmptyMessageDelayed(CARD_AUTO_FOCUS, 1500L);
        } catch (Exception e) {
            closeCamera();
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("cameraError", LogEnum.LogLevel.I, "msg", e.getMessage(), "isFirst", String.valueOf(firstCameraFail)), 1, isScanningFront);
            e.printStackTrace();
            if (firstCameraFail) {
                firstCameraFail = false;
                showPermissionDeniedDialog(Manifest.permission.CAMERA);
            } else {
                ToastUtil.showToast(getActivity(), getStringSafely(R.string.super_launch_camera_failed), Toast.LENGTH_SHORT);
                BaseResponse baseResponse = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                getHostActivity().optionBack(-1, baseResponse.toJson());
            }
        }
    }

    private void openCamera(SurfaceHolder holder) throws Exception {
        // Every call asks PermissionTool for storage and camera permissions; when it returns true,
        // the method returns without opening the camera, and onPermissionSucceed calls initCamera
        // again. A camera that is already open is kept.
        if (permissionTimes == 0) {
            permissionTimes++;
            String cameraPermission[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            boolean reqPermission = PermissionTool.requestPermission(getHostActivity(),
                    cameraPermission, PERMISSION_REQUEST_CODE);
            if (reqPermission) {
                return;
            }
        } else {
            String cameraPermission[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            boolean reqPermission = PermissionTool.requestPermission(getHostActivity(),
                    cameraPermission, PERMISSION_REQUEST_CODE);
            if (reqPermission) {
                return;
            }
        }

        if (camera != null) {
            return;
        }
        holder.setKeepScreenOn(true);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        camera = Utils.openCamera(false, cameraInfo);
        // A null camera, or one that fails isHasPermission, raises the exception handled in
        // initCamera's failure path.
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
        int result = 0;
        // Display orientation = (sensor orientation − display degrees + 360) % 360; the +360 keeps
        // it non-negative. A 90° sensor at ROTATION_0 gives 90, and at ROTATION_90 gives 0. A 0°
        // sensor at ROTATION_270 gives 90.
        result = (cameraInfo.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);

        Camera.Parameters parameters = camera.getParameters();
        android.hardware.Camera.Size previewSize = getPreviewSize(parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        parameters.setZoom(0);
        camera.setParameters(parameters);
        // Preview width and height are kept for detectLine, the ROI in initSDK and the 180 degree
        // rotation in run().
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        cameraSize = new Size(previewSize.width, previewSize.height);
        cameraOrientation = cameraInfo.orientation;
        camera.setPreviewCallback(mPreviewCallback);
        Camera.Parameters parameters1 = camera.getParameters();
        // Buffer length is width × height × (bits per pixel / 8, integer division) × 3. For a
        // 12-bit format the division yields 1, so a 1280×720 preview gives 2,764,800 bytes.
        int bytesPerPixel = ImageFormat.getBitsPerPixel(parameters1.getPreviewFormat()) / 8;
        byte[] callbackBuffer = new byte[previewSize.width * previewSize.height * bytesPerPixel * 3];
        camera.setParameters(parameters1);
        camera.addCallbackBuffer(callbackBuffer);
        camera.startPreview();
    }


    private void setCameraParameter(int rotation) {
        // Returns at once when openCamera returned early, since cameraSize is still null then.
        if (cameraSize == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Surface height = surface width × preview width / preview height; for example, 1080 wide
        // with a 1920×1080 preview gives 1920.
        layoutParams1.height = surfaceView.getWidth() * cameraSize.width / cameraSize.height;
        surfaceView.setLayoutParams(layoutParams1);
        int width = getHostActivity().getResources().getDisplayMetrics().widthPixels;
        int height = getHostActivity().getResources().getDisplayMetrics().heightPixels;
        // Guide frame: left and right margins of width/15, a top margin of height/12, and a height
        // of 0.7 times its width. On a 1080×1920 screen this gives left 72, right 1008, top 160
        // and bottom 160 + 655 = 815.
        int marginLeft = width / 15;
        int marginTop = height / 12;

        Rect guideRect = new Rect();
        guideRect.left = marginLeft;
        guideRect.right = width - marginLeft;
        guideRect.top = marginTop;
        guideRect.bottom = (int) (marginTop + 0.7 * (guideRect.right - guideRect.left));

        int[] locate = new int[2];
        surfaceView.getLocationOnScreen(locate);

        // The cast applies before the division, so a 1080-pixel preview gives (int) 864 / 12 = 72.
        // aspectRatio is then (815 + 72) / 1080 ≈ 0.821, which initSDK turns into the ROI width.
        double buffer = 0.8 * mPreviewHeight;
        int tipsHeight = (int) buffer / 12;
        aspectRatio = (guideRect.bottom + tipsHeight) * 1.0f / width;
        ULog.i(TAG, "aspectRatio " + aspectRatio);
        Rect previewRect = new Rect(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom());
        mOverlay.setCameraPreviewRect(previewRect);
        mOverlay.setGuideAndRotation(guideRect, rotation);
        mOverlayMask.setGuideAndRotation(guideRect);

        int[] vi = new int[2];
        toolBar.getLocationOnScreen(vi);
        RelativeLayout.LayoutParams layoutParamsVT = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The tips and detecting views span from the toolbar's bottom to the guide bottom plus the
        // tips strip. vTips also gets a 30 dp top margin, and vBottom starts right under that
        // strip.
        layoutParamsVT.height = guideRect.bottom - vi[1] - toolBar.getHeight() + tipsHeight;
        vDetecting.setLayoutParams(layoutParamsVT);

        RelativeLayout.LayoutParams layoutParamsVS = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsVS.height = guideRect.bottom - vi[1] - toolBar.getHeight() + tipsHeight;
        layoutParamsVS.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getHostActivity().getResources().getDisplayMetrics());
        vTips.setLayoutParams(layoutParamsVS);

        RelativeLayout.LayoutParams paramsBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsBottom.topMargin = guideRect.bottom + tipsHeight;

        paramsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vBottom.setLayoutParams(paramsBottom);
        camera.startPreview();
        ULog.i(TAG, " camera start preview");
        // Reapplying the stored agreement sets startDetect once the preview runs. startDetectLine
        // comes after aspectRatio is computed above, because the engine thread it starts uses that
        // value.
        agreeChange(agree);

        startDetectLine();

        int surfaceWidth = surfaceView.getWidth();
        int surfaceHeight = surfaceView.getHeight();

        meteringRect.top = guideRect.top;
        meteringRect.bottom = guideRect.bottom;
        meteringRect.left = guideRect.left;
        meteringRect.right = guideRect.right;

        // The focus rect is 300 px wide and centred horizontally. It runs from the guide's middle
        // to 1.5 guide heights below the guide's top: with the guide above, from 160 + 327 = 487
        // to 160 + 982 = 1142. Metering uses the whole guide.
        focusRect.left = width / 2 - 150;
        focusRect.right = width / 2 + 150;
        focusRect.top = guideRect.top + guideRect.height() / 2;
        focusRect.bottom = guideRect.top + guideRect.height() * 3 / 2;

        focusAreas.clear();
        focusAreas.addAll(Utils.getFocusAreas(camera, focusRect, surfaceWidth, surfaceHeight));
        meteringAreas.clear();
        meteringAreas.addAll(Utils.getMeteringAreas(camera, meteringRect, surfaceWidth, surfaceHeight));
        camera.getParameters().setFocusAreas(focusAreas);
        camera.getParameters().setMeteringAreas(meteringAreas);
    }

    private void startDetectLine() {
        // Starts the line-detection thread only when the engine is not initialised and run() is
        // not looping, since setCameraParameter runs on each initCamera.
        if (!isOcrInitialize && !isRunning) {
            isRunning = true;
            Thread detectLineThread = new Thread(this);
            detectLineThread.setName("VehicleDetectLine");
            detectLineThread.start();
        }
    }

    @Override
    protected void closeCamera() {
        // Clearing startDetect idles both detection loops. isOn is set before onFlash is called
        // with the camera still open. The preview callback and auto focus are detached before
        // stopPreview and release. The finally block nulls camera even if release throws, so
        // openCamera opens a fresh one next time.
        super.closeCamera();
        isOn = true;
        startDetect = false;
        onFlash(camera, tv_flash);
        try {
            if (camera != null) {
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

    /**
     * @param msg 识别阶段tips
     */
    private void showTipMessage(final String msg) {
        // Re-enables the help button. The tip is posted with a 1 ms delay, so it runs after the
        // current UI work, and it hides 1500 ms after it appears.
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
                }, 1500L);
            }
        }, 1L);
    }

    /**
     * 10s 后没有后面提示正在扫描反面
     */
    private void showTipLongTimeBack() {
        // Ten seconds after switching sides, shows the long-time tip for 3 s if the back side is
        // still being scanned and no tip is visible.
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
        }, 10 * 1000);
    }

    @Override
    public void onPermissionSucceed() {
        // Repeats initCamera with the current surface holder.
        initCamera(surfaceView.getHolder());
    }


    @Override
    public void onDestroyView() {
        // Recycles the bitmaps held by dInfo and the cropped bmFront and bmBack, then nulls the
        // references.
        ivFloat.setImageBitmap(null);
        mIbHelp.setLayerType(View.LAYER_TYPE_NONE, null);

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
        super.onDestroyView();
    }

    @Override
    public void agreeChange(boolean start) {
        // Keeps both checkboxes in step, and startDetect follows the agreement only while no
        // upload runs. Agreeing starts the detection visuals and clears opCamera. Withdrawing
        // shows the agreement prompts again, stops the overlay, and replaces dInfo with a fresh
        // DetectionInfo that is also handed to the overlay.
        checkBox.setChecked(start);
        checkBoxTop.setChecked(start);
        if (!isRecognition) {
            startDetect = start;
        }
        agree = start;
        if (start) {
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
            layout_agree_top.setVisibility(View.VISIBLE);
            layout_agree_bottom.setVisibility(View.INVISIBLE);
            layout_flash.setVisibility(View.INVISIBLE);
            layout_agree_top_tip.setVisibility(View.VISIBLE);
            mOverlay.setScanning(false);
            mOverlayMask.startDetecting(false);
            if (dInfo != null) {
                dInfo = new DetectionInfo();
                mOverlay.setDetectionInfo(dInfo);
            }
            getHostActivity().processing = false;
            ULog.i(TAG, "agree change process end ");
        }
    }

    @Override
    public void onDetectChange(boolean isDetect) {
        super.onDetectChange(isDetect);
        // Unlike agreeChange, this sets startDetect directly, even while isRecognition is true.
        startDetect = isDetect;
    }

    private void switchBackCard() {
        // isScanningFront must be false before rescan, because rescan's delayed step sets the card
        // type from it (1 for the back). The front session's logs are submitted, and a new init
        // entry opens the back session.
        isScanningFront = false;
        eventHandler().sendEmptyMessageDelayed(CARD_AUTO_FOCUS, 1000L);
        rescan(shortDelayMillis);
        showTipLongTimeBack();
        showScannerSuccessTip(tv_flash_tip, 11);
        LogEngine.summitOcr();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1, isScanningFront);
    }

    private void photoBtnClick() {
        // Acts only while detection is on and no manual capture is pending. The bottom checkbox
        // must be visible and checked; otherwise the no-agree toast shows.
        if (!startDetect || opCamera) {
            return;
        }
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            if (!checkBox.isChecked()) {
                ToastUtil.showToast(getHostActivity(), getStringSafely(R.string.super_no_agree), Toast.LENGTH_SHORT);
                return;
            }
        } else {
            ToastUtil.showToast(getHostActivity(), getStringSafely(R.string.super_no_agree), Toast.LENGTH_SHORT);
            return;
        }
        // The live camera is closed before CameraPortraitActivity opens. The static callback is
        // registered first so that the picture reaches this fragment, and request code 99 is
        // checked in onActivityResult.
        opCamera = true;
        photoBtn.setEnabled(false);
        photoBtn.setClickable(false);
        closeCamera();
        CameraPortraitActivity.setOnCameraPortraitCallback(callback);
        Intent intent = new Intent(getActivity(), CameraPortraitActivity.class);
        intent.putExtra("isFront", isScanningFront);
        intent.putExtra("support_album", mOcrComponent.isOpenLocalAlbum());
        intent.putExtra("camera_component", 11);
        intent.putExtra("camera_sub_title", getStringSafely(R.string.super_vehicle_photo_tip));
        String title = isScanningFront ? getStringSafely(R.string.super_vehicle_front) : getStringSafely(R.string.super_vehicle_back);
        intent.putExtra("camera_title", title);
        startActivityForResult(intent, 99);
    }

    private void picFront(byte[] bytes) {
        try {
            ULog.i(TAG, " change startDetect " + startDetect);
            // Stops detection and uploads the picture as both the full and the cropped image. For
            // the front, bmFront holds a second decode of the same bytes. For the back, any
            // previous bmBack is recycled and replaced. Decoding errors are printed and ignored.
            startDetect = false;
            isManual = true;
            hideAgree = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            LogEngine.addManualLog(LogBeanFactory.getBodyBean("manual_" + (isScanningFront ? "front" : "back"), LogEnum.LogLevel.I, "isFront", String.valueOf(isScanningFront)), 0);
            if (isScanningFront) {
                bmFront = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                hideAgreeLayout(11);
                tvTipLongTime.setVisibility(View.GONE);
                vehiclePresenter.uploadFront(bitmap, bitmap);
                isRecognition = true;
                mOverlay.setScanning(false);
            } else {
                if (bmBack != null && !bmBack.isRecycled()) {
                    bmBack.recycle();
                }
                bmBack = bitmap;
                tvTipLongTime.setVisibility(View.GONE);
                isScanningFront = false;
                isRecognition = true;
                vehiclePresenter.uploadBack(bitmap, bitmap);
                mOverlay.setScanning(false);
            }
            ULog.i(TAG, " change startDetect end " + startDetect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void enableButton(boolean isEnable) {
        // isRecognition is always the inverse of the button state, so disabling the buttons marks
        // an upload as in progress.
        isRecognition = !isEnable;
        mIbHelp.setEnabled(isEnable);
        mIbHelp.setClickable(isEnable);
        photoBtn.setClickable(isEnable);
        photoBtn.setEnabled(isEnable);
    }

    private OCRVehicle.OcrDetListener ocrDetListener = new OCRVehicle.OcrDetListener() {

        @Override
        public void detSuccessScore(float focusScore, float brightScore, float imageScore) {
        }

        @Override
        public boolean detectSuccess(Bitmap frame, Bitmap dst, Bitmap faceBitmap, CardInfo info) {

            ULog.i(TAG, "startDetect: " + startDetect + " -- detectLineIndex: " + detectLineIndex + " -- tempIndex: " + tempIndex);

            // Results are ignored while detection is off, or until detectLineIndex reaches
            // tempIndex, which the last success set to skip frames still queued in the engine.
            // With detectLineIndex 120 and a cache size of 3, tempIndex becomes 128.
            if (!startDetect || detectLineIndex < tempIndex) {
                return false;
            }

            // Copies the scores that detectLine left in dInfo into the base fragment's frame-score
            // fields.
            frameFocusScore = dInfo.focusScore;
            frameBrightScore = dInfo.brightScore;
            frameMinFocusScore = dInfo.minFocusScore;

            // The side comes from dInfo.cardType: 0 is front and 1 is back. Detection is switched
            // off before the message is sent, and the engine is stopped until rescan restarts it.
            // Any other card type still returns true.
            switch (dInfo.cardType) {
                case 0:
                    if (startDetect) {
                        startDetect = false;
                        bmFront = dst;
                        bmOrgFront = frame;
                        eventHandler().sendEmptyMessage(CARD_DETECT_FRONT);
                        tempIndex = detectLineIndex + mSdk.getCacheSize() + 5;
                        mSdk.stop();
                    }
                    break;
                case 1:
                    if (startDetect) {
                        startDetect = false;
                        if (bmBack != null && !bmBack.isRecycled()) {
                            bmBack.recycle();
                        }
                        bmBack = dst;
                        bmOrgBack = frame;
                        eventHandler().sendEmptyMessage(CARD_DETECT_BACK);
                        tempIndex = detectLineIndex + mSdk.getCacheSize() + 5;
                        mSdk.stop();
                    }
                    break;
            }
            return true;
        }
    };


    private void scannerFinish() {
        // Like showFloatBack, but it also hides the preview surface before finishing with the
        // result.
        surfaceView.setVisibility(View.INVISIBLE);
        tvTipLongTime.setVisibility(View.GONE);
        if (eventHandler() != null) {
            eventHandler().removeCallbacksAndMessages(null);
        }
        if (mOverlay != null) {
            mOverlay.stop();
        }
        vehiclePresenter.finishWithResult();
    }

    private SuperActivity getHostActivity() {
        // Prefers the weakly held activity from onAttach and falls back to the base field mHost.
        if (reference != null && reference.get() != null) {
            return reference.get();
        } else {
            return mHost;
        }
    }

    @Override
    protected void onPreviewCallback(byte[] data) {
        super.onPreviewCallback(data);
        // Bumping frameIndex marks a new frame for run(). temp is sized from the first frame, and
        // every later frame is copied into that same array.
        frameIndex++;
        synchronized (threadLock) {
            if (null == temp) {
                temp = new byte[data.length];
            }
            System.arraycopy(data, 0, temp, 0, data.length);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULog.i(TAG, " onActivityResult resultCode " + resultCode + " requestCode " + requestCode);
        // Only a cancelled or failed capture re-enables the button here; a successful one arrives
        // through callback.
        if (requestCode == 99 && resultCode != Activity.RESULT_OK) {
            photoBtn.setEnabled(true);
            photoBtn.setClickable(true);
        }
    }

    @Override
    public void releaseOverlayView() {
        super.releaseOverlayView();
        if (mOverlay != null) {
            mOverlay.stop();
        }
    }

    /**
     * A second polling loop that calls detectCard while detection is on; accepted results come
     * back through ocrDetListener. It sleeps 15 ms after result 6 and 10 ms while idle, and exits
     * once run() clears isDetectRunning.
     */
    private class VehicleDetectThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (isDetectRunning) {
                try {
                    if (startDetect && isOcrInitialize && mSdk != null && temp != null) {
                        int result;
                        synchronized (OCRVehicleFragment.class) {
                            // Rechecks under the class monitor, because onDestroy may have cleared
                            // mSdk after the unlocked check above.
                            if (mSdk == null) {
                                continue;
                            }
                            result = mSdk.detectCard(Bitmap.Config.ARGB_8888);
                        }
                        if (result == 6) {
                            Thread.sleep(15);
                        }
                        ULog.i(TAG,  "thread id: " + Thread.currentThread().getId() + " -- thread name: " + Thread.currentThread().getName() + " -- detect result: " + result);
                    } else {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
