package cordova.plugin.bakaan.tmsfmap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.nets.RetrofitUtils;

import org.robolectric.RuntimeEnvironment;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import mapserver.MapApiServer;

/** Starts the map screen against the map API stand-in and plays the user's part on the map. */
class MapTestSupport {
    /**
     * Created on first use and shared by every later test in the same JVM.
     */
    static MapApiServer server;

    static void useServer() throws Exception {
        if (server == null) {
            server = new MapApiServer(new File("stubs/data"), 0);
        }
        // Points the app's API and image URLs at this server.
        MyConfig.apiBaseUrl = server.baseUrl();
        MyConfig.imgBaseUrl = server.baseUrl() + "img/";
        server.requests.clear();
        // the device's id, sent as uuid
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // markers are added on the main thread: the map waits for nothing on the io scheduler
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> new TestScheduler());
        // one call at a time, so that answers arrive in the order the map asked (a later view's answer last)
        RetrofitUtils.createApi(MyApi.class);
        // createApi must run first for the private static field "retrofit" to be set. Renaming
        // that field breaks this read.
        retrofit2.Retrofit retrofit = org.robolectric.util.ReflectionHelpers.getStaticField(RetrofitUtils.class, "retrofit");
        ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher().setMaxRequests(1);
    }

    /**
     * setup() runs create, start and resume before the queued work is settled.
     */
    static TmsfmapActivity start() {
        TmsfmapActivity activity = Robolectric.buildActivity(TmsfmapActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * appView is a private field of CordovaActivity. A rename there turns into an AssertionError.
     */
    static CordovaWebView appView(CordovaActivity activity) {
        try {
            java.lang.reflect.Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The page opens the map on a tab, as cordova.js calls the plug-in. */
    static void launchFromPage(TmsfmapActivity activity, int type) {
        // Arguments are service, action, callback id ("cb" plus the type) and the JSON argument
        // array.
        appView(activity).getPluginManager().exec("Csdnmap", "launch", "cb" + type, "[{\"type\":" + type + "}]");
        settle();
    }

    /** Runs the main thread until the server has had no new request for a while and nothing is left to run. */
    static void settle() {
        // A round lasts about 40 ms. Four quiet rounds in a row (about 160 ms) end the wait. After
        // 10 s it returns without failing.
        int quiet = 0, seen = -1;
        long end = System.currentTimeMillis() + 10000;
        while (quiet < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            int now = server.requests.size();
            // seen starts at -1, so the first round never counts as quiet.
            quiet = now == seen && shadowOf(Looper.getMainLooper()).isIdle() && callsInFlight() == 0 ? quiet + 1 : 0;
            seen = now;
        }
    }

    /** Calls the app's HTTP client has not finished yet (a loaded machine may be slow to send them). */
    static int callsInFlight() {
        retrofit2.Retrofit retrofit = org.robolectric.util.ReflectionHelpers.getStaticField(RetrofitUtils.class, "retrofit");
        // Null until an API has been created; nothing can be in flight then.
        if (retrofit == null) {
            return 0;
        }
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount();
    }

    /**
     * Unlike settle, this fails with "timed out" once 10 s have passed.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static BaiduMap map(TmsfmapActivity activity) {
        return ((MapView) activity.findViewById(R.id.mapView)).getMap();
    }

    /** Moves the map as a pinch or a drag would end, and waits for the layer the move loads. */
    static void moveTo(TmsfmapActivity activity, double lat, double lng, float zoom) {
        map(activity).animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(zoom).build()));
        settle();
    }

    static List<Marker> markers(TmsfmapActivity activity, String type) {
        List<Marker> found = new ArrayList<>();
        // Whole-globe bounds. Markers without extras, such as the location anchor, are never
        // counted.
        for (Marker marker : map(activity).getMarkersInBounds(new LatLngBounds(new LatLng(90, 180), new LatLng(-90, -180)))) {
            if (marker.getExtraInfo() != null && type.equals(marker.getExtraInfo().getString("type"))) {
                found.add(marker);
            }
        }
        return found;
    }

    /** A finger tap on the marker's icon. */
    static void tap(TmsfmapActivity activity, Marker marker) {
        View mapView = activity.findViewById(R.id.mapView);
        Point p = map(activity).getProjection().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        // Taps 2 px above the marker's point so the touch lands on its icon rather than on the
        // edge under it.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
        settle();
    }

    /** Opens the drawer, taps the options with these labels and confirms. */
    static void chooseFilters(TmsfmapActivity activity, String... labels) {
        activity.findViewById(R.id.flFilter).performClick();
        settle();
        for (String label : labels) {
            View option = find(activity.findViewById(R.id.llScreenParent), label);
            assertTrue("no option " + label, option != null);
            option.performClick();
            settle();
        }
        activity.findViewById(R.id.btnConfirm).performClick();
        settle();
    }

    static View find(View view, String text) {
        // The whole text must match. The first match in depth-first order is returned, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The last request the app made to the given API, with its parameters. */
    static String lastRequest(String api) {
        String last = null;
        for (String request : server.requests) {
            // The trailing space keeps one API name from matching a longer name that starts with
            // it.
            if (request.startsWith(api + " ")) last = request;
        }
        return last;
    }
}
