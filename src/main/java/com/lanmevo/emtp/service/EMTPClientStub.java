/*
 * Server side of the IEMTPClient Binder interface. onTransact checks the interface token, reads
 * the arguments in the order the caller wrote them, calls the abstract method that a subclass
 * implements, and writes a no-exception marker followed by the int result. Transaction codes 1 to
 * 7 map in turn to reportEvent, sendFile, releaseFrameBuffer, deliverFrame, sendData,
 * insertMessage and updateMessage.
 */
package com.lanmevo.emtp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * 客户端接口的Binder实现
 */
public abstract class EMTPClientStub extends Binder implements IEMTPClient {
	
	public EMTPClientStub() {
		// Registering the descriptor lets queryLocalInterface hand this same object to callers in
		// the same process, so those calls skip marshalling.
		this.attachInterface(this, "com.lanmevo.emtp.service.IEMTPClient");
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 1:
			data.enforceInterface("com.lanmevo.emtp.service.IEMTPClient");
			// Java evaluates arguments left to right, so the four ints and three strings are read
			// in parameter order, and the sender must write them in that same order.
			int rc = this.reportEvent(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(rc);
			return true;
		case 2:
			data.enforceInterface("com.lanmevo.emtp.service.IEMTPClient");
			EMTPParcelFileDescriptor parcelFile = null;
			// A leading int says whether a parcelable follows; zero means the caller sent null,
			// and the method then receives null.
			if (0 != data.readInt()) {
				parcelFile = (EMTPParcelFileDescriptor) EMTPParcelFileDescriptor.CREATOR.createFromParcel(data);
			}
			// The five ints are read only after the optional descriptor, so in the parcel they
			// come after it.
			int sedRc = this.sendFile(parcelFile, data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
			reply.writeNoException();
			reply.writeInt(sedRc);
			return true;
		case 3:
			data.enforceInterface("com.lanmevo.emtp.service.IEMTPClient");
			int st = this.releaseFrameBuffer();
			reply.writeNoException();
			reply.writeInt(st);
			return true;
		case 4:
			data.enforceInterface("com.lanmevo.emtp.service.IEMTPClient");
			int set = this.deliverFrame();
			reply.writeNoException();
			reply.writeInt(set);
			return true;
		case 5:
			data.enforceInterface("com.lanmevo.emtp.service.IEMTPClient");
			// createByteArray reads a length-prefixed array, and a length of -1 yields null.
			int dataRc = this.sendData(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.createByteArray());
			reply.writeNoException();
			reply.writeInt(dataRc);
			return true;
		case 6: // 插入消息
			data.enforceInterface("com.lanmevo.emtp.service.IEMTPClient");
			ShortMsgModel msg = null;
			if (0 != data.readInt()) {
				msg = (ShortMsgModel) ShortMsgModel.CREATOR.createFromParcel(data);
			}
			int isInsert = this.insertMessage(msg);
			reply.writeNoException();
			reply.writeInt(isInsert);
			return true;
		case 7: // 更新消息
			data.enforceInterface("com.lanmevo.emtp.service.IEMTPClient");
			ShortMsgModel msgUpdate = null;
			if (0 != data.readInt()) {
				msgUpdate = (ShortMsgModel) ShortMsgModel.CREATOR.createFromParcel(data);
			}
			int isUpdate = this.updateMessage(msgUpdate);
			reply.writeNoException();
			reply.writeInt(isUpdate);
			return true;
		// The descriptor query is answered without enforceInterface; any other unknown code falls
		// through to Binder's default handling.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.lanmevo.emtp.service.IEMTPClient");
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
