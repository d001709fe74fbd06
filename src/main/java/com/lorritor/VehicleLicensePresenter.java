/*
 * Reads the front and back of a vehicle licence through two OCR calls and collects the replies
 * into one JSON result for the activity. uploadFront and uploadBack each store the photo on the
 * activity, submit its upload, and start a worker. That worker waits for the filename, sends it in
 * a vehicleLicenceOcr request with side 0 or 1, merges the reply through saveResult, and posts
 * 90001, 90002 or 99999. A shared requestTime stamp keeps replaced or released workers from
 * reporting. The front read must come first, because it creates the resultJson that the back reply
 * is merged into.
 */
package com.lorritor;

import android.graphics.Bitmap;
import android.util.Log;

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

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleLicensePresenter extends AuthResultBase {
    private static final String LOG_TAG = VehicleLicensePresenter.class.getSimpleName();
    private Thread uploadThread;
    private VehicleLicenseCallback callback;
    /**
     * Written by upload calls and release and read by worker threads, hence volatile; the -1 set
     * by release matches no stamp.
     */
    private volatile long requestTime;
    /**
     * Holds the latest status fields and the front OCR data; the back path updates only status.
     */
    private OCRDriveResponse result;
    private JSONObject resultJson;
    private SuperActivity activity;

    public VehicleLicensePresenter(VehicleLicenseCallback callback, SuperActivity activity) {
        this.callback = callback;
        this.activity = activity;
        this.result = new OCRDriveResponse();

    }

    public void uploadFront(Bitmap front, Bitmap fontWithoutFace) {
        // Stops the previous front worker before anything else, then starts this upload.
        stopThread();
        activity.bitmap2Bytes(fontWithoutFace, "sdk_vehicle_front_photo");
        callback.onWaiting(true);
        final Future<BaseResponse> fontWithoutFaceFuture = submitUpload(activity, fontWithoutFace, 80);
        final long temp = System.currentTimeMillis();
        // The stamp is taken after stopThread, so the interrupted worker, if it gets past its
        // wait, fails the check and drops its reply.
        requestTime = temp;
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseResponse response = fontWithoutFaceFuture.get();
                    // send bitmap
                    if (!response.isSuccess()) {
                        // Only the current request reports a failed upload, and the response
                        // itself becomes the 99999 message.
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
                    ocrDriveBean.body.side = 0;
                    ocrDriveBean.body.vehicle_licence_photo = filename;

                    String strRequest = gson.toJson(ocrDriveBean);
                    Log.i(LOG_TAG, "strRequest:::" + strRequest);
                    BaseResponse fontResponse = AuthHttpClient.INSTANCE.vehicleLicenceOcr(activity, strRequest);
                    // a newer request has replaced this one
                    if (temp != requestTime) return;
                    Log.i(LOG_TAG, "font response " + fontResponse.toJson());
                    // true makes saveResult rebuild resultJson, dropping data from any earlier
                    // front or back read.
                    saveResult(fontResponse, true);
                    result.success = fontResponse.success;
                    result.errorcode = fontResponse.errorcode;
                    result.session_id = fontResponse.session_id;
                    result.message = fontResponse.message;
                    // fontResponse is replaced only on success; after a failed read, result keeps
                    // the previous front data beside the new failure status.
                    if (fontResponse.isSuccess()) {
                        OCRDriveResponse ocrResponse = new Gson().fromJson(fontResponse.toJson(), OCRDriveResponse.class);
                        Log.i(LOG_TAG, "run: fontResponse " + ocrResponse.toString());
                        result.fontResponse = ocrResponse.fontResponse;
                    }
                    sendMessage(90001, fontResponse);
                } catch (InterruptedException e) {
                    // Nothing is posted for an interrupted worker, as its request has been
                    // replaced.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    if (temp == requestTime) sendMessage(99999, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (temp == requestTime) sendMessage(99999, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT));
                }
            }
        });
        uploadThread.start();
    }

    /**
     * Interrupts the previous worker; a result it still gets is dropped by the requestTime check.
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
     * Not tracked in uploadThread, and stopThread isn't called, so an earlier worker keeps
     * running; the new stamp alone stops it from reporting.
     */
    public void uploadBack(Bitmap front, Bitmap back) {
        activity.bitmap2Bytes(back, "sdk_vehicle_back_photo");
        callback.onWaiting(true);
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
                    ocrDriveBean.body.vehicle_licence_photo = filename;
                    ocrDriveBean.body.side = 1;

                    String strRequest = gson.toJson(ocrDriveBean);
                    Log.i(LOG_TAG, "back request json " + strRequest);
                    BaseResponse backResponse = AuthHttpClient.INSTANCE.vehicleLicenceOcr(activity, strRequest);
                    Log.i(LOG_TAG, "back response " + backResponse.toJson());
                    // Checked after the OCR call; a stale back reply is logged but neither saved
                    // nor posted.
                    if (temp != requestTime) return;
                    saveResult(backResponse, false);
                    // Only status fields are copied into result; the back OCR data reaches the
                    // activity through resultJson alone.
                    result.success = backResponse.success;
                    result.errorcode = backResponse.errorcode;
                    result.session_id = backResponse.session_id;
                    result.message = backResponse.message;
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
     * Merges an OCR reply into resultJson. isFront true starts a new object and skips key "bank";
     * false adds to the front object and skips key "front", so that key in a back reply can't
     * replace the saved front data. Status keys always follow the latest reply. Without a prior
     * front reply resultJson is null; the NullPointerException falls to the Exception catch, and
     * nothing is saved.
     */
    private void saveResult(BaseResponse response, boolean isFront) {
        try {
            if (isFront) {
                resultJson = null;
                resultJson = new JSONObject();
            }
            if (response.isSuccess()) {
                JSONObject temp = new JSONObject(response.toJson());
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
        } catch (JSONException e) {
            // JSON errors and any other exception are both only logged, leaving resultJson as far
            // as it got.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each override calls the base handler, then clears the waiting state and forwards the
     * response to the matching callback method.
     */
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

    @Override
    protected void onFailure(BaseResponse response) {
        super.onFailure(response);
        callback.onWaiting(false);
        callback.onBackSend(response);
    }

    @Override
    public void release() {
        this.requestTime = -1;
    }

    /**
     * Requires a saved front reply, since resultJson is null before it; 11 is the code passed to
     * the activity.
     */
    public void finishWithResult() {
        ULog.i(LOG_TAG, "next " + result.toJson());
        activity.isInitAgree = false;
        activity.setShowAgree(false);
        activity.optionBack(11, resultJson.toString());
    }

    public interface VehicleLicenseCallback {
        void onWaiting(boolean showWaiting);

        void onUploadFailed(BaseResponse response);

        void onFrontSend(BaseResponse response);

        void onBackSend(BaseResponse response);
    }
}
