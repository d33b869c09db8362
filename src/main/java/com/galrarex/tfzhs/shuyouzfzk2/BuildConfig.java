package com.galrarex.tfzhs.shuyouzfzk2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tfzhs.lymb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bravitor_";
  public static final int VERSION_CODE = 818088;
  public static final String VERSION_NAME = "8.18.44";
}
