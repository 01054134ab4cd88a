/*
 * Reads two settings from the default shared preferences. One is whether the status bar gets its
 * alternate color, false by default; the other is floatPosition, 0 when it was never written.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getStatusBarColor() {
        return preferences.getBoolean("statusBarColor", false);
    }

    public int getFloatPosition() {
        return preferences.getInt("floatPosition", 0);
    }
}
