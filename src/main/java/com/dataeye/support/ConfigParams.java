package com.dataeye.support;

import android.text.TextUtils;
import android.util.Base64;

import com.dataeye.ConfigParamsUpdateListener;

import java.util.Map;

public class ConfigParams
{
  public static Map configParams;
  static ConfigUpdateCallback updateCallback;

  public static String getEtag()
  {
    return Preferences.getString("DC_ETAG", "");
  }

  public static void saveConfig(com.dataeye.model.ConfigResponse configResponse)
  {
    Preferences.putString("DC_ETAG", configResponse.etag);
    Logger.log("OnlineConfig update success, new tag = " + configResponse.etag);

    Preferences.putString("DC_CONFIGPARAMS", 
      Base64.encodeToString(configResponse.toBytes(), 0));
    loadConfigParams();
  }

  public static void setUpdateCallback(ConfigUpdateCallback callback)
  {
    updateCallback = callback;
  }

  public static void update(boolean paramBoolean, ConfigParamsUpdateListener paramConfigParamsUpdateListener)
  {
    DbAsyncUtil.getHandler().post(new ConfigUpdateTask(paramBoolean, paramConfigParamsUpdateListener));

    if (SdkCore.apiStatsEnabled)
    {
      ApiStats.record("DCConfigParams_update");
    }
  }

  public static void loadConfigParams()
  {
    try
    {
      String str = Preferences.getString("DC_CONFIGPARAMS", "");
      if (!TextUtils.isEmpty(str))
      {
        byte[] arrayOfByte = Base64.decode(str, 0);

        com.dataeye.protocol.ProtocolReader reader = new com.dataeye.protocol.ProtocolReader(arrayOfByte);
        com.dataeye.model.ConfigResponse response = new com.dataeye.model.ConfigResponse();
        response.read(reader);
        configParams = response.params;
        Logger.log("====:" + configParams.toString());
      }

      HttpUtils.onConfigParamsLoaded();
    }
    catch (Throwable localThrowable)
    {
      Logger.log("DCconfigParams init error , reason:" + localThrowable.getMessage(), localThrowable);
    }
  }
}
