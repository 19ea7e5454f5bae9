package com.callerix.weblearning;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.callerix.cloudclassroom_hbwy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ccr_hbwy";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.4.0";
  public static final boolean APPDEBUG = false;
  public static final String INTERFACE = "";
  public static final String INITURL = "http://www.learning-portal.example/mobile/index.html";
}
