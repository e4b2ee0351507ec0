package com.dataeye.support;

import android.content.Context;

class ContextTaskRunnable
  implements Runnable
{
  private final Context context;
  private final String serviceName;

  ContextTaskRunnable(Context paramContext, String paramString)
  {
    this.context = paramContext;
    this.serviceName = paramString;
  }

  public void run()
  {
    try
    {
      SdkCore.init(this.context, this.serviceName);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
