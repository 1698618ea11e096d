package com.seltedex.center;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.seltedex.center";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "menghuanqiyue2716";
  public static final int VERSION_CODE = 130;
  public static final String VERSION_NAME = "1.3.0";
  public static final String BASE_URL = "https://portal.gamecenter.example/h5";
  public static final String PREFIX_URL = "https://portal.gamecenter.example/h5app/index?";
}
