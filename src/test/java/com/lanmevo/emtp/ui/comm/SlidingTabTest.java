package com.lanmevo.emtp.ui.comm;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabTest
{
	private static void drag(SlidingTab tab, float fromX, float toX)
	{
		float y = tab.getHeight() / 2f;
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void draggingATabAcrossTriggersItsSideAndAShortDragNothing()
	{
		SlidingTab tab = new SlidingTab(RuntimeEnvironment.getApplication(), null);
		tab.setupLeftTab();
		tab.setLeftHintText(android.R.string.yes);
		tab.setupRightTab();
		tab.setRightHintText(android.R.string.no);
		tab.setupTabs();
		final List<Integer> triggers = new ArrayList<Integer>();
		tab.setOnTriggerListener(new TriggerListener() {
			@Override
			public void onTrigger(int which)
			{
				triggers.add(which);
			}
		});
		tab.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
		tab.layout(0, 0, 480, tab.getMeasuredHeight());

		drag(tab, 20, 470);
		drag(tab, 460, 10);
		drag(tab, 20, 60);
		drag(tab, 460, 420);
		assertEquals(Arrays.asList(1, 2), triggers);
	}
}
