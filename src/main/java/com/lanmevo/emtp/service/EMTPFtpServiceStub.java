/*
 * Receives execute transactions on the binder side and hands them to the subclass: onTransact
 * checks the token, reads the flag and two paths, calls execute and writes back a no-exception
 * header and the task id.
 */
package com.lanmevo.emtp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder-side dispatcher of EMTPFtpService2; FtpCommandSender supplies execute.
 */
public abstract class EMTPFtpServiceStub extends Binder implements EMTPFtpService2 {
	static final String DESCRIPTOR = "com.lanmevo.emtp.service.IEMTPFtpService";
	static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION;

	public EMTPFtpServiceStub() {
		// attachInterface is what lets queryLocalInterface in asInterface find this object within
		// the same process.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * The object itself when the binder lives in this process, else a proxy.
	 */
	public static EMTPFtpService2 asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin instanceof EMTPFtpService2) {
			return (EMTPFtpService2) iin;
		}
		return new EMTPFtpServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_execute:
			data.enforceInterface(DESCRIPTOR);
			// Java evaluates arguments left to right, so the reads follow the proxy's write order:
			// flag, remote path, local path.
			int taskId = this.execute(data.readInt() != 0, data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(taskId);
			return true;
		}
		// Every other code, including unknown ones, falls through to Binder's own handling.
		return super.onTransact(code, data, reply, flags);
	}
}
