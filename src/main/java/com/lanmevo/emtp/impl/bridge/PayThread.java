/*
 * Runs one payment on its own thread. For a still-live activity, it calls the AliPay SDK with the
 * order string and checks the result against the sign through PayResult. On failure it broadcasts
 * code 414 with the result's description; on success it passes resultInfo to EmtpClient.queryText.
 * Every field is nulled in finally, so the finished thread holds no activity, handler or order
 * data.
 */
package com.lanmevo.emtp.impl.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.alipay.android.app.sdk.AliPay;
import com.lanmevo.emtp.impl.bridge.pay.PayResult;

import java.lang.ref.WeakReference;

final class PayThread extends Thread {
   private WeakReference activityRef = null;
   private Handler handler;
   private String orderInfo;
   private String sign;

   public PayThread(Activity activity, Handler handler, String orderInfo, String sign) {
      this.activityRef = new WeakReference(activity);
      this.handler = handler;
      this.orderInfo = orderInfo;
      this.sign = sign;
   }

   @Override
   public final void run() {
      Activity activity = null;

      try {
         // If the activity has been collected, the payment is skipped without any broadcast.
         activity = (Activity)this.activityRef.get();
         if (activity != null) {
            // pay returns the result string directly, so this thread waits here until the payment
            // ends.
            String result = new AliPay(activity, this.handler).pay(this.orderInfo);
             PayResult payResult = new PayResult(result, this.sign);
            if (!payResult.isSuccess()) {
                 Intent intent = new Intent("com.lanmevo.emtp.pay_result");
               intent.putExtra("result", 414);
               intent.putExtra("desc", payResult.desc);
               activity.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast");
            } else {
               // getOrCreate reuses the existing client, or creates one from the activity if the
               // singleton was released meanwhile.
               EmtpClient.getOrCreate(activity).queryText(payResult.resultInfo);
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
      } finally {
         this.orderInfo = null;
         this.activityRef = null;
         this.sign = null;
         this.handler = null;
      }

   }
}
