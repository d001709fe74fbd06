/*
 * Tests the ID card screen's side features on a flow that setUp has already brought to scanning.
 * These are the manual photo taken in CameraPortraitActivity, the help and privacy pages opened in
 * WebActivity, and the logs the flow posts. openCapture and backFrom play the round trip to the
 * capture activity by hand: the recorded intent is built into a real activity, and its result code
 * is handed back to the host. scanToAnswer then finishes the scan against the flow's server, and
 * has and width inspect what that server recorded.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.SdkFlow;
import com.lorritor.util.Constants;
import com.lorritor.util.IDCard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The ID card screen's manual photo, its help and agreement pages, and the flow's remote logs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanExtrasTest {

    private SdkFlow flow;
    private SuperActivity host;
    private OCRFragment screen;

    @Before
    public void setUp() throws Exception {
        flow = new SdkFlow();
        assertTrue(flow.exec("ud_yhy_auth_single", "[" + JSONObject.quote(SdkFlow.SIGN_ARGS) + "]"));
        host = flow.startHost();
        screen = IdCardScanTest.openScanner(host);
    }

    @After
    public void tearDown() {
        flow.server.stop();
    }

    /** The user taps the manual button; the capture screen opens with its camera running. */
    private CameraPortraitActivity openCapture() {
        screen.getView().findViewById(R.id.udcredit_photo_btn_id).performClick();
        // peek leaves the intent queued, so backFrom can later take it with
        // getNextStartedActivityForResult and pair it with the result.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(CameraPortraitActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the capture activity is built and set up
        // from it here.
        CameraPortraitActivity capture = Robolectric.buildActivity(CameraPortraitActivity.class, intent).setup().get();
        SdkFlow.createSurface(capture.getWindow().getDecorView());
        return capture;
    }

    /** The capture screen has closed: its result goes to the scan screen, whose surface is back. */
    private void backFrom(Activity closed) {
        assertTrue(closed.isFinishing());
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // Only the closed activity's result code is returned to the host, with null data.
        shadowOf(host).receiveResult(started, shadowOf(closed).getResultCode(), null);
        // The scan screen gets its surface again, as after being covered by another activity.
        SdkFlow.createSurface(screen.getView());
    }

    /** Scans until the page has its answer, the front from the frame given, the back from a scan. */
    private JSONObject scanToAnswer(byte[] frontFrame) throws Exception {
        Camera camera = IdCardScanTest.camera(screen);
        byte[] back = SdkFlow.cardFrame(camera, 22);
        SdkFlow.waitFor("the page's answer", () -> {
            // The camera is read from the field on every frame, so a camera the screen reopens
            // after the capture still gets the frames. The back is sent once the server has seen a
            // front OCR call.
            SdkFlow.frame(IdCardScanTest.camera(screen), flow.server.calls.contains("idcard_front_photo_ocr") ? back : frontFrame);
            return !flow.results.isEmpty();
        });
        // Only the card part of the page's answer is returned.
        return new JSONObject(flow.results.get(0).getStrMessage()).getJSONObject("idcrad");
    }

    @Test
    public void manualPhotoIsRecognisedAsTheFront() throws Exception {
        CameraPortraitActivity capture = openCapture();
        // The capture activity's own camera, read from its private field.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        SdkFlow.frame(camera, SdkFlow.cardFrameWithFace(camera, 11));
        capture.findViewById(R.id.udcredit_camera_shutter).performClick();
        backFrom(capture);
        // The front OCR comes from the photo alone, before any frame reaches the scan screen.
        SdkFlow.waitFor("the front OCR", () -> flow.server.calls.contains("idcard_front_photo_ocr"));

        // the scan screen never saw a card: the front is the photo; the back is then scanned
        JSONObject card = scanToAnswer(SdkFlow.cardFrame(IdCardScanTest.camera(screen), 0));
        assertEquals("true", card.getString("success"));
        assertTrue(IDCard.isValidate(card.getString("id_number")));
        assertEquals("杭州市公安局西湖分局", card.getString("issuing_authority"));
        // the portrait sent is the face's part of the photo, not the whole photo
        assertTrue(width(card.getString("idcard_portrait_photo")) < width(card.getString("idcard_front_photo")) / 3);
    }

    private int width(String file) {
        // The bytes the server received under that file name, decoded only to read their width.
        byte[] jpeg = flow.server.file(file);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }

    @Test
    public void cancelledPhotoLeavesTheScanGoingOn() throws Exception {
        CameraPortraitActivity capture = openCapture();
        // Pressing back leaves the capture without a photo.
        capture.onBackPressed();
        backFrom(capture);
        // The manual button is usable again and nothing was uploaded.
        assertTrue(screen.getView().findViewById(R.id.udcredit_photo_btn_id).isEnabled());
        assertFalse(flow.server.calls.contains("upload"));

        Camera camera = IdCardScanTest.camera(screen);
        assertEquals("true", scanToAnswer(SdkFlow.cardFrame(camera, 11)).getString("success"));
    }

    @Test
    public void helpAndAgreementPagesOpenOverTheScreen() throws Exception {
        // The right toolbar button opens the help page.
        screen.getView().findViewById(R.id.udcredit_toolbar_ib_right).performClick();
        WebActivity help = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf((WebView) help.findViewById(R.id.udcredit_web_view)).getLastLoadedUrl()
                .startsWith("https://static.example/id/helpCenter.html?time="));
        assertEquals(host.getString(R.string.super_help_title),
                ((TextView) help.findViewById(R.id.udcredit_toolbar_tv_title)).getText().toString());
        // The toolbar's back button finishes the help page.
        help.findViewById(R.id.udcredit_toolbar_image_back).performClick();
        assertTrue(help.isFinishing());

        // the second link of the agreement text opens the privacy policy
        TextView agreement = screen.getView().findViewById(R.id.udcredit_agree_tv);
        ((Spanned) agreement.getText()).getSpans(14, 15, ClickableSpan.class)[0].onClick(agreement);
        WebActivity policy = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The policy address is built from URL_BASE.
        assertEquals(Constants.URL_BASE + "agreement/2.html",
                shadowOf((WebView) policy.findViewById(R.id.udcredit_web_view)).getLastLoadedUrl());
        assertFalse(host.isFinishing());
    }

    @Test
    public void scanLogsReachTheLogServiceSigned() throws Exception {
        scanToAnswer(SdkFlow.cardFrame(IdCardScanTest.camera(screen), 11));
        // Logs can arrive after the answer, so the test waits for the on_result and ocr_front
        // stages and the front clock entry.
        SdkFlow.waitFor("the logs", () -> has("post_log", "on_result") && has("post_log", "ocr_front") && has("clock", "front"));
        // Every post_log header carries the caller's pub_key and order id.
        for (JSONObject log : flow.server.logs("post_log")) {
            assertEquals("pk-test", log.getJSONObject("header").getString("pub_key"));
            assertEquals("order-1", log.getJSONObject("header").getString("partner_order_id"));
        }
        JSONObject clock = flow.server.logs("clock").get(0);
        assertTrue(clock.getBoolean("recognition_success"));
        // The clock entry marks the front as recognised, with isScan set to 1.
        assertEquals(1, clock.getInt("isScan"));
    }

    /** A log of that stage (post_log) or side (clock) was received. */
    private boolean has(String service, String what) throws Exception {
        List<JSONObject> logs = flow.server.logs(service);
        for (JSONObject log : logs) {
            // clock logs name their side at the top level, while post_log logs name their stage
            // inside header. optString returns a default instead of throwing when the key is
            // absent.
            String key = service.equals("clock") ? log.optString("side") : log.getJSONObject("header").optString("stage");
            if (key.equals(what)) {
                return true;
            }
        }
        return false;
    }
}
