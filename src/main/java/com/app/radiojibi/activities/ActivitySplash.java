package com.app.radiojibi.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySplash extends AppCompatActivity {

    public static String language;
    public static String currentLanguage = "English";
    public static int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FragmentSettings saves the chosen language under key "lang" in the "pres" preferences.
        // index is the position of currentLanguage in dialog_set_language.
        language = getSharedPreferences("pres", MODE_PRIVATE).getString("lang", "en");
        if (language.equals("fa")) {
            currentLanguage = "فارسی";
            index = 1;
        } else {
            currentLanguage = "English";
            index = 0;
        }

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
