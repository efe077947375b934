// Stand-in for the WeWork SDK's message base: what a request puts in the intent to the WeWork app.
package com.tencent.wework.api.model;

import android.os.Bundle;

public abstract class BaseMessage {
  public void toBundle(Bundle bundle) {
  }
}
