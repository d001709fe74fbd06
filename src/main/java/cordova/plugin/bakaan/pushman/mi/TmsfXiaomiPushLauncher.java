/*
 * Registers with the MiPush SDK through init and then acts as its message receiver. A successful
 * register result stores the first command argument in the static Pushman.pushtoken and sets
 * Pushman.pushtype to Xiaomi. Pass-through messages call Pushman.plusBadgeNum, and a notification
 * click clears the badge before passing the content through Pushman.toEventMessage to
 * Pushman.onEventCallBack. The other vendor launchers write the same static fields, so whichever
 * reports success last overwrites them.
 */
package cordova.plugin.bakaan.pushman.mi;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import cordova.plugin.bakaan.pushman.Pushman;

/**
 * 小米推送：注册，并作为 MiPush 的消息接收器保存 token、处理透传消息和通知栏点击
 */
public class TmsfXiaomiPushLauncher extends PushMessageReceiver {
    private static final String TAG = "TmsfXiaomiPush";
    public static final String APP_ID = "2882303761517000000";
    public static final String APP_KEY = "5451700000000";

    public static void init(Context context) {
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.i(TAG, "register result:" + message.getResultCode());
        // The token is read with get(0), so the empty-list check stops a success result that
        // carries no arguments from throwing.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())
                && message.getResultCode() == ErrorCode.SUCCESS && !message.getCommandArguments().isEmpty()) {
            Pushman.pushtoken = message.getCommandArguments().get(0);
            Pushman.pushtype = Pushman.PUSHTYPE_XIAOMI;
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.i(TAG, "透传消息:" + message.getContent());
        Pushman.plusBadgeNum();
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Pushman.clearbadgenumber();
        Pushman.onEventCallBack(Pushman.toEventMessage(message.getContent()));
    }
}
