// Stand-in for GrowingIO analytics: keeps the configuration it was started with, without any network.
package com.growingio.android.sdk.collection;

import android.app.Application;

public class GrowingIO {
    private static GrowingIO instance;

    private final Configuration configuration;

    private GrowingIO(Configuration configuration) {
        this.configuration = configuration;
    }

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        instance = new GrowingIO(configuration);
        return instance;
    }

    public static GrowingIO getInstance() {
        return instance;
    }

    public String getChannel() {
        return configuration.channel;
    }
}
