package com.software.illusions.unlimited.filmit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.software.illusions.unlimited.filmit";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.7.6";
  public static final int VERSION_CODE = 458;
}
