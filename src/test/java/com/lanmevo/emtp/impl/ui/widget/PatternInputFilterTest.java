/*
 * Checks the PatternInputFilter behind PatternEditText. The mask, label, emptiness switch and
 * length limit come from XML attributes, built here with Robolectric's attribute set. Typing one
 * character at a time feeds each edit to the filter. An edit is dropped when the resulting text
 * breaks the mask or passes the limit, but deletions and whole-text sets are kept. validate
 * returns a message made from the label for the rule that fails, or null; applyPattern toasts that
 * message and returns true on failure.
 */
package com.lanmevo.emtp.impl.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.comm.PatternEditText;

/**
 * Runs under Robolectric so the view, its attributes and the toast shadow work inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternInputFilterTest
{
	/**
	 * A 1 followed by at most ten digits, so at most 11 characters.
	 */
	private static final String MOBILE = "1\\d{0,10}";

	private static PatternEditText field(String mask, String label, boolean enableEmpty, int maxTextNumber)
	{
		// Booleans and numbers are passed as strings, as they would appear in layout XML.
		return new PatternEditText(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.inputmask, mask)
				.addAttribute(R.attr.inputLabel, label)
				.addAttribute(R.attr.enableEmpty, String.valueOf(enableEmpty))
				.addAttribute(R.attr.maxTextNumber, String.valueOf(maxTextNumber))
				.build());
	}

	private static String type(PatternEditText field, String keys)
	{
		for (char key : keys.toCharArray()) {
			field.getText().append(key);
		}
		return field.getText().toString();
	}

	@Test
	public void mobileMaskKeepsEditsThatMatchAndDropsTheOthers()
	{
		PatternEditText tel = field(MOBILE, "Mobile", false, 6000);
		// The "2" is dropped because the mask needs a leading 1.
		assertEquals("", type(tel, "2"));
		// Only the "a" is dropped; the digits on either side are kept.
		assertEquals("138", type(tel, "13a8"));
		// 138 plus eight more digits reaches 11 characters, so the final "9" is dropped.
		assertEquals("13812345678", type(tel, "123456789"));
		// An insertion in the middle is checked like typing, and an "x" is refused.
		tel.getText().insert(1, "x");
		assertEquals("13812345678", tel.getText().toString());
		// a deletion is applied even when what is left breaks the mask
		tel.getText().delete(0, 1);
		assertEquals("3812345678", tel.getText().toString());
		// setText replaces the whole text in one edit, and a matching value is kept.
		tel.setText("13900000000");
		assertEquals("13900000000", tel.getText().toString());
	}

	@Test
	public void maxTextNumberStopsTypingAtTheLimit()
	{
		PatternEditText nick = field("\\S*", "Nick", false, 4);
		// The mask drops the space, and the limit of 4 drops "e" and "f".
		assertEquals("abcd", type(nick, "ab cdef"));
		// A replacement that keeps the length at 4 is allowed.
		nick.getText().replace(3, 4, "x");
		assertEquals("abcx", nick.getText().toString());
	}

	@Test
	public void validateGivesTheMessageOfTheFailedRule()
	{
		PatternEditText tel = field(MOBILE, "Mobile", true, 11);
		// The filter is the field's first input filter, reached to call validate directly.
		PatternInputFilter filter = (PatternInputFilter) tel.getFilters()[0];
		// with a mask only the mask decides, so an empty text fails even with enableEmpty
		assertTrue(tel.applyPattern());
		// The message is the label followed by a fixed suffix.
		assertEquals("Mobile无效", ShadowToast.getTextOfLatestToast());
		assertEquals("Mobile无效", filter.validate("138a"));
		type(tel, "13812345678");
		// A full 11-digit number passes, so applyPattern returns false.
		assertFalse(tel.applyPattern());

		// With no mask, empty text fails unless enableEmpty is on, and spaces are allowed.
		PatternInputFilter noMask = (PatternInputFilter) field("", "Nick", false, 20).getFilters()[0];
		assertEquals("Nick不能为空", noMask.validate(""));
		assertNull(noMask.validate("a b"));
		assertNull(((PatternInputFilter) field("", "Nick", true, 20).getFilters()[0]).validate(""));

		// a mask that does not compile leaves only the length and emptiness rules
		PatternEditText broken = field("[0-9", "Code", false, 3);
		// The limit of 3 is still applied and cuts off the "c".
		assertEquals("a b", type(broken, "a bc"));
		assertEquals("Code不能为空", ((PatternInputFilter) broken.getFilters()[0]).validate(""));
	}
}
