package cut.lucky.money.slice.q17.win.cn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cut.lucky.money.slice.q17.win.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ocean";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "2.17.9";
}
