package com.lanmevo.emtp.ui.comm;

/**
 * Told by a {@link SlidingTab} when one of its tabs is dragged across: 1 for the left tab, 2 for the
 * right one.
 */
public interface TriggerListener {
	void onTrigger(int which);
}
