package com.bridario.exe;

public final class BuildConfig {
  private BuildConfig() {}
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bridario.ps";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ps";
  public static final int VERSION_CODE = 2141622000;
  public static final String VERSION_NAME = "2.20.0";
  public static final String TenantStyle = "ps";
}
