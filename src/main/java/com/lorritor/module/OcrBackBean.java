/*
 * ID card back upload: the cropped and original photos, the local failure count as an int, and the
 * extra info and time spent as strings.
 */
package com.lorritor.module;

/**
 * Request of "idcard_back_photo_ocr".
 */
public class OcrBackBean {
    public Body body = new Body();

    public static class Body {
        public int sdk_fail_times;
        public String idcard_back_photo;
        public String idcard_back_original_photo;
        public String extension_info;
        public String sdk_expend_time;
    }
}
