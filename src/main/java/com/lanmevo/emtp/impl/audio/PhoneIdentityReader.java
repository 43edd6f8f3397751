/*
 * Reads the subscriber and device IDs of a second SIM slot through a TelephonyManager whose
 * service name comes from the hidden PhoneFactory.getServiceName. isAvailable must succeed before
 * the getters are useful: it probes both the default and the second-slot managers and keeps the
 * second. Each getter returns "" if its call throws, which includes the case where isAvailable
 * never set the manager.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

final class PhoneIdentityReader implements SimInfoSource {

    private TelephonyManager telephonyManager;
    private String serviceName;

    @Override
    public final String getSubscriberId() {
        String imsi = "";
        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (Throwable e) { }
        return imsi;
    }

    @Override
    public final boolean isAvailable(Context context) {
        boolean isSupported = false;
        try {
            Class<?> phoneFactory = Class.forName("com.android.internal.telephony.PhoneFactory");
            // The method is static, so passing the class as the receiver at invoke is ignored.
            Method getServiceName = phoneFactory.getMethod("getServiceName", String.class, int.class);
         
            // name of the telephony service for the second SIM slot
            serviceName = (String)getServiceName.invoke(phoneFactory, 
                Context.TELEPHONY_SERVICE, 1);
            
            // These calls only probe; their results are dropped. Any throw, such as a missing
            // method, a denied permission or a null manager, makes isAvailable return false.
            TelephonyManager phone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            phone.getSubscriberId();
            phone.getDeviceId();
            phone.getPhoneType();
            
            telephonyManager = (TelephonyManager)context.getSystemService(serviceName);
            telephonyManager.getSubscriberId();
            telephonyManager.getDeviceId();
            telephonyManager.getPhoneType();
            
            isSupported = true;
        } catch (Throwable e) {
            isSupported = false;
        }
        return isSupported;
    }

    @Override
    public final String getDeviceId() {
        String deviceId = "";
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (Throwable e) { }
        return deviceId;
    }

}
