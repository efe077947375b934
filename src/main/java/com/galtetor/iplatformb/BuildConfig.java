package com.galtetor.iplatformb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galtetor.iplatformb";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 10012;
  public static final String VERSION_NAME = "1.0.12";
}
