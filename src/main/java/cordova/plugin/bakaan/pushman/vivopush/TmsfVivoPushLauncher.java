/*
 * Initialises the vivo push client and turns push on. When the listener reports state 0, it copies
 * the client's register ID into Pushman.pushtoken and sets Pushman.pushtype to VIVO. As the SDK's
 * message receiver, each transmission message calls Pushman.plusBadgeNum. A notification click
 * clears the badge and passes the message's skip content through Pushman.toEventMessage to
 * Pushman.onEventCallBack.
 */
package cordova.plugin.bakaan.pushman.vivopush;

import android.content.Context;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import cordova.plugin.bakaan.pushman.Pushman;

/**
 * vivo推送：初始化并打开推送，成功后保存 regId；作为 vivo 的消息接收器处理透传消息和通知栏点击
 */
public class TmsfVivoPushLauncher extends OpenClientPushMessageReceiver {
    private static final String TAG = "TmsfVivoPush";

    public static void init(Context context) {
        // The client is declared final so the anonymous listener can capture it and read its
        // register ID once the state changes.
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

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        Log.i(TAG, "透传消息:" + message.getMessage());
        Pushman.plusBadgeNum();
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        Pushman.clearbadgenumber();
        Pushman.onEventCallBack(Pushman.toEventMessage(message.getSkipContent()));
    }
}
