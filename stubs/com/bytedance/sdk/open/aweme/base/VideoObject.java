// Stand-in for the Douyin Open SDK's video media: paths or content URIs.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

import java.util.ArrayList;

public class VideoObject implements MediaObject {
  public ArrayList<String> mVideoPaths;

  @Override
  public void toBundle(Bundle bundle) {
    bundle.putStringArrayList("douyin.videoPaths", mVideoPaths);
  }
}
