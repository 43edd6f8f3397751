/*
 * Measures and places the first child of a RotateLayout for one of four angles, exchanging the
 * width and height specs at 90 and 270 degrees. findChild must run before measureChild or
 * layoutChild, which use the cached child. angle starts at 90.
 */
package com.lanmevo.emtp.impl.ui.calling;

import android.graphics.Matrix;
import android.view.View;

import com.lanmevo.emtp.ui.call.RotateLayout;

/**
 * 电话页面的旋转
 */
public final class RotateHelper {
	public int angle = 90;

	public RotateLayout rotateLayout;
	public Matrix matrix = new Matrix();

	protected View child;

	public RotateHelper(RotateLayout rotateLayout) {
		this.rotateLayout = rotateLayout;
		rotateLayout.setBackgroundResource(android.R.color.transparent);
	}

	public final void findChild() {
		this.child = rotateLayout.getChildAt(0);
	}

	public final void measureChild(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		// An angle other than 0, 90, 180 or 270 leaves the measured size at 0 by 0.
		switch (this.angle) {
		case 0:
		case 180:
			rotateLayout.measureChildView(this.child, widthMeasureSpec, heightMeasureSpec);
			width = this.child.getMeasuredWidth();
			height = this.child.getMeasuredHeight();
			break;
		case 90:
		case 270:
			// For example, a child measuring 200 wide by 100 high makes the layout report 100 by
			// 200.
			rotateLayout.measureChildView(this.child, heightMeasureSpec, widthMeasureSpec);
			width = this.child.getMeasuredHeight();
			height = this.child.getMeasuredWidth();
			break;
		}
		rotateLayout.setMeasuredSize(width, height);
	}

	public final void layoutChild(int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		switch (this.angle) {
		case 0:
			child.layout(0, 0, width, height);
			break;
		case 90:
			child.layout(0, 0, height, width);
			break;
		case 180:
			child.layout(0, 0, width, height);
			break;
		case 270:
			child.layout(0, 0, height, width);
			break;
		}
	}
}
