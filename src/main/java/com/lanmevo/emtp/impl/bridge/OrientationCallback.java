package com.lanmevo.emtp.impl.bridge;

/**
 * Receives the new orientation value whenever it changes.
 */
public interface OrientationCallback {

	/**
	 * Called when the orientation changes.
	 */
	void onOrientationChanged(int orientation);
}
