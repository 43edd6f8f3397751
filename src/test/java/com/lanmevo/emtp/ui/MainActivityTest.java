/*
 * Drives the app's main activity under Robolectric as the launcher starts it. The tests cover the
 * intro on first run, back navigation between pages, the standby's tabs and badges, and the login,
 * dial-failure, version and confirmation dialogs that follow events the engine is made to play.
 * Every test starts and ends with endProcess, which destroys the activity, clears the pages and
 * singletons kept in statics, finalizes collected pages and unbinds the service, so each launch
 * starts fresh. run moves the main looper in 100 ms steps while the engine's thread gets real
 * time, and await repeats run until a condition holds.
 */
package com.lanmevo.emtp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.lanmevo.emtp.host.AppHost;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.PhoneController;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.ui.contact.ContactManager;
import com.lanmevo.emtp.impl.ui.intro.IntroFirstPage;
import com.lanmevo.emtp.impl.ui.intro.IntroStartPage;
import com.lanmevo.emtp.impl.ui.intro.ServiceTermsPage;
import com.lanmevo.emtp.impl.ui.msg.VoiceMsgPage;
import com.lanmevo.emtp.impl.ui.setting.AccountSettingPage;
import com.lanmevo.emtp.impl.ui.setting.NetworkSettingPage;
import com.lanmevo.emtp.impl.ui.setting.RegisterPage;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.service.EMTPNative;
import com.lanmevo.emtp.service.EMTPService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/** The main activity as the launcher starts it, on the app's own service and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * launch sets these and endProcess clears them; run and endProcess check activity for null
	 * before touching it.
	 */
	private ActivityController<EasyMediaMainActivity> controller;
	private EasyMediaMainActivity activity;

	@Before
	public void setUp() throws Exception
	{
		// The process is ended first, so AppHost is installed with no pages, client or bindings
		// left over from an earlier test.
		endProcess();
		AppHost.install();
	}

	@After
	public void tearDown() throws Exception
	{
		endProcess();
		// the host's record of the texts sent, which Robolectric keeps on the one default SmsManager
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/**
	 * Ends the app's process as the app does after its activity (KillProcessRunnable): the
	 * activity, what the app keeps in statics (the pages, the contacts, the client), and the app's
	 * bindings and with them its service. The pages of the run are finalized here too, since
	 * BaseLayout.finalize runs onDestroy, whose adapters ask for the client again.
	 */
	private void endProcess() throws Exception
	{
		// Only a live activity is taken through pause, stop and destroy; a test may already have
		// finished it.
		if (activity != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		activity = null;
		controller = null;
		// A latch queued on the AsyncTask serial executor runs only after every task queued before
		// it. The wait therefore lets earlier background work finish before the statics are
		// cleared, and is bounded at ten seconds.
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		// Two rounds are made because finalizing pages in the first round runs onDestroy, whose
		// adapters ask for the client again. That can bring back a client or binding, which the
		// second round removes.
		for (int round = 0; round < 2; round++) {
			IntroFirstPage.clearPages();
			// Each of these classes keeps its single object in a private static field named
			// instance. Nulling it lets the old object be collected.
			for (Class<?> kept : new Class<?>[] { StandbyPage.class, ContactManager.class, PhoneController.class }) {
				Field instance = kept.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
			// Collection and finalization make BaseLayout.finalize run onDestroy for unreferenced
			// pages now, inside this cleanup, rather than during a later test.
			System.gc();
			System.runFinalization();
			// Up to five passes, each of which shuts the client down, unbinds every connection the
			// shadow still records, then runs the looper for a second so the unbinding and the
			// service teardown are delivered.
			for (int i = 0; i < 5 && (EmtpClient.getInstance() != null || !shadowOf(app).getBoundServiceConnections().isEmpty()); i++) {
				if (EmtpClient.getInstance() != null) {
					EmtpClient.getInstance().shutdown();
				}
				// The list is copied first, because unbindService removes entries from the list
				// the shadow keeps.
				for (ServiceConnection bound : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
					app.unbindService(bound);
				}
				run(1000);
			}
		}
	}

	private void launch()
	{
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This assertion proves the manifest makes this activity the launch entry.
		assertEquals(EasyMediaMainActivity.class.getName(), launcher.getComponent().getClassName());
		controller = Robolectric.buildActivity(EasyMediaMainActivity.class, launcher).setup();
		activity = controller.get();
	}

	private void skipIntro()
	{
		// commit rather than apply, so the flag is on disk before launch reads it. After a restart
		// the first test reaches the standby without this call, so the app stores the same choice
		// itself once the terms are accepted.
		app.getSharedPreferences("emtp_sys", Context.MODE_PRIVATE).edit().putInt("isShowIntro", 0).commit();
	}

	/** Lets the main looper and the engine's thread run for ms, drawing a frame every 100 ms. */
	private void run(long ms)
	{
		// Only the draw pass matters, not the pixels, so a 1x1 target keeps each frame cheap.
		Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Each pass sleeps 20 ms of real time for the engine's thread, then moves the looper clock
		// 100 ms. So run(1500) is fifteen passes: about 300 ms real and 1.5 s on the looper.
		for (long t = 0; t < ms; t += 100) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (activity != null && !activity.isDestroyed()) {
				activity.getWindow().getDecorView().draw(new Canvas(frame));
			}
		}
	}

	private void await(String what, BooleanSupplier done)
	{
		// The condition is checked at most 100 times with run(100) in between, which is 10 s of
		// looper time. The final check then fails with the message what.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			run(100);
		}
		assertTrue(what, done.getAsBoolean());
	}

	private int loginStatus()
	{
		return activity.emtpService.getStatus().loginStatus;
	}

	private void click(int id)
	{
		// The id is looked up only within the current page. run(1500) then lets the page change
		// and its slide finish before the next assertion.
		activity.currentPage.findViewById(id).performClick();
		run(1500);
	}

	private static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String dialogMessage()
	{
		// String.valueOf turns a missing message into the text "null", so the equals in
		// awaitDialog never meets a null.
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** Waits for the dialog that shows the string res (a format with its argument when given). */
	private AlertDialog awaitDialog(int res, Object... args)
	{
		// With no args, a message without format codes passes through String.format unchanged. For
		// the version tip, the version fills the placeholder.
		String message = String.format(app.getString(res), args);
		// The latest dialog must be showing and carry exactly this text, so an older dialog or one
		// with another message does not satisfy the wait.
		await(message, () -> dialog() != null && dialog().isShowing() && message.equals(dialogMessage()));
		return dialog();
	}

	/** Presses the dialog's button; the dialog hands the press on through the looper. */
	private void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		run(1500);
	}

	private View tab(int index)
	{
		// The tabs are the button panel's children in order. In these tests index 4 opens the
		// settings, index 2 is the call log with its badge, and index 3 has a badge of its own.
		return ((ViewGroup) activity.findViewById(R.id.standby_func_btnPanel)).getChildAt(index);
	}

	@Test
	public void firstRunShowsTheIntroThenTheStandbyAndLaterStartsSkipIt() throws Exception
	{
		launch();
		// With no isShowIntro stored, the first launch opens the intro.
		assertTrue(activity.currentPage instanceof IntroFirstPage);
		click(R.id.func_intro_btn_next);
		assertTrue(activity.currentPage instanceof IntroStartPage);
		BaseLayout startPage = activity.currentPage;
		click(R.id.func_intro_tv_show_service_terms);
		assertTrue(activity.currentPage instanceof ServiceTermsPage);
		click(R.id.func_service_terms_btn_read);
		// Reading the terms returns to the same start page object, not to a new one.
		assertSame(startPage, activity.currentPage);

		click(R.id.func_intro_btn_start);
		assertSame("Start waits for the terms to be accepted", startPage, activity.currentPage);
		((CheckBox) startPage.findViewById(R.id.func_intro_cbx_accept_service_terms)).setChecked(true);
		click(R.id.func_intro_btn_start);
		assertTrue(activity.currentPage instanceof StandbyPage);

		endProcess();
		// Without skipIntro, this launch still reaches the standby, so accepting the terms stored
		// the choice.
		launch();
		assertTrue(activity.currentPage instanceof StandbyPage);
	}

	@Test
	public void anOldStandbyDestroyedLaterLeavesTheCurrentOne() throws Exception
	{
		skipIntro();
		launch();
		// The test's reference keeps this old page alive across endProcess, so its onDestroy can
		// be called later by hand.
		StandbyPage old = StandbyPage.getInstance();
		endProcess();
		launch();
		StandbyPage current = StandbyPage.getInstance();
		assertNotSame(old, current);
		// as BaseLayout.finalize does once the old page is collected
		old.onDestroy();
		// The old page's onDestroy must not clear the instance the newer launch created.
		assertSame(current, StandbyPage.getInstance());
	}

	@Test
	public void backOnASubPageReturnsToItsParentAndBackWhenIdleCloses() throws Exception
	{
		launch();
		click(R.id.func_intro_btn_next);
		BaseLayout startPage = activity.currentPage;
		click(R.id.func_intro_tv_show_service_terms);
		// Back on the terms page returns to its parent, the start page.
		activity.onBackPressed();
		run(1500);
		assertSame(startPage, activity.currentPage);
		// The process is restarted so the skipIntro flag set next is read by a fresh launch.
		endProcess();

		skipIntro();
		launch();
		VoiceMsgPage.open(StandbyPage.getInstance(), "13900000009");
		run(1500);
		assertTrue(activity.currentPage instanceof VoiceMsgPage);
		activity.onBackPressed();
		run(1500);
		assertSame(StandbyPage.getInstance(), activity.currentPage);
		// Back on a sub-page is used up by navigation and leaves the activity running.
		assertFalse(activity.isFinishing());
		tab(4).performClick();
		run(1500);
		activity.currentPage.findViewById(R.id.func_setting_item_account).performClick();
		run(1500);
		assertTrue(activity.currentPage instanceof AccountSettingPage);
		activity.onBackPressed();
		run(1500);
		assertSame(StandbyPage.getInstance(), activity.currentPage);

		activity.onBackPressed();
		// With the standby showing and nothing open over it, back finishes the activity.
		// isFinishing is already true without running the looper.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitFromSettingsStopsTheService()
	{
		skipIntro();
		launch();
		// Waiting for the tip first means it cannot appear after the exit confirmation and be
		// picked up by dialog() in its place.
		awaitDialog(R.string.LoginTipDlg_msg_usr_not_exist).dismiss();
		tab(4).performClick();
		run(1500);
		activity.currentPage.findViewById(R.id.func_setting_item_exit).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// Exit stops the service by an explicit stop, seen as the next stopped-service intent.
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(EMTPService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void theTitleBarShowsTheLoginStateFromTheService()
	{
		skipIntro();
		launch();
		View logo = activity.findViewById(R.id.func_title_logo_view);
		View spinner = activity.findViewById(R.id.func_title_logining_progress);
		TextView text = (TextView) activity.findViewById(R.id.func_title_logo_text);
		// Right after launch the login is still running, so the spinner shows and the logo is
		// hidden.
		assertEquals("logging in", View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, logo.getVisibility());

		await("the SIM is not registered", () -> logo.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(R.drawable.usr_logout, shadowOf(logo.getBackground()).getCreatedFromResId());
		assertEquals(app.getString(R.string.app_name_desc), text.getText().toString());

		// After the event played here, the logo has to switch to the logged-in drawable.
		EMTPNative.playRemote(10, 0, 1700000000, 0, "", "13912345678", "小王");
		await("logged in", () -> shadowOf(logo.getBackground()).getCreatedFromResId() == R.drawable.usr_login);
	}

	@Test
	public void theTabsSwitchPagesWithTheSlide()
	{
		skipIntro();
		launch();
		ViewGroup pages = (ViewGroup) activity.findViewById(R.id.standby_func_slidingContainer);
		for (int index : new int[] { 2, 4, 0 }) {
			// A tab's tag is an Object array whose first element is the page that tab shows.
			BaseLayout page = (BaseLayout) ((Object[]) tab(index).getTag())[0];
			tab(index).performClick();
			// Just after the click the slide is in progress, so the container holds both the old
			// and the new page.
			assertEquals("both pages while sliding", 2, pages.getChildCount());
			run(1500);
			assertEquals(1, pages.getChildCount());
			assertSame(page, pages.getChildAt(0));
			assertTrue(tab(index).isSelected());
			// Index 0 is checked against tab 1 and any other index against tab 0, so the check
			// always uses a different tab.
			assertFalse(tab(index == 0 ? 1 : 0).isSelected());
		}
	}

	@Test
	public void theCallLogBadgeShowsTheUnreadCountAndHidesAtZero()
	{
		// The client is created and bound before launch, so the missed call is already counted
		// when the standby first reads the unread total.
		EmtpClient client = EmtpClient.getOrCreate(app);
		await("service bound", () -> client.getStatus().loginStatus == 401);
		EMTPNative.playRemote(5, 0, 0, 0, "13900000007", "", "老李");
		EMTPNative.playRemote(7, 0, 0, 0, "13900000007", "", "");
		// The two events played for one number leave exactly one unread call.
		await("missed call counted", () -> client.getUnreadTotal() == 1);

		skipIntro();
		launch();
		TextView badge = (TextView) tab(2).findViewById(R.id.tab_indicator);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		// A tab with no unread items keeps its badge INVISIBLE, so the badge still takes its
		// space.
		assertEquals(View.INVISIBLE, tab(3).findViewById(R.id.tab_indicator).getVisibility());

		BaseLayout callLog = (BaseLayout) ((Object[]) tab(2).getTag())[0];
		// Counts above 99 are shown as 99+; 150 checks that cap.
		StandbyPage.getInstance().setBadgeCount(callLog, 150);
		assertEquals("99+", badge.getText().toString());

		tab(2).performClick();
		// Opening the call log marks it read, and its badge goes back to INVISIBLE.
		await("the call log read, its badge hides", () -> badge.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void anUnknownSimIsOfferedRegistrationOnce()
	{
		skipIntro();
		launch();
		AlertDialog tip = awaitDialog(R.string.LoginTipDlg_msg_usr_not_exist);
		// Pausing and resuming must not raise a second tip; after 3 s the same dialog is still the
		// latest.
		controller.pause().resume();
		run(3000);
		assertSame("shown once", tip, dialog());

		press(tip, AlertDialog.BUTTON_POSITIVE);
		// Positive on the unknown-SIM tip opens the registration page.
		assertTrue(activity.currentPage instanceof RegisterPage);
	}

	@Test
	public void expiredPausedAndNoSimEachShowTheirTipOnce()
	{
		skipIntro();
		launch();
		awaitDialog(R.string.LoginTipDlg_msg_usr_not_exist);
		// codes[i] pairs with tips[i]. Each code is played as a login result in turn, and its tip
		// replaces the one before.
		int[] codes = { 410, 419, 601 };
		int[] tips = { R.string.LoginTipDlg_msg_usr_loss_Expiry, R.string.LoginTipDlg_msg_usr_pause_service,
				R.string.LoginTipDlg_msg_usr_not_sim };
		for (int i = 0; i < codes.length; i++) {
			AlertDialog before = dialog();
			EMTPNative.playRemote(10, codes[i], 0, 0, "", "", "");
			AlertDialog tip = awaitDialog(tips[i]);
			assertFalse("the last tip goes", before.isShowing());
			controller.pause().resume();
			run(3000);
			assertSame("shown once", tip, dialog());
		}
	}

	@Test
	public void aLoginFailureWithoutNetworkOffersTheNetworkSettings()
	{
		skipIntro();
		launch();
		awaitDialog(R.string.LoginTipDlg_msg_usr_not_exist);
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the login failure played next leads to the network-settings tip.
		shadowOf(net).setActiveNetworkInfo(null);
		EMTPNative.playRemote(10, 503, 0, 0, "", "", "");
		press(awaitDialog(R.string.LoginTipDlg_msg_go_net_setting), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.currentPage instanceof NetworkSettingPage);
	}

	@Test
	public void aDialFailureShowsItsReasonAndAnUnregisteredNumberIsOfferedAnInvitation()
	{
		skipIntro();
		launch();
		EmtpClient client = activity.emtpService;
		EMTPCfg cfg = client.getConfig();
		// The IMEI and number come from the service's own config. Registering with them brings the
		// login status to 0, which the dial below relies on.
		client.register(cfg.imei1, cfg.tel1, "小王");
		await("registered", () -> loginStatus() == 0);

		client.dial("13900000002", 0);
		EMTPNative.playRemote(7, 0, 11, 0, "13900000002", "", "");
		// The dial and the event played after it end in the busy tip.
		awaitDialog(R.string.Desc_EM_SOUND_busy);

		client.dial("13900000003", 0);
		EMTPNative.playRemote(7, 0, 3, 0, "13900000003", "", "");
		// the phone's text-message service, which SmsManager asks for the subscription to send on
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder()
			{
				return new Binder();
			}
		});
		// Positive on the number-error tip sends the invitation text to the dialled number through
		// SmsManager, whose shadow keeps the last sent parameters.
		press(awaitDialog(R.string.Desc_EM_SOUND_number_error_msg), AlertDialog.BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000003", sms.getDestinationAddress());
		assertEquals(app.getString(R.string.Desc_EM_suject_use_msg), sms.getText());
	}

	@Test
	public void aNewVersionIsOfferedOnTheStandby()
	{
		skipIntro();
		launch();
		awaitDialog(R.string.LoginTipDlg_msg_usr_not_exist);
		EMTPNative.playRemote(21, 0, 0, 0, "3.13.0", "http://127.0.0.1/emtp.apk", "");
		// The tip is the format string with the version from the event filled in.
		awaitDialog(R.string.setting_version_update_tip, "3.13.0");
	}

	@Test
	public void theSkippableConfirmationRemembersDontShowAgain()
	{
		skipIntro();
		launch();
		awaitDialog(R.string.LoginTipDlg_msg_usr_not_exist);
		activity.showSkipGsmTip("13900000004");
		AlertDialog confirm = dialog();
		assertEquals(app.getString(R.string.alert_msg_gsm_call),
				((TextView) confirm.findViewById(R.id.alert_continue_msg_tv)).getText().toString());
		// showSkipGsmTip asks first, so nothing is started before the confirmation is pressed.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		((CheckBox) confirm.findViewById(R.id.alert_continue_skip_tip_cbx)).setChecked(true);
		// With the skip box ticked, positive starts the call as an intent with a tel: URI. The run
		// after it lets the looper deliver that start.
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		run(500);
		assertEquals("tel:13900000004", shadowOf(app).getNextStartedActivity().getDataString());

		activity.showSkipGsmTip("13900000005");
		run(500);
		// The second call is not asked about: the latest dialog is still the first confirmation,
		// and the call starts straight away.
		assertSame("not asked again", confirm, dialog());
		assertEquals("tel:13900000005", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aPendingMessageNumberOpensThatConversation()
	{
		EmtpClient client = EmtpClient.getOrCreate(app);
		await("service bound", () -> client.getStatus().loginStatus == 401);
		// A message event with the current time in seconds, played before launch, leaves a pending
		// number for the standby to open once it starts.
		EMTPNative.playRemote(33, 0, System.currentTimeMillis() / 1000, 2, "13900000008", "小赵", "你好");
		run(500);

		skipIntro();
		launch();
		// This extra time lets the standby pick the pending number up and open its conversation.
		run(1000);
		assertTrue(activity.currentPage instanceof VoiceMsgPage);
		assertEquals("13900000008", ((VoiceMsgPage) activity.currentPage).getTelno());
	}

	@Test
	public void aRingingPhoneMakesSureTheServiceRuns()
	{
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		// The ringing broadcast goes to the app's receiver. After run, a client exists and the
		// service has been started.
		app.sendBroadcast(ringing);
		run(500);
		assertNotNull(EmtpClient.getInstance());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(EMTPService.class.getName(), started.getComponent().getClassName());
	}
}
