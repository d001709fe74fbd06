package com.lorritor.api;

import org.json.JSONObject;

/**
 * Receives each step's result: the op type, the result JSON text and the same as an object.
 */
public interface OnResultCallListener {
    /**
     * object holds the same content as result, already parsed.
     */
    void onResultCall(int op_type, String result, JSONObject object);
}
