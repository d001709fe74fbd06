// Stand-in for the OPPO (HeyTap) push manager: registering computes a registerID from the app key, the package
// and the device and answers on the main thread, as the OPPO service does.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    private static boolean initialized;

    public static void init(Context context, boolean debug) {
        initialized = true;
    }

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        final int code = initialized ? 0 : -1;
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String registerId = code == 0
                ? Integer.toHexString((appKey + "/" + context.getPackageName() + "/" + device).hashCode()) + "oppo" : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(code, registerId);
            }
        });
    }
}
