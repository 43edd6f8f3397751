/*
 * Holds an opened camera with its index, facing and orientation values.
 */
package com.lanmevo.emtp.impl.bridge;

import android.hardware.Camera;

public final class CameraHandle {
	Camera camera;
	int cameraIndex;
	int displayRotation;
	int sensorOrientation;
	int previewOrientation;
	boolean frontFacing;
}
