/*
 * Pre and post hooks that LivingUploadPresenter calls around its three AsyncTasks on the main
 * thread.
 */
package com.lorritor;

import com.lorritor.module.BaseResponse;

public interface LivingCallback {

    void onPostLipDetect(BaseResponse response);

    void onPostSendAudio(BaseResponse response);

    void onPostSendBestLiving(BaseResponse response);

    void onPreLipDetect();

    void onPreSendAudio();

    void onPreSendBestLiving();
}
