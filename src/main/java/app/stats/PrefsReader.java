package app.stats;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app signature that was stored in the default preferences under the given key; "" when
 * none is stored.
 */
public class PrefsReader {

    public static String getSign(Context context, String key) {
        // A non-string value stored under the key makes getString throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
