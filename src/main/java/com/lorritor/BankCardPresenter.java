/*
 * Runs a bank card scan in two network steps and reports the outcome to a BankCardCallback.
 * uploadBankCard stores the photo on the activity and submits its upload through the inherited
 * submitUpload. A worker thread then waits for that future, sends the returned filename in a
 * bankCardOcr request, keeps the reply in result and resultJson, and posts 90001 or 99999 through
 * sendMessage. The overridden onSuccess and onFinish clear the waiting state and hand the response
 * to the callback. finishWithResult must run only after a reply has been saved, and it passes
 * resultJson to the activity.
 */
package com.lorritor;

import android.graphics.Bitmap;

import com.lorritor.module.BaseResponse;
import com.lorritor.module.OCRBankResponse;
import com.lorritor.module.OCRDriveBean;
import com.lorritor.module.SendFileResponse;
import com.lorritor.ui.SuperActivity;
import com.lorritor.util.ULog;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class BankCardPresenter extends AuthResultBase {
    private static final String LOG_TAG = BankCardPresenter.class.getSimpleName();
    private Thread uploadThread;
    private BankCardCallback callback;
    /**
     * Written by upload calls and release and read by the worker thread, so it is volatile and
     * each change reaches the worker's checks.
     */
    private volatile long requestTime;
    private OCRBankResponse result;
    /**
     * Stays null until the first OCR reply reaches saveResult, so finishWithResult needs a
     * finished upload before it runs.
     */
    private JSONObject resultJson;
    private SuperActivity activity;

    public BankCardPresenter(BankCardCallback callback, SuperActivity activity) {
        this.callback = callback;
        this.activity = activity;
        this.result = new OCRBankResponse();
    }

    public void uploadBankCard(Bitmap front, Bitmap fontWithoutFace) {
        callback.onWaiting(true);
        activity.bitmap2Bytes(fontWithoutFace, "sdk_bank_card_photo");
        // The new upload is submitted before the previous worker is stopped; stopThread interrupts
        // that worker, and the new stamp below makes it drop any reply it still gets.
        final Future<BaseResponse> future = submitUpload(activity, fontWithoutFace, 80);
        stopThread();
        final long temp = System.currentTimeMillis();
        requestTime = temp;
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // requestTime is a shared generation stamp; each upload records its own start time
                // before its worker starts, and the worker drops its result (or its error) if
                // release() or a newer upload has changed the stamp meanwhile.
                try {
                    BaseResponse response = future.get();
                    // send bitmap
                    if (!response.isSuccess()) {
                        // The failed upload response itself is posted under 99999, and the worker
                        // stops before any OCR call.
                        if (temp == requestTime) {
                            if (!response.isSuccess()) {
                                sendMessage(99999, response);
                            }
                        }
                        return;
                    }
                    SendFileResponse sendFileResponse = gson.fromJson(response.toJson(), SendFileResponse.class);
                    String filename = sendFileResponse.filename;
                    // font with without face photo
                    OCRDriveBean ocrDriveBean = new OCRDriveBean();
                    // side is 0 for this request; the driving and vehicle back uploads send 1.
                    ocrDriveBean.body.side = 0;
                    ocrDriveBean.body.bank_card_photo = filename;

                    String strRequest = gson.toJson(ocrDriveBean);
                    ULog.i(LOG_TAG, "strRequest:::" + strRequest);
                    BaseResponse fontWithoutFaceResponse = AuthHttpClient.INSTANCE.bankCardOcr(activity, strRequest);
                    // a newer request has replaced this one
                    if (temp != requestTime) return;
                    ULog.i(LOG_TAG, "font response " + fontWithoutFaceResponse.toJson());

                    // Saved before the success check, so resultJson also records a failed OCR
                    // reply's status fields.
                    saveResult(fontWithoutFaceResponse);
                    if (fontWithoutFaceResponse.isSuccess()) {
                        OCRBankResponse ocrResponse = new Gson().fromJson(fontWithoutFaceResponse.toJson(), OCRBankResponse.class);
                        ULog.i(LOG_TAG, "run: fontResponse " + ocrResponse.toString());
                        // Only a successful reply replaces result; on failure it keeps its
                        // previous value, which at first is the empty OCRBankResponse from the
                        // constructor.
                        result = ocrResponse;
                    }
                    sendMessage(90001, fontWithoutFaceResponse);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    if (temp == requestTime) sendMessage(99999, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT));
                } catch (InterruptedException e) {
                    // Nothing is posted on interrupt, because stopThread interrupts a worker that
                    // a newer upload is replacing.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (temp == requestTime) sendMessage(99999, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT));
                }
            }
        });
        uploadThread.start();
    }

    @Override
    public void release() {
        // -1 never equals a currentTimeMillis stamp, so any worker still running drops its result
        // or error.
        this.requestTime = -1;
    }

    @Override
    protected void onFinish(BaseResponse response) {
        super.onFinish(response);
        callback.onWaiting(false);
        callback.onUploadFailed(response);
    }

    @Override
    protected void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        callback.onWaiting(false);
        callback.onFrontSend(response);
    }

    /**
     * Rebuilds resultJson from scratch. On success every top-level key of the reply is copied;
     * then success, message and errorcode are written in all cases, so a failed reply yields a
     * three-key object. A JSON error is logged and leaves whatever was put so far.
     */
    private void saveResult(BaseResponse response) {
        try {
            resultJson = null;
            resultJson = new JSONObject();
            if (response.isSuccess()) {
                JSONObject temp = new JSONObject(response.toJson());
                Iterator<String> iterator = temp.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = temp.opt(key);
                    resultJson.put(key, value);
                }
            }
            resultJson.put("success", response.success);
            resultJson.put("message", response.message);
            resultJson.put("errorcode", response.errorcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopThread() {
        try {
            if (uploadThread != null) {
                uploadThread.interrupt();
                uploadThread.stop();
                uploadThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared again in finally so the reference is dropped even when interrupting or
            // stopping the thread throws.
            uploadThread = null;
        }
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void finishWithResult(){
        ULog.i(LOG_TAG, "next " + result.toJson());
        activity.isInitAgree = false;
        activity.setShowAgree(false);
        activity.optionBack(12, resultJson.toString());
    }
    public interface BankCardCallback {
        void onWaiting(boolean showWaiting);

        void onUploadFailed(BaseResponse response);

        void onFrontSend(BaseResponse response);
    }
}
