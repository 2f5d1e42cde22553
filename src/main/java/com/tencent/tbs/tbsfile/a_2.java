package com.tencent.tbs.tbsfile;

public final class a_2 {
  public static final String b = "com.tencent.tbs.tbsfile";
  @Deprecated
  public static final String c = "com.tencent.tbs.tbsfile";
  public static final String d = "release";
  public static final String e = "";
  public static final int f = -1;
  public static final String g = "";
  public static final String i = "buildinAssetsOnly";
  public static final String j = "1.0.5.6000021.20230727114551";
  public static final Boolean h = Boolean.TRUE;
  public static final boolean a = false;
}
