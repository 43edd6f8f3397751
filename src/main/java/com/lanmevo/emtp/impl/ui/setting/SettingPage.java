/*
 * Top-level settings page. The constructor binds each SettingItem in the layout to either an
 * ActionBuilder that creates a sub-page or a Runnable action. It then calls onShow and registers a
 * StatusReceiver for the key status broadcast. onShow reloads the shared config from EmtpClient,
 * and refreshItems shows or hides rows based on the client's started state, the pay mode and the
 * key status. StatusReceiver writes each new status into config and calls refreshItems again;
 * onDestroy unregisters it.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.View;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.comm.ActionBuilder;
import com.lanmevo.emtp.ui.comm.SettingItem;

public final class SettingPage extends BaseLayout {
	
    private boolean initialized = false;
    private BroadcastReceiver statusReceiver;
    public boolean active = false;
    
    public SettingPage(EasyMediaMainActivity mainActivity) {
		super(mainActivity, R.layout.func_setting);
		// Created before onShow but registered only after it, so the config the receiver writes to
		// is already the client's.
		statusReceiver = new StatusReceiver(this);
		bindEditor(R.id.func_setting_item_account, new AccountBuilder(this));
		bindEditor(R.id.func_setting_item_register, new RegisterBuilder(this));
		bindEditor(R.id.func_setting_item_ring_file, new RingFileBuilder(this));
		bindEditor(R.id.func_setting_item_ring_type,new RingTypeBuilder(this));
		bindEditor(R.id.func_setting_item_video, new VideoBuilder(this));
		bindEditor(R.id.func_setting_item_version, new VersionBuilder(this));
		bindEditor(R.id.func_setting_item_network, new NetworkBuilder(this));
		bindEditor(R.id.func_setting_item_sleep, new SleepBuilder(this));
		bindAction(R.id.func_setting_item_camera_test, new CameraTestRunnable(this));
		bindAction(R.id.func_setting_item_pay, new PayRunnable(this));
		// Binds the same video item as VideoBuilder above, with a builder that also creates a
		// VideoSettingPage.
		bindEditor(R.id.func_setting_item_video, new VideoOptionBuilder(this));
		bindEditor(R.id.func_setting_item_audio, new AudioBuilder(this));
		bindEditor(R.id.func_setting_item_runlog, new RunlogBuilder(this));
		bindAction(R.id.func_setting_item_exit, new ExitRunnable(this));
		bindEditor(R.id.func_setting_item_simple_bluetoothkey,new SimpleKeyBuilder(this));
		// Runs before registration, so the config is loaded and the rows are set before any status
		// broadcast arrives.
		onShow();
		IntentFilter filter = new IntentFilter("com.lanmevo.emtp.bluetooth_ptt_dev.status");
		getContext().registerReceiver(statusReceiver, filter);
	}
    
    /**
     * 绑定editor。
     * 
     * @param itemId
     * @param builder
     */
    private void bindEditor(int itemId, ActionBuilder builder) {
    	// Items missing from the layout give null and are skipped, so a layout without one of
    	// these ids still builds.
    	SettingItem item = (SettingItem) findViewById(itemId);
    	if (item != null) {
    		item.setEditBuilder(builder);
    	}
    }
    
    /**
     * 绑定执行动作。
     * 
     * @param itemId
     * @param runnable
     */
    private void bindAction(int itemId, Runnable runnable) {
    	SettingItem item = (SettingItem) findViewById(itemId);
    	if (item != null) {
    		item.setRunnable(runnable);
    	}
    }

    // Starts out opposite to the client state so the first refresh applies the visibility
    private boolean videoEnabled = !EmtpClient.isStarted();
    /**
     * Video and run log rows change only when the client's started state differs from the last
     * state applied; pay and key rows are set on every call. For example, a started client sets
     * videoEnabled true and makes four views VISIBLE, and a later call while it is still started
     * leaves them alone.
     */
    final void refreshItems() {
    	if (videoEnabled != EmtpClient.isStarted()) {
    		videoEnabled = EmtpClient.isStarted();
    		findViewById(R.id.func_setting_item_video_divider).setVisibility(videoEnabled ? View.VISIBLE : View.GONE);
    		findViewById(R.id.func_setting_item_video_panel).setVisibility(videoEnabled ? View.VISIBLE : View.GONE);
    		findViewById(R.id.func_setting_item_runlog_divider).setVisibility(videoEnabled ? View.VISIBLE : View.GONE);
    		findViewById(R.id.func_setting_item_runlog_panel).setVisibility(videoEnabled ? View.VISIBLE : View.GONE);
    		
    	}
        // The pay row and its divider show only when payMode is exactly 1.
        if (config.payMode != 1) {
        	findViewById(R.id.func_setting_item_pay_divider).setVisibility(View.GONE);
        	findViewById(R.id.func_setting_item_pay_tr).setVisibility(View.GONE);
        } else {
        	findViewById(R.id.func_setting_item_pay_divider).setVisibility(View.VISIBLE);
        	findViewById(R.id.func_setting_item_pay_tr).setVisibility(View.VISIBLE);
        }
        SettingItem keyItem = (SettingItem) findViewById(R.id.func_setting_item_simple_bluetoothkey);
        // Connected for a positive bluetoothKeyStatus and disconnected otherwise, the same test as
        // BluetoothKeyPage.refreshTitle.
        keyItem.setLabel( loadString(config.bluetoothKeyStatus > 0 ? R.string.setting_simple_bluetooth_key_title_connected : R.string.setting_simple_bluetooth_key_title_disconnected));
       	findViewById(R.id.func_setting_item_simple_bluetoothkey_divider).setVisibility(View.VISIBLE);
       	findViewById(R.id.func_setting_item_simple_bluetoothkey_panel).setVisibility(View.VISIBLE);
    }

	@Override
	public final void onShow() {
		// Swaps in the client's config object on every show, before refreshItems reads payMode and
		// bluetoothKeyStatus from it.
		config = EmtpClient.getOrCreate(getContext()).getConfig();
		refreshItems();
    }

	@Override
	public final void onHide() {}

	@Override
	public final void onDestroy() {
		// Unregister errors are ignored, for example when the receiver is no longer registered.
		try {
			getContext().unregisterReceiver(statusReceiver);
		} catch (Throwable e) {}
	}
	
    /**
     * Replaced by onShow, which the constructor calls; StatusReceiver writes to whichever object
     * this field holds at the time.
     */
    EMTPCfg config = new EMTPCfg();
   
}
