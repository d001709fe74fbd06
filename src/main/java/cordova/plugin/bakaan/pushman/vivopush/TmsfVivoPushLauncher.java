package cordova.plugin.bakaan.pushman.vivopush;

import android.content.Context;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import cordova.plugin.bakaan.pushman.Pushman;

/**
 * vivo推送：初始化并打开推送，成功后保存 regId
 */
public class TmsfVivoPushLauncher {
    private static final String TAG = "TmsfVivoPush";

    public static void init(Context context) {
        final PushClient client = PushClient.getInstance(context);
        client.initialize();
        client.turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                Log.i(TAG, "turn on push state:" + state);
                if (state == 0) {
                    Pushman.pushtoken = client.getRegId();
                    Pushman.pushtype = Pushman.PUSHTYPE_VIVO;
                }
            }
        });
    }
}
