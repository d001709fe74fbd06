/*
 * Compresses a Bitmap to JPEG bytes and posts them as a photo upload, sending a signed JSON header
 * and a device fingerprint as form fields. The work can run on the calling thread, or go through
 * submitUpload, which wraps it in an UploadTask. That returns a Future that resolves to the
 * server's BaseResponse; IdCardUploadPresenter reads these Futures with get(). The signing values
 * are read from AuthBuilder's static fields when each upload runs, so they must be set before the
 * call.
 */
package com.lorritor;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorritor.api.AuthBuilder;
import com.lorritor.module.BaseResponse;
import com.lorritor.util.DeviceUtil;
import com.lorritor.util.ULog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

class AsyncImageUploader {

    private static final String TAG = AsyncImageUploader.class.getSimpleName();

    /**
     * Static, so every instance and subclass shares it. At most ten uploads run at once across the
     * process, and further submissions queue until a thread frees.
     */
    static ExecutorService executor = Executors.newFixedThreadPool(10);

    /**
     * 压缩为 JPEG 后上传，返回服务端响应
     */
    BaseResponse uploadImage(final Context mContext, Bitmap bitmap, int qualityFactor) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // qualityFactor goes straight to Bitmap.compress, which accepts 0 to 100; the compressed
        // bytes stay in memory until toByteArray below.
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualityFactor, byteArrayOutputStream);
        Map<String, String> formDataMap = new HashMap<>();
        JSONObject httpParam = new JSONObject();
        // fp_info is sent as its own form field beside the header string, while
        // LivingUploadPresenter nests it inside the header object.
        try {
            httpParam.put("sign_time", AuthBuilder.SIGN_TIME);
            httpParam.put("sign", AuthBuilder.SIGN);
            httpParam.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
            httpParam.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
            httpParam.put("notify_url", AuthBuilder.URL_NOTIFY);
            JSONObject jsonObject = DeviceUtil.INSTANCE.putParams(mContext);
            formDataMap.put("fp_info", jsonObject.toString());
            formDataMap.put("header", httpParam.toString());
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // compressed data afterwards.
            byteArrayOutputStream.close();
            return AuthHttpClient.INSTANCE.uploadPhoto(byteArrayOutputStream.toByteArray(), formDataMap);
        } catch (JSONException e) {
            e.printStackTrace();
            return new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            return new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT);
        }
    }

    Future<BaseResponse> submitUpload(final Context mContext, final Bitmap bitmap, final int qualityFactor) {
        return executor.submit(new UploadTask(mContext, bitmap, qualityFactor));
    }

    /**
     * Implements the raw Callable; the Object from call() is the BaseResponse from runUpload,
     * which the Future<BaseResponse> returned by submitUpload relies on.
     */
    class UploadTask implements Callable {

        UploadTask(Context context, Bitmap bitmap, int qualityFactor) {
            this.context = context;
            this.bitmap = bitmap;
            this.quality = qualityFactor;
        }

        private Context context;
        private Bitmap bitmap;
        private int quality;

        @Override
        public Object call() throws Exception {
            return runUpload();
        }

        /**
         * Runs on a pool thread, then logs a timestamp and the response JSON between separator
         * lines and returns the response unchanged.
         */
        public BaseResponse runUpload() throws Exception {
            BaseResponse response = uploadImage(context, bitmap, quality);
            ULog.i(TAG, " -----------------------------------\n   ");
            ULog.i(TAG, " time " + new SimpleDateFormat("yyyyMMdd HH:mm:ss",
                    Locale.getDefault()).format(new Date()));
            ULog.i(TAG, response.toJson());
            ULog.i(TAG, " -----------------------------------\n   ");
            return response;
        }
    }
}
