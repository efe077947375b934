// Stand-in for the NIM Flutter plugin's converter: a session type as the Dart side names it.
package com.netease.nimflutter;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public final class FLTConvertKt {
  private FLTConvertKt() {
  }

  public static String stringFromSessionTypeEnum(SessionTypeEnum sessionType) {
    switch (sessionType) {
      case P2P:
        return "p2p";
      case Team:
        return "team";
      case System:
        return "system";
      case ChatRoom:
        return "chatRoom";
      default:
        return "none";
    }
  }
}
