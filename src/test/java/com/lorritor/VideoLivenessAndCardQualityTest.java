/*
 * Exercises LivenessPresenter and IdCardUploadPresenter as an SDK caller would, against the server
 * SdkFlow starts. Both callbacks append one text entry per call to events, and await waits for a
 * number of entries and then idles, so tests can compare the exact order. Inputs are built
 * locally: photo turns a generated camera frame into a bitmap and recording writes seeded random
 * bytes to the cache directory. The server's calls list shows which requests were made and in what
 * order.
 */
package com.lorritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.garlevel.face.ImageUtil;
import com.lorritor.SdkFlow.Pose;
import com.lorritor.api.AuthBuilder;
import com.lorritor.component.VideoFaceComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.QualityResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The SDK's presenters as a caller uses them: video liveness and the ID card quality check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoLivenessAndCardQualityTest {

    private SdkFlow flow;
    private Application app;
    /**
     * Shared by both callbacks; each callback adds exactly one entry, so the list length counts
     * callbacks.
     */
    private final List<String> events = new ArrayList<>();

    private final LivenessPresenter.LivenessCallback videoCallback = new LivenessPresenter.LivenessCallback() {
        @Override
        public void onPrepare(boolean prepare) {
            events.add("prepare " + prepare);
        }

        @Override
        public void onDetectResult(BaseResponse response) {
            events.add("result " + response.toJson());
        }

        @Override
        public void onSendFileFiled(BaseResponse response) {
            events.add("upload failed " + response.getRet_code());
        }
    };

    private final QualityCallback qualityCallback = new QualityCallback() {
        @Override
        public void onPrepare(boolean prepare) {
            events.add("prepare " + prepare);
        }

        @Override
        public void onSuccess(QualityResponse t) {
            events.add("success " + t.getRet_code());
        }

        @Override
        public void onFailed(BaseResponse t) {
            events.add("failed " + t.getRet_code());
        }

        @Override
        public void onUploadFailed(BaseResponse response) {
            events.add("upload failed " + response.getRet_code());
        }

        @Override
        public void onPrepareQuality() {
            events.add("checking");
        }
    };

    @Before
    public void setUp() throws Exception {
        flow = new SdkFlow();
        app = RuntimeEnvironment.getApplication();
        // Built only for its side effects; the refused-upload test builds another one with an
        // empty fourth argument.
        new AuthBuilder("order-1", "pk-test", "20240101120000", "s1", null);
    }

    @After
    public void tearDown() {
        flow.server.stop();
    }

    /** A camera frame as a photo: the user's face (seed 0) or an ID card (its seed; 0 = none). */
    private static Bitmap photo(boolean face, int seed) {
        // Camera 1 is opened only to read its preview size and build the frame, and is released
        // before decoding, so each call leaves no camera open.
        Camera camera = Camera.open(1);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = face ? SdkFlow.faceFrame(camera, 240, 320, 240, Pose.NEUTRAL) : SdkFlow.cardFrame(camera, seed);
        camera.release();
        return ImageUtil.byte2Bitmap(frame, size.width, size.height);
    }

    private File recording(String name, int length) throws Exception {
        byte[] content = new byte[length];
        // Seeding with the length makes the content repeatable: equal lengths give equal bytes,
        // and length 0 gives an empty file.
        new Random(length).nextBytes(content);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private void await(int count) throws Exception {
        // waitFor returns once at least count entries exist; the following idle lets callbacks
        // posted just after run, so an extra one fails the exact-list asserts.
        SdkFlow.waitFor(count + " callbacks", () -> events.size() >= count);
        SdkFlow.idle(100);
    }

    @Test
    public void videoLivenessUploadsTheThreeFilesThenAsksForTheResult() throws Exception {
        new LivenessPresenter(app, videoCallback, new VideoFaceComponent("3580"))
                .startDetect(recording("voice.aac", 4000), recording("face.mp4", 20000), photo(true, 0));
        await(3);
        assertEquals(Arrays.asList("prepare true", "prepare false"), events.subList(0, 2));
        JSONObject result = new JSONObject(events.get(2).substring("result ".length()));
        assertEquals("true", result.getString("success"));
        // The three uploads may finish in any order, so only the sorted first three calls are
        // compared; the detection call must be the fourth.
        List<String> uploads = new ArrayList<>(flow.server.calls.subList(0, 3));
        uploads.sort(null);
        assertEquals("[file_upload, file_upload, upload]", uploads.toString());
        assertEquals("living_detection_by_video", flow.server.calls.get(3));
    }

    @Test
    public void videoLivenessReportsAFailedUploadAndAsksNothing() throws Exception {
        new LivenessPresenter(app, videoCallback, new VideoFaceComponent("3580"))
                .startDetect(recording("voice.aac", 0), recording("face.mp4", 20000), photo(true, 0));
        await(3);
        // The whole list is compared, so no result callback may follow the failed upload.
        assertEquals(Arrays.asList("prepare true", "prepare false", "upload failed 410001"), events);
        assertFalse(flow.server.calls.contains("living_detection_by_video"));
    }

    @Test
    public void sharpCardPassesTheQualityCheck() throws Exception {
        // Seed 11 yields a card frame that the quality check passes.
        new IdCardUploadPresenter(app, qualityCallback).checkCardQuality(photo(false, 11));
        await(4);
        assertEquals(Arrays.asList("prepare true", "checking", "prepare false", "success 000000"), events);
        assertEquals("[upload, idcard_quality]", flow.server.calls.toString());
    }

    @Test
    public void photoWithoutACardFailsTheQualityCheck() throws Exception {
        new IdCardUploadPresenter(app, qualityCallback).checkCardQuality(photo(false, 0));
        await(4);
        // On failure, failed arrives before prepare false, the reverse of the success path's
        // order.
        assertEquals(Arrays.asList("prepare true", "checking", "failed 410007", "prepare false"), events);
    }

    @Test
    public void refusedUploadEndsTheQualityCheck() throws Exception {
        // Replaces setUp's builder with one whose fourth argument is empty; the server then
        // refuses the first upload, so no idcard_quality call follows.
        new AuthBuilder("order-1", "pk-test", "20240101120000", "", null);
        new IdCardUploadPresenter(app, qualityCallback).checkCardQuality(photo(false, 11));
        await(2);
        assertEquals(Arrays.asList("prepare true", "prepare false", "upload failed 100001"), events);
        assertEquals("[upload]", flow.server.calls.toString());
    }
}
