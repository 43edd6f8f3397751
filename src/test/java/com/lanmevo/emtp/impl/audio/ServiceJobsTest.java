/*
 * Tests EMTPService as the app runs it. EmtpClient starts and binds the service, engine events are
 * fed through EMTPNative.playRemote, and results are read from the client's status and config,
 * login_result broadcasts, the foreground notification, the sound player and Robolectric shadows.
 * setUp installs the host and registers a receiver that records every login result; start then
 * binds the service and waits for the first login answer, and tearDown stops it. Much of the work
 * runs on other threads or is posted to the main looper, so checks go through await. DataJobsTest
 * reuses these package-visible members.
 */
package com.lanmevo.emtp.impl.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;

import com.lanmevo.emtp.host.AppHost;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.service.EMTPNative;
import com.lanmevo.emtp.service.EMTPRunningTrace;
import com.lanmevo.emtp.service.EMTPService;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** The service as the app starts it: EmtpClient starts and binds EMTPService, which logs in with the host's SIM. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start from EmtpClient.getOrCreate and read by DataJobsTest.
	 */
	EmtpClient client;
	/**
	 * The service's binder as cast by probe; null until bound and cleared again by stop.
	 */
	ServiceImpl engine;
	/** The extra "result" of each login_result broadcast received so far. */
	private final List<Integer> logins = new ArrayList<>();
	private final ServiceConnection probe = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			engine = (ServiceImpl) binder;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Polls up to 250 times, idling main-looper work and sleeping 20 ms between tries, so it waits
	 * about five seconds at most. It then asserts with what as the message, so a timeout names
	 * what never happened.
	 */
	static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(what, done.getAsBoolean());
	}

	void start() throws InterruptedException {
		client = EmtpClient.getOrCreate(app);
		app.bindService(new Intent(app, EMTPService.class), probe, Context.BIND_AUTO_CREATE);
		// Waits for three things: the binder, a login status other than -1, and that status having
		// been broadcast to the receiver registered in setUp.
		await("the service answers the login", () -> engine != null && client.getStatus().loginStatus != -1
			&& logins.contains(client.getStatus().loginStatus));
	}

	/** Exits as the app does, once the contacts load that the binding started (it asks the client) has ended. */
	void stop() throws InterruptedException {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
		// every task queued before it, the contacts load among them.
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// Unbinding comes before shutdown, with looper idles after each, so the service handles
		// each step; engine is cleared so the next start waits for a new binding.
		app.unbindService(probe);
		client.shutdown();
		shadowOf(Looper.getMainLooper()).idle();
		engine = null;
	}

	private Notification foreground() {
		return shadowOf(engine.service).getLastForegroundNotification();
	}

	private static String text(Notification n, String key) {
		return String.valueOf(n.extras.getCharSequence(key));
	}

	/** Taps the notification: its broadcast reaches the app's receiver, which opens an activity a second later. */
	private String tap(Notification n) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Drains activities started earlier so the one read after the tap is the tap's own.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// Sends the notification's PendingIntent, then advances the main looper one second to
		// cover the delayed start.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	void register() throws InterruptedException {
		// Registers with the first SIM's IMEI and number from the config, then waits for login
		// status 0.
		EMTPCfg cfg = client.getConfig();
		client.register(cfg.imei1, cfg.tel1, "小王");
		await("logged in", () -> client.getStatus().loginStatus == 0);
	}

	/** Waits until the sound player plays raw resource id (0: nothing), looping or not. */
	private void awaitSound(int id, boolean looping) throws Exception {
		ShadowMediaPlayer player = shadowOf(engine.soundPlayer.player);
		// Builds the key the same way the transform in setUp names raw sounds, so it can be
		// compared with the player's data source.
		DataSource source = id == 0 ? null
			: DataSource.toDataSource("at " + app.getResources().openRawResourceFd(id).getStartOffset());
		// For id 0 it waits until the player is not started; otherwise until it is started on that
		// sound with the wanted looping.
		await("sound " + id, () -> id == 0 ? player.getState() != ShadowMediaPlayer.State.STARTED
			: player.getState() == ShadowMediaPlayer.State.STARTED && source.equals(player.getDataSource())
				&& engine.soundPlayer.player.isLooping() == looping);
	}

	private boolean vibrating() {
		return shadowOf(engine.soundPlayer.vibrator).isVibrating();
	}

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		// Registered before start so the first login_result is not missed; a missing extra is
		// recorded as -99.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				logins.add(intent.getIntExtra("result", -99));
			}
		}, new IntentFilter("com.lanmevo.emtp.login_result"));
		// the raw sounds are told apart by where they start in the package
		DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
		start();
	}

	@After
	public void tearDown() throws Exception {
		stop();
	}

	@Test
	public void logsInWithTheSimAndAgainAfterRegistering() throws Exception {
		EMTPCfg cfg = client.getConfig();
		EMTPStatus status = client.getStatus();
		// Before register the login ends with 401 for the SIM's number, and that code has been
		// broadcast.
		assertEquals(401, status.loginStatus);
		assertEquals(cfg.tel1, status.tel);
		assertTrue(logins.contains(401));

		register();
		status = client.getStatus();
		assertEquals(cfg.tel1, status.tel);
		assertEquals("小王", status.nick);
		await("login_result 0", () -> logins.contains(0));
	}

	@Test
	public void notificationShowsLoginMessageOrCallAndOpensItsActivity() throws Exception {
		// With login code 401 the title is the login message, and a tap opens the main activity.
		assertEquals("号码未注册", text(foreground(), Notification.EXTRA_TITLE));
		assertEquals("com.lanmevo.emtp.ui.EasyMediaMainActivity", tap(foreground()));

		// Event 33 sets the title to the sender's number and the text to the message.
		// takePendingNumber returns that number and restores the login title.
		EMTPNative.playRemote(33, 0, 1700000000, 2, "13900001111", "老李", "你好");
		assertEquals("13900001111", text(foreground(), Notification.EXTRA_TITLE));
		assertEquals("你好", text(foreground(), Notification.EXTRA_TEXT));
		assertEquals("13900001111", client.takePendingNumber());
		assertEquals("号码未注册", text(foreground(), Notification.EXTRA_TITLE));

		// Event 5 shows a title holding the caller's number, and a tap opens the calling activity.
		// Once hangUp brings the call state to 0, the login title returns.
		EMTPNative.playRemote(5, 0, 0, 0, "13900002222", "", "老张");
		assertEquals("语音来电[13900002222]", text(foreground(), Notification.EXTRA_TITLE));
		assertEquals("com.lanmevo.emtp.ui.call.EasyMediaCallingActivity", tap(foreground()));
		client.hangUp();
		await("hung up", () -> client.getStatus().callState == 0);
		assertEquals("号码未注册", text(foreground(), Notification.EXTRA_TITLE));
	}

	private static Set<String> threads() {
		return Thread.getAllStackTraces().keySet().stream().map(Thread::getName).collect(Collectors.toSet());
	}

	@Test
	public void audioDeviceThreadsRunWhileTheEngineKeepsTheDeviceOpen() throws Exception {
		// The source counts microphone reads. The device threads must not exist before answer, and
		// at least three reads show the recorder thread is running.
		AtomicInteger micReads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
				micReads.incrementAndGet();
				return length;
			}
		});
		EMTPNative.playRemote(5, 0, 0, 0, "13900002222", "", "老张");
		assertTrue(threads().stream().noneMatch(name -> name.startsWith("EMTPAudioDevice")));
		client.answer();
		await("device threads started", () -> threads().containsAll(List.of("EMTPAudioDevicePlayer", "EMTPAudioDeviceRecorder")));
		// Advances the main looper in 20 ms steps, at most 100 times, giving the recorder time for
		// three reads.
		for (int i = 0; i < 100 && micReads.get() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
		assertTrue("the microphone is read", micReads.get() >= 3);

		client.hangUp();
		// After hangUp both device threads must end.
		await("device threads stopped", () -> threads().stream().noneMatch(name -> name.startsWith("EMTPAudioDevice")));
	}

	@Test
	public void playerDropsPlayoutWhileItHasNoTrackAndCountsQueuedAudioInTheDelay() throws Exception {
		// While play throws, the player holds no track; onTick still returns 20 and drops the
		// playout.
		ShadowAudioTrack.enableIllegalStateOnPlay(true);
		AudioPlayer player = new AudioPlayer(app);
		assertEquals(20, player.onTick());
		ShadowAudioTrack.enableIllegalStateOnPlay(false);
		// The head position is fixed at 80 frames, so the amount still queued is known for the
		// delay checked below.
		player.track = new AudioTrack(0, 8000, 2, 2, 1600, 1) {
			@Override
			public int getPlaybackHeadPosition() {
				return 80;
			}
		};
		player.onTick();
		player.onTick();
		// 2 x 20 ms (160 frames) written, 80 frames played: 30 ms still queued, plus the 25 ms base
		assertEquals(55, AudioPlayer.getPlaybackDelay(player));
	}

	@Test
	public void engineIsNotCalledWhenItsLibraryDoesNotLoad() throws Exception {
		// getResources throws, so initNative fails. After that, engine calls such as
		// setVideoSurfaceState return -1, and initNative on the real app still succeeds.
		Context noLibraries = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				throw new Resources.NotFoundException();
			}
		};
		assertFalse(NativeBridge.initNative(noLibraries, false, 0));
		assertEquals(-1, NativeBridge.setVideoSurfaceState(0));
		assertTrue(NativeBridge.initNative(app, false, 0));
	}

	@Test
	public void engineSoundEventsPlayBeepRingAndDialTone() throws Exception {
		// Event 33 plays the message beep once, event 5 loops the ring with vibration, and hangUp
		// stops both. After register, dial loops the dial tone.
		EMTPNative.playRemote(33, 0, 1700000000, 2, "13900001111", "老李", "你好");
		awaitSound(R.raw.sound_msg_beep, false);

		EMTPNative.playRemote(5, 0, 0, 0, "13900002222", "", "老张");
		awaitSound(R.raw.sound_ring, true);
		assertTrue(vibrating());
		client.hangUp();
		awaitSound(0, false);
		assertFalse(vibrating());

		register();
		client.dial("13900002222", 0);
		awaitSound(R.raw.sound_dialtone, true);
	}

	@Test
	public void ringTypeChoosesToneVibrationOrBothAndAutoAnswerSilencesIt() throws Exception {
		// Each row is ring type, whether the tone plays and whether it vibrates: 1 gives tone
		// only, 2 vibration only, 3 both.
		int[][] ringTypes = { { 1, 1, 0 }, { 2, 0, 1 }, { 3, 1, 1 } };
		for (int[] type : ringTypes) {
			client.setRing(type[0], "");
			// Event 14 starts ringing for the chosen type and event 15 ends it, so each round
			// starts silent.
			EMTPNative.playRemote(14, 1, 0, 0, "", "", "");
			awaitSound(type[1] == 1 ? R.raw.sound_ring : 0, true);
			assertEquals("vibration of ring type " + type[0], type[2] == 1, vibrating());
			EMTPNative.playRemote(15, 0, 0, 0, "", "", "");
			awaitSound(0, false);
		}
		// After setCallParams(1, 1, 0, 0, 0) the same event gives neither sound nor vibration; the
		// 200 ms sleep gives a ring time to start before the check.
		client.setCallParams(1, 1, 0, 0, 0);
		EMTPNative.playRemote(14, 1, 0, 0, "", "", "");
		Thread.sleep(200);
		awaitSound(0, false);
		assertFalse(vibrating());
	}

	@Test
	public void loginResultCodesAndUnreadChooseTheNotification() throws Exception {
		// Each row holds a code sent through event 10, the title that code must give and the icon;
		// event 10's second argument becomes the client's loginStatus.
		Object[][] codes = { { 0, "已登录", R.drawable.usr_login }, { 410, "服务已到期", R.drawable.usr_login },
			{ 401, "号码未注册", R.drawable.usr_logout }, { 601, "未检测到SIM卡", R.drawable.usr_logout },
			{ 424, "休眠时段，暂停服务", R.drawable.usr_logout_sleep }, { 500, "未登录", R.drawable.usr_logout } };
		for (Object[] code : codes) {
			EMTPNative.playRemote(10, (Integer) code[0], 0, 0, "", "", "");
			assertEquals(code[0], client.getStatus().loginStatus);
			assertEquals(code[1], text(foreground(), Notification.EXTRA_TITLE));
			assertEquals(code[2], foreground().icon);
		}
		// Events 5 then 7 for one number leave one unread call. Event 10 is sent again once the
		// count is in, so the title shows the count and the icon is the missed-call icon.
		EMTPNative.playRemote(5, 0, 0, 0, "13900002222", "", "老张");
		EMTPNative.playRemote(7, 0, 0, 0, "13900002222", "", "");
		EMTPNative.playRemote(10, 0, 0, 0, "", "", "");
		await("missed call counted", () -> client.getUnreadTotal() == 1);
		EMTPNative.playRemote(10, 0, 0, 0, "", "", "");
		assertEquals("1个未接来电或未读消息", text(foreground(), Notification.EXTRA_TITLE));
		assertEquals(R.drawable.usr_miss_call, foreground().icon);
	}

	@Test
	public void digestIsMd5AndGuardsTheSavedNumber() throws Exception {
		// The known digest of abc pins down the algorithm.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", client.digest("abc"));
		ConfigStore store = new ConfigStore(app);
		store.saveTel("460009876543210", "13912345678");
		store.commit();
		assertEquals("13912345678", store.getTel("460009876543210"));
		// A value written to the preference key directly, not through saveTel, is refused, so a
		// new store's getTel returns an empty string.
		app.getSharedPreferences("emtp_config", Context.MODE_PRIVATE).edit()
			.putString("tel_460009876543210", "13900000000").commit();
		assertEquals("", new ConfigStore(app).getTel("460009876543210"));
	}

	@Test
	public void watchdogAsksTheEngineAndHeartbeatKeepsPeriodAndSleepWindow() throws Exception {
		assertTrue(threads().contains("WatchDogThread"));
		assertTrue(NativeBridge.isReady());
		// Event 23 with 60 sets cycleRegisterTime to 60 seconds: 59 seconds of looper time bring
		// no login, and one second more brings exactly one.
		EMTPNative.playRemote(23, 60, 0, 0, "", "", "");
		assertEquals(60, client.getConfig().cycleRegisterTime);
		int before = logins.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(before, logins.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await("registered again", () -> logins.size() == before + 1);

		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// (minute + 1430) % 1440 is ten minutes ago, so the window spans now; at minute 5 it runs
		// from 1435 to 15. Two minutes then pass with no new login.
		client.setSleepWindow(true, (minute + 1430) % 1440, (minute + 10) % 1440);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no re-register in the sleep window", before + 1, logins.size());
		// The window moves to ten through twenty minutes ahead, which puts now outside it, so the
		// next period logs in again.
		client.setSleepWindow(true, (minute + 10) % 1440, (minute + 20) % 1440);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		await("registered after the window", () -> logins.size() == before + 2);
	}

	@Test
	public void sleepWindowAndAgcAreKeptAcrossRestart() throws Exception {
		// Settings made before stop must come back from storage after start; the setAudioParams
		// arguments 80 and 0 show up as audioPlayGain and audioAgc.
		client.setSleepWindow(true, 60, 300);
		client.setAudioParams(2, 80, 0);
		stop();
		start();
		EMTPCfg cfg = client.getConfig();
		assertEquals(1, cfg.enableSleep);
		assertEquals(60, cfg.beginSleepTime);
		assertEquals(300, cfg.endSleepTime);
		assertEquals(0, cfg.audioAgc);
		assertEquals(80, cfg.audioPlayGain);
	}

	@Test
	public void networkReturnLogsInAgainAndTheRunLogShowsIt() throws Exception {
		// A fresh start holds one run trace. A connected Wi-Fi network plus the connectivity
		// broadcast give one more login and a newest trace whose exit reason is the network-return
		// text.
		assertEquals(1, client.getRunningTraces().size());
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		int before = logins.size();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await("logged in again", () -> logins.size() == before + 1);
		assertEquals("网络恢复", ((EMTPRunningTrace) client.getRunningTraces().get(0)).exitReason);
	}

	@Test
	public void watchdogAlarmBringsTheClosedAppsServiceBackAndItLogsIn() throws Exception {
		// Registers first so the restarted service logs in with status 0. After stop no client
		// instance is left, and earlier started services are drained so the one read at the end is
		// the restart's.
		register();
		stop();
		assertNull(EmtpClient.getInstance());
		while (shadowOf(app).getNextStartedService() != null) {
		}
		int before = logins.size();
		// as WatchDogThread arms it before the kill
		PendingIntent.getBroadcast(app, 0, new Intent("com.lanmevo.emtp.service.keep"), 0).send();
		// Waits for a new client instance, a new login broadcast and status 0.
		await("the service is back and logged in", () -> EmtpClient.getInstance() != null && logins.size() > before
			&& EmtpClient.getInstance().getStatus().loginStatus == 0);
		assertEquals(EMTPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Started again through this test's own path so probe is bound and tearDown can stop it.
		start();
	}

	@Test
	public void bluetoothKeyReportsItsLinkAndItsKeys() throws Exception {
		List<String> heard = new ArrayList<>();
		IntentFilter filter = new IntentFilter("com.lanmevo.emtp.bluetooth_ptt_dev.status");
		filter.addAction("com.lanmevo.emtp.ptt_keydown");
		filter.addAction("com.lanmevo.emtp.ptt_keyup");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// substring(17) strips the com.lanmevo.emtp. prefix and appends the Status extra,
				// -1 when absent, giving entries such as bluetooth_ptt_dev.status1.
				heard.add(intent.getAction().substring(17) + intent.getIntExtra("Status", -1));
			}
		}, filter);
		// Setting the key's address makes the service link to it, reported as status 1 and as
		// bluetoothKeyStatus 1.
		client.setBlueKeyAddr("00:11:22:33:44:55");
		await("key linked", () -> heard.contains("bluetooth_ptt_dev.status1"));
		assertEquals(1, client.getConfig().bluetoothKeyStatus);
		// Input is fed through a socket for the same device, and the test expects the service's
		// reader to see it.
		BluetoothSocket key = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
			.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID());
		// These two bytes must give a key-down and a key-up, both without a Status extra; closing
		// the input ends the link with status 0.
		shadowOf(key).getInputStreamFeeder().write(new byte[] { 1, 0 });
		shadowOf(key).getInputStreamFeeder().flush();
		await("key down and up", () -> heard.containsAll(List.of("ptt_keydown-1", "ptt_keyup-1")));
		shadowOf(key).getInputStreamFeeder().close();
		await("key gone", () -> heard.contains("bluetooth_ptt_dev.status0"));
		assertEquals(0, client.getConfig().bluetoothKeyStatus);
	}
}
