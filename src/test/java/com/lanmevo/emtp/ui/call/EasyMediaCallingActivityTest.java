/*
 * Drives the calling screen through each kind of call. A test registers or plays engine events,
 * waits for the app to start EasyMediaCallingActivity, builds that activity from the started
 * intent, then touches, drags, presses keys and sends broadcasts as a user and the system would.
 * startTheApp starts the client and binds the service, and closeTheScreen destroys the screen and
 * shuts the client down, so each test gets a fresh service. idle moves the paused main looper,
 * waitFor polls for results made on other threads, and RealSleep keeps the render thread's sleeps
 * in real time.
 */
package com.lanmevo.emtp.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanmevo.emtp.host.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.host.AppHost;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.bridge.LocalVideoView;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.service.EMTPMemoryFile;
import com.lanmevo.emtp.service.EMTPNative;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.comm.SlidingTab;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The calling screen as the app opens it for each call state: the app starts, the call is played
 * through the engine stand-in, and the screen the status broadcast starts is driven like a user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = EasyMediaCallingActivityTest.RealSleep.class)
public class EasyMediaCallingActivityTest
{
	/** The video render thread paces itself with SystemClock.sleep, which must not move the looper's clock. */
	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock
	{
		/**
		 * Thread.sleep replaces the shadow's sleep, which would move the paused clock. Setting the
		 * interrupt flag again keeps the interruption visible to the caller.
		 */
		@Implementation
		protected static void sleep(long ms)
		{
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The number every single-party call in these tests uses.
	 */
	private static final String PEER = "13800000002";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * openedScreen sets this; closeTheScreen destroys it if the test has not already done so.
	 */
	private ActivityController<EasyMediaCallingActivity> screen;

	@Before
	public void startTheApp() throws Exception
	{
		AppHost.install();
		// What the app's start does first: the client starts and binds the engine's service.
		EmtpClient.getOrCreate(app);
		// One second of looper time lets the binding be delivered before the test starts.
		idle(Duration.ofSeconds(1));
	}

	@After
	public void closeTheScreen()
	{
		// Only a screen still alive is destroyed here; some tests destroy it themselves.
		if (screen != null && !screen.get().isDestroyed())
			screen.pause().stop().destroy();
		// As the app's exit does: unbound and stopped, the next test's start binds a new service.
		EmtpClient.getInstance().shutdown();
		idle(Duration.ofSeconds(1));
	}

	private static void idle(Duration duration)
	{
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** The calling screen the app started for the call state (the broadcast receiver starts it 1 s later). */
	private Activity openedScreen() throws InterruptedException
	{
		Intent started;
		do {
			// Each pass moves the clock 1.1 s, past the receiver's 1 s delay, and skips activities
			// of other classes. The loop ends at the calling screen's intent, or at null when
			// nothing more is queued.
			idle(Duration.ofMillis(1100));
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (started != null && !started.getComponent().getClassName().equals(EasyMediaCallingActivity.class.getName()));
		// The screen is built from the exact intent the app sent, so it sees the same extras.
		screen = Robolectric.buildActivity(EasyMediaCallingActivity.class, started).setup();
		return screen.get();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** This phone registered and logged in, as the register page does it. */
	private void register() throws InterruptedException
	{
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// register gets the subscriber id and line number that TelephonyManager reports, as the
		// SIM's identity.
		EmtpClient.getOrCreate(app).register(phone.getSubscriberId(), phone.getLine1Number(), "me");
		// Waits until the login succeeded and the nick came back, so later steps see a registered
		// phone.
		waitFor(() -> EmtpClient.getOrCreate(app).getStatus().loginStatus == 0 && "me".equals(EmtpClient.getOrCreate(app).getStatus().nick));
	}

	private static void drag(SlidingTab tab, float fromX, float toX)
	{
		// The touches run along the tab's vertical middle. Down, move and up are 0, 10 and 20 ms
		// apart, so the tab sees one continuous drag.
		float y = tab.getHeight() / 2f;
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** For checking the screen by eye: target/screens/NAME.png. */
	private static void shot(Activity activity, String name) throws Exception
	{
		shot(activity.getWindow().getDecorView(), name);
	}

	private static void shot(View decor, String name) throws Exception
	{
		// The bitmap takes the decor's laid-out size. With NATIVE graphics mode the draw puts real
		// pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// target/screens is created if missing, and each run overwrites its file.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void outgoingAudioCallDialsTalksWithTheTimeRunningAndHangsUp() throws Exception
	{
		register();
		EmtpClient.getOrCreate(app).dial(PEER, 0);
		Activity activity = openedScreen();
		// Right after dialling, the screen shows the calling label and the hang-up button.
		assertEquals("正在呼叫", text(activity, R.id.func_calling_status_label));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.func_calling_btn_break).getVisibility());
		shot(activity, "outgoing_dialling");

		// The event played for PEER takes the call to talking, with the given name as the title.
		EMTPNative.playRemote(6, 0, 0, 0, PEER, "", "Bob");
		idle(Duration.ofMillis(10));
		assertEquals("通话中", text(activity, R.id.func_calling_status_label));
		assertEquals("Bob", text(activity, R.id.func_calling_title_label));
		String time = text(activity, R.id.func_calling_time_label);
		assertTrue(time, time.matches("通话时长 \\d+秒"));
		// The call timer counts real seconds, so the test sleeps past one second before idling the
		// looper to refresh the label.
		Thread.sleep(1100);
		idle(Duration.ofSeconds(5));
		assertTrue(text(activity, R.id.func_calling_time_label).matches("通话时长 \\d+秒"));
		assertTrue(!time.equals(text(activity, R.id.func_calling_time_label)));
		shot(activity, "outgoing_talking");

		activity.findViewById(R.id.func_calling_btn_break).performClick();
		// Hang-up finishes the activity; waitFor gives the service time to answer.
		waitFor(activity::isFinishing);
	}

	@Test
	public void incomingAudioCallRingsAndIsAcceptedWithTheSlider() throws Exception
	{
		// The second value is the one talking passes as video; 0 gives the voice-call label.
		EMTPNative.playRemote(5, 0, 0, 0, PEER, "", "Bob");
		Activity activity = openedScreen();
		assertEquals("语音来电", text(activity, R.id.func_calling_status_label));
		assertEquals("Bob", text(activity, R.id.func_calling_title_label));
		SlidingTab slider = (SlidingTab) activity.findViewById(R.id.func_calling_AcceptSlidingTab);
		assertEquals(View.VISIBLE, slider.getVisibility());
		shot(activity, "incoming_audio");

		// Dragging from the left edge to the right edge accepts; the opposite drag in the next
		// test rejects.
		drag(slider, 10, slider.getWidth() - 10);
		waitFor(() -> "通话中".equals(text(activity, R.id.func_calling_status_label)));
		assertEquals(View.GONE, slider.getVisibility());
	}

	@Test
	public void incomingVideoCallRingsAndIsRejectedWithTheSlider() throws Exception
	{
		EMTPNative.playRemote(5, 1, 0, 0, PEER, "", "Bob");
		Activity activity = openedScreen();
		assertEquals("视频来电", text(activity, R.id.func_calling_status_label));
		SlidingTab slider = (SlidingTab) activity.findViewById(R.id.func_calling_AcceptSlidingTab);
		drag(slider, slider.getWidth() - 10, 10);
		waitFor(activity::isFinishing);
		// After the rejection the service's call state is back to 0.
		assertEquals(0, EmtpClient.getOrCreate(app).getStatus().callState);
	}

	@Test
	public void incomingCallIsAnsweredByItselfWhenAutoAnswerIsSet() throws Exception
	{
		// As the system settings page saves "answer single calls by themselves".
		EmtpClient.getOrCreate(app).setCallParams(1, 1, 0, 1, 1);
		EMTPNative.playRemote(5, 0, 0, 0, PEER, "", "Bob");
		Activity activity = openedScreen();
		waitFor(() -> "通话中".equals(text(activity, R.id.func_calling_status_label)));
	}

	/** An incoming call of the given kind, accepted with the slider. */
	private Activity talking(long video, long group, String peer, String names) throws Exception
	{
		// video and group become the second and third event values. names is the caller's name for
		// a single call and the member list for a group call.
		EMTPNative.playRemote(5, video, group, 0, peer, "", names);
		Activity activity = openedScreen();
		SlidingTab slider = (SlidingTab) activity.findViewById(R.id.func_calling_AcceptSlidingTab);
		drag(slider, 10, slider.getWidth() - 10);
		// The slider hides once the answer is taken.
		waitFor(() -> slider.getVisibility() == View.GONE);
		return activity;
	}

	private static int icon(Activity activity, int id)
	{
		// The drawable's source resource id tells which icon the button shows.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void inACallMuteTogglesAndTheRouteCyclesSpeakerEarpieceAndABluetoothHeadset() throws Exception
	{
		Activity activity = talking(0, 0, PEER, "Bob");
		View mute = activity.findViewById(R.id.func_calling_btn_mute);
		mute.performClick();
		// While muted the button shows mute_off, and once unmuted it shows mute_on.
		assertTrue(EmtpClient.getOrCreate(app).getStatus().muted);
		assertEquals(R.drawable.mute_off, icon(activity, R.id.func_calling_btn_mute));
		mute.performClick();
		assertEquals(false, EmtpClient.getOrCreate(app).getStatus().muted);
		assertEquals(R.drawable.mute_on, icon(activity, R.id.func_calling_btn_mute));

		// The call starts on the earpiece (the default route of single calls); no headset: the loudspeaker.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		View route = activity.findViewById(R.id.func_calling_btn_speaker);
		assertEquals(R.drawable.speaker_off, icon(activity, R.id.func_calling_btn_speaker));
		route.performClick();
		assertEquals(R.drawable.speaker_on, icon(activity, R.id.func_calling_btn_speaker));
		// The route change reaches AudioManager through the looper, so two seconds of looper time
		// pass before the check.
		idle(Duration.ofSeconds(2));
		assertTrue(audio.isSpeakerphoneOn());

		// With a headset the loudspeaker is followed by the headset (a press within 2.5 s is ignored).
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		// Thread.sleep rather than idle, because the guard against a second press counts real
		// time.
		Thread.sleep(2600);
		route.performClick();
		assertEquals(R.drawable.bluetooth_headset_on, icon(activity, R.id.func_calling_btn_speaker));
		idle(Duration.ofSeconds(2));
		// The headset reports its audio link up.
		app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 1));
		idle(Duration.ofMillis(10));
		// SCO on and the speaker off show that the audio has moved to the headset.
		assertTrue(audio.isBluetoothScoOn());
		assertEquals(false, audio.isSpeakerphoneOn());
		shot(activity, "talking_audio");
	}

	private static void addCameras()
	{
		// Camera 0 faces back and camera 1 faces front. The tests expect 1 to open first and the
		// swap to open 0.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** The local preview's surface comes up, as the window system creates it. */
	private static void previewSurfaceCreated(Activity activity)
	{
		// No window system creates the surface here, so the fake holder's callbacks are called by
		// hand. The list is copied in case a callback changes it.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.func_calling_local_surfaceView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
	}

	@Test
	public void videoCallShowsTheLocalPreviewSwapsTheCameraAndRotatesByTheButton() throws Exception
	{
		addCameras();
		Activity activity = talking(1, 0, PEER, "Bob");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.func_calling_local_surfaceView).getVisibility());
		previewSurfaceCreated(activity);
		waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1);
		assertEquals(R.drawable.font_video, icon(activity, R.id.func_calling_btn_video_swap));

		activity.findViewById(R.id.func_calling_btn_video_swap).performClick();
		assertEquals(R.drawable.back_video, icon(activity, R.id.func_calling_btn_video_swap));
		waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0);

		// The panels stand upright for a phone held up (90: the title bar down the left side), then lie flat.
		View title = activity.findViewById(R.id.func_calling_rotate_title_panel);
		// Before the rotate button the title panel is taller than wide; after one press it is
		// wider than tall.
		assertTrue(title.getHeight() > title.getWidth());
		activity.findViewById(R.id.func_calling_btn_video_rotate_mobile).performClick();
		idle(Duration.ofMillis(10));
		assertTrue(title.getWidth() > title.getHeight());
		shot(activity, "talking_video_0");
	}

	/** The pixels of the remote picture the calling screen's renderer holds, or null before any frame. */
	private static int[] heldPixels(Activity activity) throws Exception
	{
		// This goes through the screen's controller field and its renderer field by name. The
		// renderer must be a LocalVideoView for frameBitmap to exist.
		Object renderer = field(field(activity, "controller"), "renderer");
		assertTrue(renderer instanceof LocalVideoView);
		Bitmap frame = (Bitmap) field(renderer, "frameBitmap");
		if (frame == null)
			return null;
		// getPixels with the width as stride reads row by row, so a 2x2 frame gives top-left,
		// top-right, bottom-left, bottom-right.
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		return pixels;
	}

	private static Object field(Object owner, String name) throws Exception
	{
		// getDeclaredField finds only fields declared on the owner's own class, not inherited
		// ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void videoCallPlaysTheRemoteFrameThroughTheSharedRegionIntoTheChosenRenderer() throws Exception
	{
		register();
		// A 2x2 RGB565 picture, little-endian: red, green, blue, white.
		byte[] frame = { 0x00, (byte) 0xf8, (byte) 0xe0, 0x07, 0x1f, 0x00, (byte) 0xff, (byte) 0xff };
		// The ARGB values the held bitmap must show for those pixels, in the same order.
		int[] colours = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff };
		EmtpClient.getOrCreate(app).dial(PEER, 1);
		Activity activity = openedScreen();
		// While the call is still dialling, the frame is refused with -1 and nothing reaches the
		// renderer.
		assertEquals("dialling: no video call connected", -1, EMTPNative.playRemote(2, 2, 0, frame));
		idle(Duration.ofMillis(100));
		assertNull(heldPixels(activity));

		EMTPNative.playRemote(6, 1, 0, 0, PEER, "", "Bob");
		idle(Duration.ofMillis(10));
		// Once the call is talking, the same frame is taken with 0, and the wait polls until the
		// held pixels equal the expected colours.
		assertEquals(0, EMTPNative.playRemote(2, 2, 0, frame));
		waitFor(() -> {
			// heldPixels throws checked exceptions, which this lambda cannot pass on, so any
			// failure comes out as an AssertionError.
			try {
				return Arrays.equals(colours, heldPixels(activity));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** What the accelerometer reads with gravity along the phone's x or y axis. */
	private static void tilt(float x, float y)
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The event goes to every listener registered with the sensor manager: x and y as given,
		// and 0 on z.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 0 }).build());
	}

	/** A video call answered with "turn with the phone" set, on a phone with an accelerometer. */
	private Activity turningWithThePhone(long group, String peer, String names) throws Exception
	{
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer has to exist before the call, so the screen finds it when it starts
		// listening.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The calling screen is landscape on a phone whose natural orientation is portrait.
		shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// As the video settings page saves "turn with the phone".
		EMTPCfg config = EmtpClient.getOrCreate(app).getConfig();
		// The current video settings go back unchanged except the last value, which is set to 1.
		EmtpClient.getOrCreate(app).setVideoParams(config.videoWidth, config.videoHeight, config.videoBitRate,
				config.videoFrameRate, config.videoRenderType, config.videoCaptureType, config.videoCodec, 1);
		return talking(1, group, peer, names);
	}

	@Test
	public void videoCallTurnsWithTheSensorAlsoAfterAPushToTalkTouch() throws Exception
	{
		Activity activity = turningWithThePhone(0, PEER, "Bob");
		// With turning on, the manual rotate button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.func_calling_btn_video_rotate_mobile).getVisibility());
		View title = activity.findViewById(R.id.func_calling_rotate_title_panel);

		tilt(9.8f, 0); // held sideways, as the screen is
		idle(Duration.ofMillis(10));
		assertTrue(title.getWidth() > title.getHeight());

		View remote = activity.findViewById(R.id.func_calling_remote_surfaceView);
		// A tap on the remote picture presses and releases push-to-talk. The tilt afterwards
		// checks that the sensor still turns the panels after that.
		remote.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		remote.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
		tilt(0, 9.8f); // held up
		idle(Duration.ofMillis(10));
		assertTrue(title.getHeight() > title.getWidth());
	}

	/**
	 * Three member numbers, passed as the names of a group call.
	 */
	private static final String MEMBERS = "13700000011,13700000012,13700000013";

	@Test
	public void groupCallShowsItsMembersWithTheirStates() throws Exception
	{
		Activity activity = talking(0, 1, "Team", MEMBERS);
		assertEquals("Team", text(activity, R.id.func_calling_title_label));
		assertEquals("无人讲话", text(activity, R.id.func_calling_status_label));
		// The server reports who speaks and who has joined (one digit a member).
		EMTPNative.playRemote(27, 0, 0, 0, "13700000012", "Carol", "120");
		idle(Duration.ofMillis(10));
		// The event's name fills the status as that name followed by the speaking label.
		assertEquals("Carol 正在讲话", text(activity, R.id.func_calling_status_label));

		activity.findViewById(R.id.func_calling_btn_show_members).performClick();
		idle(Duration.ofMillis(10));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.func_calling_group_members_list_view);
		// The rows are in the list's own order: the member not yet joined first, then the joined
		// ones, with the member named in the event shown by that name.
		String[] rows = { "13700000013", "13700000011（已加入）", "Carol（已加入）" };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i], ((TextView) row.findViewById(R.id.func_calling_group_members_list_item_name)).getText().toString());
		}
		shot(dialog.getWindow().getDecorView(), "group_members");
		dialog.findViewById(R.id.func_calling_group_members_ok_btn).performClick();
		idle(Duration.ofMillis(10));
		assertEquals(false, dialog.isShowing());
	}

