/*
 * onStart names the thread, raises its priority and opens the recorder. Each onTick reads one
 * buffer and pushes it to NativeBridge with the playback delay, then returns 20, matching the 20
 * ms buffer. onStop stops and releases the recorder. A failed open closes what was made and is
 * tried again on the next tick.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.lanmevo.emtp.service.LooperListener;

/**
 * The microphone half of the audio device, run by a LooperThread while the engine keeps the device
 * open (events 1 to 2): it records 8 kHz 16-bit mono PCM from the source the config names (event
 * 28: 7 voice communication, 1 microphone) and hands each 20 ms to the engine (command 150) with the
 * player's playout delay.
 */
final class AudioRecordDevice implements LooperListener {

	private final AudioDeviceManager manager;
	private final AudioPlayer player;
	// 20 ms: 160 samples of 2 bytes
	private final byte[] buffer = new byte[320];
	private AudioRecord record;

	AudioRecordDevice(AudioDeviceManager manager, Context context, AudioPlayer player) {
		this.manager = manager;
		this.player = player;
	}

	private void openRecord() {
		try {
			int source = manager.router.listener.getConfig().rtpOutputFormat;
			// The recorder buffer is at least ten frames, 10 × 320 = 3200 bytes (200 ms), or the
			// platform minimum if that is larger.
			int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), buffer.length * 10);
			record = new AudioRecord(source, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			record.startRecording();
		} catch (Throwable e) {
			// onTick tries again
			e.printStackTrace();
			onStop();
		}
	}

	@Override
	public int onStart() {
		Thread.currentThread().setName("EMTPAudioDeviceRecorder");
		try {
			// If the priority cannot be raised, the failure is logged and the device still opens.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		openRecord();
		return 0;
	}

	@Override
	public int onTick() {
		if (record == null) {
			openRecord();
		}
		if (record != null) {
			int n = record.read(buffer, 0, buffer.length);
			// Only a positive count is passed on; a zero or an error code from read sends nothing.
			if (n > 0) {
				NativeBridge.writeMicAudio(buffer, n, AudioPlayer.getPlaybackDelay(player));
			}
		}
		return 20;
	}

	@Override
	public int onStop() {
		if (record != null) {
			try {
				record.stop();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			record.release();
			record = null;
		}
		return 0;
	}
}
