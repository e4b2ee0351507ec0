/*
 * Wraps a call to SdkCore.init with a stored context and service name so it can be posted as a
 * Runnable; any Exception is printed and swallowed.
 */
package com.dataeye.support;

import android.content.Context;

class ContextTaskRunnable
  implements Runnable
{
  private final Context context;
  private final String serviceName;

  ContextTaskRunnable(Context context, String serviceName)
  {
    this.context = context;
    this.serviceName = serviceName;
  }

  public void run()
  {
    try
    {
      SdkCore.init(this.context, this.serviceName);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
