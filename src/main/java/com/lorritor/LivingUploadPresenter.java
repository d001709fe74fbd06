/*
 * Runs three liveness steps as AsyncTasks: uploading a face frame, uploading a recorded audio
 * file, and a lip-movement check that sends three strings with levels from the lip component. Each
 * task registers itself with AsyncTaskRegistry and calls the matching LivingCallback pre hook on
 * the main thread. It then makes its network call in the background and hands the resulting
 * BaseResponse to the post hook. The two uploads build the same signed header fields as
 * AsyncImageUploader but nest the device fingerprint inside the header.
 */
package com.lorritor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lorritor.api.AuthBuilder;
import com.lorritor.component.LivingLipMovementComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.LipLiveBean;
import com.lorritor.ui.SuperActivity;
import com.lorritor.util.Utils;
import com.lorritor.util.DeviceUtil;
import com.google.gson.Gson;
import com.garlevel.face.LLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LivingUploadPresenter {

    private SuperActivity activity;

    private LivingLipMovementComponent lipComponent;
    private LivingCallback listener;

    public LivingUploadPresenter(SuperActivity activity, LivingLipMovementComponent component, LivingCallback callback) {
        this.activity = activity;
        lipComponent = component;
        listener = callback;
    }

    /**
     * execute() without an executor uses AsyncTask's default serial executor, so these tasks run
     * one after another, not in parallel.
     */
    @SuppressLint("StaticFieldLeak")
    public void sendBestLiving(Bitmap bitmap) {
        new AsyncTask<Bitmap, Object, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(Bitmap... params) {
                Bitmap bitmap = params[0];
                return uploadBestLiving(bitmap);
            }

            @Override
            protected void onPostExecute(BaseResponse baseResponse) {
                dispatchResult(baseResponse);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AsyncTaskRegistry.getInstance().register(this);
                listener.onPreSendBestLiving();
            }

            protected BaseResponse uploadBestLiving(Bitmap... params) {
                Bitmap bitmap = params[0];

                byte[] imageBytes;
                // A null bitmap still triggers an upload, with an empty byte array as the image.
                if (bitmap != null) {
                    // The face log cache is cleared only when there is a frame to send.
                    LLog.clearLogCache();
                    imageBytes = Utils.bitmap2Bytes(bitmap);
                } else {
                    imageBytes = new byte[0];
                }

                Map<String, String> formDataMap = new HashMap<>();
                JSONObject httpParam = new JSONObject();
                try {
                    httpParam.put("sign_time", AuthBuilder.SIGN_TIME);
                    httpParam.put("sign", AuthBuilder.SIGN);
                    httpParam.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
                    httpParam.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
                    httpParam.put("notify_url", AuthBuilder.URL_NOTIFY);
                    JSONObject jsonObject = DeviceUtil.INSTANCE.putParams(activity);
                    // Here fp_info is a nested JSON value inside the header, and there is no
                    // separate fp_info form field.
                    httpParam.put("fp_info", jsonObject);
                    formDataMap.put("header", httpParam.toString());
                    return AuthHttpClient.INSTANCE.uploadPhoto(imageBytes, formDataMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String result = "{\"errorcode\":\"900007\",\"message\":\"接口异常，请联系客服\"}";
                    return new BaseResponse(result);
                }
            }

            // Called from onPostExecute on the main thread; the super call runs AsyncTask's
            // default onPostExecute before the listener is told.
            protected void dispatchResult(BaseResponse baseResponse) {
                super.onPostExecute(baseResponse);
                listener.onPostSendBestLiving(baseResponse);
            }
        }.execute(bitmap);
    }

    /**
     * Same structure as sendBestLiving but for an audio file, which is passed on without a null
     * check.
     */
    @SuppressLint("StaticFieldLeak")
    public void sendAudio(File file) {
        new AsyncTask<File, Object, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(File... params) {
                File file = params[0];
                return uploadAudioFile(file);
            }

            @Override
            protected void onPostExecute(BaseResponse baseResponse) {
                dispatchResult(baseResponse);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AsyncTaskRegistry.getInstance().register(this);
                listener.onPreSendAudio();
            }

            protected BaseResponse uploadAudioFile(File... params) {
                File file = params[0];

                Map<String, String> formDataMap = new HashMap<>();
                JSONObject httpParam = new JSONObject();
                try {
                    httpParam.put("sign_time", AuthBuilder.SIGN_TIME);
                    httpParam.put("sign", AuthBuilder.SIGN);
                    httpParam.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
                    httpParam.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
                    httpParam.put("notify_url", AuthBuilder.URL_NOTIFY);
                    JSONObject jsonObject = DeviceUtil.INSTANCE.putParams(activity);
                    httpParam.put("fp_info", jsonObject);
                    formDataMap.put("header", httpParam.toString());
                    String ext = ".wav";
                    // The upload name is the current time in milliseconds plus ".wav"; a stamp of
                    // 123456 gives "123456.wav".
                    return AuthHttpClient.INSTANCE.uploadAudio(file, formDataMap, System.currentTimeMillis() + ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String result =
                        "{\"errorcode\":\"900007\",\"message\":\"接口异常，请联系客服\"}";
                    return new BaseResponse(result);
                }
            }

            protected void dispatchResult(BaseResponse baseResponse) {
                super.onPostExecute(baseResponse);
                listener.onPostSendAudio(baseResponse);
            }
        }.execute(file);
    }

    /**
     * The arguments are passed to execute in order and read back by index: params[0] becomes
     * living_photo, [1] living_voice and [2] valid_code, so the order of the execute call decides
     * the fields.
     */
    @SuppressLint("StaticFieldLeak")
    public void detectLip(String bestLiving, String audio, String voice) {
        new AsyncTask<String, Object, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(String... params) {
                return uploadLipLiving(params);
            }

            @Override
            protected void onPostExecute(BaseResponse baseResponse) {
                dispatchResult(baseResponse);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AsyncTaskRegistry.getInstance().register(this);
                listener.onPreLipDetect();
            }

            protected BaseResponse uploadLipLiving(String... params) {
                LipLiveBean lipLiveBean = new LipLiveBean();
                lipLiveBean.body.living_photo = params[0];
                lipLiveBean.body.living_voice = params[1];
                lipLiveBean.body.valid_code = params[2];
                // The hack and voice levels are read from the lip component when the background
                // work runs, not when detectLip is called.
                lipLiveBean.body.hack_level = String.valueOf(lipComponent.getHackLevel());
                lipLiveBean.body.voice_level = String.valueOf(lipComponent.getVoiceLevel());
                String jsonStr = new Gson().toJson(lipLiveBean);
                return AuthHttpClient.INSTANCE.lipLivingDetection(activity, jsonStr);
            }

            protected void dispatchResult(BaseResponse baseResponse) {
                super.onPostExecute(baseResponse);
                listener.onPostLipDetect(baseResponse);
            }
        }.execute(bestLiving, audio, voice);
    }
}
