/*
 * Callback contract that a client exposes to the service over Binder; EMTPClientStub unpacks
 * incoming transactions into these methods. Each method returns an int to the caller and declares
 * RemoteException for cross-process failures.
 */
package com.lanmevo.emtp.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IEMTPClient extends IInterface {

	public int reportEvent(int eventType, int param1, int param2, int param3, String param4, String param5, String param6) throws RemoteException;

	public int sendFile(EMTPParcelFileDescriptor file, int width, int height, int length, int frameRate, int yuvFlag) throws RemoteException;
	
	public int releaseFrameBuffer() throws RemoteException;
	
	public int deliverFrame() throws RemoteException;
	
	public int sendData(int width, int height, int length, int frameRate, int yuvFlag, byte[] data) throws RemoteException;
	
	public int insertMessage(ShortMsgModel msgModel) throws RemoteException;
	
	public int updateMessage(ShortMsgModel msgModel) throws RemoteException;
}
