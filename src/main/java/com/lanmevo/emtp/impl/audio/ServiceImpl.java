/*
 * Implements the remote service stub for a calling and messaging engine, passing client requests
 * to NativeBridge and turning native events into status updates, broadcasts, notifications and
 * stored records. Setters write to the shared cfg under stateLock and usually persist it through
 * cfgStore before applying the value natively. Native events arrive in onEvent, which changes the
 * shared EMTPStatus under stateLock, redraws the single foreground notification, broadcasts the
 * call state and records call logs and messages through DataManager. The registered IEMTPClient is
 * read under stateLock into a local before each remote call, so unregisterClient can clear it at
 * any time. The constructor loads config, builds the helpers, initializes the native layer and
 * logs in, and shutdown() releases the locks, players and threads it started.
 */
package com.lanmevo.emtp.impl.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanmevo.emtp.impl.des.BluetoothHeadsetChecker;
import com.lanmevo.emtp.impl.des.NetworkUtil;
import com.lanmevo.emtp.impl.des.PhoneController;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.des.WakeLockHolder;
import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.service.CallbackForwarder;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.service.EMTPMemoryFile;
import com.lanmevo.emtp.service.EMTPService;
import com.lanmevo.emtp.service.EMTPServiceStub;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.service.IEMTPClient;
import com.lanmevo.emtp.service.ShortMsgModel;
import com.lanmevo.emtp.service.VideoRenderForwarder;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

import java.io.File;
import java.util.List;

public class ServiceImpl extends EMTPServiceStub implements AudioManager.OnAudioFocusChangeListener, ReportListener, DataListener {
	/**
	 * Owning service, used as the Context for system services, string resources, broadcasts and
	 * startForeground.
	 */
	EMTPService service; 
	private AudioManager audioManager; 
	
	/**
	 * Single client set by registerClient and cleared by unregisterClient; guarded by stateLock
	 * and copied to a local before each remote call.
	 */
	private IEMTPClient callback; 
	private CallbackForwarder eventForwarder; 
	private SimInfoFinder simInfo;
	/**
	 * Persists cfg; initialize() replaces it with a fresh instance and reloads cfg from it on
	 * every call.
	 */
	ConfigStore cfgStore; 
	
	/**
	 * Live configuration, mutated under stateLock and saved through cfgStore after most setter
	 * changes; getConfig returns a clone of it.
	 */
	private EMTPCfg cfg = new EMTPCfg();
	private WifiManager.WifiLock wifiLock = null; 
	/**
	 * Partial wake lock driven only by native events 24 (acquire) and 25 (release), and released
	 * again in shutdown.
	 */
	private WakeLockHolder backLock = null; 
	/**
	 * Monitor that waitForRadio waits on for at most 120 ms and that native event 26 notifies.
	 */
	private Object waitLock = new Object(); 
	/**
	 * Full wake lock that also turns the screen on; acquired on an incoming call (event 5) and
	 * released when the call connects (6), ends (7), a camera test starts (31), or on shutdown.
	 */
	private WakeLockHolder callinLock = null; 
	/**
	 * Created lazily by onData when EMTPMemoryFile is supported; guarded by memoryLock and stopped
	 * and cleared when a call ends (event 7).
	 */
	private DataPump memoryBuffer; 
	/**
	 * Shared call and login state, guarded by stateLock; getStatus hands out a clone, never this
	 * instance.
	 */
	private EMTPStatus status = new EMTPStatus(); 
	/**
	 * Number remembered by dialOut; an incoming call (event 5) from this same peer is ended and
	 * its system call log entry removed. Cleared when any call ends.
	 */
	private String currentPeer = "";
	/**
	 * Set once a login has been sent; after that dialOut queries status instead of logging in
	 * again.
	 */
	private boolean configSent = false; 
	Object stateLock = new Object(); 
	/**
	 * Guards the one-time part of initialize(), so native setup and the first login happen once
	 * per instance.
	 */
	private boolean initialized = false; 
	SoundPlayer soundPlayer; 
	
	AudioRouter voiceController;
	private PhoneController phone; 
	private PendingIntent openIntent; 
	StateControl audioDevices; 
	
	private NotificationManager notificationManager = null; 
	private Notification notification = null; 
	
	private ConnectionMonitor heartbeat; 
	private Thread workerThread = null; 
	/**
	 * Stop flag for the watchdog thread; shutdown() sets it just before interrupting that thread.
	 */
	volatile boolean stopped = false; 
	
	/**
	 * Set only after a focus request, so abandonAudioFocus is called only when focus was asked
	 * for.
	 */
	private boolean audioFocusHeld = false; 
	
	private VideoRenderForwarder videoForwarder = new VideoRenderForwarder(this); 
	
	private boolean toggle = false; 
	/**
	 * Set first in shutdown(); from then on updateNotification returns at once, so no foreground
	 * notification is posted again.
	 */
	private boolean shuttingDown = false; 
	
	DataManager dataManager;
	
	/**
	 * Guards memoryBuffer between onData, which creates it, and event 7, which stops and clears
	 * it.
	 */
	private Object memoryLock = new Object(); 
	
	private BluetoothKeyService bluetoothKey; 
	
	/**
	 * Text of the latest received message; while non-empty and idle, the notification shows it.
	 * takePendingNumber clears it.
	 */
	private String pendingText = ""; 
	private String pendingNumber = ""; 
	private File logFile = null; 
	private File oldLogFile = null; 
	/**
	 * Directory for received voice message files, created by initialize() under the lanmevo folder
	 * on external storage.
	 */
	private File mmsDir = null; 
	/**
	 * Sequence fed to NetworkUtil.timeBasedId for outgoing messages; it is incremented before use
	 * and wraps from 0x7FFF back to 1.
	 */
	private int messageSeq = 1; 
	private int unusedCounter = 0; 
	
	/**
	 * When true, refreshIdentity reads device ids instead of subscriber ids and derives cfg.tel1
	 * from the first device id.
	 */
	volatile boolean useDeviceId = false; 
	
	/**
	 * Order matters here. The config is loaded before SoundPlayer reads cfg.ringType and cfg.ringFile. heartbeat
	 * and dataManager must exist before initialize() and updateNotification(), which both use
	 * them. The watchdog thread starts only after initialization has finished.
	 */
	public ServiceImpl(EMTPService svc) {
		// The constructor must run to completion before any other method; the remote methods rely
		// on the helpers, cfgStore and the native setup created here.
		service = svc; 
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		eventForwarder = new CallbackForwarder(this);
		simInfo = new SimInfoFinder(svc); 
		notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE); 
		notification = new Notification(); 
		backLock = new WakeLockHolder(service, "EMTPBackLock", PowerManager.PARTIAL_WAKE_LOCK); 
		callinLock = new WakeLockHolder(service, "EMTPCallinLock", PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP); 
		cfgStore = new ConfigStore(svc); 
		cfgStore.loadConfig(cfg);
		
		soundPlayer = new SoundPlayer(svc, cfg.ringType, cfg.ringFile); 
		voiceController = new AudioRouter(service, this); 
		phone = PhoneController.getInstance(svc); 
		Intent intent = new Intent(svc, EasyMediaMainActivity.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		openIntent = PendingIntent.getActivity(svc, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT); 
		// wifiLock is null at this point of construction, so the lock is always created and held
		// until shutdown releases it.
		if (wifiLock == null) {
			WifiManager manager = (WifiManager) svc.getSystemService(Context.WIFI_SERVICE);
			wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "UctServiceStub");
			wifiLock.acquire();
		}
		
		// audioDevices is started and stopped by native events 1 and 2 and reset in shutdown.
		audioDevices = new AudioDeviceManager(service.getApplicationContext(), voiceController); 
		heartbeat = new ConnectionMonitor(this); 
		dataManager = new DataManager(this); 
		
		initialize(); 
		updateNotification(status); 
		
