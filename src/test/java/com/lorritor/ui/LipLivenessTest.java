/*
 * Tests the lip-movement liveness step started through AuthBuilder with a
 * LivingLipMovementComponent. The microphone is replaced by a generated tone, the camera is fed
 * face frames, and the builder's callback collects each op and result object. readDigits carries a
 * flow from launch, through a pause and resume of the host, to recording. The two tests differ
 * only in whether the mouth moves between frames. The ops, results and host fields are filled by
 * setUp and readDigits and then read by the tests.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.SdkFlow;
import com.lorritor.SdkFlow.Pose;
import com.lorritor.api.AuthBuilder;
import com.lorritor.component.LivingLipMovementComponent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LipLivenessTest {

    private SdkFlow flow;
    /**
     * Op codes passed to the builder's callback, in order; results holds the object passed with
     * each.
     */
    private final List<Integer> ops = new ArrayList<>();
    private final List<JSONObject> results = new ArrayList<>();
    private SuperActivity host;

    @Before
    public void setUp() throws Exception {
        flow = new SdkFlow();
        // the microphone: the user's voice (a 220 Hz tone), as fast as it is spoken at 16 kHz
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample index kept across reads, so the sine wave continues without a jump between
            // buffers.
            private int sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 16-bit mono at 16 kHz is 32000 bytes a second, or 32 bytes per millisecond.
                    // A 3200-byte read therefore sleeps 100 ms, as long as the sound takes to
                    // speak, and never less than 1 ms.
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    // An interrupted read returns no data.
                    return 0;
                }
                // Each sample is written low byte first (little-endian); the i + 1 check skips a
                // trailing odd byte.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    // Amplitude 6000 out of the 32767 a short allows, at 220 cycles per 16000
                    // samples.
                    short v = (short) (6000 * Math.sin(sample++ * 2 * Math.PI * 220 / 16000));
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // The source is set statically, so it is cleared after each test along with stopping the
        // server.
        ShadowAudioRecord.clearSource();
        flow.server.stop();
    }

    /**
     * A caller's flow with the lip step: the user agrees, looks at the screen until recording may
     * start, presses record and reads the digits (talking: the mouth changes from frame to frame,
     * or stays shut) until the condition holds.
     */
    private void readDigits(boolean talking, String until, java.util.concurrent.Callable<Boolean> done) throws Exception {
        new AuthBuilder("order-1", "pk-test", "20240101120000", "s1", (op, json, object) -> {
            ops.add(op);
            results.add(object);
        }).addFollow(new LivingLipMovementComponent()).start(flow.page);
        // The intent the builder started from the page is built into a real host activity and
        // taken through setup.
        ActivityController<SuperActivity> controller = Robolectric.buildActivity(SuperActivity.class,
                shadowOf(flow.page).getNextStartedActivity()).setup();
        host = controller.get();
        SdkFlow.idle(50);
        // The agreement is ticked before the lip screen is awaited.
        IdCardScanTest.tickAgreement(host);
        SdkFlow.waitFor("the lip screen", () -> FullAuthTest.screen(host) instanceof LivingLipMovementFragment);
        LivingLipMovementFragment screen = (LivingLipMovementFragment) FullAuthTest.screen(host);
        SdkFlow.createSurface(screen.getView());
        // the user leaves the app once: Android destroys the preview surface and makes it anew
        controller.pause().stop();
        SurfaceView surface = screen.getView().findViewById(R.id.udcredit_surfaceView_live);
        // Iterates over a copy, so the loop is unaffected if a callback changes the holder's list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        controller.restart().start().resume();
        // A new surface is created after resume, as on return to the app.
        SdkFlow.createSurface(screen.getView());
        // The camera is read only after the restart, so frames go to the one the screen now holds.
        Camera camera = ReflectionHelpers.getField(screen, "mCamera");
        View record = screen.getView().findViewById(R.id.udcredit_live_lip_record);
        // Neutral frames are sent until the record button is both enabled and shown.
        SdkFlow.waitFor("the record button", () -> {
            SdkFlow.frame(camera, SdkFlow.faceFrame(camera, 240, 320, 240, Pose.NEUTRAL));
            return record.isEnabled() && record.isShown();
        });
        record.performClick();
        int[] frame = {0};
        SdkFlow.waitFor(until, () -> {
            // When talking, every second frame is SMILING, so consecutive frames differ; otherwise
            // every frame is neutral.
            Pose pose = talking && frame[0]++ % 2 == 1 ? Pose.SMILING : Pose.NEUTRAL;
            SdkFlow.frame(camera, SdkFlow.faceFrame(camera, 240, 320, 240, pose));
            return done.call();
        });
    }

    @Test
    public void readingTheDigitsPassesWithPhotoAndRecordingAsOp13() throws Exception {
        readDigits(true, "the result", () -> !ops.isEmpty());
        // Exactly one callback, with op 13.
        assertEquals("[13]", ops.toString());
        assertEquals("true", results.get(0).getString("success"));
        assertEquals("1", results.get(0).getString("voice_result"));
        // Exactly these three calls, in this order.
        assertEquals("[upload, file_upload, lip_living_detection]", flow.server.calls.toString());
    }

    @Test
    public void tooLittleLipMovementFailsWithATipAndUploadsNothing() throws Exception {
        String fail = flow.page.getString(R.string.super_live_lip_movement_detect_fail);
        // Waits until the long tip shows the lip-movement failure text.
        readDigits(false, "the tip", () -> fail.contentEquals(((TextView) host.findViewById(R.id.udcredit_tv_tip_long_live)).getText()));
        // No service is called and the callback never runs.
        assertTrue(flow.server.calls.isEmpty());
        assertTrue(ops.isEmpty());
        assertFalse(host.isFinishing());
    }
}
