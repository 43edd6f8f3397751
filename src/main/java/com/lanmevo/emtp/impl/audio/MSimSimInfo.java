/*
 * Reads the device ID and subscriber ID of the second SIM through a multi-SIM telephony service,
 * reached by reflection on android.telephony.MSimTelephonyManager. isAvailable loads that class,
 * takes the phone_msim system service, checks that the expected methods exist and probes the ID
 * methods on both slots. The getters call the resolved methods with simSlot2 and return an empty
 * string on any failure.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

final class MSimSimInfo
  implements SimInfoSource
{
  private Object msimManager;
  private Method getSubscriberIdMethod;
  private Method getDeviceIdMethod;
  private Method getPhoneTypeMethod;
  private int simSlot1 = 0;
  private int simSlot2 = 1;

  @Override
  public final String getSubscriberId() {
    String subscriberId = "";
    try {
      subscriberId = (String)this.getSubscriberIdMethod.invoke(this.msimManager, new Object[] { Integer.valueOf(this.simSlot2) });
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
      deviceId = (String)this.getDeviceIdMethod.invoke(this.msimManager, new Object[] { Integer.valueOf(this.simSlot2) });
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
      Class msimClass = Class.forName("android.telephony.MSimTelephonyManager");

      // If this service is absent, the value is null, the probes below throw, and availability
      // stays false.
      this.msimManager = context.getSystemService("phone_msim");
      // These lookups only confirm that the methods exist; a missing one throws
      // NoSuchMethodException.
      msimClass.getMethod("getDataState", new Class[0]);
      systemManager.getDataState();
      msimClass.getMethod("getDefault", new Class[0]);

      this.getDeviceIdMethod = msimClass.getMethod("getDeviceId", new Class[] { Integer.TYPE });
      this.getSubscriberIdMethod = msimClass.getMethod("getSubscriberId", new Class[] { Integer.TYPE });
      this.getPhoneTypeMethod = msimClass.getMethod("getPhoneType", new Class[0]);

      // probe both slots; any failure means this API is not supported
      this.getDeviceIdMethod.invoke(this.msimManager, new Object[] { Integer.valueOf(this.simSlot1) });
      this.getDeviceIdMethod.invoke(this.msimManager, new Object[] { Integer.valueOf(this.simSlot2) });

      this.getSubscriberIdMethod.invoke(this.msimManager, new Object[] { Integer.valueOf(this.simSlot1) });
      this.getSubscriberIdMethod.invoke(this.msimManager, new Object[] { Integer.valueOf(this.simSlot2) });
      // Reached only when both ID methods succeeded on both slots.
      available = true;
    } catch (Exception ignored) {
    }
    return available;
  }

}
