/*
 * Maps a shared frame region read-only and copies frames out of it; isSupported runs one probe per
 * process to decide whether that sharing works on this device.
 */
package com.lanmevo.emtp.service;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * A read-only map of a video frame region that the service shares through a file descriptor.
 * Where the device can share such a region (isSupported), the service writes each frame into it and
 * the client reads it here; elsewhere each frame goes as a byte array (IEMTPClient.sendData) and
 * the renderers that read a memory file aren't chosen.
 */
public final class EMTPMemoryFile {

	/**
	 * Null until the first isSupported call, then fixed for the life of the process.
	 */
	private static Boolean supported;

	private ByteBuffer buffer;

	public EMTPMemoryFile(FileDescriptor fd, int length) throws IOException {
		// The stream is left open: closing it would close the descriptor the parcel owns.
		buffer = new FileInputStream(fd).getChannel().map(FileChannel.MapMode.READ_ONLY, 0, length);
	}

	/**
	 * Worked out once: a small region is written to a file, handed on as a read-only descriptor and
	 * mapped, as the service and the client share a frame, and it must read back as written.
	 */
	public static synchronized boolean isSupported() {
		if (supported == null) {
			byte[] written = { 1, 2, 3, 4, 5, 6, 7, 8 };
			// Starts all zero, so if any step throws it stays unequal to written and the probe
			// reports false.
			byte[] read = new byte[written.length];
			File file = null;
			try {
				file = File.createTempFile("EMTPMemoryFile", null);
				try (RandomAccessFile region = new RandomAccessFile(file, "rw")) {
					region.write(written);
				}
				try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
					new EMTPMemoryFile(fd.getFileDescriptor(), read.length).readBytes(read, read.length);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (file != null) {
					// The temp file is deleted whether or not the probe succeeded.
					file.delete();
				}
			}
			supported = Arrays.equals(written, read);
		}
		return supported;
	}

	// copies the first len bytes of the region
	public void readBytes(byte[] dst, int len) {
		// duplicate gives a private position, so every read starts at offset 0 and reads don't
		// disturb one another; a len beyond the mapped length throws BufferUnderflowException.
		buffer.duplicate().get(dst, 0, len);
	}

	public void release() {
		// Drops the buffer reference; a readBytes after release throws NullPointerException.
		buffer = null;
	}
}
