/*
 * Every 60 seconds while the owner's stopped flag is false, checks NativeBridge.isReady. When it
 * is not ready, a "com.lanmevo.emtp.service.keep" broadcast is set 5 seconds ahead with an
 * RTC_WAKEUP alarm. The package's background processes are then cleared and the current process is
 * killed, so the broadcast can bring the service back. An interrupt during the sleep ends the
 * loop.
 */
package com.lanmevo.emtp.impl.audio;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

final class WatchDogThread extends Thread {

    final ServiceImpl service;

    WatchDogThread(ServiceImpl owner) {
        service = owner;
    }

    @Override
    public final void run() {
        Thread.currentThread().setName("WatchDogThread");
        while (!service.stopped) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                break;
            }
            if (!NativeBridge.isReady()) {   
                Intent intent = new Intent("com.lanmevo.emtp.service.keep");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    service.service.getApplicationContext(), 0, intent, 0);
                AlarmManager alarmManager = (AlarmManager)service.service.getSystemService(
                    Context.ALARM_SERVICE);
                // Cancelling first leaves only one pending alarm for this intent.
                alarmManager.cancel(pendingIntent);
                alarmManager.set(AlarmManager.RTC_WAKEUP, 
                    System.currentTimeMillis() + 5000, pendingIntent);
                ActivityManager am = (ActivityManager) service.service.getSystemService(
                    Context.ACTIVITY_SERVICE);
                String packageName = service.service.getPackageName();
                // restartPackage is used on SDK 7 or lower and killBackgroundProcesses after that.
                if (Build.VERSION.SDK_INT <= 7) {
                    am.restartPackage(packageName);
                } else {
                    am.killBackgroundProcesses(packageName);
                }
                // kill current process
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

}
