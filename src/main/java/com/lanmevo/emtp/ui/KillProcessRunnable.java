/*
 * When run, this Runnable ends the app at once by killing the process it runs in, found through
 * myPid.
 */
package com.lanmevo.emtp.ui;

final class KillProcessRunnable
  implements Runnable
{
  final EasyMediaMainActivity activity;

  KillProcessRunnable(EasyMediaMainActivity paramEasyMediaMainActivity)
  {
    this.activity = paramEasyMediaMainActivity;
  }

  @Override
  public final void run()
  {
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
