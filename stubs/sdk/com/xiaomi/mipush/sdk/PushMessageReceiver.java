// Stand-in for the Xiaomi push receiver base class: turns the MiPush broadcasts (register result, pass-through
// message, notification click) into the callbacks the app overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dispatches straight from the broadcast extras: a register result reaches only
 * onReceiveRegisterResult, not onCommandResult as well as in MiPush, and a notification's arrival
 * has no callback here.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE_TYPE = "messageType";
    public static final String EXTRA_CONTENT = "content";
    public static final String TYPE_PASS_THROUGH = "passThrough";
    public static final String TYPE_CLICK = "click";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RESULT_CODE = "resultCode";
    static final String EXTRA_ARGUMENT = "argument";

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            onReceiveRegisterResult(context, new MiPushCommandMessage(command,
                    intent.getLongExtra(EXTRA_RESULT_CODE, -1), intent.getStringExtra(EXTRA_ARGUMENT)));
        } else if (TYPE_PASS_THROUGH.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
            onReceivePassThroughMessage(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
        } else if (TYPE_CLICK.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
            onNotificationMessageClicked(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
