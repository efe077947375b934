// Stand-in for the Baidu map SDK's initializer (the map SDK is a renderer, not rebuilt here). It
// keeps the privacy consent and refuses to initialise before it is given.
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {
  private static boolean agreePrivacy;

  public static void setAgreePrivacy(Context context, boolean agree) {
    agreePrivacy = agree;
  }

  /**
   * Only the consent check is kept here: the context is ignored and nothing is set up, while the
   * real initialize starts the map SDK.
   */
  public static void initialize(Context context) {
    if (!agreePrivacy) {
      throw new BaiduMapSDKException("privacy policy not agreed");
    }
  }
}
