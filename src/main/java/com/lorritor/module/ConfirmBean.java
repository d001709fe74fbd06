package com.lorritor.module;

/**
 * Request of "update_ocr_info": the confirmed name and ID number.
 */
public class ConfirmBean {
    public Body body = new Body();

    public static class Body {
        public String id_name;
        public String id_number;
    }
}
