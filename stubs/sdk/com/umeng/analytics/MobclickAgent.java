// Stand-in for Umeng analytics: records which page is resumed, without any network.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static String resumedPage;

    public static void onResume(Context context) {
        resumedPage = context.getClass().getName();
    }

    public static void onPause(Context context) {
        resumedPage = null;
    }
}
