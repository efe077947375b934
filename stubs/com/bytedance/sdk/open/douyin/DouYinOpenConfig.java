// Stand-in for the Douyin Open SDK's client key holder.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
  public final String clientKey;

  public DouYinOpenConfig(String clientKey) {
    this.clientKey = clientKey;
  }
}
