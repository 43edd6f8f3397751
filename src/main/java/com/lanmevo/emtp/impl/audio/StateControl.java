/*
 * Package-private, so only the audio package drives the devices through it.
 */
package com.lanmevo.emtp.impl.audio;

/**
 * The audio devices' switch: startDevices starts the play and record threads, stopDevices stops
 * them, reset stops them for good.
 */
interface StateControl {
	int startDevices();

	int stopDevices();

	void reset();
}
