// Stand-in for the Douyin Open SDK's configuration. The network and image services are taken and
// not used: the SDK stand-in reaches the Douyin app by intents only.
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

public class DouYinOpenSDKConfig {
  public final Context context;
  public final String clientKey;

  private DouYinOpenSDKConfig(Context context, String clientKey) {
    this.context = context;
    this.clientKey = clientKey;
  }

  public static class Builder {
    private Context context;
    private String clientKey;

    public Builder context(Context context) {
      this.context = context;
      return this;
    }

    public Builder clientKey(String clientKey) {
      this.clientKey = clientKey;
      return this;
    }

    public Builder networkService(Object networkService) {
      return this;
    }

    public Builder imageService(Object imageService) {
      return this;
    }

    /**
     * The flag is dropped here; the real builder keeps it in the config it builds.
     */
    public Builder autoStartTracker(boolean autoStartTracker) {
      return this;
    }

    public DouYinOpenSDKConfig build() {
      return new DouYinOpenSDKConfig(context, clientKey);
    }
  }
}
