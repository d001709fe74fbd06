/*
 * Writes an error message to ULog under the fixed tag DebugLog.
 */
package com.lorritor.util;

public class DebugLog {

    public static void e(String msg) {
        ULog.e("DebugLog", msg);
    }
}
