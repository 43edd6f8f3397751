/*
 * Copies the service's current status into the activity, then clears any posted statusChecker
 * through UiHelper and posts it again with a 1000 ms delay.
 */
package com.lanmevo.emtp.ui;

import com.lanmevo.emtp.impl.des.UiHelper;

final class LoadDataRunnable
  implements Runnable
{
  final EasyMediaMainActivity activity;

  LoadDataRunnable(EasyMediaMainActivity paramEasyMediaMainActivity)
  {
    this.activity = paramEasyMediaMainActivity;
  }

  @Override
  public final void run()
  {
    this.activity.status = this.activity.emtpService.getStatus();
    UiHelper.removeCallbacks(this.activity.statusChecker);
    UiHelper.postDelayed(this.activity.statusChecker, 1000);
  }
}
