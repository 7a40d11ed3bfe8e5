package com.dalrito.kada;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dalrito.kada";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "KADA";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.6";
}
