package com.adobe.marketing.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.adobe.marketing.mobile";
  public static final String LIBRARY_PACKAGE_NAME = "com.adobe.marketing.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "phoneCoreBundle";
  public static final String FLAVOR_target = "phone";
  public static final String FLAVOR_coreImplementation = "coreBundle";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.9.1";
}
