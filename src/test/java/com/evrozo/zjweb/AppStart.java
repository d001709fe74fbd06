/*
 * Runs one start-up of the app under Robolectric against a local MapApiServer, with MyConfig's API
 * and image URLs pointed at it and the ANDROID_ID fixed. The launcher activity is found from the
 * package's launch intent and built; settle then runs the main looper until the server's request
 * count stops changing, and shot lays the window out at a fixed size, prints its visible view tree
 * and writes a PNG. If the launcher is a TmsfmapActivity, the Csdnmap plugin's launch action is
 * run through Cordova's plugin manager, followed by another settle and screenshot.
 */
package com.evrozo.zjweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cordova.plugin.bakaan.tmsfmap.MyConfig;
import cordova.plugin.bakaan.tmsfmap.TmsfmapActivity;
import mapserver.MapApiServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -Pstart test): Robolectric creates MyApp from the manifest, then the launcher activity is
 * started as Android starts it; what the screen shows is printed and saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // the map API stand-in on a free port, and the device's id (sent as uuid)
        MapApiServer mapServer = new MapApiServer(new File("stubs/data"), 0);
        // Image URLs use the same server under its img/ path.
        MyConfig.apiBaseUrl = mapServer.baseUrl();
        MyConfig.imgBaseUrl = mapServer.baseUrl() + "img/";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The launch intent names whatever activity the manifest marks as launcher, so the test
        // follows manifest changes without edits here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible in order, as a normal launch
        // would.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle(mapServer);
        shot(activity, "target/start.png");
        if (activity instanceof TmsfmapActivity) {
            // the page opens the native map (Csdnmap "launch"), as cordova.js calls it
            java.lang.reflect.Field appView = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
            appView.setAccessible(true);
            ((org.apache.cordova.CordovaWebView) appView.get(activity)).getPluginManager()
                    .exec("Csdnmap", "launch", "start", "[{\"type\":0}]");
            settle(mapServer);
            shot(activity, "target/start-map.png");
        }
        mapServer.stop();
    }

    /** Runs the main thread until the map stand-in has had no new request for a while. */
    private static void settle(MapApiServer server) throws InterruptedException {
        // quiet counts consecutive 50 ms rounds in which the request count did not change; seen
        // starts at -1 so the first round never counts. Five quiet rounds, about 250 ms with no
        // new request, end the loop.
        for (int quiet = 0, seen = -1; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            quiet = server.requests.size() == seen ? quiet + 1 : 0;
            seen = server.requests.size();
        }
    }

    private static void shot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand at exactly 720 by 1280 so the printed tree and the picture
        // have a fixed size whatever the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("screen:");
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof WebView) {
            line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
