/*
 * Dialog listener that, for any button, builds a RegisterPage over the StandbyPage from
 * getInstance and has the activity switch to it, passing -1 as the second argument.
 */
package com.lanmevo.emtp.ui;

import android.content.DialogInterface;

import com.lanmevo.emtp.impl.ui.setting.RegisterPage;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;

final class ShowPanelClickListener
  implements DialogInterface.OnClickListener
{
  final EasyMediaMainActivity activity;

  ShowPanelClickListener(EasyMediaMainActivity paramEasyMediaMainActivity)
  {
    this.activity = paramEasyMediaMainActivity;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    RegisterPage page = new RegisterPage(StandbyPage.getInstance());
    this.activity.switchPage(page, -1);
  }
}
