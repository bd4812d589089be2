package com.quadavel.print.dl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quadavel.print.dl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xtzy";
  public static final int VERSION_CODE = 1011120;
  public static final String VERSION_NAME = "1.1.112";
  public static final boolean isApiGsonLog = false;
  public static final boolean isApiRelease = true;
}
