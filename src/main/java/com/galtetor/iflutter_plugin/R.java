package com.galtetor.iflutter_plugin;

public final class R {
    private R() {}

    public static final class xml {
        public static int provider_paths = 0x7f110005;
        private xml() {}
    }
}
