/*
 * Receives Huawei push callbacks and feeds their results into Pushman's static state. onToken
 * stores the token for the page's taketoken action. A pass-through message bumps the launcher
 * badge and is decoded only for logging. A notification event clears the badge, cancels an opened
 * notification, turns its pushMsg payload into a JavaScript argument and hands it to
 * Pushman.onEventCallBack.
 */
package cordova.plugin.bakaan.pushman.hms;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

import cordova.plugin.bakaan.pushman.Pushman;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TmsfHuaweiPushReceiver extends PushReceiver {
    private static Context mContext;
    private final String TAG = TmsfHuaweiPushReceiver.class.getSimpleName();


    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        Log.i(TAG,"belongId:"+belongId);
        Log.i(TAG,"Token:"+token);
        // These are what taketoken reports to the page; until this runs both stay null.
        Pushman.pushtoken=token;
        Pushman.pushtype=Pushman.PUSHTYPE_HUAWEI;
    }


    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        String content = "";
        LOG.d("--------------","123");
        // The badge is incremented before the payload is decoded, so even an undecodable message
        // counts.
        Pushman.plusBadgeNum();
        try {
            content = new String(msg, "UTF-8");
            Log.i(TAG, "收到PUSH透传消息,消息内容为:" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 通知栏消息点击或删除
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Pushman.clearbadgenumber();
        Log.d("threadid", "threadid(receiver)==========>>>>>>>>>" + Thread.currentThread().getId());
        Log.i(TAG, "收到通知栏消息点击事件,event:"+event);
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // Only opened or button-clicked notifications are cancelled; 0 is the default when the
            // id is absent, and nothing is cancelled then.
            int notifyId = extras.getInt("pushNotifyId", 0);
            Log.i(TAG, "收到通知栏消息点击事件,notifyId:"+notifyId);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        String message = extras.getString("pushMsg");
        Object jsonobj=null;
        try {
            // A missing pushMsg or invalid JSON ends in the catch and leaves jsonobj null.
            jsonobj = new JSONTokener(message).nextValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset so that anything but an object or a non-empty array, including a bare string or
        // number, is forwarded as an empty message.
        message="";
        if (jsonobj instanceof JSONObject) {
            message = jsonobj.toString();   // 依旧是JsonObject
        } else if (jsonobj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) jsonobj;
            try {
                // Same rule as Pushman.toEventMessage: ["hi"] gives the quoted "hi", [{"a":1}]
                // gives {"a":1}; an empty array throws here and leaves the message empty.
                Object first = jsonArray.get(0);
                message = first instanceof String ? JSONObject.quote((String) first) : first.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "收到通知栏消息点击事件,message:"+extras.getString("pushMsg"));
        Log.i(TAG, "收到通知栏消息点击事件,message:"+message);
        Pushman.onEventCallBack(message );
        super.onEvent(context, event, extras);
    }
}
