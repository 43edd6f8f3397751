/*
 * Holds one video frame's width, height, byte length, rate and YUV flag, together with a memory
 * file opened over a parcel descriptor. The constructor is private, so create is the way to build
 * one, and it returns null when the descriptor is empty or the memory file cannot be opened.
 */
package com.lanmevo.emtp.impl.bridge;

import com.lanmevo.emtp.service.EMTPMemoryFile;
import com.lanmevo.emtp.service.EMTPParcelFileDescriptor;

import java.io.IOException;

/**
 * Video frame buffer.
 */
public final class FrameBuffer {
	EMTPMemoryFile memoryFile = null;
	
	int width;
	int height;
	int length;
	int rate;
	int yuvFlag;
	
	private FrameBuffer() {
	}
	
	static FrameBuffer create(EMTPParcelFileDescriptor fd, int width, int height, int length, int rate, int yuvFlag) {
		
		if (fd.getFileDescriptor() == null)
			return null;
		
		FrameBuffer buff = new FrameBuffer();
		
		buff.width = width;
		buff.height = height;
		buff.length = length;
		buff.rate = rate;
		buff.yuvFlag = yuvFlag;
		try {
			buff.memoryFile = new EMTPMemoryFile(fd.getFileDescriptor(), length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return buff;
	}
}
