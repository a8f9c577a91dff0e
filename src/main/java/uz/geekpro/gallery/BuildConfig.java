package uz.geekpro.gallery;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "uz.geekpro.gallery";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String HOST = "http://gallery.example/uploads/";
    public static final String MAIN = "http://gallery.example";
}
