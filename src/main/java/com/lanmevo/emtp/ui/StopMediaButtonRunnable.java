/*
 * Runnable that resets the media button receiver's static key state when run.
 */
package com.lanmevo.emtp.ui;

final class StopMediaButtonRunnable
  implements Runnable
{
  @Override
  public final void run()
  {
    MediaButtomBroatcastReceiver.resetMediaKeyState();
  }
}
