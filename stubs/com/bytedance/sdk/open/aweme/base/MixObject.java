// Stand-in for the Douyin Open SDK's mix media: paths or content URIs.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

import java.util.ArrayList;

public class MixObject implements MediaObject {
  public ArrayList<String> mMediaPaths;

  @Override
  public void toBundle(Bundle bundle) {
    bundle.putStringArrayList("douyin.mixPaths", mMediaPaths);
  }
}
