/*
 * A horizontal pager that lays its children side by side and moves between them by scrolling the
 * container. All paging state (scroller, current and target page, touch and velocity tracking,
 * listener) is kept in a SlidingContainerHelper. A drag moves the content, and on release it
 * either flings to a neighbouring page or snaps to the nearest one. computeScroll drives each
 * animation frame and, when the animation ends, settles the page and notifies the listener.
 * slideToNext and slideToPrevious instead rebuild the container with exactly two views and animate
 * across them.
 */
package com.lanmevo.emtp.ui.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import com.lanmevo.emtp.impl.ui.widget.SlidingContainerHelper;
import com.lanmevo.emtp.impl.ui.widget.SlidingLayoutRunnable;

public class SlidingContainer extends FrameLayout {

	private SlidingContainerHelper helper=new SlidingContainerHelper(this);
	
    public SlidingContainer(Context context) {
        super(context);
    }

    public SlidingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * Calls the FrameLayout onScrollChanged directly, bypassing this class's override.
	 */
	public final void applyScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

	/**
	 * Appends the view after any existing pages.
	 */
	public final void addPage(View view) {
		super.addView(view);
	}

	/**
	 * The add order places lastPage at index 0 and page at index 1. The view starts on screen 0 and
	 * scrolls one width right onto page.
	 */
	public final void slideToNext(View lastPage, View[] pages,View page) {
		helper.pages = pages;
		helper.currentView = page;
		helper.container.removeAllViews();
		super.addView(lastPage);
		super.addView(page);
		helper.targetPage = -1;
		helper.scroller.forceFinished(true);
		helper.container.requestLayout();
		// Page 0 is lastPage, which is what the view shows now; page 1 is the incoming page.
		helper.currentPage = 0;
		helper.targetPage = 1;
		helper.setCacheEnabled(true);
		// The duration is width × 5.1 in integer math, clamped to 600–1000 ms. A width of 100
		// gives 510, raised to 600; 150 gives 765; any width of 197 or more gives 1000.
		int duration = Math.max(600, Math.min(helper.container.getWidth() * 51 / 10, 1000));
		// scroll from the current page to the new page on the right
		helper.scroller.startScroll(0, 0, helper.container.getWidth(), 0, duration);
		// The draw scheduled here calls computeScroll, which advances the scroller frame by frame.
		// Because currentView is set, the end of this animation is handled by
		// SlidingLayoutRunnable.
		helper.container.postInvalidate();
	}

	public final void setCacheEnabled(boolean setting) {
		setChildrenDrawingCacheEnabled(setting);
		setChildrenDrawnWithCacheEnabled(setting);
	}

	public final void setPages(View[] pages,View page) {
		helper.setPages(pages,page);
	}

	public final void slideToPrevious(View lastPage, View[] pages,View page) {
		helper.pages = pages;
		helper.currentView = page;
		helper.container.removeAllViews();
		// Here page is index 0 and lastPage index 1, so scrolling starts at scrollX = width and
		// runs back to 0.
		super.addView(page);
		super.addView(lastPage);
		helper.targetPage = -1;
		helper.scroller.forceFinished(true);
		helper.container.requestLayout();
		helper.currentPage = 1;
		helper.targetPage = 0;
		helper.setCacheEnabled(true);
		int duration = Math.max(600, Math.min(helper.container.getWidth() * 51 / 10, 1000));
		// scroll from the current page back to the new page on the left
		helper.scroller.startScroll(helper.container.getWidth(), 0, 0 - helper.container.getWidth(), 0, duration);
		helper.container.postInvalidate();
	}

	public void setSelection(int position) {
		helper.jumpToPage(position);
	}

