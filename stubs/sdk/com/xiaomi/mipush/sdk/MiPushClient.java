// Stand-in for the Xiaomi push client: registering computes a regId from the app id, the package and the
// device, and delivers the register result to the app's PushMessageReceiver as a broadcast, as MiPush does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = Integer.toHexString((appId + "/" + context.getPackageName() + "/" + device).hashCode()) + "mi";
        // Always SUCCESS, unlike MiPush, whose register result may carry failures.
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER)
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, (long) ErrorCode.SUCCESS)
                .putExtra(PushMessageReceiver.EXTRA_ARGUMENT, regId));
    }
}
