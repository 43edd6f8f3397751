package com.lanmevo.emtp.service;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A read-only map of a video frame region that the service shares through a file descriptor.
 * Shared memory isn't offered here, so isSupported() is false: the service then sends each frame
 * as a byte array (IEMTPClient.sendData) and the renderers that read a memory file aren't chosen.
 */
public final class EMTPMemoryFile {

	private ByteBuffer buffer;

	public EMTPMemoryFile(FileDescriptor fd, int length) throws IOException {
		// The stream is left open: closing it would close the descriptor the parcel owns.
		buffer = new FileInputStream(fd).getChannel().map(FileChannel.MapMode.READ_ONLY, 0, length);
	}

	public static boolean isSupported() {
		return false;
	}

	// copies the first len bytes of the region
	public void readBytes(byte[] dst, int len) {
		buffer.duplicate().get(dst, 0, len);
	}

	public void release() {
		buffer = null;
	}
}
