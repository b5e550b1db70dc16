package com.garreno.android.home;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garreno.android.home";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "externalStore";
  public static final int VERSION_CODE = 200100000;
  public static final String VERSION_NAME = "1.1.0-RELEASE";
  public static final String FLAVOR_garreno = "store";
  public static final String FLAVOR_who = "external";
}
