/*
 * Handler created with the no-argument constructor on the client's constructing thread and passed
 * through to PayThread; its handleMessage discards every message.
 */
package com.lanmevo.emtp.impl.bridge;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
   final EmtpClient client;

   MainHandler(EmtpClient client) {
      super();
      this.client = client;
   }

   @Override
   public final void handleMessage(Message message) {
   }
}
