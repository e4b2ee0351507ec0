package com.dataeye.support;

import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TelephonyUtils
{
  private static String[] serviceNames = { "phone", "phone1", "phone2", "SpreadDoubleSim" };

  private static Boolean isRepeatedChars(String paramString)
  {
    if (paramString == null)
      return Boolean.valueOf(false);

    char c;
    if (paramString.length() > 0) {
    	c = paramString.charAt(0);
    } else {
    	c = '0';
    }

    Boolean success = true;
    for (int i = 0; i < paramString.length(); i++)
      if (c != paramString.charAt(i)){
    	  success = false;
      }

    return success;
  }

  public static List getDeviceIds(Context paramContext)
  {
    HashMap localHashMap = new HashMap();
    ArrayList localArrayList1 = new ArrayList();
    ArrayList localArrayList2 = new ArrayList();
    String[] arrayOfString = serviceNames;
    for (int k = 0; k < arrayOfString.length; k++)
    {
      String str2 = arrayOfString[k];
      TelephonyManager localTelephonyManager = TelephonyManagerFactory.getTelephonyManager(paramContext, str2);
      if (localTelephonyManager != null){
        String str = localTelephonyManager.getDeviceId();
        if ((str != null) && (isValidImei(str.trim()).booleanValue()))
          localArrayList2.add(str);
      }
    }

    List list = getQualcommSimIds(paramContext, 0);
    if ((list != null) && (list.size() > 0))
      localArrayList2.addAll(list);

    list = getMtkSimIds(paramContext, 0);
    if ((list != null) && (list.size() > 0))
      localArrayList2.addAll(list);

    list = getMtkSecondSimIds(paramContext, 0);
    if ((list != null) && (list.size() > 0))
      localArrayList2.addAll(list);

    list = getAndroidLSimIds(paramContext, 0);
    if ((list != null) && (list.size() > 0))
      localArrayList2.addAll(list);

    Iterator localIterator1 = localArrayList2.iterator();
    while (localIterator1.hasNext()){
      String str3 = (String)localIterator1.next();
      if ((str3 == null) || (!isValidImei(str3.trim()).booleanValue()))
        continue;
      localHashMap.put(str3, "");
    }
    Iterator localIterator2 = localHashMap.keySet().iterator();
    while (localIterator2.hasNext()){
      String str1 = (String)localIterator2.next();
      localArrayList1.add(str1);
    }
    return localArrayList1;
  }

  public static List getQualcommSimIds(Context paramContext, int paramInt)
  {
    try
    {
      Class localClass = Class.forName("android.telephony.MSimTelephonyManager");
      Object localObject = paramContext.getSystemService("phone_msim");
      Integer localInteger1 = Integer.valueOf(0);
      Integer localInteger2 = Integer.valueOf(1);
      String str1 = "";
      String str2 = "";
      if (localObject == null){
    	  return null;
      }
      if (paramInt == 0)
      {
        Method localMethod2 = localClass.getMethod("getDeviceId", new Class[] { Integer.TYPE });
        str1 = ((String)localMethod2.invoke(localObject, new Object[] { localInteger1 })).trim();
        str2 = ((String)localMethod2.invoke(localObject, new Object[] { localInteger2 })).trim();
      }
      else if (paramInt == 1)
      {
        Method localMethod1 = localClass.getMethod("getSubscriberId", new Class[] { Integer.TYPE });
        str1 = ((String)localMethod1.invoke(localObject, new Object[] { localInteger1 })).trim();
        str2 = ((String)localMethod1.invoke(localObject, new Object[] { localInteger2 })).trim();
      }
      List localArrayList = new ArrayList();
      if (isValidImei(str1).booleanValue())
        localArrayList.add(str1);
      if (isValidImei(str2).booleanValue())
        localArrayList.add(str2);
      return localArrayList;
    }
    catch (Exception localException)
    {
      SdkLogger.logMessage("getQualcommDoubleSimNumber : " + localException.getMessage());
    }return null;
  }

  static TelephonyManager getTelephonyService(Context paramContext, String paramString)
  {
    if (paramContext == null) {
      return null;
    }
    Object localObject = paramContext.getSystemService(paramString);
    if ((localObject instanceof TelephonyManager))
      return (TelephonyManager)localObject;
    return null;
  }

  private static Boolean isValidImei(String paramString)
  {
    if (paramString == null)
      return Boolean.valueOf(false);

    return Integer.valueOf(paramString.length()).intValue() > 10 && Integer.valueOf(paramString.length()).intValue() < 20 && !isRepeatedChars(paramString.trim())  ? true : false;
  }

  public static List getSubscriberIds(Context paramContext)
  {
    HashMap localHashMap = new HashMap();
    ArrayList localArrayList1 = new ArrayList();
    ArrayList localArrayList2 = new ArrayList();
    String[] arrayOfString = serviceNames;
    for (int k = 0; k < arrayOfString.length; k++)
    {
      String str2 = arrayOfString[k];
      TelephonyManager localTelephonyManager = TelephonyManagerFactory.getTelephonyManager(paramContext, str2);
      if (localTelephonyManager != null){
        String str = localTelephonyManager.getSubscriberId();
        if ((str != null) && (isValidImei(str.trim()).booleanValue()))
          localArrayList2.add(str);
      }
    }

    List list = getQualcommSimIds(paramContext, 1);
    if ((list != null) && (list.size() > 0))
      localArrayList2.addAll(list);

    list = getMtkSimIds(paramContext, 1);
    if ((list != null) && (list.size() > 0))
      localArrayList2.addAll(list);

    list = getMtkSecondSimIds(paramContext, 1);
    if ((list != null) && (list.size() > 0))
      localArrayList2.addAll(list);

    list = getAndroidLSimIds(paramContext, 1);
    if ((list != null) && (list.size() > 0))
      localArrayList2.addAll(list);

    Iterator localIterator1 = localArrayList2.iterator();
    while (localIterator1.hasNext()){
      String str3 = (String)localIterator1.next();
      if ((str3 == null) || (!isValidImei(str3.trim()).booleanValue())){
        continue;
      }
      localHashMap.put(str3, "");
    }
    Iterator localIterator2 = localHashMap.keySet().iterator();
    while (localIterator2.hasNext()){
      String str1 = (String)localIterator2.next();
      localArrayList1.add(str1);
    }
    return localArrayList1;
  }

  private static List getMtkSimIds(Context paramContext, int paramInt)
  {
    try
    {
    	TelephonyManager localTelephonyManager1 = getPhoneService(paramContext);
      if (localTelephonyManager1 == null){
    	  return null;
      }
      Class localClass1 = Class.forName("com.android.internal.telephony.Phone");

      Integer localInteger1 = null;
      Integer localInteger2 = null;
      try{
    	  Field localField1 = localClass1.getField("GEMINI_SIM_1");
          localField1.setAccessible(true);
          localInteger1 = (Integer)localField1.get(null);
          
          Field localField2 = localClass1.getField("GEMINI_SIM_2");
          localField2.setAccessible(true);
          localInteger2 = (Integer)localField2.get(null);
      }catch(Exception e){
    	  localInteger1 = Integer.valueOf(0);
    	  localInteger2 = Integer.valueOf(1);
      }
      Object localObject = "";
      String str1;
      if (paramInt == 0){
    	  localObject =  "getDeviceIdGemini";
      }else{
    	  if (paramInt == 1){
    		  localObject = "getSubscriberIdGemini";
    	  }
      }
        
      Method localMethod = TelephonyManager.class.getDeclaredMethod((String)localObject, 
                  new Class[] { Integer.TYPE });
      str1 = ((String)localMethod.invoke(localTelephonyManager1, new Object[] { localInteger1 }))
              .trim();

      String str2 = ((String)localMethod.invoke(localTelephonyManager1, 
                new Object[] { localInteger2 })).trim();

      List localArrayList = new ArrayList();
      if (isValidImei(str1).booleanValue())
          localArrayList.add(str1);
      if (isValidImei(str2).booleanValue())
          localArrayList.add(str2);
      return localArrayList;
    }
    catch (Exception localException)
    {
      SdkLogger.logMessage("getMtkDoubleSimNumber : " + localException.getMessage());
    }return null;
  }

  public static String getSimOperator(Context paramContext)
  {
    TelephonyManager localTelephonyManager = getPhoneService(paramContext);

    if (localTelephonyManager == null){
    	return "";
    }
    else{
    	return localTelephonyManager.getSimOperator();
    }
      
      
  }

  private static List getMtkSecondSimIds(Context paramContext, int paramInt)
  {
    try
    {
      TelephonyManager localTelephonyManager1 = getPhoneService(paramContext);

      if (localTelephonyManager1 == null){
    	  return null;
      }

      Class localClass1 = Class.forName("com.android.internal.telephony.Phone");
      
      Integer localInteger1 = null;
      Integer localInteger2 = null;
      try{
    	  Field localField1 = localClass1.getField("GEMINI_SIM_1");
          localField1.setAccessible(true);
          localInteger1 = (Integer)localField1.get(null);
          
          Field localField2 = localClass1.getField("GEMINI_SIM_2");
          localField2.setAccessible(true);
          localInteger2 = (Integer)localField2.get(null);
      }catch(Exception e){
    	  localInteger1 = Integer.valueOf(0);
    	  localInteger2 = Integer.valueOf(1);
      }


      Method localMethod = TelephonyManager.class.getMethod("getDefault", 
        new Class[] { Integer.TYPE });

      TelephonyManager localTelephonyManager2 = (TelephonyManager)localMethod.invoke(localTelephonyManager1, 
        new Object[] { localInteger1 });
      TelephonyManager localTelephonyManager3 = (TelephonyManager)localMethod.invoke(localTelephonyManager1, 
        new Object[] { localInteger2 });
      String str1 = "";
      String str2 = "";
      if (paramInt == 0)
      {
        str1 = localTelephonyManager2.getDeviceId().trim();
        str2 = localTelephonyManager3.getDeviceId().trim();
      }
      else if (paramInt == 1)
      {
        str1 = localTelephonyManager2.getSubscriberId().trim();
        str2 = localTelephonyManager3.getSubscriberId().trim();
      }

      List localList = new ArrayList();
      if (isValidImei(str1).booleanValue()){
    	  localList.add(str1);
      }
      if (isValidImei(str2).booleanValue()){
    	  localList.add(str2);
      }
      return localList;
    }
    catch (Exception localException)
    {
      SdkLogger.logMessage("getMtkSecondDoubleSimNumber : " + localException.getMessage());
    }return null;
  }

  public static String getLanguageTag(Context paramContext)
  {
    Locale localLocale = paramContext.getResources().getConfiguration().locale;
    String str1 = localLocale.getCountry().toLowerCase();
    String str2 = localLocale.getLanguage().toLowerCase();
    if ("zh".equals(str2))
    {
      if ("cn".equals(str1)){
    	  return "zh-cn";
      }else{
    	  if ("tw".equals(str1))
    	      return "zh-tw";
      }
    }
    else if ("pt".equals(str2))
    {
      if ("br".equals(str1))
        return "pt-br";
      if ("pt".equals(str1))
        return "pt-pt";
    }
    else if ("en".equals(str2)) {
      return "en";
    }
    return str2;
  }

  private static List getAndroidLSimIds(Context paramContext, int paramInt)
  {
    try
    {
      TelephonyManager localTelephonyManager1 = getPhoneService(paramContext);
      if (localTelephonyManager1 == null){
    	  return null;
      }

      Class localClass1 = Class.forName("com.android.internal.telephony.PhoneConstants");
      
      Integer localInteger1 = null;
      Integer localInteger2 = null;
      try{
    	  Field localField1 = localClass1.getField("SIM_ID_1");
          localField1.setAccessible(true);
          localInteger1 = (Integer)localField1.get(null);
          
          Field localField2 = localClass1.getField("SIM_ID_2");
          localField2.setAccessible(true);
          localInteger2 = (Integer)localField2.get(null);
      }catch(Exception e){
    	  localInteger1 = Integer.valueOf(0);
    	  localInteger2 = Integer.valueOf(1);
      }

      String str1 = "";
      String str2 = "";
      if (paramInt == 0)
      {
        Method localMethod2 = TelephonyManager.class.getDeclaredMethod(
          "getDeviceId", 
          new Class[] { Integer.TYPE });
        str1 = (String)localMethod2.invoke(localTelephonyManager1, new Object[] { localInteger1 });
        if (str1 != null && !str1.isEmpty())
          str1 = str1.trim();
        str2 = (String)localMethod2.invoke(localTelephonyManager1, new Object[] { localInteger2 });
        if (str2 != null && !str2.isEmpty())
          str2 = str2.trim();
      }
      else if (paramInt == 1)
      {
        Method localMethod1 = TelephonyManager.class.getDeclaredMethod(
          "getSubscriberId", 
          new Class[] { Integer.TYPE });
        str1 = (String)localMethod1.invoke(localTelephonyManager1, new Object[] { localInteger1 });
        if (str1 != null && !str1.isEmpty())
          str1 = str1.trim();
        str2 = (String)localMethod1.invoke(localTelephonyManager1, new Object[] { localInteger2 });
        if (str2 != null && !str2.isEmpty())
          str2 = str2.trim();
      }
      List localArrayList = new ArrayList();
      if (isValidImei(str1).booleanValue())
        localArrayList.add(str1);
      if (isValidImei(str2).booleanValue())
        localArrayList.add(str2);
      return localArrayList;
    }
    catch (Exception localException)
    {
      SdkLogger.logMessage("getAndroidLDoubleSimNumber : " + localException.getMessage());
    }
    return null;
  }

  private static TelephonyManager getPhoneService(Context paramContext)
  {
    if (paramContext == null) {
      return null;
    }
    Object localObject = paramContext.getSystemService("phone");
    if ((localObject instanceof TelephonyManager))
      return (TelephonyManager)localObject;
    return null;
  }
}
