/*
 * Runs the in-call screen of an Android activity for one and two-party and group voice and video
 * calls. create() inflates a layout, binds the views and listeners, registers a broadcast receiver
 * and an orientation listener, and then pulls the first status. Each refreshStatus() reads an
 * EMTPStatus from EmtpClient, picks the volume stream and the proximity wake lock, and passes the
 * status to updateStatus, which lays out the controls for call states 1 to 4 and starts the media
 * preview. Push-to-talk comes from touches on the remote view or the camera and menu keys, through
 * startTalk and stopTalk. release() frees locks, the controller and the media-button receiver, and
 * destroy() also drops every reference.
 */
package com.lanmevo.emtp.impl.ui.calling;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.CallMediaController;
import com.lanmevo.emtp.impl.bridge.CallbackRegistry;
import com.lanmevo.emtp.impl.bridge.CameraPreview;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.bridge.LocalVideoView;
import com.lanmevo.emtp.impl.bridge.RemoteVideoView;
import com.lanmevo.emtp.impl.bridge.SurfacePreview;
import com.lanmevo.emtp.impl.bridge.VideoRenderController;
import com.lanmevo.emtp.impl.bridge.VideoViewControl;
import com.lanmevo.emtp.impl.des.BluetoothHeadsetChecker;
import com.lanmevo.emtp.impl.des.KeyguardDisabler;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.des.WakeLockHolder;
import com.lanmevo.emtp.impl.ui.contact.ContactManager;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.service.EMTPMemoryFile;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.MediaButtomBroatcastReceiver;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.call.EasyMediaCallingActivity;
import com.lanmevo.emtp.ui.comm.SlidingTab;
import com.lanmevo.emtp.ui.comm.TriggerListener;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

/**
 * Every method other than the constructor and the static helpers expects create() to have bound
 * the views, the config and callManager first. Most of them also expect status to be non-null,
 * which holds once refreshStatus has stored one.
 */
@SuppressWarnings("deprecation")
public final class CallingUi implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, TriggerListener {

	/**
	 * Set by the constructor and cleared by release() and destroy(), so getInstance() returns null
	 * once the call screen has been released.
	 */
	private static CallingUi instance;

	/**
	 * Snaps a sensor angle to 0, 90, 180 or 270, but only once it has moved at least 50 degrees,
	 * on the circle, from the current orientation; -1 means no current orientation and always
	 * snaps. Example: with delta 150 and orientation 90 the distance is 60, giving (150+45)/90*90
	 * = 180. With delta 130 the distance is 40, so 90 is kept. With delta 350 and orientation 0
	 * the distance is min(350, 10) = 10, so 0 is kept. With delta 350 and orientation -1 the
	 * result is 395/90*90 % 360 = 0.
	 */
	public static int snapRotation(int delta, int orientation) {// 0、90、180、270
		boolean snap = orientation == -1;
		int deltaInt = Math.abs(delta - orientation);
		int deltaMin = Math.min(deltaInt, 360 - deltaInt);
		snap = snap || deltaMin >= 50;
		return snap ? (delta + 45) / 90 * 90 % 360 : orientation;
	}

