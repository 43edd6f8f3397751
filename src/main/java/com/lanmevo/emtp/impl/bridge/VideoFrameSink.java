/*
 * Callback that receives video frames held in a memory file, alongside the inherited byte-array
 * onData path.
 */
package com.lanmevo.emtp.impl.bridge;

import com.lanmevo.emtp.impl.audio.DataListener;
import com.lanmevo.emtp.service.EMTPMemoryFile;

public interface VideoFrameSink extends DataListener {
	
	int onFrame(int width, int height, int length, int rate, int yuvFlag, EMTPMemoryFile data);
	
}
