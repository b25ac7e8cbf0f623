package com.welletec.modules.adframework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welletec.modules.adframework";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "injectedGoogleplayUnityplugin";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0-googleplay";
  // Fields from build type: release
  // Fields from product flavor: injected
  public static final String FLAVOR_dependency = "injected";
  // Fields from product flavor: googleplay
  public static final String FLAVOR_market = "googleplay";
  // Fields from product flavor: unityplugin
  public static final String FLAVOR_type = "unityplugin";
}
