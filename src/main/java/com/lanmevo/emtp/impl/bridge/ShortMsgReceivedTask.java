/*
 * Posted by EmtpClient.updateMessage. It hands one ShortMsgModel to each short-message listener's
 * onReceive, last added first, and holds the list lock while doing so, so adds and removes wait
 * until it finishes.
 */
package com.lanmevo.emtp.impl.bridge;

import com.lanmevo.emtp.service.ShortMsgModel;

final class ShortMsgReceivedTask implements Runnable {
   final EmtpClient client;
    private final ShortMsgModel model;

   ShortMsgReceivedTask(EmtpClient client, ShortMsgModel model) {
      this.client = client;
      this.model = model;
   }

   @Override
   public final void run() {
      synchronized (client.shortMsgListeners) {
         for (int i = client.shortMsgListeners.size() - 1; i >= 0; --i) {
             ShortMsgCallback listener = (ShortMsgCallback) client.shortMsgListeners.get(i);
            listener.onReceive(model);
         }

      }
   }
}
