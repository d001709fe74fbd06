/*
 * Shows the name and ID number from a scanned identity card beside the card photos, lets the user
 * check or correct them, and reports the result through mHost.optionBack before closing.
 * newInstance stores the scan result and a ConfirmComponent in the arguments, which onAttach reads
 * back before onCreateView builds the layout, so the fragment must be made through newInstance.
 * The static AuthBuilder.ID_NAME and ID_NO are shared: when non-empty they replace the scanned
 * values shown, and confirm overwrites them. Unchanged values are reported at once; edited ones go
 * to the server first through updateOcrInfo, whose callback reports and closes.
 */
package com.lorritor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritor.AsyncTaskRegistry;
import com.lorritor.AuthHttpClient;
import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.component.ConfirmComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.ConfirmBean;
import com.lorritor.module.IDResponse;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;
import com.lorritor.util.BitmapFillet;
import com.lorritor.util.IDCard;
import cordova.plugin.bakaan.tmsfmap.utils.ToastUtil;
import com.lorritor.util.ULog;
import com.lorritor.util.Utils;
import com.lorritor.widget.shadow.ShadowProperty;
import com.lorritor.widget.shadow.ShadowViewDrawable;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该页面是结果确认页面，ocr扫边界完事，进入该页面
 */
public class ConfirmFragment extends BaseFragment {
    private ImageView imageFront, imageBack;
    private EditText tvName, tvNo;
    private TextView tvStart, tvWarning;
    /**
     * Scan result from the arguments; updateOcrInfo replaces its name and number with the server's
     * reply, and onDestroy then logs that reply's name.
     */
    private IDResponse idResponse;
    /**
     * Decides whether the number may be edited and whether the card has a back side to show.
     */
    private ConfirmComponent component;
    private LinearLayout layoutInfo;


    /**
     * The keys "result" and "component" must match those read in onAttach; the response goes in as
     * Serializable and the component as Parcelable.
     */
    public static ConfirmFragment newInstance(IDResponse response, ConfirmComponent component) {
        ConfirmFragment fragment = new ConfirmFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("result", response);
        arg.putParcelable("component", component);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here because initLayout, called from onCreateView, already needs both values;
        // getArguments is null unless newInstance set the arguments.
        idResponse = (IDResponse) getArguments().getSerializable("result");
        component = getArguments().getParcelable("component");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.udcredit_fragment_confirm,container,false);
        initLayout(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(view, getStringSafely(R.string.ocr_result_title));

        // Makes the toolbar take window insets and asks for insets to be dispatched again so the
        // flag applies to the already created view.
        view.findViewById(R.id.udcredit_toolbar_ocr_confirm ).setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets(view.findViewById(R.id.udcredit_toolbar_ocr_confirm ));

    }

