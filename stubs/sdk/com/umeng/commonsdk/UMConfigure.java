// Stand-in for the Umeng common SDK: analytics initialisation, recorded without any network.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static int deviceType;
    public static int initCount;

    public static void init(Context context, int deviceType, String pushSecret) {
        UMConfigure.deviceType = deviceType;
        initCount++;
    }
}
