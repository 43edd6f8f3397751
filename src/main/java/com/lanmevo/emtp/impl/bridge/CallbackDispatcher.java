/*
 * Carries one reportEvent callback to the thread it is posted on and acts by event code. Code 30
 * stores the client state, 100 starts a payment thread, 800 forwards a count to the status
 * listeners and 801 resets the short-message listeners. Every other code is ignored.
 */
package com.lanmevo.emtp.impl.bridge;

import android.app.Activity;

final class CallbackDispatcher implements Runnable {
   final EmtpClient client;
    private final int eventCode;
    private final String arg1;
    private final String arg2;
    private final int intArg;

   CallbackDispatcher(EmtpClient client, int eventCode, String arg1, String arg2, int intArg) {
      this.client = client;
      this.eventCode = eventCode;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.intArg = intArg;
   }

   @Override
   public final void run() {
      switch (eventCode) {
         case 30:
             // intArg is the second reportEvent argument, and getState reads it back through the
             // volatile static.
             EmtpClient.state = intArg;
            break;
         case 100:
             // startPayment stored this activity as a weak reference; if it has been collected,
             // the event is dropped and no payment thread starts.
             Activity activity = (Activity) client.activityRef.get();
            if (activity != null) {
               new PayThread(activity, client.handler, arg1, arg2).start();
            }
            break;
         case 800:
            synchronized (client.statusListeners) {
               for (int i = client.statusListeners.size() - 1; i >= 0; --i) {
                   ((UnreadCountListener)client.statusListeners.get(i)).onUnreadCountChanged(intArg);
               }
            }
            break;
         case 801:
            synchronized (client.shortMsgListeners) {
               for (int i = client.shortMsgListeners.size() - 1; i >= 0; --i) {
                   ((ShortMsgCallback)client.shortMsgListeners.get(i)).onReset();
               }
            }
            break;
         default:
            break;
      }

   }
}
