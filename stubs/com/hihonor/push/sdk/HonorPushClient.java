// Stand-in for Honor's push client (a push service, not rebuilt here): supported on Honor devices
// only, and keeps whether it was initialised.
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;

public class HonorPushClient {
  private static final HonorPushClient INSTANCE = new HonorPushClient();
  private boolean initialized;

  public static HonorPushClient getInstance() {
    return INSTANCE;
  }

  public boolean checkSupportHonorPush(Context context) {
    return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
  }

  public void init(Context context, boolean autoInit) {
    initialized = true;
  }
}
