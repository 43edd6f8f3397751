/*
 * Wraps the bound EMTP remote service and receives its callbacks. A single instance, made by
 * getOrCreate, starts and binds the service, and BindingConnection later fills or clears the
 * service field. Each outbound wrapper checks that field and calls through; when the field is null
 * or the call throws any Throwable, it prints the error and returns a default. Inbound calls such
 * as reportEvent, insertMessage and updateMessage post a task through UiHelper that fans out to
 * the listener lists. The frame callbacks share frameBuffer and frameSink under the instance lock.
 * shutdown and release unbind and clear the singleton so a later getOrCreate starts over.
 */
package com.lanmevo.emtp.impl.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.text.TextUtils;

import com.lanmevo.emtp.impl.des.PhoneNumberUtil;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.service.EMTPClientStub;
import com.lanmevo.emtp.service.EMTPParcelFileDescriptor;
import com.lanmevo.emtp.service.EMTPService;
import com.lanmevo.emtp.service.EMTPService2;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.service.EMTPTelSyncInfo;
import com.lanmevo.emtp.service.ShortMsgModel;
import com.lanmevo.emtp.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * EMTPService 的客户端封装。
 * 服务未连接或调用出错时，各方法返回默认值（多为-1、空串或空列表）。
 */
public class EmtpClient extends EMTPClientStub {
	/**
	 * 当前帧缓冲
	 */
	private FrameBuffer frameBuffer = null;
	/**
	 * 与服务绑定的远程服务对象
	 */
	EMTPService2 service;
	/**
	 * 状态监听器
	 */
	ArrayList statusListeners = new ArrayList();
	/**
	 * 短信监听器
	 */
	ArrayList shortMsgListeners = new ArrayList();
	/**
	 * 传给支付线程的Handler
	 */
	Handler handler = new MainHandler(this);
	/**
	 * 发起支付的页面
	 */
	WeakReference activityRef = null;
	/**
	 * Locked and walked by BindingConnection on both connect and disconnect.
	 */
	ArrayList pendingRecords = new ArrayList();
	/**
	 * 核心服务的绑定连接
	 */
	private ServiceConnection serviceConnection = new BindingConnection(this);
	/**
	 * Android上下文
	 */
	Context context;
	/**
	 * EmtpClient 状态
	 */
	static volatile int state = 0;
 
	/**
	 * enableMode 是否已调用
	 */
	private static boolean started = false;
	/**
	 * 单例
	 */
	private static EmtpClient instance = null;
	/**
	 * 帧数据监听器
	 */
	private VideoFrameSink frameSink;

