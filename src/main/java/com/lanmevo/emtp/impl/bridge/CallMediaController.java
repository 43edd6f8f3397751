/*
 * Callers hold this interface, so the calling screen works with either preview unchanged.
 */
package com.lanmevo.emtp.impl.bridge;

/**
 * The local camera of a call, as the calling screen drives it: CameraPreview or SurfacePreview.
 * close ends it and returns true.
 */
public interface CallMediaController {

	void setOrientation(int orientation);

	boolean close();

	void pause();

	void toggleCamera();

	boolean isFrontCamera();

	boolean isCameraSupported();

	void snapshot();

	void startRecording();

	void stopRecording();
}
