package com.lanmevo.emtp.ui;

import com.lanmevo.emtp.impl.bridge.EmtpClient;

final class ProcessCommandRunnable
  implements Runnable
{
  final EasyMediaMainActivity activity;
  private final String peer;

  ProcessCommandRunnable(EasyMediaMainActivity paramEasyMediaMainActivity, String paramString)
  {
    this.activity = paramEasyMediaMainActivity;
    this.peer = paramString;
  }

  @Override
  public final void run()
  {
    // Hands the stored number to makePhoneCall on the client, creating the client on first use.
    EmtpClient.getOrCreate(this.activity).makePhoneCall(this.peer);
  }
}
