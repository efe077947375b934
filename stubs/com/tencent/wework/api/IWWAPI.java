// Stand-in for the WeWork SDK's API (the WeWork app is another program, reached by intents).
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
  /** Listens for the WeWork app's answers to this schema. */
  boolean registerApp(String schema);

  /** Starts the WeWork app with the request; false when it is not installed. */
  boolean sendMessage(BaseMessage req, IWWAPIEventHandler handler);

  /** Stops listening for answers. */
  void detach();
}
