package com.dataeye.support;

import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

class TelephonyManagerFactory
{
  public static TelephonyManager getTelephonyManager(Context paramContext, String paramString)
  {
    try
    {
      if (paramString.equals("SpreadDoubleSim"))
      {
        Class localClass = Class.forName("com.android.internal.telephony.PhoneFactory");
        Method localMethod = localClass.getMethod("getServiceName", new Class[] { String.class, Integer.TYPE });

        String str = (String)localMethod.invoke(localClass, new Object[] { "phone", Integer.valueOf(1) });
        TelephonyManager localTelephonyManager = TelephonyUtils.getTelephonyService(paramContext, str);

        SdkLogger.logMessage("SPREAD_DOUBLE_SIM_SERVICE_NAME : " + str);
        return localTelephonyManager;
      } else {
        return TelephonyUtils.getTelephonyService(paramContext, paramString);
      }
    }
    catch (Exception localException)
    {
      SdkLogger.logMessage("Invoke TelephonyManagerFactory factory fail," + localException.getMessage());
    }
    return null;
  }
}
