// Stand-in for the Douyin Open SDK's response base: read from the extras of the Douyin app's
// reply intent; an error code of 0 is success.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
  public static final String KEY_ERROR_CODE = "douyin.errorCode";

  public int errorCode;

  public abstract int getType();

  public boolean isSuccess() {
    return errorCode == 0;
  }

  public void fromBundle(Bundle bundle) {
    errorCode = bundle.getInt(KEY_ERROR_CODE);
  }
}
