/*
 * Reads the device ID and subscriber ID of the second SIM slot through a hidden per-slot
 * TelephonyManager lookup. isAvailable must run first: it resolves the slot numbers, gets a
 * manager for each slot, and keeps the second one for the two getters. Both getters swallow any
 * failure and return an empty string.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class DefaultSimInfo
  implements SimInfoSource
{
  private TelephonyManager telephonyManager;
  /**
   * Default slot numbers, replaced by the platform's constants when those can be read.
   */
  private int simSlot1 = 0;
  private int simSlot2 = 1;

  @Override
  public final String getSubscriberId() {
    String subscriberId = "";
    try {
      subscriberId = this.telephonyManager.getSubscriberId();
    }
    catch (Throwable ignored)
    {
    }return subscriberId;
  }

  @Override
  public final String getDeviceId()
  {
    String deviceId = "";
    try {
      deviceId = this.telephonyManager.getDeviceId();
    }
    catch (Throwable ignored)
    {
    }return deviceId;
  }

  @Override
  public final boolean isAvailable(Context context) {
    boolean available = false;
    try {
      TelephonyManager systemManager = (TelephonyManager)context.getSystemService("phone");
      // Throws NoSuchMethodException when the platform has no per-slot getDefault, so availability
      // stays false.
      Method getDefaultMethod = TelephonyManager.class.getMethod("getDefault", new Class[] { Integer.TYPE });
      // The slot constants are optional; if they are missing, the 0 and 1 defaults stay and the
      // check goes on.
      try {
        Class phoneClass = Class.forName("com.android.internal.telephony.Phone");
        Field field = phoneClass.getField("GEMINI_SIM_1");
        field.setAccessible(true);
        this.simSlot1 = ((Integer)field.get(null)).intValue();
        field = phoneClass.getField("GEMINI_SIM_2");
        field.setAccessible(true);
        this.simSlot2 = ((Integer)field.get(null)).intValue();
      } catch (Throwable ignored) {
      }
      TelephonyManager firstManager = (TelephonyManager)getDefaultMethod.invoke(systemManager, new Object[] { Integer.valueOf(this.simSlot1) });
      this.telephonyManager = ((TelephonyManager)getDefaultMethod.invoke(systemManager, new Object[] { Integer.valueOf(this.simSlot2) }));
      // probe both slots; any failure means this API is not supported
      firstManager.getSubscriberId();
      this.telephonyManager.getSubscriberId();

      firstManager.getDeviceId();
      this.telephonyManager.getDeviceId();

      firstManager.getPhoneType();
      this.telephonyManager.getPhoneType();
      // Reached only if every probe on both slots returned without throwing.
      available = true;
    } catch (Throwable ignored) {
    }
    return available;
  }
}
