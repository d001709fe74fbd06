package com.lorritor.module;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer: the status fields every API returns, plus the raw JSON text for the fields each
 * caller reads itself. Local failures are made from a ResponseError.
 */
public class BaseResponse {

    /**
     * Failures found on the device. setError copies the code and, unless a caller gives other
     * text, the default message.
     */
    public enum ResponseError {
        CONNECT_TIMEOUT("900002", "网络连接失败，请检查网络"),
        PARAM_INVALID("900001", "参数错误"),
        AUTHORITY_FAILD("900003", "相机权限获取失败"),
        LIVE_TIME_OUT("900004", "活体检测超时"),
        LIVE_FACE_OUT("900005", "活体检测中人脸丢失"),
        LIVE_OVER_TIMES("900006", "活体检测失败次数过多");

        final String code;
        final String message;

        ResponseError(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public String success;
    public String message;
    public String errorcode;
    public String session_id;

    /**
     * transient keeps it out of Gson and Java serialization. It is set only when the server's text
     * parsed as JSON.
     */
    private transient String raw;

    public BaseResponse() {
    }

    /**
     * Reads the status fields of a server answer. Empty or unreadable text (a failed HTTP status or
     * an unreadable payload) counts as a network failure.
     */
    public BaseResponse(String rawJson) {
        try {
            JSONObject object = new JSONObject(rawJson);
            raw = rawJson;
            // String.valueOf turns a boolean or a string success into text. Null means the answer
            // had no such field, so isSuccess falls back to errorcode.
            success = object.has("success") ? String.valueOf(object.opt("success")) : null;
            errorcode = object.optString("errorcode", "");
            message = object.optString("message", "");
            session_id = object.has("session_id") ? object.optString("session_id") : null;
        } catch (JSONException e) {
            // raw stays null here, so toJson gives only the status fields.
            setError(ResponseError.CONNECT_TIMEOUT, null);
        }
    }

    public BaseResponse(ResponseError error) {
        setError(error, null);
    }

    public BaseResponse(String errorcode, String message, String success) {
        this.errorcode = errorcode;
        this.message = message;
        this.success = success;
    }

    public static BaseResponse createResponse(ResponseError error, String message) {
        BaseResponse response = new BaseResponse();
        response.setError(error, message);
        return response;
    }

    private void setError(ResponseError error, String text) {
        success = "false";
        errorcode = error.code;
        // A caller's text replaces the default message; null keeps the default.
        message = text == null ? error.message : text;
    }

    public boolean isSuccess() {
        // An explicit success field always wins. For example, success "false" with errorcode
        // "000000" is a failure. Only without that field does "000000" mean success.
        if (success != null) {
            return "true".equalsIgnoreCase(success);
        }
        return "000000".equals(errorcode);
    }

    public String getRet_code() {
        return errorcode;
    }

    public String getRet_msg() {
        return message;
    }

    /**
     * The server's whole answer, or the status fields when there is none.
     */
    public String toJson() {
        // The raw text keeps every field the server sent, which rebuilding from the status fields
        // would drop.
        if (raw != null) {
            return raw;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("success", success);
            object.put("errorcode", errorcode);
            object.put("message", message);
            // With org.json, putting a null value removes the key, so null fields are left out of
            // the text.
            object.put("session_id", session_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
