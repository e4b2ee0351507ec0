package com.dataeye.support;

import android.os.Build;
import com.dataeye.tracking.sdk.core.SdkConfig;
import com.dataeye.tracking.sdk.core.runtime.DeviceIdentity;
import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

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
      request.appId = SdkConfig.appId;
      request.channel = SdkConfig.channelId;
      request.deviceId = DeviceIdentity.getUid();
      request.osVersion = Build.VERSION.RELEASE;
      request.appVersion = SdkConfig.appVersion;
      request.requestType = 2;
      request.etag = ConfigParams.getEtag();
      SdkLogger.logMessage("DCconfigParams attrs: etag = " + request.etag);

      HttpResponse localHttpResponse = HttpUtils.post("https://cf.stats.example/config/update", request);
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
      if ((!this.notifyOnComplete) && (this.listener != null))
        this.listener.callback();
    }
  }
}
