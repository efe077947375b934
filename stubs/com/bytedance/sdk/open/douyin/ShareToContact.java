// Stand-in for the Douyin Open SDK's share to Douyin contacts; the Douyin app answers it as a share.
package com.bytedance.sdk.open.douyin;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;

public class ShareToContact {
  public static final int TYPE = 5;

  public static class Request extends BaseReq {
    public MediaContent mMediaContent;

    @Override
    public int getType() {
      return TYPE;
    }

    @Override
    public void toBundle(Bundle bundle) {
      super.toBundle(bundle);
      if (mMediaContent != null) {
        mMediaContent.toBundle(bundle);
      }
    }
  }
}