	/**
	 * Converts the Surface.ROTATION_* constant of the default display into degrees; ROTATION_0 and
	 * any other value give 0.
	 */
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}

	public static CallingUi getInstance() {
		return instance;
	}

	/**
	 * Starts at -1, and setRotationActive overwrites it with 90 whenever rotation is switched on
	 * or off.
	 */
	int savedRotation = -1;

	/**
	 * The angle last passed to applyRotation; the mobile-rotate button toggles it between 0 and
	 * 90.
	 */
	int rotation = 0;// 0不旋转
	/**
	 * Tells whether the orientation listener should be running. startTalk saves it into autoRotate
	 * and clears it, and stopTalk restores it afterwards.
	 */
	boolean autoRotateActive = false;
	private boolean autoRotate = true;
	/**
	 * Set by onPause and cleared by onResume, so that stopTalk does not re-enable the orientation
	 * listener while the activity is in the background.
	 */
	private boolean paused = false;

	private Orientable titlePanel;
	private Orientable statusPanel;
	private Orientable layoutPanel;
	private OrientationListener orientationListener;

	private TextView titleLabel;
	private TextView statusLabel;

	private TextView timeLabel;
	private ImageButton muteButton;
	private ImageButton speakerButton;
	private ImageButton videoSwapButton;
	private ImageButton membersButton;
	private ImageButton videoRotateButton;
	private ImageButton localRotateButton;
	private ImageButton mobileRotateButton;
	private View bottomPanel;
	private SlidingTab acceptTab;
	private Button breakButton;
	private Button okButton;
	private Button cancelButton;

	private View remoteView;
	private SurfaceView localSurface;

	EasyMediaCallingActivity activity;
	BaseMemberAdapter memberAdapter;

	/**
	 * The last status handed to updateStatus. onClick also writes muted and audioRoute into it
	 * directly, so the icons stay in step until the next refresh replaces it.
	 */
	private EMTPStatus status;
	private VideoViewControl renderer;
	private CallMediaController mediaController;
	private EmtpClient callManager;
	private EMTPCfg config;
	private MediaButtomBroatcastReceiver mediaButtonReceiver;
	private WakeLockHolder proximityWakeLock;

	/**
	 * Guards startMedia so the preview is built once per call; only call state 0 clears it again.
	 */
	private boolean mediaStarted = false;
	private boolean ready = true;
	/**
	 * upSpeed, downSpeed, fecSpeed and transferredBytes are read by updateTimeLabel, and state 0
	 * resets every one of them except fecSpeed.
	 */
	String upSpeed = "";
	String downSpeed = "";
	String fecSpeed = "";
	long transferredBytes = 0;
	/**
	 * Passed to String.format with the elapsed-time text as its only argument. It is chosen per
	 * call state, and state 0 empties it.
	 */
	private String timeFormat = "";
	/**
	 * Shared by the preview controllers. waitAndClear runs before a new preview is built and again
	 * in release.
	 */
	private CallbackRegistry previewRegistry = new CallbackRegistry();
	private KeyguardDisabler keyguardLock = null;

	/**
	 * True while a floor request made from startTalk is outstanding or held. It selects the
	 * pressed icons and the applying-to-speak hint in state 3.
	 */
	private boolean pttPressed = false; // 表示正在对讲的状态(是否在说话)
	private WakeLockHolder keepScreenOnLock = null;
	private DecimalFormat decimalFormat = new DecimalFormat();
	private BroadcastReceiver statusReceiver = new StatusReceiver(this);

	/**
	 * Posted 5000 ms ahead by updateTimeLabel(true), after any pending copy has been removed, so
	 * at most one tick is queued at a time.
	 */
	private Runnable timeTicker = new RefreshTask(this);
	MemberListDialog membersDialog = null;
	/**
	 * lastSwapTime and lastSpeakerTime hold the click times used to debounce the camera swap (3000
	 * ms) and audio-route (2500 ms) buttons.
	 */
	private long lastSwapTime = 0L;
	private long lastSpeakerTime = 0L;

	/**
	 * Only stores the activity and publishes the instance. Views, config and listeners do not
	 * exist until create() runs.
	 */
	public CallingUi(EasyMediaCallingActivity activity) {
		this.activity = activity;
		instance = this;
	}

	/**
	 * The renderer is paused while the three panels, the video renderer, the capture controller
	 * and any open member dialog are turned to the same angle, and then resumed. The controller
	 * and the dialog may be null and are then skipped.
	 */
	void applyRotation(int angle, boolean animation) {
		renderer.setPaused(true);
		titlePanel.setOrientation(angle);
		statusPanel.setOrientation(angle);
		layoutPanel.setOrientation(angle);
		renderer.setOrientation(angle, animation);
		if (mediaController != null) {
			mediaController.setOrientation(angle);
		}
		if (membersDialog != null) {
			membersDialog.rotateLayout.setOrientation(angle);
		}
		renderer.setPaused(false);
	}

	/**
	 * oldStatusCode is -1 when no status was stored yet, so the first status in state 3 or 4
	 * always counts as entering that state. The speaker icon follows audioRoute: 0 shows
	 * speaker_on, 2 shows the Bluetooth headset, and anything else shows speaker_off.
	 */
	private void updateStatus(EMTPStatus newst) {
		int oldStatusCode = (this.status == null ? -1 : this.status.callState);
		this.status = newst;

		switch (this.status.audioRoute) {
		case 0:
			this.speakerButton.setImageResource(R.drawable.speaker_on);
			break;
		case 2:
			this.speakerButton.setImageResource(R.drawable.bluetooth_headset_on);
			break;
		default:
			this.speakerButton.setImageResource(R.drawable.speaker_off);
			break;
		}

		this.muteButton.setImageResource(this.status.muted ? R.drawable.mute_off : R.drawable.mute_on);

		switch (this.status.callState) {
		// Idle: every control is hidden, the counters and format are cleared, auto-rotation is
		// turned off, and the proximity wake lock is released and dropped.
		case 0:
			this.muteButton.setVisibility(View.GONE);
			speakerButton.setVisibility(View.GONE);
			membersButton.setVisibility(View.GONE);
			videoSwapButton.setVisibility(View.GONE);

			breakButton.setVisibility(View.GONE);
			acceptTab.setVisibility(View.GONE);

			bottomPanel.setVisibility(View.INVISIBLE);

			videoRotateButton.setVisibility(View.GONE);
			localRotateButton.setVisibility(View.GONE);
			mobileRotateButton.setVisibility(View.GONE);

			okButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);

			this.pttPressed = false;
			statusLabel.setText(loadString(R.string.calling_status_idle));
			titleLabel.setText(loadString(R.string.app_name));
			timeLabel.setText("");
			timeFormat = "";
			upSpeed = "";
			downSpeed = "";
			transferredBytes = 0;
			mediaStarted = false;
			setRotationActive(false);
			if (proximityWakeLock != null) {
				proximityWakeLock.release();
				proximityWakeLock = null;
			}
			break;
		// Ringing: only the accept/reject sliding tab is shown, plus the members button for group
		// calls. Any previous capture controller is closed, and the local preview is hidden.
		case 1:
			this.muteButton.setVisibility(View.GONE);
			speakerButton.setVisibility(View.GONE);
			this.membersButton.setVisibility(this.status.isGroup ? View.VISIBLE : View.GONE);
			this.videoSwapButton.setVisibility(View.GONE);

			this.breakButton.setVisibility(View.INVISIBLE);
			this.acceptTab.setVisibility(View.VISIBLE);

			bottomPanel.setVisibility(View.INVISIBLE);

			this.videoRotateButton.setVisibility(View.GONE);
			this.localRotateButton.setVisibility(View.GONE);
			this.mobileRotateButton.setVisibility(View.GONE);

			this.okButton.setVisibility(View.GONE);
			this.cancelButton.setVisibility(View.GONE);

			if (this.status.isGroup) // 组呼
			{
				this.renderer.updateState(R.drawable.group, false, "", 0xff303330, 0xff595757);
				statusLabel.setText(loadString(this.status.isVideo ? R.string.calling_status_ring_group_video
						: R.string.calling_status_ring_group_audio));
				titleLabel.setText(this.status.groupName);
				timeFormat = loadString(R.string.calling_time_fmt_ring);
				this.memberAdapter.setMembers(this.status.members, this.status.memberStates);
			} else {
				this.renderer.updateState(R.drawable.people, false, "", 0xff303330, 0xff595757);
				statusLabel.setText(loadString(this.status.isVideo ? R.string.calling_status_ring_video
						: R.string.calling_status_ring_audio));
				// The alias from the status is stored before getDisplayName is read, so the title
				// can show the newly stored peer name.
				ContactManager.getInstance(activity.getApplicationContext()).setAlias(this.status.peerId,
						this.status.peerName);

				titleLabel.setText(ContactManager.getInstance(activity).getDisplayName(this.status.peerId));
				timeFormat = loadString(R.string.calling_time_fmt_ring);
			}
			this.updateTimeLabel(true);

			if (this.mediaController != null) {
				this.mediaController.close();
				this.mediaController = null;
			}
			this.setVideoVisible(false);
			this.setRotationActive(false);
			if (this.status.isGroup) {
				// A positive autoAcceptGroupCall or autoAcceptBaseCall answers immediately; the
				// screen stays in this ringing layout until a later refresh brings the next state.
				if (this.config.autoAcceptGroupCall > 0) {
					this.callManager.answer();
				}
			} else {
				if (this.config.autoAcceptBaseCall > 0) {
					this.callManager.answer();
				}
			}
			break;
		// Calling out: the hang-up button and the bottom panel are shown, and any controller is
		// closed just as in the ringing state.
		case 2:
			this.muteButton.setVisibility(View.GONE);

			this.speakerButton.setVisibility(View.GONE);

			this.membersButton.setVisibility(this.status.isGroup ? View.VISIBLE : View.GONE);

			this.videoSwapButton.setVisibility(View.GONE);

			this.breakButton.setVisibility(View.VISIBLE);
			this.acceptTab.setVisibility(View.GONE);

			bottomPanel.setVisibility(View.VISIBLE);

			this.videoRotateButton.setVisibility(View.GONE);
			this.localRotateButton.setVisibility(View.GONE);
			this.mobileRotateButton.setVisibility(View.GONE);

			this.okButton.setVisibility(View.GONE);
			this.cancelButton.setVisibility(View.GONE);
			if (this.status.isGroup) // 组呼
			{
				this.renderer.updateState(R.drawable.group, false, "", 0xff303330, 0xff595757);
				statusLabel.setText(loadString(R.string.calling_status_group_callout));

				titleLabel.setText(this.status.groupName);
				timeFormat = loadString(R.string.calling_group_time_fmt_callout);
				this.memberAdapter.setMembers(this.status.members, this.status.memberStates);
			} else {
				this.renderer.updateState(R.drawable.people, false, "", 0xff303330, 0xff595757);
				statusLabel.setText(loadString(R.string.calling_status_callout));

				titleLabel.setText(ContactManager.getInstance(activity).getDisplayName(this.status.peerId));
				timeFormat = loadString(R.string.calling_time_fmt_callout);
			}
			this.updateTimeLabel(true);

			if (this.mediaController != null) {
				this.mediaController.close();
				this.mediaController = null;
			}
			this.setRotationActive(false);
			this.setVideoVisible(false);
			break;
		// Talking: the labels and the talk icon are redrawn on every update, while button
		// visibility, video, media start and media-button registration run only when the call
		// first enters state 3. Repeated status updates therefore do not restart the preview.
		case 3: {
			if (this.status.isGroup) {
				// No current speaker in a group means the floor is free; the icon depends only on
				// whether this user is pressing to talk.
				if (TextUtils.isEmpty(this.status.speakerId)) {
					String fmt = loadString(R.string.calling_time_fmt_talking_group_idle);
					statusLabel.setText(fmt);
					int iconResId = (this.pttPressed ? R.drawable.group_pressed : R.drawable.group);
					if (this.pttPressed) {
						renderer.updateState(iconResId, false, "按住我开始讲话", 0xffcaa532, 0xffffffff);
					} else {
						renderer.updateState(iconResId, false, "按住我开始讲话", 0xffcad332, 0xff595757);
					}
				} else {
					String fmt = loadString(R.string.calling_time_fmt_talking_group_speak);
					// 显示设置的备注信息
					String name = "";
					ContactManager.getInstance(activity.getApplicationContext()).setAlias(this.status.speakerId,
							this.status.speakerName);
					name = ContactManager.getInstance(activity).getDisplayName(this.status.speakerId);
					String st = String.format(fmt, name);
					statusLabel.setText(st);
					// The speaker is this device's own user, so the hint tells them to release to
					// let others speak; the other branches cover waiting for the floor and
					// listening.
					if (this.status.speakerId.equals(this.status.localId)) {
						renderer.updateState(R.drawable.people_speaker, false, "松开我让别人讲话", 0xffcaa532,
								0xffffffff);
					} else if (this.pttPressed) {
						renderer.updateState(R.drawable.people_waiter, this.status.isVideo, "正在申请讲话",
								0xffcaa532, 0xffffffff);
					} else {
						renderer.updateState(R.drawable.people_listener, this.status.isVideo, "按住我开始讲话",
								0xffcad332, 0xff595757);
					}
				}
				timeFormat = loadString(R.string.calling_time_fmt_talking_group);
				this.titleLabel.setText(this.status.groupName);

				this.memberAdapter.setGroupName(this.status.groupName);

				// members is a comma-separated list that is split only to refresh aliases; the
				// adapter receives the unsplit string together with memberStates.
				String[] members = this.status.members.split(",");
				ContactManager.getInstance(activity.getApplicationContext()).refreshAliases(members);
				this.memberAdapter.setMembers(this.status.members, this.status.memberStates);
			} else {
				renderer.updateState(R.drawable.people, this.status.isVideo, "", 0xff303330, 0xff595757);
				statusLabel.setText(loadString(R.string.calling_status_talking));

				ContactManager.getInstance(activity.getApplicationContext()).setAlias(this.status.peerId,
						this.status.peerName);
				titleLabel.setText(ContactManager.getInstance(activity).getDisplayName(this.status.peerId));

				timeFormat = loadString(R.string.calling_time_fmt_talking);
			}
			this.updateTimeLabel(true);
			if (oldStatusCode != 3) {
				this.muteButton.setVisibility((this.status.isGroup) ? View.GONE : View.VISIBLE);

				this.speakerButton.setVisibility(View.VISIBLE);

				this.membersButton.setVisibility((this.status.isGroup) ? View.VISIBLE : View.GONE);

				this.videoSwapButton.setVisibility((this.status.isVideo) ? View.VISIBLE : View.GONE);

				this.breakButton.setVisibility(View.VISIBLE);
				this.acceptTab.setVisibility(View.GONE);

				bottomPanel.setVisibility(View.VISIBLE);

				this.videoRotateButton.setVisibility(View.GONE);
				this.localRotateButton.setVisibility(View.GONE);
				// The manual rotate button appears only in video calls with supportRotateWhenVideo configured
				// at zero or below.
				this.mobileRotateButton.setVisibility((this.status.isVideo == true) ? (this.config.supportRotateWhenVideo <= 0 ? View.VISIBLE
						: View.GONE) : View.GONE);

				this.okButton.setVisibility(View.GONE);
				this.cancelButton.setVisibility(View.GONE);

				this.setVideoVisible(this.status.isVideo);
				if (this.status.isVideo) {
					this.startMedia();
					// A positive supportRotateWhenVideo turns on sensor-driven rotation for video
					// calls; otherwise rotation stays fixed and the manual rotate button is
					// offered instead.
					if (this.config.supportRotateWhenVideo > 0) {
						this.setRotationActive(true);
					} else {
						this.setRotationActive(false);
					}
				} else {
					this.setRotationActive(false);
				}
				// 注册媒体按键接收器(组呼模式下注册)
				if (this.status.isGroup && this.mediaButtonReceiver == null) {
					AudioManager audioMgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
					audioMgr.registerMediaButtonEventReceiver(new ComponentName(activity.getPackageName(),
							MediaButtomBroatcastReceiver.class.getName()));
					mediaButtonReceiver = new MediaButtomBroatcastReceiver();
					IntentFilter intentfilter = new IntentFilter();
					intentfilter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
					intentfilter.setPriority(1000);
					intentfilter.addCategory("android.bluetooth.headset.intent.category.companyid");
					intentfilter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
					activity.registerReceiver(mediaButtonReceiver, intentfilter);
				}
			}
			break;
		}
		// Camera test: updateTimeLabel(false) does not reschedule, and its text is immediately
		// replaced by the camera tip. The test buttons and the preview are set up only on entry to
		// state 4.
		case 4:
			this.renderer.updateState(R.drawable.people, true, "", 0xff303330, 0xff595757);
			statusLabel.setText("");
			titleLabel.setText(loadString(R.string.calling_status_camera_test));
			this.updateTimeLabel(false);
			this.timeLabel.setText(loadString(R.string.calling_status_camera_tip));
			if (oldStatusCode != 4) {
				this.muteButton.setVisibility(View.GONE);
				speakerButton.setVisibility(View.GONE);
				membersButton.setVisibility(View.GONE);
				videoSwapButton.setVisibility(View.VISIBLE);

				breakButton.setVisibility(View.GONE);
				acceptTab.setVisibility(View.GONE);

				bottomPanel.setVisibility(View.VISIBLE);

				videoRotateButton.setVisibility(View.VISIBLE);
				localRotateButton.setVisibility(View.VISIBLE);
				mobileRotateButton.setVisibility(View.VISIBLE);

				okButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				setVideoVisible(true);
				startMedia();
				setRotationActive(false);
			}
			break;
		}
	}

	/**
	 * Whether active is true or false, the angle is reset to 90 and applied with animation. After
	 * that the orientation listener is enabled or disabled to match.
	 */
	private void setRotationActive(boolean active) {
		this.autoRotateActive = active;
		this.autoRotate = active;
		this.savedRotation = 90;
		this.rotation = this.savedRotation;
		applyRotation(this.rotation, true);
		if (active) {
			this.orientationListener.enable();
		} else {
			this.orientationListener.disable();
		}
	}

	/**
	 * Elapsed time is split into hours, minutes and seconds, and the hour and minute parts are
	 * dropped when they are zero. Example: 3725 s gives hour 1, min 2 and 5 seconds, each followed
	 * by its localized unit label; 59 s gives only the seconds.
	 */
	void updateTimeLabel(boolean reschedule) {
		if (status == null || status.callState == 0) {
			return;

		}
		long startTime = status.startTime;
		long currTime = System.currentTimeMillis();
		int spendSeconds = (int) ((currTime - startTime) / 1000);
		int hour = spendSeconds / 3600;
		int min = (spendSeconds % 3600) / 60;
		StringBuffer spendTime = new StringBuffer();
		if (hour > 0) {
			spendTime.append(hour);
			spendTime.append(loadString(R.string.calling_label_hour));
		}
		if (min > 0) {
			spendTime.append(min);
			spendTime.append(loadString(R.string.calling_label_minute));
		}
		spendTime.append((spendSeconds % 3600) % 60);
		spendTime.append(loadString(R.string.calling_label_second));
		// The speeds are shown only when both upSpeed and downSpeed are non-empty. The FEC speed
		// line is added only while EmtpClient reports it is started.
		if (!TextUtils.isEmpty(upSpeed) && !TextUtils.isEmpty(downSpeed)) {
			// The byte count gets two truncated decimals, and the MB branch applies only above
			// exactly 1048576 bytes. Example: 1572864 bytes gives mb 1, remain 524288 and
			// 524288*100/1048576 = 50, so "1.50MB ". 1029 bytes gives kb 1 and 5*100/1024 = 0, so
			// the zero is padded to "1.00KB ".
			if (this.transferredBytes > 0) {
				if (transferredBytes > 1024 * 1024) {
					long mb = transferredBytes / (1024 * 1024);
					long remain = transferredBytes % (1024 * 1024);
					long remainTransferer = remain * 100 / (1024 * 1024);
					spendTime.append(mb).append(".").append(remainTransferer < 10 ? "0" : "").append(remainTransferer)
							.append("MB ");
				} else {
					long kb = this.transferredBytes / 1024;
					long remain = this.transferredBytes % 1024;
					long remainTransferer = remain * 100 / 1024;
					spendTime.append(kb).append(".").append(remainTransferer < 10 ? "0" : "").append(remainTransferer)
							.append("KB ");
				}
				spendTime.append(upSpeed);
				spendTime.append("/");
				spendTime.append(downSpeed);
				if (EmtpClient.isStarted()) {
					spendTime.append("\n");
					spendTime.append(fecSpeed);
				}
			} else {
				spendTime.append(upSpeed);
				spendTime.append("/");
				spendTime.append(downSpeed);
				if (EmtpClient.isStarted()) {
					spendTime.append("\n");
					spendTime.append(fecSpeed);
				}
			}
		}
		// Only reached when status is present and not idle; in the idle state, the label is left
		// as state 0 set it.
		timeLabel.setText(String.format(timeFormat, spendTime));
		if (reschedule) {
			UiHelper.removeCallbacks(this.timeTicker);
			UiHelper.postDelayed(this.timeTicker, 5000);
		}
	}

	/**
	 * Only the local preview surface changes with visible; the remote view is set to VISIBLE in
	 * both branches.
	 */
	private void setVideoVisible(boolean visible) {
		if (visible) {
			this.remoteView.setVisibility(View.VISIBLE);
			this.localSurface.setVisibility(View.VISIBLE);
		} else {
			this.remoteView.setVisibility(View.VISIBLE);
			this.localSurface.setVisibility(View.INVISIBLE);
		}
	}

	private String loadString(int id) {
		return this.activity.getString(id);
	}

	/**
	 * Pulls the status from the client. A null status is ignored, and the volume keys are pointed
	 * at the ring stream while ringing or calling out, and at the voice-call stream while talking.
	 */
	final void refreshStatus() {
		EMTPStatus newst = this.callManager.getStatus();
		if (newst != null) {
			switch (newst.callState) {
			case 1:
				this.activity.setVolumeControlStream(AudioManager.STREAM_RING);
				this.updateStatus(newst);
				break;
			case 2:
				this.activity.setVolumeControlStream(AudioManager.STREAM_RING);
				this.updateStatus(newst);
				break;
			case 3:
				this.activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				// The proximity lock is created at most once while the field is null, and its
				// condition reads the previously stored status rather than newst. enableProximity
				// 1 allows only non-group audio calls, 2 allows any non-group call, and any other
				// positive value always allows it.
				if (this.proximityWakeLock == null && this.status != null && this.config.enableProximity > 0) {
					boolean acquire = false;
					switch (this.config.enableProximity) {
					case 1:
						if (this.status.isGroup || this.status.isVideo)
							break;
						acquire = true;
						break;
					case 2:
						if (!this.status.isGroup) {
							acquire = true;
						}
						break;
					default:
						acquire = true;
						break;
					}
					if (acquire) {
						try {
							// The wake-lock flag is read from PowerManager by reflection. If that
							// throws, the lock stays null, and the next state-3 refresh tries
							// again.
							Field field = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
							field.setAccessible(true);
							int flag = field.getInt(null);
							this.proximityWakeLock = new WakeLockHolder(this.activity, "EMTPProximityWakeLock", flag);
							this.proximityWakeLock.acquire();
						} catch (Throwable e) {
						}
					}
				}
				this.updateStatus(newst);
				break;
			case 4:
				this.updateStatus(newst);
				break;
			// State 0 and any unknown state never reach updateStatus here; instead everything is
			// released and the activity is finished.
			default:
				// 退出activity
				transferredBytes = 0;
				release();
				activity.finish();
				break;
			}
		}
	}

	/**
	 * Requires status to be set, since callState, sending and isGroup pick the preview type and
	 * flag.
	 */
	private void startMedia() {
		// This runs at most once until state 0 clears mediaStarted. Any old controller is closed
		// and the old preview waited for before a new preview is built.
		if (!this.mediaStarted) {
			if (this.mediaController != null) {
				this.mediaController.close();
				this.mediaController = null;
			}
			this.previewRegistry.waitAndClear();
			if (this.keepScreenOnLock == null) {
				this.keepScreenOnLock = new WakeLockHolder(this.activity, "EMTPKeepScreenOnWakeLock",
						PowerManager.FULL_WAKE_LOCK);
				this.keepScreenOnLock.acquire();
			}
			this.remoteView.setKeepScreenOn(true);
			this.mediaStarted = true;
			// The flag goes only to SurfacePreview: 1 during a camera test, 2 while status.sending
			// is true, and 3 otherwise.
			int snapshotFlag = 3;
			if (this.status.callState == 4) {
				snapshotFlag = 1;
			} else if (this.status.sending) {
				snapshotFlag = 2;
			}
			// videoCaptureType 1 selects SurfacePreview, and every other value selects
			// CameraPreview. Either one draws into localSurface and shares previewRegistry.
			if (this.config.videoCaptureType == 1) {
				this.mediaController = new SurfacePreview(this.localSurface, this.previewRegistry, this.status.isGroup,
						snapshotFlag);
			} else {
				this.mediaController = new CameraPreview(this.localSurface, this.previewRegistry);
			}
			// With sendVideo at zero or below, the preview is built and then paused at once, so
			// the camera swap and the button icon still work.
			if (this.config.sendVideo <= 0) {
				this.mediaController.pause();
			}
			// 替换显示前后摄像头的底部按钮
			this.videoSwapButton.setImageResource(
					this.mediaController.isFrontCamera() ? R.drawable.font_video : R.drawable.back_video);
		}
	}

	/**
	 * Can run more than once, for example after a hang-up and then from destroy(). Each owned
	 * resource is null-checked, except for media-button unregistration, whose exceptions are
	 * caught and printed.
	 */
	private void release() {
		instance = null;
		if (this.proximityWakeLock != null) {
			this.proximityWakeLock.release();
		}
		this.proximityWakeLock = null;
		if (this.mediaController != null) {
			this.mediaController.close();
			this.mediaController = null;
		}
		if (this.keepScreenOnLock != null) {
			this.keepScreenOnLock.release();
			this.keepScreenOnLock = null;
		}
		try {
			AudioManager audioMgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			audioMgr.unregisterMediaButtonEventReceiver(
					new ComponentName(activity.getPackageName(), MediaButtomBroatcastReceiver.class.getName()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (this.mediaButtonReceiver != null) {
			this.activity.unregisterReceiver(this.mediaButtonReceiver);
			this.mediaButtonReceiver = null;
		}
		this.remoteView.setKeepScreenOn(false);
		this.renderer.updateState(R.drawable.people, false, "", 0xff303330, 0xff595757);
		this.previewRegistry.waitAndClear();
	}

	/**
	 * Value 1 answers and value 2 hangs up and releases; any other value is ignored.
	 */
	@Override
	public final void onTrigger(int value) {
		switch (value) {
		case 1:
			this.callManager.answer();
			break;
		case 2:
			this.callManager.hangUp();
			this.release();
			break;
		}
	}

	/**
	 * Restores the keyguard while the activity is hidden and marks it paused; onResume reverses
	 * both steps.
	 */
	public final void onPause() {
		if (this.keyguardLock != null) {
			KeyguardDisabler disabler = this.keyguardLock;
			if (disabler.lock != null) {
				disabler.lock.reenableKeyguard();
			}
		}
		this.paused = true;
	}

	/**
	 * Only in group calls, the camera and menu keys start push-to-talk and report the key as
	 * consumed. Every other key, or any key in a non-group call, returns false.
	 */
	public final boolean onKeyDown(int keyCode) {
		if (this.status.isGroup) {
			// 组呼时按键对讲
			switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_MENU:
				this.startTalk();
				return true;
			}
		}
		return false;
	}

	public final void onResume() {
		this.paused = false;
		if (this.keyguardLock != null) {
			KeyguardDisabler disabler = this.keyguardLock;
			if (disabler.lock != null) {
				disabler.lock.disableKeyguard();
			}
		}
	}

	/**
	 * Mirror of onKeyDown: releasing the camera or menu key in a group call ends push-to-talk.
	 */
	public final boolean onKeyUp(int keyCode) {
		if (this.status.isGroup) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_MENU:
				this.stopTalk();
				return true;
			}
		}
		return false;
	}

	/**
	 * Must run before any status is handled. refreshStatus at the end calls updateStatus, which
	 * needs the bound views, config and the orientation listener.
	 */
	public final void create() {
		this.memberAdapter = new MemberListAdapter(this, activity);
		this.callManager = EmtpClient.getOrCreate(activity);

		this.keyguardLock = new KeyguardDisabler(activity);

		// Any failure while inflating or binding is printed and swallowed. In that case some view
		// fields stay null, yet the receiver, the orientation listener and the first refresh still
		// run.
		try {
			// The GLES 2.0 layout is used only when OpenGL ES 2 and the memory-file transport are
			// both supported.
			if (RemoteVideoView.supportsGlEs2(activity) && EMTPMemoryFile.isSupported()) {
				activity.setContentView(R.layout.func_rotate_calling_gles20);// 重新设置界面
			} else {
				activity.setContentView(R.layout.func_rotate_calling);// 重新设置界面
			}
			this.titlePanel = (Orientable) activity.findViewById(R.id.func_calling_rotate_title_panel);
			this.statusPanel = (Orientable) activity.findViewById(R.id.func_calling_rotate_status_panel);
			this.layoutPanel = (Orientable) activity.findViewById(R.id.func_calling_rotate_layout);

			this.titleLabel = (TextView) activity.findViewById(R.id.func_calling_title_label);
			this.statusLabel = (TextView) activity.findViewById(R.id.func_calling_status_label);
			this.timeLabel = (TextView) activity.findViewById(R.id.func_calling_time_label);
			this.remoteView = activity.findViewById(R.id.func_calling_remote_surfaceView);
			if (this.remoteView instanceof SurfaceView) {
				((SurfaceView) this.remoteView).getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			}

			this.localSurface = (SurfaceView) activity.findViewById(R.id.func_calling_local_surfaceView);
			this.localSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			this.config = this.callManager.getConfig();
			this.muteButton = (ImageButton) activity.findViewById(R.id.func_calling_btn_mute);
			this.speakerButton = (ImageButton) activity.findViewById(R.id.func_calling_btn_speaker);

			this.breakButton = (Button) activity.findViewById(R.id.func_calling_btn_break);
			this.videoSwapButton = (ImageButton) activity.findViewById(R.id.func_calling_btn_video_swap);
			this.membersButton = (ImageButton) activity.findViewById(R.id.func_calling_btn_show_members);

			this.videoRotateButton = (ImageButton) activity.findViewById(R.id.func_calling_btn_video_rotate);
			this.localRotateButton = (ImageButton) activity.findViewById(R.id.func_calling_btn_video_rotate_local);
			this.mobileRotateButton = (ImageButton) activity.findViewById(R.id.func_calling_btn_video_rotate_mobile);

			this.okButton = (Button) activity.findViewById(R.id.func_calling_btn_ok);
			this.cancelButton = (Button) activity.findViewById(R.id.func_calling_btn_cancel);

			this.bottomPanel = activity.findViewById(R.id.func_calling_bottom_btn_panel);

			this.acceptTab = (SlidingTab) activity.findViewById(R.id.func_calling_AcceptSlidingTab);
			this.acceptTab.setupLeftTab();
			this.acceptTab.setLeftHintText(R.string.calling_btn_accept);
			this.acceptTab.setupRightTab();
			this.acceptTab.setRightHintText(R.string.calling_btn_reject);
			this.acceptTab.setupTabs();
			this.acceptTab.setOnTriggerListener(this);

			this.remoteView.setLongClickable(true);
			this.remoteView.setOnTouchListener(this);

			this.muteButton.setOnClickListener(this);
			this.speakerButton.setOnClickListener(this);
			this.breakButton.setOnClickListener(this);
			this.videoSwapButton.setOnClickListener(this);
			this.membersButton.setOnClickListener(this);
			this.videoRotateButton.setOnClickListener(this);
			this.localSurface.setOnClickListener(this);
			this.localRotateButton.setOnClickListener(this);
			this.mobileRotateButton.setOnClickListener(this);

			this.okButton.setOnClickListener(this);
			this.cancelButton.setOnClickListener(this);
			this.titleLabel.setText(loadString(R.string.app_name));

			this.localSurface.getHolder().addCallback(this);
			// A SurfaceView remote view gets LocalVideoView when the memory file is supported and
			// VideoRenderController otherwise; any other kind of view gets RemoteVideoView.
			if (this.remoteView instanceof SurfaceView) {
				final SurfaceView glview = (SurfaceView) this.remoteView;
				if (EMTPMemoryFile.isSupported()) {
					this.renderer = new LocalVideoView(glview);
				} else {
					this.renderer = new VideoRenderController(glview);
				}
			} else {
				this.renderer = new RemoteVideoView(this.remoteView);
			}
			// The local preview starts hidden and is layered over the remote video.
			this.localSurface.setVisibility(View.INVISIBLE);
			this.localSurface.setZOrderMediaOverlay(true);
			this.localSurface.setZOrderOnTop(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// statusReceiver receives headset connection and audio changes, client status and speed
		// reports, and push-to-talk key broadcasts until destroy() unregisters it.
		IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
		filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");

		filter.addAction("com.lanmevo.emtp.status_changed");
		filter.addAction("com.lanmevo.emtp.media_speed_report");
		filter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
		filter.addAction("com.lanmevo.emtp.ptt_keydown");
		filter.addAction("com.lanmevo.emtp.ptt_keyup");
		activity.registerReceiver(this.statusReceiver, filter);
		// Created before refreshStatus because updateStatus calls setRotationActive, which enables
		// or disables this listener.
		this.orientationListener = new OrientationListener(this, activity);
		this.refreshStatus();

	}

	/**
	 * Auto-rotation is suspended for the whole press, even in non-group calls. Only a group call
	 * whose requestFloor does not return -1 sets pttPressed and redraws the talk state.
	 */
	public final void startTalk() {
		this.autoRotate = this.autoRotateActive;
		this.autoRotateActive = false;
		this.orientationListener.disable();
		if (this.status.isGroup && this.callManager.requestFloor() != -1) {
			this.pttPressed = true;
			this.updateStatus(this.status);
		}
	}

	/**
	 * Releases the floor and redraws in group calls. It then restores the auto-rotation flag saved
	 * by startTalk, and re-enables the listener only if that flag is set and the activity is not
	 * paused.
	 */
	public final void stopTalk() {
		if (this.status.isGroup) {
			this.callManager.releaseFloor();
			this.pttPressed = false;
			this.updateStatus(this.status);
		}
		this.autoRotateActive = this.autoRotate;
		if (this.autoRotateActive && !this.paused) {
			this.orientationListener.enable();
		}
	}

	/**
	 * A dialog dismissed after a newer one was opened leaves the newer one reachable.
	 */
	final void onMemberDialogDismissed() {
		if (this.membersDialog != null && !this.membersDialog.isShowing()) {
			this.membersDialog = null;
		}
	}

	/**
	 * Unregisters the status receiver before dropping references so that no broadcast reaches the
	 * nulled views. After this, no method of the object may be called.
	 */
	public final void destroy() {
		if (this.statusReceiver != null) {
			this.activity.unregisterReceiver(this.statusReceiver);
			this.statusReceiver = null;
		}
		this.localSurface.getHolder().removeCallback(this);
		this.activity.destroyActivity();
		// renderer.release() runs before release(), which still calls renderer.updateState on the
		// same renderer.
		this.renderer.release();
		try {
			if (this.proximityWakeLock != null) {
				this.proximityWakeLock.release();
			}
			this.proximityWakeLock = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		this.release();
		
		this.titlePanel = null;
		this.statusPanel = null;
		this.layoutPanel = null;
		// The listener is disabled before it is dropped so it stops delivering sensor callbacks.
		this.orientationListener.disable();
		this.orientationListener = null;

		this.titleLabel = null;
		this.statusLabel = null;
		this.timeLabel = null;
		this.muteButton = null;
		this.speakerButton = null;
		this.videoSwapButton = null;
		this.membersButton = null;
		this.videoRotateButton = null;
		this.localRotateButton = null;
		this.mobileRotateButton = null;
		this.bottomPanel = null;
		this.acceptTab = null;
		this.breakButton = null;
		this.okButton = null;
		this.cancelButton = null;
		this.remoteView = null;
		this.localSurface = null;

		this.status = null;
		this.renderer = null;
		this.mediaController = null;
		this.previewRegistry = null;
		this.keyguardLock = null;
		this.memberAdapter = null;
        this.config = null;
        this.proximityWakeLock = null;

        this.decimalFormat = null;
        
	    this.callManager = null;
		this.activity = null;
		instance = null;
	}

	/**
	 * Every exception raised by a click handler is printed and swallowed, so a missing controller
	 * ends the click without closing the screen.
	 */
	@Override
	public final void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.func_calling_btn_mute: {
				if (this.status.muted) {
					this.status.muted = false;
					this.callManager.setMute(0);
					this.muteButton.setImageResource(R.drawable.mute_on);
				} else {
					this.status.muted = true;
					this.callManager.setMute(1);
					this.muteButton.setImageResource(R.drawable.mute_off);
				}
				break;
			}
			// Clicks within 2500 ms of the last accepted speaker click are ignored. With a
			// Bluetooth headset, the route cycles 0 to 2 to 1 to 0; without one, it toggles
			// between 0 and 1, and a stored 2 goes back to 0.
			case R.id.func_calling_btn_speaker:
				long curTime = System.currentTimeMillis();
				if (Math.abs(curTime - this.lastSpeakerTime) < 2500) {
					return;
				}
				this.lastSpeakerTime = curTime;
				if (BluetoothHeadsetChecker.isHeadsetConnected(activity)) {
					// 音频设置（扬声器和免提蓝牙3个切换模式）
					switch (this.status.audioRoute) {
					case 0:
						this.status.audioRoute = 2;
						this.callManager.setAudioRoute(2);// 0外放（扬声器模式）
														// 1耳机（听筒模式）
														// 2蓝牙耳机(需要蓝牙开启)
						this.speakerButton.setImageResource(R.drawable.bluetooth_headset_on);
						break;
					case 2:
						this.status.audioRoute = 1;
						this.callManager.setAudioRoute(1);// 0外放（扬声器模式）
														// 1耳机（听筒模式）
														// 2蓝牙耳机(需要蓝牙开启)
						this.speakerButton.setImageResource(R.drawable.speaker_off);
						break;
					default:
						this.status.audioRoute = 0;
						this.callManager.setAudioRoute(0);// 0外放（扬声器模式）
														// 1耳机（听筒模式）
														// 2蓝牙耳机(需要蓝牙开启)
						this.speakerButton.setImageResource(R.drawable.speaker_on);
						break;
					}

				} else {// 没有连接耳机的情况
					if (this.status.audioRoute == 0) {
						this.status.audioRoute = 1;
						this.callManager.setAudioRoute(1);
						this.speakerButton.setImageResource(R.drawable.speaker_off);
					} else {
						this.status.audioRoute = 0;
						this.callManager.setAudioRoute(0);
						this.speakerButton.setImageResource(R.drawable.speaker_on);
					}
				}
				break;
			// Tapping the local preview or the swap button switches cameras at most once per 3000
			// ms, and only when a controller exists and reports camera support.
			case R.id.func_calling_local_surfaceView:
			case R.id.func_calling_btn_video_swap:
				if (this.mediaController != null && this.mediaController.isCameraSupported()) {
					curTime = System.currentTimeMillis();
					if (Math.abs(curTime - this.lastSwapTime) > 3000) {
						this.mediaController.toggleCamera();
						// 显示对应的翻转标识图
						this.videoSwapButton.setImageResource(
								this.mediaController.isFrontCamera() ? R.drawable.font_video : R.drawable.back_video);
						this.lastSwapTime = curTime;
					}
				}
				break;
			// Hangs up and frees resources; the activity itself is finished later by
			// refreshStatus, once the state leaves 1 to 4.
			case R.id.func_calling_btn_break:
				this.callManager.hangUp();
				release();
				break;
			// Any open member dialog is dismissed before a new one replaces it, so only the newest
			// dialog is kept in membersDialog.
			case R.id.func_calling_btn_show_members:
				if (this.membersDialog != null) {
					this.membersDialog.dismiss();
				}
				this.membersDialog = new MemberListDialog(this, activity);
				this.membersDialog.show();
				break;
			// These two buttons, shown only in the camera test, call snapshot and startRecording
			// on the controller.
			case R.id.func_calling_btn_video_rotate_local:
				this.mediaController.snapshot();
				break;
			case R.id.func_calling_btn_video_rotate:
				this.mediaController.startRecording();
				break;
			// Flips between 0 and 90 degrees without animation, independently of the orientation
			// sensor.
			case R.id.func_calling_btn_video_rotate_mobile:
				this.rotation = (this.rotation == 0 ? 90 : 0);
				applyRotation(this.rotation, false);
				break;
			// OK stops recording before ending the camera test, while cancel only ends the test.
			case R.id.func_calling_btn_ok:
				this.mediaController.stopRecording();
				EmtpClient.getOrCreate(v.getContext()).stopCameraTest();// 调用STOP停止录像
				break;
			case R.id.func_calling_btn_cancel:
				EmtpClient.getOrCreate(v.getContext()).stopCameraTest();// 调用STOP停止录像
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.startTalk();
		} else if (event.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getAction()) {
			this.stopTalk();
		}
		return result;
	}

	/**
	 * Registered on the local preview holder in create(). The surface callbacks are empty, so
	 * surface changes trigger nothing in this class.
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {

	}

}
