/*
 * Handles a tap on a device row. Tapping the checked row clears the saved selection. Tapping
 * another row stores its "name\naddress" string in config.simpleBlueKeyAddr, checks it and
 * unchecks the row picked before.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.view.View;
import android.widget.CheckBox;

import com.lanmevo.emtp.ui.R;

final class DeviceClickListener implements View.OnClickListener {
	final DeviceListAdapter owner;
	@Override
	public void onClick(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.func_simple_bluetooth_key_checkbox);
		if (cb.isChecked()) {// 如果已经选择该设备, 取消选中
			// An empty address means no device is selected, which DeviceListAdapter and the save
			// thread both read.
			owner.owner.config.simpleBlueKeyAddr = "";
			cb.setChecked(false);
			owner.owner.selectedBox = null;
			return;
		}

		// DeviceListAdapter.getView sets each row's id to its list position, so the id indexes
		// devices directly.
		int index = v.getId();
		owner.owner.listView.setItemChecked(index, true);
		String deviceNameAndAddress = (String) owner.owner.devices.get(index);
		owner.owner.config.simpleBlueKeyAddr = deviceNameAndAddress;
		cb.setChecked(true);
		// Unchecks the row picked earlier, if any, so only one tracked box stays checked.
		if (owner.owner.selectedBox != null)
			owner.owner.selectedBox.setChecked(false);
		owner.owner.selectedBox = cb;
	}

	DeviceClickListener(DeviceListAdapter deviceListAdapter) {
		super();
		owner = deviceListAdapter;
	}
}
