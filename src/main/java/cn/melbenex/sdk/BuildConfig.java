package cn.melbenex.sdk;

public final class BuildConfig {
  public static final boolean DEBUG_MODE = false;
  public static final String PACKAGE_NAME = "cn.melbenex.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.0.7";
  public static final String LOG_URL = "http://sdk-log.example/client/";
  public static final long BUILD_TIME = 200513113951L;
  public static final String SDK_NAME = "abcsdk";
  public static final boolean ENABLED = true;
}
