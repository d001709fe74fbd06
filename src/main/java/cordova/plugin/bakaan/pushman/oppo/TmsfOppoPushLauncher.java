/*
 * Initialises the Heytap push SDK and registers with the app key and secret. The callback stores
 * the returned register ID in the shared Pushman.pushtoken and sets Pushman.pushtype to OPPO, but
 * only when the response code is 0. Any other code is logged and leaves the earlier token in
 * place.
 */
package cordova.plugin.bakaan.pushman.oppo;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import cordova.plugin.bakaan.pushman.Pushman;

/**
 * oppo推送：初始化并注册，注册成功后保存 token
 */
public class TmsfOppoPushLauncher {
    private static final String TAG = "TmsfOppoPush";
    public static final String APP_KEY = "oppo_app_key";
    public static final String APP_SECRET = "oppo_app_secret";

    public static void init(Context context) {
        HeytapPushManager.init(context, false);
        HeytapPushManager.register(context, APP_KEY, APP_SECRET, new ICallBackResultService() {
            @Override
            public void onRegister(int responseCode, String registerID) {
                Log.i(TAG, "register result:" + responseCode);
                if (responseCode == 0) {
                    Pushman.pushtoken = registerID;
                    Pushman.pushtype = Pushman.PUSHTYPE_OPPO;
                }
            }
        });
    }
}
