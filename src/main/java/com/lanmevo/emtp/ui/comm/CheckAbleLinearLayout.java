/*
 * A LinearLayout that can be checked. Its checked flag adds the platform checked state to its
 * drawable state, so selector backgrounds react to it. Setting the flag also pushes the same value
 * down to each direct child that is itself Checkable. toggle goes through setChecked, so both
 * paths refresh drawables and children alike.
 */
package com.lanmevo.emtp.ui.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckAbleLinearLayout extends LinearLayout implements Checkable {
    private static final int[] checkedStateSet = {android.R.attr.state_checked};

    private boolean           checked;

    public CheckAbleLinearLayout(Context context) {
        super(context);
    }

    public CheckAbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot in the state array so mergeDrawableStates has room to append
        // state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace
                                                          + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Drawables refresh only when the value actually changes, but the children below are
        // updated on every call, even when the value is unchanged.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
        // 此处可以遍历child
        int childrenCount = getChildCount();
        for (int index = 0; index < childrenCount; index++) {
            View child = getChildAt(index);
            if (child instanceof Checkable) {
                Checkable c = (Checkable) child;
                c.setChecked(checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
