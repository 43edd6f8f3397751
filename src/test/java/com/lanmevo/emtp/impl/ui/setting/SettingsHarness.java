/*
 * Starts the app as its launch does for every setting test. The steps are the host install, a
 * subclass host() hook, the intro flag cleared, the main activity set up, and then the settings
 * tab clicked. Robolectric's main looper runs only when settle() advances it, so every UI action
 * is followed by a settle. current() reads the shown page by reflection. close() tears everything
 * down until the client and the standby page singletons are both gone, so the next test starts
 * from nothing.
 */
package com.lanmevo.emtp.impl.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanmevo.emtp.host.AppHost;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as its start does (the host's part, then the launcher activity past the intro) and
 * opens the settings tab; the tests then work the pages through their own views.
 */
abstract class SettingsHarness {
	/**
	 * Set in launch and cleared in close; the tests use activity and settings between the two.
	 */
	ActivityController<EasyMediaMainActivity> controller;
	EasyMediaMainActivity activity;
	SettingPage settings;
	/**
	 * Set only by restartService, so that close shuts this client down before the activity goes.
	 */
	EmtpClient restarted;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void launch() throws Exception {
		// A page of an earlier test, finalized later, would run onDestroy (BaseLayout.finalize) and
		// so drop this test's standby page.
		System.gc();
		// Finalizers of pages left by earlier tests must run now, before this test builds its own
		// standby page.
		System.runFinalization();
		AppHost.install();
		// Runs after AppHost.install and before the activity exists, so a subclass's system
		// services and providers are in place when the app first asks for them.
		host();
		// An isShowIntro of 0 skips the intro, so setup lands on the standby page. commit, not
		// apply, writes it before the activity reads it.
		app().getSharedPreferences("emtp_sys", 0).edit().putInt("isShowIntro", 0).commit();
		controller = Robolectric.buildActivity(EasyMediaMainActivity.class).setup();
		activity = controller.get();
		// The engine and service start on their own threads; three seconds of looper time lets the
		// standby page appear.
		settle(3000);
		((ViewGroup) activity.findViewById(R.id.standby_func_btnPanel)).getChildAt(4).performClick();
		settle(500);
		// With the settings tab shown, current() returns the tab's page, which every open() clicks
		// rows on.
		settings = (SettingPage) current();
	}

	/** More of the host's part, for a class of tests that needs another phone. */
	void host() {
	}

	/**
	 * Closes the activity and stops the service, which the next test must not find running, nor a
	 * standby page of this activity (a refresh posted before the close builds one again). A client
	 * started by restartService goes first: the activity's release would only forget it.
	 */
	@After
	public void close() {
		if (restarted != null) {
			// The restarted client goes first, while the activity still exists to finish its own
			// release.
			restarted.shutdown();
		}
		controller.pause().stop().destroy();
		settle(1000);
		// A refresh posted before the close can rebuild the standby page. The loop therefore
		// repeats teardown and settling until neither singleton is left.
		while (StandbyPage.getInstance() != null || EmtpClient.getInstance() != null) {
			if (StandbyPage.getInstance() != null) {
				StandbyPage.getInstance().onDestroy();
			}
			if (EmtpClient.getInstance() != null) {
				EmtpClient.getInstance().shutdown();
			}
			settle(1000);
		}
		controller = null;
		activity = null;
		settings = null;
		restarted = null;
	}

	/** Lets the main looper run for the given time while the engine's and the service's threads work. */
	static void settle(long millis) {
		// Each step moves the looper's clock 100 ms and runs what is due, then sleeps 15 ms of
		// real time for background threads. So settle(1500) makes 15 steps and about 225 ms of
		// real waiting.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void settle() {
		settle(1500);
	}

	/** The page the main activity shows, or the settings tab when the standby page shows. */
	BaseLayout current() throws Exception {
		Field field = EasyMediaMainActivity.class.getDeclaredField("currentPage");
		field.setAccessible(true);
		BaseLayout page = (BaseLayout) field.get(activity);
		if (page != StandbyPage.getInstance()) {
			return page;
		}
		Field tab = StandbyPage.class.getDeclaredField("currentPage");
		tab.setAccessible(true);
		return (BaseLayout) tab.get(page);
	}

	/** Clicks a row of the settings tab and gives the page it opened. */
	@SuppressWarnings("unchecked")
	<T extends BaseLayout> T open(int rowId) throws Exception {
		settings.findViewById(rowId).performClick();
		settle();
		// The cast is unchecked. A wrong page type fails with a ClassCastException where the
		// caller assigns the result.
		return (T) current();
	}

	static void click(View page, int id) {
		page.findViewById(id).performClick();
		settle();
	}

	/** Types the keys one by one, as a keyboard does, so the field's input mask sees each edit. */
	static void type(View page, int id, String keys) {
		EditText field = (EditText) page.findViewById(id);
		// Appending one character at a time sends each character through the input filters as its
		// own edit, as typing does. A single setText would pass the whole string in one edit.
		field.setText("");
		for (char key : keys.toCharArray()) {
			field.getText().append(key);
		}
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Stops the service and starts it again with a new client; gives the config it loads. */
	EMTPCfg restartService() {
		// The old client is shut down before a new one is made, so getOrCreate starts a fresh
		// service that loads the stored config from storage.
		EmtpClient.getInstance().shutdown();
		settle();
		restarted = EmtpClient.getOrCreate(app());
		settle();
		return restarted.getConfig();
	}

	/** Registers this phone's SIM, whose number the phone knows, through the register page. */
	void register(String nick) throws Exception {
		BaseLayout page = open(R.id.func_setting_item_register);
		type(page, R.id.func_setting_register_nick, nick);
		click(page, R.id.func_setting_ok_btn);
		// With a known number the page asks for confirmation, and its positive button completes
		// the registration.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(page, R.id.func_setting_return_btn);
	}
}
