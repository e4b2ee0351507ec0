package com.dataeye.support;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlatformUtils
{
  public static String platform = "ADR";

  public static Class loadClassOrNull(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    }
    catch (Exception localException) {
    }
    return null;
  }

  public void detectPlatform()
  {
    String str1 = "ADR";
    HashMap localHashMap = new HashMap();
    localHashMap.put("org.cocos2d.lib.Cocos2dxActivity", "COC");
    localHashMap.put("com.unity3d.player.UnityPlayer", "U3D");
    localHashMap.put("com.adobe.fre.FREObject", "COC");

    Iterator localIterator = localHashMap.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      if (loadClassOrNull((String)localEntry.getKey()) != null)
      {
        str1 = (String)localEntry.getValue();
        break;
      }
    }
    platform = str1;
  }
}
