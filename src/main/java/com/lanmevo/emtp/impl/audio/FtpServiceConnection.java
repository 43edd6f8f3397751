/*
 * Receives bind callbacks for the FTP service and publishes its interface in
 * FtpServiceConnector.ftpService. It locks on the connector, so these updates cannot interleave
 * with the connector's synchronized methods.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanmevo.emtp.service.EMTPFtpServiceStub;

final class FtpServiceConnection implements ServiceConnection {

    final FtpServiceConnector owner;

    FtpServiceConnection(FtpServiceConnector owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (owner) {
            owner.ftpService = EMTPFtpServiceStub.asInterface(service);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        synchronized (owner) {
            // After a disconnect, the next ftpCommand sees null and binds again.
            owner.ftpService = null;
        }

    }

}
