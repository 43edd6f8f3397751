/*
 * An EditText whose validation and read-only state are kept in a PatternEditTextHelper, created in
 * each constructor with attrs passed through when given. applyPattern runs the helper's filter
 * over the current text and shows any message it returns as a toast. setReadOnly switches the
 * cursor and both kinds of focus together.
 */
package com.lanmevo.emtp.ui.comm;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.widget.PatternEditTextHelper;

public class PatternEditText extends EditText {

	private PatternEditTextHelper helper;
	
    public PatternEditText(Context context) {
        super(context);

		helper=new PatternEditTextHelper(this,null);
    }

    public PatternEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

		helper=new PatternEditTextHelper(this,attrs);
    }

    public PatternEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

		helper=new PatternEditTextHelper(this,attrs);
    }

    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {

			super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Returns true when the filter produced a message and a toast was shown. Returns false when
     * there is no filter, or when the filter returns null or empty text, so true means the text
     * failed validation.
     */
    public final boolean applyPattern() {
		
		boolean flag = false;

		if(helper.filter!=null) {
			String s=helper.filter.validate(helper.editText.getText());
			if(!TextUtils.isEmpty(s)) {
				UiHelper.showToast(helper.editText,s);
				flag = true;
			}
		}
		return flag;
	}

    /**
     * Set the EditText read only
     */
    public void setReadOnly(boolean flag) {
        // A read-only field shows no cursor and takes no focus.
        helper.readOnly   = flag;
        helper.editText.setCursorVisible(!helper.readOnly);
        helper.editText.setFocusable(!helper.readOnly);
        helper.editText.setFocusableInTouchMode(!helper.readOnly);
    }
}