    private void initLayout(View view) {
        layoutInfo = view.findViewById(R.id.udcredit_layout_confirm_info);
        imageFront = view.findViewById(R.id.udcredit_idCard_image_front);
        imageBack = view.findViewById(R.id.udcredit_idCard_image_back);
        tvStart = view.findViewById(R.id.udcredit_idCard_confirm);
        tvWarning = view.findViewById(R.id.udcredit_tv_warning);
        tvName = view.findViewById(R.id.udcredit_idCard_name);
        tvNo = view.findViewById(R.id.udcredit_idCard_no);

        FrameLayout layoutImageBack = view.findViewById(R.id.udcredit_idCard_image_back_layout);

        // A value left in AuthBuilder by an earlier confirm wins over the scan; only an empty or
        // null one falls back to idResponse, e.g. a null ID_NAME shows idResponse.id_name.
        String ID_NAME = TextUtils.isEmpty(AuthBuilder.ID_NAME) ? idResponse.id_name : AuthBuilder.ID_NAME;
        String ID_NO = TextUtils.isEmpty(AuthBuilder.ID_NO) ? idResponse.id_number : AuthBuilder.ID_NO;
        tvName.setText(ID_NAME);
        tvNo.setText(ID_NO);
        // Editable mode keeps the number field open and marks it with a trailing icon 5dp from the
        // text; otherwise the field is disabled and unfocusable with 10dp right padding. The name
        // field stays editable in both modes.
        if (component.isEditable()) {
            tvWarning.setText(getStringSafely(R.string.super_ocr_idCard_confirm_waring));
            Drawable rightDrawable = ActivityCompat.getDrawable(mHost, R.drawable.udcredit_ic_ocr_confirm_next);
            if (rightDrawable != null) {
                int drawablePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mHost
                        .getResources().getDisplayMetrics());
                // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
                // intrinsic size first or the icon would not show.
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                tvNo.setCompoundDrawables(null, null, rightDrawable, null);
                tvNo.setCompoundDrawablePadding(drawablePadding);
            }
        } else {
            tvWarning.setText(getStringSafely(R.string.super_ocr_idCard_confirm_waring_name));
            int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mHost
                    .getResources().getDisplayMetrics());
            tvNo.setPadding(0, 0, dimension, 0);
            tvNo.setEnabled(false);
            tvNo.setFocusable(false);
            tvNo.setFocusableInTouchMode(false);
        }
        initListener();
        initCardShadow();
        LogEngine.addConfrimLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), false);
        // A 3dp corner radius in pixels, e.g. 9 at density 3 after truncation, shared by both
        // photos.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, mHost
                .getResources().getDisplayMetrics());
        try {
            // A missing or empty front image leaves imageFront as the layout defines it.
            byte[] img = mHost.byteMap.get("sdk_idcard_front_photo");
            if (img != null && img.length > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and half height, a quarter of the pixels, e.g. a 1200x800
                // photo becomes 600x400.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length, options);

                // Logs the decoded size in KB by integer division.
                ULog.i("front source scale bitmap size: " + bitmap.getByteCount() / 1024);

                //圆角
                bitmap = BitmapFillet.fillet(bitmap, radius, 15);

                imageFront.setImageBitmap(bitmap);
            }

            // The back frame is hidden for single-sided cards and also when no back image bytes
            // are present.
            if (component.isSingle()) {
                layoutImageBack.setVisibility(View.GONE);
            } else {
                byte[] img2 = mHost.byteMap.get("sdk_idcard_back_photo");
                if (img2 != null && img2.length > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bitmapBack = BitmapFactory.decodeByteArray(img2, 0, img2.length, options);

                    //圆角
                    bitmapBack = BitmapFillet.fillet(bitmapBack, radius, 15);

                    imageBack.setImageBitmap(bitmapBack);
                } else {
                    layoutImageBack.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the info panel a white background with a shadow 0.5dp down and a 3dp blur; 0x50000000
     * is black at alpha 0x50, about 31% opacity.
     */
    private void initCardShadow() {
        ShadowProperty sp = new ShadowProperty()
                .setShadowColor(0x50000000)
                .setShadowDy(dip2px(getActivity(), 0.5f))
                .setShadowRadius(dip2px(getActivity(), 3))
                .setShadowSide(4369);

        //provide auto ShadowDrawable base on APIs
        ShadowViewDrawable sd = new ShadowViewDrawable(sp, Color.WHITE, 0f, 0f);

        // setBackground exists only from API 16, so older devices use the older setter.
        if (Build.VERSION.SDK_INT < 16) {
            layoutInfo.setBackgroundDrawable(sd);
        } else {
            layoutInfo.setBackground(sd);
        }
        layoutInfo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation, e.g. 0.5dp at
     * density 3 gives 1.5+0.5=2. If the context is null or the lookup fails, the dp value is
     * returned truncated, so 0.5 becomes 0.
     */
    private int dip2px(Context context, float dpValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return (int) dpValue;
    }


    /**
     * Setting a listener also makes the warning text clickable, so taps on it are consumed without
     * effect.
     */
    private void initListener() {
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        tvWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 设置确认按钮是否能够点击
     *
     * @param enable 目标值
     */
    void enableButton(boolean enable) {
        tvStart.setEnabled(enable);
        tvStart.setClickable(enable);
    }

    /**
     * Checks input in a fixed order and stops at the first failure with a long toast, leaving
     * AuthBuilder untouched: the name must pass isChinaName, the scanned number is checked only
     * when it has no "**" mask, and the typed number is checked only in editable mode.
     */
    private void confirm() {
        String inName = tvName.getText().toString().trim();
        String inNo = tvNo.getText().toString().trim();

        if (!IDCard.isChinaName(inName)) {
            ToastUtil.showToast(getActivity(), getStringSafely(R.string.super_invalid_id_name_input), Toast.LENGTH_LONG);
            return;
        } else if (!idResponse.id_number.contains("**") && !IDCard.isValidate(idResponse.id_number)) {
            ToastUtil.showToast(getActivity(), getStringSafely(R.string.super_invalid_id_no_scan), Toast.LENGTH_LONG);
            return;
        } else if (component.isEditable() && !IDCard.isValidate(inNo)) { //如果允许手动修改身份证号，则需验证身份证号合法性
            ToastUtil.showToast(getActivity(), getStringSafely(R.string.super_invalid_id_no_input), Toast.LENGTH_LONG);
            return;
        }
        Utils.hideInput(mHost, tvName.getApplicationWindowToken());

        // Saved before either branch, so a reopened page shows these values even if the server
        // update later fails.
        AuthBuilder.ID_NAME = inName;
        AuthBuilder.ID_NO = inNo;
        // Unchanged means both trimmed inputs equal the scan exactly; any inner edit, even one
        // space, counts as a change and goes to the server. Success is reported with code "000000"
        // and the button is disabled against a second submit.
        if (inName.equals(idResponse.id_name) && inNo.equals(idResponse.id_number)) {
            mHost.postOcrData(inName, inNo);
            // 提交ocr信息
            mHost.optionBack(4, new BaseResponse("000000",
                    getStringSafely(R.string.super_trade_success),
                    "true").toJson());
            enableButton(false);
        } else {
            // The page stays open, with the button still enabled, until the server answers.
            updateOcrInfo(inName, inNo);
        }

        try {
            // Logs the scanned and the final name; onDestroy adds a second finish entry of type
            // "close".
            LogEngine.addConfrimLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I,
                    "name_ocr", "" + idResponse.id_name,
                    "name_edit", "" + AuthBuilder.ID_NAME,
                    "type", "confrim"), true);
            // An edited name or number closes the page once the server has answered
            // (onPostExecute), so that its result is reported first.
            if (inName.equals(idResponse.id_name) && inNo.equals(idResponse.id_number)) {
                mHost.getFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新身份信息
     */
    @SuppressLint("StaticFieldLeak")
    public void updateOcrInfo(final String name, final String idcardID) {
        // The progress indicator shown here is hidden in onPostExecute. The anonymous task holds
        // the fragment until it completes; execute passes name then number, which doInBackground
        // reads as params[0] and params[1].
        mHost.setProgress(mHost.getResources().getString(R.string.super_dealing));
        new AsyncTask<String, Void, BaseResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AsyncTaskRegistry.getInstance().register(this);
            }

            @Override
            protected BaseResponse doInBackground(String... params) {
                // Sends both values as JSON built by Gson from ConfirmBean.body.
                ConfirmBean confirmBean = new ConfirmBean();
                confirmBean.body.id_name = params[0];
                confirmBean.body.id_number = params[1];
                Gson gson = new Gson();
                String request = gson.toJson(confirmBean);
                // Runs off the main thread; the blocking request's BaseResponse, possibly null,
                // goes to onPostExecute.
                return AuthHttpClient.INSTANCE.updateOcrInfo(mHost, request);
            }

            @Override
            protected void onPostExecute(BaseResponse value) {
                super.onPostExecute(value);
                try {
                    mHost.hideProgress();
                    // Code "900002" only shows a network toast: nothing is reported, the page
                    // stays and the button is still enabled, so the user can confirm again. A null
                    // response skips this and is reported as a failure below.
                    if (value != null && !TextUtils.isEmpty(value.getRet_code()) && value.getRet_code().equals("900002")) {
                        ToastUtil.showToast(mHost, getStringSafely(R.string.super_network_exception), Toast.LENGTH_SHORT);
                    } else {
                        if (value != null && value.isSuccess()) {
                            ULog.i("", "result 1111 " + value.toJson());
                            // The server's values replace the typed ones everywhere; optString
                            // yields an empty string when a key is absent, so a reply without
                            // id_name stores an empty name.
                            JSONObject jsonObject = new JSONObject(value.toJson());
                            String idcardID = jsonObject.optString("id_number");
                            String name = jsonObject.optString("id_name");

                            AuthBuilder.ID_NAME = name;
                            AuthBuilder.ID_NO = idcardID;
                            idResponse.id_name = name;
                            idResponse.id_number = idcardID;

                            mHost.postOcrData(name, idcardID);
                            // 提交ocr信息
                            mHost.optionBack(4, value.toJson());
                        } else {
                            // Failure is reported as code "900007" with result "false".
                            mHost.optionBack(4, new BaseResponse("900007",
                                    getStringSafely(R.string.super_trade_failed),
                                    "false").toJson());
                        }

                        // Both success and failure disable the button and close the page.
                        enableButton(false);
                        mHost.getFragmentManager().popBackStack();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(name, idcardID);
    }

    @Override
    public void onDestroy() {
        // Restores the button, cancels a pending toast and logs the close with the final values,
        // which may be the server's.
        super.onDestroy();
        enableButton(true);
        ToastUtil.cancel();

        LogEngine.addConfrimLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I,
                "name_ocr", idResponse.id_name,
                "name_edit", AuthBuilder.ID_NAME,
                "type", "close"), true);
    }

}
