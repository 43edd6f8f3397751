/*
 * Tells every registered short-message listener that model was sent, calling onSend on each while
 * holding the client's listener list as the lock.
 */
package com.lanmevo.emtp.impl.bridge;

import com.lanmevo.emtp.service.ShortMsgModel;

final class ShortMsgSentTask implements Runnable {
   final EmtpClient client;
    private final ShortMsgModel model;

   ShortMsgSentTask(EmtpClient client, ShortMsgModel model) {
      this.client = client;
      this.model = model;
   }

   @Override
   public final void run() {
      // This runs on the UI thread. Holding the list lock keeps other threads' add and remove
      // calls out while listeners are notified.
      synchronized (client.shortMsgListeners) {
         // Walking from the end means a listener that removes itself inside onSend only shifts
         // entries already called, so none is skipped; the same thread may re-enter the lock to do
         // so.
         for (int i = client.shortMsgListeners.size() - 1; i >= 0; --i) {
              ShortMsgCallback listener = (ShortMsgCallback) client.shortMsgListeners.get(i);
            listener.onSend(model);
         }

      }
   }
}
