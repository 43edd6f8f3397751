package com.lanmevo.emtp.ui.comm;

import android.view.View;

/**
 * Listener of a SlidingContainer: told which page a swipe settled on, and asked before a swipe
 * whether sliding is allowed now.
 */
public interface OnSlidingListener {

	void onPageChanged(View page);

	boolean isSlidingEnabled();
}
