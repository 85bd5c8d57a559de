/*
 * Builds the settings screen inside MainActivity. It applies the interface locale and layout
 * direction picked at splash, colours the app bar by theme, and lets the user switch between
 * English and Persian. A language choice is saved under the "lang" key and the app restarts
 * through ActivitySplash. Two switches track the phone-state and storage permissions: turning one
 * on asks for the permission, and turning one off leads through dialogs to the system app-details
 * screen. onAttach must run first, because setupToolbar and onActivityCreated use the stored
 * MainActivity, and onResume resyncs both switches with the real grant state.
 */
package com.app.radiojibi.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.radiojibi.R;
import com.app.radiojibi.activities.ActivitySplash;
import com.app.radiojibi.activities.MainActivity;
import com.app.radiojibi.database.prefs.ThemePref;
import com.app.radiojibi.utils.AppBarLayoutBehavior;
import com.app.radiojibi.utils.Tools;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Locale;

public class FragmentSettings extends Fragment {

    private AppBarLayout appBarLayout;
    /**
     * Request codes that tell the two permission requests apart when their results come back in
     * onRequestPermissionsResult.
     */
    private static final int PHONE_CALL_REQUEST = 1;
    private static final int STORAGE_REQUEST = 2;
    /**
     * swh reflects READ_PHONE_STATE and swh1 reflects WRITE_EXTERNAL_STORAGE; both are assigned in
     * onCreateView before onResume reads them.
     */
    private SwitchCompat swh, swh1;
    private MainActivity mainActivity;
    private Toolbar toolbar;
    ThemePref themePref;

    private SharedPreferences pref_language;
    SharedPreferences.Editor editor_language;
    /**
     * Name of the private SharedPreferences file whose "lang" entry holds the saved language code.
     */
    private final String str_language = "pres";
    /**
     * Label picked in the language dialog; it is reset to the current language on each click, so
     * pressing OK without tapping an item keeps the current language.
     */
    private String single_choice_selected_language;
    Tools tools;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast ties this fragment to MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale is set before inflating so the inflated views resolve their strings in that
        // language. A null language, any value other than "fa", or any exception all fall back to
        // English.
        try {
            if (ActivitySplash.language != null && ActivitySplash.language.equals("fa")) {
                setLanguage("fa");
            } else {
                setLanguage("en");
            }
        } catch (Exception e) {
            setLanguage("en");
        }

        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        themePref = new ThemePref(getActivity());

        pref_language = getActivity().getSharedPreferences(str_language, Context.MODE_PRIVATE);
        editor_language = pref_language.edit();

        // With no options menu requested, the framework does not call this fragment's
        // onCreateOptionsMenu.
        setHasOptionsMenu(false);

        appBarLayout = root.findViewById(R.id.tab_appbar_layout);
        // The cast requires the app bar's parent to be a CoordinatorLayout; the custom behavior is
        // attached through these params.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());
        toolbar = root.findViewById(R.id.toolbar);
        setupToolbar();

        // Must follow the findViewById calls above, because themeColor paints appBarLayout and
        // toolbar.
        themeColor();

        tools = new Tools(getActivity());

        changeLanguage(root);

        setPermission(root);

        setPermissionStorage(root);

