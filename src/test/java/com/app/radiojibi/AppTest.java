/*
 * Robolectric tests drive the app from its launcher activity through MainActivity and its settings
 * fragment. They cover language loading and the language dialog, right-to-left layout, opening the
 * drawer, theme colours, and the permission switches with their dialogs. Each test first calls
 * start, which fills the shared fields main and controller. Later helpers read main, and the
 * lifecycle test drives controller. The dialog helpers act on whichever dialog was shown most
 * recently.
 */
package com.app.radiojibi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.radiojibi.activities.ActivitySplash;
import com.app.radiojibi.activities.MainActivity;
import com.app.radiojibi.fragments.FragmentSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;
    private MainActivity main;

    /** Starts the app as Android does: the manifest's launcher activity, then the activity it opens. */
    private void start(String language) throws Exception {
        // A null language leaves the preference unset, so the splash falls back to "en". commit
        // writes synchronously, so the value is stored before the splash reads it.
        if (language != null) {
            context.getSharedPreferences("pres", 0).edit().putString("lang", language).commit();
        }
        // The launcher intent comes from the manifest, so the test follows whichever activity the
        // manifest declares instead of naming the splash.
        Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertTrue(splash.isFinishing());
        // The cast throws ClassCastException if the splash opens anything other than MainActivity.
        main = (MainActivity) launch(shadowOf(splash).getNextStartedActivity());
        // Runs work still queued on the main looper, so the fragment and its views exist before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity launch(Intent intent) throws Exception {
        // The class is taken from the intent's component, so the intent must be explicit.
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume. controller is overwritten on
        // each launch, so after start it belongs to MainActivity.
        controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The cast assumes the latest dialog is an androidx AlertDialog, and the assertion fails if it
     * has already been dismissed.
     */
    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * button is a DialogInterface constant such as BUTTON_POSITIVE. Idling lets the handlers that
     * the click posts run before the caller checks the result.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.PermissionsRequest clickOn(int switchId) {
        main.findViewById(switchId).performClick();
        return shadowOf(main).getLastRequestedPermission();
    }

    /**
     * Delivers the result straight to the activity, reusing the request's code and permissions.
     * Each entry of grantResults pairs with the permission at the same position.
     */
    private void answer(ShadowActivity.PermissionsRequest request, int... grantResults) {
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
    }

    /** Turns a switch on, grants what it asks for, and presses OK on the restart dialog. */
    private void grantThrough(int switchId, String permission) {
        ShadowActivity.PermissionsRequest request = clickOn(switchId);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);

        // The permission is granted before the result arrives, so the activity's own permission
        // check agrees with what it is told.
        shadowOf(main).grantPermissions(permission);
        answer(request, PackageManager.PERMISSION_GRANTED);
        assertTrue(((SwitchCompat) main.findViewById(switchId)).isChecked());
        // OK on the restart dialog must finish the activity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    private SwitchCompat phoneSwitch() {
        return main.findViewById(R.id.btn_switch_change_permission);
    }

    @Test
    public void startShowsSettingsInEnglish() throws Exception {
        start(null);

        // With nothing saved, the splash reads the default "en", which gives index 0.
        assertEquals("en", ActivitySplash.language);
        assertEquals("English", ActivitySplash.currentLanguage);
        assertEquals(0, ActivitySplash.index);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentSettings);
        assertEquals("Settings", main.getSupportActionBar().getTitle().toString());
        assertEquals("English", text(R.id.txt_current_setting));
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void savedPersianShowsSettingsRightToLeft() throws Exception {
        start("fa");

        assertEquals("fa", ActivitySplash.language);
        assertEquals("فارسی", ActivitySplash.currentLanguage);
        assertEquals(1, ActivitySplash.index);
        assertEquals("تنظیمات", main.getSupportActionBar().getTitle().toString());
        assertEquals("مجوز حافظه", text(R.id.btn_switch_change_permission_storage));
        assertEquals("فارسی", text(R.id.txt_current_setting));
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void toolbarNavigationButtonOpensDrawer() throws Exception {
        start(null);
        ArrayList<View> buttons = new ArrayList<>();
        // Collects toolbar views whose content description is "Open menu". get(0) throws if there
        // are none.
        main.findViewById(R.id.toolbar).findViewsWithText(buttons, "Open menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        buttons.get(0).performClick();
        // A one-second idle lets the drawer's timed callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drawer slides in a frame's computeScroll, and Robolectric draws no frames.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void themeColoursTheAppBar() throws Exception {
        // Rows are indexed by theme number, with 0 for light and 1 for dark. The columns are the
        // app bar colour and the toolbar colour. For example, theme 1 expects colorBackgroundDark
        // on the app bar and colorToolbarDark on the toolbar.
        int[][] expected = {{R.color.colorLight, R.color.colorLight}, {R.color.colorBackgroundDark, R.color.colorToolbarDark}};
        // Dark runs first, then light. Each start relaunches the app with the newly stored value.
        for (int theme = 1; theme >= 0; theme--) {
            context.getSharedPreferences("theme_pref", 0).edit().putInt("current_theme", theme).commit();
            start(null);
            assertEquals(context.getColor(expected[theme][0]), ((ColorDrawable) main.findViewById(R.id.tab_appbar_layout).getBackground()).getColor());
            assertEquals(context.getColor(expected[theme][1]), ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        }

        // 2 is neither light nor dark, and the toolbar is then expected to have no background at
        // all.
        context.getSharedPreferences("theme_pref", 0).edit().putInt("current_theme", 2).commit();
        start(null);
        assertNull(main.findViewById(R.id.toolbar).getBackground());
    }

    @Test
    public void languageDialogSavesChoiceAndRestarts() throws Exception {
        start(null);
        main.findViewById(R.id.btn_switch_setting).performClick();
        // Position 0 matches ActivitySplash.index for English.
        assertEquals(0, dialog().getListView().getCheckedItemPosition());

        // Picks row 1, which ActivitySplash maps to "fa". OK then saves it and relaunches the
        // splash.
        dialog().getListView().performItemClick(null, 1, 1);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("fa", context.getSharedPreferences("pres", 0).getString("lang", null));
        assertEquals(ActivitySplash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelledLanguageDialogChangesNothing() throws Exception {
        start(null);
        main.findViewById(R.id.btn_switch_setting).performClick();

        dialog().getListView().performItemClick(null, 1, 1);
        press(DialogInterface.BUTTON_NEGATIVE);

        // The key stays absent, not "en", which shows that cancelling writes nothing.
        assertNull(context.getSharedPreferences("pres", 0).getString("lang", null));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void grantedPhonePermissionKeepsSwitchOnAndRestarts() throws Exception {
        start(null);
        grantThrough(R.id.btn_switch_change_permission, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void refusedOrEmptyPermissionResultTurnsSwitchOff() throws Exception {
        start(null);

        // A denied result must turn the switch back off.
        answer(clickOn(R.id.btn_switch_change_permission), PackageManager.PERMISSION_DENIED);
        assertFalse(phoneSwitch().isChecked());

        ShadowActivity.PermissionsRequest request = clickOn(R.id.btn_switch_change_permission);
        // Empty permission and result arrays, as when a request is interrupted, must also leave
        // the switch off.
        main.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertFalse(phoneSwitch().isChecked());
    }

    @Test
    public void switchingOffOpensThisAppsSystemSettings() throws Exception {
        // The permission is granted before launch, so the phone switch starts checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start(null);

        phoneSwitch().performClick();
        // Switching off is followed by two dialogs. Confirming both opens the system details
        // screen for this package and finishes the activity.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.fromParts("package", "com.app.radiojibi", null), intent.getData());
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancellingSystemSettingsDialogRestoresSwitch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start(null);

        phoneSwitch().performClick();
        // The click unchecks the switch at once. Cancelling the dialog must check it again without
        // starting anything.
        assertFalse(phoneSwitch().isChecked());
        press(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(phoneSwitch().isChecked());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void grantedStoragePermissionKeepsItsSwitchOnAndRestarts() throws Exception {
        start(null);
        grantThrough(R.id.btn_switch_change_permission_storage, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting storage leaves the phone switch off, so each switch reflects only its own
        // permission.
        assertFalse(phoneSwitch().isChecked());
    }

    @Test
    public void resumeShowsPermissionsGrantedMeanwhile() throws Exception {
        start(null);
        assertFalse(phoneSwitch().isChecked());

        // Permissions are granted while the activity is stopped. The switches must then show them
        // after resume, without any click.
        controller.pause().stop();
        shadowOf(main).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.restart().start().resume();

        assertTrue(phoneSwitch().isChecked());
        assertTrue(((SwitchCompat) main.findViewById(R.id.btn_switch_change_permission_storage)).isChecked());
    }
}
