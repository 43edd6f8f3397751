/*
 * Runnable wrapper that calls refreshStatus on the main activity, so that refresh can be posted or
 * scheduled.
 */
package com.lanmevo.emtp.ui;

final class MainActivityRefreshRunnable
  implements Runnable
{
  final EasyMediaMainActivity activity;

  MainActivityRefreshRunnable(EasyMediaMainActivity paramEasyMediaMainActivity)
  {
    this.activity = paramEasyMediaMainActivity;
  }

  @Override
  public final void run()
  {
    this.activity.refreshStatus();
  }
}
