// Stand-in for the GrowingIO SDK configuration: keeps the settings the app gives.
package com.growingio.android.sdk.collection;

public class Configuration {
    String channel;
    boolean rnMode;
    boolean debugMode;

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration setRnMode(boolean rnMode) {
        this.rnMode = rnMode;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }
}
