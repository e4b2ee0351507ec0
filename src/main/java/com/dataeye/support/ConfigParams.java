/*
 * Keeps the online configuration both in preferences and in memory. saveConfig stores the server's
 * etag and the Base64-encoded serialized response, then calls loadConfigParams, which decodes the
 * stored bytes back into a ConfigResponse, publishes its params map in the static configParams
 * field and notifies HttpUtils. update only queues a ConfigUpdateTask on the shared DbAsyncUtil
 * handler thread, so the request runs off the caller's thread and sends the etag that getEtag
 * returns.
 */
package com.dataeye.support;

import com.dataeye.tracking.sdk.core.SdkLauncher;
import com.dataeye.tracking.sdk.core.runtime.PrefsHelper;
import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

import android.text.TextUtils;
import android.util.Base64;

import com.dataeye.ConfigParamsUpdateListener;

import java.util.Map;

public class ConfigParams
{
  /**
   * Null until a stored config has been decoded successfully; replaced wholesale on each
   * successful load.
   */
  public static Map configParams;
  /**
   * Read directly by ConfigUpdateTask after a successful save.
   */
  static ConfigUpdateCallback updateCallback;

  public static String getEtag()
  {
    return PrefsHelper.getString(SdkLauncher.getAppContext(), "DC_ETAG", "");
  }

  public static void saveConfig(com.dataeye.model.ConfigResponse configResponse)
  {
    PrefsHelper.putString(SdkLauncher.getAppContext(), "DC_ETAG", configResponse.etag);
    SdkLogger.logMessage("OnlineConfig update success, new tag = " + configResponse.etag);

    PrefsHelper.putString(SdkLauncher.getAppContext(), "DC_CONFIGPARAMS", 
      Base64.encodeToString(configResponse.toBytes(), 0));
    // Reloading from the preference just written keeps the in-memory map identical to what a later
    // cold start would decode.
    loadConfigParams();
  }

  public static void setUpdateCallback(ConfigUpdateCallback callback)
  {
    updateCallback = callback;
  }

  public static void update(boolean silent, ConfigParamsUpdateListener listener)
  {
    DbAsyncUtil.getHandler().post(new ConfigUpdateTask(silent, listener));

    if (SdkCore.apiStatsEnabled)
    {
      ApiStats.record("DCConfigParams_update");
    }
  }

  public static void loadConfigParams()
  {
    try
    {
      String str = PrefsHelper.getString(SdkLauncher.getAppContext(), "DC_CONFIGPARAMS", "");
      // With no stored config the map keeps its current value, but HttpUtils is still notified
      // below.
      if (!TextUtils.isEmpty(str))
      {
        byte[] data = Base64.decode(str, 0);

        com.dataeye.protocol.ProtocolReader reader = new com.dataeye.protocol.ProtocolReader(data);
        com.dataeye.model.ConfigResponse response = new com.dataeye.model.ConfigResponse();
        response.read(reader);
        configParams = response.params;
        SdkLogger.logMessage("====:" + configParams.toString());
      }

      HttpUtils.onConfigParamsLoaded();
    }
    catch (Throwable e)
    {
      // Any decode failure, such as bad Base64 or truncated protocol data, leaves configParams
      // unchanged and skips the HttpUtils notification.
      SdkLogger.logThrowable("DCconfigParams init error , reason:" + e.getMessage(), e);
    }
  }
}
