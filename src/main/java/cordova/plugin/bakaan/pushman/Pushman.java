/*
 * Connects push delivery to a Cordova page. The page can fetch the push token and set or clear the
 * launcher badge, and tapped notifications are forwarded into the page as JavaScript calls. State
 * lives in static fields so the push receiver, which holds no plugin reference, can reach it. A
 * tapped notification can only be delivered after initialize has run, so onEventCallBack waits for
 * it on a background thread. Badge counts go through the Huawei launcher's content provider and
 * are mirrored in SharedPreferences, so plusBadgeNum can increment from the last value shown.
 */
package cordova.plugin.bakaan.pushman;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.evrozo.zjweb.MyApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Pushman extends CordovaPlugin {
    public static final String PUSHTYPE_HUAWEI = "huawei";
    public static final String PUSHTYPE_VIVO = "vivo";
    public static final String PUSHTYPE_XIAOMI = "xiaomi";
    public static final String PUSHTYPE_OPPO = "oppo";
    private static final String TAG = "Pushman";

    private static Context mContext;
    private static CordovaWebView mwebView;
    /**
     * Static so the static helpers called from the push receiver can reach the page;
     * cordovaActivity stays null until initialize runs, and that is the condition onEventCallBack
     * polls for.
     */
    private static Activity cordovaActivity;
    private static Pushman instance;
    /**
     * Filled by the push receiver's onToken; both stay null until a token arrives.
     */
    public static String pushtoken;
    public static String pushtype;

    public Pushman() {
        instance = this;
    }
    public void initialize(CordovaInterface cordova, CordovaWebView webView){
        super.initialize(cordova, webView);
        mContext = cordova.getActivity().getApplicationContext();
        cordovaActivity = cordova.getActivity();
        this.mwebView = webView;
    }

    /**
     * Dispatches the three page actions; returning false for any other name tells Cordova the
     * action is not handled.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        if (("taketoken").equals(action)) {
            taketoken(args,callbackContext);
            return true;
        }
        if (("setbadgenumber").equals(action)) {
            setbadgenumber(args,callbackContext);
            return true;
        }
        if (("clearbadgenumber").equals(action)) {
            clearbadgenumber(args,callbackContext);
            return true;
        }
        return false;
    }
    private void taketoken(CordovaArgs args, CallbackContext cb){
        JSONObject c = new JSONObject();
        try {
            // String concatenation turns a missing value into the text "null", so before onToken
            // has run the page gets {"pushtype":"null","pushtoken":"null"}.
            c.put("pushtype", ""+pushtype);
            c.put("pushtoken", ""+pushtoken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cb.success(c);
    }
    private void setbadgenumber(CordovaArgs args, CallbackContext cb){
        try {
            // Expects an object argument such as {"number": 5}; a missing or non-integer number
            // falls into the inner catch and sets the badge to 0 instead, while a missing argument
            // object only logs.
            JSONObject m = args.getJSONObject(0);
            int number=0;
            try {
                number=m.getInt("number");
                // Skipped once an earlier setBadgeNum has failed and cleared mIsSupportedBade.
                if(mIsSupportedBade)   setBadgeNum(number);
            } catch (Exception e) {
                setBadgeNum(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is reported whether or not the badge call worked.
        cb.success("设置成功!");
    }
    private void clearbadgenumber(CordovaArgs args, CallbackContext cb){
        clearbadgenumber();
        cb.success("设置成功!");
    }
    /**
     * Static form used by the push receiver when a notification is opened or dismissed; the
     * private overload above wraps it for the page.
     */
    public static void clearbadgenumber(){
        if(mIsSupportedBade)   setBadgeNum(0);

    }
    public static void onEventCallBack(String message ){
        final String m=message;
        LOG.d("1111111","111111");
        //这边延迟加载，等cordova初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Retries every 500 ms, counting each sleep, until initialize has set
                // cordovaActivity, then delivers the message once through push; the counter bounds
                // how long it waits.
                for(int i=0;i<1187064;){
                    if(cordovaActivity!=null){
                        Pushman.push(m);
                        break;
                    }else{
                        try { Thread.sleep(500); i++; } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                }
            }
        }).start();
    }

    /**
     * A notification's payload as the page gets it: a JSON object, or the first element of a JSON
     * array (a string quoted); anything else gives an empty message, as in the HMS receiver.
     */
    public static String toEventMessage(String payload) {
        try {
            // nextValue reads only the first JSON value, so ["hi"] gives the quoted "hi",
            // [{"a":1}] gives {"a":1} and a top-level "hi" gives ""; an empty array makes get(0)
            // throw, and a null or malformed payload also ends in the catch.
            Object json = new JSONTokener(payload).nextValue();
            if (json instanceof JSONArray) {
                Object first = ((JSONArray) json).get(0);
                return first instanceof String ? JSONObject.quote((String) first) : first.toString();
            }
            return json instanceof JSONObject ? json.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static void push(final String m) {
        // WebView methods must run on the UI thread, while onEventCallBack reaches here from its
        // own background thread.
        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // m is pasted in unescaped as the argument expression, so it must already be valid
                // JavaScript such as JSON text or a quoted string; an empty m becomes
                // pushman.onEventCallBack();, a call with no argument.
                String statement = String.format("pushman.onEventCallBack(%s);",m);
                LOG.d("1111111",statement);
                mwebView.loadUrl("javascript:" + statement);
            }
        });
    }
        /***************华为********************************/
    //华为角标是否支持
    public static boolean mIsSupportedBade = true;
    public static String PREFS_NAME = "pushmanbadgenumber";
    public static void plusBadgeNum(){
        // Reads the count stored by the last successful setBadgeNum, so a stored 2 becomes 3; with
        // nothing stored the default 0 gives 1.
        SharedPreferences settings = MyApp.getContext().getSharedPreferences(PREFS_NAME, 0);
        int badgenumber =0;
        try {
            badgenumber= settings.getInt("number",0)+1;
            setBadgeNum(badgenumber);
        } catch (Exception e) {
            setBadgeNum(1);
        }
    }
    public static void setBadgeNum(int num) {
        try {
            LOG.d("--------------","11111");
            Bundle localBundle = new Bundle();
            localBundle.putString("package", "com.evrozo.zjweb");
            String className="cordova.plugin.bakaan.tmsfmap.TmsfmapActivity";
            localBundle.putString("class",className);
            localBundle.putInt("badgenumber",num);
            // Asks the Huawei launcher's badge provider to show num on the named activity's icon;
            // a launcher without this provider throws, which lands in the catch.
            MyApp.getContext().getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge",
                    null,
                    localBundle);
            //保存
            SharedPreferences settings = MyApp.getContext().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("number", num);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            mIsSupportedBade = false;
        }
    }

}
