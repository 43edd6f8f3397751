/*
 * A LinearLayout row whose state lives in a SettingItemHelper. Its action is either an
 * ActionBuilder or a Runnable; setting one clears the other, so at most one is held at a time.
 * setLabel stores the title and also shows it in the helper's description text.
 */
package com.lanmevo.emtp.ui.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanmevo.emtp.impl.ui.widget.SettingItemHelper;

public class SettingItem extends LinearLayout {
	
	private SettingItemHelper helper;

    public SettingItem(Context context) {
        super(context);
		helper=new SettingItemHelper(this,null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

		helper=new SettingItemHelper(this,attrs);
    }
	
	public void setEditBuilder(ActionBuilder pageFactory) {
		helper.pageFactory     = pageFactory;
		helper.clickAction = null;
	}

	public void setRunnable(Runnable clickAction) {
		helper.clickAction = clickAction;
		helper.pageFactory     = null;
    }

	public void setLabel(String label) {
		helper.title=label;
		helper.descText.setText(label);
    }
}
