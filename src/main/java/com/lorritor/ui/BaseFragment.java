/*
 * Base fragment for camera scanning and agreement screens; subclasses reach their host activity,
 * camera and agreement views through it. onAttach stores the host as mHost, and most helpers read
 * it later, so they assume the fragment is attached. Camera helpers share throttle timestamps,
 * focus and metering lists and flash state with the autofocus callback. Agreement helpers build
 * clickable agreement text, hide or animate the agreement views and log timing from
 * agreeCurrentTime. Scanner tip helpers format resource strings and colour one character range in
 * them.
 */
package com.lorritor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.AsyncTaskRegistry;
import com.lorritor.module.BaseResponse;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;
import com.lorritor.util.PermissionTool;
import com.lorritor.util.ULog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

    /**
     * Vibrator pattern in milliseconds: wait 0, vibrate 70, pause 10, vibrate 40.
     */
    static final private long[] VIBRATE_PATTERN = {0, 70, 10, 40};

    protected static final int PERMISSION_REQUEST_CODE = 100;


    private static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00000010;
    /**
     * Time of the last focus request that got past the 1500 ms throttle in focusOnRect.
     */
    public long beforeAutoFocusTime;
    /**
     * Flash state flipped by onFlash; updateIcon resets the label but leaves this value unchanged.
     */
    public boolean isOn;
    /**
     * Holds the running agreement animation; the delayed step in showAgreeAnimator sets it back to
     * null.
     */
    private ViewPropertyAnimator animator;
    /**
     * Set by hideAgreeLayout; showAgreeAnimator reads it to decide whether the second view
     * reappears.
     */
    protected boolean hideAgree;
    /**
     * Once true, focusOnRect stops sending focus requests.
     */
    public boolean isRelease;
    /**
     * Start time for addAgreeLog, which subtracts it from the current time to get the elapsed
     * time.
     */
    public long agreeCurrentTime;
    /**
     * Reusable buffers for getLocationOnScreen, so each animation needs no new arrays.
     */
    private int[] location = new int[2];
    private int[] targetLocation = new int[2];
    /**
     * Static, so one value is shared by every instance of this class and its subclasses.
     */
    static int mPreviewWidth = 0;
    static int mPreviewHeight = 0;
    protected int hasEdgeCount;
    protected int hasAllEdgeCount;
    protected Rect focusRect = new Rect();
    protected Rect meteringRect = new Rect();
    /**
     * focusOnRect passes these lists to the camera with whatever they hold at call time.
     */
    protected List<Camera.Area> focusAreas = new ArrayList<>();
    protected List<Camera.Area> meteringAreas = new ArrayList<>();
    public long mAutoFocusStartedAt;
    protected SuperActivity mHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHost = (SuperActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskRegistry.getInstance().cancelAll();
        mAutoFocusCallback = null;
    }

    protected Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            ULog.e(BaseFragment.class.getSimpleName(), "success " + success);
            if (success) {
                try {
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Unticks the box and notifies agreeChange(false), but only when the host reports isInitAgree;
     * otherwise nothing happens.
     */
    public void disagree(CheckBox checkBox) {
        if (mHost.isInitAgree) {
            checkBox.setChecked(false);
            agreeChange(false);
        }
    }

    /**
     * Empty hook that subclasses can override; synchronized, so calls on one instance never
     * overlap.
     */
    public synchronized void agreeChange(boolean checked) {
    }

    /**
     * Hides the agreement layout if the view exists, and always sets hideAgree, even when there is
     * no view yet.
     */
    public void hideAgreeLayout(int type) {
        View root = getView();
        if (root != null) {
            root.findViewById(R.id.udcredit_agree_layout).setVisibility(View.INVISIBLE);
        }
        hideAgree = true;
    }

    /**
     * first controls only whether the layout is made visible; the main text view is always filled,
     * and the top one only when isProtocol is true.
     */
    public void showAgree(View root, boolean isProtocol, boolean first) {
        if (first) {
            root.findViewById(R.id.udcredit_agree_layout).setVisibility(View.VISIBLE);
        }
        setAgreeText((TextView) root.findViewById(R.id.udcredit_agree_tv), ActivityCompat.getColor(mHost, R.color.agreement_buttonTitleColor));
        if (isProtocol) {
            setAgreeText((TextView) root.findViewById(R.id.udcredit_agree_tv_top), ActivityCompat.getColor(mHost, R.color.agreement_buttonTitleColor));
        }
    }

    /**
     * Makes two clickable ranges in the agreement string: characters 7 to 12 open agreement 1, and
     * 14 to the end open agreement 2. setSpan throws if the text is shorter than 14 characters,
     * which includes the empty string returned while the fragment is detached.
     */
    public void setAgreeText(TextView tv, final int contentColor) {
        String content = getStringSafely(R.string.super_agreement_new_version);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                mHost.setUserAgreement(1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(contentColor);//设置文字颜色
                ds.setUnderlineText(false);//去掉下划线
            }
        };
        stringBuilder.setSpan(clickableSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                mHost.setUserAgreement(2);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(contentColor);//设置文字颜色
                ds.setUnderlineText(false);//去掉下划线
            }
        };
        stringBuilder.setSpan(clickableSpan1, 14, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(stringBuilder);
        // LinkMovementMethod is what sends taps to the ClickableSpans; the transparent highlight
        // keeps the tapped range from being shaded.
        tv.setLinksClickable(true);
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reads the camera object's private mHasPermission field through reflection. If the field is
     * missing, inaccessible or of another type, the exception is caught and true is returned.
     */
    public boolean isHasPermission(Camera camera) {
        try {
            //这个对象
            Class<? extends Camera> cameraClass = camera.getClass();
            //取到属性
            Field hasPermission = cameraClass.getDeclaredField("mHasPermission");
            //设置并且可以访问
            hasPermission.setAccessible(true);
            //拿到实例和属性取到值
            return (boolean) hasPermission.get(camera);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Returns an empty string instead of calling getResources while the fragment is not added.
     */
    public String getStringSafely(int res) {
        if (isAdded()) {
            return getResources().getString(res);
        }
        return "";
    }

    public String[] getStringArraySafely(int res) {
        if (isAdded()) {
            return getResources().getStringArray(res);
        }
        return new String[]{};
    }

    /**
     * On API 23 and above, setSystemUiVisibility replaces all decor flags with LIGHT_STATUS_BAR
     * only. On 21–22, OPPO devices go through setOPPOStatusBarTextColor, and other devices get a
     * black status bar. Toolbar back and right buttons are wired only when the host is a
     * SuperActivity; the title view must exist in the layout.
     */
    public void initTitle(View view, String title) {
        if (Build.VERSION.SDK_INT >= 23) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= 21) {
            if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
                setOPPOStatusBarTextColor();
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getActivity().getWindow().setStatusBarColor(ActivityCompat.getColor(getActivity(), R.color.black));
            }
        }

        if (getActivity() instanceof SuperActivity) {
            SuperActivity superActivity = (SuperActivity) getActivity();
            View imageView = view.findViewById(R.id.udcredit_toolbar_image_back);
            superActivity.setOnBack(imageView);
            TextView textView = (TextView) view.findViewById(R.id.udcredit_toolbar_tv_right);
            superActivity.cancelRightButton(textView);
        }
        TextView titleView = (TextView) view.findViewById(R.id.udcredit_toolbar_tv_title);
        titleView.setText(title);
    }

    @TargetApi(21)
    private void setOPPOStatusBarTextColor() {
        Window window = getActivity().getWindow();
        int barBackgroundsFlag = 0;
        if (Build.VERSION.SDK_INT >= 21) {
            barBackgroundsFlag = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            window.addFlags(barBackgroundsFlag);
        }


        int flag = window.getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= 23) {
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (Build.VERSION.SDK_INT >= 21) {
            flag |= SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT;
        }

        window.getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * Sends a new focus request at most once per 1500 ms. For example, if the last request was at
     * 10,000 and now is 11,000, the gap of 1000 is too short and nothing is sent. The request
     * cancels any focus in progress, applies the area lists in AUTO mode and then starts
     * autoFocus; exceptions are printed and ignored.
     */
    protected void focusOnRect(Camera camera) {
        long now = System.currentTimeMillis();
        if (now - beforeAutoFocusTime > 1500 && camera != null && !isRelease) {
            beforeAutoFocusTime = now;
            mAutoFocusStartedAt = now;
            try {
                camera.cancelAutoFocus();

                final Camera.Parameters parameters = camera.getParameters();
                parameters.setMeteringAreas(meteringAreas);
                parameters.setFocusAreas(focusAreas);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
                camera.autoFocus(mAutoFocusCallback);
                ULog.e(BaseFragment.class.getSimpleName(), "start focus");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Limits x to -1000..1000, the coordinate range of Camera.Area; for example, 1200 becomes 1000
     * and -1500 becomes -1000.
     */
    public int clamp(int x) {
        if (x > 1000) {
            return 1000;
        }
        if (x < -1000) {
            return -1000;
        }
        return x;
    }

    /**
     * Type 0 writes to the OCR log, type 2 writes to the live log, and any other type writes
     * nothing. The cost is now minus agreeCurrentTime; for example, 3500 - 1000 gives 2500.
     */
    public void addAgreeLog(int type) {
        if (type == 0) {
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("agreeTime", LogEnum.LogLevel.I, "time", String.valueOf(agreeCurrentTime)), true);
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("agreeCostTime", LogEnum.LogLevel.I, "time", String.valueOf(System.currentTimeMillis() - agreeCurrentTime)), true);
        }
        if (type == 2) {
            LogEngine.addLiveLog(LogBeanFactory.getBodyBean("agreeTime", LogEnum.LogLevel.I, "time", String.valueOf(agreeCurrentTime)), 1);
            LogEngine.addLiveLog(LogBeanFactory.getBodyBean("agreeCostTime", LogEnum.LogLevel.I, "time", String.valueOf(System.currentTimeMillis() - agreeCurrentTime)), 1);
        }
    }

    /**
     * Moves first toward second by 80% of their vertical gap while fading it to 0.1 over 200 ms.
     * For example, with first at y=400 and second at y=900, startY is 500 and translationY is 400.
     */
    public void showAgreeAnimator(final View first, final View second, final View fourth) {
        first.getLocationOnScreen(location);
        second.getLocationOnScreen(targetLocation);
        int startY = targetLocation[1] - location[1];

        animator = first.animate().alpha(0.1f).translationY((int) (startY * 0.8));
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                first.setScaleX(1);
                first.setScaleY(1);
                first.setAlpha(1);
                first.setTranslationX(0);
                first.setTranslationY(0);
                first.setVisibility(View.INVISIBLE);

                // Handler created here uses the current thread's looper. The 50 ms delay runs the
                // visibility swap and clears mHost.processing after the hide has taken effect.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ULog.i("hideAgree + " + hideAgree);
                        second.setVisibility((hideAgree) ? View.INVISIBLE : View.VISIBLE);
                        fourth.setVisibility(View.VISIBLE);
                        animator = null;
                        mHost.processing = false;
                        ULog.i("agree change process end and animator end");
                    }
                }, 50);
            }
        });
        animator.start();
    }

    public void releaseOverlayView() {
    }


    /**
     * Colours content from start to end only when start < end and end fits in the string;
     * otherwise the text is shown plain. color is a colour resource id.
     */
    private void showScannerTip(TextView tip, String content, int start, int end, int color) {
        if (start < end && end <= content.length()) {
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mHost, color)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.setText(spannableString);
        } else {
            tip.setText(content);
        }
    }

    public void showScannerTip(TextView tip, String content, int start, int end) {
        showScannerTip(tip, content, start, end, R.color.ocr_scanTips_highlightTitleColor);
    }

    /**
     * Type 0 highlights characters 5–7 and types 10–12 highlight 5–6 of the formatted tip; any
     * other type leaves the TextView unchanged.
     */
    public void showScannerTip(TextView tip, int type, boolean isFront_Success) {
        if (type == 0) {
            String format = String.format(getStringSafely(R.string.super_ocr_idCard_tip), (isFront_Success) ? getStringSafely(R.string.super_ocr_idCard_front) : getStringSafely(R.string.super_ocr_idCard_back));
            showScannerTip(tip, format, 5, 8);
        }
        if (type == 10) {
            String format = String.format(getStringSafely(R.string.super_ocr_idCard_tip_frame), (isFront_Success) ? getStringSafely(R.string.super_ocr_drive_front) : getStringSafely(R.string.super_ocr_drive_back));
            showScannerTip(tip, format, 5, 7);
        }
        if (type == 11) {
            String format = String.format(getStringSafely(R.string.super_ocr_idCard_tip_frame), (isFront_Success) ? getStringSafely(R.string.super_ocr_vehicle_front) : getStringSafely(R.string.super_ocr_vehicle_back));
            showScannerTip(tip, format, 5, 7);
        }
        if (type == 12) {
            String format = String.format(getStringSafely(R.string.super_ocr_idCard_tip_frame), (isFront_Success) ? getStringSafely(R.string.super_ocr_bank_front) : getStringSafely(R.string.super_ocr_bank_front));
            showScannerTip(tip, format, 5, 7);
        }
    }

    /**
     * Highlights from character 7 to the end; a string of 7 characters or fewer is shown plain,
     * because start is then not less than end.
     */
    public void showScannerSuccessTip(TextView tip, int type) {
        if (type == 0) {
            String format = String.format(getStringSafely(R.string.super_ocr_idCard_tip_success), getStringSafely(R.string.super_ocr_idCard_back_short));
            showScannerTip(tip, format, 7, format.length());
        }
        if (type == 10) {
            String format = String.format(getStringSafely(R.string.super_ocr_idCard_tip_success), getStringSafely(R.string.super_ocr_all_back));
            showScannerTip(tip, format, 7, format.length());
        }
        if (type == 11) {
            String format = String.format(getStringSafely(R.string.super_ocr_idCard_tip_success), getStringSafely(R.string.super_ocr_all_back));
            showScannerTip(tip, format, 7, format.length());
        }
    }

    public void showScannerTip(TextView tip, String content) {
        // Passing 0 for both start and end fails the start < end test, so the text is always shown
        // plain.
        showScannerTip(tip, content, 0, 0, 0);
    }

    /**
     * Does nothing when the camera, its parameters or its list of flash modes is missing or empty.
     * Otherwise it flips isOn and updates the label and icon, but changes the camera flash only if
     * TORCH or OFF is supported; exceptions are printed and ignored.
     */
    public void onFlash(Camera camera, TextView title) {
        if (camera == null) {
            return;
        }
        try {
            final Camera.Parameters parameter = camera.getParameters();
            if (parameter == null) {
                return;
            }
            List<String> flashModes = parameter.getSupportedFlashModes();
            if (flashModes == null || flashModes.size() == 0) {
                return;
            }
            isOn = !isOn;
            if (isOn) {
                Drawable drawable = ActivityCompat.getDrawable(mHost, R.drawable.udcredit_ic_flash_open);
                title.setText(getStringSafely(R.string.super_ocr_flash_close));
                if (drawable != null) {
                    // setCompoundDrawables needs bounds set first, or the drawable is not drawn.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    title.setCompoundDrawables(null, drawable, null, null);
                }
                //开启
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameter);
                }
            } else {
                Drawable drawable = ActivityCompat.getDrawable(mHost, R.drawable.udcredit_ic_flash_close);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    title.setCompoundDrawables(null, drawable, null, null);
                }
                title.setText(getStringSafely(R.string.super_ocr_flash_open));
                //关闭
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateIcon(TextView title) {
        Drawable drawable = ActivityCompat.getDrawable(mHost, R.drawable.udcredit_ic_flash_close);
        title.setText(getStringSafely(R.string.super_ocr_flash_open));
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            title.setCompoundDrawables(null, drawable, null, null);
        }
    }

    public void onDetectChange(boolean isOk) {
    }

    public void vibratePhone(boolean isSupportVibrator) {
        if (isSupportVibrator) {
            try {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // A repeat index of -1 plays the pattern once.
                vibrator.vibrate(VIBRATE_PATTERN, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPermissionSucceed() {
    }

    /**
     *  手机权限授权失败
     * @param permission
     */
    public void showPermissionDeniedDialog(String permission) {
        // When the dialog button is pressed, the host gets code -1 and an AUTHORITY_FAILD response
        // as JSON, and then the activity is finished.
        PermissionTool.showPermissionDeniedDialog(getActivity(), permission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("faceAuthSimple", "cloase @ showPermissionDeniedDialog");
                final BaseResponse response = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                mHost.optionBack(-1, response.toJson());
                mHost.finish();
            }
        });
    }

}
