package com.vallaro;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.yum.android.PizzaHutHD";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tablets";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "2.3.2";
}
