package com.welletec.services;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welletec.services";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplayAggregate";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0-googleplay";
  public static final String FLAVOR_market = "googleplay";
  public static final String FLAVOR_type = "aggregate";
}
