/*
 * Turns each EMTPService2 call into one blocking Binder transaction. Every method takes a fresh
 * data Parcel from begin, writes its arguments, and passes it with the stub's transaction constant
 * to a helper that reads the reply as an int, a string, a nullable parcelable or a typed list.
 * call owns the data parcel and recycles it; the reply belongs to the helper that reads it.
 * Argument order here must match the reads in EMTPServiceStub, since the parcel carries values
 * without names.
 */
package com.lanmevo.emtp.service;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of EMTPService2 for a service in another process: each call writes the interface
 * token and the arguments in the order EMTPServiceStub reads them, and reads the result back.
 */
public class EMTPServiceProxy implements EMTPService2 {

	private final IBinder remote;

	EMTPServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	private static Parcel begin() {
		Parcel data = Parcel.obtain();
		// The stub checks this token, and a mismatch makes the call fail there.
		data.writeInterfaceToken("com.lanmevo.emtp.service.IEMTPService");
		return data;
	}

	// A nullable parcelable goes as a flag (0 for null) followed by its fields.
	static void writeNullable(Parcel data, Parcelable value) {
		// Example: null writes one int, 0; a CallLogRecordModel writes 1 and then its six fields.
		// The reader must check the flag before calling createFromParcel, as callParcelable does
		// for replies.
		if (value != null) {
			data.writeInt(1);
			value.writeToParcel(data, 0);
		} else {
			data.writeInt(0);
		}
	}

