/*
 * Runs a video liveness check. It uploads an audio clip, a video and a photo, then sends their
 * filenames, together with the component's text and levels, to livingDetectionByVideo. startDetect
 * cancels any earlier run, submits the three uploads and starts one worker that waits on them in
 * the order audio, image, video. The worker posts through the inherited handler: 500000 with the
 * first failed upload response, and 600000 with the detection reply or a timeout response.
 * onComplete and onProgress clear the prepare state and forward a response to the callback;
 * onComplete also cancels outstanding tasks.
 */
package com.lorritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.lorritor.component.VideoFaceComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.LipLiveBean;
import com.lorritor.module.SendFileResponse;
import com.lorritor.util.ULog;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class LivenessPresenter extends AuthResultBase {

    private static final String LOG_TAG = LivenessPresenter.class.getSimpleName();
    /**
     * Futures of the current run, kept only so cancelTasks and release can cancel them.
     */
    private Future<BaseResponse> audioFuture;
    private Future<BaseResponse> videoFuture;
    private Future<BaseResponse> imageFuture;
    private Context context;
    private LivenessCallback callback;
    /**
     * Identity of the current worker; volatile because notifyTimeout reads it on the worker while
     * other threads clear or replace it.
     */
    private volatile Thread thread;
    private VideoFaceComponent livenessComponent;
    private Gson gson2;


    public LivenessPresenter(Context context, LivenessCallback callback, VideoFaceComponent component) {
        this.livenessComponent = component;
        this.callback = callback;
        this.context = context;
        this.gson2 =  new Gson();

    }

    /**
     * Each call starts a fresh run: the earlier run's futures are cancelled and its worker
     * interrupted first, and the listener is told to show the prepare state before the uploads
     * start.
     */
    public void startDetect(File audioFile, File videoFile, Bitmap bitmap) {
        cancelTasks();

        ULog.e(LOG_TAG," start detect ");
        callback.onPrepare(true);
        // file type 1 is audio, 2 is video
        // The worker reads its own futures, not the fields that a later start replaces.
        final Future<BaseResponse> audioFuture = this.audioFuture = submitUpload(context, audioFile, 1);
        final Future<BaseResponse> videoFuture = this.videoFuture = submitUpload(context, videoFile, 2);
        final Future<BaseResponse> imageFuture = this.imageFuture = submitUpload(context, bitmap, 100);

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseResponse audioResponse = audioFuture.get();
                    // A failed upload stops the run at once; later futures aren't waited on and no
                    // detection request is sent.
                    if (!audioResponse.isSuccess()) {
                        Message message = Message.obtain(handler);
                        message.what = 500000;
                        message.obj = audioResponse;
                        message.sendToTarget();
                        ULog.e(LOG_TAG, "Audio send failed");
                        return;
                    }

                    BaseResponse imageResponse = imageFuture.get();
                    if(!imageResponse.isSuccess()){
                        Message message = Message.obtain(handler);
                        message.what = 500000;
                        message.obj = imageResponse;
                        message.sendToTarget();
                        ULog.e(LOG_TAG, "bitmap send failed");
                        return;
                    }

                    BaseResponse videoResponse = videoFuture.get();
                    if(!videoResponse.isSuccess()){
                        Message message = Message.obtain(handler);
                        message.what = 500000;
                        message.obj = videoResponse;
                        message.sendToTarget();
                        ULog.e(LOG_TAG, "Video send failed");
                        return;
                    }

                    SendFileResponse audioSendFileResponse = gson2.fromJson(audioResponse.toJson(), SendFileResponse.class);
                    SendFileResponse videoSendFileResponse = gson2.fromJson(videoResponse.toJson(), SendFileResponse.class);
                    SendFileResponse imageSendFileResponse = gson2.fromJson(imageResponse.toJson(), SendFileResponse.class);

                    LipLiveBean liveBean = new LipLiveBean();
                    // The component supplies the text and both levels at request time, after all
                    // three uploads have finished.
                    liveBean.body.valid_code = livenessComponent.getTextInfo();
                    liveBean.body.living_photo = imageSendFileResponse.filename;
                    liveBean.body.living_voice = audioSendFileResponse.filename;
                    liveBean.body.living_video = videoSendFileResponse.filename;
                    liveBean.body.hack_level = String.valueOf(livenessComponent.getHackLevel());
                    liveBean.body.voice_level = String.valueOf(livenessComponent.getVoiceLevel());
                    String requestJson = gson2.toJson(liveBean);
                    ULog.e(LOG_TAG, "request: " + requestJson);
                    // Posted under 600000 whether the detection succeeded or failed.
                    BaseResponse livingResponse = AuthHttpClient.INSTANCE.livingDetectionByVideo(context, requestJson);
                    ULog.i(LOG_TAG, "response: " + livingResponse);
                    Message message = Message.obtain(handler);
                    message.what = 600000;
                    message.obj = livingResponse;
                    message.sendToTarget();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    // Every exception of the current worker is reported as a connection timeout
                    // under 600000, so the UI leaves the busy state instead of waiting forever.
                    notifyTimeout();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    notifyTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyTimeout();
                }
            }
        });

        thread.start();
    }

    /**
     * Reported through the same 600000 path as a real result, with a CONNECT_TIMEOUT response;
     * not by a worker that a newer start or release has replaced.
     */
    private void notifyTimeout() {
        // Uses thread identity rather than a stamp: cancelTasks and release null the field and
        // startDetect replaces it, so an old worker that is interrupted or hits a cancelled future
        // returns here.
        if (thread != Thread.currentThread()) return;
        Message message = Message.obtain(handler);
        message.what = 600000;
        message.obj = new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT);
        message.sendToTarget();
    }

    private void cancelTasks() {
        try {
            if (audioFuture != null) {
                // cancel(false) lets an upload already running finish but stops one not yet
                // started; a worker waiting on a cancelled future gets a CancellationException,
                // which lands in the catch-all and then in notifyTimeout's check.
                audioFuture.cancel(false);
                audioFuture = null;
            }
            if (videoFuture != null) {
                videoFuture.cancel(false);
                videoFuture = null;
            }
            if (imageFuture != null) {
                imageFuture.cancel(false);
                imageFuture = null;
            }
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels the audio and video uploads and drops the worker reference, so a later error in that
     * worker is not reported by notifyTimeout.
     */
    @Override
    protected void release() {
        super.release();
        if (audioFuture != null) {
            audioFuture.cancel(false);
            audioFuture = null;
        }
        if (videoFuture != null) {
            videoFuture.cancel(false);
            videoFuture = null;
        }
        thread = null;
    }

    @Override
    protected void onComplete(BaseResponse response) {
        super.onComplete(response);
        // Cancels whatever is still pending before passing the response to onSendFileFiled.
        cancelTasks();
        callback.onPrepare(false);
        callback.onSendFileFiled(response);
    }

    @Override
    protected void onProgress(BaseResponse response) {
        // Clears the prepare state and hands the detection reply to onDetectResult.
        super.onProgress(response);
        callback.onPrepare(false);
        callback.onDetectResult(response);
    }

    public interface LivenessCallback {
        void onPrepare(boolean prepare);

        void onDetectResult(BaseResponse response);

        void onSendFileFiled(BaseResponse response);
    }
}
