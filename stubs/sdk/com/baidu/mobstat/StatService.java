// Stand-in for Baidu Mobstat: records the calls (start, page resume/pause, events) in memory, without any network.
package com.baidu.mobstat;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatService {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void start(Context context) {
        calls.add("start " + context.getPackageName());
    }

    public static void onResume(Context context) {
        calls.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        calls.add("onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
        calls.add("onEvent " + eventId + " " + label + " " + acc);
    }
}
