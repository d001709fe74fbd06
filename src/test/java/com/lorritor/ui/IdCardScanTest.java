/*
 * Tests the single-card action. openScanner and tickAgreement bring a started flow to a scanning
 * OCRFragment, and the tests then push synthetic card frames into its camera. They read the answer
 * from flow.results and the service names from flow.server.calls. The three static helpers are
 * shared with the other screen tests in the package. A fresh SdkFlow per test keeps calls and
 * results apart, and tearDown stops its server.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.hardware.Camera;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.SdkFlow;
import com.lorritor.util.Constants;
import com.lorritor.util.IDCard;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardScanTest {

    private SdkFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new SdkFlow();
    }

    @After
    public void tearDown() {
        flow.server.stop();
    }

    /** Opens the ID card screen of a started flow, with its camera running and the agreement ticked. */
    static OCRFragment openScanner(SuperActivity host) throws Exception {
        final OCRFragment screen = (OCRFragment) host.getFragmentManager().findFragmentById(R.id.udcredit_super_container);
        // Frames are pushed only once the card engine reports it is initialised.
        SdkFlow.waitFor("the card engine", () -> screen.isOcrInitialize);
        SdkFlow.createSurface(screen.getView());
        tickAgreement(host);
        return screen;
    }

    /** The user ticks the agreement of the screen shown. */
    static void tickAgreement(SuperActivity host) {
        ((CheckBox) host.findViewById(R.id.udcredit_agree_check_box_top)).performClick();
        // Runs queued main-thread work so the tick has taken effect before the caller goes on.
        SdkFlow.idle(400);
    }

    static Camera camera(OCRFragment screen) {
        // Read from the screen's private field so tests can feed frames to it directly.
        return ReflectionHelpers.getField(screen, "camera");
    }

    @Test
    public void scansFrontThenBackAndAnswersThePageWithBothSides() throws Exception {
        assertTrue(flow.exec("ud_yhy_auth_single", "[" + JSONObject.quote(SdkFlow.SIGN_ARGS) + "]"));
        SuperActivity host = flow.startHost();
        OCRFragment screen = openScanner(host);
        Camera camera = camera(screen);

        // a frame without a card is never taken
        byte[] blank = SdkFlow.cardFrame(camera, 0);
        // Forty blank frames, each followed by a short sleep and an idle, give recognition many
        // chances to take one wrongly; none may lead to an upload.
        for (int i = 0; i < 40; i++) {
            SdkFlow.frame(camera, blank);
            Thread.sleep(5);
            SdkFlow.idle(20);
        }
        assertFalse(flow.server.calls.contains("upload"));

        byte[] front = SdkFlow.cardFrame(camera, 11);
        byte[] back = SdkFlow.cardFrame(camera, 22);
        SdkFlow.waitFor("the page's answer", () -> {
            // Front frames until the server has seen a front OCR call, back frames from then on.
            SdkFlow.frame(camera, flow.server.calls.contains("idcard_front_photo_ocr") ? back : front);
            return !flow.results.isEmpty();
        });

        PluginResult result = flow.results.get(0);
        // Statuses are compared by ordinal because getStatus returns an int.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject card = new JSONObject(result.getStrMessage()).getJSONObject("idcrad");
        assertEquals("true", card.getString("success"));
        assertTrue(IDCard.isValidate(card.getString("id_number")));
        assertTrue(IDCard.isChinaName(card.getString("id_name")));
        assertEquals("杭州市公安局西湖分局", card.getString("issuing_authority"));
        assertTrue(card.getString("validity_period").contains("-"));
        int frontAt = flow.server.calls.indexOf("idcard_front_photo_ocr");
        // The front must be recognised before the back. A missing back gives indexOf -1, which
        // also fails the second comparison.
        assertTrue(frontAt >= 0 && frontAt < flow.server.calls.indexOf("idcard_back_photo_ocr"));
        // Answering the page ends the host activity.
        assertTrue(host.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheNetworkTipAndTheFlowGoesOn() throws Exception {
        assertTrue(flow.exec("ud_yhy_auth_single", "[" + JSONObject.quote(SdkFlow.SIGN_ARGS) + "]"));
        SuperActivity host = flow.startHost();
        OCRFragment screen = openScanner(host);
        // A port bound and then closed by the try, so every request to it fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.URL_BASE = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        Camera camera = camera(screen);
        TextView tip = screen.getView().findViewById(R.id.udcredit_tv_tip_long_time_id);
        byte[] front = SdkFlow.cardFrame(camera, 11);
        SdkFlow.waitFor("the network tip", () -> {
            SdkFlow.frame(camera, front);
            // Polls until the tip starts with the error code prefix; the test then checks that no
            // answer was sent and the host stays open.
            return tip.getText().toString().startsWith("900002:");
        });
        assertEquals("900002:" + host.getString(R.string.super_net_error), tip.getText().toString());
        assertTrue(flow.results.isEmpty());
        assertFalse(host.isFinishing());
    }

    @Test
    public void badCallsFailAsThePluginMakesThemFail() throws Exception {
        try {
            // These arguments carry no sign field, so exec throws before any activity is started.
            flow.exec("ud_yhy_auth_single", "[" + JSONObject.quote("{\"partner_order_id\":\"o\",\"pub_key\":\"k\",\"sign_time\":\"t\"}") + "]");
            fail("no sign");
        } catch (JSONException expected) {
            // the missing sign ends execute before any screen opens
        }
        try {
            flow.exec("ud_yhy_auth_single", "[\"not json\"]");
            fail("not JSON");
        } catch (JSONException expected) {
            // the first argument must be a JSON text
        }
        // Neither bad call left a started activity behind.
        assertNull(org.robolectric.Shadows.shadowOf(flow.page).getNextStartedActivity());

        // An unknown action makes exec return false and reports an ERROR result naming the action.
        assertFalse(flow.exec("ud_yhy_unknown", "[" + JSONObject.quote(SdkFlow.SIGN_ARGS) + "]"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), flow.results.get(0).getStatus());
        assertEquals("not action achieve:ud_yhy_unknown", flow.results.get(0).getStrMessage());
    }
}
