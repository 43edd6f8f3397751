/*
 * Deferred call that rebuilds the container from the helper's stored pages and current view.
 * setPages clears both fields, so running it again does nothing unless they are set again.
 */
package com.lanmevo.emtp.impl.ui.widget;

public final class SlidingLayoutRunnable implements Runnable
{
	final SlidingContainerHelper helper;
	
	public SlidingLayoutRunnable(SlidingContainerHelper helper)
	{
		this.helper = helper;
	}
	
	@Override
	public final void run()
	{
		helper.setPages(helper.pages, helper.currentView);
	}
}
