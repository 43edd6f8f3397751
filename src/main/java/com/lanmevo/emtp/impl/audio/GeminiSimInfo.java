/*
 * Reads the device ID and subscriber ID of the second SIM slot through per-slot TelephonyManager
 * methods found by reflection. isAvailable must be called first: it binds the system telephony
 * service, resolves the three slot methods, reads the slot numbers and probes each method on both
 * slots. The getters reuse the resolved methods with simSlot2. They return an empty string on any
 * failure, including when isAvailable never succeeded and the methods are still null.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class GeminiSimInfo
  implements SimInfoSource
{
  private TelephonyManager telephonyManager;
  private Method getSubscriberIdMethod;
  private Method getDeviceIdMethod;
  private Method getPhoneTypeMethod;
  /**
   * Defaults used when the platform does not expose its slot constants.
   */
  private int simSlot1 = 0;
  private int simSlot2 = 1;

  @Override
  public final String getSubscriberId() {
    String str = "";
    try {
      str = (String)this.getSubscriberIdMethod.invoke(this.telephonyManager, new Object[] { Integer.valueOf(this.simSlot2) });
    } catch (Throwable ignored) {
    }
    return str;
  }

  @Override
  public final String getDeviceId() {
    String str = "";
    try {
      str = (String)this.getDeviceIdMethod.invoke(this.telephonyManager, new Object[] { Integer.valueOf(this.simSlot2) });
    } catch (Throwable ignored) {
    }
    return str;
  }

  @Override
  public final boolean isAvailable(Context context) {
    boolean available = false;
    try {
      this.telephonyManager = ((TelephonyManager)context.getSystemService("phone"));

      Method[] methods = this.telephonyManager.getClass().getMethods();
      StringBuffer methodNames = new StringBuffer();
      int len = methods.length;
      for(int i = 0; i < len; ++i){
        Method method = methods[i];
        methodNames.append(method.getName()).append("\n");
      }

      // getDeclaredMethod throws if TelephonyManager does not itself declare these slot methods,
      // which makes this source unavailable.
      this.getSubscriberIdMethod = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", new Class[] { Integer.TYPE });
      this.getDeviceIdMethod = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", new Class[] { Integer.TYPE });
      this.getPhoneTypeMethod = TelephonyManager.class.getDeclaredMethod("getPhoneTypeGemini", new Class[] { Integer.TYPE });
      // The slot constants are optional; on failure the 0 and 1 defaults stay and the probes still
      // run.
      try {
        Class phoneClass = Class.forName("com.android.internal.telephony.Phone");
        Field[] fields = phoneClass.getDeclaredFields();
        StringBuffer fieldNames = new StringBuffer();
        len = fields.length;
        for(int i = 0; i < len; ++i) {
          Field field = fields[i];
          fieldNames.append(field.getName()).append("\n");
        }
        fieldNames.toString();

        Field field = phoneClass.getField("GEMINI_SIM_1");
        field.setAccessible(true);
        this.simSlot1 = ((Integer)field.get(null)).intValue();
        field = phoneClass.getField("GEMINI_SIM_2");
        field.setAccessible(true);
        this.simSlot2 = ((Integer)field.get(null)).intValue();
      } catch (Throwable ignored) {
      }
      // probe both slots; any failure means this API is not supported
      this.getSubscriberIdMethod.invoke(this.telephonyManager, new Object[] { Integer.valueOf(this.simSlot1) });
      this.getSubscriberIdMethod.invoke(this.telephonyManager, new Object[] { Integer.valueOf(this.simSlot2) });

      this.getDeviceIdMethod.invoke(this.telephonyManager, new Object[] { Integer.valueOf(this.simSlot1) });
      this.getDeviceIdMethod.invoke(this.telephonyManager, new Object[] { Integer.valueOf(this.simSlot2) });

      ((Integer)this.getPhoneTypeMethod.invoke(this.telephonyManager, new Object[] { Integer.valueOf(this.simSlot1) })).intValue();
      ((Integer)this.getPhoneTypeMethod.invoke(this.telephonyManager, new Object[] { Integer.valueOf(this.simSlot2) })).intValue();
      // True only when every call on both slots returned without throwing; a null ID does not
      // count as a failure.
      available = true;
    } catch (Throwable ignored) {
    }
    return available;
  }
}
