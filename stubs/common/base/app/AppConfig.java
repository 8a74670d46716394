package common.base.app;

/**
 * Replacement for the update library's app settings: the name the app is known by on the update
 * server.
 */
public class AppConfig {
    public static String appName;
}
