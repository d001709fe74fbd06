// Stand-in for the Xiaomi push receiver base class: turns the MiPush broadcast into the register callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RESULT_CODE = "resultCode";
    static final String EXTRA_ARGUMENT = "argument";

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            onReceiveRegisterResult(context, new MiPushCommandMessage(command,
                    intent.getLongExtra(EXTRA_RESULT_CODE, -1), intent.getStringExtra(EXTRA_ARGUMENT)));
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
