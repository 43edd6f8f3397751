/*
 * Runs audio playback and capture for a call on two LooperThreads. startDevices first tears down
 * any running pair, then starts an AudioPlayer thread and an AudioRecordDevice thread that is
 * handed that same player. Each thread is started with startAndWait, so both loops run before
 * startDevices returns 0. All thread fields change only under the instance lock.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;

import com.lanmevo.emtp.service.LooperThread;

public final class AudioDeviceManager  implements StateControl{
	public AudioDeviceManager(Context context, AudioRouter route) {
		this.context = context;
		this.router = route;
	}

	@Override
	public final int startDevices() {
		stopDevices();
		synchronized (this) {
			if (this.playThread == null) {
				AudioPlayer audioPlayer = new AudioPlayer(this.context);
				this.playThread = new LooperThread(audioPlayer);
				this.playThread.startAndWait();
				AudioRecordDevice audioRecordDevice = new AudioRecordDevice(this,
						this.context, audioPlayer);
				this.recordThread = new LooperThread(audioRecordDevice);
				this.recordThread.startAndWait();
			}
		}
		return 0;
	}

	@Override
	public final int stopDevices() {
		synchronized (this) {
			// Capture is stopped before playback, the reverse of the start order, and each field
			// is cleared so a later startDevices builds fresh threads.
			if (this.recordThread != null) {
				this.recordThread.stopLooper();
				this.recordThread = null;
			}
			if (this.playThread != null) {
				this.playThread.stopLooper();
				this.playThread = null;
			}
		}
		return 0;
	}

	@Override
	public final void reset() {
		stopDevices();
	}

	AudioRouter router;
	Context context;
	private LooperThread playThread;
	private LooperThread recordThread;

}
