/*
 * Runnable that builds a voice message page for the stored telephone number, over the standby page
 * obtained for this activity, and has the activity switch to it.
 */
package com.lanmevo.emtp.ui;

import com.lanmevo.emtp.impl.ui.msg.VoiceMsgPage;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;

final class ShowMessageRunnable
  implements Runnable
{
  final EasyMediaMainActivity activity;
  private final String telno;

  ShowMessageRunnable(EasyMediaMainActivity paramEasyMediaMainActivity, String paramString)
  {
    this.activity = paramEasyMediaMainActivity;
    this.telno = paramString;
  }

  @Override
  public final void run()
  {
    VoiceMsgPage page = new VoiceMsgPage(StandbyPage.obtain(this.activity), this.telno);
    this.activity.switchPage(page, 0);
  }
}
