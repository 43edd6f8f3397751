/*
 * Handles the binding to the EMTP service for the shared EmtpClient. On connect, it stores the
 * remote interface on the client and registers the client for callbacks. It then resets each
 * short-message listener and gives each status listener the unread total. Next it broadcasts the
 * login status, opens the calling screen when callState is 1, 2 or 3, and reloads contacts. On
 * disconnect it clears the service field, so every client wrapper falls back to its default. Each
 * listener list is walked from its last index under the same lock that the client's add and remove
 * methods take.
 */
package com.lanmevo.emtp.impl.bridge;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanmevo.emtp.impl.ui.contact.ContactManager;
import com.lanmevo.emtp.service.EMTPServiceStub;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.call.EasyMediaCallingActivity;

final class BindingConnection implements ServiceConnection {
   final EmtpClient client;

   BindingConnection(EmtpClient client) {
      this.client = client;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      EmtpClient client = this.client;
      // The service is set first so the wrappers called below, getUnreadTotal and getStatus, reach it.
      client.service = EMTPServiceStub.asInterface(service);

      try {
         // A RemoteException here is only printed, and the listener, broadcast and contact steps
         // below still run.
         this.client.service.registerClient(this.client);
      } catch (RemoteException e) {
         e.printStackTrace();
      }

      synchronized (this.client.pendingRecords) {
         for (int i = this.client.pendingRecords.size() - 1; i >= 0; --i) {
            this.client.pendingRecords.get(i);
         }
      }

      synchronized (this.client.shortMsgListeners) {
         // Walking from the last index down notifies listeners in reverse order of registration.
         for (int i = this.client.shortMsgListeners.size() - 1; i >= 0; --i) {
            ShortMsgCallback listener = (ShortMsgCallback) this.client.shortMsgListeners.get(i);
            listener.onReset();
         }
      }

      synchronized (this.client.statusListeners) {
         for (int i = this.client.statusListeners.size() - 1; i >= 0; --i) {
            UnreadCountListener listener = (UnreadCountListener) this.client.statusListeners.get(i);
            // Each status listener receives the unread total.
            listener.onUnreadCountChanged(this.client.getUnreadTotal());
         }
      }

      // If the remote call fails, getStatus returns a new EMTPStatus instead of null, so the
      // broadcast still goes out with that object's default fields.
      EMTPStatus status = this.client.getStatus();
      if (status != null) {
         Intent intent = new Intent("com.lanmevo.emtp.login_result");
         intent.putExtra("result", status.loginStatus);
         intent.putExtra("desc", "");
         // Only receivers that hold the broadcast permission get the login result, and desc is
         // always sent empty from here.
         this.client.context.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast");
         // 正处于这些状态时打开通话界面
         if (status.callState == 1 || status.callState == 2 || status.callState == 3) {
            Intent callingIntent = new Intent(this.client.context, EasyMediaCallingActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an Activity from a
            // non-Activity context.
            callingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.client.context.startActivity(callingIntent);
         }
      }

      ContactManager.getInstance(this.client.context).reloadContacts();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // With service null, every EmtpClient wrapper takes its not-connected branch and returns its
      // default until onServiceConnected runs again.
      this.client.service = null;
      synchronized (this.client.pendingRecords) {
          for (int i = this.client.pendingRecords.size() - 1; i >= 0; --i) {
             this.client.pendingRecords.get(i);
          }

      }
   }
}
