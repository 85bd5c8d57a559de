/*
 * Reads the saved theme number from the private "theme_pref" preferences, giving 0 (light) when
 * none has been stored.
 */
package com.app.radiojibi.database.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemePref {

    private final SharedPreferences sharedPreferences;

    public ThemePref(Context context) {
        sharedPreferences = context.getSharedPreferences("theme_pref", Context.MODE_PRIVATE);
    }

    // 0 is the light theme, 1 the dark one.
    public int getCurrentTheme() {
        return sharedPreferences.getInt("current_theme", 0);
    }
}
