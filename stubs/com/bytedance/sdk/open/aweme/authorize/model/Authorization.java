// Stand-in for the Douyin Open SDK's authorization request and response.
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
  public static final int TYPE = 2;

  public static class Request extends BaseReq {
    public String scope;
    public String state;

    @Override
    public int getType() {
      return TYPE;
    }

    @Override
    public void toBundle(Bundle bundle) {
      super.toBundle(bundle);
      bundle.putString("douyin.scope", scope);
      bundle.putString("douyin.state", state);
    }
  }

  public static class Response extends BaseResp {
    public String authCode;

    @Override
    public int getType() {
      return TYPE;
    }

    @Override
    public void fromBundle(Bundle bundle) {
      super.fromBundle(bundle);
      authCode = bundle.getString("douyin.authCode");
    }
  }
}
