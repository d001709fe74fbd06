/*
 * Runs a front-camera liveness check in which the user reads six random digits aloud while lip
 * movement is detected. Camera preview frames are copied under a shared static lock into one
 * buffer. A detection thread passes the newest copy to the FaceAr engine for face count, size and
 * position, and a second lip thread polls lipDetect; both post message codes to a Handler that
 * updates the views. Recording starts a five-second countdown thread with audio capture, and at
 * its end enough lip hits select one stored frame. That frame is uploaded, then the audio, then a
 * lip check with the digit code, each step chained through the LivingCallback methods. The flags
 * isStart, isDetecting and isLipDetecting are shared across these threads and gate each stage;
 * agreement, pause, reset and detection changes set them.
 */
package com.lorritor.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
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
import android.widget.Toast;

import com.lorritor.R;
import com.lorritor.LivingCallback;
import com.lorritor.LivingUploadPresenter;
import com.lorritor.component.LivingLipMovementComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.SendFileResponse;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;
import com.lorritor.util.AudioUtil;
import com.lorritor.util.DebugLog;
import com.lorritor.util.FVSdk;
import com.lorritor.util.FormatMessage;
import com.lorritor.util.PermissionTool;
import com.lorritor.util.ScreenAdapter;
import com.lorritor.util.Size;
import cordova.plugin.bakaan.tmsfmap.utils.ToastUtil;
import com.lorritor.util.ULog;
import com.lorritor.widget.CircleAnimationView;
import com.lorritor.widget.CircleSurfaceView;
import com.lorritor.widget.CircleSurfaceViewOver;
import com.google.gson.Gson;
import com.garlevel.face.FaceAr;
import com.garlevel.face.FaceInfo;
import com.garlevel.face.LLBitmap;
import com.garlevel.face.LLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the LivingCallback for the upload presenter and as the Runnable of the detection
 * thread started in startDetThread.
 */
public class LivingLipMovementFragment extends BaseFragment implements LivingCallback, Runnable {
    private static final String TAG = "LivingLipMovementFragment";
    private static final Object syncObject = new Object();
    /**
     * One engine is held statically for all instances; initFaceSDK replaces it, releaseSdk drops
     * it, and the worker loops return when they find it null.
     */
    private static FaceAr mSdk;
    public static float MIN_FACE_SIZE_PERCENT = 0.35f; //人脸大小的最小比例，人脸大小占预览高度的比例;
    public static float MAX_FACE_SIZE_PERCENT = 0.55f; //人脸大小的最大比例，人脸大小占预览高度的比例;
    /**
     * Codes used as Message.what values for handler, posted from the worker threads, the countdown
     * thread and the engine's face listener.
     */
    private static final int FACE_BEST_FAIL = 10011;
    private static final int FACE_GET_FAIL = 10012;
    private static final int FACE_OUT = 10007;
    private static final int FACE_ERROR = 10002;
    private static final int FACE_COUNT_DOWN = 10016;
    private static final int FACE_COUNT_END = 10018;
    private static final int FACE_LIP_SUCCESS = 10017;
    private static final int FACE_MAX_OUT = 10014;
    private static final int FACE_MIN_OUT = 10015;
    private static final int FACE_HAS = 10020;
    private static final int FACE_HAS_MULTI = 10021;
    /**
     * Frames in which the single face was too large or too small; each counter is zeroed only when
     * it reaches 15, so normal-size frames in between do not clear it.
     */
    private int max_face_count = 0;
    private int min_face_count = 0;
    /**
     * Cap on stored lip frames; the FACE_LIP_SUCCESS case drops the oldest entry beyond this.
     */
    private static final int lipBitmapMax = 6;
    private boolean faceSizeNormal = false;
    /**
     * Static like mSdk; set only after init succeeds and cleared whenever the engine is released,
     * and both worker loops skip engine calls while it is false.
     */
    private static boolean isFaceInitialize = false;
    /**
     * Zero until the first started preview frame, which only sets it and is dropped; afterwards
     * every started frame goes to onPreview.
     */
    private long nextTime = 0;
    /**
     * Time of the last focus update; focusOnRect returns early for calls within 1500 ms of it.
     */
    private long beforeAutoFocusTime = 0;
    private boolean firstCameraFail = true;//第一次打开摄像失败

    private LivingLipMovementComponent mLivingLipComponent;
    private boolean isRunning = false;// 本地活检检测线程开关
    private boolean isActionActive = true;
    /**
     * Set on a successful lip check; surfaceCreated then no longer reopens the camera.
     */
    private boolean isLiveSucceed = false;
    private boolean isFirst = true; //第一次打开相机提示
    private boolean isCameraOpen = false;
    private boolean isStart = false;
    private boolean isRestart = false;
    private boolean isDetecting = false;
    private boolean isRecording = false;
    /**
     * True while the record panel still has to be shown on the next FACE_HAS; reset and
     * agreeChange(false) set it, and the FACE_HAS case clears it once the panel is shown.
     */
    private boolean isHasFaceChange = false;
    private boolean mIsStarted;
    private RelativeLayout layout_agree_top;
    private RelativeLayout layout_agree_bottom;
    private LinearLayout layout_agree_top_tip;
    private TextView tvIdentifyStep;
    private FrameLayout tipLayout;
    private TextView textViewTest;
    private ImageView iv_identify;
    private TextView tvLongTimeTip;
    private CircleSurfaceView surfaceView;
    private FrameLayout maskBackground;
    private CircleSurfaceViewOver surfaceViewOver;
    private LivingUploadPresenter presenter;
    private CheckBox checkBox;
    private CheckBox checkBoxTop;
    private TextView tv_save;
    private Size previewSize;
    private int mLiveType = 11;

    private Camera mCamera;
    private Gson gson;
    /**
     * Copy of the newest preview frame, allocated from the first frame's length; onPreview writes
     * it and the detection thread reads it, both under lockObject.
     */
    private byte[] data;
    /**
     * frameIndex counts copied frames and threadIndex is the count the detection thread last took,
     * so a new frame is waiting while threadIndex is below frameIndex.
     */
    private int frameIndex = 0;
    private int threadIndex = 0;
    private int cameraUseTimeIndex = 0;
    private int useTimeIndex = 0;
    /**
     * Static lock guarding the frame buffer and every engine call, shared by the camera callback,
     * both worker loops and releaseSdk.
     */
    private static final Object lockObject = new Object();
    private FaceInfo faceInfo;
    /**
     * Ring buffers of the last 20 intervals in ms, for camera frames and for detection passes;
     * their averages go into faceInfo.cameraTime and faceInfo.frameTime.
     */
    private int[] cameraUseTime = new int[20];
    private int[] useTime = new int[20];
    private long cameraTimeBefore;
    private long timeBefore;
    private String living_photo;
    private String living_voice;
    private Thread timeCountDownThread;
    private SparseArray<byte[]> sparseArray = new SparseArray<>();//存储底层传过来的data，过期的舍弃
    private SmileRunnable mSmileRunnable;
    /**
     * Static counters zeroed in start; reset and onDetectChange(false) also zero faceOutTimes, and
     * each FACE_OUT adds one.
     */
    public static int faceOutTimes;
    public static int timeOutTimes;

