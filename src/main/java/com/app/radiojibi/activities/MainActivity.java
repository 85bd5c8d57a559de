/*
 * Hosts the settings screen in a navigation drawer. onCreate inflates the layout, keeps the drawer
 * and adds FragmentSettings on first creation. setupNavigationDrawer then ties a given toolbar to
 * that drawer.
 */
package com.app.radiojibi.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.radiojibi.R;
import com.app.radiojibi.fragments.FragmentSettings;

public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);

        // When the activity is recreated, the fragment manager restores the fragment it already
        // holds, so adding one again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentSettings()).commit();
        }
    }

    //اتصال منوی کشویی به تولبار
    public void setupNavigationDrawer(Toolbar toolbar) {
        // drawerLayout is only assigned in onCreate, so this must run after it or
        // addDrawerListener is called on null.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match whether the drawer is open or closed right now.
        toggle.syncState();
    }
}
