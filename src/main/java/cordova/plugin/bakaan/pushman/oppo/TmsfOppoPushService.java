package cordova.plugin.bakaan.pushman.oppo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cordova.plugin.bakaan.pushman.Pushman;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * oppo通知栏点击：oppo 把消息的自定义内容放在启动 Intent 的 extras 里（键 pushMsg）
 */
public class TmsfOppoPushService {
    public static final String EXTRA_PUSH_MSG = "pushMsg";

    public static void onNotificationMessageClicked(Context context, Intent intent) {
        String pushMsg = intent == null ? null : intent.getStringExtra(EXTRA_PUSH_MSG);
        // 没有推送内容的 Intent（普通启动、深度链接）不处理
        if (TextUtils.isEmpty(pushMsg)) {
            return;
        }
        String message;
        try {
            Object json = new JSONTokener(pushMsg).nextValue();
            if (json instanceof JSONArray) {
                json = ((JSONArray) json).get(0);
            }
            message = json instanceof JSONObject ? json.toString() : JSONObject.quote(pushMsg);
        } catch (Exception e) {
            message = JSONObject.quote(pushMsg);
        }
        Pushman.clearbadgenumber();
        Pushman.onEventCallBack(message);
    }
}
