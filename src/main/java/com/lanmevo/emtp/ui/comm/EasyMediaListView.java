/*
 * A ListView that remembers the checked position from just before the latest click, clear or
 * setItemChecked call; getOldItemCheckedPosition reports it. It also derives an item height from
 * its own height. All of this state lives in a ListViewHelper built around this view, and
 * checked-item queries go through helper.listView.
 */
package com.lanmevo.emtp.ui.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.lanmevo.emtp.impl.ui.widget.ListViewHelper;

public class EasyMediaListView extends ListView {
    private ListViewHelper helper = new ListViewHelper(this);

    public EasyMediaListView(Context context) {
        super(context);
    }

    public EasyMediaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyMediaListView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public void clearChoices() {
        // The old position is captured before the choices are cleared, then replaced by -1 once
        // they are gone.
        helper.selectedIndex = helper.listView.getCheckedItemPosition();
        super.clearChoices();
        helper.selectedIndex = -1;
    }

    public long getCheckedId() {
        long[] ids = helper.listView.getCheckedItemIds();
        // Returns Long.MIN_VALUE when nothing is checked; otherwise only the first checked id is
        // returned.
        return ids == null || ids.length <= 0 ? Long.MIN_VALUE : ids[0];
    }

    /**
     * Set in onSizeChanged as height / rowsPerScreen, for example 800 / 8 = 100; before any size
     * change it holds whatever the helper starts with.
     */
    public int getItemOptimalHeight() {
        return helper.itemOptimalHeight;
    }

    public int getOldItemCheckedPosition() {
        return helper.selectedIndex;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // helper.rowsPerScreen must be non-zero or this integer division throws
        // ArithmeticException.
        helper.itemOptimalHeight = h / helper.rowsPerScreen;
    }

    public boolean performItemClick(View view, int position, long id) {
        // During super.performItemClick, selectedIndex still holds the position from before the
        // click, so code run from the click sees the previous selection; afterwards it holds the
        // new one.
        helper.selectedIndex = helper.listView.getCheckedItemPosition();
        boolean flag = super.performItemClick(view, position, id);
        helper.selectedIndex = helper.listView.getCheckedItemPosition();
        return flag;
    }

    public void setItemChecked(int position, boolean item) {
        helper.selectedIndex = helper.listView.getCheckedItemPosition();
        super.setItemChecked(position, item);
        // After this call selectedIndex is the requested position, even when item is false and
        // that position was just unchecked.
        helper.selectedIndex = position;
    }
}
