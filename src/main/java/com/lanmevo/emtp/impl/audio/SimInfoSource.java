/*
 * Common contract for SIM sources: call isAvailable before reading IDs.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;

interface SimInfoSource
{
  String getDeviceId();

  String getSubscriberId();

  boolean isAvailable(Context context);
}
