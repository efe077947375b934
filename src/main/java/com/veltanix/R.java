package com.veltanix;

public final class R {
    private R() {

    }
}
