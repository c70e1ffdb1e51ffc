package mobi.brinerix.celebritymobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mobi.brinerix.nba.la_clippers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nba_la_clippers";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "1.2.1";
}
