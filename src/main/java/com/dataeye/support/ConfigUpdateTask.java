package com.dataeye.support;

import com.dataeye.ConfigParamsUpdateListener;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

class ConfigUpdateTask
  implements Runnable
{
  private final boolean notifyOnComplete;
  private final ConfigParamsUpdateListener listener;

  ConfigUpdateTask(boolean paramBoolean, ConfigParamsUpdateListener paramConfigParamsUpdateListener)
  {
    this.notifyOnComplete = paramBoolean;
    this.listener = paramConfigParamsUpdateListener;
  }

  public void run()
  {
    try
    {
      com.dataeye.model.ConfigRequest request = new com.dataeye.model.ConfigRequest();
      request.appId = AppInfo.appId;
      request.channel = AppInfo.channel;
      request.deviceId = DeviceInfo.getDeviceId();
      request.osVersion = DeviceInfo.getOsVersion();
      request.appVersion = AppInfo.appVersion;
      request.requestType = 2;
      request.etag = ConfigParams.getEtag();
      Logger.log("DCconfigParams attrs: etag = " + request.etag);

      HttpResponse localHttpResponse = HttpUtils.post("http://cf.stats.example/config/update", request);
      if (localHttpResponse.getStatusLine().getStatusCode() == 200)
      {
        byte[] arrayOfByte1 = EntityUtils.toByteArray(localHttpResponse.getEntity());

        byte[] arrayOfByte2 = HttpUtils.decompress(arrayOfByte1);

        com.dataeye.protocol.ProtocolReader reader = new com.dataeye.protocol.ProtocolReader(arrayOfByte2);
        com.dataeye.model.ConfigResponse response = new com.dataeye.model.ConfigResponse();
        response.read(reader);
        Map localHashMap = response.params;
        ConfigParams.saveConfig(response);

        if (ConfigParams.updateCallback != null) {
          ConfigParams.updateCallback.onConfigUpdated();
        }
      }
      if ((!this.notifyOnComplete) && (this.listener != null))
        this.listener.callback();
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }
}
