/*
 * Queued stop for SoundPlayer. It stops the shared MediaPlayer under playerLock, after any play
 * task queued before it.
 */
package com.lanmevo.emtp.impl.audio;

final class StopSoundTask implements Runnable {

    final SoundPlayer owner;

    StopSoundTask(SoundPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (owner.playerLock) {
            if (owner.player != null) {
                owner.player.stop();
            }
        }
    }

}
