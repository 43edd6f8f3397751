/*
 * Runs on SoundPlayer's executor. Under playerLock it stops and resets the shared MediaPlayer,
 * loads a raw resource, and plays it on the ring stream with the requested looping. If the player
 * is gone or loading fails it returns early, leaving the player reset and silent, so a failed tone
 * never replays the previous one.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;

import java.io.IOException;

final class PlayRawTask implements Runnable {

    final SoundPlayer owner;
    private final Context context;
    private final int resId;
    private final boolean looping;

    PlayRawTask(SoundPlayer owner, Context context, int resId, boolean looping) {
        this.owner = owner;
        this.context = context;
        this.resId = resId;
        this.looping = looping;
    }

    @Override
    public final void run() {
        synchronized (owner.playerLock) {
            if (owner.player == null) {
                return;
            }
            // Stopping and resetting first ends any tone still playing and lets setDataSource
            // accept a new source.
            owner.player.stop();
            owner.player.reset();
            owner.player.setAudioStreamType(AudioManager.STREAM_RING);
            AssetFileDescriptor afd = null;
            try {
                afd = context.getResources().openRawResourceFd(resId);
                if (afd != null) {
                    owner.player.setDataSource(afd.getFileDescriptor(), 
                        afd.getStartOffset(), afd.getLength());
                    owner.player.prepare();
                } else {
                    if (afd != null) {
                        try {
                            afd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
            } catch (Throwable e) {
                return;
            } finally {
                // The descriptor is closed on every path, after prepare; the player does not need
                // it kept open once setDataSource has returned.
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            owner.player.setLooping(looping);
            owner.player.start();
        }
    }

}