	/**
	 * Sets the listener that should be called when the current view is changed.
	 * 
	 * @param l
	 *            the listener to attach to this view
	 */
	public void setOnSlidingListener(OnSlidingListener l) {
		// The listener is called from computeScroll with the child at the settled page.
		helper.gate = l;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs; each frame moves the container
		// to the scroller's position and schedules the next frame.
		if (helper.scroller.computeScrollOffset()) {
			helper.container.scrollTo(helper.scroller.getCurrX(), helper.scroller.getCurrY());
			helper.container.postInvalidate();
		} else {
			// The animation is over, so the drawing cache is turned off. When a currentView is
			// held, the rest of the settling is posted to SlidingLayoutRunnable and the
			// page-change branch below is skipped.
			helper.setCacheEnabled(false);
			if (helper.currentView != null) {
				helper.targetPage = -1;
				helper.container.post(new SlidingLayoutRunnable(helper));
			} else if (helper.targetPage != -1) {
				// Clamps the target into 0..childCount-1: a target of 5 with 3 children gives 2.
				// With no children the result is still 0.
				helper.currentPage = Math.max(0, Math.min(helper.targetPage, helper.container.getChildCount() - 1));
				helper.targetPage = -1;
				if (helper.scrollDelta != 0) {
					helper.container.requestLayout();
					helper.setCurrentPage(helper.currentPage, true);
				}
				// This bounds check guards getChildAt, because the clamp above yields 0 even when
				// there are no children.
				if (helper.gate != null && helper.currentPage >= 0 && helper.currentPage < helper.container.getChildCount()) {
					View child = helper.container.getChildAt(helper.currentPage);
					helper.gate.onPageChanged(child);
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touch paging happens only with more than one child and when the helper allows scrolling;
		// otherwise the event passes through untouched.
		if (helper.container.getChildCount() > 1 && helper.canScroll()) {
			// The tracker is obtained lazily, shared with onTouchEvent, and recycled after a
			// dragged ACTION_UP.
			if (helper.velocityTracker == null) {
				helper.velocityTracker = VelocityTracker.obtain();
			}
			helper.velocityTracker.addMovement(ev);
			int action = ev.getAction();
			float x = ev.getX();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// A running animation is stopped where it is, so the finger takes over from
					// the current scroll position.
					if (!helper.scroller.isFinished()) {
						helper.scroller.abortAnimation();
					}
					helper.touchX = x;
					// touch state 1 means the user is dragging horizontally
					helper.touchState = helper.scroller.isFinished() ? 0 : 1;
					break;
				case MotionEvent.ACTION_UP:
					if (helper.touchState == 1) {
						VelocityTracker velocityTracker = helper.velocityTracker;
						// Velocity is in pixels per second, capped at maxFlingVelocity. A positive
						// value means a rightward swipe: above 1000 goes back a page, below -1000
						// goes forward, and anything slower snaps to the nearest page. For
						// example, -1500 on page 0 of 3 scrolls to page 1.
						velocityTracker.computeCurrentVelocity(1000, helper.maxFlingVelocity);
						int velocityX = (int) velocityTracker.getXVelocity();
						if (velocityX > 1000 && helper.currentPage > 0) {
							helper.scrollToPage(helper.currentPage - 1);
						} else if (velocityX < -1000 && helper.currentPage < helper.container.getChildCount() - 1) {
							helper.scrollToPage(helper.currentPage + 1);
						} else {
							helper.snapToNearestPage();
						}
						if (helper.velocityTracker != null) {
							helper.velocityTracker.recycle();
							helper.velocityTracker = null;
						}
					} else if (helper.container.getScrollX() % helper.container.getWidth() != 0) {
						helper.snapToNearestPage();
					}
					helper.touchState = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					// Moving more than touchSlop from the last touch point starts a drag, which
					// lasts until UP or CANCEL.
					if ((int) Math.abs(x - helper.touchX) > helper.touchSlop) {
						helper.touchState = 1;
					}
					if (helper.touchState == 1) {
						// deltaX is positive when the finger moves left, which scrolls the content
						// right. Leftward scrolling stops at scrollX 0. Rightward scrolling stops
						// where the last child's right edge meets the view's right edge: with 3
						// children 400 wide and scrollX 700, 1200 - 700 - 400 = 100 is left, so a
						// delta of 150 scrolls only 100.
						int deltaX = (int) (helper.touchX - x);
						helper.touchX = x;
						int scrollX = helper.container.getScrollX();
						if (deltaX < 0) {
							if (scrollX > 0) {
								helper.container.scrollBy(Math.max(-scrollX, deltaX), 0);
							}
							return true;
						}
						if (deltaX > 0) {
							int availableToScroll = helper.container.getChildAt(helper.container.getChildCount() - 1).getRight() - scrollX - helper.container.getWidth();
							if (availableToScroll > 0) {
								helper.container.scrollBy(Math.min(availableToScroll, deltaX), 0);
								return true;
							}
						}
						// Returning true while dragging intercepts the gesture, so later events go
						// to onTouchEvent rather than to the child.
						return true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancel snaps like a slow release, with no velocity check.
					helper.snapToNearestPage();
					helper.touchState = 0;
					break;
				default:
					break;
			}
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right from x = 0, each at its measured size, and GONE
		// children take no space. With every child measured at the container's width, page n
		// starts at n × width, which matches the currentPage * width offset used in onMeasure.
		int childCount = helper.container.getChildCount();
		int childLeft = 0;
		for (int index = 0; index < childCount; index++) {
			View child = helper.container.getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Outside the layout editor, both dimensions must be EXACTLY; a wrap_content size throws
		// IllegalStateException.
		if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY && !helper.container.isInEditMode()) {
			throw new IllegalStateException("ViewFlow can only be used in EXACTLY mode.");
		}
		if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY && !helper.container.isInEditMode()) {
			throw new IllegalStateException("ViewFlow can only be used in EXACTLY mode.");
		}
		int childCount = helper.container.getChildCount();
		for (int index = 0; index < childCount; index++) {
			// Each child gets this view's own specs, so each page is normally as large as the
			// container.
			helper.container.getChildAt(index).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// On the first measure, a zero-length scroll moves to currentPage: page 2 at width 400
		// starts at scrollX 800. computeScroll applies it on the next draw.
		if (helper.firstLayout) {
			helper.scroller.startScroll(0, 0, helper.currentPage * width, 0, 0);
			helper.firstLayout = false;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Follows the same drag, fling and snap rules as onInterceptTouchEvent. Unlike it, this
		// method returns true for every event while paging is possible, so the whole gesture stays
		// with this view.
		if (helper.container.getChildCount() > 1 && helper.canScroll()) {
			if (helper.velocityTracker == null) {
				helper.velocityTracker = VelocityTracker.obtain();
			}
			helper.velocityTracker.addMovement(ev);
			int action = ev.getAction();
			float x = ev.getX();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (!helper.scroller.isFinished()) {
						helper.scroller.abortAnimation();
					}
					helper.touchX = x;
					helper.touchState = helper.scroller.isFinished() ? 0 : 1;
					break;
				case MotionEvent.ACTION_UP:
					if (helper.touchState == 1) {
						VelocityTracker velocityTracker = helper.velocityTracker;
						velocityTracker.computeCurrentVelocity(1000, helper.maxFlingVelocity);
						int velocityX = (int) velocityTracker.getXVelocity();
						if (velocityX > 1000 && helper.currentPage > 0) {
							helper.scrollToPage(helper.currentPage - 1);
						} else if (velocityX < -1000 && helper.currentPage < helper.container.getChildCount() - 1) {
							helper.scrollToPage(helper.currentPage + 1);
						} else {
							helper.snapToNearestPage();
						}
						if (helper.velocityTracker != null) {
							helper.velocityTracker.recycle();
							helper.velocityTracker = null;
						}
					} else if (helper.container.getScrollX() % helper.container.getWidth() != 0) {
						helper.snapToNearestPage();
					}
					helper.touchState = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if ((int) Math.abs(x - helper.touchX) > helper.touchSlop) {
						helper.touchState = 1;
					}
					if (helper.touchState == 1) {
						int deltaX = (int) (helper.touchX - x);
						helper.touchX = x;
						int scrollX = helper.container.getScrollX();
						if (deltaX < 0) {
							if (scrollX > 0) {
								helper.container.scrollBy(Math.max(-scrollX, deltaX), 0);
							}
						} else if (deltaX > 0) {
							int availableToScroll = helper.container.getChildAt(helper.container.getChildCount() - 1).getRight() - scrollX - helper.container.getWidth();
							if (availableToScroll > 0) {
								helper.container.scrollBy(Math.min(availableToScroll, deltaX), 0);
							}
						}
						return true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					helper.snapToNearestPage();
					helper.touchState = 0;
					break;
				default:
					break;
			}
			return true;
		}
		return false;
	}
}
