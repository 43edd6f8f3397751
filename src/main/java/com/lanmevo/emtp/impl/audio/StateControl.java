package com.lanmevo.emtp.impl.audio;

/**
 * The audio devices' switch: getMode starts the play and record threads, getLevel stops them, reset
 * stops them for good.
 */
interface StateControl {
	int getMode();

	int getLevel();

	void reset();
}
