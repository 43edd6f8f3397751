/*
 * Measures and places the container's first four children, cached as header, preview, sideTop and
 * sideBottom, in one of four arrangements chosen by angle. At 90 and 270 the header and preview
 * are full-height strips from the left or right edge, and sideBottom fills the rest past a spacing
 * gap. At 0 and 180 the header runs across the top or bottom, the preview takes one side and the
 * two side views stack on the other. findChildViews must run before measureChildren or
 * layoutChildren.
 */
package com.lanmevo.emtp.impl.ui.calling;

import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import com.lanmevo.emtp.ui.call.CunstonCallingLayout;

/**
 * 旋转的处理
 */
public final class RotatingPanelLayout implements PanelLayoutStrategy {

	/**
	 * Starts at 90. measureChildren and layoutChildren handle only 0, 90, 180 and 270 and leave
	 * the children untouched for any other value.
	 */
	private int angle = 90;
	/**
	 * Both values are replaced in the constructor by 30 dp and 40 dp in pixels, for example 60 and
	 * 80 at a density of 2.
	 */
	private int barSize = 30;
	private int spacing = 40;

	private CunstonCallingLayout container;
	protected View header, preview, sideTop, sideBottom;

	public RotatingPanelLayout(CunstonCallingLayout container) {
		this.container = container;
		this.barSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, container.getResources()
				.getDisplayMetrics());
		this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, container.getResources()
				.getDisplayMetrics());
		container.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public final void findChildViews() {
		// Children are taken by index 0 to 3, so the container's child order decides each role. A
		// missing index yields null.
		this.header = container.getChildAt(0);
		this.preview = container.getChildAt(1);
		this.sideTop = container.getChildAt(2);
		this.sideBottom = container.getChildAt(3);
	}

	@Override
	public final void setAngle(int angle) {
		// For example, 450 becomes 90, while a negative angle stays negative and matches no case.
		angle = angle % 360;
		// Setting the same angle again does not request a new layout.
		if (this.angle != angle) {
			this.angle = angle;
			container.requestLayout();
		}
	}

	@Override
	public final void measureChildren(int widthSpec, int heightSpec) {
		int widthMode = MeasureSpec.getMode(widthSpec);
		int heightMode = MeasureSpec.getMode(heightSpec);
		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);

		switch (this.angle) {
		case 90:
			int barLeft = barSize;

			// 边条
			this.header.measure(MeasureSpec.makeMeasureSpec(barLeft, widthMode),
					MeasureSpec.makeMeasureSpec(height, heightMode));
			// 预览
			this.preview.measure(MeasureSpec.makeMeasureSpec(height * 240 / 320, widthMode),
					MeasureSpec.makeMeasureSpec(height, heightMode));

			// Worked example with width 1280, height 480, bar 60 and spacing 80. The preview is
			// 480 * 240 / 320 = 360 wide and sideLeft is 60 + 360 + 80 = 500. sideBottom gets 780,
			// and sideTop is 120 by 160.
			int sideLeft = barLeft + height * 240 / 320 + spacing;
			int sideRight = width - sideLeft;

			// 侧边
			this.sideTop.measure(MeasureSpec.makeMeasureSpec(height * 240 / 320 / 3, widthMode),
					MeasureSpec.makeMeasureSpec(height / 3, heightMode));
			this.sideBottom.measure(MeasureSpec.makeMeasureSpec(sideRight, widthMode),
					MeasureSpec.makeMeasureSpec(height, heightMode));
			break;
		case 270:
			int barRight = barSize;

			// 边条
			this.header.measure(MeasureSpec.makeMeasureSpec(barRight, widthMode),
					MeasureSpec.makeMeasureSpec(height, heightMode));
			// 预览
			this.preview.measure(MeasureSpec.makeMeasureSpec(height * 240 / 320, widthMode),
					MeasureSpec.makeMeasureSpec(height, heightMode));

			// Mirror of the 90 case: with the same numbers, sideBottom gets 1280 - 60 - 360 - 80 =
			// 780.
			sideLeft = width - barRight - height * 240 / 320 - spacing;

			// 侧边
			this.sideTop.measure(MeasureSpec.makeMeasureSpec(height * 240 / 320 / 3, widthMode),
					MeasureSpec.makeMeasureSpec(height / 3, heightMode));
			this.sideBottom.measure(MeasureSpec.makeMeasureSpec(sideLeft, widthMode),
					MeasureSpec.makeMeasureSpec(height, heightMode));
			break;
		case 0:
			int barTop = barSize;

			// 边条
			this.header.measure(MeasureSpec.makeMeasureSpec(width, widthMode),
					MeasureSpec.makeMeasureSpec(barTop, heightMode));
			// 预览
			int previewHeight = height - barTop;
			// The preview width follows from its height and is capped at 57% of the width. With
			// width 1280, height 720 and bar 60, previewHeight 660 gives 880, which is capped to
			// 729.
			int previewWidth = previewHeight * 320 / 240;
			previewWidth = Math.min(previewWidth, width * 57 / 100);
			this.preview.measure(MeasureSpec.makeMeasureSpec(previewWidth, widthMode),
					MeasureSpec.makeMeasureSpec(previewHeight, heightMode));
			// 侧边
			int sideHeight = Math.max((height - barTop) / 2, 144);
			// sideHeight is half the space below the bar but at least 144, here 330, and
			// sideBottom gets the remaining 330. Both side views share the width beside the
			// preview, 551 here.
			sideTop.measure(MeasureSpec.makeMeasureSpec(width - previewWidth, widthMode),
					MeasureSpec.makeMeasureSpec(sideHeight, heightMode));
			sideBottom.measure(MeasureSpec.makeMeasureSpec(width - previewWidth, widthMode),
					MeasureSpec.makeMeasureSpec(height - barTop - sideHeight, heightMode));
			break;
		case 180:
			int barBottom = barSize;

			// 边条
			this.header.measure(MeasureSpec.makeMeasureSpec(width, widthMode),
					MeasureSpec.makeMeasureSpec(barBottom, heightMode));
			// 预览
			previewHeight = height - barBottom;
			previewWidth = previewHeight * 320 / 240;
			previewWidth = Math.min(previewWidth, width * 57 / 100);
			this.preview.measure(MeasureSpec.makeMeasureSpec(previewWidth, widthMode),
					MeasureSpec.makeMeasureSpec(previewHeight, heightMode));

			// 侧边
			sideHeight = Math.max((height - barBottom) / 2, 144);
			sideTop.measure(MeasureSpec.makeMeasureSpec(width - previewWidth, widthMode),
					MeasureSpec.makeMeasureSpec(sideHeight, heightMode));
			sideBottom.measure(MeasureSpec.makeMeasureSpec(width - previewWidth, widthMode),
					MeasureSpec.makeMeasureSpec(height - barBottom - sideHeight, heightMode));
			break;
		}
		// The container reports the incoming sizes unchanged, whatever the children measured.
		this.container.setDimensions(width, height);
	}

	@Override
	public final void layoutChildren(int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		switch (this.angle) {
		case 90:
			int barLeft = barSize;

			// 边条
			this.header.layout(0, 0, barLeft, height);
			// 预览
			this.preview.layout(barLeft, 0, barLeft + height * 240 / 320, height);

			// height * 3 / 4 gives the same integer as height * 240 / 320, so this sideLeft
			// matches the one used in measurement.
			int sideLeft = barLeft + height * 3 / 4 + spacing;
			int sideRight = width;

			// 侧边
			this.sideTop.layout(sideLeft - (height * 240 / 320 / 3), 0, sideLeft, height / 3);
			this.sideBottom.layout(sideLeft, 0, sideRight, height);
			break;
		case 270:
			int barRight = barSize;

			// 边条
			this.header.layout(width - barRight, 0, width, height);
			// 预览
			this.preview.layout(width - barRight - height * 240 / 320, 0, width - barRight, height);

			sideLeft = width - barRight - height * 240 / 320 - spacing;
			sideRight = width;

			// 侧边
			this.sideTop.layout(sideLeft, height * 2 / 3, sideLeft + height * 3 / 4 / 3, height);
			// The right edge equals the sideLeft computed just above, 780 in the earlier example.
			this.sideBottom.layout(0, 0, sideRight - barRight - spacing - height * 240 / 320, height);
			break;
		case 0:
			int barTop = barSize;

			// 边条
			this.header.layout(0, 0, width, barTop);
			// 预览
			int previewHeight = height - barTop;
			int previewWidth = previewHeight * 320 / 240;
			previewWidth = Math.min(previewWidth, width * 57 / 100);
			this.preview.layout(0, barTop, previewWidth, height);
			// 侧边
			int sideHeight = Math.max((height - barTop) / 2, 144);
			this.sideTop.layout(previewWidth, barTop, width, barTop + sideHeight);
			this.sideBottom.layout(previewWidth, sideHeight + barTop, width, height);
			break;
		case 180:
			int barBottom = barSize;

			// 边条
			this.header.layout(0, height - barBottom, width, height);
			// 预览
			previewHeight = height - barBottom;
			previewWidth = previewHeight * 320 / 240;
			previewWidth = Math.min(previewWidth, width * 57 / 100);
			// Mirror of the 0 case: the header runs along the bottom and the preview sits at the
			// right edge, for example x 551 to 1280. The side views sit on the left, with sideTop
			// directly above the header.
			this.preview.layout(width - previewWidth, 0, width, height - barBottom);
			// 侧边
			sideHeight = Math.max((height - barBottom) / 2, 144);
			this.sideTop.layout(0, height - barBottom - sideHeight, width - previewWidth, height - barBottom);
			this.sideBottom.layout(0, 0, width - previewWidth, height - barBottom - sideHeight);
			break;
		}
	}
}