	/**
	 * 启动并绑定 EMTPService
	 */
	private EmtpClient(Context context) {
		// The constructor is reached only from getOrCreate under the class lock, which assigns
		// this same object to instance again.
		instance = this;
		// Keeping the application context means the long-lived singleton holds no reference to the
		// caller's Activity.
		this.context = context.getApplicationContext();
		// Starting the service before binding keeps it running after unbind; release relies on
		// this by only unbinding, while shutdown also calls stopService.
		this.context.startService(new Intent(this.context, EMTPService.class));
		// Binding is asynchronous: service stays null, and
		// every wrapper returns its default, until onServiceConnected runs.
		this.context.bindService(new Intent(this.context, EMTPService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 得到EmtpClient单例
	 *
	 * @return EmtpClient单例，未创建时为null
	 */
	public static EmtpClient getInstance() {
		// The class lock makes this read agree with getOrCreate, shutdown and release; this method
		// never creates an instance.
		synchronized (EmtpClient.class) {
			return instance;
		}
	}

	/**
	 * 得到EmtpClient单例，不存在且context不为null时创建
	 *
	 * @return EmtpClient单例
	 */
	public static EmtpClient getOrCreate(Context context) {
		synchronized (EmtpClient.class) {
			// With no instance and a null context, nothing is created and null is returned.
			if (instance == null && context != null) {
				instance = new EmtpClient(context);
			}
			return instance;
		}
	}

	/**
	 * 得到状态
	 *
	 * @return EmtpClient状态
	 */
	public static int getState() {
		// state is volatile because CallbackDispatcher writes it on the posting thread while any
		// thread may read it.
		return state;
	}

	/**
	 * 是否已调用 enableMode
	 */
	public static boolean isStarted() {
		return started;
	}

	public final int setSurfaceState(int state) {
		try {
			if (this.service != null) {
				return this.service.setSurfaceState(state);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int setAudioParams(int nsLevel, int playGain, int agc) {
		try {
			if (this.service != null) {
				return this.service.setAudioParams(1, nsLevel, playGain, agc);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int setCallParams(int baseAutoAccept, int baseDevice, int groupAutoAccept,
			int groupDevice, int videoDevice) {
		try {
			if (this.service != null) {
				return this.service.setCallParams(baseAutoAccept, baseDevice, groupAutoAccept, groupDevice,
						videoDevice);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int setVideoParams(int width, int height, int bitRate,
			int frameRate, int renderType, int captureType, int codec, int rotate) {
		try {
			if (this.service != null) {
				return this.service.setVideoParams(width, height, bitRate,
						frameRate, renderType, captureType, codec, rotate);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}


	@Override
	public final int sendData(int width, int height, int length, int frameRate,
			int yuvFlag, byte[] data) {
		// The listener is copied under the lock and called outside it, so a slow onData never
		// blocks setFrameSink or clearFrameSink.
		VideoFrameSink frameSink;
		synchronized (this) {
			frameSink = this.frameSink;
		}

		// -1 tells the service that no frame sink is currently set.
		return frameSink != null ? frameSink.onData(width,
				height, length, frameRate, yuvFlag, data) : -1;
	}

	@Override
	public final int reportEvent(int arg1, int arg2, int arg3, int arg4,
			String arg5, String arg6, String arg7) {
		// The event code, the int value and the two strings in the fifth and sixth arguments reach
		// the dispatcher; the third, fourth and seventh arguments are not used. The work runs
		// later, so 0 is returned at once whatever the outcome.
		UiHelper.postDelayed(new CallbackDispatcher(this, arg1, arg5, arg6,
				arg2), 0);
		return 0;
	}

	public final int setRing(int type, String file) {
		try {
			if (this.service != null) {
				return this.service.setRing(type, file);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int sendNewShortMsg(int type, String tel, String text,
			int len) {
		try {
			if (this.service != null) {
				return this.service.sendNewShortMsg(type, tel, text, len);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * 释放旧的帧缓冲并按参数创建新的
	 *
	 * @return 创建失败返回-1，否则返回0
	 */
	@Override
	public final int sendFile(EMTPParcelFileDescriptor file, int width,
			int height, int length, int rate, int yuvFlag) {
		// Releasing first frees the previous memory file even when the following create fails.
		this.releaseFrameBuffer();
		FrameBuffer frameBuffer = FrameBuffer.create(file, width,
				height, length, rate, yuvFlag);
		int result;
		synchronized (this) {
			this.frameBuffer = frameBuffer;
			// A failed create leaves no buffer, so deliverFrame returns -1 until the next
			// successful sendFile.
			result = frameBuffer == null ? -1 : 0;
		}

		return result;
	}

	/**
	 * 号码规范化后为空时不调用服务，返回-1
	 */
	public final int dial(String phone, int video) {
		int taskId = -1;

		try {
			if (this.service != null) {
				// Example: if normalizePhoneNumber yields null or "", TextUtils.isEmpty is true,
				// the service is not called and taskId stays -1.
				String normalizedPhone1 = PhoneNumberUtil.normalizePhoneNumber(phone);
				if (!TextUtils.isEmpty(normalizedPhone1)) {
					taskId = this.service.dial(normalizedPhone1, video);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return taskId;
	}

	/**
	 * 记下发起支付的页面后调用服务
	 */
	public final int startPayment(String title, int uid, Activity activity) {
		try {
			// The reference is replaced even when the service is not connected, so a later event
			// 100 always uses the most recent caller's activity.
			this.activityRef = new WeakReference(activity);
			if (this.service != null) {
				return this.service.queryByName(title, uid);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int dialGroup(String name, String members, int video) {
		try {
			if (this.service != null) {
				return this.service.dialGroup(name, members, video);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int register(String imei, String tel, String nick) {
		try {
			if (this.service != null) {
				return this.service.register(imei, tel, nick);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * 第一个元素原样保留，其余号码规范化后以逗号连接
	 *
	 * @return 列表为空、未连接或出错时返回-1
	 */
	public final int dialGroupMembers(String name, List members, int video) {
		try {
			// A null list throws NullPointerException here, which the catch below turns into -1.
			if (members.size() <= 0) {
				return -1;
			}

			if (this.service != null) {
				StringBuffer normalized = new StringBuffer();
				normalized
						.append((String) members.get(0));
				int count = members.size();

				for (int i = 1; i < count; ++i) {
					String phone = PhoneNumberUtil
							.normalizePhoneNumber((String) members.get(i));
					if (!TextUtils.isEmpty(phone)) {
						normalized.append(",").append(phone);
					}
				}

				// For a non-empty list, the buffer is empty only when the first entry is "" and
				// every later number normalizes to empty.
				if (normalized.length() <= 0) {
					return -1;
				}

				return this.service.dialGroup(name, normalized.toString(),
						video);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final void setTimers(int wakeTimer, int keepAliveMs) {
		try {
			if (this.service != null) {
				this.service.setTimers(wakeTimer, keepAliveMs);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加短信监听器
	 *
	 * @param listener
	 *            监听器
	 */
	public final void addShortMsgListener(ShortMsgCallback listener) {
		synchronized (this.shortMsgListeners) {
			this.shortMsgListeners.add(listener);
		}
	}

	/**
	 * 添加状态监听器
	 *
	 * @param listener
	 *            监听器
	 */
	public final void addStatusListener(UnreadCountListener listener) {
		synchronized (this.statusListeners) {
			this.statusListeners.add(listener);
		}
	}

	/**
	 * 设置帧数据监听器
	 *
	 * @param listener
	 *            监听器
	 */
	public final void setFrameSink(VideoFrameSink listener) {
		synchronized (this) {
			this.frameSink = listener;
		}
	}

	public final void deleteCallLog(CallLogRecordModel record) {
		try {
			if (this.service != null) {
				this.service.deleteCallLog(record);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 仅在 waitRead 大于0时发送，随后将其清零
	 */
	public final void markShortMsgRead(ShortMsgModel record) {
		try {
			// waitRead is cleared locally even when the service is not connected, so a second call
			// for the same record sends nothing.
			if (record.waitRead > 0) {
				if (this.service != null) {
					this.service.markShortMsgRead(record);
				}

				record.waitRead = 0;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public final void markMessagesRead(String tel) {
		try {
			if (this.service != null) {
				this.service.markMessagesRead(tel);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public final void saveSyncTel(String tel, String nick) {
		try {
			if (this.service != null) {
				this.service.saveSyncTel(tel, nick);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public final void setSleepWindow(boolean enable, int begin, int end) {
		try {
			if (this.service != null) {
				this.service.setSleepWindow(enable, begin, end);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 得到同步信息
	 *
	 * @return 由 EMTPTelSyncInfo 的 tel/nick 组成的映射，出错时为已收集的部分
	 */
	public final HashMap getSyncMap() {
		HashMap userdata = new HashMap();

		try {
			if (this.service != null) {
				// When two entries share a tel, the later one's nick overwrites the earlier one in
				// the map.
				for (EMTPTelSyncInfo item : (List<EMTPTelSyncInfo>) this.service.listRecent()) {
					userdata.put(item.tel, item.nick);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return userdata;
	}

	public final List getCallLogs(int type) {
		try {
			if (this.service != null) {
				return this.service.listPage(type);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return new ArrayList();
	}

	/**
	 * 删除短信监听器
	 *
	 * @param listener
	 *            监听器
	 */
	public final void removeShortMsgListener(ShortMsgCallback listener) {
		synchronized (this.shortMsgListeners) {
			this.shortMsgListeners.remove(listener);
		}
	}

	/**
	 * 删除状态监听器
	 *
	 * @param listener
	 *            监听器
	 */
	public final void removeStatusListener(UnreadCountListener listener) {
		synchronized (this.statusListeners) {
			this.statusListeners.remove(listener);
		}
	}

	/**
	 * 清除帧数据监听器，仅当它就是传入的监听器时
	 *
	 * @param listener
	 *            监听器
	 */
	public final void clearFrameSink(VideoFrameSink listener) {
		synchronized (this) {
			// The identity check lets an outgoing sink remove itself without clearing a newer sink
			// that has already replaced it.
			if (this.frameSink == listener) {
				this.frameSink = null;
			}

		}
	}

	public final void sendShortMsg(ShortMsgModel commonRecords) {
		try {
			if (this.service != null) {
				this.service.resendShortMsg(commonRecords);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public final void setBlueKeyAddr(String address) {
		try {
			if (this.service != null) {
				this.service.setBlueKeyAddr(address);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public final int setTipNewVersion(int tip) {
		try {
			if (this.service != null) {
				return this.service.setTipNewVersion(tip);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final List getAllShortMsgs() {
		try {
			if (this.service != null) {
				return this.service.listAll();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return new ArrayList();
	}

	public final List getShortMsgs(String tel) {
		try {
			if (this.service != null) {
				return this.service.listByName(tel);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return new ArrayList();
	}

	public final void deleteShortMsg(ShortMsgModel record) {
		try {
			if (this.service != null) {
				this.service.deleteShortMsg(record);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public final int getUnreadTotal() {
		try {
			if (this.service != null) {
				return this.service.getUnreadTotal();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int setMute(int mute) {
		try {
			if (this.service != null) {
				return this.service.setMute(mute);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * 在UI线程通知短信监听器
	 *
	 * @param record
	 *            短信对象
	 */
	@Override
	public final int insertMessage(ShortMsgModel record) {
		// Returns 0 at once, and the posted ShortMsgSentTask notifies the listeners later.
		UiHelper.postDelayed(new ShortMsgSentTask(this, record), 0);
		return 0;
	}

	public final int queryText(String name) {
		try {
			if (this.service != null) {
				return this.service.cancelByName(name);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int setHold(int hold) {
		try {
			if (this.service != null) {
				return this.service.setHold(hold);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final void clearUnread() {
		try {
			if (service != null) {
				service.clearUnread();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在UI线程通知短信监听器
	 *
	 * @param record
	 *            短信对象
	 */
	@Override
	public final int updateMessage(ShortMsgModel record) {
		// Returns 0 at once, and the posted ShortMsgReceivedTask later calls onReceive on each
		// short-message listener, last added first.
		UiHelper.postDelayed(new ShortMsgReceivedTask(this, record), 0);
		return 0;
	}

	public final int makePhoneCall(String tel) {
		try {
			if (this.service != null) {
				return this.service.makePhoneCall(tel);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int setAudioRoute(int route) {
		try {
			if (this.service != null) {
				return this.service.setAudioRoute(route);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * @return 服务的转换结果；未连接或出错时原样返回 name
	 */
	public final String digest(String name) {
		try {
			if (this.service != null) {
				name = this.service.digest(name);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return name;
	}

	public final int setWriteLog(int enabled) {
		try {
			if (this.service != null) {
				return this.service.setWriteLog(enabled);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final void playSoundFile(String path) {
		try {
			if (this.service != null) {
				this.service.playSoundFile(path, false);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public final int setFecLevel(int level) {
		try {
			if (this.service != null) {
				return this.service.setFecLevel(level);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}
	 
	public final int setNick(String nick) {
		try {
			if (this.service != null) {
				return this.service.setNick(nick);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * 标记为已启动并通知服务
	 */
	public final void enableMode() {
		// started is set before the service check, so isStarted reports true even when
		// getErrorCode was never sent because the service was not yet bound.
		started = true;

		try {
			if (this.service != null) {
				this.service.getErrorCode(1);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final int setProximityMode(int enabled) {
		try {
			if (this.service != null) {
				return this.service.setProximityMode(enabled);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final void startCameraTest() {
		try {
			if (this.service != null) {
				this.service.startCameraTest();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void stopCameraTest() {
		try {
			if (this.service != null) {
				this.service.stopCameraTest();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void stopSound() {
		try {
			if (this.service != null) {
				this.service.stopSound();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用 sound_ring 铃声资源
	 */
	public final void playRingtone() {
		try {
			if (this.service != null) {
				this.service.playSound(R.raw.sound_ring, false);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到配置信息
	 *
	 * @return 配置信息，出错时返回新的 EMTPCfg
	 */
	public final EMTPCfg getConfig() {
		EMTPCfg config;
		try {
			// When service is null this call throws NullPointerException, which the catch turns
			// into a new EMTPCfg.
			config = this.service.getConfig();
		} catch (Throwable e) {
			e.printStackTrace();
			config = new EMTPCfg();
		}

		return config;
	}

	public final int answer() {
		try {
			if (this.service != null) {
				return this.service.answer();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int hangUp() {
		try {
			if (this.service != null) {
				return this.service.hangUp();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int relogin() {
		try {
			if (this.service != null) {
				return this.service.relogin();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * 获得EMTP状态
	 *
	 * @return 状态，未连接或出错时返回新的 EMTPStatus
	 */
	public final EMTPStatus getStatus() {
		try {
			if (this.service != null) {
				return this.service.getStatus();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return new EMTPStatus();
	}

	public final int requestFloor() {
		try {
			if (this.service != null) {
				return this.service.requestFloor();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	public final int releaseFloor() {
		try {
			if (this.service != null) {
				return this.service.releaseFloor();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * @return 服务返回的字符串，未连接或出错时返回空串
	 */
	public final String takePendingNumber() {
		try {
			if (this.service != null) {
				return this.service.takePendingNumber();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 释放帧缓冲，解绑并停止服务，清除单例
	 */
	 public final boolean shutdown() {
		 try {
			 // Any Exception from releasing is only printed, so unbinding and stopping still
			 // happen.
			 this.releaseFrameBuffer();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }

		 // Unbinding uses the same connection object that the constructor bound with.
		 this.context.unbindService(this.serviceConnection);
		 this.context.stopService(new Intent(this.context,
				 com.lanmevo.emtp.service.EMTPService.class));
		 synchronized (EmtpClient.class) {
			 // With instance cleared, the next getOrCreate builds a new client that starts and
			 // binds the service again.
			 instance = null;
		 }

		 return true;
	 }

	/**
	 * 释放帧缓冲，解绑服务（不停止服务），清除单例
	 */
	public final void release() {
		try {
			this.releaseFrameBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.context.unbindService(this.serviceConnection);
		// Clearing instance under the class lock keeps this in step with getInstance and
		// getOrCreate.
		synchronized (EmtpClient.class) {
			instance = null;
		}
	}

	/**
	 * 释放当前帧缓冲
	 *
	 * @return 总是0
	 */
	@Override
	public final int releaseFrameBuffer() {
		synchronized (this) {
			if (frameBuffer != null) {
				FrameBuffer current = frameBuffer;

				try {
					if (current.memoryFile != null) {
						current.memoryFile.release();
						// memoryFile is nulled after release, so any other holder of this
						// FrameBuffer sees null rather than the released file.
						current.memoryFile = null;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// The field is cleared even when release threw, so the client never keeps a buffer
			// whose release was attempted.
			frameBuffer = null;
			return 0;
		}
	}

	/**
	 * 将当前帧交给帧数据监听器
	 *
	 * @return 没有帧缓冲时返回-1，否则返回0
	 */
	@Override
	public final int deliverFrame() {
			FrameBuffer frameBuffer;
			VideoFrameSink frameSink;
			// Both fields are read in one locked block so the pair is consistent, and the sink is
			// then called outside the lock.
			synchronized (this) {
				frameBuffer = this.frameBuffer;
				frameSink = this.frameSink;
			}

			if (frameBuffer != null) {
				if (frameSink != null) {
					frameSink.onFrame(frameBuffer.width, frameBuffer.height,
							frameBuffer.length, frameBuffer.rate, frameBuffer.yuvFlag,
							frameBuffer.memoryFile);
				}

				// 0 is returned whenever a buffer exists, even if no sink was set to receive the
				// frame.
				return 0;
			} else {
				return -1;
			}
	}

	/**
	 * @return 服务返回的列表；为null、未连接或出错时返回空列表
	 */
	public final List getRunningTraces() {
		List list;
		try {
			list = null;
			if (this.service != null) {
				list = this.service.listPending();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			list = null;
		}

		// A null list from the service is also mapped to a new empty list, so this method never
		// returns null.
		return list == null ? new ArrayList() : list;
	}

 
}
