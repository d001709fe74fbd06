// Stand-in for the Huawei HMS agent. init records the application; connect answers at once; a token request
// on a device with HMS Core (package com.huawei.hwid) computes a token from the app and the device and hands
// it to the app's HMS push receivers as a REGISTRATION broadcast, the way HMS Core delivers it.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

public final class HMSAgent {
    public static final int AGENT_SUCCESS = 0;
    public static final int AGENT_NOT_CONNECTED = -1005;

    private static Application application;

    public static boolean init(Application app) {
        application = app;
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(hasCore(activity) ? AGENT_SUCCESS : AGENT_NOT_CONNECTED);
    }

    static boolean hasCore(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.huawei.hwid", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static final class Push {
        public static void getToken(GetTokenHandler handler) {
            Application app = application;
            if (app == null || !hasCore(app)) {
                handler.onResult(AGENT_NOT_CONNECTED);
                return;
            }
            String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = Integer.toHexString((app.getPackageName() + "/" + device).hashCode()) + "hms";
            app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(app.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token).putExtra("belongId", "1"));
            handler.onResult(AGENT_SUCCESS);
        }
    }
}
