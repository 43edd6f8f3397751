/*
 * Checks that the attribute ids generated for the app line up, in order, with the arrays
 * StyleableIds hard-codes, and that the app's strings are packaged.
 */
package com.lanmevo.emtp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest
{
	@Test
	public void generatedAttrIdsMatchTheHardCodedStyleables()
	{
		// Order matters because styled attributes are read back by index into these arrays.
		assertArrayEquals(new int[] { R.attr.inputmask, R.attr.inputLabel, R.attr.enableEmpty, R.attr.maxTextNumber },
				StyleableIds.PatternEditText);
		assertArrayEquals(new int[] { R.attr.itemLabel }, StyleableIds.SettingItem);
		assertEquals("EasyMedia", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
