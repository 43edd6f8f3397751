package com.alipay.android.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmevo.emtp.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogLibraryTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> clicks = new ArrayList<Integer>();
	private final DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);

	private MessageDialog create()
	{
		return new AlertDialogBuilder(activity).setTitle(R.string.app_name).setMessage("Pay now?")
				.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
				.create();
	}

	@Test
	public void messageDialogShowsTitleMessageAndBothButtons()
	{
		MessageDialog dialog = create();
		assertTrue(dialog.isShowing());
		assertEquals("EasyMedia", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("Pay now?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// From Honeycomb on, the positive button is the right one.
		Button right = (Button) dialog.findViewById(R.id.right_button);
		Button left = (Button) dialog.findViewById(R.id.left_button);
		assertEquals(activity.getString(android.R.string.ok), right.getText().toString());
		assertEquals(activity.getString(android.R.string.cancel), left.getText().toString());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_split_v).getVisibility());
	}

	@Test
	public void eachButtonRunsItsListenerAndDismisses()
	{
		int[][] buttons = { { R.id.right_button, DialogInterface.BUTTON_POSITIVE },
				{ R.id.left_button, DialogInterface.BUTTON_NEGATIVE } };
		for (int[] button : buttons) {
			clicks.clear();
			MessageDialog dialog = create();
			dialog.findViewById(button[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(List.of(button[1]), clicks);
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void progressHelperShowsAndHides()
	{
		ProgressHelper helper = new ProgressHelper(activity);
		helper.show();
		assertTrue(helper.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		helper.dismiss();
		assertFalse(helper.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
