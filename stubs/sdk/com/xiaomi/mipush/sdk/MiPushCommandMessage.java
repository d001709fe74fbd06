// Stand-in for the Xiaomi push command result handed to the receiver.
package com.xiaomi.mipush.sdk;

import java.util.Collections;
import java.util.List;

/**
 * Keeps only the command, the result code and at most one argument, unlike the fuller MiPush
 * class.
 */
public class MiPushCommandMessage {
    private final String command;
    private final long resultCode;
    private final List<String> commandArguments;

    MiPushCommandMessage(String command, long resultCode, String argument) {
        this.command = command;
        this.resultCode = resultCode;
        this.commandArguments = argument == null ? Collections.<String>emptyList() : Collections.singletonList(argument);
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
