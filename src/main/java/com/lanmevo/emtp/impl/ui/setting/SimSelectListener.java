/*
 * Refreshes RegisterPage's number field whenever a SIM entry is picked in the spinner; clearing
 * the selection changes nothing.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.view.View;
import android.widget.AdapterView;

final class SimSelectListener implements AdapterView.OnItemSelectedListener {
	final RegisterPage page;
	SimSelectListener(RegisterPage page) {
		this.page = page;
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		page.refreshTelView();
	}
	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