        return root;

    }

    //انتخاب استایل بر اساس تم روشن یا تیره
    private void themeColor() {
        // Theme 0 uses the light colours and theme 1 the dark ones; any other value leaves the
        // layout's own colours unchanged.
        if (themePref.getCurrentTheme() == 0) {

            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.grey));

        } else if (themePref.getCurrentTheme() == 1) {

            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorToolbarDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        }
    }

    //انتخاب زبان برنامه
    private void setLanguage(String language) {

        // Each branch writes the locale into the shared Resources configuration and sets the
        // window's decor view direction. Only "fa" gives right-to-left; "en" and every other value
        // give English left-to-right. getActivity() must be non-null, which holds while the view
        // is being created.
        Locale locale;
        switch (language) {
            case "fa":
                locale = new Locale("fa");
                Resources res_fa = getResources();
                DisplayMetrics dm_fa = res_fa.getDisplayMetrics();
                Configuration conf_fa = res_fa.getConfiguration();
                conf_fa.locale = locale;
                res_fa.updateConfiguration(conf_fa, dm_fa);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                break;
            case "en":
                locale = new Locale("en");
                Resources res_en = getResources();
                DisplayMetrics dm_en = res_en.getDisplayMetrics();
                Configuration conf_en = res_en.getConfiguration();
                conf_en.locale = locale;
                res_en.updateConfiguration(conf_en, dm_en);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                break;
            default:
                locale = new Locale("en");
                Resources res_default = getResources();
                DisplayMetrics dm_default = res_default.getDisplayMetrics();
                Configuration conf_default = res_default.getConfiguration();
                conf_default.locale = locale;
                res_default.updateConfiguration(conf_default, dm_default);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                break;
        }

    }

    private void changeLanguage(View root) {

        // If the current language matches neither label, the label keeps its layout text.
        TextView title_language = root.findViewById(R.id.txt_current_setting);
        if (ActivitySplash.currentLanguage.equals("فارسی")) {
            title_language.setText("فارسی");
        } else if (ActivitySplash.currentLanguage.equals("English")) {
            title_language.setText("English");
        }

        root.findViewById(R.id.btn_switch_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog preselects ActivitySplash.index, and each tap stores that item's
                // label. OK then compares the label text, so only items reading exactly "English"
                // or "فارسی" change anything. For example, with index 1 preselected and the user
                // tapping item 0 "English", OK saves "en" and restarts.
                final String[] languages = getResources().getStringArray(R.array.dialog_set_language);
                single_choice_selected_language = ActivitySplash.currentLanguage;
                int itemSelect = ActivitySplash.index;
                new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_language).setSingleChoiceItems(languages, itemSelect, (d, n) -> single_choice_selected_language = languages[n]).setPositiveButton(R.string.option_ok, (d, n) -> {
                    if (single_choice_selected_language.equals("English")) {

                        Locale locale = new Locale("en");
                        Resources res = getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        conf.locale = locale;
                        res.updateConfiguration(conf, dm);

                        // apply() writes the code in the background; ActivitySplash reads this
                        // setting on the next start.
                        editor_language.putString("lang", "en");
                        editor_language.apply();

                        Intent intent = new Intent(getActivity(), ActivitySplash.class);
                        startActivity(intent);
                        // finishAffinity closes every activity in this task, so the freshly
                        // started splash rebuilds the app in the new locale.
                        getActivity().finishAffinity();

                    } else if (single_choice_selected_language.equals("فارسی")) {

                        Locale locale = new Locale("fa");
                        Resources res = getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        conf.locale = locale;
                        res.updateConfiguration(conf, dm);

                        editor_language.putString("lang", "fa");
                        editor_language.apply();

                        Intent intent = new Intent(getActivity(), ActivitySplash.class);
                        startActivity(intent);
                        getActivity().finishAffinity();

                    }

                    // Cancels the transition animation so the restart looks seamless; it also runs
                    // when the label matched neither language.
                    getActivity().overridePendingTransition(0, 0);
                }).setNegativeButton(R.string.cancel, null).show();
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Not reached while setHasOptionsMenu(false) stays in place.
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so toolbar is already assigned when the drawer is hooked to it.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.toolbar_title_settings);
        // The toolbar becomes the activity's action bar before onActivityCreated attaches the
        // navigation drawer to it.
        mainActivity.setSupportActionBar(toolbar);
    }

    private void setPermission(View root) {
        swh = root.findViewById(R.id.btn_switch_change_permission);
        swh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener fires after the switch has toggled, so isChecked is the new
                // state. On: request the permission if it is missing, with the answer arriving in
                // onRequestPermissionsResult. Off: the app does not revoke anything itself; it
                // sends the user toward system settings instead.
                if (swh.isChecked()) {
                    int permissionCheck = ContextCompat.checkSelfPermission(
                            getActivity(), Manifest.permission.READ_PHONE_STATE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_CALL_REQUEST);
                    } else {
                        // Already granted, so the switch simply stays on.
                        swh.setChecked(true);
                    }
                } else {
                    getIntoSettings();
                }
            }
        });
    }

    private void setPermissionStorage(View root) {
        swh1 = root.findViewById(R.id.btn_switch_change_permission_storage);
        swh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the phone-state switch, for storage and STORAGE_REQUEST.
                if (swh1.isChecked()) {
                    int permissionCheck1 = ContextCompat.checkSelfPermission(
                            getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (permissionCheck1 != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
                    } else {
                        swh1.setChecked(true);
                    }
                } else {
                    getIntoSettings();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PHONE_CALL_REQUEST) {
            // An empty result array, as from an interrupted request, counts as a denial and turns
            // the switch back off. A grant shows displayDialog, whose OK closes the app.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                swh.setChecked(true);
                displayDialog();
            } else {
                swh.setChecked(false);
            }
        }

        // Kept as a separate check; since the two codes differ, at most one branch handles a given
        // result.
        if (requestCode == STORAGE_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                swh1.setChecked(true);
                displayDialog();
            } else {
                swh1.setChecked(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resyncs both switches with the actual grant state each time the fragment resumes, such
        // as after returning from system settings or after cancelling getIntoSettings.
        int permissionCheck = ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.READ_PHONE_STATE);
        swh.setChecked(permissionCheck == PackageManager.PERMISSION_GRANTED);


        int permissionCheck1 = ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        swh1.setChecked(permissionCheck1 == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * Non-cancelable dialog whose only button closes every activity in the task, so the user has
     * to relaunch the app.
     */
    public void displayDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the message show for the Alert time
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.reset_dialog_title));
        builder.setMessage(getResources().getString(R.string.reset_dialog_message));

        builder.setPositiveButton(R.string.option_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finishAffinity();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show(); // show alert dialog
    }

    /**
     * First step when a switch is turned off. OK moves on to displaySettingsDialog, while Cancel
     * dismisses and reruns onResume so the switch snaps back to the real grant state.
     */
    public void getIntoSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.getIntoPermissionSettings_title);
        builder.setMessage(R.string.getIntoPermissionSettings_description);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.option_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                displaySettingsDialog();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Called directly to reuse onResume's permission check to restore the switch that
                // was just toggled off.
                onResume();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Second step before leaving the app: it reuses the reset title and message, and its OK opens
     * the system page for this app.
     */
    public void displaySettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the message show for the Alert time
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.reset_dialog_title));
        builder.setMessage(getResources().getString(R.string.reset_dialog_message));

        builder.setPositiveButton(R.string.option_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this app's package name makes the details screen open
                // for this app rather than a generic list.
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(intent);
                // Closes the app's task after launching the settings page, so the app starts fresh
                // once the user returns.
                getActivity().finishAffinity();

            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show(); // show alert dialog
    }

}
