package app.config;

final public class BuildConfig {
  public static final String APPLICATION_ID = "com.draverix.calendar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "1.0.36";
  public static final boolean DEBUG = false;
  public static final boolean ENABLE_LOGGING = false;
  public static final boolean ENABLE_ANALYTICS = false;
}
