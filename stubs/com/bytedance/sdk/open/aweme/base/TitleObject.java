// Stand-in for the Douyin Open SDK's share title.
package com.bytedance.sdk.open.aweme.base;

public class TitleObject {
  public String title;
}
