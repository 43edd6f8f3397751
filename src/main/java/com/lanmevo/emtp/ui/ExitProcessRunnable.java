/*
 * Runnable that, when run, kills the current process by passing its own pid to
 * Process.killProcess.
 */
package com.lanmevo.emtp.ui;

final class ExitProcessRunnable
  implements Runnable
{
  final EasyMediaMainActivity activity;

  ExitProcessRunnable(EasyMediaMainActivity paramEasyMediaMainActivity)
  {
    this.activity = paramEasyMediaMainActivity;
  }

  @Override
  public final void run()
  {
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
