/*
 * Fetches the online config on the handler thread that ConfigParams.update posts it to. It builds
 * a ConfigRequest from SDK settings, the device uid and the stored etag, posts it, and on HTTP 200
 * decompresses and decodes the body and hands it to ConfigParams.saveConfig before firing the
 * static update callback. The listener is called whenever silent is false, whether the request
 * succeeded, got another status or threw.
 */
package com.dataeye.support;

import android.os.Build;
import com.dataeye.tracking.sdk.core.SdkConfig;
import com.dataeye.tracking.sdk.core.runtime.DeviceIdentity;
import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

import com.dataeye.ConfigParamsUpdateListener;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

class ConfigUpdateTask
  implements Runnable
{
  private final boolean silent;
  private final ConfigParamsUpdateListener listener;

  ConfigUpdateTask(boolean silent, ConfigParamsUpdateListener listener)
  {
    this.silent = silent;
    this.listener = listener;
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

      HttpResponse httpResponse = HttpUtils.post("https://cf.stats.example/config/update", request);
      // Any other status skips saving, leaving the previously stored config in place.
      if (httpResponse.getStatusLine().getStatusCode() == 200)
      {
        byte[] body = EntityUtils.toByteArray(httpResponse.getEntity());

        byte[] data = HttpUtils.decompress(body);

        com.dataeye.protocol.ProtocolReader reader = new com.dataeye.protocol.ProtocolReader(data);
        com.dataeye.model.ConfigResponse response = new com.dataeye.model.ConfigResponse();
        response.read(reader);
        ConfigParams.saveConfig(response);

        if (ConfigParams.updateCallback != null) {
          ConfigParams.updateCallback.onConfigUpdated();
        }
      }
      // Runs after a non-200 reply as well, so the listener alone cannot tell success from
      // failure.
      if ((!this.silent) && (this.listener != null))
        this.listener.callback();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      // Mirrors the normal path so a waiting caller is still notified when the request or the
      // decoding throws.
      if ((!this.silent) && (this.listener != null))
        this.listener.callback();
    }
  }
}
