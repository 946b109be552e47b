package cc.oasis.minor1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cc.oasis.minor1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "invpn_vivo";
  public static final int VERSION_CODE = 4090812;
  public static final String VERSION_NAME = "4.9.8.12";
  public static final boolean LOG_ENABLED = false;
}
