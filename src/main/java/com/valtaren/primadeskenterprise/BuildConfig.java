package com.valtaren.primadeskenterprise;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valtaren.unifyle.xen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "citrix";
  public static final int VERSION_CODE = 152;
  public static final String VERSION_NAME = "1.0.52";
}
