package common;

import android.content.SharedPreferences;

/** The app's shared preferences ("kyy_user"), set by KyyApplication.onCreate. */
public final class AppPrefs {

    public static SharedPreferences prefs;

    private AppPrefs() {
    }
}
