package com.lanmevo.emtp.ui.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevo.emtp.impl.ui.calling.Orientable;
import com.lanmevo.emtp.impl.ui.calling.RotateHelper;

/**
 * Shows its one child turned counterclockwise by 0, 90, 180 or 270 degrees, as RotatingPanelLayout and
 * the video renderers count the angle (at 90 the child's top is at the left). Measuring and layout go to a
 * RotateHelper; drawing and touches go through the helper's matrix, which maps the child's frame
 * onto this view. A ViewGroup and not a LinearLayout, whose setOrientation means something else.
 */
public class RotateLayout extends ViewGroup implements Orientable {
	private final RotateHelper helper;
	private final Matrix inverse = new Matrix();

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.helper = new RotateHelper(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.helper.findChild();
	}

	/**
	 * Takes any multiple of 90, negative ones included.
	 */
	@Override
	public void setOrientation(int degrees) {
		degrees = (degrees % 360 + 360) % 360;
		if (this.helper.angle != degrees) {
			this.helper.angle = degrees;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * For RotateHelper, which measures the child with the specs in its unrotated frame.
	 */
	public final void measureChildView(View child, int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(child, widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * For RotateHelper; onMeasure must end with the size set.
	 */
	public final void setMeasuredSize(int width, int height) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.helper.measureChild(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		this.helper.layoutChild(l, t, r, b);
		int width = r - l, height = b - t;
		Matrix matrix = this.helper.matrix;
		matrix.setRotate(-this.helper.angle);
		switch (this.helper.angle) {
		case 90:
			matrix.postTranslate(0, height);
			break;
		case 180:
			matrix.postTranslate(width, height);
			break;
		case 270:
			matrix.postTranslate(width, 0);
			break;
		}
		matrix.invert(this.inverse);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(this.helper.matrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View child = getChildAt(0);
		if (child == null)
			return false;
		MotionEvent mapped = MotionEvent.obtain(event);
		mapped.transform(this.inverse);
		boolean handled = child.dispatchTouchEvent(mapped);
		mapped.recycle();
		return handled;
	}
}
