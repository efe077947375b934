/*
 * Keeps the application in a static field at startup, gives the map SDK the application context,
 * and records that its privacy policy is not yet agreed, ignoring any BaiduMapSDKException.
 */
package com.galtetor.iplatformb;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.base.BmfMapApplication;
import com.baidu.mapapi.common.BaiduMapSDKException;

/** Flutter 自定义Application */
public class FlutterApplication extends Application {

  public static Application mApplication;

  @Override
  public void onCreate() {
    super.onCreate();
    mApplication = this;

    BmfMapApplication.mContext = getApplicationContext();
    try {
      // 尚未同意百度地图SDK隐私政策
      SDKInitializer.setAgreePrivacy(this, false);
    } catch (BaiduMapSDKException e) {
    }
  }
}
