/*
 * Dialog listener that, when its box is ticked, stores 1 under the given key in the activity's
 * skipTipPrefs, then runs the confirm action.
 */
package com.lanmevo.emtp.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

final class RememberChoiceClickListener
  implements DialogInterface.OnClickListener
{
  final EasyMediaMainActivity activity;
  private final CheckBox checkBox;
  private final String prefKey;
  private final Runnable onConfirm;

  RememberChoiceClickListener(EasyMediaMainActivity paramEasyMediaMainActivity, CheckBox paramCheckBox, String paramString, Runnable paramRunnable)
  {
    this.activity = paramEasyMediaMainActivity;
    this.checkBox = paramCheckBox;
    this.prefKey = paramString;
    this.onConfirm = paramRunnable;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (this.checkBox.isChecked())
    {
      SharedPreferences.Editor localEditor = this.activity.skipTipPrefs.edit();
      localEditor.putInt(this.prefKey, 1);
      // commit writes synchronously, so the saved choice is in place before onConfirm runs.
      localEditor.commit();
    }
    // Runs whether or not the box was ticked; an unticked box only skips saving the choice.
    this.onConfirm.run();
  }
}
