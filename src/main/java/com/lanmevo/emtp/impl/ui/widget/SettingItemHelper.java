/*
 * Sets up a SettingItem view. It reads the title from XML attribute index 0 and inflates the
 * shared row layout into the item. It then makes the item clickable with a
 * SettingItemClickListener that uses this helper's clickAction or pageFactory, and shows the title
 * in the description text. Callers set clickAction or pageFactory after construction, because the
 * listener reads them at click time.
 */
package com.lanmevo.emtp.impl.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.StyleableIds;
import com.lanmevo.emtp.ui.comm.ActionBuilder;
import com.lanmevo.emtp.ui.comm.SettingItem;

public final class SettingItemHelper
{
	public ActionBuilder pageFactory = null;
	public Runnable clickAction;
	public TextView descText;
	public String title = "";

	SettingItem item;

	public SettingItemHelper(SettingItem item, AttributeSet attrs)
	{
		this.item = item;
		
		if (attrs != null)
		{
			TypedArray data = item.getContext().obtainStyledAttributes(attrs, StyleableIds.SettingItem);
			
			title = data.getString(0);
			// A missing title attribute becomes "", so descText never receives null.
			if (title == null)
			{
				title = "";
			}
			
			data.recycle();
		}
		
		try
		{
			((LayoutInflater)item.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.em_setting_list_item, item);
			
			item.setClickable(true);
			item.setFocusable(true);
			item.setOnClickListener(new SettingItemClickListener(this));
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
		
		descText = (TextView)item.findViewById(R.id.func_setting_list_desc);
		descText.setText(title);
	}
}
