/*
 * Like the back request, plus the portrait crop and a hide_sensitive flag sent as a string; the
 * failure count is the only int field.
 */
package com.lorritor.module;

/**
 * Request of "idcard_front_photo_ocr".
 */
public class OcrFrontBean {
    public Body body = new Body();

    public static class Body {
        public int sdk_fail_times;
        public String idcard_front_photo;
        public String idcard_portrait_photo;
        public String idcard_front_original_photo;
        public String hide_sensitive;
        public String extension_info;
        public String sdk_expend_time;
    }
}
