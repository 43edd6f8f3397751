/*
 * Starts and binds EMTPFtpService and forwards upload or download commands to it. Binding is
 * asynchronous: the constructor binds, but ftpService stays null until FtpServiceConnection's
 * callback fills it, so an early ftpCommand returns -1 and only binds again. A failing command
 * unbinds and clears the interface. stop unbinds if still bound and then stops the service.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.lanmevo.emtp.service.EMTPFtpService;
import com.lanmevo.emtp.service.EMTPFtpService2;

public final class FtpServiceConnector {

    private ServiceConnection connection = new FtpServiceConnection(this);
    private Context appContext;
    EMTPFtpService2 ftpService;
    // false once a failed command has unbound, until the next command binds again
    private boolean bound;

    FtpServiceConnector(Context context) {
        appContext = context.getApplicationContext();
        bind();
    }

    private synchronized void unbind() {
        appContext.unbindService(connection);
        bound = false;
        ftpService = null;
    }

    private void bind() {
        Intent intent = new Intent(appContext, EMTPFtpService.class);
        // The service is started as well as bound, so it keeps running when unbound until stop()
        // calls stopService.
        appContext.startService(intent);
        appContext.bindService(new Intent(appContext, EMTPFtpService.class),
            connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    /**
     * Returns the service's result, or -1 when no interface is connected yet or when the call
     * throws. Either way the caller has to retry, since this call never waits for the bind.
     */
    public final synchronized int ftpCommand(boolean upload, String localPath,
        String urlPath) {
        int ret = -1;
        try {
            if (ftpService != null) {
                ret = ftpService.execute(upload, localPath, urlPath);
            } else {
                bind();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            unbind();
        }
        return ret;
    }

    final synchronized boolean stop() {
        if (bound) {
            appContext.unbindService(connection);
        }
        Intent intent = new Intent(appContext, EMTPFtpService.class);
        appContext.stopService(intent);
        ftpService = null;
        return true;
    }

}
