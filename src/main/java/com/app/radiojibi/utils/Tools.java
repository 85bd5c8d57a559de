/*
 * Holds no state; its constructor takes an activity and ignores it.
 */
package com.app.radiojibi.utils;

import android.app.Activity;

public class Tools {

    public Tools(Activity activity) {
    }
}
