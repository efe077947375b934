// Stand-in for the Douyin Open SDK's image media: paths or content URIs.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

import java.util.ArrayList;

public class ImageObject implements MediaObject {
  public ArrayList<String> mImagePaths;

  @Override
  public void toBundle(Bundle bundle) {
    bundle.putStringArrayList("douyin.imagePaths", mImagePaths);
  }
}
