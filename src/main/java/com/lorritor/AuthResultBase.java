/*
 * Delivers authentication results to overridable callbacks and runs audio or video uploads in the
 * background. Subclasses post outcomes with sendMessage, and CallbackHandler maps each integer
 * code to one on* hook on the handler's thread. submitUpload queues an UploadTask on the executor
 * inherited from AsyncImageUploader; the task builds a signed "header" field from AuthBuilder
 * values and device info, then calls AuthHttpClient. release removes queued messages and clears
 * the handler.
 */
package com.lorritor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorritor.api.AuthBuilder;
import com.lorritor.module.BaseResponse;
import com.lorritor.util.DeviceUtil;
import com.lorritor.util.ULog;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResultBase extends AsyncImageUploader {

    private static final String TAG = AuthResultBase.class.getSimpleName();

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so that thread needs a Looper, and the callbacks run on it.
     */
    protected CallbackHandler handler = new CallbackHandler(this);
    protected Gson gson = new Gson();

    public AuthResultBase() {
        ULog.i(TAG, "init handler");
    }


    /**
     * Message.obtain takes a pooled Message aimed at handler; sendToTarget only queues it, so the
     * hook runs later on the handler's thread.
     */
    protected void sendMessage(int what, BaseResponse obj) {
        Message msg = Message.obtain(handler);
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * A null token matches every queued callback and message, so no hook fires after teardown.
     */
    protected void release() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        ULog.i("release handler ");
    }

    public Future<BaseResponse> submitUpload(Context context, File file, int mediaType) {
        return executor.submit(new UploadTask(context, file, mediaType));
    }

    /**
     * This is a raw Callable, so submit's result is an unchecked Future<BaseResponse>. As an inner
     * class, the task holds its AuthResultBase until it finishes.
     */
    public class UploadTask implements Callable {
        private File file;
        private int mediaType;
        private Context context;

        @Override
        public Object call() throws Exception {
            return doUpload();
        }

        UploadTask(Context context, File file, int mediaType) {
            this.file = file;
            this.mediaType = mediaType;
            this.context = context;
        }

        public BaseResponse doUpload() throws Exception {
            return uploadMedia(context, file, mediaType);
        }
    }

    /**
     * mediaType 1 sends AAC audio and any other value sends MP4 video, named by the current time
     * in milliseconds plus the extension. A JSONException yields a fixed error response with
     * errorcode 900007 and no upload.
     */
    private BaseResponse uploadMedia(Context context, File file, int mediaType) {
        BaseResponse response;
        Map<String, String> params = new HashMap<>();
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("sign_time", AuthBuilder.SIGN_TIME);
            jsonRoot.put("sign", AuthBuilder.SIGN);
            jsonRoot.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
            jsonRoot.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
            jsonRoot.put("notify_url", AuthBuilder.URL_NOTIFY);
            jsonRoot.put("fp_info", DeviceUtil.INSTANCE.putParams(context));
            params.put("header", jsonRoot.toString());
            if (mediaType == 1) {
                response = AuthHttpClient.INSTANCE.uploadAudio(file, params, System.currentTimeMillis() + ".aac");
            } else {
                response = AuthHttpClient.INSTANCE.uploadVideo(file, params, System.currentTimeMillis() + ".mp4");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = new BaseResponse("{\"errorcode\":\"900007\",\"message\":\"接口异常，请联系客服\"}");
        }
        return response;
    }

    /**
     * Holds the owner weakly, so queued messages don't keep it alive; once it is collected,
     * messages are dropped.
     */
    public static class CallbackHandler extends Handler {
        private WeakReference<AuthResultBase> owner;

        CallbackHandler(AuthResultBase authResult) {
            owner = new WeakReference<>(authResult);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == owner || null == owner.get()) {
                return;
            }
            AuthResultBase lorriTor = owner.get();
            // 90004 ignores obj, and unknown codes do nothing; every other case casts obj to
            // BaseResponse.
            switch (msg.what) {
                case 90001:
                    lorriTor.onSuccess((BaseResponse) msg.obj);
                    break;
                case 90002:
                    lorriTor.onFailure((BaseResponse) msg.obj);
                    break;
                case 90003:
                    lorriTor.onTimeout((BaseResponse) msg.obj);
                    break;
                case 90004:
                    lorriTor.onStart();
                    break;
                case 90005:
                    lorriTor.onNetworkError((BaseResponse) msg.obj);
                    break;
                case 90006:
                    lorriTor.onCancel((BaseResponse) msg.obj);
                    break;
                case 99998:
                    lorriTor.onRetry((BaseResponse) msg.obj);
                    break;
                case 99999:
                    lorriTor.onFinish((BaseResponse) msg.obj);
                    break;
                case 600000:
                    lorriTor.onProgress((BaseResponse) msg.obj);
                    break;
                case 500000:
                    lorriTor.onComplete((BaseResponse) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empty by default, like every hook below; subclasses override the ones they need.
     */
    protected void onStart() {

    }

    protected void onFinish(BaseResponse response) {

    }

    protected void onSuccess(BaseResponse response) {

    }

    protected void onFailure(BaseResponse response) {

    }

    protected void onRetry(BaseResponse response) {

    }

    protected void onTimeout(BaseResponse response) {

    }

    protected void onNetworkError(BaseResponse response) {

    }

    protected void onCancel(BaseResponse response) {

    }

    protected void onProgress(BaseResponse response) {

    }

    protected void onComplete(BaseResponse response) {

    }
}
