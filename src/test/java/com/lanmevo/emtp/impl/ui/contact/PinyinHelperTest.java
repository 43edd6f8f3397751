/*
 * Checks that PinyinHelper.toPinyin returns one initial per character of a name and fills the
 * given buffer with the whole spelling; spell() pairs both results so each test can assert on
 * either.
 */
package com.lanmevo.emtp.impl.ui.contact;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinHelperTest
{
	private static String[] spell(String name)
	{
		StringBuffer full = new StringBuffer();
		String initials = PinyinHelper.toPinyin(name, full);
		return new String[] { initials, full.toString() };
	}

	@Test
	public void chineseNamesGiveOneInitialPerCharacterAndTheJoinedReadings()
	{
		assertEquals("zs", spell("张三")[0]);
		assertEquals("zhangsan", spell("张三")[1]);
		// ü is written v, the letter on the T9 key the user presses
		assertEquals("lvbu", spell("吕布")[1]);
		assertEquals("oyyg", spell("欧阳永国")[0]);
	}

	@Test
	public void latinLettersDigitsAndSpacesStandForThemselves()
	{
		String[] mixed = spell("Tom 李2号");
		assertEquals("Tom l2h", mixed[0]);
		assertEquals("Tom li2hao", mixed[1]);
		// The initials keep exactly one character per input character, so "Tom 李2号" and "Tom l2h"
		// are both seven long and a position in the initials maps back to the same position in the
		// name.
		assertEquals(mixed[0].length(), "Tom 李2号".length());
	}
}
