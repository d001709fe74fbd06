package cordova.plugin.bakaan.csdnmap;

import android.app.Activity;

import cordova.plugin.bakaan.tmsfmap.TmsfmapActivity;
import cordova.plugin.bakaan.tmsfmap.inf.OnH5BroadcastCallBack;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;

/**
 * Cordova plugin joining the H5 page and the native map of TmsfmapActivity. The page's actions
 * ("launch" with [{"type":n}], "close") go to the registered OnH5BroadcastCallBack; "launch" also
 * shows the map. Map events go back to the page as calls on the JS global csdnmap.
 */
public class Csdnmap extends CordovaPlugin {
    private static final String TAG = "Csdnmap";

    /**
     * Static so the static callbacks can reach the page. Each initialize replaces them, so the
     * last plugin instance wins.
     */
    private static CordovaWebView mwebView;
    private static Activity cordovaActivity;
    private static OnH5BroadcastCallBack onH5BroadcastCallBack;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        cordovaActivity = cordova.getActivity();
        mwebView = webView;
    }

    /**
     * The map screen registers here; a later registration replaces the earlier one.
     */
    public static void addOnH5BroadcastCallBack(OnH5BroadcastCallBack callBack) {
        onH5BroadcastCallBack = callBack;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Returning false tells Cordova the action is unknown, and the page gets an error
        // callback.
        if (!"launch".equals(action) && !"close".equals(action)) {
            return false;
        }
        // The map is shown only when the hosting activity is a TmsfmapActivity; otherwise only the
        // callback runs.
        if ("launch".equals(action) && cordova.getActivity() instanceof TmsfmapActivity) {
            ((TmsfmapActivity) cordova.getActivity()).showMap();
        }
        // With no callback registered, the action is dropped but success is still sent.
        if (onH5BroadcastCallBack != null) {
            onH5BroadcastCallBack.callBack(action, args);
        }
        // Success is sent at once; the page does not wait for the action to be handled.
        callbackContext.success();
        return true;
    }

    public static void markerPropertyClickCallBack(String json) {
        // The json is put into the script as it is, so it must be valid JavaScript, e.g.
        // markerPropertyClickCallBack({"id":1}).
        send("markerPropertyClickCallBack(" + json + ")");
    }

    public static void markerCommunityClickCallBack(String json) {
        send("markerCommunityClickCallBack(" + json + ")");
    }

    public static void markerRentClickCallBack(String json) {
        send("markerRentClickCallBack(" + json + ")");
    }

    public static void closeCallBack() {
        send("closeCallBack()");
    }

    /**
     * Runs on the UI thread because the WebView must be driven from there.
     */
    private static void send(final String call) {
        // Events sent before initialize are dropped with a warning.
        if (cordovaActivity == null || mwebView == null) {
            LOG.w(TAG, "no page for csdnmap." + call);
            return;
        }
        // The runnable uses the WebView present at send time, even if initialize replaces it
        // before the runnable runs.
        final CordovaWebView webView = mwebView;
        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page must define the global csdnmap with these functions; otherwise the call
                // fails inside the page's JavaScript.
                webView.loadUrl("javascript:csdnmap." + call);
            }
        });
    }
}
