/*
 * Input filter and validator driven by a compiled scan pattern. filter runs on every edit: it caps
 * the total length, then rebuilds the text the edit would produce and rejects the change unless
 * the whole result matches the pattern. validate checks finished text and returns a formatted
 * error message, or null when the text is acceptable. When the pattern string is empty or fails to
 * compile, pattern stays null, so both methods skip pattern matching.
 */
package com.lanmevo.emtp.impl.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.lanmevo.emtp.impl.scan.Marker;
import com.lanmevo.emtp.impl.scan.PatternCompiler;
import com.lanmevo.emtp.impl.scan.PatternMatcher;
import com.lanmevo.emtp.impl.scan.PatternNode;
import com.lanmevo.emtp.ui.R;

public final class PatternInputFilter implements InputFilter
{
	private PatternMatcher matcher = null;
	private Marker pattern = null;
	private Context context = null;
	private String[] allowedValues = null;
	private String fieldName = "";
	private boolean allowEmpty = true;
	private int maxLength = 5000;
	
	public PatternInputFilter(Context ctx,
			String pattern,
			boolean allowEmpty,
			String fieldName)
	{
		this.context = ctx;
		this.allowedValues = null;
		
		// On a compile failure, the stack trace is printed and the filter behaves as if no pattern
		// were given.
		if (!TextUtils.isEmpty(pattern))
		{
			try
			{
				PatternCompiler compiler = new PatternCompiler();
				this.pattern = compiler.compile(pattern);
				matcher = new PatternMatcher();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		this.allowEmpty = allowEmpty;
		this.fieldName = fieldName == null ? "" : fieldName;
	}
	
	/**
	 * When a pattern exists, the emptiness rule is not checked, so empty text passes only if the
	 * pattern accepts it. Without a pattern, only the allowEmpty rule applies.
	 */
	public final String validate(CharSequence text)
	{
		String res = null;
		
		if (pattern != null)
		{
			boolean valid = false;
			
			if (allowedValues != null)
			{
				for (String s : allowedValues)
				{
					if (s.equals(text.toString()))
					{
						valid = true;
						break;
					}
				}
			}
			
			if (!valid)
			{
				// the whole input has to be matched by the pattern
				char[] chars = text.toString().toCharArray();
				matcher.stopped = false;
				PatternNode node = (PatternNode)pattern;
				matcher.input = chars;
				// matcher.input keeps the raw characters, while matching runs on the normalized
				// copy when the compiled node asks for it.
				if (node.normalizeInput)
				{
					chars = PatternMatcher.normalize(chars);
				}
				matcher.match(node, chars, chars.length);
				// A match counts only if group 0 ends exactly at the input length. For example, a
				// match covering 2 of 3 characters fails.
				matcher.matched = matcher.hasMatch() && matcher.groupEnds[0] == chars.length;
				matcher.workState = null;
				valid = matcher.matched;
			}
			
			if (!valid)
			{
				res = context.getString(R.string.InputFilter_Invalid);
				// The message resource is a format string that takes the field name, and the field
				// name is "" when none was given.
				res = String.format(res, fieldName);
			}
		}
		else
		{
			if (!allowEmpty && TextUtils.isEmpty(text))
			{
				res = context.getString(R.string.InputFilter_Empty);
				res = String.format(res, fieldName);
			}
		}
		
		return res;
	}
	
	/**
	 * Returning "" still lets Android remove dest's dstart..dend range, so pure deletions always
	 * go through even if the shortened text no longer matches.
	 */
	@Override
	public final CharSequence filter(CharSequence source,
			int start,
			int end,
			Spanned dest,
			int dstart,
			int dend)
	{
		Log.w("Filter", "src:" + source + ";start:" + start + ";end:" + end);
		Log.w("Filter", "dest:" + dest + ";dstart:" + dstart + ";dend:" + dend);
		
		// Room left is maxLength minus what dest keeps after the replaced range is removed. For
		// example, maxLength 5, dest "abcd" and one char replaced give 5 - (4 - 1) = 2. A source
		// longer than the room is dropped whole.
		if (maxLength - (dest.length() - (dend - dstart)) < end - start)
		{
			return "";
		}
		
		CharSequence res = source.subSequence(start, end);
		
		if (pattern != null)
		{
			// The check runs on the complete text as it would look after the edit, not on the
			// typed fragment alone.
			SpannableStringBuilder sb = new SpannableStringBuilder(dest,
					0,
					dest.length());
			sb.replace(dstart, dend, res);
			
			boolean valid = false;
			
			if (allowedValues != null)
			{
				for (String s : allowedValues)
				{
					if (s.equals(sb.toString()))
					{
						valid = true;
						break;
					}
				}
			}
			
			if (!valid)
			{
				valid = matcher.matches(sb.toString(), pattern);
			}
			
			if (!valid)
			{
				res = "";
			}
		}
		
		return res;
	}
	
	public final void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}
}
