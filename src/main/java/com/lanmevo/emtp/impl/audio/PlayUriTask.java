/*
 * Same flow as PlayRawTask, but the source is a file opened through its file URI. Under playerLock
 * the shared player is stopped, reset, set to the ring stream, prepared and started. Any failure
 * returns with the player reset and silent.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import java.io.File;

final class PlayUriTask implements Runnable {

    final SoundPlayer owner;
    private final Context context;
    private final File file;
    private final boolean looping;

    PlayUriTask(SoundPlayer owner, Context context, File file, boolean looping) {
        this.owner = owner;
        this.context = context;
        this.file = file;
        this.looping = looping;
    }

    @Override
    public final void run() {
        synchronized (owner.playerLock) {
            if (owner.player == null) {
                return;
            }
            owner.player.stop();
            owner.player.reset();
            owner.player.setAudioStreamType(AudioManager.STREAM_RING);
            try {
                owner.player.setDataSource(context, Uri.fromFile(file));
                owner.player.prepare();
            } catch (Throwable e) {
                return;
            }
            owner.player.setLooping(looping);
            owner.player.start();
        }
    }

}
