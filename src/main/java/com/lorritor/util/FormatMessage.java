package com.lorritor.util;

import com.lorritor.module.BaseResponse;

/**
 * Builds the "code:message" tip the screens show for a failed request.
 */
public class FormatMessage {

    private static final FormatMessage INSTANCE = new FormatMessage();

    public static FormatMessage getInstance() {
        return INSTANCE;
    }

    public String formatMessage(String code, String defaultMsg) {
        // A null part prints as "null", for example "null:message".
        return code + ":" + defaultMsg;
    }

    public String formatMessage(BaseResponse response) {
        return formatMessage(response.getRet_code(), response.getRet_msg());
    }
}
