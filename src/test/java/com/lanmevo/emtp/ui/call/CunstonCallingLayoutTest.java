/*
 * Checks that CunstonCallingLayout places its first child, the panel bar, by the orientation set:
 * across the top at 0, and down the left side at 90, on an 800x480 layout.
 */
package com.lanmevo.emtp.ui.call;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CunstonCallingLayoutTest
{
	@Test
	public void orientationRotatesThePanelsBar()
	{
		Context context = RuntimeEnvironment.getApplication();
		CunstonCallingLayout layout = new CunstonCallingLayout(context, null);
		for (int i = 0; i < 4; i++)
			layout.addView(new View(context));
		layout.onFinishInflate();
		View bar = layout.getChildAt(0);
		// The bar is 30 dp thick; this converts that to pixels at the test display's density.
		int barSize = (int) (30 * context.getResources().getDisplayMetrics().density);

		// The bar's right and bottom edges: across the top at 0, down the left side at 90.
		int[][] barEnds = { { 800, barSize }, { barSize, 480 } };
		int[] angles = { 0, 90 };
		for (int i = 0; i < angles.length; i++) {
			layout.setOrientation(angles[i]);
			// Each pass is measured and laid out at exactly 800x480, so only the orientation
			// changes between passes.
			layout.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
			layout.layout(0, 0, 800, 480);
			assertEquals("angle " + angles[i], barEnds[i][0], bar.getRight());
			assertEquals("angle " + angles[i], barEnds[i][1], bar.getBottom());
		}
	}
}
