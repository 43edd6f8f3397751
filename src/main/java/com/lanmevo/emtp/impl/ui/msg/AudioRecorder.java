/*
 * start builds a microphone MediaRecorder and hands it to the meter. stop detaches the meter,
 * stops and releases the recorder, then either sends the file through EmtpClient or deletes it.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.lanmevo.emtp.impl.bridge.EmtpClient;

import java.io.File;

/**
 * Records one voice message from the microphone into mediaFile (AMR, which MediaPlayer plays back)
 * while the talk label is held, and feeds the VU meter. On stop, a recording of at least one second
 * is sent to telno as a voice message; a shorter one is deleted.
 */
final class AudioRecorder {
    private final String telno;
    private final File mediaFile;
    private final VUMeter meter;
    private MediaRecorder recorder;
    private long startTime;

    AudioRecorder(String telno, File mediaFile, VUMeter meter) {
        this.telno = telno;
        this.mediaFile = mediaFile;
        this.meter = meter;
    }

    void start() {
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start; any other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mediaFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Timing starts only once recording has begun, so setup time is not counted.
            startTime = SystemClock.elapsedRealtime();
            meter.setRecorder(recorder);
        } catch (Throwable e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    void stop() {
        if (recorder == null) return;
        // The meter lets go before the recorder is stopped and released.
        meter.setRecorder(null);
        // Whole seconds, truncated: 1.9 s gives 1 and is sent, while 0.9 s gives 0 and the file is
        // deleted.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (Throwable e) {
            // stop fails when nothing was recorded
            seconds = 0;
        }
        recorder.release();
        // Cleared, so a second stop returns at once.
        recorder = null;
        if (seconds >= 1) {
            EmtpClient.getOrCreate(meter.getContext()).sendNewShortMsg(1, telno, mediaFile.getAbsolutePath(), seconds);
        } else {
            mediaFile.delete();
        }
    }
}
