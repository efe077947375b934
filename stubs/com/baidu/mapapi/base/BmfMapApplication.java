// Stand-in for the Baidu map Flutter base plugin's BmfMapApplication: the context it keeps.
package com.baidu.mapapi.base;

import android.content.Context;

public class BmfMapApplication {
  public static Context mContext;
}
