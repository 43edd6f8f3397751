/*
 * A single call, execute(upload, remote, local), is the whole contract, served by the stub
 * in-process and by the proxy across processes.
 */
package com.lanmevo.emtp.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The FTP service's Binder interface: queues one transfer and returns its task id, whose result
 * arrives later as the com.lanmevo.emtp.ftp_finish broadcast.
 */
public interface EMTPFtpService2 extends IInterface {
	int execute(boolean upload, String remote, String local) throws RemoteException;
}
