package com.tencent.tbs.tbsfile;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.tbs.tbsfile";
  @Deprecated
  public static final String APPLICATION_ID = "com.tencent.tbs.tbsfile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String i = "buildinAssetsOnly";
  public static final String j = "1.0.5.6000021.20230727114551";
  public static final Boolean h = Boolean.TRUE;
  public static final boolean DEBUG = false;
}
