package zng.sdk.lib;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
