/*
 * Runs the steps from the intent one after another in a single activity, swapping one fragment per
 * step into the container. next advances index and picks the screen by the component's class. Each
 * step reports through optionBack, which stores the session id, calls the listener and logs, then
 * ends on -1, shows the confirm page after an ID card result, or moves on. index and
 * currentFragment are the shared state: optionBack reads the component at index, so a result must
 * come from the step now current. The comparison step makes its request on a worker thread and
 * returns to optionBack on the UI thread.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnResultCallListener;
import com.google.gson.Gson;
import com.lorritor.AuthHttpClient;
import com.lorritor.component.AuthComponent;
import com.lorritor.component.ConfirmComponent;
import com.lorritor.component.LivingComponent;
import com.lorritor.component.LivingLipMovementComponent;
import com.lorritor.component.OCRBankComponent;
import com.lorritor.component.OCRComponent;
import com.lorritor.component.OCRDriveComponent;
import com.lorritor.component.OCRVehicleComponent;
import com.lorritor.component.VerifyCompareComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.CompareBean;
import com.lorritor.module.IDResponse;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;
import com.lorritor.util.Constants;
import com.lorritor.util.ULog;
import com.lorritor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Host of a flow: shows each step's screen in the order the AuthBuilder added them, hands every
 * step result to the listener and goes on with the next step, or ends on a failure (-1).
 */
public class SuperActivity extends Activity {

    /**
     * Intent key under which the caller puts a Parcelable ArrayList of AuthComponent.
     */
    public static final String EXTRA_COMPONENTS = "components";
    private static final String TAG = "SuperActivity";

    public boolean isInitAgree;
    /**
     * Set to true by the check-box listener and cleared by the screen. While it is true, further
     * check changes are ignored.
     */
    public boolean processing;
    /**
     * The last non-empty session id that optionBack has seen.
     */
    public String package_session_id;
    /**
     * Bitmaps compressed by bitmap2Bytes, stored under the caller's key. A repeated key replaces
     * the earlier entry, and nothing here removes entries.
     */
    public Map<String, byte[]> byteMap = new HashMap<>();

    private boolean showAgree = true;
    private ArrayList<AuthComponent> components;
    /**
     * Starts at -1 so that the first next() shows component 0. After the last step it equals the
     * list size.
     */
    private int index = -1;
    /**
     * The screen of the current step. Check-box changes and permission results go only to it, and
     * it stays null until a screen is shown.
     */
    private BaseFragment currentFragment;
    private View loading;
    private TextView loadingText;

