// Stand-in for the Douyin Open SDK's factory: keeps the client key, and makes an API bound to an
// activity (or, without one, to the configured context).
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
  private static String clientKey;
  private static Context context;

  public static void init(DouYinOpenConfig config) {
    clientKey = config.clientKey;
  }

  public static void initConfig(DouYinOpenSDKConfig config) {
    clientKey = config.clientKey;
    context = config.context;
  }

  public static DouYinOpenApi create(Activity activity) {
    return new DouYinOpenApi(activity != null ? activity : context, clientKey);
  }
}
