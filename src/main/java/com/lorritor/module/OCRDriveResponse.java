package com.lorritor.module;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of "driving_licence_ocr" and "vehicle_licence_ocr": the recognised fields of the front
 * and of the back side.
 */
public class OCRDriveResponse extends BaseResponse {
    @SerializedName("front")
    public JsonObject fontResponse;
    @SerializedName("back")
    public JsonObject backResponse;
}
