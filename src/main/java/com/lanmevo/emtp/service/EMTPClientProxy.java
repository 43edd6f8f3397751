/*
 * Calls the client's methods from the service side through its IBinder: each method starts a
 * Parcel with the IEMTPClient token, writes its arguments, and call sends it with flags 0, so the
 * service thread waits until the client returns. The reply carries an exception header and then
 * one int, which every method returns.
 */
package com.lanmevo.emtp.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of IEMTPClient for a client in another process: codes 1 to 7 in IEMTPClient's
 * declaration order, arguments written in the order EMTPClientStub reads them.
 */
public class EMTPClientProxy implements IEMTPClient {

	private final IBinder remote;

	EMTPClientProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	private static Parcel begin() {
		Parcel data = Parcel.obtain();
		// The token must equal the descriptor the receiving stub enforces, or the call is rejected
		// there.
		data.writeInterfaceToken("com.lanmevo.emtp.service.IEMTPClient");
		return data;
	}

	/**
	 * Owns both parcels and recycles them whether transact succeeds or throws, so callers must not
	 * touch data afterwards.
	 */
	private int call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			// Rethrows an exception the client wrote into the reply, before any result is read.
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int reportEvent(int eventType, int param1, int param2, int param3, String param4, String param5, String param6) throws RemoteException {
		Parcel data = begin();
		data.writeInt(eventType);
		data.writeInt(param1);
		data.writeInt(param2);
		data.writeInt(param3);
		data.writeString(param4);
		data.writeString(param5);
		data.writeString(param6);
		return call(1, data);
	}

	@Override
	public int sendFile(EMTPParcelFileDescriptor file, int width, int height, int length, int frameRate, int yuvFlag) throws RemoteException {
		Parcel data = begin();
		// A null file goes as a single 0 int; otherwise 1 is written and the descriptor follows.
		EMTPServiceProxy.writeNullable(data, file);
		data.writeInt(width);
		data.writeInt(height);
		data.writeInt(length);
		data.writeInt(frameRate);
		data.writeInt(yuvFlag);
		return call(2, data);
	}

	@Override
	public int releaseFrameBuffer() throws RemoteException {
		return call(3, begin());
	}

	@Override
	public int deliverFrame() throws RemoteException {
		return call(4, begin());
	}

	@Override
	public int sendData(int width, int height, int length, int frameRate, int yuvFlag, byte[] frame) throws RemoteException {
		Parcel data = begin();
		data.writeInt(width);
		data.writeInt(height);
		data.writeInt(length);
		data.writeInt(frameRate);
		data.writeInt(yuvFlag);
		// writeByteArray writes the length and then the bytes, or -1 alone for a null frame.
		data.writeByteArray(frame);
		return call(5, data);
	}

	@Override
	public int insertMessage(ShortMsgModel msgModel) throws RemoteException {
		Parcel data = begin();
		EMTPServiceProxy.writeNullable(data, msgModel);
		return call(6, data);
	}

	@Override
	public int updateMessage(ShortMsgModel msgModel) throws RemoteException {
		Parcel data = begin();
		EMTPServiceProxy.writeNullable(data, msgModel);
		return call(7, data);
	}
}
