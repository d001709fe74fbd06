/*
 * Reads both sides of a driving licence through two OCR calls and builds one JSON result for the
 * activity. uploadFrontAndPortrait submits uploads for the front photo and a portrait, and a
 * worker thread sends both filenames in one request; uploadBack does the same with one back photo.
 * Each worker checks the shared requestTime stamp before touching results. It then merges the
 * reply into resultJson through saveResult and into result, and posts 90001 for the front, 90002
 * for the back, or 99999 on failure. The front must be read first, because it starts the fresh
 * resultJson that the back reply is merged into; finishWithResult hands that JSON to the activity.
 */
package com.lorritor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lorritor.component.OCRDriveComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.OCRDriveBean;
import com.lorritor.module.OCRDriveResponse;
import com.lorritor.module.SendFileResponse;
import com.lorritor.ui.SuperActivity;
import com.lorritor.util.ULog;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class DrivingLicensePresenter extends AuthResultBase {
    private static final String LOG_TAG = DrivingLicensePresenter.class.getSimpleName();
    private Thread uploadThread;
    private DrivingLicenseCallback callback;
    /**
     * Stamp of the latest request; release sets -1, and every worker compares it with its own
     * start time before reporting.
     */
    private volatile long requestTime;
    /**
     * Status fields follow the latest reply; fontResponse and backResponse are kept from the last
     * successful front and back reads.
     */
    private OCRDriveResponse result;
    private JSONObject resultJson;
    private Handler mainHandler;
    private SuperActivity activity;

    public DrivingLicensePresenter(DrivingLicenseCallback callback, SuperActivity activity, OCRDriveComponent component) {
        this.callback = callback;
        this.activity = activity;
        mainHandler = new Handler(Looper.getMainLooper());
        this.result = new OCRDriveResponse();
    }

    public void uploadFrontAndPortrait(Bitmap front, Bitmap fontWithoutFace, Bitmap portrait) {
        callback.onWaiting(true);
        activity.bitmap2Bytes(fontWithoutFace, "sdk_driving_front_photo");
        activity.bitmap2Bytes(portrait, "sdk_driving_portrait_photo");
        // Both uploads are submitted before the worker starts, and the worker then waits on each
        // future in turn.
        final Future<BaseResponse> fontWithoutFaceFuture = submitUpload(activity, fontWithoutFace, 80);
        final Future<BaseResponse> portraitFuture = submitUpload(activity, portrait, 80);
        try {
            // Interrupts the earlier front worker: if it is waiting on a future, it leaves through
            // the InterruptedException branch without posting; otherwise the stamp check drops its
            // reply.
            stopThread();
            ULog.i(LOG_TAG, "create thread ");
            final long temp = System.currentTimeMillis();
            requestTime = temp;
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseResponse fontWithoutFaceResponse = fontWithoutFaceFuture.get();
                        BaseResponse portraitResponse = portraitFuture.get();
                        // send bitmap
                        if (!fontWithoutFaceResponse.isSuccess() || !portraitResponse.isSuccess()) {
                            // Each failed response is posted on its own, so one request can
                            // produce two 99999 messages; nothing is posted once the stamp has
                            // moved.
                            if (requestTime == temp) {
                                if (!fontWithoutFaceResponse.isSuccess()) {
                                    sendMessage(99999, fontWithoutFaceResponse);
                                }
                                if (!portraitResponse.isSuccess()) {
                                    sendMessage(99999, portraitResponse);
                                }
                            }
                            return;
                        }
                        SendFileResponse sendFileResponse = gson.fromJson(fontWithoutFaceResponse.toJson(), SendFileResponse.class);
                        String filename = sendFileResponse.filename;
                        SendFileResponse portraitSendFileResponse = gson.fromJson(portraitResponse.toJson(), SendFileResponse.class);
                        String portraitFilename = portraitSendFileResponse.filename;
                        // font with without face photo
                        OCRDriveBean ocrDriveBean = new OCRDriveBean();
                        ocrDriveBean.body.side = 0;
                        ocrDriveBean.body.driving_licence_photo = filename;
                        // The front request carries both filenames, the licence photo and the
                        // portrait.
                        ocrDriveBean.body.driving_photo_get = portraitFilename;
                        // This local Gson shadows the inherited gson field for the rest of run.
                        Gson gson = new Gson();
                        String strRequest = gson.toJson(ocrDriveBean);
                        ULog.i(LOG_TAG, "strRequest:::" + strRequest);
                        BaseResponse fontResponse = AuthHttpClient.INSTANCE.drivingLicenceOcr(activity, strRequest);
                        // a newer request has replaced this one
                        if (temp != requestTime) return;
                        // true makes saveResult start a new resultJson, discarding anything kept
                        // from an earlier front or back read.
                        saveResult(fontResponse, true);
                        ULog.i(LOG_TAG, "font response " + fontResponse.toJson());
                        // Status fields are copied whether or not OCR succeeded; only fontResponse
                        // waits for a successful reply.
                        result.success = fontResponse.success;
                        result.errorcode = fontResponse.errorcode;
                        result.session_id = fontResponse.session_id;
                        result.message = fontResponse.message;
                        if (fontResponse.isSuccess()) {
                            OCRDriveResponse ocrResponse = new Gson().fromJson(fontResponse.toJson(), OCRDriveResponse.class);
                            ULog.i(LOG_TAG, "run: fontResponse " + ocrResponse.toString());
                            result.fontResponse = ocrResponse.fontResponse;
                        }
                        sendMessage(90001, fontResponse);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        if (temp == requestTime) sendMessage(99999, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (temp == requestTime) sendMessage(99999, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT));
                    }
                }
            });
            uploadThread.start();
        } catch (Exception e) {
            // Errors while stopping, creating or starting the worker are only logged.
            e.printStackTrace();
        }

    }

    /**
     * Merges an OCR reply into resultJson. A front reply (isFront true) replaces the object and
     * copies every key except "bank". A back reply adds to the existing object and copies every
     * key except "front", so a "front" key in the back reply leaves the saved front data in place.
     * success, message and errorcode always end up from the latest reply. If no front reply came
     * first, resultJson is null; the NullPointerException is caught and logged, and nothing is
     * saved.
     */
    private void saveResult(BaseResponse response, boolean isFront) {
        try {
            if (isFront) {
                resultJson = null;
                resultJson = new JSONObject();
                ULog.i(LOG_TAG, "init JSONObject");
            }
            // toString(1) indents the logged JSON by one space per level.
            ULog.i(LOG_TAG, "object " + resultJson.toString(1));
            if (response.isSuccess()) {
                JSONObject temp = new JSONObject(response.toJson());
                ULog.i(LOG_TAG, "temp " + temp.toString(1));
                Iterator<String> iterator = temp.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = temp.opt(key);
                    if (isFront) {
                        if (!"bank".equals(key))
                            resultJson.put(key, value);
                    } else {
                        if (!"front".equals(key))
                            resultJson.put(key, value);
                    }
                }
            }
            resultJson.put("success", response.success);
            resultJson.put("message", response.message);
            resultJson.put("errorcode", response.errorcode);
            ULog.i(LOG_TAG, "object " + resultJson.toString(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This only interrupts the thread; uploadBack workers are never stored in uploadThread, so
     * this never reaches them.
     */
    public void stopThread() {
        try {
            if (uploadThread != null) {
                uploadThread.interrupt();
                uploadThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            uploadThread = null;
        }
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }


    /**
     * Reads the back side. It doesn't call stopThread and starts an unstored thread, so an earlier
     * back worker keeps running; the new stamp set below is what makes that earlier worker drop
     * its reply.
     */
    public void uploadBack(Bitmap front, Bitmap back) {
        callback.onWaiting(true);
        activity.bitmap2Bytes(back, "sdk_driving_back_photo");
        final Future<BaseResponse> backFuture = submitUpload(activity, back, 80);
        final long temp = System.currentTimeMillis();
        requestTime = temp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseResponse response = backFuture.get();
                    // send bitmap
                    if (!response.isSuccess()) {
                        if (temp == requestTime) {
                            if (!response.isSuccess()) {
                                sendMessage(99999, response);
                            }
                        }
                        return;
                    }
                    SendFileResponse sendFileResponse = gson.fromJson(response.toJson(), SendFileResponse.class);
                    String filename = sendFileResponse.filename;
                    OCRDriveBean ocrDriveBean = new OCRDriveBean();
                    ocrDriveBean.body.driving_licence_photo = filename;
                    // side is 1 here and the request carries only the licence photo, against side
                    // 0 and two photos for the front.
                    ocrDriveBean.body.side = 1;

                    String strRequest = gson.toJson(ocrDriveBean);
                    ULog.i(LOG_TAG, "back request json " + strRequest);
                    BaseResponse backResponse = AuthHttpClient.INSTANCE.drivingLicenceOcr(activity, strRequest);
                    ULog.i(LOG_TAG, "back response " + backResponse.toJson());
                    // Checked after the OCR call, so a stale reply is still logged but never saved
                    // or posted.
                    if (temp != requestTime) return;
                    saveResult(backResponse, false);
                    // The back reply's status overwrites the front's in result.
                    result.success = backResponse.success;
                    result.errorcode = backResponse.errorcode;
                    result.session_id = backResponse.session_id;
                    result.message = backResponse.message;
                    if (backResponse.isSuccess()) {
                        OCRDriveResponse ocrResponse = new Gson().fromJson(backResponse.toJson(), OCRDriveResponse.class);
                        ULog.i(LOG_TAG, "run: backResponse " + ocrResponse.toString());
                        result.backResponse = ocrResponse.backResponse;
                    }
                    sendMessage(90002, backResponse);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    if (temp == requestTime) sendMessage(99999, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (temp == requestTime) sendMessage(99999, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT));
                }
            }
        }).start();
    }

    /**
     * Each override clears the waiting state and passes the response to the matching callback
     * method, without calling the base handler.
     */
    @Override
    protected void onFinish(BaseResponse response) {
        callback.onWaiting(false);
        callback.onUploadFailed(response);
    }

    @Override
    protected void onSuccess(BaseResponse response) {
        callback.onWaiting(false);
        callback.onFrontSend(response);
    }

    @Override
    protected void onFailure(BaseResponse response) {
        callback.onWaiting(false);
        callback.onBackSend(response);
    }

    /**
     * Needs a front reply saved first, as resultJson is null until then; 10 is the code passed to
     * the activity.
     */
    public void finishWithResult() {
        ULog.i(LOG_TAG, "next " + result.toJson());
        activity.isInitAgree = false;
        activity.setShowAgree(false);
        activity.optionBack(10, resultJson.toString());
    }


    @Override
    public void release() {
        this.requestTime = -1;
    }

    public interface DrivingLicenseCallback {
        void onWaiting(boolean showWaiting);

        void onUploadFailed(BaseResponse response);

        void onFrontSend(BaseResponse response);

        void onBackSend(BaseResponse response);
    }
}
