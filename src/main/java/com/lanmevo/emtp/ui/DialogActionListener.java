package com.lanmevo.emtp.ui;

import android.content.DialogInterface;

import com.lanmevo.emtp.impl.ui.setting.VersionUpdater;

final class DialogActionListener
  implements DialogInterface.OnClickListener
{
  final MainActivityReceiver owner;
  private final String version;
  private final String url;

  DialogActionListener(MainActivityReceiver paramMainActivityReceiver, String paramString1, String paramString2)
  {
    this.owner = paramMainActivityReceiver;
    this.version = paramString1;
    this.url = paramString2;
  }

  /**
   * Any button opens the update download, using the version and URL captured when the listener
   * was built.
   */
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    new VersionUpdater(this.owner.activity).showDownload(this.version, this.url);
  }
}
