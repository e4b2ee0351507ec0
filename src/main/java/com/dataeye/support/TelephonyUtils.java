/*
 * Collects device and subscriber identifiers from every telephony source it can reach, including
 * per-slot variants found through reflection. getDeviceIds and getSubscriberIds query each name in
 * serviceNames via TelephonyManagerFactory, then the four slot-based helpers, keep only strings
 * that pass isValidImei, and remove duplicates through a HashMap's keys. Each helper returns null
 * when a service, class or method is missing or a call throws, and the collectors skip null
 * results. getSimOperator and getLanguageTag are separate lookups on the default phone service and
 * the current locale.
 */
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
  /**
   * The last entry is not a system service name; TelephonyManagerFactory maps it to a
   * slot-specific name first.
   */
  private static String[] serviceNames = { "phone", "phone1", "phone2", "SpreadDoubleSim" };

  /**
   * True when every character equals the first, so "111111111111" is rejected by isValidImei; an
   * empty string also counts as repeated.
   */
  private static boolean isRepeatedChars(String id)
  {
    if (id == null)
      return false;

    char c;
    if (id.length() > 0) {
    	c = id.charAt(0);
    } else {
    	c = '0';
    }

    boolean success = true;
    for (int i = 0; i < id.length(); i++)
      if (c != id.charAt(i)){
    	  success = false;
      }

    return success;
  }

  public static List getDeviceIds(Context context)
  {
    // Keys of this map act as a set; the returned order follows HashMap iteration, not discovery
    // order.
    HashMap uniqueIds = new HashMap();
    ArrayList ids = new ArrayList();
    ArrayList candidates = new ArrayList();
    for (int k = 0; k < serviceNames.length; k++)
    {
      String serviceName = serviceNames[k];
      TelephonyManager telephonyManager = TelephonyManagerFactory.getTelephonyManager(context, serviceName);
      if (telephonyManager != null){
        String id = telephonyManager.getDeviceId();
        // Validation uses the trimmed value but the untrimmed string is added, so the same digits
        // with and without surrounding spaces become separate keys below.
        if ((id != null) && (isValidImei(id.trim())))
          candidates.add(id);
      }
    }

    // Argument 0 makes each helper read device ids; getSubscriberIds passes 1 for subscriber ids.
    List list = getQualcommSimIds(context, 0);
    if ((list != null) && (list.size() > 0))
      candidates.addAll(list);

    list = getMtkSimIds(context, 0);
    if ((list != null) && (list.size() > 0))
      candidates.addAll(list);

    list = getMtkSecondSimIds(context, 0);
    if ((list != null) && (list.size() > 0))
      candidates.addAll(list);

    list = getAndroidLSimIds(context, 0);
    if ((list != null) && (list.size() > 0))
      candidates.addAll(list);

    Iterator candidateIterator = candidates.iterator();
    while (candidateIterator.hasNext()){
      String candidate = (String)candidateIterator.next();
      // Entries from all sources pass the same length and repeat check before deduplication.
      if ((candidate == null) || (!isValidImei(candidate.trim())))
        continue;
      uniqueIds.put(candidate, "");
    }
    Iterator uniqueIterator = uniqueIds.keySet().iterator();
    while (uniqueIterator.hasNext()){
      String id = (String)uniqueIterator.next();
      ids.add(id);
    }
    return ids;
  }

  public static List getQualcommSimIds(Context context, int idType)
  {
    try
    {
      // Class.forName throws when this class is absent, sending control to the catch and returning
      // null.
      Class simManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
      Object simManager = context.getSystemService("phone_msim");
      Integer firstSlot = Integer.valueOf(0);
      Integer secondSlot = Integer.valueOf(1);
      String firstId = "";
      String secondId = "";
      // Without a "phone_msim" service, null is returned and the caller skips this source.
      if (simManager == null){
    	  return null;
      }
      if (idType == 0)
      {
        Method deviceIdMethod = simManagerClass.getMethod("getDeviceId", new Class[] { Integer.TYPE });
        // A null id from either slot throws on trim, which discards both slots' ids.
        firstId = ((String)deviceIdMethod.invoke(simManager, new Object[] { firstSlot })).trim();
        secondId = ((String)deviceIdMethod.invoke(simManager, new Object[] { secondSlot })).trim();
      }
      else if (idType == 1)
      {
        Method subscriberIdMethod = simManagerClass.getMethod("getSubscriberId", new Class[] { Integer.TYPE });
        firstId = ((String)subscriberIdMethod.invoke(simManager, new Object[] { firstSlot })).trim();
        secondId = ((String)subscriberIdMethod.invoke(simManager, new Object[] { secondSlot })).trim();
      }
      // Any idType other than 0 or 1 skips both branches, leaving both ids empty and returning an
      // empty list.
      List ids = new ArrayList();
      if (isValidImei(firstId))
        ids.add(firstId);
      if (isValidImei(secondId))
        ids.add(secondId);
      return ids;
    }
    catch (Exception e)
    {
      SdkLogger.logMessage("getQualcommDoubleSimNumber : " + e.getMessage());
    }return null;
  }

  /**
   * Returns null both for a null context and when the named service is not a TelephonyManager, as
   * with an unknown name.
   */
  static TelephonyManager getTelephonyService(Context context, String serviceName)
  {
    if (context == null) {
      return null;
    }
    Object service = context.getSystemService(serviceName);
    if ((service instanceof TelephonyManager))
      return (TelephonyManager)service;
    return null;
  }

  private static boolean isValidImei(String id)
  {
    if (id == null)
      return false;

    // Length must be 11 to 19 characters: a 15-digit id passes, while "000000000000000" fails the
    // repeated-character test.
    return id.length() > 10 && id.length() < 20 && !isRepeatedChars(id.trim());
  }

  public static List getSubscriberIds(Context context)
  {
    HashMap uniqueIds = new HashMap();
    ArrayList ids = new ArrayList();
    ArrayList candidates = new ArrayList();
    for (int k = 0; k < serviceNames.length; k++)
    {
      String serviceName = serviceNames[k];
      TelephonyManager telephonyManager = TelephonyManagerFactory.getTelephonyManager(context, serviceName);
      if (telephonyManager != null){
        String id = telephonyManager.getSubscriberId();
        if ((id != null) && (isValidImei(id.trim())))
          candidates.add(id);
      }
    }

    List list = getQualcommSimIds(context, 1);
    if ((list != null) && (list.size() > 0))
      candidates.addAll(list);

    list = getMtkSimIds(context, 1);
    if ((list != null) && (list.size() > 0))
      candidates.addAll(list);

    list = getMtkSecondSimIds(context, 1);
    if ((list != null) && (list.size() > 0))
      candidates.addAll(list);

    list = getAndroidLSimIds(context, 1);
    if ((list != null) && (list.size() > 0))
      candidates.addAll(list);

    Iterator candidateIterator = candidates.iterator();
    while (candidateIterator.hasNext()){
      String candidate = (String)candidateIterator.next();
      if ((candidate == null) || (!isValidImei(candidate.trim()))){
        continue;
      }
      uniqueIds.put(candidate, "");
    }
    Iterator uniqueIterator = uniqueIds.keySet().iterator();
    while (uniqueIterator.hasNext()){
      String id = (String)uniqueIterator.next();
      ids.add(id);
    }
    return ids;
  }

  /**
   * Reads both slots through hidden per-slot methods declared on TelephonyManager, using slot
   * numbers from the Phone class's GEMINI_SIM_1 and GEMINI_SIM_2 fields when they exist.
   */
  private static List getMtkSimIds(Context context, int idType)
  {
    try
    {
    	TelephonyManager telephonyManager = getPhoneService(context);
      if (telephonyManager == null){
    	  return null;
      }
      Class phoneClass = Class.forName("com.android.internal.telephony.Phone");

      Integer firstSlot = null;
      Integer secondSlot = null;
      try{
    	  Field firstSlotField = phoneClass.getField("GEMINI_SIM_1");
          firstSlotField.setAccessible(true);
          firstSlot = (Integer)firstSlotField.get(null);
          
          Field secondSlotField = phoneClass.getField("GEMINI_SIM_2");
          secondSlotField.setAccessible(true);
          secondSlot = (Integer)secondSlotField.get(null);
      }catch(Exception e){
    	  // Fallback slots 0 and 1; also used when only the second field is missing, overwriting
    	  // the first value already read.
    	  firstSlot = Integer.valueOf(0);
    	  secondSlot = Integer.valueOf(1);
      }
      String methodName = "";
      String firstId;
      if (idType == 0){
    	  methodName =  "getDeviceIdGemini";
      }else{
    	  // With an idType other than 0 or 1, methodName stays empty, getDeclaredMethod throws,
    	  // and null is returned.
    	  if (idType == 1){
    		  methodName = "getSubscriberIdGemini";
    	  }
      }
        
      // getDeclaredMethod finds only methods declared on TelephonyManager itself, not inherited
      // ones.
      Method idMethod = TelephonyManager.class.getDeclaredMethod(methodName, 
                  new Class[] { Integer.TYPE });
      firstId = ((String)idMethod.invoke(telephonyManager, new Object[] { firstSlot }))
              .trim();

      String secondId = ((String)idMethod.invoke(telephonyManager, 
                new Object[] { secondSlot })).trim();

      List ids = new ArrayList();
      if (isValidImei(firstId))
          ids.add(firstId);
      if (isValidImei(secondId))
          ids.add(secondId);
      return ids;
    }
    catch (Exception e)
    {
      SdkLogger.logMessage("getMtkDoubleSimNumber : " + e.getMessage());
    }return null;
  }

  public static String getSimOperator(Context context)
  {
    TelephonyManager telephonyManager = getPhoneService(context);

    if (telephonyManager == null){
    	return "";
    }
    else{
    	// Returns the SIM's MCC+MNC string from the default phone service; a missing service gives
    	// an empty string.
    	return telephonyManager.getSimOperator();
    }
      
      
  }

  /**
   * Obtains one TelephonyManager per slot through a hidden getDefault(int) method, then calls the
   * public id getters on each.
   */
  private static List getMtkSecondSimIds(Context context, int idType)
  {
    try
    {
      TelephonyManager telephonyManager = getPhoneService(context);

      if (telephonyManager == null){
    	  return null;
      }

      Class phoneClass = Class.forName("com.android.internal.telephony.Phone");
      
      Integer firstSlot = null;
      Integer secondSlot = null;
      try{
    	  Field firstSlotField = phoneClass.getField("GEMINI_SIM_1");
          firstSlotField.setAccessible(true);
          firstSlot = (Integer)firstSlotField.get(null);
          
          Field secondSlotField = phoneClass.getField("GEMINI_SIM_2");
          secondSlotField.setAccessible(true);
          secondSlot = (Integer)secondSlotField.get(null);
      }catch(Exception e){
    	  firstSlot = Integer.valueOf(0);
    	  secondSlot = Integer.valueOf(1);
      }


      Method getDefaultMethod = TelephonyManager.class.getMethod("getDefault", 
        new Class[] { Integer.TYPE });

      TelephonyManager firstSim = (TelephonyManager)getDefaultMethod.invoke(telephonyManager, 
        new Object[] { firstSlot });
      TelephonyManager secondSim = (TelephonyManager)getDefaultMethod.invoke(telephonyManager, 
        new Object[] { secondSlot });
      String firstId = "";
      String secondId = "";
      if (idType == 0)
      {
        // A null id from either slot's manager throws on trim, so neither slot's id is returned.
        firstId = firstSim.getDeviceId().trim();
        secondId = secondSim.getDeviceId().trim();
      }
      else if (idType == 1)
      {
        firstId = firstSim.getSubscriberId().trim();
        secondId = secondSim.getSubscriberId().trim();
      }

      List ids = new ArrayList();
      if (isValidImei(firstId)){
    	  ids.add(firstId);
      }
      if (isValidImei(secondId)){
    	  ids.add(secondId);
      }
      return ids;
    }
    catch (Exception e)
    {
      SdkLogger.logMessage("getMtkSecondDoubleSimNumber : " + e.getMessage());
    }return null;
  }

  /**
   * Maps zh-CN and zh-TW, pt-BR and pt-PT to region tags and English to "en"; every other case
   * returns the bare lowercase language, so zh_HK gives "zh" and fr_FR gives "fr".
   */
  public static String getLanguageTag(Context context)
  {
    Locale locale = context.getResources().getConfiguration().locale;
    String country = locale.getCountry().toLowerCase();
    String language = locale.getLanguage().toLowerCase();
    if ("zh".equals(language))
    {
      if ("cn".equals(country)){
    	  return "zh-cn";
      }else{
    	  if ("tw".equals(country))
    	      return "zh-tw";
      }
    }
    else if ("pt".equals(language))
    {
      if ("br".equals(country))
        return "pt-br";
      if ("pt".equals(country))
        return "pt-pt";
    }
    else if ("en".equals(language)) {
      return "en";
    }
    return language;
  }

  /**
   * Slot numbers come from PhoneConstants.SIM_ID_1 and SIM_ID_2, falling back to 0 and 1, and are
   * passed to hidden getDeviceId(int) or getSubscriberId(int) overloads.
   */
  private static List getAndroidLSimIds(Context context, int idType)
  {
    try
    {
      TelephonyManager telephonyManager = getPhoneService(context);
      if (telephonyManager == null){
    	  return null;
      }

      Class phoneConstantsClass = Class.forName("com.android.internal.telephony.PhoneConstants");
      
      Integer firstSlot = null;
      Integer secondSlot = null;
      try{
    	  Field firstSlotField = phoneConstantsClass.getField("SIM_ID_1");
          firstSlotField.setAccessible(true);
          firstSlot = (Integer)firstSlotField.get(null);
          
          Field secondSlotField = phoneConstantsClass.getField("SIM_ID_2");
          secondSlotField.setAccessible(true);
          secondSlot = (Integer)secondSlotField.get(null);
      }catch(Exception e){
    	  firstSlot = Integer.valueOf(0);
    	  secondSlot = Integer.valueOf(1);
      }

      String firstId = "";
      String secondId = "";
      if (idType == 0)
      {
        Method deviceIdMethod = TelephonyManager.class.getDeclaredMethod(
          "getDeviceId", 
          new Class[] { Integer.TYPE });
        firstId = (String)deviceIdMethod.invoke(telephonyManager, new Object[] { firstSlot });
        // Unlike the other helpers, a null result is tolerated here; it reaches isValidImei, which
        // rejects null.
        if (firstId != null && !firstId.isEmpty())
          firstId = firstId.trim();
        secondId = (String)deviceIdMethod.invoke(telephonyManager, new Object[] { secondSlot });
        if (secondId != null && !secondId.isEmpty())
          secondId = secondId.trim();
      }
      else if (idType == 1)
      {
        Method subscriberIdMethod = TelephonyManager.class.getDeclaredMethod(
          "getSubscriberId", 
          new Class[] { Integer.TYPE });
        firstId = (String)subscriberIdMethod.invoke(telephonyManager, new Object[] { firstSlot });
        if (firstId != null && !firstId.isEmpty())
          firstId = firstId.trim();
        secondId = (String)subscriberIdMethod.invoke(telephonyManager, new Object[] { secondSlot });
        if (secondId != null && !secondId.isEmpty())
          secondId = secondId.trim();
      }
      List ids = new ArrayList();
      if (isValidImei(firstId))
        ids.add(firstId);
      if (isValidImei(secondId))
        ids.add(secondId);
      return ids;
    }
    catch (Exception e)
    {
      SdkLogger.logMessage("getAndroidLDoubleSimNumber : " + e.getMessage());
    }
    return null;
  }

  /**
   * Same lookup as getTelephonyService, fixed to the "phone" service.
   */
  private static TelephonyManager getPhoneService(Context context)
  {
    if (context == null) {
      return null;
    }
    Object service = context.getSystemService("phone");
    if ((service instanceof TelephonyManager))
      return (TelephonyManager)service;
    return null;
  }
}
