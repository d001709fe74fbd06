/*
 * Groups a header and a growing list of entries for one upload. Both are created with the object
 * and handed out by their getters, so callers fill them in place rather than replacing them. The
 * header's identity fields are captured when the header is built, and stage and upload_time are
 * filled in later by setters.
 */
package com.lorritor.module;

import com.google.gson.JsonObject;
import com.lorritor.api.AuthBuilder;
import com.lorritor.util.Constants;
import com.lorritor.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One post to the log service: who and which stage in the header, the entries in the body.
 */
public class LogBean {

    private Header header = new Header();
    private List<BodyBean> body = new ArrayList<>();

    public Header getHeader() {
        return header;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public static class Header {
        /**
         * Each of these five fields reads its source once, when the Header is created. A later
         * change to the AuthBuilder statics, such as the session id that SuperActivity.optionBack
         * stores, does not reach an existing header.
         */
        private String device_id = DeviceUtil.INSTANCE.getDeviceId();
        private String pub_key = AuthBuilder.PUB_KEY;
        private String partner_order_id = AuthBuilder.PARTNER_ORDER_NUMBER;
        private String session_id = AuthBuilder.PACKAGE_SESSION_ID;
        private String sdk_version = Constants.VER_SDK;
        private String stage;
        private long upload_time;

        public String getDevice_id() {
            return device_id;
        }

        public void setUpload_time(long upload_time) {
            this.upload_time = upload_time;
        }

        public String getStage() {
            return stage;
        }

        public void setStage(String stage) {
            this.stage = stage;
        }
    }

    public static class BodyBean {
        private long log_time;
        private String action;
        private int log_level;
        /**
         * Free-form Gson payload of the entry; it stays null until setLog_content is called.
         */
        private JsonObject log_content;

        public BodyBean() {
        }

        public void setLog_time(long log_time) {
            this.log_time = log_time;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        public void setLog_level(int log_level) {
            this.log_level = log_level;
        }

        public void setLog_content(JsonObject log_content) {
            this.log_content = log_content;
        }
    }
}