    public interface OnRightClickListener {
        void click();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.udcredit_activity_super);
        loading = findViewById(R.id.udcredit_super_loading);
        loadingText = findViewById(R.id.udcredit_super_loading_text);
        components = getIntent().getParcelableArrayListExtra(EXTRA_COMPONENTS);
        // A missing extra gives an empty list, so the first next() finishes the activity at once.
        if (components == null) {
            components = new ArrayList<>();
        }
        next();
    }

    /**
     * Shows the next step, or ends the flow after the last one.
     */
    private void next() {
        if (currentFragment != null) {
            // The outgoing screen's overlay is released before index moves on.
            currentFragment.releaseOverlayView();
        }
        index++;
        // This covers both the end of the list and an empty list: with 3 steps, index 3 finishes
        // the activity.
        if (index >= components.size()) {
            finish();
            return;
        }
        AuthComponent component = components.get(index);
        if (component instanceof OCRComponent) {
            show(OCRFragment.newInstance((OCRComponent) component), false);
        } else if (component instanceof LivingComponent) {
            show(LivenessFragment.newInstance((LivingComponent) component), false);
        } else if (component instanceof LivingLipMovementComponent) {
            show(LivingLipMovementFragment.newInstance((LivingLipMovementComponent) component), false);
        } else if (component instanceof OCRBankComponent) {
            show(OCRBankFragment.newInstance((OCRBankComponent) component), false);
        } else if (component instanceof OCRDriveComponent) {
            show(OCRDriveFragment.newInstance((OCRDriveComponent) component), false);
        } else if (component instanceof OCRVehicleComponent) {
            show(OCRVehicleFragment.newInstance((OCRVehicleComponent) component), false);
        } else if (component instanceof VerifyCompareComponent) {
            // The comparison shows no screen, so currentFragment stays on the previous step's
            // screen.
            compare((VerifyCompareComponent) component);
        } else {
            // An unknown component type ends the flow without calling the listener.
            ULog.e(TAG, "no screen for " + component.getClass().getSimpleName());
            finish();
        }
    }

    /**
     * The comparison step has no screen: the living photo of the session against the given name
     * and ID number, or else against the session's ID card portrait; the answer is op 9.
     */
    private void compare(final VerifyCompareComponent component) {
        setProgress(getString(R.string.super_dealing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                CompareBean bean = new CompareBean();
                final BaseResponse response;
                // The verifyAndCompare request is used only when both the name and the number are
                // set. setNameAndNumber sets them only after they pass the IDCard checks.
                if (component.getIdName() != null && component.getIdNo() != null) {
                    bean.body.id_name = component.getIdName();
                    bean.body.id_number = component.getIdNo();
                    response = AuthHttpClient.INSTANCE.verifyAndCompare(SuperActivity.this, new Gson().toJson(bean));
                } else {
                    if (component.getCompareItem() != null) {
                        // compare_type is the enum constant name of the item's type; without an
                        // item it stays null.
                        bean.body.compare_type = component.getCompareItem().getType().name();
                    }
                    response = AuthHttpClient.INSTANCE.faceCompareWithoutGrid(SuperActivity.this, new Gson().toJson(bean));
                }
                // The request blocks, so it runs on its own thread. The answer comes back on the
                // UI thread because optionBack changes views and fragments.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Reported as op 9, after which optionBack goes on to the next step.
                        optionBack(9, response.toJson());
                    }
                });
            }
        }).start();
    }

    /**
     * With stacked true, the back key can pop the screen off again; this is used for the confirm
     * page. Step screens replace each other without it.
     */
    private void show(final BaseFragment fragment, boolean stacked) {
        currentFragment = fragment;
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.udcredit_super_container, fragment);
        if (stacked) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Posted so that the commit has run and the fragment's view exists before the boxes are
        // wired; executePendingTransactions forces anything still pending.
        loading.post(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().executePendingTransactions();
                wireAgreement(fragment);
            }
        });
    }

    /**
     * The screens' agreement check boxes: a change is handed to the screen, one at a time (the
     * screen clears processing when it is done).
     */
    private void wireAgreement(final BaseFragment fragment) {
        View root = fragment.getView();
        // A fragment without a view leaves its boxes unwired.
        if (root == null) {
            return;
        }
        // Wires both the bottom and the top agreement box, whichever the layout has.
        for (int id : new int[]{R.id.udcredit_agree_check_box, R.id.udcredit_agree_check_box_top}) {
            View box = root.findViewById(id);
            if (box instanceof CheckBox) {
                ((CheckBox) box).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Ignores changes while an earlier change is still being handled, and
                        // changes from a screen that has already been replaced.
                        if (processing || fragment != currentFragment) {
                            return;
                        }
                        processing = true;
                        fragment.agreeChange(isChecked);
                    }
                });
            }
        }
    }

    /**
     * A step's result: to the listener, then on to the next step; -1 ends the flow.
     */
    public void optionBack(int code, String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            // Text that is not JSON gives an empty object. The session and success then read as
            // empty strings, and the listener still gets the raw text.
            object = new JSONObject();
        }
        String session = object.optString("session_id");
        // Only a non-empty session id replaces the stored one, so answers without one keep the
        // earlier session.
        if (!TextUtils.isEmpty(session)) {
            AuthBuilder.PACKAGE_SESSION_ID = session;
            package_session_id = session;
        }
        OnResultCallListener listener = AuthBuilder.getListener();
        if (listener != null) {
            listener.onResultCall(code, json, object);
        }
        LogEngine.addOnResultLog(LogBeanFactory.getBodyBean("onResult", LogEnum.LogLevel.I,
                "op_type", String.valueOf(code), "success", object.optString("success")));
        // Code -1 reaches the listener and the log first, then ends the flow without any further
        // step.
        if (code == -1) {
            finish();
            return;
        }
        AuthComponent component = components.get(index);
        // An op 0 result with isShowConfirm puts the confirm page on the back stack instead of
        // moving on. index does not change, so the OCR step stays current.
        if (code == 0 && ((OCRComponent) component).isShowConfirm()) {
            IDResponse idResponse = new Gson().fromJson(json, IDResponse.class);
            // The confirm page gets the recognised ID fields parsed from the same JSON and the
            // step's single-front flag.
            show(ConfirmFragment.newInstance(idResponse, new ConfirmComponent(true, ((OCRComponent) component).isSingleFront())), true);
            return;
        }
        // Code 4 is the confirm page's result. Posting next to a later pass of the main loop keeps
        // its fragment replace from running before the pop completes.
        if (code == 4) {
            // after the confirm page has taken itself off the back stack
            loading.post(new Runnable() {
                @Override
                public void run() {
                    next();
                }
            });
            return;
        }
        next();
    }

    public void bitmap2Bytes(Bitmap bitmap, String key) {
        // Null or recycled bitmaps are skipped, and any earlier entry for the key stays.
        if (bitmap != null && !bitmap.isRecycled()) {
            byteMap.put(key, Utils.bitmap2Bytes(bitmap));
        }
    }

    public boolean isShowAgree() {
        return showAgree;
    }

    public void setShowAgree(boolean showAgree) {
        this.showAgree = showAgree;
    }

    /**
     * Opens agreement 1 (user agreement) or 2 (privacy policy).
     */
    public void setUserAgreement(int which) {
        // For example, which = 1 opens URL_BASE + "agreement/1.html". Any value other than 1 gets
        // the privacy title.
        String url = Constants.URL_BASE + "agreement/" + which + ".html";
        String title = getString(which == 1 ? R.string.udcredit_agreement_user : R.string.udcredit_agreement_privacy);
        startActivity(WebActivity.getIntent(this, url, title));
    }

    /**
     * The toolbar's back button leaves the flow.
     */
    public void setOnBack(View back) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way finishes without calling the listener.
                finish();
            }
        });
    }

    public void cancelRightButton(TextView right) {
        right.setOnClickListener(null);
        right.setVisibility(View.GONE);
    }

    public void setRightButton(TextView right, String text, int iconRes, final OnRightClickListener listener) {
        right.setText(text);
        right.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // The button is hidden only when the text is empty and there is no icon; iconRes 0 means
        // no left drawable.
        right.setVisibility(TextUtils.isEmpty(text) && iconRes == 0 ? View.GONE : View.VISIBLE);
        // A null listener removes click handling but leaves the button visible.
        right.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click();
            }
        });
    }

    /**
     * Manual entry of the ID card; this SDK has no such screen, so it is offered only to a
     * component that is handable, which none of the factory's is.
     */
    public void showCardManual(String extraInfo) {
        ULog.i(TAG, "showCardManual " + extraInfo);
    }

    public void postOcrData(String idName, String idNo) {
        // These statics persist after the flow ends, until something sets them again.
        AuthBuilder.ID_NAME = idName;
        AuthBuilder.ID_NO = idNo;
    }

    public void setProgress(String message) {
        loadingText.setText(message);
        loading.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        loading.setVisibility(View.GONE);
    }

    public void toggleLoading(boolean show) {
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to BaseFragment's request are handled, and only while a screen is showing.
        if (requestCode != BaseFragment.PERMISSION_REQUEST_CODE || currentFragment == null) {
            return;
        }
        // The first denied permission opens its dialog and stops there. onPermissionSucceed runs
        // only when no entry was denied, which includes an empty grantResults.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                currentFragment.showPermissionDeniedDialog(permissions[i]);
                return;
            }
        }
        currentFragment.onPermissionSucceed();
    }
}
