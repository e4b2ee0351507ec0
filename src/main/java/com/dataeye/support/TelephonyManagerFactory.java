/*
 * Resolves a TelephonyManager for a service name. "SpreadDoubleSim" is first translated by
 * reflectively calling the hidden PhoneFactory.getServiceName with "phone" and 1; every other name
 * is looked up directly through TelephonyUtils.getTelephonyService. Any failure, such as the
 * hidden class being absent or a null name, is logged and yields null, which callers treat as no
 * manager.
 */
package com.dataeye.support;

import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

class TelephonyManagerFactory
{
  public static TelephonyManager getTelephonyManager(Context context, String serviceName)
  {
    try
    {
      if (serviceName.equals("SpreadDoubleSim"))
      {
        Class phoneFactory = Class.forName("com.android.internal.telephony.PhoneFactory");
        Method getServiceName = phoneFactory.getMethod("getServiceName", new Class[] { String.class, Integer.TYPE });

        // The method is static, so invoke ignores the class object passed as receiver.
        String spreadServiceName = (String)getServiceName.invoke(phoneFactory, new Object[] { "phone", Integer.valueOf(1) });
        TelephonyManager telephonyManager = TelephonyUtils.getTelephonyService(context, spreadServiceName);

        SdkLogger.logMessage("SPREAD_DOUBLE_SIM_SERVICE_NAME : " + spreadServiceName);
        return telephonyManager;
      } else {
        return TelephonyUtils.getTelephonyService(context, serviceName);
      }
    }
    catch (Exception e)
    {
      SdkLogger.logMessage("Invoke TelephonyManagerFactory factory fail," + e.getMessage());
    }
    return null;
  }
}
