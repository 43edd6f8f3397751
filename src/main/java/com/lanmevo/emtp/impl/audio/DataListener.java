/*
 * One call per frame; the caller decides what the int result means.
 */
package com.lanmevo.emtp.impl.audio;

/**
 * Receives one video frame: width, height, byte length, frame rate, a YUV flag (> 0 for YUV data) and
 * the frame's bytes.
 */
public interface DataListener {
	int onData(int width, int height, int length, int rate, int yuvFlag, byte[] data);
}
