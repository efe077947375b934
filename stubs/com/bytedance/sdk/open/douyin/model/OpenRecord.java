// Stand-in for the Douyin Open SDK's record page request and response.
package com.bytedance.sdk.open.douyin.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class OpenRecord {
  public static final int TYPE = 7;

  public static class Request extends BaseReq {
    public String mState;

    @Override
    public int getType() {
      return TYPE;
    }

    @Override
    public void toBundle(Bundle bundle) {
      super.toBundle(bundle);
      bundle.putString("douyin.state", mState);
    }
  }

  public static class Response extends BaseResp {
    @Override
    public int getType() {
      return TYPE;
    }
  }
}
