/*
 * Test helpers for the push plug-in, built on Robolectric. startShell launches the main activity
 * with badge support switched on and drains the main looper. exec hands an action and its raw JSON
 * arguments to the plug-in registered as "Pushman" and returns every result it sent back.
 * awaitPage polls a web view for a new javascript: URL. LauncherBadge is a content provider
 * registered under the launcher settings authority: it records the extras of the last change_badge
 * call, or throws when refuse is set, so tests can read what reached the launcher.
 */
package cordova.plugin.bakaan.pushman;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.evrozo.zjweb.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Starts the shell as the app does, plays the page's part, and plays a Huawei launcher's badge provider. */
class PushTestSupport {
    static MainActivity startShell() {
        // This is set before the activity is built so the plug-in starts out making launcher badge
        // calls. The flag is static, and a test whose launcher refused leaves it false.
        Pushman.mIsSupportedBade = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever the activity posted to the main thread during setup, so callers get a
        // settled activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static CordovaWebViewImpl appView(MainActivity activity) {
        // The field is matched by its name as a string, so renaming appView in the activity breaks
        // this helper.
        return ReflectionHelpers.getField(activity, "appView");
    }

    /** Calls the plug-in the way cordova.js does and returns what it sent back. */
    static List<PluginResult> exec(MainActivity activity, String action, String rawArgs) {
        final List<PluginResult> results = new ArrayList<>();
        CordovaWebViewImpl appView = appView(activity);
        // Overriding sendPluginResult keeps results in the list instead of sending them to the web
        // view. Cordova's success and error helpers route through this method too.
        CallbackContext callback = new CallbackContext("Pushman1", appView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
        try {
            // execute returns false for an action the plug-in does not handle. That case becomes
            // an INVALID_ACTION result, so a test always finds a result to inspect.
            if (!appView.getPluginManager().getPlugin("Pushman").execute(action, rawArgs, callback)) {
                results.add(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (Exception e) {
            // Checked exceptions from execute, such as a JSONException on malformed arguments, are
            // rethrown unchecked so the test fails at the call.
            throw new RuntimeException(e);
        }
        return results;
    }

    /** Waits for the page to be sent a javascript: URL and returns it. */
    static String awaitPage(WebView webView, String previous) throws InterruptedException {
        // Makes up to 200 attempts with 20 ms sleeps, about four seconds, and drains the main
        // looper on each one. This lets work posted from other threads load its URL.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(webView).getLastLoadedUrl();
            // A URL equal to previous was already seen before this wait, so it is skipped. Passing
            // null accepts the first javascript: URL.
            if (url != null && url.startsWith("javascript:") && !url.equals(previous)) {
                return url;
            }
            Thread.sleep(20);
        }
        // On timeout this returns whatever was loaded last, which may be null or the previous URL,
        // and leaves the failure to the caller's assertion.
        return shadowOf(webView).getLastLoadedUrl();
    }

    static LauncherBadge installLauncher() {
        // Registers the provider under the authority the badge code calls, and returns the
        // instance so a test can read last or set refuse.
        return Robolectric.buildContentProvider(LauncherBadge.class).create("com.huawei.android.launcher.settings").get();
    }

    /** The launcher's badge provider: keeps what the app last asked for; on a launcher without badges it refuses. */
    public static class LauncherBadge extends ContentProvider {
        /**
         * Extras of the most recent change_badge call; null until one arrives.
         */
        Bundle last;
        /**
         * When true, every call throws IllegalArgumentException, so the app sees the method as
         * unknown.
         */
        boolean refuse;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (refuse) {
                throw new IllegalArgumentException("Unknown method " + method);
            }
            // Other methods are accepted and ignored; only change_badge updates last.
            if ("change_badge".equals(method)) {
                last = extras;
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
