package se.ixdazo.sportbladet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "se.ixdazo.sportbladet.hockey";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "hockey";
    public final static int VERSION_CODE = 34;
    public final static String VERSION_NAME = "2.2.6";
}
