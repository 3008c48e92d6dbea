/*
 * Wraps the private AndroidPref preferences. A session counts as open while key_access is stored,
 * whatever its value. savePrefsLogIn writes all three keys in one synchronous commit, so
 * isLoggedIn sees them at once.
 */
package ndt.cl.lectorqr.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session, kept in the "AndroidPref" preferences that SalonesActivity reads and clears.
 */
public class LoginCheck {
    private SharedPreferences prefs;

    public LoginCheck(Context context) {
        prefs = context.getSharedPreferences("AndroidPref", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return prefs.contains("key_access");
    }

    public void savePrefsLogIn(String event_id, String key_access, String mac) {
        prefs.edit().putString("event_id", event_id).putString("key_access", key_access)
                .putString("Mac", mac).commit();
    }
}
