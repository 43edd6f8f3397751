/*
 * Declares every call a client can make on the service, from registration and call control to
 * messages, call logs, sound and settings. Each method is one transaction whose arguments the
 * proxy writes and the stub reads in the same order, so adding or moving a method means changing
 * this interface, the stub's constants and switch, and the proxy together.
 */
package com.lanmevo.emtp.service;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The service's Binder interface. EMTPServiceStub dispatches transaction codes 1 to 55 to these
 * methods in declaration order; EMTPServiceProxy marshals them.
 */
public interface EMTPService2 extends IInterface {

	/**
	 * The client's binder crosses as a strong binder; a null client is allowed and arrives as
	 * null.
	 */
	int registerClient(IEMTPClient client) throws RemoteException;

	int setVideoParams(int width, int height, int bitRate, int frameRate, int renderType, int captureType, int codec, int rotate) throws RemoteException;

	int setAudioParams(int echo, int nsLevel, int playGain, int agc) throws RemoteException;

	int setCallParams(int baseAutoAccept, int baseDevice, int groupAutoAccept, int groupDevice, int videoDevice) throws RemoteException;

	int setProximityMode(int proximity) throws RemoteException;

	int releaseFloor() throws RemoteException;

	int markMessagesRead(String tel) throws RemoteException;

	int register(String imei, String tel, String nick) throws RemoteException;

	int getErrorCode(int mode) throws RemoteException;

	int queryByName(String tel, int months) throws RemoteException;

	int relogin() throws RemoteException;

	int stopCameraTest() throws RemoteException;

	int setRing(int ringType, String ringFile) throws RemoteException;

	int setTipNewVersion(int tipNewVersion) throws RemoteException;

	int setWriteLog(int writeLog) throws RemoteException;

	int setMute(int mute) throws RemoteException;

	int setFecLevel(int fecLevel) throws RemoteException;

	int makePhoneCall(String tel) throws RemoteException;

	int showNotification(int id, Notification notification) throws RemoteException;

	/**
	 * Null when the service replies with the null flag.
	 */
	EMTPStatus getStatus() throws RemoteException;

	/**
	 * The whole buffer crosses the binder; offset and size travel as separate ints.
	 */
	int writeBytes(byte[] buffer, int offset, int size, int kind) throws RemoteException;

	int setHold(int hold) throws RemoteException;

	String digest(String input) throws RemoteException;

	EMTPCfg getConfig() throws RemoteException;

	/**
	 * The three sound methods return nothing, yet the proxy still waits for the reply.
	 */
	void playSound(int rawResId, boolean loop) throws RemoteException;

	void playSoundFile(String path, boolean loop) throws RemoteException;

	void stopSound() throws RemoteException;

	int dial(String tel, int video) throws RemoteException;

	int clearUnread() throws RemoteException;

	int dialGroup(String groupName, String members, int video) throws RemoteException;

	int startCameraTest() throws RemoteException;

	int getTotal() throws RemoteException;

	int sendNewShortMsg(int msgType, String tel, String text, int len) throws RemoteException;

	int answer() throws RemoteException;

	int requestFloor() throws RemoteException;

	int cancelByName(String payResult) throws RemoteException;

	int setAudioRoute(int route) throws RemoteException;

	/**
	 * Lists come back as ShortMsgModel (listAll, listByName), CallLogRecordModel (listPage),
	 * EMTPRunningTrace (listPending) and EMTPTelSyncInfo (listRecent), going by the creators the
	 * proxy passes.
	 */
	List listAll() throws RemoteException;

	int saveSyncTel(String tel, String nick) throws RemoteException;

	int getUnreadTotal() throws RemoteException;

	int hangUp() throws RemoteException;

	List listPage(int callType) throws RemoteException;

	/**
	 * The record's fields go after a null flag, in CallLogRecordModel.writeToParcel order.
	 */
	int deleteCallLog(CallLogRecordModel record) throws RemoteException;

	List listByName(String tel) throws RemoteException;

	List listPending() throws RemoteException;

	int setBlueKeyAddr(String blueKeyAddr) throws RemoteException;

	int markShortMsgRead(ShortMsgModel msg) throws RemoteException;

	int resendShortMsg(ShortMsgModel msg) throws RemoteException;

	int deleteShortMsg(ShortMsgModel msg) throws RemoteException;

	String takePendingNumber() throws RemoteException;

	int setTimers(int wakeTimer, int keepAliveMs) throws RemoteException;

	List listRecent() throws RemoteException;

	int setSleepWindow(boolean enable, int begin, int end) throws RemoteException;

	int setNick(String nick) throws RemoteException;

	int setSurfaceState(int surfaceState) throws RemoteException;
}
