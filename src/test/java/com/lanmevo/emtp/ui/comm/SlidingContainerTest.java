package com.lanmevo.emtp.ui.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingContainerTest
{
	SlidingContainer container;
	View first, second;
	View changedTo;
	boolean slidingEnabled = true;

	@Before
	public void setUp()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new SlidingContainer(activity);
		activity.setContentView(container);
		first = new View(activity);
		second = new View(activity);
		container.setOnSlidingListener(new OnSlidingListener() {
			public void onPageChanged(View page) { changedTo = page; }
			public boolean isSlidingEnabled() { return slidingEnabled; }
		});
	}

	/** Frames for 4 s; each frame's draw asks the container to compute its scroll. */
	private void settle()
	{
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			container.computeScroll();
		}
	}

	private void swipeLeft()
	{
		long t = SystemClock.uptimeMillis();
		int w = container.getWidth();
		float[] xs = { w * 0.9f, w * 0.7f, w * 0.5f, w * 0.3f, w * 0.1f };
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 100, 0));
		for (int i = 1; i < xs.length; i++) {
			container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xs[i], 100, 0));
		}
		container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xs[xs.length - 1], 100, 0));
		settle();
	}

	@Test
	public void slideToNextEndsOnTheNewPageAlone()
	{
		container.setPages(null, first);
		settle();
		container.slideToNext(first, null, second);
		assertEquals(2, container.getChildCount());
		settle();
		assertEquals(1, container.getChildCount());
		assertSame(second, container.getChildAt(0));
		assertEquals(0, container.getScrollX());
	}

	@Test
	public void aSwipeTurnsThePageAndTellsTheListener()
	{
		container.setPages(new View[] { first, second }, first);
		settle();
		swipeLeft();
		assertSame(second, changedTo);
		assertEquals(container.getWidth(), container.getScrollX());
	}

	@Test
	public void theListenerCanHoldTheSwipe()
	{
		slidingEnabled = false;
		container.setPages(new View[] { first, second }, first);
		settle();
		swipeLeft();
		assertNull(changedTo);
		assertEquals(0, container.getScrollX());
	}
}
