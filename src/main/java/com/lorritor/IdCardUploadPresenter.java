/*
 * Drives an ID-card flow: it uploads front and back card images, runs front and back OCR on the
 * returned file names, checks card photo quality and fetches configuration for the device model.
 * Each request runs on a background thread and posts a message to ResultHandler, which maps the
 * message's what-code to a call on IdCardCallback or QualityCallback on the handler's thread.
 * Front and back uploads and the quality check stamp latestRequestTime, and a worker reports only
 * if its stamp is still current, so a newer request silently supersedes an older one. The back
 * step merges into the IDResponse stored by a successful front step, so front must succeed first.
 */
package com.lorritor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.lorritor.api.AuthBuilder;
import com.lorritor.component.OCRComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.IDResponse;
import com.lorritor.module.OcrBackBean;
import com.lorritor.module.OcrFrontBean;
import com.lorritor.module.QualityRequestBean;
import com.lorritor.module.QualityResponse;
import com.lorritor.module.QueryConfigBean;
import com.lorritor.module.SendFileResponse;
import com.lorritor.ui.SuperActivity;
import com.lorritor.util.ULog;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class IdCardUploadPresenter extends AsyncImageUploader {

    private static final String TAG = IdCardUploadPresenter.class.getSimpleName();

    /**
     * Called on the handler's thread for results. onWaiting(true) is called on the caller's thread
     * when an upload starts, and onWaiting(false) only on front, back or 90001 messages.
     * getExpendTime is called from the worker thread.
     */
    public interface IdCardCallback {

        void onFrontSend(BaseResponse response);

        void onBackSend(BaseResponse response);

        void onUploadFailed(BaseResponse response);

        void onWaiting(boolean whetherWait);

        void onModelConfig(BaseResponse response);

        void onConfigBack(BaseResponse response);

        long getExpendTime();
    }

    /**
     * Set by a successful front OCR, then updated in place by a successful back OCR; it stays null
     * until the front step succeeds.
     */
    private IDResponse idResponse;

    private Gson gson;

    private ResultHandler handler;

    /**
     * These count OCR rejections, except responses whose ret_msg is "700002". frontFailCount is
     * sent as sdk_fail_times with the back request, while the front request always sends 0;
     * neither count is reset in this class.
     */
    private int frontFailCount = 0;
    private int backFailCount = 0;

    /**
     * Only the three-argument constructor sets activity, callback and ocrComponent, and the
     * upload, OCR and config methods dereference them.
     */
    private SuperActivity activity;

    private IdCardCallback callback;
    private QualityCallback qualityListener;
    private Future<BaseResponse> backFuture;
    private Future<BaseResponse> frontFuture;
    private Future<BaseResponse> portraitFuture;
    private Future<BaseResponse> frontOriginalFuture;
    private Future<BaseResponse> backOriginalFuture;

    private Context context;
    private OCRComponent ocrComponent;

    /**
     * The quality-check constructor sets only the listener and context. That is enough for
     * checkCardQuality, but the ID-card upload methods need the other constructor.
     */
    public IdCardUploadPresenter(Context mContext, QualityCallback callback) {
        this.qualityListener = callback;
        context = mContext;
        handler = new ResultHandler(this);
        gson = new Gson();
    }

    // 最近一次请求的时间戳，结果返回时与之不符则丢弃
    private volatile long latestRequestTime;

    /**
     * putResult builds this from OCR responses. The front step replaces it with a new object,
     * while the back step adds keys to the same object, so showResult sees front and back fields
     * together.
     */
    private JSONObject resultJson;

    public IdCardUploadPresenter(IdCardCallback callback, SuperActivity activity, OCRComponent component) {
        this.callback = callback;
        this.activity = activity;
        this.ocrComponent = component;
        // Handler() binds to the Looper of the constructing thread, so the presenter must be
        // created on a thread with a Looper, normally the main thread, where all callbacks then
        // run.
        handler = new ResultHandler(this);
        gson = new Gson();
        context = activity;
    }

    /**
     * Submits three uploads at JPEG quality 80 to the shared pool. A worker thread then waits for
     * them in order (cropped card, portrait, original) and sends the three returned file names to
     * front OCR, posting the result as message 10000. The first failed upload posts 90001 instead
     * and skips OCR.
     */
    @SuppressLint("StaticFieldLeak")
    public void uploadFrontPhotos(Bitmap idcard, Bitmap idcard_original, Bitmap idcard_portrait) {
        callback.onWaiting(true);
        activity.bitmap2Bytes(idcard, "sdk_idcard_front_photo");
        activity.bitmap2Bytes(idcard_portrait, "sdk_idcard_portrait_photo");

        // The futures are submitted before the worker starts, so the three uploads run in
        // parallel; the worker only waits on them in a fixed order.
        portraitFuture = submitUpload(context, idcard_portrait, 80);
        frontFuture = submitUpload(context, idcard, 80);
        frontOriginalFuture = submitUpload(context, idcard_original, 80);
        try {
            // Interrupts and stops an earlier front worker so only the newest thread continues.
            // The earlier worker's pool uploads are not cancelled and run to completion.
            cancelFrontUpload();
            final Long requestTime = System.currentTimeMillis();
            // The timestamp is taken before the thread starts, and every later step compares
            // against it. A newer upload, a quality check, or resetRequestTime() replaces it, and
            // the stale result is then dropped without a callback.
            latestRequestTime = requestTime;
            frontThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // get() blocks this worker until the pool finishes the upload; an
                        // exception thrown inside the task arrives below as ExecutionException.
                        BaseResponse response = frontFuture.get();
                        if (!response.isSuccess()) {
                            // A failure is reported only if no newer request has replaced
                            // latestRequestTime; otherwise the worker ends without any callback.
                            if (requestTime != latestRequestTime) {
                                return;
                            }
                            // 网络请求出错
                            Message msg = handler.obtainMessage(90001);
                            msg.obj = response;
                            msg.sendToTarget();
                            return;
                        }
                        // The upload response is serialized to JSON and parsed again as
                        // SendFileResponse to read the server-side filename that the OCR request
                        // refers to.
                        SendFileResponse fileResponse = gson.fromJson(response.toJson(), SendFileResponse.class);
                        String front_photo_name = fileResponse.filename;

                        response = portraitFuture.get();
                        if (!response.isSuccess()) {
                            if (requestTime != latestRequestTime) {
                                return;
                            }
                            // 网络请求出错
                            Message msg = handler.obtainMessage(90001);
                            msg.obj = response;
                            msg.sendToTarget();
                            return;
                        }
                        fileResponse = new Gson().fromJson(response.toJson(), SendFileResponse.class);
                        String portrait_photo_name = fileResponse.filename;

                        response = frontOriginalFuture.get();
                        if (!response.isSuccess()) {
                            if (requestTime != latestRequestTime) {
                                return;
                            }
                            // 网络请求出错
                            Message msg = handler.obtainMessage(90001);
                            msg.obj = response;
                            msg.sendToTarget();
                            return;
                        }
                        fileResponse = gson.fromJson(response.toJson(), SendFileResponse.class);
                        String front_original_photo_name = fileResponse.filename;

                        OcrFrontBean ocrFrontBean = new OcrFrontBean();
                        // The front request always reports zero earlier failures; the counts kept
                        // here are sent only with the back request.
                        ocrFrontBean.body.sdk_fail_times = 0;
                        ocrFrontBean.body.idcard_front_photo = front_photo_name;
                        ocrFrontBean.body.idcard_portrait_photo = portrait_photo_name;
                        ocrFrontBean.body.idcard_front_original_photo = front_original_photo_name;
                        ocrFrontBean.body.hide_sensitive = "";
                        ocrFrontBean.body.extension_info = ocrComponent.getExtensionInfo();
                        ocrFrontBean.body.sdk_expend_time = callback.getExpendTime() + "";
                        String json = gson.toJson(ocrFrontBean);
                        // This is a synchronous network call on the worker. The staleness check
                        // comes after it because a newer request may start while it runs.
                        response = AuthHttpClient.INSTANCE.idcardFrontOcr(activity, json, "1021");

                        if (requestTime != latestRequestTime) {
                            return;
                        }
                        // A new object for each front result, so a second front attempt does not
                        // keep keys from the first.
                        resultJson = null;
                        resultJson = new JSONObject();
                        putResult(response);
                        if (response.isSuccess()) {
                            idResponse = gson.fromJson(response.toJson(), IDResponse.class);
                            // The session id is stored in AuthBuilder, where later uploads read it
                            // for their header, and also on the activity.
                            AuthBuilder.PACKAGE_SESSION_ID = idResponse.session_id;
                            activity.package_session_id = idResponse.session_id;
                            AuthBuilder.PACKAGE_SESSION_ID = idResponse.session_id;
                        } else if (!"700002".equals(response.getRet_msg())) {
                            frontFailCount++;
                        }
                        Message msg = handler.obtainMessage(10000);
                        msg.obj = response;
                        msg.sendToTarget();
                        // The bitmaps are recycled only after a current OCR response has been
                        // posted; the failure and stale paths return without recycling them.
                        idcard.recycle();
                        idcard_original.recycle();
                        idcard_portrait.recycle();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        if (requestTime == latestRequestTime) handler.obtainMessage(90001, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT)).sendToTarget();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any other exception is reported as a CONNECT_TIMEOUT failure, but only
                        // if the request is still current.
                        if (requestTime == latestRequestTime) handler.obtainMessage(90001, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT)).sendToTarget();
                    }
                }
            });
            frontThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies success, message and errorcode into resultJson. On success it also copies every
     * top-level key of the response JSON, overwriting keys of the same name. An exception is only
     * logged and can leave resultJson partly filled.
     */
    private void putResult(BaseResponse response) {
        try {
            resultJson.put("success", response.success);
            resultJson.put("message", response.message);
            resultJson.put("errorcode", response.errorcode);
            if (response.isSuccess()) {
                JSONObject jsonObject = new JSONObject(response.toJson());
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    resultJson.put(key, jsonObject.opt(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Thread frontThread;

    /**
     * The interrupt comes first so a worker blocked in Future.get() wakes with
     * InterruptedException, and stop() then targets a thread still running. The finally clears the
     * reference even if stop() throws.
     */
    public void cancelFrontUpload() {
        try {
            if (frontThread != null) {
                frontThread.interrupt();
                frontThread.stop();
                frontThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            frontThread = null;
        }
    }

    /**
     * Any value different from a running worker's stamp makes that worker drop its result when it
     * next checks.
     */
    public void setLatestRequestTime(long latestRequestTime) {
        this.latestRequestTime = latestRequestTime;
    }

    /**
     * Follows the front pattern with two uploads and message 10001. It does not cancel an earlier
     * back worker; an older one still running is silenced only by the newer latestRequestTime.
     */
    public void uploadBackPhotos(Bitmap idcard, Bitmap idcard_original) {
        callback.onWaiting(true);
        activity.bitmap2Bytes(idcard, "sdk_idcard_back_photo");
        backFuture = submitUpload(context, idcard, 80);
        backOriginalFuture = submitUpload(context, idcard_original, 80);
        final Long requestTime = System.currentTimeMillis();
        latestRequestTime = requestTime;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    BaseResponse response = backFuture.get();
                    if (!response.isSuccess()) {
                        if (requestTime != latestRequestTime) {
                            return;
                        }
                        // 网络请求出错
                        Message msg = handler.obtainMessage(90001);
                        msg.obj = response;
                        msg.sendToTarget();
                        return;
                    }
                    SendFileResponse fileResponse = gson.fromJson(response.toJson(), SendFileResponse.class);
                    String back_photo_name = fileResponse.filename;

                    response = backOriginalFuture.get();
                    if (!response.isSuccess()) {
                        if (requestTime != latestRequestTime) {
                            return;
                        }
                        // 网络请求出错
                        Message msg = handler.obtainMessage(90001);
                        msg.obj = response;
                        msg.sendToTarget();
                        return;
                    }
                    fileResponse = gson.fromJson(response.toJson(), SendFileResponse.class);
                    String back_original_photo_name = fileResponse.filename;

                    OcrBackBean ocrBackBean = new OcrBackBean();
                    // Sends the number of front OCR rejections counted so far.
                    ocrBackBean.body.sdk_fail_times = frontFailCount;
                    ocrBackBean.body.idcard_back_photo = back_photo_name;
                    ocrBackBean.body.idcard_back_original_photo = back_original_photo_name;
                    ocrBackBean.body.extension_info = ocrComponent.getExtensionInfo();
                    ocrBackBean.body.sdk_expend_time = callback.getExpendTime() + "";
                    String json = gson.toJson(ocrBackBean);
                    response = AuthHttpClient.INSTANCE.idcardBackOcr(activity, json, "1021");
                    if (requestTime != latestRequestTime) {
                        return;
                    }
                    // The back fields go into the resultJson left by the front step; no new object
                    // is created here.
                    putResult(response);
                    Message msgBack;
                    if (response.isSuccess()) {
                        IDResponse backResponse = new Gson().fromJson(response.toJson(), IDResponse.class);
                        // Merges the back fields into the IDResponse from the front step. This
                        // needs a successful front OCR first; otherwise idResponse is null and the
                        // NullPointerException is reported as a failed upload.
                        idResponse.issuing_authority = backResponse.issuing_authority;
                        idResponse.validity_period = backResponse.validity_period;
                        idResponse.idcard_back_photo = backResponse.idcard_back_photo;
                        idResponse.validity_period_expired = backResponse.validity_period_expired;
                    } else if(!"700002".equals(response.getRet_msg())){
                        backFailCount++;
                    }
                    msgBack = handler.obtainMessage(10001);
                    msgBack.obj = response;
                    msgBack.sendToTarget();
                    idcard.recycle();
                    idcard_original.recycle();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    if (requestTime == latestRequestTime) handler.obtainMessage(90001, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT)).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestTime == latestRequestTime) handler.obtainMessage(90001, new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Looks up configuration keyed by the device model and posts it as message 10002. There is no
     * staleness check, and an exception is only logged, with no callback.
     */
    public void queryConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    QueryConfigBean queryConfigBean = new QueryConfigBean();
                    queryConfigBean.body.config_key = Build.MODEL;
                    String json = new Gson().toJson(queryConfigBean);
                    BaseResponse resp = AuthHttpClient.INSTANCE.queryConfig(activity, json);
                    Message msg = handler.obtainMessage(10002);
                    msg.obj = resp;
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the device model and the OCR component's clarity level and posts the result as message
     * 10003. Like queryConfig, it has no staleness check and gives no callback on an exception.
     */
    public void queryModelConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    QueryConfigBean queryConfigBean = new QueryConfigBean();
                    queryConfigBean.body.model = Build.MODEL;
                    queryConfigBean.body.level = String.valueOf(ocrComponent.getClarityLevel());
                    String json = new Gson().toJson(queryConfigBean);
                    BaseResponse resp = AuthHttpClient.INSTANCE.modelConfig(activity, json);
                    Message msg = handler.obtainMessage(10003);
                    msg.obj = resp;
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public int getBackFailCount() {
        return backFailCount;
    }

    public String getExtraInfo() {
        return "";
    }

    /**
     * Needs resultJson from a completed OCR step and passes its JSON text to the activity.
     */
    public void showResult() {
        ULog.i("resultJSONObject " + resultJson.toString());
        activity.setShowAgree(false);
        activity.optionBack(0, resultJson.toString());
    }

    /**
     * -1 never equals a System.currentTimeMillis stamp, so any worker that has not yet passed its
     * check discards its result.
     */
    public void resetRequestTime() {
        latestRequestTime = -1;
    }

    /**
     * A static class holding only a weak reference, so queued messages do not keep the presenter
     * alive, and messages arriving after it is collected are dropped. The quality codes 10004,
     * 10005, 90002 and 90003 reach qualityListener only when it is set.
     */
    private static class ResultHandler extends Handler {

        private WeakReference<IdCardUploadPresenter> presenterRef;

        ResultHandler(IdCardUploadPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (presenterRef == null || presenterRef.get() == null) {
                return;
            }
            IdCardUploadPresenter presenter = presenterRef.get();
            switch (msg.what) {
                case 10000:
                    BaseResponse response = (BaseResponse) msg.obj;
                    presenter.callback.onWaiting(false);
                    presenter.callback.onFrontSend(response);
                    break;
                case 10001:
                    BaseResponse responseback = (BaseResponse) msg.obj;
                    presenter.callback.onWaiting(false);
                    presenter.callback.onBackSend(responseback);
                    break;
                case 90001:
                    BaseResponse failedResponse = (BaseResponse) msg.obj;
                    presenter.callback.onWaiting(false);
                    presenter.callback.onUploadFailed(failedResponse);
                    break;
                case 10002:
                    BaseResponse configResponse = (BaseResponse) msg.obj;
                    presenter.callback.onConfigBack(configResponse);
                    break;
                case 10003:
                    BaseResponse modelConfigResponse = (BaseResponse) msg.obj;
                    presenter.callback.onModelConfig(modelConfigResponse);
                    break;
                case 10005:
                    if (presenter.qualityListener != null) {
                        presenter.qualityListener.onPrepareQuality();
                    }
                    break;
                case 90002:
                    BaseResponse responseBase = (BaseResponse) msg.obj;
                    if (presenter.qualityListener != null) {
                        presenter.qualityListener.onPrepare(false);
                        presenter.qualityListener.onUploadFailed(responseBase);
                    }
                    break;
                case 10004:
                    QualityResponse qualityResponse = (QualityResponse) msg.obj;
                    if (presenter.qualityListener != null) {
                        presenter.qualityListener.onPrepare(false);
                        presenter.qualityListener.onSuccess(qualityResponse);
                    }
                    break;
                case 90003:
                    BaseResponse responseError = (BaseResponse) msg.obj;
                    if (presenter.qualityListener != null) {
                        presenter.qualityListener.onFailed(responseError);
                        presenter.qualityListener.onPrepare(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads the bitmap at JPEG quality 100 on a dedicated thread, then sends the returned
     * filename to the quality check. Upload failure posts 90002, a failed check posts 90003 and
     * success posts 10004. This shares latestRequestTime with the ID-card uploads, so starting
     * either supersedes a pending result of the other.
     */
    public void checkCardQuality(Bitmap bitmap) {
        cancelQualityCheck();

        if (qualityListener != null) {
            qualityListener.onPrepare(true);
        }

        final long requestTime = System.currentTimeMillis();
        latestRequestTime = requestTime;
        qualityThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // uploadImage runs directly on this thread, so the ten-thread pool does not limit
                // it.
                BaseResponse uploadResponse = uploadImage(context, bitmap, 100);
                ULog.i(TAG, "uploadResponse " + uploadResponse.toJson());
                if (!uploadResponse.isSuccess()) {
                    if (latestRequestTime != requestTime) {
                        return;
                    }
                    Message msg = handler.obtainMessage(90002);
                    msg.obj = uploadResponse;
                    msg.sendToTarget();
                    return;
                } else {
                    // 上传成功，然后发送检查图片质量的请求
                    Message preMsg = handler.obtainMessage(10005);
                    preMsg.sendToTarget();
                    SendFileResponse fileResponse = gson.fromJson(uploadResponse.toJson(), SendFileResponse.class);
                    QualityRequestBean bean = new QualityRequestBean();
                    bean.body.idcard_photo = fileResponse.filename;
                    BaseResponse cardQuality = AuthHttpClient.INSTANCE.idcardQuality(context, gson.toJson(bean));
                    ULog.i(TAG, " cardQuality " + cardQuality.toJson());
                    if (latestRequestTime != requestTime) {
                        return;
                    }
                    if (cardQuality.isSuccess()) {
                        QualityResponse qualityResponse = gson.fromJson(cardQuality.toJson(), QualityResponse.class);
                        Message msg = handler.obtainMessage(10004);
                        msg.obj = qualityResponse;
                        msg.sendToTarget();
                    } else {
                        Message msg = handler.obtainMessage(90003);
                        msg.obj = cardQuality;
                        msg.sendToTarget();
                    }
                }
            }

        });

        qualityThread.start();
    }

    private Thread qualityThread;

    /**
     * Interrupts and stops the previous quality thread. There is no finally here, so the field is
     * cleared only when stop() returns normally.
     */
    public void cancelQualityCheck() {
        try {
            if (qualityThread != null) {
                qualityThread.interrupt();
                qualityThread.stop();
                qualityThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
