/*
 * Settings page for choosing a Bluetooth key device. The constructor fills devices with the saved
 * choice from the shared config and the bonded devices, each as a "name\naddress" string. It also
 * registers a receiver that adds discovered devices and updates the connection-status title.
 * DeviceListAdapter draws the rows, and DeviceClickListener writes the selection into
 * config.simpleBlueKeyAddr. The OK button hands that value to a SaveBluetoothThread, and both
 * buttons return to the parent page. onDestroy stops discovery and unregisters the receiver, so it
 * must run for every page that is built.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 蓝牙按钮选项
 *
 */
public final class BluetoothKeyPage extends BaseLayout implements View.OnClickListener {

	// 搜索到的蓝牙设备列表
	ArrayList devices = new ArrayList();
	DeviceListAdapter adapter = null;
	protected ListView listView =null ;
	// 蓝牙设备列表与地址的对应关系
	private HashMap nameByAddress = new HashMap();
	/**
	 * Checkbox of the row last picked by a tap, kept by DeviceClickListener so it can uncheck it
	 * when another row is picked; null before any tap and after a deselect.
	 */
	CheckBox selectedBox = null;
	private BluetoothAdapter bluetoothAdapter;
	// 当搜索到一个蓝牙设备, 接收到广播
	private final BroadcastReceiver receiver = new BluetoothReceiver(this);
	/**
	 * Page that the return button, the OK button and Back switch back to.
	 */
	private BaseLayout parent;
	/**
	 * Config object from EmtpClient, shared with the receiver and the list classes, which write
	 * simpleBlueKeyAddr and bluetoothKeyStatus on it directly.
	 */
	EMTPCfg config;
	
	
	public BluetoothKeyPage(BaseLayout parent) {
		super(parent.getMainActivity(), R.layout.func_setting_simple_bluetooth_key);
		this.parent = parent;
		findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
		findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);
		findViewById(R.id.func_setting_simple_bluetooth_key_qry_device).setOnClickListener(this);
		TextView descText = (TextView) findViewById(R.id.func_setting_desc_tv);
		descText.setText(loadString(R.string.setting_simple_bluetooth_key_title));
		// Must be loaded before the saved address is read below and before refreshTitle.
		config = EmtpClient.getOrCreate(getContext()).getConfig();
		adapter = new DeviceListAdapter(this);
		listView = (ListView) findViewById(R.id.func_setting_simple_bluetooth_key_list);
		// Pointing focus-down and focus-up at the list itself keeps directional focus from leaving
		// the list at either end.
		listView.setNextFocusDownId(listView.getId());
		listView.setNextFocusUpId(listView.getId());
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
		// The saved choice is added first, so it heads the list even if it is no longer bonded; a
		// saved bare address gets an empty name.
		if (!TextUtils.isEmpty(config.simpleBlueKeyAddr)) {
			addDevice(config.simpleBlueKeyAddr);
		}
		if (bondedDevices.size() > 0) {
			for (BluetoothDevice device : bondedDevices) {

				// A null name becomes empty, so the entry reads "\nAA:BB" and addDevice can
				// replace it later when a named sighting of that address arrives.
				String deviceName = device.getName() == null ? "" : device.getName();
				String address = device.getAddress();
				StringBuilder sb = new StringBuilder();
				sb.append(deviceName).append("\n").append(address);
				addDevice(sb.toString());
			}
		}
		listView.setAdapter(adapter);
		// 注册广播接收器, 用来接收蓝牙搜索结果
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver handles both discovery results and the key status broadcast, which carries
		// the key's connection state.
		filter.addAction("com.lanmevo.emtp.bluetooth_ptt_dev.status");
		// Paired with unregisterReceiver in onDestroy.
		getContext().registerReceiver(receiver, filter);
		// Replaces the plain title set above with the connected or disconnected text.
		refreshTitle();
	}
	
	/** 添加蓝牙设备 */
	final void addDevice(String deviceNameAndAddress) {
		// For "Key\nAA:BB" the address is "AA:BB" and the name is "Key"; a string with no newline
		// counts as a bare address with an empty name.
		String address = extractAddress(deviceNameAndAddress);
		String[] items = deviceNameAndAddress.split("\n");
		String deviceName = items.length == 2 ? items[0] : "";
		// An address is added only while it has no non-empty name: a nameless "\nAA:BB" entry is
		// removed and re-added with the new name at the end of the list, and a later named
		// sighting of the same address is ignored.
		if (TextUtils.isEmpty((String) nameByAddress.get(address))) {
			devices.remove("\n" + address);
			nameByAddress.put(address, deviceName);
			StringBuilder sb = new StringBuilder();
			sb.append(deviceName).append("\n").append(address);
			devices.add(sb.toString());
		}
	}
    
    /** 提取蓝牙设备地址 */
    static String extractAddress(String deviceName) {
    	// "AA:BB" and "\nAA:BB" both give "AA:BB"; an empty string gives an empty string.
    	String[] items = deviceName.split("\n");
    	return items.length == 2 ? items[1] : items[0];
    }
    
    /**
     * Shows connected when bluetoothKeyStatus is positive, and disconnected for zero or below;
     * called by the constructor and by BluetoothReceiver on each status broadcast.
     */
    final void refreshTitle() {
    	TextView descText = (TextView) findViewById(R.id.func_setting_desc_tv);
    	String title = loadString(config.bluetoothKeyStatus > 0 ? R.string.setting_simple_bluetooth_key_title_connected : R.string.setting_simple_bluetooth_key_title_disconnected);
    	descText.setText(title);
    }
    /**
     * Nothing is released on hide; discovery and the receiver are stopped in onDestroy.
     */
    @Override
	public final void onHide() {}
    
    @Override
    public final void onDestroy() {
    	// Throwables are swallowed so cleanup never throws, for example when unregisterReceiver
    	// gets a receiver that is no longer registered.
    	try {
			bluetoothAdapter.cancelDiscovery();
            getContext().unregisterReceiver(receiver);			
		} catch (Throwable e) {
		}
    }

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.func_setting_return_btn:
			getMainActivity().switchPage(parent, 1);
			break;
		case R.id.func_setting_ok_btn:
			Context context = getContext().getApplicationContext();
			// Saving runs off the UI thread with the application context; the thread reads
			// simpleBlueKeyAddr when it runs, not now.
			SaveBluetoothThread thread = new SaveBluetoothThread(this, context);
			thread.start();
			// Returns to the parent at once, without waiting for the save.
			getMainActivity().switchPage(parent, 1);
			break;
		case R.id.func_setting_simple_bluetooth_key_qry_device:
			TextView tv = (TextView) findViewById(R.id.func_setting_simple_bluetooth_key_qry_device_txt);
			// One button toggles discovery, and its text switches between the search and searching
			// strings to match.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
				tv.setText(loadString(R.string.setting_simple_bluetooth_key_qry_device));
			} else {
				bluetoothAdapter.startDiscovery();
				tv.setText(loadString(R.string.setting_simple_bluetooth_key_qrying_device));
			}
			break;
		}
	}

	/**
	 * Back does what the return button does.
	 */
	@Override
	public final boolean onBackPressed() {
		// performClick returns true here because the constructor set this page as the listener, so
		// Back is reported as handled.
		return findViewById(R.id.func_setting_return_btn).performClick();
	}
}
