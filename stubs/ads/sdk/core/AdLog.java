package ads.sdk.core;

import android.util.Log;

/**
 * Stand-in for the ad service's log: writes to the Android log.
 */
public class AdLog {
    public static void log(String tag, String text) {
        Log.d(tag, text);
    }
}
