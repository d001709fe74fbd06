/*
 * Checks that push events from each vendor receiver reach Pushman's static state, the launcher
 * badge and the app's WebView. startApp launches MainActivity, turns badge support on and installs
 * a fake launcher whose last badge update the tests read. broadcast limits delivery to the app's
 * own package and drains the main looper, so receivers have run before any assertion. Incoming
 * messages raise the badge, while opened or clicked notifications reset it to 0 and load a
 * pushman.onEventCallBack call into the page, which awaitPage returns.
 */
package cordova.plugin.bakaan.pushman;

import static cordova.plugin.bakaan.pushman.PushTestSupport.awaitPage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evrozo.zjweb.MainActivity;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.huawei.hms.support.api.push.PushReceiver;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import cordova.plugin.bakaan.pushman.oppo.TmsfOppoPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private Context app;
    private ActivityController<MainActivity> controller;
    private WebView page;
    private PushTestSupport.LauncherBadge launcher;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Static flag, set before the activity is built.
        Pushman.mIsSupportedBade = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the startup work queued on the main looper before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        page = controller.get().findViewById(com.evrozo.zjweb.R.id.tutorialView);
        launcher = PushTestSupport.installLauncher();
    }

    private void broadcast(Intent intent) {
        // setPackage keeps delivery to this app's receivers, and idling runs them before broadcast
        // returns.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void hmsEvent(String pushMsg) {
        Intent event = new Intent(PushReceiver.ACTION_EVENT).putExtra(PushReceiver.EXTRA_EVENT, "NOTIFICATION_OPENED");
        // A null payload sends the opened event with no pushMsg extra.
        broadcast(pushMsg == null ? event : event.putExtra("pushMsg", pushMsg));
    }

    @Test
    public void hmsTokenMessageAndOpenedNotificationReachPushmanBadgeAndPage() throws Exception {
        // The token event stores the token and marks the push type.
        broadcast(new Intent(PushReceiver.ACTION_TOKEN).putExtra(PushReceiver.EXTRA_TOKEN, "tok-1").putExtra("belongId", "1"));
        assertEquals("tok-1", Pushman.pushtoken);
        assertEquals(Pushman.PUSHTYPE_HUAWEI, Pushman.pushtype);

        broadcast(new Intent(PushReceiver.ACTION_MESSAGE).putExtra(PushReceiver.EXTRA_MESSAGE, "hi".getBytes("UTF-8")));
        // Two messages, each counted, leave the badge at 2.
        broadcast(new Intent(PushReceiver.ACTION_MESSAGE).putExtra(PushReceiver.EXTRA_MESSAGE, "hi".getBytes("UTF-8")));
        assertEquals(2, launcher.last.getInt("badgenumber"));

        hmsEvent("{\"url\":\"a.html\"}");
        // Opening a notification resets the badge to 0.
        assertEquals(0, launcher.last.getInt("badgenumber"));
        String url = awaitPage(page, null);
        assertEquals("javascript:pushman.onEventCallBack({\"url\":\"a.html\"});", url);
    }

    @Test
    public void hmsEventPayloadsWithoutObjectGiveFirstElementOrEmptyMessage() throws Exception {
        // An array payload passes on its first element as a JSON string.
        hmsEvent("[\"first\",\"second\"]");
        String url = awaitPage(page, null);
        assertEquals("javascript:pushman.onEventCallBack(\"first\");", url);
        hmsEvent(null);
        // With no payload the callback is called with no argument.
        assertEquals("javascript:pushman.onEventCallBack();", awaitPage(page, url));
    }

    @Test
    public void xiaomiVivoAndOppoMessagesRaiseTheBadgeAndClicksReachThePage() throws Exception {
        broadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH).putExtra(PushMessageReceiver.EXTRA_CONTENT, "m"));
        broadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).putExtra(OpenClientPushMessageReceiver.EXTRA_CONTENT, "m"));
        // TmsfOppoPushService's messages arrive as a service command rather than a broadcast.
        Robolectric.buildService(TmsfOppoPushService.class,
                new Intent().putExtra(DataMessageCallbackService.EXTRA_CONTENT, "m")).create().startCommand(0, 1);
        // One message through each of the three receivers gives a badge of 3.
        assertEquals(3, launcher.last.getInt("badgenumber"));

        broadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, PushMessageReceiver.TYPE_CLICK).putExtra(PushMessageReceiver.EXTRA_CONTENT, "{\"from\":\"mi\"}"));
        // A click resets the badge to 0.
        assertEquals(0, launcher.last.getInt("badgenumber"));
        String url = awaitPage(page, null);
        assertEquals("javascript:pushman.onEventCallBack({\"from\":\"mi\"});", url);

        // EXTRA_CLICKED marks this message as a click.
        broadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE)
                .putExtra(OpenClientPushMessageReceiver.EXTRA_CLICKED, true).putExtra(OpenClientPushMessageReceiver.EXTRA_CONTENT, "{\"from\":\"vivo\"}"));
        url = awaitPage(page, url);
        assertEquals("javascript:pushman.onEventCallBack({\"from\":\"vivo\"});", url);

        // TmsfOppoPushService clicks reach the page through an extra on a new intent to
        // MainActivity.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra(TmsfOppoPushService.EXTRA_PUSH_MSG, "{\"from\":\"oppo\"}"));
        url = awaitPage(page, url);
        assertEquals("javascript:pushman.onEventCallBack({\"from\":\"oppo\"});", url);

        controller.newIntent(new Intent(app, MainActivity.class).setData(android.net.Uri.parse("szzffw://open")));
        // An intent with only a link and no push extra; after 100 ms the page must still show the
        // last URL.
        Thread.sleep(100);
        assertEquals("an intent without a push payload does nothing", url, awaitPage(page, url));
    }
}
