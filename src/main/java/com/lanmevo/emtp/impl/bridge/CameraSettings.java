/*
 * Preview size, rotation and facing settings; each int starts at -1.
 */
package com.lanmevo.emtp.impl.bridge;

public final class CameraSettings {
	int previewWidth = -1;
	int previewHeight = -1;
	int displayRotation = -1;
	int orientation = -1;
	boolean frontFacing = false;
}
