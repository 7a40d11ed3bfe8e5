package util;

import android.util.Log;

/**
 * Shared helpers of the app's libraries.
 */
public class BaseUtils {

    /**
     * Logs msg under tag at the level named by its first letter: "v", "d", "i", "w" or "e"
     * (anything else logs at debug).
     */
    public static void printLog(String level, String tag, String msg) {
        switch (level) {
            case "v": Log.v(tag, msg); break;
            case "i": Log.i(tag, msg); break;
            case "w": Log.w(tag, msg); break;
            case "e": Log.e(tag, msg); break;
            default: Log.d(tag, msg); break;
        }
    }
}
