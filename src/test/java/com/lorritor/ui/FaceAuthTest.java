/*
 * Drives the single face authentication through the Cordova entry: flow.exec with the signing
 * arguments and an optional JSON person, then the host SuperActivity, the agreement and the
 * liveness actions, until the page gets a result. runFaceAuth registers the person with a photo in
 * a given pose and returns the comparison part of the answer, which passes or fails with that
 * pose. Other tests check that a bad name or number is refused before any screen, that failed
 * actions finish the screen with no result, and that pausing and leaving stop the detection
 * threads.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.garlevel.face.ImageUtil;
import com.lorritor.SdkFlow;
import com.lorritor.SdkFlow.Pose;
import com.lorritor.util.IDCard;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceAuthTest {

    /**
     * Seventeen digits followed by the check character IDCard.checkChar computes for them, so the
     * number passes the check.
     */
    private static final String NUMBER = "33010619900101001" + IDCard.checkChar("33010619900101001");

    private SdkFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new SdkFlow();
    }

    @After
    public void tearDown() {
        flow.server.stop();
    }

    private String args(String name, String number) throws Exception {
        JSONObject person = new JSONObject().put("idName", name).put("idNo", number);
        // A JSON array of two strings: the signing arguments, then the person object serialized
        // and quoted as a string.
        return "[" + JSONObject.quote(SdkFlow.SIGN_ARGS) + "," + JSONObject.quote(person.toString()) + "]";
    }

    /** A photo of the person, as the register holds it. */
    private static byte[] photo(Pose pose) {
        // Built from the same generated face frame the camera shows and encoded as JPEG at quality
        // 90 for the server's register.
        Camera camera = Camera.open(1);
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap bitmap = ImageUtil.byte2Bitmap(SdkFlow.faceFrame(camera, 240, 320, 240, pose), size.width, size.height);
        camera.release();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private JSONObject runFaceAuth(Pose registered) throws Exception {
        // The registered photo's pose decides the comparison: NEUTRAL scores 70 or more, EYES_SHUT
        // below it.
        flow.server.registerPerson("张三丰", NUMBER, photo(registered));
        assertTrue(flow.exec("ud_yhy_face_auth_single", args("张三丰", NUMBER)));
        SuperActivity host = flow.startHost();
        IdCardScanTest.tickAgreement(host);
        // Runs the liveness actions until the page has a result; the last argument is true only
        // where the actions are meant to fail.
        FullAuthTest.doActions(host, "the page's answer", () -> !flow.results.isEmpty(), false);
        assertEquals("verify_and_compare", flow.server.calls.get(flow.server.calls.size() - 1));
        JSONObject answer = new JSONObject(flow.results.get(0).getStrMessage());
        // No "idcrad" entry, since this flow has no card step; face and comparison are both
        // present.
        assertFalse(answer.has("idcrad"));
        assertEquals("true", answer.getJSONObject("face").getString("success"));
        return answer.getJSONObject("comparison");
    }

    @Test
    public void livenessThenComparisonWithTheGivenPerson() throws Exception {
        JSONObject comparison = runFaceAuth(Pose.NEUTRAL);
        assertEquals("true", comparison.getString("success"));
        assertTrue(comparison.getInt("score") >= 70);
    }

    @Test
    public void comparisonBelowTheThresholdReachesThePageAsFailed() throws Exception {
        JSONObject comparison = runFaceAuth(Pose.EYES_SHUT);
        assertEquals("false", comparison.getString("success"));
        assertEquals("300001", comparison.getString("errorcode"));
        assertTrue(comparison.getInt("score") < 70);
    }

    @Test
    public void badNameOrNumberIsRefusedAtOnce() throws Exception {
        // Replaces the check character: "0".replace(check, "1") gives "1" when the check is "0"
        // and "0" otherwise, so the last character is always wrong.
        assertFalse(flow.exec("ud_yhy_face_auth_single", args("张三丰", NUMBER.substring(0, 17) + "0".replace(NUMBER.substring(17), "1"))));
        // exec returned false and the result is already in flow.results, before any screen starts.
        PluginResult result = flow.results.get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("100002", new JSONObject(result.getStrMessage()).getString("errorcode"));
        assertFalse(flow.exec("ud_yhy_face_auth_single", args("Zhang3", NUMBER)));
        // Two results for two refusals: each bad input posts exactly one.
        assertEquals(2, flow.results.size());
    }

    @Test
    public void failedActionsEndTheStepWithoutAnAnswer() throws Exception {
        // Only the signing arguments, with no person object.
        assertTrue(flow.exec("ud_yhy_face_auth_single", "[" + JSONObject.quote(SdkFlow.SIGN_ARGS) + "]"));
        SuperActivity host = flow.startHost();
        IdCardScanTest.tickAgreement(host);
        // Waits for the screen to finish instead of for a result; true makes the actions fail.
        FullAuthTest.doActions(host, "the end of the step", host::isFinishing, true);
        assertTrue(flow.results.isEmpty());
        assertFalse(flow.server.calls.contains("living_detection"));
    }

    /** The live threads with this name that were not in the given set. */
    private static Set<Thread> threads(String name, Set<Thread> before) {
        // Keeps live threads whose name matches exactly and that are not in before, so threads
        // left by earlier tests are ignored.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals(name) && t.isAlive() && !before.contains(t)).collect(Collectors.toSet());
    }

    @Test
    public void aBriefPauseKeepsTheSmileCheckAndLeavingEndsTheDetection() throws Exception {
        // Snapshot of both thread names before this test; every later check excludes it.
        Set<Thread> earlier = threads("NativeFaceThread", java.util.Collections.emptySet());
        earlier.addAll(threads("SmileThread", java.util.Collections.emptySet()));
        assertTrue(flow.exec("ud_yhy_face_auth_single", "[" + JSONObject.quote(SdkFlow.SIGN_ARGS) + "]"));
        ActivityController<SuperActivity> controller = Robolectric.buildActivity(SuperActivity.class,
                org.robolectric.Shadows.shadowOf(flow.page).getNextStartedActivity()).setup();
        SuperActivity host = controller.get();
        SdkFlow.idle(50);
        IdCardScanTest.tickAgreement(host);
        SdkFlow.waitFor("the liveness screen", () -> FullAuthTest.screen(host) instanceof LivenessFragment);
        SdkFlow.createSurface(FullAuthTest.screen(host).getView());
        // Both detection threads must be running before the pause.
        SdkFlow.waitFor("the detection", () -> !threads("NativeFaceThread", earlier).isEmpty() && !threads("SmileThread", earlier).isEmpty());

        // a dialog over the screen pauses it; the preview surface stays
        controller.pause();
        // The SmileThread must end on pause and a new one appear on resume, while the surface is
        // kept.
        SdkFlow.waitFor("the smile check's pause", () -> threads("SmileThread", earlier).isEmpty());
        controller.resume();
        SdkFlow.waitFor("the smile check again", () -> !threads("SmileThread", earlier).isEmpty());

        // The full teardown must end the NativeFaceThread; the test does not check that thread
        // during the brief pause.
        controller.pause().stop().destroy();
        SdkFlow.waitFor("the detection's end", () -> threads("NativeFaceThread", earlier).isEmpty());
    }
}
