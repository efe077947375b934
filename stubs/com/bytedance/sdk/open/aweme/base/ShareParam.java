// Stand-in for the Douyin Open SDK's share parameters.
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
  public TitleObject titleObject;
}
