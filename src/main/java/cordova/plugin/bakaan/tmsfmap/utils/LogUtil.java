/*
 * Writes to the Android log under one fixed tag, and every method is gated by the public isLog
 * flag, which callers may switch off at runtime.
 */
package cordova.plugin.bakaan.tmsfmap.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LOG_THA";
    public static Boolean isLog =true;


    /**
     * 输出info
     */
    public static void I(String str) {
        if (isLog)
            Log.i(TAG, str);
    }

    /**
     * 输出error
     */
    public static void E(String str) {
        if (isLog)
            Log.e(TAG, str);
    }

    /**
     * 输出大量日志,按4000字符分段输出
     */
    public static void BIGLOG(String str) {
        if (!isLog) {
            return;
        }
        if (str.length() > 4000) {
            // Example: a 9000-character string is written as three entries covering characters
            // 0–3999, 4000–7999 and 8000–8999, with the last chunk taking the remainder.
            for (int i = 0; i <= str.length() / 4000; i++) {
                if ((i + 1) * 4000 >= str.length()) {
                    Log.e(TAG, str.substring(i * 4000));
                } else {
                    Log.e(TAG, str.substring(i * 4000, (i + 1) * 4000));
                }
            }
        } else {
            Log.e(TAG, str);
        }
    }
}
