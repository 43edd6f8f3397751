/*
 * Drives each settings page through its own views. open() clicks a row on the settings tab and
 * gives back the page it shows; click() and select() change the widgets; OK or Return leads back
 * to the tab. restartService() then reloads the stored config, so each check covers what was
 * written, not just what is on screen. engineerMode() types a key code on the dial pad to show the
 * video and run-log rows. The sleep-window tests also broadcast network changes and watch for
 * login-result broadcasts.
 */
package com.lanmevo.emtp.impl.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanmevo.emtp.host.AppHost;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.service.EMTPRunningTrace;
import com.lanmevo.emtp.service.EMTPService;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.call.EasyMediaCallingActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Each page opens from its row, shows what the service holds, stores on OK, and Return goes back. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest extends SettingsHarness {

	private static void select(View page, int id, int position) {
		((Spinner) page.findViewById(id)).setSelection(position);
	}

	/**
	 * This reads the spinner's position, not its stored value. The tests below pair positions with
	 * stored values.
	 */
	private static int selected(View page, int id) {
		return ((Spinner) page.findViewById(id)).getSelectedItemPosition();
	}

	/** The engineer code on the dial pad, which shows the video and run-log rows. */
	private void engineerMode() {
		// Child 0 of the tab panel is the dial pad and child 4 is the settings tab, the same tab
		// the harness opens in launch.
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.standby_func_btnPanel);
		tabs.getChildAt(0).performClick();
		settle(500);
		// The key sequence ends with the audio-call key, which submits it. After that the settings
		// tab shows the engineer-only rows.
		for (int key : new int[] {R.id.func_keyboard_key_star, R.id.func_keyboard_key_jing, R.id.func_keyboard_key3,
				R.id.func_keyboard_key8, R.id.func_keyboard_key2, R.id.func_keyboard_key4, R.id.func_keyboard_key_jing,
				R.id.func_keyboard_key_star, R.id.func_keyboard_audio_call}) {
			activity.findViewById(key).performClick();
		}
		// Going back to the settings tab lets open() find the rows that just became visible.
		tabs.getChildAt(4).performClick();
		settle(500);
	}

	@Test
	public void ringTypeIsStoredOnOkAndKeptOnReturn() throws Exception {
		BaseLayout page = open(R.id.func_setting_item_ring_type);
		// With no stored choice, the "both" option is checked.
		assertTrue(((RadioButton) page.findViewById(R.id.func_setting_ring_type_by_both)).isChecked());
		click(page, R.id.func_setting_ring_type_by_zezo);
		click(page, R.id.func_setting_ok_btn);
		// OK stores the zezo choice and goes back to the settings tab.
		assertSame(settings, current());

		page = open(R.id.func_setting_item_ring_type);
		// On reopening, the page shows the stored zezo choice, not the default.
		assertTrue(((RadioButton) page.findViewById(R.id.func_setting_ring_type_by_zezo)).isChecked());
		click(page, R.id.func_setting_ring_type_by_sound);
		// Return drops the sound choice made since opening.
		click(page, R.id.func_setting_return_btn);
		assertSame(settings, current());
		// The stored ring type is 2, the value of zezo, so Return saved nothing.
		assertEquals(2, restartService().ringType);
	}

	@Test
	public void systemPageStoresAudioFecProximityAndCallOptions() throws Exception {
		BaseLayout page = open(R.id.func_setting_item_audio);
		// The defaults show as noise-suppression position 3 and gain position 2.
		assertEquals(3, selected(page, R.id.func_setting_audio_ns_select));
		assertEquals(2, selected(page, R.id.func_setting_audio_gain_select));
		select(page, R.id.func_setting_audio_ns_select, 1);
		select(page, R.id.func_setting_audio_gain_select, 4);
		select(page, R.id.func_setting_audio_agc_select, 1);
		select(page, R.id.func_setting_sys_fec_select, 1);
		select(page, R.id.func_setting_sys_Proximity_select, 3);
		select(page, R.id.func_setting_sys_gCall_autoaccept_select, 0);
		select(page, R.id.func_setting_video_bitrate_select, 2);
		click(page, R.id.func_setting_ok_btn);
		assertSame(settings, current());

		EMTPCfg cfg = restartService();
		// Spinner positions become stored values by page-specific tables: noise level 1 stays 1,
		// gain position 4 becomes 150, AGC position 1 becomes 0, FEC position 1 becomes 3, call
		// auto-accept position 0 becomes 1, and bitrate position 2 becomes 96000.
		assertEquals(1, cfg.audioNsLevel);
		assertEquals(150, cfg.audioPlayGain);
		assertEquals(0, cfg.audioAgc);
		assertEquals(3, cfg.fecLevel);
		assertEquals(3, cfg.enableProximity);
		assertEquals(1, cfg.autoAcceptGroupCall);
		assertEquals(96000, cfg.videoBitRate);
		page = open(R.id.func_setting_item_audio);
		// The reopened page maps the stored proximity value back to position 3.
		assertEquals(3, selected(page, R.id.func_setting_sys_Proximity_select));
	}

	@Test
	public void videoPageOpensInEngineerModeAndStoresTheVideoOptions() throws Exception {
		engineerMode();
		// The video row is visible only after the engineer code.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.func_setting_item_video_panel).getVisibility());
		BaseLayout page = open(R.id.func_setting_item_video);
		select(page, R.id.func_setting_video_size_select, 1);
		select(page, R.id.func_setting_video_frame_rate_select, 1);
		select(page, R.id.func_setting_video_encode_select, 0);
		select(page, R.id.func_setting_video_capture_select, 1);
		click(page, R.id.func_setting_ok_btn);
		assertSame(settings, current());

		EMTPCfg cfg = restartService();
		// Size position 1 is stored as 352 by 288, frame rate position 1 as 25, capture position 1
		// as type 2, and encode position 0 as codec 1.
		assertEquals(352, cfg.videoWidth);
		assertEquals(288, cfg.videoHeight);
		assertEquals(25, cfg.videoFrameRate);
		assertEquals(2, cfg.videoCaptureType);
		assertEquals(1, cfg.videoCodec);
	}

	@Test
	public void sleepWindowUnderHalfAnHourIsRefusedAndALongerOneStored() throws Exception {
		BaseLayout page = open(R.id.func_setting_item_sleep);
		// The sleep switch starts off, so one click turns it on.
		click(page, R.id.func_setting_sleep_cbx);
		TimePicker begin = (TimePicker) page.findViewById(R.id.func_setting_sleep_begin_timePicker);
		TimePicker end = (TimePicker) page.findViewById(R.id.func_setting_sleep_end_timePicker);
		// The window 23:50 to 00:10 crosses midnight and is 20 minutes long. The page rejects
		// anything under 30 minutes.
		begin.setHour(23);
		begin.setMinute(50);
		end.setHour(0);
		end.setMinute(10);
		click(page, R.id.func_setting_ok_btn);
		assertEquals(app().getString(R.string.setting_sleep_tip_time_step_less_30), ShadowToast.getTextOfLatestToast());
		// The refused window leaves the sleep page open.
		assertSame(page, current());
		// 23:50 to 06:30 is 400 minutes, so OK is accepted.
		end.setHour(6);
		end.setMinute(30);
		click(page, R.id.func_setting_ok_btn);
		assertSame(settings, current());

		EMTPCfg cfg = restartService();
		assertEquals(1, cfg.enableSleep);
		// Times are stored as minutes of the day: 23:50 is 1430 and 06:30 is 390.
		assertEquals(23 * 60 + 50, cfg.beginSleepTime);
		assertEquals(6 * 60 + 30, cfg.endSleepTime);
	}

	/** Saves the sleep window on its page (the switch on), from begin to end minutes of the day. */
	private void saveSleepWindow(int begin, int end) throws Exception {
		BaseLayout page = open(R.id.func_setting_item_sleep);
		CheckBox enable = (CheckBox) page.findViewById(R.id.func_setting_sleep_cbx);
		// A click toggles the switch, so it is clicked only when off. That lets the method run
		// again on an already enabled window.
		if (!enable.isChecked()) {
			click(page, R.id.func_setting_sleep_cbx);
		}
		// Each pair holds a picker id and its minute of the day. Division and remainder give hour
		// and minute, so 1435 gives 23:55.
		for (int[] picker : new int[][] { { R.id.func_setting_sleep_begin_timePicker, begin },
				{ R.id.func_setting_sleep_end_timePicker, end } }) {
			((TimePicker) page.findViewById(picker[0])).setHour(picker[1] / 60);
			((TimePicker) page.findViewById(picker[0])).setMinute(picker[1] % 60);
		}
		click(page, R.id.func_setting_ok_btn);
		assertSame(settings, current());
	}

	/** The network goes and comes back, each change broadcast as the system does. */
	private static void networkLostAndBack() {
		// The shadow's active network is set first and then announced, so receivers that query
		// connectivity see the new state.
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means the network is lost.
		shadowOf(network).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		// The restored network is a connected Wi-Fi network.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	@Test
	public void networkReturnInsideTheSleepWindowMakesNoLoginAndOutsideItDoes() throws Exception {
		List<Integer> logins = new ArrayList<>();
		// The receiver records each login result; -99 marks a broadcast without a result.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				logins.add(intent.getIntExtra("result", -99));
			}
		}, new IntentFilter("com.lanmevo.emtp.login_result"));
		Calendar now = Calendar.getInstance();
		// The current minute of the day, so that one window contains now and another doesn't.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// The window runs from 10 minutes before now to 30 minutes after, wrapping past midnight.
		// At minute 5 it runs 1435 to 35, and now is inside it.
		saveSleepWindow((minute + 1430) % 1440, (minute + 30) % 1440);
		networkLostAndBack();
		// Inside the sleep window, the network's return starts no login.
		assertEquals(Collections.emptyList(), logins);
		// The newest trace records the network's return, with the fixed exit reason text, even
		// though no login followed.
		assertEquals("网络恢复", ((EMTPRunningTrace) EmtpClient.getInstance().getRunningTraces().get(0)).exitReason);

		// This window begins an hour after now, so now is outside it and the network's return must
		// bring one login.
		saveSleepWindow((minute + 60) % 1440, (minute + 120) % 1440);
		networkLostAndBack();
		// The login runs on the service's threads, so the test waits for the broadcast rather than
		// asserting at once.
		AppHost.waitFor(() -> logins.size() == 1);
	}

	@Test
	public void updateTipSwitchIsStoredAtOnce() throws Exception {
		BaseLayout page = open(R.id.func_setting_item_version);
		CheckBox tip = (CheckBox) page.findViewById(R.id.func_setting_version_cbx_tip_update);
		assertTrue(tip.isChecked());
		// OK is invisible because no new version is on offer; only the tip switch is shown.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.func_setting_ok_btn).getVisibility());
		// The switch is stored as soon as it is clicked, since the page is left by Return, which
		// stores nothing else.
		click(page, R.id.func_setting_version_cbx_tip_update);
		click(page, R.id.func_setting_return_btn);
		assertSame(settings, current());
		assertEquals(0, restartService().tipNewVersion);
	}

	@Test
	public void runLogListsTheTracesAndReturnStoresTheLogSwitchAndTimers() throws Exception {
		engineerMode();
		BaseLayout page = open(R.id.func_setting_item_runlog);
		// The traces are read from the client so the list can be compared with them row for row.
		List traces = EmtpClient.getInstance().getRunningTraces();
		ListView list = (ListView) page.findViewById(R.id.func_setting_runlog_listview);
		assertFalse(traces.isEmpty());
		assertEquals(traces.size(), list.getAdapter().getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list);
		// Each row shows its trace's toString.
		assertEquals(((EMTPRunningTrace) traces.get(0)).toString(), first.getText().toString());
		click(page, R.id.func_setting_runlog_enableLogCbx);
		((TextView) page.findViewById(R.id.func_setting_runlog_editRtcTimer)).setText("5");
		((TextView) page.findViewById(R.id.func_setting_runlog_editNetKeepTimer)).setText("60");
		// Return, not OK, stores the log switch and both timers on this page.
		click(page, R.id.func_setting_return_btn);
		assertSame(settings, current());
		EMTPRunningTrace current = (EMTPRunningTrace) EmtpClient.getInstance().getRunningTraces().get(0);
		// The RTC timer is kept as typed (5), while the network-keep value of 60 is held as 60000
		// milliseconds.
		assertEquals(5, current.wakeTimer);
		assertEquals(60000, current.networkWakeTime);
		assertEquals(1, restartService().enableWriteLog);
	}

	@Test
	public void bluetoothKeyIsListedChosenSavedAndItsLinkShown() throws Exception {
		BluetoothDevice key = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(key).setName("PTT");
		// The adapter reports the one bonded device, which is what the page lists.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(key));
		BaseLayout page = open(R.id.func_setting_item_simple_bluetoothkey);
		ListView list = (ListView) page.findViewById(R.id.func_setting_simple_bluetooth_key_list);
		assertEquals(1, list.getAdapter().getCount());
		// Each entry is the device name and its address, separated by a newline.
		assertEquals("PTT\n00:11:22:33:44:55", list.getAdapter().getItem(0));
		View item = list.getAdapter().getView(0, null, list);
		// Each tap toggles the checkbox: on, off, on. The row ends checked and the selection
		// survives being cleared once.
		for (int tap = 0; tap < 3; tap++) // chosen, let go, chosen again
			item.performClick();
		assertTrue(((CheckBox) item.findViewById(R.id.func_simple_bluetooth_key_checkbox)).isChecked());
		click(page, R.id.func_setting_ok_btn);
		assertSame(settings, current());
		// The link state reaches the settings row later, so the test settles before reading it.
		settle();
		TextView row = (TextView) settings.findViewById(R.id.func_setting_item_simple_bluetoothkey)
			.findViewById(R.id.func_setting_list_desc);
		assertEquals(app().getString(R.string.setting_simple_bluetooth_key_title_connected), row.getText().toString());
		// The whole entry, name plus newline plus address, is stored as the key's address.
		assertEquals("PTT\n00:11:22:33:44:55", restartService().simpleBlueKeyAddr);
	}

	@Test
	public void networkRowsOpenTheSystemScreens() throws Exception {
		BaseLayout page = open(R.id.func_setting_item_network);
		// The report row is hidden on this page.
		assertEquals(View.GONE, page.findViewById(R.id.func_network_setting_item_report).getVisibility());
		click(page, R.id.func_network_setting_item_mobile);
		// getNextStartedActivity takes each intent off the queue, so every row's check sees only
		// its own intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, intent.getAction());
		// The mobile row names the phone app's settings component explicitly, along with the
		// roaming action.
		assertEquals(new ComponentName("com.android.phone", "com.android.phone.Settings"), intent.getComponent());
		click(page, R.id.func_network_setting_item_wifi);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		click(page, R.id.func_network_setting_item_wireless);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		click(page, R.id.func_setting_return_btn);
		assertSame(settings, current());
	}

	@Test
	public void cameraTestStartsTheCallScreen() throws Exception {
		// The camera-test row sits on the settings tab itself, so it is clicked directly rather
		// than through open().
		settings.findViewById(R.id.func_setting_item_camera_test).performClick();
		settle();
		// The client reports call state 4 once the camera test starts.
		assertEquals(4, EmtpClient.getInstance().getStatus().callState);
		assertEquals(EasyMediaCallingActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitAsksThenStopsTheServiceAndTheApp() throws Exception {
		settings.findViewById(R.id.func_setting_item_exit).performClick();
		AlertDialog ask = dialog();
		assertEquals(app().getString(R.string.app_exit_dlg_hint), message(ask));
		// The positive button confirms the exit.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(activity.isFinishing());
		// After the exit the client singleton is gone, and the service was stopped by name.
		assertNull(EmtpClient.getInstance());
		assertEquals(EMTPService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}
}
