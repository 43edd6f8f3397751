/*
 * Adapts BluetoothKeyPage.devices to the list view, one row per "name\naddress" string. A row's
 * checkbox is checked when its address matches the address in config.simpleBlueKeyAddr. Each new
 * row gets a DeviceClickListener, and each bound row's id and tag are set to its position for that
 * listener to read.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.ui.R;

public final class DeviceListAdapter extends BaseAdapter {

	final BluetoothKeyPage owner;

	@Override
	public final int getCount() {
		return owner.devices.size();
	}

	@Override
	public final Object getItem(int idx) {
		return owner.devices.get(idx);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id because entries have no other key.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		String deviceName = (String) owner.devices.get(position);
		// Rows are inflated once and reused; the click listener is attached only here because it
		// reads the position from the view id at click time.
		if (convertView == null) {
			try {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.func_setting_simple_bluetooth_key_item, null);
				convertView.setClickable(true);
				convertView.setOnClickListener(new DeviceClickListener(this));
			} catch (Throwable e) {
				e.printStackTrace();
				UiHelper.logException("ex.cr", e, owner.getContext());
			}
		}
		TextView deviceDesc = (TextView) convertView.findViewById(R.id.func_simple_bluetooth_key_desc_textView);
		CheckBox deviceCheckBox = (CheckBox) convertView.findViewById(R.id.func_simple_bluetooth_key_checkbox);
		// 如果已选蓝牙设备为空: 设置为未选中
		if (TextUtils.isEmpty(owner.config.simpleBlueKeyAddr)) {
			deviceCheckBox.setChecked(false);
		} else {
			// Only addresses are compared, so a saved bare "AA:BB" checks the row "Key\nAA:BB".
			String savedAddress = BluetoothKeyPage.extractAddress(owner.config.simpleBlueKeyAddr);
			String address = BluetoothKeyPage.extractAddress(deviceName);
			deviceCheckBox.setChecked(savedAddress.equals(address));
		}
		// 设置设备描述
		deviceDesc.setText(deviceName);
		// Set on every bind, so a recycled row that moves to a new position reports the right
		// index when clicked.
		convertView.setId(position);
		convertView.setTag(Integer.valueOf(position));
		return convertView;
	}

	public DeviceListAdapter(BluetoothKeyPage bluetoothKeyPage) {
		super();
		owner = bluetoothKeyPage;
	}

}
