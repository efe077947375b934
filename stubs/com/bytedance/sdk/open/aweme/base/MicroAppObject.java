// Stand-in for the Douyin Open SDK's micro-app card.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class MicroAppObject implements MediaObject {
  public String appId;
  public String title;
  public String path;
  public String query;
  public String imageId;

  @Override
  public void toBundle(Bundle bundle) {
    bundle.putString("douyin.microApp.appId", appId);
    bundle.putString("douyin.microApp.title", title);
    bundle.putString("douyin.microApp.path", path);
    bundle.putString("douyin.microApp.query", query);
    bundle.putString("douyin.microApp.imageId", imageId);
  }
}
