// Stand-in for the Baidu map SDK's overlay setting.
package com.baidu.mapapi.map;

public class OverlayUtil {
  private static boolean overlayUpgrade = true;

  public static void setOverlayUpgrade(boolean upgrade) {
    overlayUpgrade = upgrade;
  }
}
