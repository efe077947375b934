// Stand-in for the WeWork SDK's handler of the WeWork app's answers.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
  void handleResp(BaseMessage resp);
}
