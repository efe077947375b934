// Stand-in for the Douyin Open SDK's share request and response.
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
  public static final int TYPE = 3;

  public static class Request extends BaseReq {
    public boolean newShare;
    public ShareParam shareParam;
    public String mState;
    public MediaContent mMediaContent;

    @Override
    public int getType() {
      return TYPE;
    }

    @Override
    public void toBundle(Bundle bundle) {
      super.toBundle(bundle);
      bundle.putBoolean("douyin.newShare", newShare);
      if (shareParam != null && shareParam.titleObject != null) {
        bundle.putString("douyin.title", shareParam.titleObject.title);
      }
      bundle.putString("douyin.state", mState);
      if (mMediaContent != null) {
        mMediaContent.toBundle(bundle);
      }
    }
  }

  public static class Response extends BaseResp {
    @Override
    public int getType() {
      return TYPE;
    }
  }
}
