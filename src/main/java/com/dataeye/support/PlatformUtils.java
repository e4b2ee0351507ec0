/*
 * Identifies the app's engine by probing for marker classes: detectPlatform tries each class name
 * with Class.forName and stores the code of the first that loads in the static platform field,
 * keeping "ADR" when none loads.
 */
package com.dataeye.support;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlatformUtils
{
  public static String platform = "ADR";

  public static Class loadClassOrNull(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (Exception e) {
    }
    // A class that cannot be found yields null instead of an exception.
    return null;
  }

  public void detectPlatform()
  {
    String detected = "ADR";
    // HashMap iteration order is unspecified, so when several marker classes are present, which
    // code wins is not fixed.
    HashMap engines = new HashMap();
    engines.put("org.cocos2d.lib.Cocos2dxActivity", "COC");
    engines.put("com.unity3d.player.UnityPlayer", "U3D");
    engines.put("com.adobe.fre.FREObject", "COC");

    Iterator iterator = engines.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry engine = (Map.Entry)iterator.next();
      if (loadClassOrNull((String)engine.getKey()) != null)
      {
        detected = (String)engine.getValue();
        break;
      }
    }
    platform = detected;
  }
}
