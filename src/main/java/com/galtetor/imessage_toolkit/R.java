package com.galtetor.imessage_toolkit;

public final class R {

  private R() {
  }

}
