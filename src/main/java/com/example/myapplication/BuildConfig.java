package com.example.myapplication;

public final class BuildConfig {
  public static final String APPLICATION_ID = "ir.mindbodymasters.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavourA";
  public static final String VERSION_NAME = "4.0";
  public static final int VERSION_CODE = 4;
  public static final boolean DEBUG = false;
}