	// Sends the call and returns the reply positioned after the exception header; the caller recycles it.
	private Parcel call(int code, Parcel data) throws RemoteException {
		// Flags 0 make the transaction synchronous, so the calling thread blocks until the
		// service's method returns.
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			// Rethrows an exception the service reported, before any result is read.
			reply.readException();
			return reply;
		} catch (RuntimeException | RemoteException e) {
			reply.recycle();
			throw e;
		} finally {
			// data is recycled on every path, so no method may use it after the call.
			data.recycle();
		}
	}

	/**
	 * Used by every method that returns an int; the reply is recycled after the read even if the
	 * read throws.
	 */
	private int callInt(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			// Reads the single int the service wrote after the exception header.
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}

	private String callString(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			// The result is null if the service wrote a null string.
			return reply.readString();
		} finally {
			reply.recycle();
		}
	}

	/**
	 * Sends only the interface token, so it suits calls without arguments; a result flag of 0
	 * gives null, and anything else builds the object with creator.
	 */
	private Object callParcelable(int code, Parcelable.Creator creator) throws RemoteException {
		Parcel reply = call(code, begin());
		try {
			return reply.readInt() != 0 ? creator.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
		}
	}

	private List callList(int code, Parcel data, Parcelable.Creator creator) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			// createTypedArrayList reads a count, with -1 giving a null list, then for each
			// element a flag and the element's fields, yielding null for a 0 flag.
			return reply.createTypedArrayList(creator);
		} finally {
			reply.recycle();
		}
	}

	@Override
	public int registerClient(IEMTPClient client) throws RemoteException {
		Parcel data = begin();
		// A null client writes a null binder; otherwise its binder goes as a strong reference the
		// service can call back through.
		data.writeStrongBinder(client != null ? client.asBinder() : null);
		return callInt(EMTPServiceStub.TRANSACTION_registerClient, data);
	}

	@Override
	public int setVideoParams(int width, int height, int bitRate, int frameRate, int renderType, int captureType, int codec, int rotate) throws RemoteException {
		Parcel data = begin();
		// Eight ints in parameter-list order; a swap here would still send without error but land
		// in the wrong setting on the service.
		data.writeInt(width);
		data.writeInt(height);
		data.writeInt(bitRate);
		data.writeInt(frameRate);
		data.writeInt(renderType);
		data.writeInt(captureType);
		data.writeInt(codec);
		data.writeInt(rotate);
		// Each int setter ends this way, returning the service's int result unchanged.
		return callInt(EMTPServiceStub.TRANSACTION_setVideoParams, data);
	}

	@Override
	public int setAudioParams(int echo, int nsLevel, int playGain, int agc) throws RemoteException {
		Parcel data = begin();
		data.writeInt(echo);
		data.writeInt(nsLevel);
		data.writeInt(playGain);
		data.writeInt(agc);
		return callInt(EMTPServiceStub.TRANSACTION_setAudioParams, data);
	}

	@Override
	public int setCallParams(int baseAutoAccept, int baseDevice, int groupAutoAccept, int groupDevice, int videoDevice) throws RemoteException {
		Parcel data = begin();
		data.writeInt(baseAutoAccept);
		data.writeInt(baseDevice);
		data.writeInt(groupAutoAccept);
		data.writeInt(groupDevice);
		data.writeInt(videoDevice);
		return callInt(EMTPServiceStub.TRANSACTION_setCallParams, data);
	}

	@Override
	public int setProximityMode(int proximity) throws RemoteException {
		Parcel data = begin();
		data.writeInt(proximity);
		return callInt(EMTPServiceStub.TRANSACTION_setProximityMode, data);
	}

	@Override
	public int releaseFloor() throws RemoteException {
		return callInt(EMTPServiceStub.TRANSACTION_releaseFloor, begin());
	}

	@Override
	public int markMessagesRead(String tel) throws RemoteException {
		Parcel data = begin();
		// A null tel is written as a null string and arrives as null.
		data.writeString(tel);
		return callInt(EMTPServiceStub.TRANSACTION_markMessagesRead, data);
	}

	@Override
	public int register(String imei, String tel, String nick) throws RemoteException {
		Parcel data = begin();
		data.writeString(imei);
		data.writeString(tel);
		data.writeString(nick);
		return callInt(EMTPServiceStub.TRANSACTION_register, data);
	}

	@Override
	public int getErrorCode(int mode) throws RemoteException {
		Parcel data = begin();
		data.writeInt(mode);
		return callInt(EMTPServiceStub.TRANSACTION_getErrorCode, data);
	}

	@Override
	public int queryByName(String tel, int months) throws RemoteException {
		Parcel data = begin();
		data.writeString(tel);
		data.writeInt(months);
		// tel first, then months; the stub must read them in that order.
		return callInt(EMTPServiceStub.TRANSACTION_queryByName, data);
	}

	@Override
	public int relogin() throws RemoteException {
		return callInt(EMTPServiceStub.TRANSACTION_relogin, begin());
	}

	@Override
	public int stopCameraTest() throws RemoteException {
		return callInt(EMTPServiceStub.TRANSACTION_stopCameraTest, begin());
	}

	@Override
	public int setRing(int ringType, String ringFile) throws RemoteException {
		Parcel data = begin();
		data.writeInt(ringType);
		data.writeString(ringFile);
		return callInt(EMTPServiceStub.TRANSACTION_setRing, data);
	}

	@Override
	public int setTipNewVersion(int tipNewVersion) throws RemoteException {
		Parcel data = begin();
		data.writeInt(tipNewVersion);
		return callInt(EMTPServiceStub.TRANSACTION_setTipNewVersion, data);
	}

	@Override
	public int setWriteLog(int writeLog) throws RemoteException {
		Parcel data = begin();
		data.writeInt(writeLog);
		return callInt(EMTPServiceStub.TRANSACTION_setWriteLog, data);
	}

	@Override
	public int setMute(int mute) throws RemoteException {
		Parcel data = begin();
		data.writeInt(mute);
		return callInt(EMTPServiceStub.TRANSACTION_setMute, data);
	}

	@Override
	public int setFecLevel(int fecLevel) throws RemoteException {
		Parcel data = begin();
		data.writeInt(fecLevel);
		return callInt(EMTPServiceStub.TRANSACTION_setFecLevel, data);
	}

	@Override
	public int makePhoneCall(String tel) throws RemoteException {
		Parcel data = begin();
		data.writeString(tel);
		return callInt(EMTPServiceStub.TRANSACTION_makePhoneCall, data);
	}

	@Override
	public int showNotification(int id, Notification notification) throws RemoteException {
		Parcel data = begin();
		data.writeInt(id);
		// A null notification goes as a 0 flag, otherwise 1 and the Notification's own parcel
		// form.
		writeNullable(data, notification);
		return callInt(EMTPServiceStub.TRANSACTION_showNotification, data);
	}

	@Override
	public EMTPStatus getStatus() throws RemoteException {
		// Null when the service answers with a 0 flag.
		return (EMTPStatus) callParcelable(EMTPServiceStub.TRANSACTION_getStatus, EMTPStatus.CREATOR);
	}

	@Override
	public int writeBytes(byte[] buffer, int offset, int size, int kind) throws RemoteException {
		Parcel data = begin();
		// writeByteArray sends the entire array with its length first; offset and size follow as
		// plain ints for the service to apply.
		data.writeByteArray(buffer);
		data.writeInt(offset);
		data.writeInt(size);
		data.writeInt(kind);
		return callInt(EMTPServiceStub.TRANSACTION_writeBytes, data);
	}

	@Override
	public int setHold(int hold) throws RemoteException {
		Parcel data = begin();
		data.writeInt(hold);
		return callInt(EMTPServiceStub.TRANSACTION_setHold, data);
	}

	@Override
	public String digest(String input) throws RemoteException {
		Parcel data = begin();
		data.writeString(input);
		return callString(EMTPServiceStub.TRANSACTION_digest, data);
	}

	@Override
	public EMTPCfg getConfig() throws RemoteException {
		return (EMTPCfg) callParcelable(EMTPServiceStub.TRANSACTION_getCfg, EMTPCfg.CREATOR);
	}

	@Override
	public void playSound(int rawResId, boolean loop) throws RemoteException {
		Parcel data = begin();
		data.writeInt(rawResId);
		// Booleans go as 1 or 0.
		data.writeInt(loop ? 1 : 0);
		// No value is read, but the reply still has to be recycled.
		call(EMTPServiceStub.TRANSACTION_playSound, data).recycle();
	}

	@Override
	public void playSoundFile(String path, boolean loop) throws RemoteException {
		Parcel data = begin();
		data.writeString(path);
		data.writeInt(loop ? 1 : 0);
		// Same wiring as playSound, with a path in place of the resource id.
		call(EMTPServiceStub.TRANSACTION_playSoundFile, data).recycle();
	}

	@Override
	public void stopSound() throws RemoteException {
		// Carries no arguments, only the token.
		call(EMTPServiceStub.TRANSACTION_stopSound, begin()).recycle();
	}

	@Override
	public int dial(String tel, int video) throws RemoteException {
		Parcel data = begin();
		data.writeString(tel);
		data.writeInt(video);
		return callInt(EMTPServiceStub.TRANSACTION_dial, data);
	}

	@Override
	public int clearUnread() throws RemoteException {
		return callInt(EMTPServiceStub.TRANSACTION_clearUnread, begin());
	}

	@Override
	public int dialGroup(String groupName, String members, int video) throws RemoteException {
		Parcel data = begin();
		data.writeString(groupName);
		data.writeString(members);
		data.writeInt(video);
		// The strings go first, then the video int, matching the parameter list.
		return callInt(EMTPServiceStub.TRANSACTION_dialGroup, data);
	}

	@Override
	public int startCameraTest() throws RemoteException {
		return callInt(EMTPServiceStub.TRANSACTION_startCameraTest, begin());
	}

	@Override
	public int getTotal() throws RemoteException {
		return callInt(EMTPServiceStub.TRANSACTION_getTotal, begin());
	}

	@Override
	public int sendNewShortMsg(int msgType, String tel, String text, int len) throws RemoteException {
		Parcel data = begin();
		data.writeInt(msgType);
		data.writeString(tel);
		data.writeString(text);
		// len travels after the text as its own int; it isn't derived from the text here.
		data.writeInt(len);
		return callInt(EMTPServiceStub.TRANSACTION_sendNewShortMsg, data);
	}

	@Override
	public int answer() throws RemoteException {
		return callInt(EMTPServiceStub.TRANSACTION_answer, begin());
	}

	@Override
	public int requestFloor() throws RemoteException {
		return callInt(EMTPServiceStub.TRANSACTION_requestFloor, begin());
	}

	@Override
	public int cancelByName(String payResult) throws RemoteException {
		Parcel data = begin();
		data.writeString(payResult);
		return callInt(EMTPServiceStub.TRANSACTION_cancelByName, data);
	}

	@Override
	public int setAudioRoute(int route) throws RemoteException {
		Parcel data = begin();
		data.writeInt(route);
		return callInt(EMTPServiceStub.TRANSACTION_setAudioRoute, data);
	}

	@Override
	public List listAll() throws RemoteException {
		// Sends no arguments; the reply's elements are built as ShortMsgModel objects.
		return callList(EMTPServiceStub.TRANSACTION_listAll, begin(), ShortMsgModel.CREATOR);
	}

	@Override
	public int saveSyncTel(String tel, String nick) throws RemoteException {
		Parcel data = begin();
		data.writeString(tel);
		data.writeString(nick);
		return callInt(EMTPServiceStub.TRANSACTION_saveSyncTel, data);
	}

	@Override
	public int getUnreadTotal() throws RemoteException {
		return callInt(EMTPServiceStub.TRANSACTION_getUnreadTotal, begin());
	}

	@Override
	public int hangUp() throws RemoteException {
		return callInt(EMTPServiceStub.TRANSACTION_hangUp, begin());
	}

	@Override
	public List listPage(int callType) throws RemoteException {
		Parcel data = begin();
		data.writeInt(callType);
		// Elements are built with CallLogRecordModel.CREATOR, whose Parcel constructor must match
		// the service's write order.
		return callList(EMTPServiceStub.TRANSACTION_listPage, data, CallLogRecordModel.CREATOR);
	}

	@Override
	public int deleteCallLog(CallLogRecordModel record) throws RemoteException {
		Parcel data = begin();
		// The record crosses as a copy of its six fields, so the service can match it only by what
		// those fields hold.
		writeNullable(data, record);
		return callInt(EMTPServiceStub.TRANSACTION_deleteCallLog, data);
	}

	@Override
	public List listByName(String tel) throws RemoteException {
		Parcel data = begin();
		data.writeString(tel);
		return callList(EMTPServiceStub.TRANSACTION_listByName, data, ShortMsgModel.CREATOR);
	}

	@Override
	public List listPending() throws RemoteException {
		// Pending entries come back as EMTPRunningTrace objects.
		return callList(EMTPServiceStub.TRANSACTION_listPending, begin(), EMTPRunningTrace.CREATOR);
	}

	@Override
	public int setBlueKeyAddr(String blueKeyAddr) throws RemoteException {
		Parcel data = begin();
		data.writeString(blueKeyAddr);
		return callInt(EMTPServiceStub.TRANSACTION_setBlueKeyAddr, data);
	}

	@Override
	public int markShortMsgRead(ShortMsgModel msg) throws RemoteException {
		Parcel data = begin();
		// As with deleteCallLog, the message goes as a copy of its fields after a null flag.
		writeNullable(data, msg);
		return callInt(EMTPServiceStub.TRANSACTION_markShortMsgRead, data);
	}

	@Override
	public int resendShortMsg(ShortMsgModel msg) throws RemoteException {
		Parcel data = begin();
		writeNullable(data, msg);
		return callInt(EMTPServiceStub.TRANSACTION_resendShortMsg, data);
	}

	@Override
	public int deleteShortMsg(ShortMsgModel msg) throws RemoteException {
		Parcel data = begin();
		writeNullable(data, msg);
		return callInt(EMTPServiceStub.TRANSACTION_deleteShortMsg, data);
	}

	@Override
	public String takePendingNumber() throws RemoteException {
		return callString(EMTPServiceStub.TRANSACTION_takePendingNumber, begin());
	}

	@Override
	public int setTimers(int wakeTimer, int keepAliveMs) throws RemoteException {
		Parcel data = begin();
		data.writeInt(wakeTimer);
		data.writeInt(keepAliveMs);
		// Two ints in parameter order.
		return callInt(EMTPServiceStub.TRANSACTION_setTimers, data);
	}

	@Override
	public List listRecent() throws RemoteException {
		// Recent entries come back as EMTPTelSyncInfo objects.
		return callList(EMTPServiceStub.TRANSACTION_listRecent, begin(), EMTPTelSyncInfo.CREATOR);
	}

	@Override
	public int setSleepWindow(boolean enable, int begin, int end) throws RemoteException {
		Parcel data = begin();
		// enable goes as 1 or 0, followed by begin and end in that order.
		data.writeInt(enable ? 1 : 0);
		data.writeInt(begin);
		data.writeInt(end);
		return callInt(EMTPServiceStub.TRANSACTION_setSleepWindow, data);
	}

	@Override
	public int setNick(String nick) throws RemoteException {
		Parcel data = begin();
		data.writeString(nick);
		return callInt(EMTPServiceStub.TRANSACTION_setNick, data);
	}

	@Override
	public int setSurfaceState(int surfaceState) throws RemoteException {
		Parcel data = begin();
		data.writeInt(surfaceState);
		return callInt(EMTPServiceStub.TRANSACTION_setSurfaceState, data);
	}
}
