// Stand-in for OPPO's HeytapPushManager (a push service, not rebuilt here): keeps the context.
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {
  private static Context context;

  public static void init(Context context, boolean debug) {
    HeytapPushManager.context = context;
  }
}
