/*
 * Listener for a quality check: prepare-state changes, a QualityResponse on success, and
 * BaseResponse failures.
 */
package com.lorritor;

import com.lorritor.module.BaseResponse;
import com.lorritor.module.QualityResponse;

public interface QualityCallback {
    void onPrepare(boolean prepare);
    void onSuccess(QualityResponse t);
    void onFailed(BaseResponse t);
    void onUploadFailed(BaseResponse response);
    void onPrepareQuality();
}
