// Stand-in for the WeWork SDK's auth messages: the request sent to the WeWork app, and its answer.
package com.tencent.wework.api.model;

import android.os.Bundle;

public class WWAuthMessage {
  public static final int ERR_FAIL = 2;

  public static class Req extends BaseMessage {
    public String sch;
    public String appId;
    public String agentId;
    public String state;

    @Override
    public void toBundle(Bundle bundle) {
      bundle.putString("wwapi.sch", sch);
      bundle.putString("wwapi.appId", appId);
      bundle.putString("wwapi.agentId", agentId);
      bundle.putString("wwapi.state", state);
    }
  }

  public static class Resp extends BaseMessage {
    public int errCode;
    public String code;
  }
}
