/*
 * Receives Heytap pass-through messages through processMessage, which calls Pushman.plusBadgeNum
 * for each one. The static click handler takes an Intent and reads its push extra. If there is
 * content, it clears the badge and passes that content through Pushman.toEventMessage to
 * Pushman.onEventCallBack. A null Intent, or a missing or empty extra, leaves the badge and the
 * callback untouched.
 */
package cordova.plugin.bakaan.pushman.oppo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

import cordova.plugin.bakaan.pushman.Pushman;

/**
 * oppo推送：透传消息由本服务接收（角标加一）；通知栏点击时 oppo 把消息内容放在启动 Intent 的 extras 里（键 pushMsg）
 */
public class TmsfOppoPushService extends DataMessageCallbackService {
    private static final String TAG = "TmsfOppoPush";
    public static final String EXTRA_PUSH_MSG = "pushMsg";

    @Override
    public void processMessage(Context context, DataMessage message) {
        Log.i(TAG, "透传消息:" + message.getContent());
        Pushman.plusBadgeNum();
    }

    public static void onNotificationMessageClicked(Context context, Intent intent) {
        String pushMsg = intent == null ? null : intent.getStringExtra(EXTRA_PUSH_MSG);
        // 没有推送内容的 Intent（普通启动、深度链接）不处理
        if (TextUtils.isEmpty(pushMsg)) {
            return;
        }
        Pushman.clearbadgenumber();
        Pushman.onEventCallBack(Pushman.toEventMessage(pushMsg));
    }
}
