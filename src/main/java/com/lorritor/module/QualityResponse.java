package com.lorritor.module;

/**
 * Answer of "idcard_quality".
 */
public class QualityResponse extends BaseResponse {
}
