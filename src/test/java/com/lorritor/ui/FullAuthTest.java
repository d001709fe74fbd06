/*
 * Drives the whole auth action under Robolectric. The caller's page starts the host activity, and
 * both card sides are scanned from synthetic camera frames. The confirm page is then edited and
 * submitted, and the liveness screen is fed face frames until the page gets its answer. Each test
 * builds a fresh SdkFlow, whose server records the service names it is called with, and tearDown
 * stops that server. screen is also used by LipLivenessTest to find which step is showing.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.SdkFlow;
import com.lorritor.SdkFlow.Pose;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullAuthTest {

    private SdkFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new SdkFlow();
    }

    @After
    public void tearDown() {
        flow.server.stop();
    }

    static Fragment screen(SuperActivity host) {
        // Whichever fragment currently fills the host's single container; callers test its type to
        // know which step of the flow is on screen.
        return host.getFragmentManager().findFragmentById(R.id.udcredit_super_container);
    }

    /**
     * The user in front of the liveness screen: the face held still, then doing what the prompt
     * asks (turnWrong: turning the other way), and still again after each action, until the
     * condition holds.
     */
    static void doActions(SuperActivity host, String until, java.util.concurrent.Callable<Boolean> done, boolean turnWrong) throws Exception {
        SdkFlow.waitFor("the liveness screen", () -> screen(host) instanceof LivenessFragment);
        LivenessFragment live = (LivenessFragment) screen(host);
        SdkFlow.createSurface(live.getView());
        // The camera is read from the fragment's private field so frames can be pushed straight
        // into it.
        Camera camera = ReflectionHelpers.getField(live, "mCamera");
        TextView prompt = live.getView().findViewById(R.id.udcredit_tv_identify_live);
        View tip = live.getView().findViewById(R.id.udcredit_layout_tip_live);
        // A one-element array because the lambda cannot reassign a captured local; it counts the
        // polls since the tip last appeared.
        int[] count = {0};
        SdkFlow.waitFor(until, () -> {
            String asked = prompt.getText().toString();
            // between two actions the user looks straight at the screen again
            if (tip.getVisibility() != View.VISIBLE) {
                count[0] = 0;
            }
            // The first 8 polls after the tip appears send a still face, and from the 9th on the
            // face does what the prompt asks. Example: if the tip shows for 12 polls, 8 neutral
            // frames go out, then 4 acting ones.
            boolean act = ++count[0] > 8;
            // 240 is the resting value. The turn prompts move it to 160 or 320, and turnWrong
            // swaps the two, so a left prompt then gets 320.
            int cx = 240;
            Pose pose = Pose.NEUTRAL;
            if (act && asked.equals(host.getString(R.string.super_face_blink))) {
                pose = Pose.EYES_SHUT;
            } else if (act && asked.equals(host.getString(R.string.super_face_smile))) {
                pose = Pose.SMILING;
            } else if (act && asked.equals(host.getString(R.string.super_face_left))) {
                cx = turnWrong ? 320 : 160;
            } else if (act && asked.equals(host.getString(R.string.super_face_right))) {
                cx = turnWrong ? 160 : 320;
            }
            // One frame per poll; the condition is checked only after that frame has been
            // delivered.
            SdkFlow.frame(camera, SdkFlow.faceFrame(camera, cx, 320, 240, pose));
            return done.call();
        });
    }

    @Test
    public void scanConfirmWithEditLivenessAndComparisonAnswerThePage() throws Exception {
        // The signing arguments travel as one quoted JSON string inside a JSON array, the shape
        // execute reads its first argument from.
        assertTrue(flow.exec("ud_yhy_auth", "[" + JSONObject.quote(SdkFlow.SIGN_ARGS) + "]"));
        SuperActivity host = flow.startHost();
        OCRFragment scanner = IdCardScanTest.openScanner(host);
        Camera camera = IdCardScanTest.camera(scanner);
        byte[] front = SdkFlow.cardFrameWithFace(camera, 11);
        byte[] back = SdkFlow.cardFrame(camera, 22);
        SdkFlow.waitFor("the confirm page", () -> {
            if (screen(host) instanceof ConfirmFragment) {
                return true;
            }
            // Sends the front until the server has seen a front OCR call, then switches to the
            // back.
            SdkFlow.frame(camera, flow.server.calls.contains("idcard_front_photo_ocr") ? back : front);
            return false;
        });
        SdkFlow.idle(100);

        ConfirmFragment confirm = (ConfirmFragment) screen(host);
        EditText name = confirm.getView().findViewById(R.id.udcredit_idCard_name);
        EditText number = confirm.getView().findViewById(R.id.udcredit_idCard_no);
        // A name of at least two characters shows the field was filled from the scan before it is
        // edited.
        assertTrue(name.getText().length() >= 2);
        String scannedNumber = number.getText().toString();
        name.setText("张三丰");
        // the edit's update fails on the network: the page stays for another try
        String base = com.lorritor.util.Constants.URL_BASE;
        // Binding port 0 takes a free port, and the try closes it again. URL_BASE therefore points
        // at a local port with nothing listening, so the update cannot connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            com.lorritor.util.Constants.URL_BASE = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        // Clears earlier toasts so only one raised by this click can match.
        org.robolectric.shadows.ShadowToast.reset();
        confirm.getView().findViewById(R.id.udcredit_idCard_confirm).performClick();
        SdkFlow.waitFor("the network toast", () -> host.getString(R.string.super_network_exception)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The same fragment is still showing and the page has received nothing.
        assertTrue(screen(host) == confirm && flow.results.isEmpty());
        // Restored before the second click so the retried update and the later calls reach the
        // flow's server.
        com.lorritor.util.Constants.URL_BASE = base;
        confirm.getView().findViewById(R.id.udcredit_idCard_confirm).performClick();

        doActions(host, "the page's answer", () -> !flow.results.isEmpty(), false);

        JSONObject answer = new JSONObject(flow.results.get(0).getStrMessage());
        // The number sent is the scanned one; only the name was edited.
        assertEquals(scannedNumber, answer.getJSONObject("idcrad").getString("id_number"));
        assertEquals("true", answer.getJSONObject("face").getString("success"));
        JSONObject comparison = answer.getJSONObject("comparison");
        assertEquals("true", comparison.getString("success"));
        assertTrue(comparison.getInt("score") >= 70);
        // The edit's update must reach the server before liveness detection starts.
        assertTrue(flow.server.calls.indexOf("update_ocr_info") < flow.server.calls.indexOf("living_detection"));
        // The face comparison is the last service called.
        assertEquals("face_compare_without_grid", flow.server.calls.get(flow.server.calls.size() - 1));
    }
}
