// Stand-in for the Douyin Open SDK's request base: its fields travel as extras of the intent that
// starts the Douyin app.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseReq {
  public static final String KEY_TYPE = "douyin.type";
  public static final String KEY_CALLER_LOCAL_ENTRY = "douyin.callerLocalEntry";

  public String callerLocalEntry;

  public abstract int getType();

  public void toBundle(Bundle bundle) {
    bundle.putInt(KEY_TYPE, getType());
    bundle.putString(KEY_CALLER_LOCAL_ENTRY, callerLocalEntry);
  }

  public void fromBundle(Bundle bundle) {
    callerLocalEntry = bundle.getString(KEY_CALLER_LOCAL_ENTRY);
  }
}
