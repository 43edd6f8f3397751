package com.lanmevo.emtp.ui.comm;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmevo.emtp.ui.R;

/**
 * A bar with a tab at each end, each showing its hint text. Dragging the left tab across to the
 * right tells the listener 1, dragging the right tab across to the left tells it 2; a tab let go
 * before two thirds of the way goes back and tells nothing.
 */
public class SlidingTab extends ViewGroup {
	private TextView leftTab;
	private TextView rightTab;
	private TextView grabbed;
	private float downX;
	private TriggerListener listener;

	public SlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.sliding_tab_bar);
	}

	public void setupLeftTab() {
		this.leftTab = createTab(R.drawable.sliding_tab_left);
	}

	public void setupRightTab() {
		this.rightTab = createTab(R.drawable.sliding_tab_right);
	}

	private TextView createTab(int background) {
		TextView tab = new TextView(getContext());
		tab.setBackgroundResource(background);
		tab.setGravity(Gravity.CENTER);
		tab.setTextColor(Color.WHITE);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		tab.setPadding(padding, padding, padding, padding);
		addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return tab;
	}

	public void setLeftHintText(int resId) {
		this.leftTab.setText(resId);
	}

	public void setRightHintText(int resId) {
		this.rightTab.setText(resId);
	}

	/**
	 * Puts both tabs back at their ends, shown and released.
	 */
	public void setupTabs() {
		this.grabbed = null;
		for (TextView tab : new TextView[] { this.leftTab, this.rightTab }) {
			tab.setTranslationX(0);
			tab.setPressed(false);
			tab.setVisibility(View.VISIBLE);
		}
	}

	public void setOnTriggerListener(TriggerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int tabSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.AT_MOST);
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			tab.measure(tabSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width += tab.getMeasuredWidth();
			height = Math.max(height, tab.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		if (this.leftTab != null) {
			int top = (height - this.leftTab.getMeasuredHeight()) / 2;
			this.leftTab.layout(0, top, this.leftTab.getMeasuredWidth(), top + this.leftTab.getMeasuredHeight());
		}
		if (this.rightTab != null) {
			int top = (height - this.rightTab.getMeasuredHeight()) / 2;
			this.rightTab.layout(width - this.rightTab.getMeasuredWidth(), top, width, top + this.rightTab.getMeasuredHeight());
		}
	}

	/**
	 * Every touch comes here, not to the tabs.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			this.grabbed = hits(this.leftTab, event) ? this.leftTab : hits(this.rightTab, event) ? this.rightTab : null;
			if (this.grabbed == null)
				return false;
			this.downX = x;
			this.grabbed.setPressed(true);
			(this.grabbed == this.leftTab ? this.rightTab : this.leftTab).setVisibility(View.INVISIBLE);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (this.grabbed != null)
				this.grabbed.setTranslationX(this.grabbed == this.leftTab ? travelled(x) : -travelled(x));
			return true;
		case MotionEvent.ACTION_UP:
			if (this.grabbed != null) {
				int which = this.grabbed == this.leftTab ? 1 : 2;
				boolean across = travelled(x) * 3 >= (getWidth() - this.grabbed.getWidth()) * 2;
				setupTabs();
				if (across && this.listener != null)
					this.listener.onTrigger(which);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			setupTabs();
			return true;
		}
		return true;
	}

	private static boolean hits(View tab, MotionEvent event) {
		return tab != null && tab.getVisibility() == View.VISIBLE && event.getX() >= tab.getLeft()
				&& event.getX() < tab.getRight() && event.getY() >= tab.getTop() && event.getY() < tab.getBottom();
	}

	/**
	 * How far the grabbed tab has gone towards the other end, from 0 to the end.
	 */
	private float travelled(float x) {
		float moved = this.grabbed == this.leftTab ? x - this.downX : this.downX - x;
		return Math.max(0, Math.min(moved, getWidth() - this.grabbed.getWidth()));
	}
}
