/*
 * Plays ring, dial and message tones and ring vibration. All MediaPlayer work is queued on one
 * background thread as PlayRawTask, PlayUriTask or StopSoundTask, which also lock playerLock, so
 * tones start and stop in call order. The first queued task names that thread and lowers its
 * priority. handleEvent maps event codes to sounds, reading soundType and soundPath under
 * stateLock.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.lanmevo.emtp.ui.R;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public final class SoundPlayer {

    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private Context context;
    /**
     * Guards player for every queued task.
     */
    Object playerLock = new Object();
    MediaPlayer player = new MediaPlayer();

    int soundType = 1;
    String soundPath = "";
    Vibrator vibrator = null;
    Object stateLock = new Object();
    boolean ringing = false;

    public SoundPlayer(Context ctx, int type, String path) {
        context = ctx.getApplicationContext();
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        soundType = type;
        soundPath = path;
        executor.submit(new SoundThreadInitTask(this));
    }

    private Future submit(Runnable task) {
        // With no executor the task is dropped and null is returned.
        return executor == null ? null : executor.submit(task);
    }

    public final void stop() {
        submit(new StopSoundTask(this));
    }

    /**
     * Event 1 rings. Type 1 plays the file at soundPath, or the built-in ring if no file exists.
     * Type 2 only vibrates. Any other type does both. Event 2 loops the dial tone. Event 15 beeps
     * once unless ringing is set. Other codes do nothing.
     */
    final void handleEvent(int soundEvent) {
        switch (soundEvent) {
            case 1:
                int type;
                String path;

                this.ringing = true;
                // The type and path are read together, so the pair is consistent.
                synchronized (stateLock) {
                    type = this.soundType;
                    path = this.soundPath;
                }
                File file = new File(path);
                switch (type) {
                    case 1:
                        if (file.exists()) {
                            playFile(context, file, true);
                        } else {
                            playRaw(context, R.raw.sound_ring, true);
                        }
                        break;
                    case 2:
                        // The pattern waits 50 ms, vibrates 1000 ms, pauses 200, vibrates 2000,
                        // pauses 300, vibrates 3000; repeat index 0 loops from the start until
                        // cancelled.
                        vibrator.vibrate(new long[]{50, 1000, 200, 2000, 300, 3000}, 0);
                        break;
                    default:
                        if (file.exists()) {
                            playFile(context, file, true);
                        } else {
                            playRaw(context, R.raw.sound_ring, true);
                        }
                        vibrator.vibrate(new long[]{50, 1000, 200, 2000, 300, 3000}, 0);
                        break;
                }
                break;
            case 2:
                playRaw(context, R.raw.sound_dialtone, true);
                break;
            case 15:
                if (!ringing) {
                    playRaw(context, R.raw.sound_msg_beep, false);
                }
                break;
            default:
                break;
        }
    }

    final void playRaw(Context ctx, int id, boolean looping) {
        submit(new PlayRawTask(this, ctx, id, looping));
    }

    final void playFile(Context ctx, File file, boolean looping) {
        submit(new PlayUriTask(this, ctx, file, looping));
    }

}
