package com.lanmevo.emtp.ui.call;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotateLayoutTest
{
	/** A 40x20 child with a red mark at its top-left corner that records where it is touched. */
	private static final class MarkedChild extends View
	{
		float touchX = -1, touchY = -1;

		MarkedChild(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawColor(Color.BLUE);
			android.graphics.Paint red = new android.graphics.Paint();
			red.setColor(Color.RED);
			canvas.drawRect(0, 0, 10, 10, red);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			touchX = event.getX();
			touchY = event.getY();
			return true;
		}
	}

	@Test
	public void measuresDrawsAndTouchesItsChildTurnedByEachAngle()
	{
		Context context = RuntimeEnvironment.getApplication();
		RotateLayout layout = new RotateLayout(context, null);
		MarkedChild child = new MarkedChild(context);
		layout.addView(child, new ViewGroup.LayoutParams(40, 20));
		layout.onFinishInflate();

		int[] angles = { 0, 90, 180, 270 };
		int[][] sizes = { { 40, 20 }, { 20, 40 }, { 40, 20 }, { 20, 40 } };
		// Where the child's top-left corner lands: top-left, bottom-left, bottom-right, top-right.
		int[][] marks = { { 2, 2 }, { 2, 37 }, { 37, 17 }, { 17, 2 } };
		for (int i = 0; i < angles.length; i++) {
			layout.setOrientation(angles[i]);
			int spec = MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST);
			layout.measure(spec, spec);
			assertEquals(sizes[i][0], layout.getMeasuredWidth());
			assertEquals(sizes[i][1], layout.getMeasuredHeight());
			layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

			Bitmap bitmap = Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888);
			layout.draw(new Canvas(bitmap));
			int x = marks[i][0], y = marks[i][1];
			assertEquals("angle " + angles[i], Color.RED, bitmap.getPixel(x, y));
			assertEquals("angle " + angles[i], Color.BLUE, bitmap.getPixel(sizes[i][0] - 1 - x, sizes[i][1] - 1 - y));

			MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 0.5f, y + 0.5f, 0);
			layout.dispatchTouchEvent(down);
			assertEquals("angle " + angles[i], 2.5f, child.touchX, 0.6f);
			assertEquals("angle " + angles[i], 2.5f, child.touchY, 0.6f);
		}
	}
}
