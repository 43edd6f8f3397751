/*
 * Reads the PatternEditText XML attributes and turns them into a PatternInputFilter that checks
 * every edit. Attribute index 0 is the match expression, 1 the field name used in messages, 2
 * whether empty input is allowed (default false), and 3 the maximum length (default 6000). Without
 * attributes, no filter is created and only touch focus is enabled.
 */
package com.lanmevo.emtp.impl.ui.widget;

import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.lanmevo.emtp.ui.StyleableIds;
import com.lanmevo.emtp.ui.comm.PatternEditText;

public final class PatternEditTextHelper
{
	public PatternEditText editText;
	public PatternInputFilter filter = null;
	public boolean readOnly = false;
	
	public PatternEditTextHelper(PatternEditText editText, AttributeSet attrs)
	{
		this.editText = editText;
		
		if (attrs != null)
		{
			TypedArray data = editText.getContext().obtainStyledAttributes(attrs, StyleableIds.PatternEditText);
			String matchExpr = data.getString(0);
			int maxLength = data.getInt(3, 6000);
			boolean emptyAllowed = data.getBoolean(2, false);
			String fieldHint = data.getString(1);
			
			filter = new PatternInputFilter(editText.getContext(),
					matchExpr, emptyAllowed, fieldHint);
			
			// This overrides the filter's own default of 5000 with the XML value, or with 6000
			// when the attribute is absent.
			filter.setMaxLength(maxLength);
			
			// setFilters replaces any filters the view already had with this single one.
			InputFilter[] filters = new InputFilter[] {filter};
			editText.setFilters(filters);
			
			// The TypedArray is recycled only after every attribute has been read.
			data.recycle();
		}
		
		editText.setFocusableInTouchMode(true);
	}
}