	@Test
	public void cameraTestTakesASnapshotRecordsAndEndsWithOkOrCancel() throws Exception
	{
		addCameras();
		// The test runs twice, ending once with OK and once with cancel; only the OK pass also
		// takes a snapshot and records.
		for (int end : new int[] { R.id.func_calling_btn_ok, R.id.func_calling_btn_cancel }) {
			// As the settings page's camera test row starts it.
			EmtpClient.getOrCreate(app).startCameraTest();
			Activity activity = openedScreen();
			assertEquals("摄像头测试", text(activity, R.id.func_calling_title_label));
			previewSurfaceCreated(activity);
			waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1);
			if (end == R.id.func_calling_btn_ok) {
				shot(activity, "camera_test");
				// Snapshots go into the app's external files directory with a snapshot_ prefix,
				// and the wait expects exactly one.
				File files = activity.getExternalFilesDir(null);
				activity.findViewById(R.id.func_calling_btn_video_rotate_local).performClick();
				waitFor(() -> files.list((dir, name) -> name.startsWith("snapshot_")).length == 1);
				activity.findViewById(R.id.func_calling_btn_video_rotate).performClick();
				// Recording can be seen here only through the preview renderer's log line.
				waitFor(() -> ShadowLog.getLogsForTag("EMTPPreviewRenderer").stream().anyMatch(log -> log.msg.startsWith("recording ")));
			}
			activity.findViewById(end).performClick();
			waitFor(activity::isFinishing);
			// The screen is destroyed here, so the next pass builds a new one and closeTheScreen
			// finds this one already destroyed.
			screen.pause().stop().destroy();
		}
	}

	private static Intent mediaButton(int action, int repeat)
	{
		// To the manifest's media button receiver (sent to its component, Robolectric would hand it to the
		// dynamic vendor-event receiver of the same class too).
		return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, 0, action, KeyEvent.KEYCODE_HEADSETHOOK, repeat));
	}

	private static Intent bluetoothPtt(String command)
	{
		// The vendor headset event carries its command in the args extra; the test sends PTTP to
		// press and PTTR to release.
		return new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT).putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, command);
	}

	private String floorHolder()
	{
		// The floor holder is the status's speakerId: this phone's number while it holds the
		// floor, empty when the floor is free.
		return EmtpClient.getOrCreate(app).getStatus().speakerId;
	}

	/**
	 * While talking (the floor requested from the engine) the picture does not turn with the phone;
	 * once released it does again. The floor is ours while pressed and free once released. Each trigger is pressed, the phone turned, then released and the
	 * phone turned again.
	 */
	@Test
	public void pushToTalkIsPressedAndReleasedByTouchKeysHeadsetAndBroadcasts() throws Exception
	{
		register();
		Activity activity = turningWithThePhone(1, "Team", MEMBERS);
		View title = activity.findViewById(R.id.func_calling_rotate_title_panel);
		View remote = activity.findViewById(R.id.func_calling_remote_surfaceView);
		// One full click: down and up sent together.
		Runnable headsetClick = () -> {
			app.sendBroadcast(mediaButton(KeyEvent.ACTION_DOWN, 0));
			app.sendBroadcast(mediaButton(KeyEvent.ACTION_UP, 0));
		};
		// Each pair is the press and then the release of one kind of trigger.
		Runnable[][] triggers = {
			{ () -> remote.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0)),
				() -> remote.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0)) },
			{ () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)),
				() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA)) },
			{ () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)),
				() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)) },
			{ () -> app.sendBroadcast(new Intent("com.lanmevo.emtp.ptt_keydown")),
				() -> app.sendBroadcast(new Intent("com.lanmevo.emtp.ptt_keyup")) },
			// The wired headset's button held down (it repeats), then let go.
			{ () -> { app.sendBroadcast(mediaButton(KeyEvent.ACTION_DOWN, 0)); app.sendBroadcast(mediaButton(KeyEvent.ACTION_DOWN, 3)); },
				() -> app.sendBroadcast(mediaButton(KeyEvent.ACTION_UP, 3)) },
			{ () -> app.sendBroadcast(bluetoothPtt("PTTP")), () -> app.sendBroadcast(bluetoothPtt("PTTR")) },
			// The wired headset's button clicked once to talk, once more to stop.
			{ headsetClick, headsetClick } };
		// sideways alternates every round, so each press tilts the phone the opposite way from how
		// the panels lie.
		boolean sideways = false;
		int n = 0;
		for (Runnable[] trigger : triggers) {
			n++;
			trigger[0].run();
			// The floor is ours once speakerId equals this phone's own number.
			waitFor(() -> floorHolder().equals(EmtpClient.getOrCreate(app).getStatus().tel));
			tilt(sideways ? 0 : 9.8f, sideways ? 9.8f : 0);
			idle(Duration.ofMillis(10));
			// While the floor is held the tilt is ignored, so the panels keep the lie they had
			// before.
			assertEquals("pressed " + n, sideways, title.getWidth() > title.getHeight());
			trigger[1].run();
			waitFor(() -> floorHolder().isEmpty());
			// After release the same tilt is applied again and now turns the panels, so the
			// expected lie flips.
			tilt(sideways ? 0 : 9.8f, sideways ? 9.8f : 0);
			idle(Duration.ofMillis(10));
			sideways = !sideways;
			assertEquals("released " + n, sideways, title.getWidth() > title.getHeight());
		}
	}

	@Test
	public void videoCallWithoutASharedRegionKeepsItsRenderThreadAfterAFrameAtRateZero() throws Exception
	{
		// supported is a private static flag. Its old value is kept and put back in finally, so
		// later tests see the device as before.
		Field supported = EMTPMemoryFile.class.getDeclaredField("supported");
		supported.setAccessible(true);
		Object was = supported.get(null);
		// A device that can't share a region: the frames come as byte arrays to the render thread.
		supported.set(null, false);
		try {
			register();
			EmtpClient.getOrCreate(app).dial(PEER, 1);
			Activity activity = openedScreen();
			EMTPNative.playRemote(6, 1, 0, 0, PEER, "", "Bob");
			idle(Duration.ofMillis(10));
			// The render thread is reached through three private fields: the screen's controller,
			// its renderer, and that renderer's thread field.
			Thread render = (Thread) field(field(field(activity, "controller"), "renderer"), "renderer");
			// The engine hands on a frame rate of 0 with its frame (2x2 RGB565).
			EMTPNative.callCmd1(40, "", "", "", 176, 144, 0, 0, 0);
			assertEquals(0, EMTPNative.playRemote(2, 2, 0, new byte[8]));
			// The handled frame ends up on freeQueue. The wait also stops if the thread dies, so
			// the join and the isAlive check decide the result.
			List<?> shown = (List<?>) field(render, "freeQueue");
			waitFor(() -> !shown.isEmpty() || !render.isAlive());
			// join(500) returns after half a second while the thread keeps running, which is what
			// the test expects.
			render.join(500);
			assertTrue("the render thread goes on after the frame", render.isAlive());
		} finally {
			// The rate is set back to 15 before the flag is restored, so later tests do not start
			// at a rate of 0.
			EMTPNative.callCmd1(40, "", "", "", 176, 144, 0, 15, 0);
			supported.set(null, was);
		}
	}

	@Test
	public void theTurningSensorIsLetGoWhenTheCallScreenCloses() throws Exception
	{
		Activity activity = turningWithThePhone(0, PEER, "Bob");
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// During the call a listener is registered on the sensor manager.
		assertEquals(false, shadowOf(sensors).getListeners().isEmpty());
		activity.findViewById(R.id.func_calling_btn_break).performClick();
		waitFor(activity::isFinishing);
		// The screen is destroyed here, because the listener is only released on destroy.
		screen.pause().stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