    private int surfaceWidth;
    private int surfaceHeight;
    private CircleAnimationView circleAnimationView;
    private TextView tvNumberCount;
    private TextView tvRecordStart;
    private List<TextView> tvNumbers;
    private FrameLayout layoutPreview;
    private RelativeLayout layoutRecord;
    private LinearLayout layoutRecordNumber;
    private LinearLayout layoutRecordButton;
    private ImageButton ibRecord;
    private FrameLayout ibRecordBackground;
    /**
     * Seconds left in the recording countdown; startRecord sets 5 and the countdown thread lowers
     * it once a second.
     */
    private int count;
    private boolean isLipDetecting;
    private LLBitmap lipLLBitmap;
    /**
     * The six distinct digits shown to the user; valid_code holds the same digits joined and is
     * sent with the lip check.
     */
    private List<Integer> randoms;
    private String valid_code;
    /**
     * Lip frames from successful lipDetect calls in the current attempt, oldest first; stopRecord
     * needs a level-dependent number of them.
     */
    private List<Bitmap> lipBitmaps;
    private LLBitmap bestBitmap;
    /**
     * Set by the detection thread whenever exactly one face is counted and cleared by onLoseFace,
     * so FACE_OUT is sent once per loss.
     */
    private boolean hasFace = false;
    private int action;
    /**
     * Counts multi-face frames; every fifth one posts FACE_HAS_MULTI, and single-face frames do
     * not clear it.
     */
    private int mutilFaceIndex;
    private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };
    private boolean hasMultiFace;
    private boolean isAgreement;
    /**
     * Run flag of the lip thread; clearing it ends the SmileRunnable loop, and startDetThread
     * starts a new lip thread when the camera reopens.
     */
    private boolean isSmileRunning;
    private int lipCount;
    /**
     * Set by reset so that the next FACE_HAS enables the record button even when the face size is
     * outside the range.
     */
    private boolean isChangeMicrophone;

    /**
     * The component is stored as a Parcelable argument and read back in initComponent, so the
     * fragment can be rebuilt from its arguments.
     */
    public static LivingLipMovementFragment newInstance(LivingLipMovementComponent component) {
        LivingLipMovementFragment fragment = new LivingLipMovementFragment();
        Bundle args = new Bundle();
        args.putParcelable("component", component);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenAdapter.setup(mHost.getApplication());
        ScreenAdapter.match(mHost.getApplicationContext(), 720f, 1, 0);
        return inflater.inflate(R.layout.udcredit_fragment_live_lip_movment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initComponent runs before initLayout so the component and presenter exist before any
        // layout callback can use them.
        initComponent();
        initLayout(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActionActive = true;
        // The surface callback is added again on each resume; surfaceCreated releases any held
        // camera before opening one.
        surfaceView.getHolder().addCallback(callback);
        if (!mIsStarted) {
            mIsStarted = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActionActive = false;
        // Clearing isSmileRunning ends the lip thread while the detection thread keeps running;
        // startDetThread starts a new lip thread the next time the camera opens.
        isSmileRunning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flags are cleared first so the worker loops leave, then the engine is released under
        // the lock before the camera.
        isSmileRunning = false;
        isRunning = false;
        isStart = false;
        ToastUtil.cancel();
        LLog.clearLogCache();
        ULog.e(TAG, "onDestroy ");
        releaseSdk();
        releaseCamera();
        String size = mPreviewWidth + "x" + mPreviewHeight;
        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("originalPixel", LogEnum.LogLevel.I, "size", size), 1);
        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("closed", LogEnum.LogLevel.W, "msg", "closed"), 1);
        if (bestBitmap != null && bestBitmap.bitmap != null) {
            bestBitmap.bitmap.recycle();
            bestBitmap.bitmap = null;
            bestBitmap = null;
        }
    }

    private void initComponent() {
        // A missing argument falls back to a default component, whose levels then drive stopRecord
        // and the test text.
        mLivingLipComponent = getArguments().getParcelable("component");
        if (mLivingLipComponent == null) {
            mLivingLipComponent = new LivingLipMovementComponent();
        }
        // The presenter reports each upload step back to this fragment through the LivingCallback
        // methods below.
        presenter = new LivingUploadPresenter(mHost, mLivingLipComponent, this);
        gson = new Gson();
    }

    private void initLayout(View view) {
        layout_agree_top = (RelativeLayout) view.findViewById(R.id.udcredit_agree_layout_top_lip);
        layout_agree_bottom = (RelativeLayout) view.findViewById(R.id.udcredit_agree_layout);
        layout_agree_top_tip = (LinearLayout) view.findViewById(R.id.udcredit_agree_layout_top_tip);
        tvLongTimeTip = (TextView) view.findViewById(R.id.udcredit_tv_tip_long_live);
        checkBox = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box);
        checkBoxTop = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box_top);
        tv_save = (TextView) view.findViewById(R.id.udcredit_tv_save_live);
        surfaceView = (CircleSurfaceView) view.findViewById(R.id.udcredit_surfaceView_live);
        surfaceViewOver = (CircleSurfaceViewOver) view.findViewById(R.id.udcredit_surfaceViewOver_live);
        tipLayout = (FrameLayout) view.findViewById(R.id.udcredit_layout_tip_live);
        tvIdentifyStep = (TextView) view.findViewById(R.id.udcredit_tv_identify_live);
        iv_identify = (ImageView) view.findViewById(R.id.udcredit_image_identify_live);
        maskBackground = (FrameLayout) view.findViewById(R.id.udcredit_mask_live);
        maskBackground.setVisibility(View.VISIBLE);
        layoutRecord = (RelativeLayout) view.findViewById(R.id.udcredit_live_record_layout);
        layoutRecordButton = (LinearLayout) view.findViewById(R.id.udcredit_live_record_button_layout);
        layoutRecordNumber = (LinearLayout) view.findViewById(R.id.udcredit_live_record_number_layout);
        ibRecord = (ImageButton) view.findViewById(R.id.udcredit_live_lip_record);
        ibRecordBackground = (FrameLayout) view.findViewById(R.id.udcredit_live_lip_record_background);
        circleAnimationView = (CircleAnimationView) view.findViewById(R.id.udcredit_live_lip_animator);
        tvNumberCount = (TextView) view.findViewById(R.id.udcredit_live_count);
        tvRecordStart = (TextView) view.findViewById(R.id.udcredit_live_lip_record_tv);
        textViewTest = (TextView) view.findViewById(R.id.udcredit_tv_timer_live);
        layoutPreview = (FrameLayout) view.findViewById(R.id.udcredit_live_layout_surface);
        // The six digit views in display order; their count sets how many digits resetRandom
        // draws.
        tvNumbers = new ArrayList<>();
        tvNumbers.add((TextView) view.findViewById(R.id.udcredit_live_lip_number_1));
        tvNumbers.add((TextView) view.findViewById(R.id.udcredit_live_lip_number_2));
        tvNumbers.add((TextView) view.findViewById(R.id.udcredit_live_lip_number_3));
        tvNumbers.add((TextView) view.findViewById(R.id.udcredit_live_lip_number_4));
        tvNumbers.add((TextView) view.findViewById(R.id.udcredit_live_lip_number_5));
        tvNumbers.add((TextView) view.findViewById(R.id.udcredit_live_lip_number_6));
        lipLLBitmap = new LLBitmap();
        lipBitmaps = new ArrayList<>();
        randoms = new ArrayList<>();

        // The engine is only created here; init runs later on the detection thread, after
        // openCamera has sized the surface.
        initFaceSDK();
        resetRandom();
        // Rebuilds valid_code from the views that resetRandom has just filled, so it equals the
        // digits shown.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tvNumbers.size(); i++) {
            sb.append(tvNumbers.get(i).getText().toString().trim());
        }
        valid_code = sb.toString();
        layoutRecord.setVisibility(View.INVISIBLE);
        surfaceView.getHolder().addCallback(callback);
        surfaceViewOver.setAnimatorDuration(600L);
        initTitle(view, getStringSafely(R.string.live_lip_title));
        //处理全面屏适配的问题
        view.findViewById(R.id.udcredit_top_layout_live).setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets(view.findViewById(R.id.udcredit_top_layout_live));

        maskBackground.setVisibility(View.VISIBLE);
        maskBackground.setBackgroundResource(R.drawable.udcredit_shape_mask_background_lip);

        // When the host shows an agreement, detection waits for agreeChange(true); otherwise
        // agreement is taken as given and detection starts at once.
        if (mHost.isShowAgree()) {
            layout_agree_top.setVisibility(View.VISIBLE);
            agreeChange(false);
        } else {
            isAgreement = true;
            isHasFaceChange = true;
            agreeChange(true);
            start();
        }
        showAgree(view, true, false);
        tipLayout.setVisibility(View.VISIBLE);
        tvIdentifyStep.setText(getStringSafely(R.string.super_prepare_live));

        initListener();

        textViewTest.setVisibility(View.GONE);
    }

    /**
     * An initialised shared static SDK instance is released, then dropped and recreated.
     */
    private void initFaceSDK() {
        if (mSdk != null) {
            if (isFaceInitialize) {
                mSdk.release();
                isFaceInitialize = false;
                ULog.e(TAG, "init and release SDK ");
            }
            mSdk = null;
        }
        isFaceInitialize = false;
        // action selects the lip mode; initFaceModel passes it to setType after init.
        action = FVSdk.FVLivingType.FVLivingLip.valueOf();
        mSdk = new FaceAr();
        ULog.e(TAG, "init sdk ");
        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1);
    }

    private void initListener() {
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
            }
        });

        ibRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The audio permission is checked on every press because recording needs the
                // microphone.
                if (!AudioUtil.checkAudioPermission(mHost)) {
                    showPermissionDeniedDialog(Manifest.permission.RECORD_AUDIO);
                    return;
                }
                startRecord();
            }
        });
    }

    /**
     * Starts a five-second attempt only when the agreement box is ticked: it disables the button,
     * shows the countdown and the circle, starts audio capture and the countdown thread, and turns
     * on lip detection so the lip thread fills lipBitmaps.
     */
    private void startRecord() {
        if (checkBox.isChecked()) {
            count = 5;
            isDetecting = true;
            isStart = true;
            isLipDetecting = true;
            changeRecordButtonState(false);
            changeRecordButtonUI(false);
            tvNumberCount.setText(String.valueOf(count));
            // count * 1000 gives 5000 ms, so the circle completes as the countdown thread finishes
            // its five ticks.
            circleAnimationView.setDuration(count * 1000);
            circleAnimationView.start();
            AudioUtil.getInstance().startRecord();
            timeCountDownThread = new Thread(mCountRunnable);
            timeCountDownThread.start();
            hideAgreeLayout(2);
            isRecording = true;
            tvRecordStart.setText(getStringSafely(R.string.super_live_lip_movement_count));
        }
    }

    private void changeRecordButtonState(boolean isEnable) {
        // The button is enabled only when the last detection result had a face and isEnable is
        // true.
        changeMicrophoneState(faceInfo != null && faceInfo.hasFace, isEnable);
    }

    /**
     * Enabling needs both a face and isEnable, while the blue or grey background and the label's
     * visibility follow facePresent alone; e.g. facePresent true with isEnable false gives a blue
     * but disabled button.
     */
    private void changeMicrophoneState(boolean facePresent, boolean isEnable) {
        ULog.i(TAG, "changeMicrophoneState enable: " + isEnable);
        tvRecordStart.setEnabled(facePresent && isEnable);
        tvRecordStart.setClickable(facePresent && isEnable);
        layoutRecordButton.setEnabled(facePresent && isEnable);
        layoutRecordButton.setClickable(facePresent && isEnable);
        ibRecord.setEnabled(facePresent && isEnable);
        ibRecord.setClickable(facePresent && isEnable);
        ibRecordBackground.setEnabled(facePresent && isEnable);
        ibRecordBackground.setClickable(facePresent && isEnable);
        ibRecordBackground.setBackgroundResource(facePresent ? R.drawable.udcredit_shape_record_blue : R.drawable.udcredit_shape_record_grey);
        tvRecordStart.setVisibility(!facePresent ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Disables and greys the record button and hides its label; used while an attempt is uploaded
     * and when detection is turned off.
     */
    private void changeMicrophone() {
        ibRecord.setEnabled(false);
        ibRecord.setClickable(false);
        ibRecordBackground.setEnabled(false);
        ibRecordBackground.setClickable(false);
        ibRecordBackground.setBackgroundResource(R.drawable.udcredit_shape_record_grey);
        tvRecordStart.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks the engine to save its video under external storage in LLface, a folder per day, with a
     * time-stamped name ending in _ll_live; the day folder is created when missing, and nothing
     * happens before the engine exists.
     */
    private void saveVideo() {
        if (mSdk == null) {
            Log.w(TAG, "onClick: sdk not init ");
            return;
        }
        String time = DateFormat.format("yyyyMMdd HHmmss", new Date()).toString();
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LLface/" + DateFormat.format("yyyy-MM-dd", new Date()).toString();
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            boolean mkdirs = fileDir.mkdirs();
            Log.i(TAG, "onClick: mkdirs " + mkdirs);
        }
        String fileName = dir + "/" + time + "_ll_live";
        mSdk.saveVideo(fileName);
        ToastUtil.show(getActivity(), "save success");
    }

    /**
     * Opens detection: the face counters are zeroed, the mask is hidden, and isStart with
     * isDetecting let preview frames and onLoseFace act.
     */
    private void start() {
        faceOutTimes = 0;
        timeOutTimes = 0;
        maskBackground.setVisibility(View.GONE);
        isStart = true;
        isDetecting = true;
        // agreeCurrentTime is stamped only when the host has no initial agreement.
        if (!mHost.isInitAgree)
            agreeCurrentTime = System.currentTimeMillis();

        if (!mHost.isShowAgree())
            hideAgreeLayout(13);
    }


    /**
     * The first call starts the detection thread, which also starts the lip thread; later calls,
     * such as when surfaceCreated reopens the camera, only start a new lip thread after
     * releaseCamera or onPause has stopped it.
     */
    private void startDetThread() {
        if (!isRunning) {
            isRunning = true;
            Thread detThread = new Thread(this);
            detThread.setName("NativeFaceThread");
            detThread.start();
            ULog.e(TAG, "start Detect Thread");
        } else if (!isSmileRunning) {
            // the lip thread ends on pause while the detection thread goes on
            startSmileDetect();
        }
    }

    @Override
    public void onPermissionSucceed() {
        // Permissions are now granted, so the camera is opened directly and onResume then adds the
        // surface callback again.
        openCamera(surfaceView.getHolder());
        onResume();
    }

    /**
     * The SDK is initialised on the detection thread. It needs the surface sizes that openCamera
     * has already set, for the clip rect. On failure, init is retried once; if that fails too,
     * isFaceInitialize stays false and the loop stays idle.
     */
    private void initFaceModel() {
        if (mSdk == null) {
            ULog.e(TAG, "faceSDK is null");
            return;
        }
        try {
            mSdk.init(mHost, faceChangeListener, createClipRect());
            mSdk.setType(action);
            isFaceInitialize = true;
            ULog.e(TAG, "init faceSDK success");
        } catch (Exception e) {
            e.printStackTrace();
            ULog.e(TAG, "init faceSDK failed " + e.toString());
            try {
                mSdk.init(mHost, faceChangeListener, createClipRect());
                mSdk.setType(action);
                isFaceInitialize = true;
            } catch (Exception again) {
                again.printStackTrace();
            }
        }
    }

    /**
     * Maps the middle two thirds of the surface height into preview pixels by the ratio preview
     * width / surface height. E.g. preview width 480 and surface 720x960 give rate 0.5; 960/6 =
     * 160 and 960*5/6 = 800 are integer values before scaling, so the rect is (0, 80, 360, 400).
     */
    private Rect createClipRect() {
        ULog.i(TAG, " clip rect surface width " + surfaceWidth + " surface height " + surfaceHeight);
        ULog.i(TAG, " clip rect previewSize width " + mPreviewWidth + " previewSize height " + mPreviewHeight);
        double rate = mPreviewWidth / (surfaceHeight * 1.0);
        Rect rect = new Rect(0, (int) ((surfaceHeight / 6) * rate), (int) (surfaceWidth * rate), (int) ((surfaceHeight * 5 / 6) * rate));
        ULog.i(TAG, " clip rect " + rect.toString());
        return rect;
    }

    /**
     * The first call makes the tip layout visible; a left drawable wins over a right one, and with
     * neither any previous drawable is cleared.
     */
    private void showTip(String str, Drawable drawableLeft, Drawable drawableRight) {
        if (isFirst) {
            isFirst = false;
            tipLayout.setVisibility(View.VISIBLE);
        }
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
            tvIdentifyStep.setCompoundDrawables(drawableLeft, null, null, null);
        } else if (drawableRight != null) {
            drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
            tvIdentifyStep.setCompoundDrawables(null, null, drawableRight, null);
        } else
            tvIdentifyStep.setCompoundDrawables(null, null, null, null);
        tvIdentifyStep.setText(str);
    }

    private void showTip(String str) {
        showTip(str, null, null);
    }

    private FaceAr.FaceChangeListener faceChangeListener = new FaceAr.FaceChangeListener() {
        @Override
        public void onLoseFace() {
            ULog.i(TAG, "lose face ");
            ULog.i(TAG, "lose face send message: " + (isStart && isDetecting));
            // Only a loss after a seen face while detecting counts; clearing hasFace makes later
            // loss callbacks do nothing until the detection thread counts one face again.
            if (isStart && isDetecting && hasFace) {
                hasMultiFace = false;
                hasFace = false;
                handler.sendEmptyMessage(FACE_OUT);
            }
        }

        @Override
        public void onDetFace(boolean detect) {

        }
    };

    /**
     * Also clears isSmileRunning, so the lip thread stops together with the camera.
     */
    private void releaseCamera() {
        isCameraOpen = false;
        isSmileRunning = false;
        try {
            if (mCamera != null) {
                // The preview callback is removed before stopping so no frame reaches onPreview
                // for a released camera; the finally clears the field even if release throws.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.mCamera = null;
        }
    }

    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // After a successful check the camera stays closed when the surface comes back.
            if (isLiveSucceed)
                return;
            holder.setKeepScreenOn(true);
            // Any previous camera is released first so the mCamera and isCameraOpen guards in
            // openCamera do not skip the reopen.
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

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames are ignored until detection starts, so the buffer stops changing while
            // isStart is false, e.g. during an upload.
            if (!isStart) {
                return;
            }
            // The first started frame only arms nextTime and is dropped; nextTime stays non-zero,
            // so later frames all reach onPreview.
            if (nextTime == 0) {
                nextTime = System.currentTimeMillis() + 3000;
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
        }
    };

    private void onFail(String content) {
        mHost.optionBack(-1, content);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void openCamera(SurfaceHolder holder) {
        // Storage, camera and microphone permissions are requested together; a true result from
        // PermissionTool.requestPermission ends this call, and onPermissionSucceed opens the
        // camera again.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (PermissionTool.requestPermission(mHost, permissions, PERMISSION_REQUEST_CODE)) {
            return;
        }
        if (!AudioUtil.checkAudioPermission(mHost)) {
            showPermissionDeniedDialog(Manifest.permission.RECORD_AUDIO);
            return;
        }
        // An open flag or a held camera means the preview is already running, so a second
        // surfaceCreated or resume does not open it twice.
        if (isCameraOpen)
            return;
        if (mCamera != null) {
            return;
        }
        try {
            // The front camera is preferred, and the loop opens the first one it finds.
            int numCams = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numCams; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCamera = Camera.open(i);
                    break;
                }
            }
            if (mCamera == null) {
                // With no front camera, Camera.open gets CAMERA_FACING_BACK as the camera id, and
                // the orientation comes from the last camera the loop inspected.
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                mCamera.setDisplayOrientation(cameraInfo.orientation);
                if (mCamera == null || !isHasPermission(mCamera)) {
                    if (mCamera != null) mCamera.release();
                    mCamera = null;
                    throw new Exception("no camera");
                }
            } else {
                //前置摄像头不具有权限，则抛出异常，后面关闭资源
                if (mCamera == null || !isHasPermission(mCamera)) {
                    if (mCamera != null) mCamera.release();
                    mCamera = null;
                    throw new Exception("no camera");
                }
                // The front preview uses 360 minus the sensor orientation, e.g. a sensor
                // orientation of 270 gives 90.
                mCamera.setDisplayOrientation(360 - cameraInfo.orientation);
            }

            mCamera.setPreviewDisplay(holder);
            Camera.Parameters parameters = mCamera.getParameters(); // 获取底层相机参数
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes(); // 获取相机支持的尺寸的列表
            // Sizes are sorted by width ascending so the smallest suitable size wins. E.g. from
            // 320x240, 640x480 and 1280x720, 640x480 is taken because it is at least 640 wide and
            // 640*3 = 480*4 = 1920.
            Collections.sort(sizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return lhs.width - rhs.width;
                }
            });
            for (Camera.Size size : sizes) {
                //找到宽不小于640且宽高比为4:3的第一个尺寸
                if (size.width >= 640) {
                    if (size.width * 3 == size.height * 4) {
                        previewSize = new Size(size.width, size.height); //将预览尺寸保存
                        break;
                    }
                }
            }
            // Without a 4:3 size at least 640 wide, the camera's current preview size is used.
            if (previewSize == null) {
                Camera.Size size = parameters.getPreviewSize();
                previewSize = new Size(size.width, size.height);
            }
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;

            FrameLayout.LayoutParams cameraViewParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            // The preview is landscape and the view portrait, so preview height/width is compared
            // with view width/height and one side of the view is stretched to match. E.g. preview
            // 640x480 (0.75) in a 720x1280 view (0.5625) sets the width to 1280*0.75 = 960 and
            // leaves the height.
            if (previewSize.height / ((previewSize.width + 0.0) * 1.0) > surfaceView.getWidth() / (surfaceView.getHeight() * 1.0)) {
                cameraViewParams.width = (int) (surfaceView.getHeight() * (previewSize.height / (previewSize.width * 1.0)));
            } else {
                cameraViewParams.height = (int) (surfaceView.getWidth() * (previewSize.width / (previewSize.height * 1.0)));
            }
            // These sizes feed createClipRect, which runs later on the detection thread.
            surfaceHeight = cameraViewParams.height;
            surfaceWidth = cameraViewParams.width;
            surfaceView.setLayoutParams(cameraViewParams);

            int[] location = new int[2];
            tipLayout.getLocationOnScreen(location);
            ULog.i(TAG, "location x " + location[0]);
            ULog.i(TAG, "location y " + location[1]);

            //此处需要尺寸适配
            int[] agreeLocation = new int[2];
            layout_agree_bottom.getLocationOnScreen(agreeLocation);
            RelativeLayout.LayoutParams layoutRecordParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The record panel starts 11/12 of the overlay height below the tip layout's screen
            // top and ends 1.3 agreement-bar heights above the bottom agreement bar. E.g. tip top
            // 200, overlay height 600, agreement top 1100 and height 100 give margin 750 and
            // height 1100 - 750 - 130 = 220.
            layoutRecordParam.topMargin = location[1] + surfaceViewOver.getHeight() * 11 / 12;
            layoutRecordParam.height = (int) ((agreeLocation[1] - layoutRecordParam.topMargin) - layout_agree_bottom.getHeight() * 1.3);
            layoutRecordParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutRecord.setLayoutParams(layoutRecordParam);

            int[] circleLocation = new int[2];
            surfaceViewOver.getLocationOnScreen(circleLocation);
            ULog.i(TAG, "y " + circleLocation[1]);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The upper agreement text sits below the circle overlay, offset by half the bottom
            // bar's height.
            textParams.topMargin = circleLocation[1] + surfaceViewOver.getHeight() + layout_agree_bottom.getHeight() / 2;
            layout_agree_top.setLayoutParams(textParams);

            RelativeLayout.LayoutParams layoutPreviewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutPreviewParam.topMargin = (int) mHost.getResources().getDimension(R.dimen.margin_50);
            layoutPreview.setLayoutParams(layoutPreviewParam);

            // Unsupported size or format values are caught here, so the preview still starts with
            // the camera's own settings.
            try {
                parameters.setPreviewSize(previewSize.width, previewSize.height); // 设置预览图像大小
                parameters.setPreviewFormat(ImageFormat.NV21);
                mCamera.setParameters(parameters);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The frame callback is set once the preview runs, and the detection thread is started
            // only after that.
            mCamera.startPreview();
            isCameraOpen = true;
            mCamera.setPreviewCallback(previewCallback);
            startDetThread();
            disagree(checkBox);
        } catch (Exception e) {
            // The first failure shows the camera permission dialog; a second one ends the flow by
            // returning AUTHORITY_FAILD to the host with code -1.
            e.printStackTrace();
            if (mCamera != null)
                mCamera.release();
            mCamera = null;
            LogEngine.addLiveLog(LogBeanFactory.getBodyBean("cameraError", LogEnum.LogLevel.I, "msg", e.getMessage(), "isFirst", String.valueOf(firstCameraFail)), 1);
            if (firstCameraFail) {
                firstCameraFail = false;
                showPermissionDeniedDialog(Manifest.permission.CAMERA);
            } else {
                BaseResponse baseResponse = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                mHost.optionBack(-1, baseResponse.toJson());
            }
        }
    }

    /**
     * Runs on the camera callback for each started frame.
     */
    private void onPreview(byte[] data) {
        long timestamp = System.currentTimeMillis();
        // Each interval fills the next of 20 slots and the average is taken over all 20, so empty
        // slots count as 0 until the ring is full; with every slot at 33 ms, cameraTime is 33.
        this.cameraUseTime[(this.cameraUseTimeIndex++) % this.cameraUseTime.length] = (int) (timestamp - this.cameraTimeBefore);
        this.cameraTimeBefore = timestamp;
        int total = 0;

        for (int temp : this.cameraUseTime) {
            total += temp;
        }
        // faceInfo is created by the first frame, and the detection thread only works once data
        // exists, so it finds faceInfo set.
        if (faceInfo == null) {
            this.faceInfo = new FaceInfo();
        }
        faceInfo.cameraTime = total * 1.0f / this.cameraUseTime.length;

        // Both counters wrap to 0 together before frameIndex overflows, keeping the threadIndex <
        // frameIndex test meaningful.
        if (frameIndex == Integer.MAX_VALUE) {
            frameIndex = threadIndex = 0;
        }
        // The buffer is sized once from the first frame's length and reused for later frames.
        if (this.data == null) {
            this.data = new byte[data.length];
        }
        // The copy and the counter step happen under lockObject, and the detection thread reads
        // the buffer under the same lock, so it does not see a half-written copy.
        synchronized (lockObject) {
            frameIndex++;
            System.arraycopy(data, 0, this.data, 0, data.length);
            copyPreViewData(data);
        }
    }


    /**
     * Keeps the last five frames at keys 0..4, oldest at 0. When full, each key takes its
     * successor and key 4 takes the new frame, e.g. A,B,C,D,E plus F becomes B,C,D,E,F. The stored
     * arrays are the camera's own buffers, not this.data.
     */
    private void copyPreViewData(byte[] data) {
        if (sparseArray.size() < 5) {
            sparseArray.put(sparseArray.size(), data);
        } else {
            for (int index = 0; index < sparseArray.size(); index++) {
                if (index < sparseArray.size() - 1) {
                    sparseArray.put(index, sparseArray.get(index + 1));
                } else
                    sparseArray.put(index, data);
            }
        }
    }

    @Override
    public void run() {
        // The engine is initialised here, off the UI thread, and the lip thread is started once
        // init has been tried.
        initFaceModel();
        startSmileDetect();

        while (isRunning) {
            // Work happens only when a new frame is waiting, a frame exists and the engine is
            // ready; otherwise the thread polls every 5 ms.
            if (threadIndex < frameIndex && data != null && isFaceInitialize) {
                long timestamp = System.currentTimeMillis();
                useTime[(useTimeIndex++) % useTime.length] = (int) (timestamp - timeBefore);
                timeBefore = timestamp;
                int total = 0;
                for (int temp : useTime) {
                    total += temp;
                }
                faceInfo.frameTime = total * 1.0f / useTime.length;

                // threadIndex jumps to frameIndex, so frames that arrived between passes are
                // skipped and only the newest copy is detected.
                threadIndex = frameIndex;
                synchronized (lockObject) {
                    // releaseSdk clears mSdk under this lock, so this check ends the thread once
                    // the engine is gone.
                    if (mSdk == null) {
                        return;
                    }
                    // Detection is requested only while isStart and isDetecting are both true.
                    mSdk.faceDet(data, mPreviewWidth, mPreviewHeight, faceInfo, isStart && isDetecting);
                    // The focus rect is the face square inset 10 px on each side, e.g. faceX 110,
                    // faceY 130 and size 200 give (120, 140, 300, 320).
                    Rect rect = new Rect(faceInfo.faceX + 10, faceInfo.faceY + 10, faceInfo.faceX + faceInfo.faceSize - 10, faceInfo.faceY + faceInfo.faceSize - 10);
                    focusOnRect(rect);
                    faceInfo.errorString = "";
                    // errorString is cleared for each frame and then set for no face or several
                    // faces; the handler shows it on FACE_OUT and FACE_HAS_MULTI.
                    if (faceInfo.faceCount == 0) {
                        faceInfo.errorString = getStringSafely(R.string.super_live_lip_no_face);
                    } else {
                        if (faceInfo.faceCount > 1) {
                            ULog.i(TAG, "detect multi face");
                            faceInfo.errorString = getStringSafely(R.string.super_live_lip_multi_face);
                            //每检测到5次多人脸提示一次
                            mutilFaceIndex++;
                            if (mutilFaceIndex == 5) {
                                mutilFaceIndex = 0;
                                handler.sendEmptyMessage(FACE_HAS_MULTI);
                            }
                            hasMultiFace = true;
                        } else {
                            hasMultiFace = false;
                            // hasFace follows a count of one regardless of faceInfo.hasFace, so a
                            // later onLoseFace can post FACE_OUT.
                            hasFace = true;
                            if (faceInfo.hasFace) {
                                // Face size as a share of preview height: with height 480, size
                                // 200 gives 0.417 and counts as normal, 300 gives 0.625 (above
                                // 0.55, too close) and 150 gives 0.3125 (below 0.35, too far).
                                float percent = faceInfo.faceSize / (mPreviewHeight * 1f);
                                if (percent > MAX_FACE_SIZE_PERCENT) {
                                    max_face_count++;
                                    faceSizeNormal = false;
                                    //累计15帧过大才发送
                                    if (max_face_count >= 15) {
                                        handler.sendEmptyMessage(FACE_MAX_OUT);
                                        max_face_count = 0;
                                    }
                                } else if (percent < MIN_FACE_SIZE_PERCENT) {
                                    min_face_count++;
                                    faceSizeNormal = false;
                                    //累计15帧过小才发送
                                    if (min_face_count >= 15) {
                                        handler.sendEmptyMessage(FACE_MIN_OUT);
                                        min_face_count = 0;
                                    }
                                } else {
                                    faceSizeNormal = true;
                                }
                            }
                            // FACE_HAS is sent for each frame with a face turned to the screen,
                            // whatever its size; the handler uses faceSizeNormal to decide whether
                            // to enable recording.
                            if (faceInfo.hasFace && faceInfo.isFaceToScreen) {
                                handler.sendEmptyMessage(FACE_HAS);
                            }
                        }
                    }
                }
            } else {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Leaving the detection loop also ends the lip thread.
        isSmileRunning = false;
    }


    /**
     * Throttled to one update per 1500 ms; maps the face rect into the -1000..1000 camera area
     * space, scaling top and bottom by preview width and left and right by preview height. E.g.
     * with preview 640x480, rect (110, 130, 290, 310) gives top -594, right 208, bottom -32 and
     * left -542 before clamp.
     */
    protected void focusOnRect(Rect rect) {
        long now = System.currentTimeMillis();
        if (now - beforeAutoFocusTime <= 1500) {
            return;
        } else {
            beforeAutoFocusTime = now;
        }
        mAutoFocusStartedAt = now;
        // 将预览坐标旋转并映射到相机区域坐标(-1000~1000)
        int top = rect.top * 2000 / mPreviewWidth - 1000;
        int right = rect.right * 2000 / mPreviewHeight - 1000;
        int bottom = rect.bottom * 2000 / mPreviewWidth - 1000;
        int left = rect.left * 2000 / mPreviewHeight - 1000;

        top = clamp(top);
        right = clamp(right);
        bottom = clamp(bottom);
        left = clamp(left);
        // Macro focus and one metering area of weight 1000 are applied; a camera that rejects them
        // throws here and the error is only logged.
        try {
            if(mCamera != null){
                Camera.Parameters params = mCamera.getParameters();
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                if (params.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> areas = new ArrayList<Camera.Area>();
                    Rect area = new Rect(top, left, bottom, right);
                    areas.add(new Camera.Area(area, 1000));
                    params.setMeteringAreas(areas);
                }
                mCamera.setParameters(params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void saveBitmap(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "LLFace_Live");
        if (!file.exists()) {
            file.mkdirs();
        }
        File imageFile = new File(file, System.currentTimeMillis() + ".jpg");
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler runs on the thread that built the fragment; worker threads and the engine
     * listener post codes to it, so view changes happen there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A face loss adds to faceOutTimes, shows the failure icon and resets the attempt;
                // reset brings the tip back after 1.5 s.
                case FACE_OUT:
                    faceOutTimes++;
                    iv_identify.setImageResource(R.drawable.udcredit_ic_identify_failed);
                    iv_identify.setVisibility(View.VISIBLE);
                    tipLayout.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(faceInfo.errorString)) {
                        showDistanceTip(faceInfo.errorString);
                    }
                    reset();
                    break;
                case FACE_BEST_FAIL:
                    ToastUtil.showToast(mHost, getStringSafely(R.string.super_live_blurry_face), Toast.LENGTH_SHORT);
                    LogEngine.addLiveLog(LogBeanFactory.getBodyBean("face_best_fail", LogEnum.LogLevel.E, "msg", "fail"), 1);
                    break;
                // Once posted, this case reposts itself every 5 s, with a toast only while
                // isActionActive is set, until FACE_HAS removes it.
                case FACE_GET_FAIL:
                    if (isActionActive) {
                        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("face_get_fail", LogEnum.LogLevel.E, "msg", "fail"), 1);
                        ToastUtil.showToast(mHost, getStringSafely(R.string.super_live_no_face), Toast.LENGTH_SHORT);
                    }
                    handler.sendEmptyMessageDelayed(FACE_GET_FAIL, 5000L);
                    break;
                case FACE_ERROR:
                    ULog.i(TAG, "error message " + faceInfo.errorString);
                    if (!TextUtils.isEmpty(faceInfo.errorString)) {
                        showDistanceTip(faceInfo.errorString);
                    }
                    reset();
                    break;
                // Cancels pending no-face and too-far messages, shows the record panel once after
                // agreement, and enables the button either on the first face after a reset or
                // while the size is normal and detection is on.
                case FACE_HAS:
                    iv_identify.setVisibility(View.INVISIBLE);
                    tipLayout.setVisibility(View.VISIBLE);
                    handler.removeMessages(FACE_GET_FAIL);
                    handler.removeMessages(FACE_MIN_OUT);
                    if (isAgreement && isHasFaceChange) {
                        layoutRecord.setVisibility(View.VISIBLE);
                        layoutRecordButton.setVisibility(View.VISIBLE);
                        layoutRecordNumber.setVisibility(View.VISIBLE);
                        isHasFaceChange = false;
                    }
                    boolean facePresent = faceInfo != null && faceInfo.hasFace;
                    ULog.e(TAG, "hasFace " + facePresent + " isChangeMicrophone " + isChangeMicrophone);
                    ULog.e(TAG, "faceSizeNormal " + faceSizeNormal);
                    if (isChangeMicrophone && isDetecting) {
                        changeMicrophoneState(facePresent, true);
                        isChangeMicrophone = false;
                    } else if (faceSizeNormal && isDetecting) {
                        changeMicrophoneState(facePresent, true);
                    }
                    break;
                // Multi-face and size warnings disable the button only outside recording, so a
                // running countdown is not cut short.
                case FACE_HAS_MULTI:
                    if (!isRecording)
                        changeMicrophoneState(false, false);
                    if (!TextUtils.isEmpty(faceInfo.errorString)) {
                        showDistanceTip(faceInfo.errorString);
                    }
                    break;
                case FACE_MAX_OUT:
                    ULog.e(TAG, "the face too close " + isRecording);
                    if (!isRecording)
                        changeMicrophoneState(false, false);
                    showDistanceTip(getStringSafely(R.string.super_live_lip_too_close_camera));
                    break;
                case FACE_MIN_OUT:
                    ULog.e(TAG, " the face too fast " + isRecording);
                    if (!isRecording)
                        changeMicrophoneState(false, false);
                    showDistanceTip(getStringSafely(R.string.super_live_too_fast_camera));
                    break;
                // The countdown thread lowers count before posting, so the text reads 4, 3, 2, 1;
                // at 0 nothing is set and FACE_COUNT_END follows.
                case FACE_COUNT_DOWN:
                    if (count != 0) {
                        tvNumberCount.setText(String.valueOf(count));
                    }
                    break;
                case FACE_COUNT_END:
                    stopRecord();
                    break;
                // Each lip hit appends the current lip bitmap, keeping at most lipBitmapMax
                // entries by dropping the oldest; lipCount counts every hit and is shown in the
                // test text.
                case FACE_LIP_SUCCESS:

                    lipCount++;
                    if (lipBitmaps.size() < lipBitmapMax)
                        lipBitmaps.add(lipLLBitmap.bitmap);
                    else {
                        lipBitmaps.remove(0);
                        lipBitmaps.add(lipLLBitmap.bitmap);
                    }
                    textViewTest.setText(String.format(getStringSafely(R.string.super_live_lip_movement_test_1), lipCount));
                    break;
                default:
                    break;
            }
        }
    };

    public static void releaseSdk() {
        // The detection and lip loops call the engine under the same lock, so it is never
        // released during a call.
        synchronized (lockObject) {
            if (mSdk != null) {
                if (isFaceInitialize) {
                    mSdk.release();
                    isFaceInitialize = false;
                    ULog.e(TAG, "release SDK ");
                }
                // With mSdk null, both worker loops return at their null check under the lock.
                mSdk = null;
            }
        }
    }

    @Override
    public void agreeChange(boolean flag) {
        super.agreeChange(flag);
        ULog.i(TAG, "agreeChange " + flag);
        isAgreement = flag;
        checkBox.setChecked(flag);
        checkBoxTop.setChecked(flag);
        if (flag) {
            maskBackground.setVisibility(View.INVISIBLE);
            agreeCurrentTime = System.currentTimeMillis();
            layout_agree_top.setVisibility(View.INVISIBLE);
            layout_agree_top_tip.setVisibility(View.INVISIBLE);
            start();
            hideAgreeLayout(13);
        } else {
            isStart = false;
            isHasFaceChange = true;
            maskBackground.setVisibility(View.VISIBLE);
            layoutRecordButton.setVisibility(View.INVISIBLE);
            layoutRecordNumber.setVisibility(View.INVISIBLE);
            layoutRecord.setVisibility(View.INVISIBLE);
            layout_agree_top.setVisibility(View.VISIBLE);
            layout_agree_bottom.setVisibility(View.INVISIBLE);
            tvLongTimeTip.setVisibility(View.GONE);
            iv_identify.setVisibility(View.INVISIBLE);
            mHost.processing = false;
            ULog.i(TAG, "agree change process end ");
        }
    }

    /**
     * Returns to the ready state after a failed or lost attempt: detection flags on, lip
     * collection off, stored lip frames cleared, countdown messages and thread cancelled, audio
     * stopped and the button restored.
     */
    private void reset() {
        ULog.e(TAG, "reset");
        isChangeMicrophone = true;
        isHasFaceChange = true;
        isDetecting = true;
        isLipDetecting = false;
        isStart = true;
        lipBitmaps.clear();
        faceOutTimes = 0;
        handler.removeMessages(FACE_COUNT_DOWN);
        handler.removeMessages(FACE_COUNT_END);
        changeRecordButtonUI(true);
        changeRecordButtonState(true);
        AudioUtil.getInstance().stopRecord();
        // The digits are kept when more than one face was seen last, and redrawn otherwise.
        if (!hasMultiFace) {
            resetRandom();
        }
        // Shows the hit count together with the component's hack, voice and live levels in the
        // test text.
        textViewTest.setText(String.format(getStringSafely(R.string.super_live_lip_movement_test),
                lipCount,
                mLivingLipComponent.getHackLevel(),
                mLivingLipComponent.getVoiceLevel(),
                mLivingLipComponent.getLiveLevel()));
        lipCount = 0;
        tvRecordStart.setText(getStringSafely(R.string.super_live_lip_movement_start));
        if (timeCountDownThread != null) {
            // Interrupting the countdown ends its sleep through the catch, so it posts no
            // FACE_COUNT_END.
            timeCountDownThread.interrupt();
            timeCountDownThread = null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_identify.setVisibility(View.INVISIBLE);
                tipLayout.setVisibility(View.VISIBLE);
            }
        }, 1500L);
    }

    /**
     * Counts five one-second ticks on its own thread, lowering count and posting FACE_COUNT_DOWN
     * each time, then posts FACE_COUNT_END; an interrupt during a sleep ends it without the end
     * message.
     */
    private Runnable mCountRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                for (int i = 0; i < 5; i++) {
                    Thread.sleep(1000);
                    count--;
                    handler.sendEmptyMessage(FACE_COUNT_DOWN);
                }
                handler.sendEmptyMessage(FACE_COUNT_END);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Ends a recording: the button is restored and audio stops, then the number of collected lip
     * hits decides the outcome.
     */
    private void stopRecord() {
        changeRecordButtonState(true);
        changeRecordButtonUI(true);
        AudioUtil.getInstance().stopRecord();
        isRecording = false;
        int undetectCount;
        // Live level 1 needs 4 stored lip frames, level 3 needs 2 and any other level needs 3;
        // e.g. level 1 with 3 frames fails and resets.
        switch (mLivingLipComponent.getLiveLevel()) {
            case 1:
                undetectCount = 4;
                break;
            case 3:
                undetectCount = 2;
                break;
            default:
                undetectCount = 3;
                break;
        }
        boolean isSucc = lipBitmaps.size() >= undetectCount;
        if (isSucc) {
            isDetecting = false;
            isStart = false;
            isLipDetecting = false;
            // A stored frame is picked by a random 0..99 value modulo the count, e.g. 47 with 5
            // frames gives index 2.
            int index = (int) (Math.random() * 100) % lipBitmaps.size();
            ULog.i(TAG, "index: " + index);
            Bitmap bestBitmap = index < lipBitmaps.size() ? lipBitmaps.get(index) : lipBitmaps.get(lipBitmaps.size() / 2);
            // Detection stops and the button is disabled while the frame, then the audio, then the
            // lip check are uploaded through the presenter.
            changeMicrophone();
            mHost.bitmap2Bytes(bestBitmap, "sdk_living_lip_photo");
            presenter.sendBestLiving(bestBitmap);
        } else {
            showDistanceTip(getStringSafely(R.string.super_live_lip_movement_detect_fail));
            reset();
        }
    }

    /**
     * isRecord true is the idle state with the record button; false shows the countdown number and
     * circle instead, and returning to idle stops the circle.
     */
    private void changeRecordButtonUI(boolean isRecord) {
        tvNumberCount.setVisibility(isRecord ? View.INVISIBLE : View.VISIBLE);
        circleAnimationView.setVisibility(isRecord ? View.INVISIBLE : View.VISIBLE);
        ibRecord.setVisibility(isRecord ? View.VISIBLE : View.INVISIBLE);
        ibRecordBackground.setVisibility(isRecord ? View.VISIBLE : View.INVISIBLE);
        tvRecordStart.setVisibility(isRecord ? View.VISIBLE : View.INVISIBLE);
        if (isRecord)
            circleAnimationView.stop();
    }

    /**
     * Draws as many distinct digits 0-9 as there are digit views; the loop ends because 6 of 10
     * digits are needed. If 8 is missing, the first drawn digit is replaced by 8, then the list is
     * shuffled, e.g. 3,1,7,0,5,2 becomes 1,7,0,5,2,8 before shuffling.
     */
    private void resetRandom() {
        lipCount = 0;
        randoms.clear();
        Set<Integer> hash = new LinkedHashSet<>();
        while (hash.size() < tvNumbers.size()) {
            hash.add((int) (Math.random() * 10));
        }
        randoms.addAll(hash);
        //保证数字中一定包含8
        if (!randoms.contains(8)) {
            randoms.remove(0);
            randoms.add(8);
        }
        Collections.shuffle(randoms);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tvNumbers.size(); i++) {
            sb.append(String.valueOf(randoms.get(i)));
            tvNumbers.get(i).setText(String.valueOf(randoms.get(i)));
        }
        valid_code = sb.toString();
    }

    /**
     * Shows the message for 1.5 s, hiding it through a new Handler on the calling thread.
     */
    private void showDistanceTip(String showMsg) {
        this.tvLongTimeTip.setVisibility(View.VISIBLE);
        this.tvLongTimeTip.setText(showMsg);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                tvLongTimeTip.setVisibility(View.GONE);
            }
        }, 1500L);
    }

    /**
     * Lip thread body: polls every 10 ms and, while lip detection is on, the engine is ready and a
     * frame is still pending for the detection thread, calls lipDetect under lockObject; a result
     * of 1 posts FACE_LIP_SUCCESS.
     */
    private class SmileRunnable implements Runnable {

        public void run() {
            while (isSmileRunning) {
                try {
                    if (threadIndex < frameIndex && isLipDetecting && isFaceInitialize) {
                        Thread.sleep(5l);
                        int result;
                        synchronized (lockObject) {
                            // A released engine ends this thread.
                            if (mSdk == null) {
                                return;
                            }
                            result = mSdk.lipDetect(lipLLBitmap, Bitmap.Config.ARGB_8888);
                        }
                        ULog.i(TAG, "lip detect result: " + result);
                        if (result == 1) handler.sendEmptyMessage(FACE_LIP_SUCCESS);
                    } else {
                        Thread.sleep(10l);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Clears the flag of any previous runnable, then sets it again and starts a fresh thread with
     * a new SmileRunnable.
     */
    private void startSmileDetect() {
        if (mSmileRunnable != null) {
            isSmileRunning = false;
            mSmileRunnable = null;
        }
        isSmileRunning = true;
        mSmileRunnable = new SmileRunnable();
        Thread thread = new Thread(mSmileRunnable);
        thread.start();
    }


    @Override
    public void onDetectChange(boolean flag) {
        super.onDetectChange(flag);
        ULog.i(TAG, "onDetectChange: " + flag);
        isDetecting = flag;
        isStart = flag;
        isLipDetecting = flag;
        if (!isDetecting) {
            faceOutTimes = 0;
            handler.removeMessages(FACE_COUNT_DOWN);
            handler.removeMessages(FACE_COUNT_END);
            lipBitmaps.clear();
            isLipDetecting = false;
            changeRecordButtonUI(true);
            changeMicrophone();
            AudioUtil.getInstance().stopRecord();
            if (timeCountDownThread != null) {
                timeCountDownThread.interrupt();
                timeCountDownThread = null;
            }
        } else {
            changeRecordButtonState(true);
            resetRandom();
        }
    }

    /**
     * Each pre-step shows the loading view with the processing text.
     */
    @Override
    public void onPreSendBestLiving() {
        mHost.toggleLoading(true);
        mHost.setProgress(getStringSafely(R.string.super_dealing));
    }

    @Override
    public void onPostSendBestLiving(BaseResponse result) {
        // Step one done: the returned file name is kept as living_photo and the recorded WAV file
        // is sent next.
        if (result.isSuccess()) {
            SendFileResponse sendFileResponse = gson.fromJson(result.toJson(), SendFileResponse.class);
            living_photo = sendFileResponse.filename;
            presenter.sendAudio(AudioUtil.getInstance().getWavFile());
        } else {
            // Any upload failure shows the formatted message, hides loading and resets for a new
            // attempt.
            showDistanceTip(FormatMessage.getInstance().formatMessage(result));
            mHost.toggleLoading(false);
            reset();
        }
    }

    @Override
    public void onPreSendAudio() {
        mHost.toggleLoading(true);
        mHost.setProgress(getStringSafely(R.string.super_dealing));
    }

    @Override
    public void onPostSendAudio(BaseResponse result) {
        // Step two done: the audio file name is kept, then the lip check gets the photo name, the
        // audio name and valid_code, the digits the user was asked to read.
        if (result.isSuccess()) {
            SendFileResponse sendFileResponse = gson.fromJson(result.toJson(), SendFileResponse.class);
            living_voice = sendFileResponse.filename;
            presenter.detectLip(living_photo, living_voice, valid_code);
        } else {
            showDistanceTip(FormatMessage.getInstance().formatMessage(result));
            mHost.toggleLoading(false);
            reset();
        }
    }

    @Override
    public void onPreLipDetect() {
        mHost.toggleLoading(true);
        mHost.setProgress(getStringSafely(R.string.super_dealing));
    }

    /**
     * Final step: success returns the result to the host with code 13, turns the agreement off for
     * later and stops all loops so no more frames are handled; failure shows the message and
     * resets.
     */
    @Override
    public void onPostLipDetect(BaseResponse result) {
        mHost.toggleLoading(false);
        try {
            JSONObject jsonObject = new JSONObject(result.toJson());
            String hackResult = jsonObject.optString("hack_result");
            String voiceResult = jsonObject.optString("voice_result");
            if (result.isSuccess()) {
                mHost.optionBack(13, result.toJson());
                mHost.setShowAgree(false);
                // isLiveSucceed stops surfaceCreated from reopening the camera.
                isLiveSucceed = true;
                isRunning = false;
                isSmileRunning = false;
                isStart = false;
            } else {
                showDistanceTip(FormatMessage.getInstance().formatMessage(result));
                reset();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
