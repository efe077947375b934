// Stand-in for the Douyin Open SDK's media holder.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class MediaContent {
  public MediaObject mMediaObject;

  public void toBundle(Bundle bundle) {
    if (mMediaObject != null) {
      mMediaObject.toBundle(bundle);
    }
  }
}
