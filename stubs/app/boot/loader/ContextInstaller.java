package app.boot.loader;

import android.content.Context;

/**
 * Stand-in for a packer's loader, which unpacks the app's classes at start. Here the classes are
 * already on the class path, so there is nothing to install.
 */
public class ContextInstaller {
    public static void install(Context context) {
    }
}
