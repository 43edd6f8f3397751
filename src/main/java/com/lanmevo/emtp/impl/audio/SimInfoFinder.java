/*
 * Picks the first SIM information source whose isAvailable check passes, trying GeminiSimInfo,
 * DefaultSimInfo, MSimSimInfo and then PhoneIdentityReader. If none passes, provider stays null.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;

public final class SimInfoFinder
{
  SimInfoSource provider;
  private Context context;

  public SimInfoFinder(Context context)
  {
    this.context = context;
    // Each later check runs only when every earlier one failed.
    SimInfoSource provider1 = new GeminiSimInfo();
    if (provider1.isAvailable(this.context)) {
      this.provider = provider1;
      return;
    }

    provider1 = new DefaultSimInfo();
    if (provider1.isAvailable(this.context)) {
      this.provider = provider1;
      return;
    }
    
    provider1 = new MSimSimInfo();
    if (provider1.isAvailable(this.context)) {
      this.provider = provider1;
      return;
    }
    
    provider1 = new PhoneIdentityReader();
    if (provider1.isAvailable(this.context)){
      this.provider = provider1;
      return;
    }

  }
}
