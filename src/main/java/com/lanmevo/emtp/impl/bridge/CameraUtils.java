/*
 * Camera helpers. They convert the screen rotation to degrees, and open the first camera facing
 * the requested way. openCamera then sets the preview rotation from that camera's sensor
 * orientation and the screen rotation.
 */
package com.lanmevo.emtp.impl.bridge;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.view.Surface;

public final class CameraUtils {
	/**
	 * Returns 0, 90, 180 or 270. Any other rotation value falls through to 0.
	 */
	public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_0: return 0;
        case Surface.ROTATION_90: return 90;
        case Surface.ROTATION_180: return 180;
        case Surface.ROTATION_270: return 270;
        }
        return 0;
    }
    
	/**
	 * 是否多摄像头
	 */
	public static boolean hasMultipleCameras() {
		// Before Gingerbread there is no way to count cameras, so this reports false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			return Camera.getNumberOfCameras() > 1;
		return false;
	}
	
	public static CameraHandle openCamera(Activity activity, boolean frontFacing) {
		CameraHandle handle = new CameraHandle();
		try {
			int sensorOrientation = 0;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {                        
				// The break stops at the first camera whose facing matches the request.
				for (int i = 0, max = Camera.getNumberOfCameras(); i < max; i++) {
					CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
				
					if (info.facing == CameraInfo.CAMERA_FACING_FRONT && frontFacing) {
						handle.camera = Camera.open(i);
						handle.cameraIndex = i;
						sensorOrientation = info.orientation;
						handle.frontFacing = true;
						break;
					} else if (info.facing == CameraInfo.CAMERA_FACING_BACK && !frontFacing) {
						handle.camera = Camera.open(i);
						handle.cameraIndex = i;
						sensorOrientation = info.orientation;
						handle.frontFacing = false;
						break;
					}
				}
			}
			
			// Falls back to Camera.open(), which opens the default back-facing camera. This
			// happens on old platforms or when no camera faces the requested way, leaving
			// frontFacing false and sensorOrientation 0.
			if (handle.camera == null) {
				handle.camera = Camera.open();
				handle.cameraIndex = 0;
				handle.displayRotation = 90;
			}

			if (handle.camera != null) {

				int displayRotation = getDisplayRotation(activity);
				handle.sensorOrientation = sensorOrientation;
				int cameraIndex = handle.cameraIndex;
				// Display rotation.
				int rotation = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(cameraIndex, info);

					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						// compensate the mirror
						rotation = (info.orientation + displayRotation) % 360;
						rotation = (360 - rotation) % 360;
					} else { // back-facing
						rotation = (info.orientation - displayRotation + 360) % 360;
					}
				}
				handle.displayRotation = rotation;
				
				handle.camera.setDisplayOrientation(handle.displayRotation);
				handle.previewOrientation = handle.displayRotation;
			}
		} catch (Throwable t) {
			// camera unavailable: return whatever was set up so far
		}
		// Any Throwable while opening is swallowed, so the handle may come back with a null
		// camera. Callers must check it.
		return handle;
	}
}
