/*
 * Controls a video view: pause, release, rotation and caption state, plus the SurfaceHolder
 * surface callbacks.
 */
package com.lanmevo.emtp.impl.bridge;

import android.view.SurfaceHolder;

public interface VideoViewControl extends SurfaceHolder.Callback {

	void setPaused(boolean paused);
	
	boolean release();

	void setOrientation(int orientation, boolean fireInMainUI);
	
	void updateState(int defaultIcon, boolean hasVideo, String title,
			int backgroundColor, int textColor);
}
