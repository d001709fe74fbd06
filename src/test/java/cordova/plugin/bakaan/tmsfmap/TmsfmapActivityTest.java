/*
 * Robolectric tests that drive TmsfmapActivity through MapTestSupport against the local map API
 * server, with the web page's side played by calling the Csdnmap plug-in through Cordova's plugin
 * manager. Each test builds the activity, acts on it with a key, a click, a new intent or a
 * plug-in call, and then settles the main looper and pending HTTP calls before it asserts. The
 * checks read view visibility, the selected tab, map markers, the server's request log, and the
 * WebView's last loaded URL, where JavaScript sent to the page shows up.
 */
package cordova.plugin.bakaan.tmsfmap;

import static cordova.plugin.bakaan.tmsfmap.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mobstat.StatService;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.csdnmap.Csdnmap;
import cordova.plugin.bakaan.pushman.oppo.TmsfOppoPushService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TmsfmapActivityTest {

    @Before
    public void setUp() throws Exception {
        // This runs before any activity is built, so the app's API base URL already points at the
        // server and the request log that lastRequest scans starts empty for each test.
        useServer();
    }

    private static String lastJs(TmsfmapActivity activity) {
        // The start page and later javascript: calls are both read here, so only the most recent
        // load is visible, and a later call hides an earlier one.
        return shadowOf((WebView) activity.findViewById(R.id.tutorialView)).getLastLoadedUrl();
    }

    @Test
    public void launcherShowsThePageWithTheMapHidden() {
        TmsfmapActivity activity = start();
        // With no page call yet, the launcher shows only the start page: the WebView is visible
        // and the map drawer layout is gone.
        assertEquals("https://localhost/index.html", lastJs(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorialView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dlLayout).getVisibility());
        assertTrue(appView(activity).getPluginManager().getPlugin("Csdnmap") instanceof Csdnmap);
        // The phone-state permission is the first one in the launcher's most recent permission
        // request.
        assertEquals(android.Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // StatService keeps each reported call as a string, so these checks show that both resume
        // and app start were reported.
        assertTrue(StatService.calls.contains("onResume TmsfmapActivity"));
        assertTrue(StatService.calls.contains("start com.evrozo.zjweb"));
    }

    @Test
    public void pageOpensTheMapOnATabAndClosesIt() {
        TmsfmapActivity activity = start();
        // The type passed to launch becomes the selected tab index, so type 2 opens the third tab.
        launchFromPage(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dlLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tutorialView).getVisibility());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tlTitle)).getSelectedTabPosition());
        assertTrue(StatService.calls.contains("onEvent openMap 打开地图找房 1"));

        // back on the map asks the page to close it; the page answers "close"
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        // The back key does not hide the map by itself; it only asks the page, and the map stays
        // up until the page calls close.
        assertEquals("javascript:csdnmap.closeCallBack()", lastJs(activity));
        appView(activity).getPluginManager().exec("Csdnmap", "close", "cb", "[]");
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.dlLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorialView).getVisibility());

        launchFromPage(activity, 2);
        // The on-screen back button takes the same route as the back key and sends the same
        // closeCallBack call to the page.
        activity.findViewById(R.id.flBack).performClick();
        settle();
        assertEquals("javascript:csdnmap.closeCallBack()", lastJs(activity));
    }

    @Test
    public void backOnThePageNeedsTwoPresses() {
        TmsfmapActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the toast, and a second press is what
        // finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkAndOppoClickReachThePage() throws Exception {
        ActivityController<TmsfmapActivity> controller = Robolectric.buildActivity(TmsfmapActivity.class).setup();
        TmsfmapActivity activity = controller.get();
        settle();
        // The map is opened first so the test can show that a deep link brings the page back in
        // front of it.
        launchFromPage(activity, 0);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("szzffw://house?id=101&name=%22A%22")));
        settle();
        // the WebView percent-decodes a javascript URL before it runs it
        String js = Uri.decode(lastJs(activity));
        assertTrue(js, js.startsWith("javascript:csdnmap.wakeupurl("));
        // The text between "csdnmap.wakeupurl(" and the final ")" is parsed as a JSON object.
        JSONObject arg = new JSONObject(js.substring("javascript:csdnmap.wakeupurl(".length(), js.length() - 1));
        // After one decode the argument still holds %22, so the app encodes the link once more
        // before sending it, and the page gets the URI exactly as it arrived.
        assertEquals("szzffw://house?id=101&name=%22A%22", arg.getString("result"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorialView).getVisibility());

        controller.newIntent(new Intent().putExtra(TmsfOppoPushService.EXTRA_PUSH_MSG, "{\"url\":\"news/1\"}"));
        // Waiting on the condition rather than calling settle tolerates the push call arriving
        // later than the intent is handled.
        await(() -> lastJs(activity).startsWith("javascript:pushman.onEventCallBack("));
        // The push message is passed as a JSON object literal, not a quoted string, and its "/"
        // comes out escaped as "\/".
        assertEquals("javascript:pushman.onEventCallBack({\"url\":\"news\\/1\"});", lastJs(activity));
    }

    @Test
    public void oppoClickThatStartsTheLauncherReachesThePage() {
        Intent click = new Intent(RuntimeEnvironment.getApplication(), TmsfmapActivity.class)
                .putExtra(TmsfOppoPushService.EXTRA_PUSH_MSG, "{\"url\":\"news/2\"}");
        // The push extra is on the intent that starts the activity, which covers a cold start
        // rather than onNewIntent.
        TmsfmapActivity activity = Robolectric.buildActivity(TmsfmapActivity.class, click).setup().get();
        await(() -> lastJs(activity).startsWith("javascript:pushman.onEventCallBack("));
        assertEquals("javascript:pushman.onEventCallBack({\"url\":\"news\\/2\"});", lastJs(activity));
    }

    @Test
    public void openedOnTheRentalTabTheDrawerHasTheRentalFilters() {
        Intent rental = new Intent(RuntimeEnvironment.getApplication(), TmsfmapActivity.class).putExtra("type", 2);
        TmsfmapActivity activity = Robolectric.buildActivity(TmsfmapActivity.class, rental).setup().get();
        settle();
        // Opening with type 2 in the intent builds the drawer with the 租金 option of the rental
        // filters.
        assertTrue(find(activity.findViewById(R.id.llScreenParent), "租金") != null);
    }

    @Test
    public void switchingModeClearsFiltersAndReloadsTheLayer() {
        TmsfmapActivity activity = start();
        launchFromPage(activity, 0);
        // The first layer request carries the visible bounds (neLat and the others), which the
        // server uses to keep only markers in view.
        assertTrue(lastRequest("getFloor").contains("neLat="));
        assertTrue(!markers(activity, "type_floor").isEmpty());

        ((TabLayout) activity.findViewById(R.id.tlTitle)).getTabAt(1).select();
        settle();
        assertTrue(markers(activity, "type_floor").isEmpty());
        assertTrue(lastRequest("getXQData").contains("searchtype=1"));
        // The count of two depends on the server's data within the current view.
        assertEquals(2, markers(activity, "type_community").size());
    }
}
