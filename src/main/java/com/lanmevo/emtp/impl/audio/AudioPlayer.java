/*
 * Pulls playout PCM from the native engine and writes it to an 8 kHz AudioTrack, while keeping an
 * estimate of how much audio is still queued. Its LooperThread calls onStart once to name the
 * thread, raise its priority and open the track, then calls onTick repeatedly, and calls onStop to
 * release the track. onTick adds written frames to pendingFrames, and getPlaybackDelay subtracts
 * play-head advances from it. Both hold the AudioPlayer class lock, so the queue count stays
 * consistent across the two threads that touch it.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.media.AudioTrack;

import com.lanmevo.emtp.service.LooperListener;

public final class AudioPlayer implements LooperListener {
    public AudioPlayer(Context context)  {
        bufferMs = 0;
        pendingFrames = 0;
        lastHeadPosition = 0;
        pendingMs = 0;
        baseLatencyMs = 0;
        this.context = null;
        this.context = context;
        // bufferScale is the channel count, so mono gives 1600 bytes: 800 16-bit samples, or 100
        // ms at 8000 Hz.
        buffer = new byte[1600 * bufferScale];

    }

    // Estimated playback delay: samples still queued in the track (8 per ms) plus the base latency.
    static synchronized int getPlaybackDelay(AudioPlayer player) {
        // 25 is what callers get while no track exists.
        int delay = 25;
        if (player.track != null) {
            int headPosition = player.track.getPlaybackHeadPosition();
            // A head position below the last one means the track restarted or wrapped. Only the
            // baseline resets here, and pendingMs keeps its previous value.
            if (headPosition < player.lastHeadPosition) {
                player.lastHeadPosition = 0;
            } else if (headPosition != 0 && headPosition != player.lastHeadPosition) {
                // Example: pendingFrames 800, head moves from 0 to 160. That leaves 640, so
                // pendingMs is 80, and with baseLatencyMs 25 the delay is 105.
                player.pendingFrames -= headPosition - player.lastHeadPosition;
                player.lastHeadPosition = headPosition;
                if (player.pendingFrames > 0) {
                    player.pendingMs = player.pendingFrames / 8;
                } else {
                    player.pendingFrames = 0;
                    player.pendingMs = 0;
                }
            } else {
                // A head at 0 or unchanged is taken as a fixed 25 ms queue.
                player.pendingMs = 25;
            }
            delay = player.pendingMs + player.baseLatencyMs;
        }
        return delay;
    }
    
    private void openTrack() {
        try {
            int channelConfig;
            // These are the legacy AudioFormat channel configurations, 3 for stereo and 2 for
            // mono. The encoding argument 2 is 16-bit PCM.
            if (bufferScale == 2)
                channelConfig = 3;
            else
                channelConfig = 2;
            int minBufferSize = android.media.AudioTrack.getMinBufferSize(8000, channelConfig, 2);
            track = new AudioTrack(0, 8000, channelConfig, 2, minBufferSize, 1);
            // State 1 is STATE_INITIALIZED. A track that did not reach it is released and built
            // once more; if play() then throws, the catch leaves track null.
            if (track.getState() != 1)
            {
                track.release();
                track = null;
                track = new AudioTrack(0, 8000, channelConfig, 2, minBufferSize, 1);
            }
            pendingFrames = 0;
            pendingMs = 0;
            // A 200 ms buffer gives baseLatencyMs 200 / 8 = 25.
            bufferMs = 200;
            baseLatencyMs = bufferMs / 8;
            track.play();
        }
        catch (Throwable throwable)
        {
            if (track != null)
                track.release();
            track = null;
        }
    }

    @Override
    public final int onStart()
    {
        Thread.currentThread().setName("EMTPAudioDevicePlayer");
        if(this.track == null){
        	try{
        		// -16 is Process.THREAD_PRIORITY_URGENT_AUDIO, and a failure to set it is only
        		// logged.
        		android.os.Process.setThreadPriority(-16);
        	}catch(Throwable e){
        		e.printStackTrace();
        	}
        	openTrack();
        }
        return 0;
    }

    @Override
    public final int onStop()
    {
        if (track != null)
        {
            track.stop();
            track.release();
            track = null;
        }
        return 0;
    }

    @Override
    public final int onTick()
    {
        if(track == null){
        	openTrack();
        }
        // i is the number of bytes the engine filled, or -1 when the library is not loaded, so
        // nothing is written in that case.
        int i = NativeBridge.readPlayoutAudio(buffer, buffer.length, bufferScale != 2 ? 0 : 1);
        // Without a track (openTrack failed) the data is dropped and the next tick opens it again.
        if (i > 0 && track != null){
            track.write(buffer, 0, i);
            // Counted in frames, as the head position is: 2 bytes a sample, bufferScale channels.
            synchronized (AudioPlayer.class) {
                pendingFrames += i / (2 * bufferScale);
            }
        }
        return 20;
    }

    private Context context;
    private byte[] buffer;
    private static int bufferScale = 1;

    AudioTrack track;
    private int bufferMs;
    int pendingFrames;
    int lastHeadPosition;
    volatile int pendingMs;
    volatile int baseLatencyMs;
}
