/*
 * Starts each OCR scan as an SDK caller would: an AuthBuilder with one component and a listener
 * that records op codes and results, started from flow.page. start builds SuperActivity from the
 * intent it left, gives the container fragment a preview surface and ticks the agreement; scan
 * then pushes camera frames until the listener fires, moving from the front frame to the back once
 * the server has seen the recognition call. Besides the op codes 12, 10 and 11, tests check the
 * tips shown when the server cannot be reached and when a driving licence's main page is shown
 * again.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.SdkFlow;
import com.lorritor.api.AuthBuilder;
import com.lorritor.component.AuthComponent;
import com.lorritor.component.OCRBankComponent;
import com.lorritor.component.OCRDriveComponent;
import com.lorritor.component.OCRVehicleComponent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Bank card, driving and vehicle licence scans, started as a caller of the SDK starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScanTest {

    private SdkFlow flow;
    private final List<Integer> ops = new ArrayList<>();
    /**
     * Filled in parallel by the listener, so index 0 of each belongs to the first callback.
     */
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        flow = new SdkFlow();
    }

    @After
    public void tearDown() {
        flow.server.stop();
    }

    /** The caller's AuthBuilder with the one component; the screen opened with its camera and agreement. */
    private SuperActivity start(AuthComponent component) throws Exception {
        new AuthBuilder("order-2", "pk-test", "20240101120000", "s2", (op, result, object) -> {
            ops.add(op);
            results.add(object);
        }).addFollow(component).start(flow.page);
        // Under Robolectric, starting from flow.page only records the intent there; it is taken
        // here to build SuperActivity as the platform would open it.
        Intent intent = org.robolectric.Shadows.shadowOf(flow.page).getNextStartedActivity();
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class, intent).setup().get();
        SdkFlow.idle(50);
        // Gives the container's fragment a preview surface, then the agreement is ticked as a user
        // would tick it.
        SdkFlow.createSurface(host.getFragmentManager().findFragmentById(R.id.udcredit_super_container).getView());
        IdCardScanTest.tickAgreement(host);
        return host;
    }

    private Camera camera(SuperActivity host) {
        // Reads the container fragment's field named camera by reflection; scans push their frames
        // into this camera.
        return ReflectionHelpers.getField(host.getFragmentManager().findFragmentById(R.id.udcredit_super_container), "camera");
    }

    /** Shows the front until its recognition was asked, then the back, until the listener has a result. */
    private JSONObject scan(SuperActivity host, String api, byte[] front, byte[] back) throws Exception {
        Camera camera = camera(host);
        SdkFlow.waitFor("the result", () -> {
            // Each poll pushes one frame: front until the server has seen api, back after that;
            // polling stops once the listener has recorded any op.
            SdkFlow.frame(camera, flow.server.calls.contains(api) ? back : front);
            return !ops.isEmpty();
        });
        return results.get(0);
    }

    @Test
    public void bankCardIsRecognisedAsOp12() throws Exception {
        SuperActivity host = start(new OCRBankComponent());
        // A bank card has one side, so the same frame serves as front and back.
        byte[] card = SdkFlow.cardFrame(camera(host), 31);
        JSONObject result = scan(host, "bank_card_ocr", card, card);
        assertEquals(12, (int) ops.get(0));
        assertEquals("true", result.getString("success"));
        // Sixteen digits: the 622202 prefix then ten more.
        assertTrue(result.getString("bank_card_number").matches("622202\\d{10}"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void bankCardWithTheServerUnreachableShowsTheNetworkTipAndGoesOnScanning() throws Exception {
        SuperActivity host = start(new OCRBankComponent());
        // The socket is closed when the block ends, so the URL points at a port with no listener.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            com.lorritor.util.Constants.URL_BASE = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        Camera camera = camera(host);
        byte[] card = SdkFlow.cardFrame(camera, 31);
        TextView tip = host.findViewById(R.id.udcredit_tv_tip_long_time_bank);
        SdkFlow.waitFor("the network tip", () -> {
            SdkFlow.frame(camera, card);
            // Waits for the tip to carry 900002 as its prefix; the asserts after it show the scan
            // kept going without any listener call.
            return tip.getText().toString().startsWith("900002:");
        });
        assertTrue(ops.isEmpty());
        assertTrue(!host.isFinishing());
    }

    @Test
    public void drivingLicenceNeedsItsSecondPageThenGivesBothAsOp10() throws Exception {
        SuperActivity host = start(new OCRDriveComponent());
        Camera camera = camera(host);
        byte[] front = SdkFlow.cardFrame(camera, 41);
        byte[] back = SdkFlow.cardFrame(camera, 42);
        TextView tip = host.findViewById(R.id.udcredit_tv_tip_long_time_drive);
        // the main page shown again where the second page is asked for is refused, with the screen's tip
        SdkFlow.waitFor("the refusal", () -> {
            SdkFlow.frame(camera, front);
            return tip.getText().toString().startsWith("410003:");
        });
        assertTrue(ops.isEmpty());
        // Back frames on both sides: after the refusal the second page is what is expected, so
        // scan shows it until the result arrives.
        JSONObject result = scan(host, "driving_licence_ocr", back, back);
        assertEquals(10, (int) ops.get(0));
        assertTrue(result.getJSONObject("front").getString("name").length() >= 2);
        assertTrue(result.getJSONObject("back").getString("file_number").matches("\\d{12}"));
    }

    @Test
    public void vehicleLicenceFrontThenBackIsOp11() throws Exception {
        SuperActivity host = start(new OCRVehicleComponent());
        Camera camera = camera(host);
        // Seeds 51 and 52 give distinct front and back frames; scan switches once
        // vehicle_licence_ocr has been called.
        JSONObject result = scan(host, "vehicle_licence_ocr", SdkFlow.cardFrame(camera, 51), SdkFlow.cardFrame(camera, 52));
        assertEquals(11, (int) ops.get(0));
        assertTrue(result.getJSONObject("front").getString("plate_number").startsWith("浙"));
        assertTrue(result.getJSONObject("back").has("approved_passengers"));
    }
}
