/*
 * Dialog listener that ignores which button was pressed: it builds a NetworkSettingPage over the
 * StandbyPage from getInstance and asks the activity to switch to it, passing -1.
 */
package com.lanmevo.emtp.ui;

import android.content.DialogInterface;

import com.lanmevo.emtp.impl.ui.setting.NetworkSettingPage;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;

final class OpenDialogClickListener
  implements DialogInterface.OnClickListener
{
  final EasyMediaMainActivity activity;

  OpenDialogClickListener(EasyMediaMainActivity paramEasyMediaMainActivity)
  {
    this.activity = paramEasyMediaMainActivity;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    NetworkSettingPage page = new NetworkSettingPage(StandbyPage.getInstance());
    this.activity.switchPage(page, -1);
  }
}
