/*
 * enqueue and requestStop run on other threads and share the frame fields under the object's lock.
 * run copies the fields out and clears frame, then writes the file and calls the client outside
 * the lock, so producers never wait on the client. begin must be called once. requestStop ends the
 * loop at its next check, and a frame still queued then is dropped.
 */
package com.lanmevo.emtp.impl.audio;

import android.os.ParcelFileDescriptor;

import com.lanmevo.emtp.service.EMTPParcelFileDescriptor;
import com.lanmevo.emtp.service.IEMTPClient;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The shared-memory path of the remote video, used when EMTPMemoryFile is supported: a thread writes
 * the newest frame into a file region the client maps (sendFile, again whenever the frame size
 * changes) and tells the client it is there (deliverFrame); older frames not yet written are
 * dropped. On stop the client lets the region go (releaseFrameBuffer).
 */
final class DataPump extends Thread {

	private final ServiceImpl owner;
	private final File file;
	private byte[] frame;
	private int width, height, length, rate, yuvFlag;
	private boolean stopping = false;

	DataPump(ServiceImpl owner) {
		super("EMTPDataPump");
		this.owner = owner;
		this.file = new File(owner.service.getCacheDir(), "EMTPVideoFrame");
	}

	final void begin() {
		start();
	}

	final synchronized void enqueue(int width, int height, int length, int rate, int yuvFlag, byte[] data) {
		this.frame = data;
		this.width = width;
		this.height = height;
		// The length is capped at the array size, so the write below stays inside data.
		this.length = Math.min(length, data.length);
		this.rate = rate;
		this.yuvFlag = yuvFlag;
		notifyAll();
	}

	final synchronized void requestStop() {
		stopping = true;
		notifyAll();
	}

	@Override
	public void run() {
		int shared = -1;
		IEMTPClient client = null;
		IEMTPClient sharedWith = null;
		try (RandomAccessFile region = new RandomAccessFile(file, "rw")) {
			while (true) {
				byte[] data;
				int w, h, len, r, flag;
				synchronized (this) {
					while (frame == null && !stopping) {
						wait();
					}
					if (stopping) {
						break;
					}
					data = frame;
					// Clearing frame makes a later enqueue overwrite rather than queue: if three
					// frames arrive while one is being written, only the newest is sent next.
					frame = null;
					w = width;
					h = height;
					len = length;
					r = rate;
					flag = yuvFlag;
				}
				region.seek(0);
				region.write(data, 0, len);
				client = owner.getCallback();
				if (client == null) {
					continue;
				}
				// The file is shared again only when the length or the client object changes; the
				// same client with the same length just gets deliverFrame.
				if (len != shared || client != sharedWith) {
					try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
						client.sendFile(new EMTPParcelFileDescriptor(fd), w, h, len, r, flag);
					}
					shared = len;
					sharedWith = client;
				}
				client.deliverFrame();
			}
			if (client != null) {
				client.releaseFrameBuffer();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
