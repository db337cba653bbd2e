package com.alsavio.fitnessfamily;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alsavio.fitnessfamily.PullupsPro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PullupsPro";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "1.950";
  public static final Boolean IS_INSTALLED_FROM_AMAZON_STORE = false;
  public static final String APP_NAME = "Pullups pro";
  public static final int USER_VOICE_TOPIC_ID = 129088;
  public static final boolean IS_RUN = false;
  public static final boolean IS_STRENGTH = true;
  public static final boolean UNLOCK_ALL = false;
  public static final boolean IS_GREAT = false;
}
