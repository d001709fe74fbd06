/*
 * Small static helpers for the tmsfmap plugin: read the device's ANDROID_ID, tell whether an
 * Activity can still be used, and resolve a color resource.
 */
package cordova.plugin.bakaan.tmsfmap.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.evrozo.zjweb.MyApp;

public class AppUtils {
    /**
     * 设备的 ANDROID_ID，作为请求的 uuid
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Activity 存在且没有在结束或已销毁
     */
    public static boolean isActivityExist(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Resolves the color against the context MyApp.getContext() returns, so callers need no
     * Context of their own.
     */
    public static int getColor(int resId) {
        return ContextCompat.getColor(MyApp.getContext(), resId);
    }
}
