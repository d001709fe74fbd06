/*
 * Wraps one shared MediaRecorder that records microphone audio plus a surface video source into a
 * fixed MP4 file in the LLFace folder on external storage. A caller gets the single instance and
 * calls setUpMediaRecorder to reset, configure and prepare the recorder. It then calls
 * startRecord, which starts recording on a background thread, and stopRecord, which joins that
 * thread before stopping and resetting. Failures are not thrown; they are logged and stored in the
 * static recordException and recordThrowable fields. release frees the recorder and clears the
 * singleton, so the next getInstance builds a fresh object.
 */
package com.lorritor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.AudioFormat;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.SparseIntArray;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

/**
 * 视频录制工具类
 */
public class MediaRecorderUtil implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    private static final String TAG = MediaRecorderUtil.class.getSimpleName();

    /**
     * Only sensor orientations of exactly 90 or 270 degrees get an orientation hint in
     * setUpMediaRecorder; any other value leaves the hint unset.
     */
    private static final int SENSOR_ORIENTATION_DEFAULT_DEGREES = 90;
    private static final int SENSOR_ORIENTATION_INVERSE_DEGREES = 270;
    private static final String aacFileName = "video_face.aac";
    private static final String wavFileName = "video_face.wav";
    private static final String h264FileName = "video_face.h264";
    private static final String mp4FileName = "video_face.mp4";
    /**
     * Maps display rotation to the hint in degrees, for a sensor mounted at 90 degrees; for
     * example ROTATION_0 gives 90 and ROTATION_90 gives 0. INVERSE_ORIENTATIONS does the same for
     * a 270-degree sensor.
     */
    private static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();
    private static final SparseIntArray INVERSE_ORIENTATIONS = new SparseIntArray();
    /**
     * Created eagerly and set to null by release; setUpMediaRecorder builds a new one if it is
     * null, while the other setters simply skip the call.
     */
    private MediaRecorder mediaRecorder = new MediaRecorder();
    /**
     * Volatile because the start thread writes it and stopRecord reads it on the caller's thread.
     */
    private volatile boolean isRecording;
    /**
     * Holds the most recent start thread so that stopRecord can join it before calling stop().
     */
    private Thread startThread;
    private String path;
    private String basePath;
    private File mp4File;
    private File aacFile;
    private File wavFile;
    private File h264File;
    private static MediaRecorderUtil instance;

    private static int audioChannel = AudioFormat.CHANNEL_IN_MONO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static int audioRate = 16000;

    /**
     * Cleared at each startRecord and set when start() or stop() fails, so callers must read it
     * after the background start has finished.
     */
    public static boolean recordException;
    public static Throwable recordThrowable;

    static {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, SENSOR_ORIENTATION_DEFAULT_DEGREES);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, SENSOR_ORIENTATION_INVERSE_DEGREES);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, SENSOR_ORIENTATION_INVERSE_DEGREES);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, SENSOR_ORIENTATION_DEFAULT_DEGREES);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0);
    }

    /**
     * Creation happens lazily under the class lock; after release sets instance to null, the next
     * call constructs a new object with a new recorder.
     */
    public static MediaRecorderUtil getInstance() {
        if (instance == null) {
            synchronized (MediaRecorderUtil.class) {
                if (instance == null) {
                    instance = new MediaRecorderUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Registers this object for recorder error and info callbacks, fixes all output paths under
     * external storage, and creates the folder if it is missing; the mkdirs result is only logged.
     */
    private MediaRecorderUtil() {
        mediaRecorder.setOnErrorListener(this);
        mediaRecorder.setOnInfoListener(this);
        basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LLFace/";
        path = basePath + mp4FileName;
        mp4File = new File(path);
        aacFile = new File(basePath + aacFileName);
        h264File = new File(basePath + h264FileName);
        wavFile = new File(basePath + wavFileName);
        if (!mp4File.getParentFile().exists()) {
            boolean mkdirs = mp4File.getParentFile().mkdirs();
            ULog.i(TAG, "mkdirs: " + mkdirs);
        }
    }

    public MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    public void setVideoFrameRate(int fps) {
        if (mediaRecorder != null) {
            mediaRecorder.setVideoFrameRate(fps);
        }
    }

    public void setVideoSize(int width, int height) {
        if (mediaRecorder != null) {
            mediaRecorder.setVideoSize(width, height);
        }
    }

    /**
     * When the device has no profile for profileId, this falls back to QUALITY_720P.
     */
    public void setVideoProfile(int profileId) {
        CamcorderProfile profile = null;
        if (CamcorderProfile.hasProfile(profileId)) {
            profile = CamcorderProfile.get(profileId);
        }
        if (profile == null) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }
        if (mediaRecorder != null && profile != null) {
            mediaRecorder.setProfile(profile);
        }
    }

    /**
     * 配置 MediaRecorder
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setUpMediaRecorder(Activity activity, int width, int height, int profileQuality, int mSensorOrientation) {
        // The order follows MediaRecorder's state rules: sources must be set before setProfile,
        // which also sets the output format, and the output file must be set before prepare().
        // Bitrate, frame rate and size are set after setProfile, so they override the profile's
        // values. Any failure is logged and swallowed, which can leave the recorder unprepared; a
        // later start() then fails and is reported through recordException.
        try {
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            }
            // reset() returns the recorder to its idle state so it can be configured again after
            // an earlier recording.
            mediaRecorder.reset();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            CamcorderProfile profile = getProfile(profileQuality);
            mediaRecorder.setProfile(profile);
            // getFilePath deletes and recreates the MP4, so each setup overwrites the previous
            // recording.
            mediaRecorder.setOutputFile(getFilePath());

            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            ULog.w(TAG, "rotation " + rotation);
            // Example: with a sensor at 270 degrees and a display at ROTATION_90,
            // INVERSE_ORIENTATIONS gives a hint of 180 degrees.
            switch (mSensorOrientation) {
                case SENSOR_ORIENTATION_DEFAULT_DEGREES:
                    mediaRecorder.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation));
                    break;
                case SENSOR_ORIENTATION_INVERSE_DEGREES:
                    mediaRecorder.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation));
                    break;
            }


            // This is a fixed 10,000,000 bits per second; the frame rate stays the profile's
            // value, and the size comes from the arguments.
            mediaRecorder.setVideoEncodingBitRate(10000000);
            mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.prepare();
            ULog.i(TAG, "video size:" + width + "x" + height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            ULog.e(TAG, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            ULog.e(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            ULog.e(TAG, e.getMessage());
        }
    }


    /**
     * Resets the failure flags before starting the thread, so they reflect only this attempt.
     */
    public void startRecord() {
        recordException = false;
        recordThrowable = null;
        // start() runs on a new thread, so the caller returns before recording begins. Check
        // recordException and recordThrowable afterwards for the result; stopRecord waits for it.
        startThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ULog.e(TAG, "start record begin " + isRecording);
                    if (mediaRecorder != null) {
                        if (isRecording) {
                            mediaRecorder.stop();
                            mediaRecorder.reset();
                        }
                        mediaRecorder.start();
                        // Set only after start() returns without throwing, so a failed start
                        // leaves isRecording false and stopRecord does nothing.
                        isRecording = true;
                        ULog.i(TAG, "start record ");
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    ULog.e(TAG, e.getMessage());
                    recordException = true;
                    recordThrowable = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    ULog.e(TAG, e.getMessage());
                    recordException = true;
                    recordThrowable = e;
                }
            }
        });
        startThread.start();
    }


    /**
     * Uses the same QUALITY_720P fallback as setVideoProfile.
     */
    private CamcorderProfile getProfile(int quality) {
        CamcorderProfile profile = null;
        if (CamcorderProfile.hasProfile(quality)) {
            profile = CamcorderProfile.get(quality);
        }
        if (profile == null) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }
        return profile;
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        try {
            // Waiting for the start thread means stop() never runs while start() is still in
            // progress; an InterruptedException from join lands in the generic catch.
            if (startThread != null) {
                startThread.join();
            }
            ULog.e(TAG, "stop isRecording " + isRecording);
            if (mediaRecorder != null && isRecording) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                isRecording = false;
                ULog.i(TAG, "stop record ");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recordException = true;
            recordThrowable = e;
            ULog.e(TAG, e.getMessage());
            // On a stop failure the recorder is released and the singleton is cleared, so callers
            // must call getInstance and set up again before the next recording.
            release();
        } catch (Exception e) {
            e.printStackTrace();
            recordException = true;
            recordThrowable = e;
            ULog.e(TAG, e.getMessage());
            release();
        }
    }

    /**
     * 释放
     */
    public void release() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
                ULog.e(TAG, "release record ");
            }
            // Clearing the instance makes getInstance construct a new object on its next call.
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
            ULog.e(TAG, e.getMessage());
        }
    }


    /**
     * 获取本地文件
     */
    public File getVideoFile() {
        // Returns a new File for the fixed MP4 path on each call; it does not check that the file
        // exists.
        return new File(path);
    }


    /**
     * 获取视频文件路径
     */
    private String getFilePath() {

        try {
            if (mp4File.exists()) {
                boolean delete = mp4File.delete();
                ULog.i(TAG, "mp4File delete " + delete);
            }
            boolean newFile = mp4File.createNewFile();
            ULog.i(TAG, "mp4File newFile " + newFile);
        } catch (IOException e) {
            e.printStackTrace();
            ULog.e(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            ULog.e(TAG, e.getMessage());
        }
        return mp4File.getAbsolutePath();
    }


    /**
     * Recorder errors are only logged; they do not set recordException.
     */
    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        ULog.e(TAG, "media recorder error code " + what + ", extra " + extra);
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        ULog.v(TAG, "media recorder info code " + what + ", extra " + extra);

    }


}
