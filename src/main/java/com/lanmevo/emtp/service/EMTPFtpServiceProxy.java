/*
 * Sends execute as one blocking transaction of token, upload flag, remote path and local path,
 * then reads back an exception header and the task id.
 */
package com.lanmevo.emtp.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller-side EMTPFtpService2 for a binder in another process: writes the arguments in the order
 * EMTPFtpServiceStub reads them.
 */
final class EMTPFtpServiceProxy implements EMTPFtpService2 {
	private final IBinder remote;

	EMTPFtpServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public int execute(boolean upload, String remotePath, String local) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(EMTPFtpServiceStub.DESCRIPTOR);
			// The boolean goes as 1 or 0; the stub treats any nonzero value as an upload.
			data.writeInt(upload ? 1 : 0);
			data.writeString(remotePath);
			data.writeString(local);
			remote.transact(EMTPFtpServiceStub.TRANSACTION_execute, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			// Both parcels are recycled even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}
	}
}
