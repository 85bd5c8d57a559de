/*
 * An AppBarLayout behavior that adds nothing to the library's default one.
 */
package com.app.radiojibi.utils;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {
}