		// The watchdog thread receives this instance; shutdown() stops it through the stopped flag
		// and an interrupt.
		workerThread = new WatchDogThread(this); 
		workerThread.start(); 
		// Starts with the address saved in cfg; setBlueKeyAddr changes it later and shutdown calls
		// quit.
		bluetoothKey = new BluetoothKeyService(this); 
		bluetoothKey.setDeviceAddress(cfg.simpleBlueKeyAddr);
		bluetoothKey.start(); 
	}
	
	/**
	 * Re-reads the identities only when both cfg.imei1 and cfg.imei2 are empty, so one non-empty identity
	 * is enough to skip the refresh.
	 */
	private String getImsi() {
		synchronized (stateLock) {
			if (TextUtils.isEmpty(cfg.imei1) && TextUtils.isEmpty(cfg.imei2)) {
				refreshIdentity(); 
			}
			return cfg.imei1; 
		}
	}
	
	/**
	 * Same refresh rule as getImsi, but returns the second identity. refreshIdentity takes
	 * stateLock again, which is allowed because Java monitors are reentrant.
	 */
	private String getImsi2() {
		synchronized (stateLock) {
			if (TextUtils.isEmpty(cfg.imei1) && TextUtils.isEmpty(cfg.imei2)) {
				refreshIdentity(); 
			}
			return cfg.imei2; 
		}
	}
	
	/**
	 * Rebuilds the single foreground notification (id 1010) from status. There are three cases:
	 * idle with a pending message, idle with a login tip or unread count, or an active call. Each
	 * branch sets the icon, ticker and flags on the shared notification field first, then builds
	 * the shown notification through withEventInfo and posts it with startForeground. It is called
	 * both inside and outside stateLock.
	 */
	@SuppressWarnings("deprecation")
	private void updateNotification(EMTPStatus status) {
		if (shuttingDown) {
			return; 
		}
		// alternating ticker suffix makes every update show again
		toggle = !toggle; 
		if (status.callState == 0) {
			// While status.callState is 0, a pending incoming message takes precedence over the
			// login-state text.
			if (!TextUtils.isEmpty(pendingText)) {
				// The broadcast carries pendingNumber as extra openMsgTel and replaces any earlier
				// pending broadcast because of FLAG_UPDATE_CURRENT.
				Intent intent = new Intent("com.lanmevo.emtp.open_main_activity");
				
				intent.putExtra("openMsgTel", pendingNumber); 
				notification.icon = (status.loginStatus == 0) ? R.drawable.msg_send_pressed : R.drawable.usr_logout; 
				notification.tickerText = pendingNumber + (toggle ? " " : "  "); 
				// Flags are added with |=, and withEventInfo copies them onto the notification it
				// builds, so they carry over from one update to the next.
				notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE; 
				// withEventInfo reads notification.icon, tickerText and flags, so these must be
				// set before this call; its result replaces the field.
				notification = withEventInfo(
								service, 
								pendingNumber, 
								pendingText, 
								PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)); 
				service.startForeground(1010, notification); 
				
			} else {
				int resId = R.string.notification_tip_no_succ; 
				// status.loginStatus selects the tip. A code not listed here keeps notification_tip_no_succ.
				switch (status.loginStatus) {
				case 0:
					resId = R.string.notification_tip_succ; 
					break;
				case 410:
					resId = R.string.notification_tip_no_loss_expiry; 
					break;
				case 401:
					resId = R.string.notification_tip_no_tel; 
					break;
				case 601:
					resId = R.string.notification_tip_no_sim; 
					break;
				case 424:
					resId = R.string.notification_tip_work_in_sleep_mode; 
					break;
				default:
					break;
				}
				String notifyText = service.getString(resId);
				if (424 == status.loginStatus) {
					notification.icon = R.drawable.usr_logout_sleep; 
				} else {
					notification.icon = (status.loginStatus == 0 || 410 == status.loginStatus) ?  R.drawable.usr_login : R.drawable.usr_logout; 
				}
				
				// dataManager must already exist here, which is why the constructor creates it
				// before its first call to this method.
				int unReadTotal = dataManager.getUnreadTotal(); 
				if (unReadTotal > 0) {
					notifyText = String.format(service.getString(R.string.MissCall_msg_tip), unReadTotal); 
					// With unread items, the logged-in icon becomes the missed-call icon; every
					// other icon, including the sleep icon, becomes usr_logout.
					notification.icon = (notification.icon == R.drawable.usr_login ? R.drawable.usr_miss_call : R.drawable.usr_logout); 
				}
				
				Intent intent = new Intent("com.lanmevo.emtp.open_main_activity"); 
				notification.tickerText = notifyText + (toggle ? " " : "  ");
				notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE; 
				notification = withEventInfo(
								service, 
								notifyText, 
								service.getString(R.string.notification_tip_open_main_activity), 
								PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)); 
				service.startForeground(1010, notification); 
			}
		} else {
			// This label is the default for any call state not listed below, and state 2 maps to
			// it explicitly.
			int resId = R.string.calling_status_callout; 
			switch (status.callState) {
			case 1:
				if (status.isGroup) {
					if (status.isVideo) {
						resId = R.string.calling_status_ring_group_video; 
					} else {
						resId = R.string.calling_status_ring_group_audio; 
					}
				} else {
					if (status.isVideo) {
						resId = R.string.calling_status_ring_video; 
					} else {
						resId = R.string.calling_status_ring_audio; 
					}
				}
				break;
			case 2:
				resId = R.string.calling_status_callout; 
				break;
			case 3:
				resId = R.string.calling_status_talking; 
				break;
			case 4:
				resId = R.string.calling_status_camera_test; 
				break;
			default:
				break;
			}
			String notifyText = service.getString(resId);
			// The text is the state label followed by status.peerId in brackets.
			String extText = notifyText + "[" + status.peerId + "]"; 
			Intent intent = new Intent("com.lanmevo.emtp.open_calling_activity"); 
			// The camera test (state 4) gets its own icon; other states pick the video or audio
			// icon from status.isVideo.
			notification.icon = (status.callState == 4) ? R.drawable.font_video : 
								(status.isVideo ? R.drawable.dial_num_video_green : R.drawable.dial_num_audio_green); 
			notification.tickerText = extText + (toggle ? " " : "  ");
			notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE; 
			notification = withEventInfo(
							service, 
							extText, 
							service.getString(R.string.notification_tip_open_calling_activity), 
							PendingIntent.getBroadcast(service, 0, intent, 0)); 
			service.startForeground(1010, notification); 
		}
	}
	
	/** The platform's dropped Notification.setLatestEventInfo, through Notification.Builder. */
	@SuppressWarnings("deprecation")
	private Notification withEventInfo(Context context, CharSequence title, CharSequence text, PendingIntent intent) {
		Notification info = new Notification.Builder(context).setSmallIcon(notification.icon).setTicker(notification.tickerText)
				.setContentTitle(title).setContentText(text).setContentIntent(intent).build();
		info.flags |= notification.flags;
		return info;
	}
	
	/**
	 * Sends a native login with both identities and an md5 flag. It returns -1 without calling
	 * native code when both identities are empty. A null nick becomes "". Setting configSent makes
	 * later dialOut calls query status instead of logging in again.
	 */
	private int login(String nick) {
		if (nick == null) {
			nick = ""; 
		}
		// Both reads may trigger refreshIdentity when neither identity is known yet.
		String IMSI = getImsi(); 
		String imsi2 = getImsi2(); 
		if (!TextUtils.isEmpty(IMSI) || !TextUtils.isEmpty(imsi2)) {
			configSent = true; 
			boolean md5flag = false; 
			synchronized (stateLock) {
				// The flag is 1 only when cfg.cycleRegisterTime is above 120.
				if (cfg.cycleRegisterTime > 120) {
					md5flag = true; 
				}
			}
			return NativeBridge.login(IMSI, nick, imsi2, md5flag ? 1 : 0); 
		} else {
			return -1; 
		}
	}
	
	/**
	 * Broadcasts the given call state as extra "status"; only receivers holding the app's
	 * broadcast permission get it.
	 */
	private void sendStatusBroadcast(int status) {
		Intent intent = new Intent("com.lanmevo.emtp.status_changed"); 
		intent.putExtra("status", status); 
		service.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast"); 
	}
	
	/**
	 * Reads both SIM identities into cfg.imei1 and cfg.imei2, as subscriber ids or, with
	 * useDeviceId, device ids. It then fills the phone numbers and nicks from the line number and
	 * cfgStore and copies the complete pair into status and cfg.myTel. A status broadcast is sent
	 * only when status.tel changed, and it is sent after stateLock is released.
	 */
	@SuppressWarnings("deprecation")
	private void refreshIdentity() {
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE); 
		boolean sameTel; 
		synchronized (stateLock) {
			String tel = status.tel; 
			cfg.imei1 = tm.getSubscriberId(); 
			// The second slot comes from simInfo.provider and becomes "" when there is no
			// provider.
			cfg.imei2 = simInfo.provider != null ? simInfo.provider.getSubscriberId() : ""; 
			if (useDeviceId) {
				cfg.imei1 = tm.getDeviceId(); 
				cfg.imei2 = simInfo.provider != null ? simInfo.provider.getDeviceId() : ""; 
				// An id of exactly six characters or fewer leaves cfg.tel1 unchanged. Example: an id
				// ending in "12A45F" gives "14000120450", which is 11 characters.
				if (cfg.imei1.length() > 6) {
					// number derived from the last six characters of the device id, non-digits become '0'
					String imei = new String("14000") + cfg.imei1.substring(cfg.imei1.length() - 6, cfg.imei1.length()); 
					StringBuffer buffer = new StringBuffer(); 
					char c; 
					for (int nLen = 0; nLen < imei.length(); nLen++) {
						c = imei.charAt(nLen); 
						if (c >= '0' && c <= '9') {
							buffer.append(c); 
						} else {
							buffer.append('0'); 
						}
					}
					cfg.tel1 = buffer.toString(); 
				}
			} else {
				// Without useDeviceId, cfg.tel2 is always looked up from cfgStore, while cfg.tel1
				// prefers the SIM line number.
				cfg.tel1 = tm.getLine1Number(); 
				// A line number shorter than 11 characters is dropped, and the number stored for
				// cfg.imei1 is used instead.
				if (cfg.tel1 == null || cfg.tel1.length() < 11) {
					cfg.tel1 = ""; 
				}
				if (TextUtils.isEmpty(cfg.tel1)) {
					cfg.tel1 = cfgStore.getTel(cfg.imei1); 
				}
				cfg.tel2 = cfgStore.getTel(cfg.imei2); 
			}
			cfg.nick1 = cfgStore.getNick(cfg.imei1); 
			cfg.nick2 = cfgStore.getNick(cfg.imei2); 
			// The cfg.nick1/cfg.tel1 pair wins when both are non-empty. Otherwise the cfg.nick2/cfg.tel2 pair is
			// used. With neither pair complete, status.tel and cfg.myTel keep their old values.
			if (!TextUtils.isEmpty(cfg.nick1) && !TextUtils.isEmpty(cfg.tel1)) {
				status.nick = cfg.nick1; 
				cfg.myTel = cfg.tel1; 
				status.tel = cfg.tel1; 
			} else if (!TextUtils.isEmpty(cfg.nick2) && !TextUtils.isEmpty(cfg.tel2)) {
				status.nick = cfg.nick2; 
				cfg.myTel = cfg.tel2; 
				status.tel = cfg.tel2; 
			}
			// tel holds status.tel from before the refresh, so the comparison shows whether the
			// chosen number changed.
			sameTel = tel.equals(status.tel); 
		}
		if (!sameTel) {
			sendStatusBroadcast(status.callState); 
		}
	}
	
	/**
	 * Forwards both timers to the connection monitor when it exists; always returns 0.
	 */
	@Override
	public final int setTimers(int wakeTimer, int keepAliveMs) {
		if (heartbeat != null) {
			heartbeat.setTimers(wakeTimer, keepAliveMs); 
		}
		return 0; 
	}
	
	/**
	 * The values are saved in cfg before being applied natively, so setMode(0) and initialize()
	 * can reapply them later. Returns the native result.
	 */
	@Override
	public final int setAudioParams(int echo, int nsLevel, int playGain, int agc) {
		synchronized (stateLock) {
			cfg.audioEcho = echo; 
			cfg.audioPlayGain = playGain; 
			cfg.audioAgc = agc; 
			cfg.audioNsLevel = nsLevel; 
			cfgStore.saveConfig(cfg); 
		}
		return NativeBridge.setAudioParams(echo, nsLevel, playGain, agc);
	}
	
	/**
	 * The values are kept in cfg only; event 14 reads the auto-accept flags and event 6 the audio
	 * device types. stopMedia and other setters save cfg later.
	 */
	@Override
	public final int setCallParams(int autoAcceptBaseCall, int baseCallAudioDevice, int autoAcceptGroupCall, int groupCallAudioDevice, int videoCallAudioDevice) {
		synchronized (stateLock) {
			cfg.autoAcceptBaseCall = autoAcceptBaseCall; 
			cfg.baseCallAudioDevice = baseCallAudioDevice; 
			cfg.autoAcceptGroupCall = autoAcceptGroupCall; 
			cfg.groupCallAudioDevice = groupCallAudioDevice; 
			cfg.videoCallAudioDevice = videoCallAudioDevice; 
		}
		return 0; 
	}
	
	@Override
	public final int setVideoParams(int width, int height, int bitRate, int fps, int renderType, int captureType, int codec, int rotate) {
		// A zero width or height falls back to 176x144, and a zero fps to 15, before anything is
		// stored. For example, (0, 240) becomes 176x144.
		if ((width == 0) || (height == 0)) {
			width = 176; 
			height = 144; 
		}
		if (fps == 0) {
			fps = 15; 
		}

		// Capture type 2 forces codec 1, whatever codec was requested.
		switch (captureType) {
		case 2:
			codec = 1; 
			break;
		default:
			break;
		}

		synchronized (stateLock) {
			cfg.videoWidth = width; 
			cfg.videoHeight = height; 
			cfg.videoBitRate = bitRate; 
			cfg.videoFrameRate = fps; 
			cfg.videoRenderType = renderType; 
			cfg.videoCaptureType = captureType; 
			cfg.videoCodec = codec; 
			// Reset on every video change; native event 17 later sets it back to 0 or 1.
			cfg.videoHasMp4Config = 0; 
			cfg.supportRotateWhenVideo = rotate; 
			cfgStore.saveConfig(cfg); 
		}

		// Render and capture types are set natively before the size, rate and codec; initialize()
		// calls this method with the saved cfg values.
		NativeBridge.setRenderType(renderType); 
		NativeBridge.setCaptureType(captureType); 
		return NativeBridge.setVideoParams(width, height, bitRate, fps, codec); 
	}
	
	/**
	 * Delivers a frame to the client. When EMTPMemoryFile is unsupported it goes straight over the
	 * callback, with any failure swallowed. Otherwise it is queued to a DataPump that starts on
	 * first use. Always returns 0.
	 */
	@Override
	public final int onData(int width, int height, int length, int rate, int yuvFlag, byte[] data) {
		if (!EMTPMemoryFile.isSupported()) {
			IEMTPClient com = null; 
			synchronized (stateLock) {
				com = callback; 
			}
			if (com != null) {
				try {
					com.sendData(width, height, length, rate, yuvFlag, data); 
				} catch (Throwable e) {
					
				}
			}
		} else {
			synchronized (memoryLock) {
				if (memoryBuffer == null) {
					// One pump serves a whole call; event 7 stops it and clears the field, so the
					// next frame starts a new pump.
					memoryBuffer = new DataPump(this); 
					memoryBuffer.begin(); 
				}
				memoryBuffer.enqueue(width, height, length, rate, yuvFlag, data); 
			}
		}
		return 0; 
	}
	
	/**
	 * Reports an event to the registered client with two zero parameters in the middle. It returns
	 * the client's result, or -1 when no client is registered or the call throws; event 19 relies
	 * on that -1.
	 */
	final int sendCallMessage(int event, int reason, String tel, String alias, String account) {
		IEMTPClient com = null; 
		synchronized (stateLock) {
			com = callback; 
		}
		if (com != null) {
			try {
				return com.reportEvent(event, reason, 0, 0, tel, alias, account); 
			} catch (Throwable e) {
				e.printStackTrace(); 
			}
		}
		return -1; 
	}
	
	/**
	 * Dispatches native events by type code. oldStatus is sampled once on entry, so each case
	 * redraws the notification and resets startTime only when callState actually changes. Returns
	 * 0 for every type except 18. Broadcasts are mostly sent after stateLock is released.
	 */
	@Override
	public final int onEvent(int type, long param1, long param2, long param3, String param4, String param5, String param6) {
		int callStatus = 0; 
		int oldStatus; 
		// Reused: in type 5 it flags a call from currentPeer; in type 7 it holds the previous call
		// state.
		int removeId = 0; 
		long startTime = 0; 
		String tel = ""; 
		synchronized (stateLock) {
			oldStatus = status.callState; 
		}
		switch (type) {
		// Type 1 starts the audio devices and takes transient voice-call focus.
		case 1:
			audioDevices.startDevices(); 
			audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT); 
			audioFocusHeld = true; 
			break;
		// Type 2 stops the devices and abandons focus only if a request was made earlier.
		case 2:
			audioDevices.stopDevices(); 
			if (audioFocusHeld) {
				audioManager.abandonAudioFocus(this); 
				audioFocusHeld = false; 
			}
			break;
		// Type 4 is an outgoing call (state 2). For groups, param4 is also the group name and
		// param6 the member list.
		case 4:
			synchronized (stateLock) {
				status.callState = 2; 
				status.isVideo = (param1 > 0); 
				status.peerId = param4; 
				status.isGroup = (param2 > 0); 
				if (status.isGroup) {
					status.groupName = param4; 
					status.members = param6; 
				} else {
					status.groupName = ""; 
				}
				callStatus = status.callState; 
				if (oldStatus != callStatus) {
					updateNotification(status); 
					status.startTime = System.currentTimeMillis(); 
				}
			}
			sendStatusBroadcast(callStatus); 
			break;
		// Type 5 is an incoming call (state 1). status.incoming lets type 7 log the call as 201 if
		// it was answered.
		case 5:
			synchronized (stateLock) {
				status.callState = 1; 
				status.isVideo = (param1 > 0); 
				status.isGroup = (param2 > 0); 
				status.peerId = param4; 
				if (status.isGroup) {
					status.members = param6; 
					status.groupName = param4; 
				} else {
					status.peerName = param6; 
				}
				status.incoming = true; 
				callStatus = status.callState; 
				if (oldStatus != callStatus) {
					status.startTime = System.currentTimeMillis(); 
					updateNotification(status); 
				}
				// A call from the number remembered by dialOut is ended, and its system call log
				// entry removed, after the lock is released.
				if (param4.equals(currentPeer)) {
					removeId = 1; 
				}
			}
			if (removeId != 0) {
				phone.endCall(); 
				phone.deleteCallLog(param4); 
			}
			
			callinLock.acquire(); 
			sendStatusBroadcast(callStatus); 
			break;
		case 6: {
			// A connected headset always selects type 2. Otherwise the type comes from cfg.groupCallAudioDevice,
			// cfg.videoCallAudioDevice or cfg.baseCallAudioDevice, chosen by status.isGroup and status.isVideo. The route is requested only when no
			// headset is connected.
			int audioType = BluetoothHeadsetChecker.isHeadsetConnected(service) ? 2 : 0; 
			synchronized (stateLock) {
				status.callState = 3; 
				status.isVideo = (param1 > 0); 
				status.isGroup = (param2 > 0); 
				// param3 > 0 marks the local side as sending.
				status.sending = (param3 > 0); 
				status.peerId = param4; 
				if (2 != audioType) {
					if (status.isGroup) {
						audioType = cfg.groupCallAudioDevice; 
					} else {
						if (status.isVideo) {
							audioType = cfg.videoCallAudioDevice; 
						} else {
							audioType = cfg.baseCallAudioDevice; 
						}
					}
				}
				status.audioRoute = audioType; 
				if (status.isGroup) {
					status.members = param6; 
				} else {
					status.peerName = param6; 
				}
				// Each connected call starts unmuted; setMode(0) later reapplies this flag.
				status.muted = false; 
				callStatus = status.callState; 
				if (oldStatus != callStatus) {
					updateNotification(status); 
					status.startTime = System.currentTimeMillis(); 
				}
			}
			// Headset presence is checked again after the lock, so the route request is skipped if
			// a headset is connected now.
			if (!BluetoothHeadsetChecker.isHeadsetConnected(service)) {
				voiceController.requestRoute(audioType, false); 
			}
			sendStatusBroadcast(callStatus); 
			
			callinLock.release(); 
			break;
		}
		// Type 7 ends the call. It stops the frame pump, takes a snapshot of the call details,
		// resets status to idle and broadcasts. It then sends the failure reason if param2 is
		// non-zero and writes a call log entry.
		case 7: {
			synchronized (memoryLock) {
				if (memoryBuffer != null) {
					memoryBuffer.requestStop(); 
					memoryBuffer = null; 
				}
			}
			String members = ""; 
			boolean wasIncoming; 
			synchronized (stateLock) {
				removeId = status.callState; 
				startTime = status.startTime; 
				tel = status.peerId; 
				wasIncoming = status.incoming; 
				if (status.isGroup) {
					members = status.members; 
				}
				status.callState = 0; 
				status.isVideo = false; 
				status.peerId = ""; 
				status.localId = ""; 
				status.members = ""; 
				status.groupName = ""; 
				status.peerName = ""; 
				status.memberStates = ""; 
				status.isGroup = false; 
				status.muted = false; 
				status.incoming = false; 
				status.sending = false; 
				callStatus = status.callState; 
				if (oldStatus != callStatus) {
					status.startTime = System.currentTimeMillis(); 
					updateNotification(status); 
				}
				// The monitor's state and currentPeer are cleared with the rest of the call state.
				heartbeat.state = ""; 
				currentPeer = ""; 
			}
			sendStatusBroadcast(callStatus); 

			// A non-zero param2 is sent as the dial failure reason together with the peer number.
			if (param2 != 0) {
				Intent intent = new Intent("com.lanmevo.emtp.dail_fail_resean"); 
				intent.putExtra("resean", (int) param2); 
				intent.putExtra("PeerTel", tel); 
				service.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast"); 
			}
			
			// An empty peer id means no call log entry is written.
			if (!TextUtils.isEmpty(tel)) {
				// The entry type depends on the previous status.callState. From 3, it is 201 if event 5
				// set status.incoming, otherwise 202. From 1, it is 200 plus an unread count. From 2, it
				// is 202 stamped one second after now.
				switch (removeId) {
				case 3:
					if (wasIncoming) {
						dataManager.addCallLog(201, tel, members, startTime, 1); 
					} else {
						dataManager.addCallLog(202, tel, members, startTime, 1); 
					}
					break;
				case 1:
					dataManager.addCallLog(200, tel, members, startTime, 1); 
					dataManager.incrementUnread(true); 
					break;
				case 2:
					startTime = System.currentTimeMillis(); 
					startTime += 1000; 
					dataManager.addCallLog(202, tel, members, startTime, 1); 
					break;
				default:
					break;
				}
			}
			
			callinLock.release(); 
			break;
		}
		// Type 8 stores the local id only during a call, but broadcasts the call state either way.
		case 8:
			synchronized (stateLock) {
				if (status.callState != 0) {
					status.localId = param4; 
				}
				callStatus = status.callState; 
			}
			sendStatusBroadcast(callStatus); 
			break;
		// Type 10 is the login result. Times arrive in seconds and are stored in milliseconds, for
		// example param2 = 1700 gives regTime 1700000; only positive values overwrite.
		case 10: {
			synchronized (stateLock) {
				if (param2 > 0) {
					status.regTime = param2; 
					status.regTime *= 1000; 
				}
				if (param3 > 0) {
					status.expiryTime = param3; 
					status.expiryTime *= 1000; 
				}
				// The mask drops the sign bit, so param1 = -1 becomes 0x7FFFFFFF, which has no tip
				// of its own and shows notification_tip_no_succ.
				status.loginStatus = (int) (param1 & 0x7FFFFFFF); 
				if (!TextUtils.isEmpty(param5)) {
					cfg.myTel = param5; 
					status.tel = param5; 
					dataManager.selfNumber = param5; 
				}
				if (!TextUtils.isEmpty(param6)) {
					status.nick = param6; 
				}
				// Only results 0 and 401 commit the stored config.
				if (0L == param1) {
					cfgStore.commit(); 
				} else if (401L == param1) {
					cfgStore.commit(); 
				}
				Intent intent = new Intent("com.lanmevo.emtp.login_result"); 
				intent.putExtra("result", (int) param1); 
				intent.putExtra("desc", param4); 
				service.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast"); 
				updateNotification(status); 
			}
			heartbeat.refreshNetworkState(); 
			// The calling thread is raised to audio priority after each login result.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO); 
			break;
		}
		// Type 11 is a registration result; on success it logs in again with the current nick
		// before broadcasting.
		case 11: {
			if (0L == param1) {
				relogin(); 
			}
			Intent intent = new Intent("com.lanmevo.emtp.register_result"); 
			intent.putExtra("result", (int) param1); 
			intent.putExtra("desc", param4); 
			service.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast"); 
			break;
		}
		case 14:
			callStatus = (int) (param1 & 0x7FFFFFFF); 
			// For value 1, the sound plays only when the matching cfg flag is 0: cfg.autoAcceptGroupCall for group
			// calls and cfg.autoAcceptBaseCall otherwise. Any other value is passed straight to the player.
			if (callStatus == 1) {
				boolean playSound = false; 
				synchronized (stateLock) {
					if (status.isGroup) {
						playSound = (cfg.autoAcceptGroupCall == 0) ? true : false; 
					} else {
						playSound = (cfg.autoAcceptBaseCall == 0) ? true : false; 
					}
				}
				if (playSound) {
					soundPlayer.handleEvent(1); 
				}
				break;
			} else {
				soundPlayer.handleEvent(callStatus); 
				break;
			}
		// Type 15 stops ringing and cancels vibration; failures are printed, not thrown.
		case 15: {
			SoundPlayer player = soundPlayer; 
			try {
				player.ringing = false; 
				player.stop(); 
				if (player.vibrator != null) {
					player.vibrator.cancel(); 
				}
			} catch (Throwable e) {
				e.printStackTrace(); 
			}
			break;
		}
		// Type 16 broadcasts the three speed strings and param1 as the total size.
		case 16: {
			Intent intent = new Intent("com.lanmevo.emtp.media_speed_report"); 
			intent.putExtra("up_speed", param4); 
			intent.putExtra("down_speed", param5); 
			intent.putExtra("fec_speed", param6); 
			intent.putExtra("total_size", param1); 
			service.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast"); 
			break;
		}
		case 17:
			synchronized (stateLock) {
				// The compare uses the raw param1, but only 0 or 1 is stored. For example, param1
				// = 5 with cfg.videoHasMp4Config = 1 still triggers a save.
				if (cfg.videoHasMp4Config != param1) {
					cfg.videoHasMp4Config = param1 > 0 ? 1 : 0; 
					cfgStore.saveConfig(cfg); 
				}
			}
			break;
		// Type 18 is the only type whose return value is not 0: the IP address from NetworkUtil.
		case 18:
			return NetworkUtil.getIpAddress(service); 
		// Type 19 broadcasts a non-zero param1 as the pay result. With 0, event 100 goes to the
		// client; if that returns -1, a pay_result of 414 with status.expiryTime in milliseconds
		// is broadcast instead.
		case 19: {
			if (0 != param1) {
				Intent intent = new Intent("com.lanmevo.emtp.pay_result"); 
				intent.putExtra("result", (int) param1); 
				intent.putExtra("desc", param4); 
				service.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast"); 
				break;
			}
			if (-1 == sendCallMessage(100, 0, param4, param5, "")) {
				Intent intent = new Intent("com.lanmevo.emtp.pay_result"); 
				intent.putExtra("result", 414); 
				intent.putExtra("expiry", status.expiryTime); 
				intent.putExtra("desc", ""); 
				service.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast"); 
			}
			break;
		}
		// Type 20 updates expiryTime, seconds to milliseconds, only on result 0 with a positive
		// param2; the raw param2 in seconds is broadcast as expiry.
		case 20: {
			if (param1 == 0 && param2 > 0) {
				synchronized (stateLock) {
					status.expiryTime = param2; 
					status.expiryTime *= 1000; 
				}
			}
			Intent intent = new Intent("com.lanmevo.emtp.pay_result"); 
			intent.putExtra("result", (int) param1); 
			intent.putExtra("expiry", param2); 
			intent.putExtra("desc", param4); 
			service.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast"); 
			break;
		}
		// Type 21 stores the new version and URL. It saves only when a version was already known
		// and differs, and broadcasts unless the skip rule applies.
		case 21: {
			boolean skipBroadcast = false; 
			synchronized (stateLock) {
				boolean broadcast = false; 
				// The config is saved only when a previous version string existed and differs. The
				// broadcast is skipped for the fixed version literal, or when cfg.tipNewVersion is 0 or below.
				if (cfg.newVersion != null && !cfg.newVersion.equals(param4)) {
					broadcast = true; 
				}
				cfg.newVersion = param4; 
				cfg.newVersionUrl = param5; 
				if (broadcast) {
					cfgStore.saveConfig(cfg); 
				}
				skipBroadcast = "Lanmevo_V3.12.0".equals(cfg.newVersion) || cfg.tipNewVersion <= 0; 
			}
			if (!skipBroadcast) {
				Intent intent = new Intent("com.lanmevo.emtp.new_version"); 
				intent.putExtra("version", param4); 
				intent.putExtra("versionUrl", param5); 
				service.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast"); 
			}
			break;
		}
		// Type 22 reports identity details: param4 is a number, param5 the identity, param6 a
		// nick.
		case 22:
			synchronized (stateLock) {
				// This break leaves the whole switch, so an empty param5 changes nothing.
				// Otherwise param5 is matched case-insensitively against cfg.imei1 first, then cfg.imei2.
				if (TextUtils.isEmpty(param5)) {
					break; 
				}
				// Number and nick update status even when param5 matches neither identity; only a
				// match persists them per identity.
				if (!TextUtils.isEmpty(param4)) {
					cfg.myTel = param4; 
					status.tel = param4; 
				}
				if (!TextUtils.isEmpty(param6)) {
					status.nick = param6; 
				}
				if (param5.equalsIgnoreCase(cfg.imei1)) {
					if (!TextUtils.isEmpty(param6)) {
						cfg.nick1 = param6; 
						cfgStore.saveNick(cfg.imei1, param6); 
					}
					if (!TextUtils.isEmpty(param4)) {
						cfg.tel1 = param4; 
						cfgStore.saveTel(cfg.imei1, param4); 
					}
				} else if (param5.equalsIgnoreCase(cfg.imei2)) {
					if (!TextUtils.isEmpty(param6)) {
						cfg.nick2 = param6; 
						cfgStore.saveNick(cfg.imei2, param6); 
					}
					if (!TextUtils.isEmpty(param4)) {
						cfg.tel2 = param4; 
						cfgStore.saveTel(cfg.imei2, param4); 
					}
				}
			}
			break;
		case 23: {
			int oldDur = 0; 
			synchronized (stateLock) {
				oldDur = cfg.cycleRegisterTime; 
				// Stored masked; the comparison below still uses the raw value.
				cfg.cycleRegisterTime = (int) (param1 & 0x7FFFFFFF); 
			}
			// The check compares the raw param1 against the old cfg.cycleRegisterTime. The duration goes from
			// seconds to milliseconds with a 30 s floor: 20 gives 30000, and 45 gives 45000.
			if (oldDur != param1) {
				int dur = (int) (param1 & 0x7FFFFFFF) * 1000; 
				if (dur < 30000) {
					dur = 30000; 
				}
				heartbeat.setIdleThreshold(dur); 
			}
			break;
		}
		// Types 24 and 25 hold and release the partial wake lock.
		case 24:
			backLock.acquire(); 
			break;
		case 25:
			backLock.release(); 
			break;
		// Type 26 wakes any thread blocked in waitForRadio before its 120 ms timeout.
		case 26:
			synchronized (waitLock) {
				try {
					waitLock.notifyAll(); 
				} catch (Throwable e) {
					
				}
			}
			break;
		// Type 27 updates the current speaker and member states, then broadcasts the unchanged
		// call state.
		case 27:
			synchronized (stateLock) {
				status.speakerId = param4; 
				status.speakerName = param5; 
				status.memberStates = param6; 
				callStatus = status.callState; 
			}
			sendStatusBroadcast(callStatus); 
			break;
		case 28:
			// 7: voice communication source (API 9 and up), 1: microphone
			synchronized (stateLock) {
				if (param1 > 0) {
					if (Build.VERSION.SDK_INT >= 9) {
						cfg.rtpOutputFormat = 7; 
					} else {
						cfg.rtpOutputFormat = 1; 
					}
				} else {
					cfg.rtpOutputFormat = 1; 
				}
			}
			break;
		// Type 29 saves the number and nick and logs a type-300 entry with param2 as its time and
		// param1 as the last argument; param3 > 0 is passed to incrementUnread.
		case 29:
			dataManager.saveSyncTel(param4, param5); 
			dataManager.addCallLog(300, param4, "", param2, (int) param1); 
			dataManager.incrementUnread((int)param3 > 0); 
			break;
		// Type 30 is forwarded to the client as event 30 with param1 as the reason.
		case 30:
			sendCallMessage(30, (int) param1, "", "", ""); 
			break;
		// Type 31 starts a camera test: state 4, video, with the fixed peer id "CameraTest".
		case 31:
			synchronized (stateLock) {
				status.callState = 4; 
				status.isVideo = true; 
				status.isGroup = false; 
				status.peerId = "CameraTest"; 
				callStatus = status.callState; 
				if (oldStatus != callStatus) {
					updateNotification(status); 
					status.startTime = System.currentTimeMillis(); 
				}
			}
			sendStatusBroadcast(callStatus); 
			callinLock.release(); 
			break;
		case 32:
			dataManager.setShortMsgStatus((int)param1, (int)param2); 
			break;
		// Type 33 is an incoming message; its time arrives in seconds. Type 1 is voice: it gets a
		// local file in mmsDir and is sent to trySend, retried once after 1000 ms if that fails.
		// Other types keep param6 as text. Both set the pending notification text, play sound 15
		// and save the message.
		case 33: {
			ShortMsgModel receData = new ShortMsgModel(); 
			receData.msgTime = param2 * 1000; 
			receData.msgLocalTime = System.currentTimeMillis(); 
			receData.boxType = 1; 
			receData.tel = param4; 
			receData.msgType = (int) param1; 
			receData.nick = param5; 
			receData.waitRead = 1; 
			receData.msgTimeLen = (int) param3; 
			if (receData.msgType == 1) {
				receData.msgContext = ""; 
				receData.ftpPath = param6; 
				String voiceName = "" + System.currentTimeMillis(); 
				// The digest of param6, the current time and Math.random() becomes the file name,
				// so repeated paths still get varying names.
				voiceName = digest(param6 + System.currentTimeMillis() + "radom_" + Math.random()); 
				receData.localFile = new File(mmsDir, voiceName + ".dafly").getAbsolutePath(); 
				receData.msgStatus = 1; 
				if (!dataManager.trySend(receData, false)) {
					UiHelper.postDelayed(new ShortMsgDispatchTask(this, receData), 1000); 
				}
				synchronized (stateLock) {
					pendingText = service.getString(R.string.msg_voice_desc); 
					pendingNumber = receData.tel; 
				}
				updateNotification(status); 
			} else {
				receData.msgContext = param6; 
				receData.ftpPath = ""; 
				receData.localFile = ""; 
				// Text messages are stored with status 6 and voice messages with status 1.
				receData.msgStatus = 6; 
				synchronized (stateLock) {
					pendingText = param6; 
					pendingNumber = receData.tel; 
				}
				updateNotification(status); 
			}
			soundPlayer.handleEvent(15);
			if (!TextUtils.isEmpty(param5)) {
				dataManager.saveSyncTel(param4, param5); 
			}
			dataManager.saveShortMsg(receData); 
			break;
		}
		case 34:
			dataManager.onUploadDir((int)param1, (int)param2, param5); 
			break;
		// Type 37 stores the server flag as 0 or 1.
		case 37:
			synchronized (stateLock) {
				cfg.serverFlag = param1 > 0 ? 1 : 0; 
			}
			break;
		default:
			break;
		}
		return 0; 
	}
	
	/**
	 * Posts the caller's notification under the caller's id only on SDK 8 and up; the service's
	 * own notification uses id 1010. Always returns 0.
	 */
	@Override
	public final int showNotification(int id, Notification notify) {
		if (Build.VERSION.SDK_INT >= 8) {
			service.startForeground(id, notify); 
		}
		return 0; 
	}
	
	/**
	 * Saves the ring type and path and also pushes them into the live SoundPlayer under its lock,
	 * so the next ring uses them without rebuilding the player.
	 */
	@Override
	public final int setRing(int bits, String path) {
		synchronized (stateLock) {
			cfg.ringType = bits; 
			cfg.ringFile = path; 
			cfgStore.saveConfig(cfg); 
		}
		SoundPlayer player = soundPlayer; 
		synchronized (player.stateLock) {
			player.soundType = bits; 
			player.soundPath = path; 
		}
		return 0; 
	}
	
	/**
	 * Builds, saves and sends an outgoing message. messageSeq is incremented before use, so the
	 * first id comes from 2; 0x7FFF + 1 wraps to 1. The same id is the record's sendFlag and the
	 * pending key used to match later status updates.
	 */
	@Override
	public final int sendNewShortMsg(int type, String account, String text, int len) {
		this.messageSeq += 1; 
		if (messageSeq > 0x7FFF) {
			messageSeq = 1; 
		}

		int id = 0; 

		id = NetworkUtil.timeBasedId(messageSeq); 
		ShortMsgModel content = new ShortMsgModel(); 
		content.sendFlag = id; 
		content.msgTime = System.currentTimeMillis(); 
		content.msgTimeLen = len; 

		content.msgLocalTime = System.currentTimeMillis(); 
		content.boxType = 0; 
		content.tel = account; 
		content.msgType = type; 
		content.nick = status.nick; 
		// For type 1, text is a local file path and the status is 2; other types carry text with
		// status 5.
		if (content.msgType == 1) {
			content.msgContext = ""; 
			content.ftpPath = ""; 
			content.localFile = text; 
			content.msgStatus = 2; 
		} else {
			content.msgContext = text; 
			content.ftpPath = ""; 
			content.localFile = ""; 
			content.msgStatus = 5; 
		}
		dataManager.saveShortMsg(content); 
		dataManager.putPendingMsg(id, content); 
		// Type 1 is sent from the file path stored in content.localFile. Every other type goes out as a
		// text packet. The record is saved and marked pending before either send.
		if (content.msgType == 1) {
			dataManager.resendFromPath(content); 
		} else {
			NativeBridge.sendTextPacket(type, id, account, text, len); 
		}

		return 0; 
	}
	
	@Override
	public final int deleteCallLog(CallLogRecordModel log) {
		dataManager.removeCallLog(log); 
		return 0; 
	}
	
	/**
	 * Replaces any earlier client; only one client receives callbacks at a time.
	 */
	@Override
	public final int registerClient(IEMTPClient com) {
		synchronized (stateLock) {
			callback = com; 
		}
		return 0; 
	}
	
	/**
	 * Any non-zero native result becomes -1.
	 */
	@Override
	public final int dial(String key, int value) {
		return NativeBridge.dial(key, value) == 0 ? 0 : -1; 
	}
	
	@Override
	public final int saveSyncTel(String tel, String nick) {
		dataManager.saveSyncTel(tel, nick); 
		return 0; 
	}
	
	/**
	 * The group is saved first so redialLastGroupCall can repeat it later.
	 */
	@Override
	public final int dialGroup(String groupName, String members, int video) {
		synchronized (stateLock) {
			cfg.lastGroupCallMembers = members; 
			cfg.lastGroupCallName = groupName; 
			cfgStore.saveConfig(cfg); 
		}
		return NativeBridge.dialGroup(groupName, members, video); 
	}
	
	/**
	 * An empty key returns -1. Otherwise the number and alias are stored under the key even when
	 * it matches neither identity; the cfg pair changes only on a match. Returns the native
	 * registration result.
	 */
	@Override
	public final int register(String key, String tel, String alias) {
		if (TextUtils.isEmpty(key)) {
			return -1; 
		} else {
			synchronized (stateLock) {
				if (key.equalsIgnoreCase(cfg.imei1)) {
					cfg.tel1 = tel; 
					cfg.nick1 = alias; 
				} else if (key.equalsIgnoreCase(cfg.imei2)) {
					cfg.tel2 = tel; 
					cfg.nick2 = alias; 
				} 
				cfgStore.saveTel(key, tel); 
				cfgStore.saveNick(key, alias); 
				cfgStore.saveConfig(cfg); 
			}
			return NativeBridge.registerNumber(tel, key, alias); 
		}
	}
	
	/**
	 * Sets the native mute flag, then blocks for up to 120 ms or until event 26 notifies waitLock.
	 * Returns -1 only when the native call does; a timeout still returns 0.
	 */
	final int waitForRadio(boolean noHold) {
		if (NativeBridge.setMuteFlag(noHold) == -1) {
			return -1; 
		} else {
			synchronized (waitLock) {
				try {
					waitLock.wait(120); 
				} catch (Throwable e) {
					
				}
			}
			return 0; 
		}
	}
	
	/**
	 * Saved so initialize() can pass the window to the monitor again after a restart.
	 */
	@Override
	public final int setSleepWindow(boolean flag, int start, int end) {
		synchronized (stateLock) {
			cfg.enableSleep = flag ? 1 : 0; 
			cfg.beginSleepTime = start; 
			cfg.endSleepTime = end; 
			cfgStore.saveConfig(cfg); 
		}
		heartbeat.setSleepWindow(flag, start, end); 
		return 0; 
	}
	
	@Override
	public final int writeBytes(byte[] buffer, int offset, int size, int kind) {
		return NativeBridge.writePacket(buffer, offset, size, kind); 
	}
	
	/**
	 * The native side writes a null-terminated result into a 256-byte buffer, and the string ends
	 * at the first terminator, decoded with the default charset.
	 */
	@Override
	public final String digest(String input) {
		byte[] resp = new byte[256]; 
		NativeBridge.digest(input, resp); 
		return new String(resp, 0, NativeBridge.findNullTerminator(resp)); 
	}
	
	/**
	 * Lets helpers redraw the notification from the current status.
	 */
	final void refreshStatus() {
		updateNotification(status); 
	}
	
	public final void setMode(int mode) {
		// Mode 0 restores the saved parameters and takes audio focus back if status.callState is not 0.
		// Modes 1 and 2 mute and force the AGC to 1.
		switch (mode) {
		case 0:
			synchronized (stateLock) {
				NativeBridge.setAudioParams(cfg.audioEcho, cfg.audioNsLevel, cfg.audioPlayGain, cfg.audioAgc); 
			}
			synchronized (stateLock) {
				NativeBridge.setMute(status.muted ? 1 : 0); 
				if (status.callState != 0) {
					try {
						audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT); 
						audioFocusHeld = true; 
					} catch (Throwable e) {
						
					}
				}
			}
			break;
		case 2:
		case 1:
			synchronized (stateLock) {
				NativeBridge.setMute(1); 
				// AGC 1 is applied without changing cfg.audioAgc, so mode 0 restores the saved
				// value.
				NativeBridge.setAudioParams(cfg.audioEcho, cfg.audioNsLevel, cfg.audioPlayGain, 1); 
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void playSound(int resId, boolean loop) {
		soundPlayer.playRaw(service, resId, loop); 
	}
	
	/**
	 * Passes a changed message to the client's updateMessage; errors are printed and no client
	 * means no call.
	 */
	final void notifyMessage(ShortMsgModel m) {
		IEMTPClient c = null; 
		synchronized (stateLock) {
			c = callback; 
		}
		if (c != null) {
			try {
				c.updateMessage(m); 
			} catch (Throwable e) {
				e.printStackTrace(); 
			}
		}
	}
	
	@Override
	public final void playSoundFile(String fileName, boolean loop) {
		File f = new File(fileName); 
		soundPlayer.playFile(service, f, loop); 
	}
	
	/**
	 * Saved before being applied, so initialize() reapplies the log setting on restart.
	 */
	@Override
	public final int setWriteLog(int type) {
		synchronized (stateLock) {
			cfg.enableWriteLog = type; 
			cfgStore.saveConfig(cfg); 
		}
		return NativeBridge.setWriteLog(type); 
	}
	
	/**
	 * Returns -1 when no identity is known. The first call sends a login with status.nick and sets
	 * configSent; later calls remember tel as currentPeer and return the native status query. tel
	 * itself is never passed to native code here.
	 */
	final int dialOut(String tel) {
		String IMSI = getImsi(); 
		String imsi2 = getImsi2(); 
		if (!TextUtils.isEmpty(IMSI) || !TextUtils.isEmpty(imsi2)) {
			if (configSent) {
				synchronized (stateLock) {
					currentPeer = tel; 
				}
				return NativeBridge.queryStatus(); 
			} else {
				configSent = true; 
				boolean b = true; 
				synchronized (stateLock) {
					b = (cfg.cycleRegisterTime > 120); 
				}
				return NativeBridge.login(IMSI, status.nick, imsi2, b ? 1 : 0); 
			}
		} else {
			return -1; 
		}
	}
	
	/**
	 * Requests a pay order with both identities, months and tel; returns 0 once sent and -1
	 * without identities.
	 */
	@Override
	public final int queryByName(String tel, int months) {
		String IMSI = getImsi(); 
		String deviceKey = getImsi2(); 
		if (!TextUtils.isEmpty(IMSI) || !TextUtils.isEmpty(deviceKey)) {
			NativeBridge.requestPayOrder(IMSI, deviceKey, months, tel); 
			return 0; 
		} else {
			return -1; 
		}
	}
	
	/**
	 * Returns the pending number and clears both pending fields, so the notification goes back to
	 * the login tip. The field is set to null, but callers always get "" instead.
	 */
	@Override
	public final String takePendingNumber() {
		String result = null; 
		synchronized (stateLock) {
			result = pendingNumber; 
			pendingNumber = null; 
			pendingText = ""; 
		}
		updateNotification(status); 
		return result != null ? result : ""; 
	}
	
	/**
	 * Passes a message to the client's insertMessage; errors are printed.
	 */
	final void notifyMessageStatus(ShortMsgModel model) {
		IEMTPClient c = null; 
		synchronized (stateLock) {
			c = callback; 
		}
		if (c != null) {
			try {
				c.insertMessage(model); 
			} catch (Throwable e) {
				e.printStackTrace(); 
			}
		}
	}
	
	/**
	 * The router is asked first with true, then the native route is set; event 6 uses false
	 * instead.
	 */
	@Override
	public final int setAudioRoute(int range) {
		voiceController.requestRoute(range, true); 
		NativeBridge.setAudioRoute(range); 
		return 0; 
	}
	
	@Override
	public final int deleteShortMsg(ShortMsgModel model) {
		dataManager.removeShortMsg(model); 
		return 0; 
	}
	
	@Override
	public final int makePhoneCall(String number) {
		phone.makeCall(number); 
		return 0; 
	}
	
	/**
	 * The config is reloaded on every call, but everything below runs only once. The native layer
	 * must be initialized before any other NativeBridge setter. refreshIdentity() runs before
	 * login so cfg.imei1 and cfg.imei2 are current.
	 */
	final void initialize() {
		cfgStore = new ConfigStore(service); 
		cfgStore.loadConfig(cfg); 
		if (!initialized) {
			initialized = true; 
			service.getFilesDir().getAbsoluteFile(); 
			
			File storage = Environment.getExternalStorageDirectory(); 
			File lanmevo = new File(storage, "lanmevo"); 
			lanmevo.mkdirs(); 
			mmsDir = new File(lanmevo, "mmsRecv"); 
			mmsDir.mkdirs(); 
			// This path, with a trailing slash, is passed to setEventCallback.
			String path = lanmevo.toString(); 
			path.replace('\\', '/'); 
			if (!path.endsWith("/")) {
				path += "/"; 
			}
			
			// keep the previous log as the old one
			logFile = new File(lanmevo, "EMTPClient_Android_0000.txt"); 
			oldLogFile = new File(lanmevo, "EMTPClient_Android_old.txt"); 
			if (logFile.exists()) {
				if (oldLogFile.exists()) {
					oldLogFile.delete(); 
				}
				logFile.renameTo(oldLogFile); 
			}

			// Hardware codec support is on when either the encoder or the decoder flag is
			// positive.
			NativeBridge.initNative(service.getApplicationContext(), cfg.supportDeviceEncoder > 0 || cfg.supportDeviceDecoder > 0, 0); 
			NativeBridge.setEventCallback(eventForwarder, path); 
			NativeBridge.setWriteLog(cfg.enableWriteLog); 
			NativeBridge.setFecLevel(cfg.fecLevel); 
			if (cfg.supportDeviceEncoder > 0) {
				NativeBridge.setDeviceEncoder(cfg.supportDeviceEncoder); 
			}

			NativeBridge.setAudioParams(cfg.audioEcho, cfg.audioNsLevel, cfg.audioPlayGain, cfg.audioAgc); 
			try {
				// This also saves cfg and sets the native render and capture types; failures are
				// printed so login still follows.
				setVideoParams(cfg.videoWidth, cfg.videoHeight, cfg.videoBitRate, cfg.videoFrameRate, cfg.videoRenderType, cfg.videoCaptureType, cfg.videoCodec, cfg.supportRotateWhenVideo); 
			} catch (Throwable e) {
				e.printStackTrace(); 
			}
			NativeBridge.setVideoCallback(videoForwarder); 
			refreshIdentity(); 
			// The cfg.imei1 identity is preferred over cfg.imei2 when choosing which number and nick to
			// log in with.
			if (!TextUtils.isEmpty(cfg.imei1)) {
				try {
					status.tel = cfg.tel1; 
					cfg.myTel = cfg.tel1; 
					login(cfg.nick1); 
				} catch (Throwable e) {
					e.printStackTrace(); 
				}
			} else if (!TextUtils.isEmpty(cfg.imei2)) {
				try {
					status.tel = cfg.tel2; 
					cfg.myTel = cfg.tel2; 
					login(cfg.nick2); 
				} catch (Throwable e) {
					e.printStackTrace(); 
				}
			}
			// The saved sleep window and the current network state go to the monitor after login.
			heartbeat.setSleepWindow(cfg.enableSleep > 0, cfg.beginSleepTime, cfg.endSleepTime); 
			heartbeat.refreshNetworkState(); 
		}
	}
	
	/**
	 * Returns the last login result code from event 10, or 601 set by getConfig.
	 */
	final int getErrorCode() {
		synchronized (stateLock) {
			return status.loginStatus; 
		}
	}
	
	@Override
	public final int markShortMsgRead(ShortMsgModel model) {
		dataManager.clearHoldCount(model); 
		return 0; 
	}
	
	@Override
	public final int setNick(String nick) {
		// The nick is stored under cfg.imei1 if that is set, otherwise under cfg.imei2. It is committed
		// before logging in with it.
		synchronized (stateLock) {
			status.nick = nick; 
			if (!TextUtils.isEmpty(cfg.imei1)) {
				cfgStore.saveNick(cfg.imei1, nick); 
			} else if (!TextUtils.isEmpty(cfg.imei2)) {
				cfgStore.saveNick(cfg.imei2, nick); 
			}
			cfgStore.commit(); 
		}
		return login(nick); 
	}
	
	/**
	 * Always broadcasts status 0, whatever status.callState currently is.
	 */
	final void reportAudioRoute(int route) {
		synchronized (stateLock) {
			status.audioRoute = route; 
		}
		sendStatusBroadcast(0); 
	}
	
	/**
	 * Kept in status so setMode(0) can reapply it after modes 1 and 2 force mute.
	 */
	@Override
	public final int setMute(int flag) {
		synchronized (stateLock) {
			status.muted = (flag > 0); 
		}
		NativeBridge.setMute(flag); 
		return 0; 
	}
	
	/**
	 * Passes true to trySend, unlike the false used for received voice messages.
	 */
	@Override
	public final int resendShortMsg(ShortMsgModel model) {
		dataManager.trySend(model, true); 
		return 0; 
	}
	
	@Override
	public final int cancelByName(String result) {
		return NativeBridge.reportPayResult(result); 
	}
	
	/**
	 * After this, sendCallMessage returns -1 and the notify methods do nothing until a client
	 * registers again.
	 */
	public final void unregisterClient() {
		synchronized (stateLock) {
			callback = null; 
		}
	}
	
	/**
	 * A count of 0 or below suppresses new-version broadcasts in event 21.
	 */
	@Override
	public final int setTipNewVersion(int count) {
		synchronized (stateLock) {
			cfg.tipNewVersion = count; 
			cfgStore.saveConfig(cfg); 
		}
		return 0; 
	}
	
	@Override
	public final List listByName(String tel) {
		return dataManager.getShortMsgs(tel); 
	}
	
	/**
	 * shuttingDown is set first so updateNotification stops posting. Then data, the SCO receiver
	 * and audio devices are released, followed by the sound executor under the class lock and the
	 * player under its own lock. The monitor, both wake locks, the watchdog, the Wi-Fi lock and
	 * the Bluetooth key service come next, and the foreground notification is removed last.
	 */
	public final void shutdown() {
		shuttingDown = true; 
		dataManager.destroy(); 
		service.unregisterReceiver(voiceController.scoReceiver); 
		audioDevices.reset(); 
		SoundPlayer player = soundPlayer; 
		synchronized (ServiceImpl.class) {
			if (player.executor != null) {
				player.executor.shutdown(); 
				player.executor = null; 
			}
		}
		synchronized (player.playerLock) {
			if (player.player != null) {
				player.player.stop(); 
				player.player.release(); 
				player.player = null; 
			}
		}
		heartbeat.shutdown(); 
		backLock.release(); 
		callinLock.release(); 
		stopped = true; 
		workerThread.interrupt(); 
		if (wifiLock != null) {
			wifiLock.release(); 
			wifiLock = null; 
		}
		if (bluetoothKey != null) {
			bluetoothKey.quit(); 
		}
		service.stopForeground(true); 
		
	}
	
	@Override
	public final int answer() {
		return NativeBridge.answerCall(); 
	}
	
	/**
	 * Lowers the hold count for every message from tel; always returns 0.
	 */
	@Override
	public final int markMessagesRead(String tel) {
		dataManager.decreaseHoldByAddress(tel); 
		return 0; 
	}
	
	/**
	 * Kept in cfg without saving; a later save stores it.
	 */
	final void setBluetoothKeyStatus(int keyStatus) {
		synchronized (stateLock) {
			cfg.bluetoothKeyStatus = keyStatus; 
		}
	}
	
	@Override
	public final int hangUp() {
		return NativeBridge.hangUp(); 
	}
	
	/**
	 * Saved before being applied natively; initialize() reapplies it on restart.
	 */
	@Override
	public final int setFecLevel(int fecLevel) {
		synchronized (stateLock) {
			cfg.fecLevel = fecLevel; 
			cfgStore.saveConfig(cfg); 
		}
		return NativeBridge.setFecLevel(fecLevel); 
	}
	
	/**
	 * Saved, then passed to the running key service so it uses the new address.
	 */
	@Override
	public final int setBlueKeyAddr(String address) {
		synchronized (stateLock) {
			cfg.simpleBlueKeyAddr = address; 
			cfgStore.saveConfig(cfg); 
		}
		if (bluetoothKey != null) {
			bluetoothKey.setDeviceAddress(address); 
		}
		return 0; 
	}
	
	/**
	 * Focus changes are ignored; focus is released only through event 2 and stopMedia.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		
	}
	
	/**
	 * Releases audio focus if held, saves cfg, including values stored without saving such as the
	 * call parameters, and returns the native stop result.
	 */
	public final int stopMedia() {
		if (audioFocusHeld) {
			audioManager.abandonAudioFocus(this); 
			audioFocusHeld = false; 
		}
		synchronized (stateLock) {
			cfgStore.saveConfig(cfg); 
		}
		return NativeBridge.stopEngine(); 
	}
	
	@Override
	public final int setProximityMode(int count) {
		synchronized (stateLock) {
			cfg.enableProximity = count; 
			cfgStore.saveConfig(cfg); 
		}
		return 0; 
	}
	
	/**
	 * Logs in again with the current status.nick; null becomes "" in login.
	 */
	@Override
	public final int relogin() {
		String nick = null; 
		synchronized (stateLock) {
			nick = status.nick; 
		}
		return login(nick); 
	}
	
	@Override
	public final int setHold(int len) {
		return NativeBridge.setHold(len); 
	}
	
	/**
	 * This overload always returns 0; the no-argument getErrorCode returns the login status.
	 */
	@Override
	public final int getErrorCode(int arg0) {
		return 0; 
	}
	
	/**
	 * Returns a snapshot taken under the lock; a clone failure becomes a RemoteException for the
	 * caller.
	 */
	@Override
	public final EMTPStatus getStatus() throws RemoteException {
		synchronized (stateLock) {
			try {
				return (EMTPStatus) status.clone(); 
			} catch (CloneNotSupportedException e) {
				throw new RemoteException(); 
			}
		}
	}
	
	/**
	 * Refreshes the identities when cfg.imei1 is empty and returns a clone; a clone failure
	 * returns a default EMTPCfg.
	 */
	@Override
	public final EMTPCfg getConfig() {
		EMTPCfg rtn; 
		synchronized (stateLock) {
			if (TextUtils.isEmpty(cfg.imei1)) {
				refreshIdentity(); 
			}
			// If cfg.imei1 is still empty after the refresh, status.loginStatus is set to 601, which the
			// notification maps to notification_tip_no_sim.
			if (TextUtils.isEmpty(cfg.imei1)) {
				status.loginStatus = 601; 
			}
			try {
				rtn = (EMTPCfg) cfg.clone(); 
			} catch (CloneNotSupportedException e) {
				rtn = new EMTPCfg(); 
			}
			if (3 != cfg.videoCodec) {
				System.out.println("Test"); 
			}
		}
		return rtn; 
	}
	
	@Override
	public final int requestFloor() {
		return NativeBridge.requestFloor(); 
	}
	
	/**
	 * Type -1 returns a copy of all call logs; any other value filters by type.
	 */
	@Override
	public final List listPage(int type) {
		if (-1 == type) {
			return dataManager.getCallLogsCopy(); 
		} else {
			return dataManager.getCallLogsByType(type); 
		}
	}
	
	@Override
	public final int releaseFloor() {
		return NativeBridge.releaseFloor(); 
	}
	
	@Override
	public final int setSurfaceState(int state) {
		NativeBridge.setVideoSurfaceState(state); 
		return 0; 
	}
	
	@Override
	public final void stopSound() {
		soundPlayer.stop(); 
	}
	
	/**
	 * Only triggers the native flag query and always returns 0.
	 */
	@Override
	public final int getTotal() {
		NativeBridge.queryFlag(); 
		return 0; 
	}
	
	/**
	 * Redials the saved group as an audio call (video 0). It does nothing when either saved field
	 * is empty or a call is in progress, and the native dial runs outside the lock.
	 */
	final void redialLastGroupCall() {
		String name = ""; 
		String key = ""; 
		synchronized (stateLock) {
			if (TextUtils.isEmpty(cfg.lastGroupCallMembers) || TextUtils.isEmpty(cfg.lastGroupCallName)) {
				return; 
			}
			if (status.callState != 0) {
				return; 
			}
			name = cfg.lastGroupCallName; 
			key = cfg.lastGroupCallMembers; 
		}
		NativeBridge.dialGroup(name, key, 0); 
	}
	
	@Override
	public final int startCameraTest() {
		return NativeBridge.startCameraTest(); 
	}
	
	@Override
	public final int stopCameraTest() {
		return NativeBridge.stopCameraTest(); 
	}
	
	/**
	 * Returns the registered client, read under stateLock.
	 */
	final IEMTPClient getCallback() {
		synchronized (stateLock) {
			return callback; 
		}
	}
	
	/**
	 * Clears the unread counters, then tells the client through event 800.
	 */
	@Override
	public final int clearUnread() {
		dataManager.clearUnread(); 
		sendCallMessage(800, 0, "", "", ""); 
		return 0; 
	}
	
	@Override
	public final int getUnreadTotal() {
		return dataManager.getUnreadTotal(); 
	}
	
	@Override
	public final List listAll() {
		return dataManager.getShortMsgsCopy(); 
	}
	
	@Override
	public final List listRecent() {
		return dataManager.getSyncTels(); 
	}
	
	/**
	 * Returns the traces collected by the connection monitor's reporter.
	 */
	@Override
	public final List listPending() {
		return heartbeat.reporter.getTraces(); 
	}
}
