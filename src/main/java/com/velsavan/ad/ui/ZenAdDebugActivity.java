/*
 * Debug screen with three tabs, Runtime, Config and AutoTest, switched from a bottom navigation
 * bar. All three fragments are created up front and kept in fragments, where the array index is
 * the tab number stored in currentTab. Runtime is put on screen first by replace. Later switches
 * hide the old fragment and show the new one, adding it the first time it is needed, so each
 * fragment keeps its state between visits.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velsavan.ad.R;

public class ZenAdDebugActivity extends AppCompatActivity {
    private BottomNavigationView bottomNavigation;

    private RuntimeFragment runtimeFragment;
    private ConfigFragment configFragment;
    private AutoTestFragment autoTestFragment;
    private Fragment[] fragments;
    /**
     * Index into fragments of the visible tab. It starts at 0, matching the Runtime fragment that
     * showInitialFragment puts on screen.
     */
    private int currentTab =0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_ad_debug);

        createFragments();       // create fragments, but not display yet
        setupBottomNavigation();
        showInitialFragment();   //display default (runtime) fragment
    }

    //Setup bottom navigation
    private void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation_view);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Switch to Runtime tab if Runtime selected
                String key=menuItem.getTitle().toString();
                // Items are matched by their title text: Runtime and Config against string
                // resources, AutoTest against a literal. A changed title therefore stops that item
                // from switching.
                if (getResources().getString(R.string.debug_bottom_menu_runtime).equals(key)) {
                    // Tapping the current tab again returns true without starting a transaction.
                    if (currentTab != 0){
                        switchFragment(currentTab,0);
                        currentTab=0;
                    }
                    return true;
                }

                // Switch to Config tab if Config selected
                if (getResources().getString(R.string.debug_bottom_menu_config).equals(key)) {
                    if (currentTab != 1) {
                        switchFragment(currentTab,1);
                        currentTab=1;
                    }
                    return true;
                }

                // Switch to AutoTest tab if AutoTest selected
                if ("AutoTest".equals(key)) {
                    if (currentTab != 2) {
                        switchFragment(currentTab,2);
                        currentTab=2;
                    }
                    return true;
                }
                // Per BottomNavigationView, returning false leaves the tapped item not shown as
                // selected. Only an item of no tab gets here.
                return false;
            }
        });
    }

    private void createFragments() {
        runtimeFragment = new RuntimeFragment();
        configFragment = new ConfigFragment();
        autoTestFragment = new AutoTestFragment();
        // The array order defines the tab numbers used by currentTab and switchFragment: 0 is
        // runtime, 1 is config and 2 is auto test.
        fragments = new Fragment[]{runtimeFragment, configFragment, autoTestFragment};
    }


    //Display default fragment on screen
    private void showInitialFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Once committed, replace leaves Runtime in main_frame, so switchFragment finds it already
        // added.
        ft.replace(R.id.main_frame, runtimeFragment);
        ft.commit();
    }

    //Hide current fragment and show another
    private void switchFragment(int lastIndex, int index){
        // Example: going from Runtime to Config hides Runtime, then adds and shows Config. Going
        // back hides Config and only shows Runtime, which is already added.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(fragments[lastIndex]);
        if (!fragments[index].isAdded()) {
            ft.add(R.id.main_frame, fragments[index]);
        }

        // commitAllowingStateLoss lets the switch go through even after the activity's state is
        // saved, where commit would throw.
        ft.show(fragments[index]).commitAllowingStateLoss();
    }
}
