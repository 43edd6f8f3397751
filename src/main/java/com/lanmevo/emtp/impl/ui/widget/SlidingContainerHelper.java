/*
 * Holds the paging state for a SlidingContainer whose pages sit side by side, one container width
 * apart. scrollToPage animates to a page with a Scroller, while jumpToPage and setCurrentPage move
 * there without animation. setPages rebuilds the child views and jumps to the chosen page. Page
 * numbers are clamped to the container's child count, and canScroll lets an OnSlidingListener
 * block sliding.
 */
package com.lanmevo.emtp.impl.ui.widget;

import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.lanmevo.emtp.ui.comm.OnSlidingListener;
import com.lanmevo.emtp.ui.comm.SlidingContainer;

public final class SlidingContainerHelper
{
	public SlidingContainer container;
	public View currentView;
	public View[] pages;
	public Scroller scroller;
	public OnSlidingListener gate;
	public VelocityTracker velocityTracker;
	public int touchSlop;
	public int maxFlingVelocity;
	public float touchX;
	public int touchState = 0;
	public int currentPage;
	public int targetPage = -1;
	public int scrollDelta;
	public boolean enabled = true;
	// true until the first measure has jumped to currentPage
	public boolean firstLayout = true;
	
	public SlidingContainerHelper(SlidingContainer container)
	{
		this.container = container;
		
		this.scroller = new Scroller(this.container.getContext());
		
		ViewConfiguration configuration = ViewConfiguration.get(this.container.getContext());
		
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}
	
	/**
	 * Rounds the scroll position to the closest page. For example, width 480 and scrollX 700 give
	 * (700 + 240) / 480 = 1, while scrollX 730 gives 970 / 480 = 2.
	 */
	public final void snapToNearestPage()
	{
		int screenWidth = container.getWidth();
		
		int page = (container.getScrollX() + screenWidth / 2) / screenWidth;
		
		scrollToPage(page);
	}
	
	public final void scrollToPage(int whichPage)
	{
		// scrollDelta is recorded even when a running animation causes the request to be ignored.
		scrollDelta = whichPage - currentPage;
		
		if (scroller.isFinished())
		{
			// The target is clamped to 0..childCount-1, so out-of-range requests stop at the first
			// or last page.
			targetPage = Math.max(0, Math.min(whichPage, container.getChildCount() - 1));
			
			int dx = targetPage * container.getWidth() - container.getScrollX();
			
			setCacheEnabled(true);
			
			// The duration grows with distance: 5.1 ms per pixel, so a 480-pixel move lasts 2448
			// ms.
			scroller.startScroll(container.getScrollX(), 0, dx, 0, Math.abs(dx) * 51 / 10);
			
			container.invalidate();
		}
	}
	
	/**
	 * startScroll with zero duration sets the scroller's final position at once. setAnotherFrame
	 * chooses invalidate on the UI thread or postInvalidate, which can be called from other
	 * threads.
	 */
	public final void setCurrentPage(int page, boolean setAnotherFrame)
	{
		currentPage = Math.max(0, Math.min(page, container.getChildCount() - 1));
		
		int scrollBy = currentPage * container.getWidth() - scroller.getCurrX();
		
		scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), scrollBy, 0, 0);
		
		// When the scroller has no distance to move, applyScrollChanged is called directly with
		// the current position as both old and new values.
		if (scrollBy == 0)
		{
			int x1 = scroller.getCurrX() + scrollBy;
			int y1 = scroller.getCurrY();
			int x2 = scrollBy + scroller.getCurrX();
			int y2 = scroller.getCurrY();
			
			container.applyScrollChanged(x1, y1, x2, y2);
		}
		
		if (setAnotherFrame)
		{
			container.invalidate();
		}
		else
		{
			container.postInvalidate();
		}
	}
	
	public final void setCacheEnabled(boolean enabled)
	{
		container.setCacheEnabled(enabled);
	}
	
	//show the layout after complete layout
	public final void setPages(View[] layouts, View current)
	{
		// A null current view makes the whole call a no-op. The arguments are read before the
		// pages and currentView fields are cleared, so passing those fields themselves still
		// works.
		if (current != null)
		{
			pages = null;
			currentView = null;
			container.removeAllViews();
			container.scrollTo(0, 0);
			
			if (layouts != null)
			{
				// If current is not among layouts, pagePos stays 0 and the first page is shown.
				int pagePos = 0;
				
				for (int i = 0; i < layouts.length; ++i)
				{
					container.addPage(layouts[i]);
					
					if (current == layouts[i])
					{
						pagePos = i;
					}
				}
				
				jumpToPage(pagePos);
			}
			else
			{
				container.addPage(current);
				
				jumpToPage(0);
			}
		}
	}
	
	/**
	 * Clamping here, with no children, gives min(max(p, 0), -1) = -1, and setCurrentPage then
	 * clamps that back to page 0.
	 */
	public final void jumpToPage(int page)
	{
		// Cancel any pending scroll/decel
		targetPage = -1;
		scroller.forceFinished(true);
		
		page = Math.min(Math.max(page, 0), container.getChildCount() - 1);
		
		container.requestLayout();
		
		setCurrentPage(page, false);
	}
	
	/**
	 * Sliding needs at least two pages, and the gate listener, when set, can still forbid it.
	 */
	public final boolean canScroll()
	{
		boolean res = container.getChildCount() > 1;
		
		if (res && gate != null)
		{
			res = gate.isSlidingEnabled();
		}
		
		return res;
	}
}
