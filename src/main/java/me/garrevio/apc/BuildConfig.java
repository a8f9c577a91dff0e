package me.garrevio.apc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "me.garrevio.apc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 19052319;
  public static final String VERSION_NAME = "1.6.2";
  public static final String API = "https://www.club-portal.example/api/";
  public static final String HOST = "http://www.club-portal.example/uploads/";
  public static final String MAIN = "http://www.club-portal.example";
  public static final String MEMBERSHIP = "http://www.club-portal.example/pages/apply_online";
}
