/*
 * Records the microphone into a PCM work file on a background thread, then wraps it as a WAV file.
 * startRecord and stopRecord share the volatile isRecording flag with the recording thread. The
 * flag ends the thread's loop, and stopRecord waits for the thread before it releases the recorder
 * and converts the file. Both files keep fixed paths, so each recording replaces the last one.
 * getWavFile returns that path.
 */
package com.lorritor.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录音工具类: records the microphone as 16 kHz mono 16-bit PCM while the user reads the digits,
 * and keeps the recording as a WAV file once it stops.
 */
public class AudioUtil {

    private static final String TAG = AudioUtil.class.getSimpleName();
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static AudioUtil instance;

    private final File pcmFile;
    private final File wavFile;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean isRecording;

    /**
     * Creates the instance on the first call. The null check is repeated inside the lock so a
     * thread that waited there does not build a second instance.
     */
    public static AudioUtil getInstance() {
        if (instance == null) {
            synchronized (AudioUtil.class) {
                if (instance == null) {
                    instance = new AudioUtil();
                }
            }
        }
        return instance;
    }

    private AudioUtil() {
        // Both files sit in one folder under external storage. The folder is created once if
        // missing, and the mkdirs result is only logged.
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LLFace/";
        pcmFile = new File(basePath + "lip_voice.pcm");
        wavFile = new File(basePath + "lip_voice.wav");
        if (!pcmFile.getParentFile().exists()) {
            boolean mkdirs = pcmFile.getParentFile().mkdirs();
            ULog.i(TAG, "mkdirs: " + mkdirs);
        }
    }

    public static boolean checkAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts writing the microphone's PCM into the work file on a thread of its own; does nothing
     * while a recording runs.
     */
    public synchronized void startRecord() {
        if (isRecording) {
            return;
        }
        // The smallest buffer the platform accepts for this format. It sizes both the recorder and
        // each read chunk.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            ULog.e(TAG, "start record failed " + e);
            record.release();
            return;
        }
        // The recorder and flag are set only after a successful start, so stopRecord never sees a
        // half-built recording.
        audioRecord = record;
        isRecording = true;
        final byte[] buffer = new byte[bufferSize];
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // FileOutputStream truncates the PCM file, so every recording starts empty. The
                // loop runs until stopRecord clears the volatile flag.
                try (OutputStream out = new FileOutputStream(pcmFile)) {
                    while (isRecording) {
                        int read = record.read(buffer, 0, buffer.length);
                        // read returns 0 or a negative error code when it has no data; only
                        // positive counts are written.
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    ULog.e(TAG, "record failed " + e);
                }
            }
        }, "AudioRecordThread");
        recordThread.start();
    }

    /**
     * Ends the recording and turns it into the WAV file; does nothing when none runs.
     */
    public synchronized void stopRecord() {
        if (!isRecording) {
            return;
        }
        // The flag is cleared and the thread joined first. This lets the thread finish its last
        // read and close the file before the recorder stops and the PCM is converted.
        isRecording = false;
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status that join cleared.
            Thread.currentThread().interrupt();
        }
        recordThread = null;
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        try {
            // A conversion error is only logged; getWavFile still returns the same path.
            pcmToWav();
        } catch (IOException e) {
            ULog.e(TAG, "wav failed " + e);
        }
    }

    public File getWavFile() {
        return wavFile;
    }

    /**
     * The PCM behind a 44-byte RIFF/WAVE header (little-endian).
     */
    private void pcmToWav() throws IOException {
        int dataLength = (int) pcmFile.length();
        // Mono 16-bit means 2 bytes per sample, so 16000 × 2 = 32000 bytes per second.
        int byteRate = SAMPLE_RATE * 2;
        try (InputStream in = new FileInputStream(pcmFile);
             DataOutputStream out = new DataOutputStream(new FileOutputStream(wavFile))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so each number is byte-reversed into WAV's
            // little-endian order. 36 is the 44-byte header minus the 8 bytes of "RIFF" and this
            // field. Five seconds gives 160000 data bytes, so the value is 160036.
            out.writeInt(Integer.reverseBytes(36 + dataLength));
            out.writeBytes("WAVEfmt ");
            // fmt chunk size 16, format 1 (PCM), 1 channel, the rate fields, block align 2 and 16
            // bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(byteRate));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataLength));
            // The PCM is copied after the header in 8 KB chunks.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
