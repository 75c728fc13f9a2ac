/*
 * Sets up the app's main screen (toolbar, billing, theme and navigation drawer), then shows either
 * a fragment class passed in the launch intent or the drawer's initial item. Drawer taps are
 * routed by comparing the item's title with string resources. Special titles start sharing,
 * rating, a purchase, another activity or a dialog, and every other title goes to
 * openNavigationItem. A launch counter and the appreciated flag live in default shared
 * preferences. The flag is also mirrored into the static Variables.isAppreciatedPref, which
 * onCreate and onBackPressed both read and update to decide when to ask for a rating.
 */
package com.calrovan.project.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calrovan.project.R;
import com.calrovan.project.fragment.FragmentNavDrawer;
import com.calrovan.project.interfaces.NavDrawerCallback;
import com.calrovan.project.items.NavItem;
import com.calrovan.project.util.DialogManager;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.Variables;
import com.google.firebase.crash.FirebaseCrash;

/**
 * Implements NavDrawerCallback so FragmentNavDrawer can report taps back through
 * onNavigationDrawerItemSelected.
 */
public class ActivityMain extends ActivityAppParrent implements NavDrawerCallback{
    private static final String TAG = "ActivityMain";

    /**
     * Looked up from the layout by initNavigationDrawer. checkLoadedFragment, checkStartOpenMenu
     * and onBackPressed use it afterwards, so initNavigationDrawer must run before them. If the
     * lookup throws, the exception is only reported and the field stays null.
     */
    private FragmentNavDrawer mNavigationDrawerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeImageLoader();
        initHideStatusBar();
        // Must come before initToolbar and initNavigationDrawer, because they look up views in
        // this layout.
        setContentView(R.layout.activity_main);
        initToolbar(false);
        initBilling();
        initColorTheme(true, false);
        initNavigationDrawer();
        // Assigned before checkStartOpenMenu and the rating logic below, because both read prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        checkLoadedFragment(savedInstanceState);
        checkStartOpenMenu();
        shouldAskPermission(this);

        // Copies the stored flag into the static field, so onBackPressed can read and change it
        // without going back to prefs.
        Variables.isAppreciatedPref = prefs.getBoolean(getString(R.string.appreciated_pref), false);
        Log.d(TAG, "isAppreciatedPref: " + prefs.getBoolean(getString(R.string.appreciated_pref), false));

        // Ask for a rating on the second launch
        int visitPref = prefs.getInt(getString(R.string.first_launch_pref), 1);
        // The counter defaults to 1. The first creation reads 1 and stores 2, and the second reads
        // 2 and shows the rating prompt unless the appreciated flag is already set.
        if(visitPref == 2){
            if(!Variables.isAppreciatedPref){
                Helper.initRateApplication(this);
            }
        }
        // Runs on every onCreate, including recreation after a configuration change, so the value
        // counts activity creations rather than app launches; it has no cap, so only the second
        // creation can match above.
        prefs.edit().putInt(getString(R.string.first_launch_pref), visitPref + 1).apply();

        // Only logs the installed version of the package named by the minecraft_pe resource. If
        // that package is absent, NameNotFoundException is caught and printed, and startup goes
        // on.
        try {
            Log.d(TAG, "Minecraft Package Name: " + getPackageManager().getPackageInfo(getString(R.string.minecraft_pe), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the intent carries a Fragment class under FRAGMENT_CLASS, it is built through its
     * no-arg constructor and shown with the FRAGMENT_DATA and FRAGMENT_SETTINGS extras. If
     * reflection fails, the error is reported and loadInitialFragment stays true, so the drawer's
     * item is used instead.
     */
    private void checkLoadedFragment(Bundle savedInstanceState){
        boolean loadInitialFragment = true;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(FRAGMENT_CLASS)) {
            try {
                Class<android.support.v4.app.Fragment> fragmentClass = (Class<android.support.v4.app.Fragment>) getIntent().getExtras().getSerializable(FRAGMENT_CLASS);
                if (fragmentClass != null) {
                    String data = getIntent().getExtras().getString(FRAGMENT_DATA);
                    showFragment(fragmentClass.newInstance(), data, getTitle().toString(), getIntent().getExtras().getString(FRAGMENT_SETTINGS));
                    loadInitialFragment = false;

                }
            } catch (InstantiationException e) {
                FirebaseCrash.report(e);
            } catch (IllegalAccessException e) {
                FirebaseCrash.report(e);
            }
        }

        // savedInstanceState is non-null when the activity is recreated and the fragment manager
        // restores earlier fragments, so the initial item is not loaded a second time.
        if (savedInstanceState == null && loadInitialFragment) {
            mNavigationDrawerFragment.loadInitialItem();
        }
    }

    private void checkStartOpenMenu(){
        // The drawer opens at startup only when navigation_view_pref is true; the default is
        // false.
        if(prefs.getBoolean(getString(R.string.navigation_view_pref), false)){
            mNavigationDrawerFragment.openDrawer();
        }
    }

    public void initNavigationDrawer(){
        try{
            mNavigationDrawerFragment = (FragmentNavDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
            // toolbar is set by initToolbar, which onCreate calls before this method.
            mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);
            // Replaces the layout width with getDrawerWidth(). The cast needs the fragment's view
            // to sit directly in a DrawerLayout; otherwise it throws and the catch below reports
            // it.
            ViewGroup.LayoutParams params = mNavigationDrawerFragment.getView().getLayoutParams();
            ((DrawerLayout.LayoutParams) params).width = getDrawerWidth();
            mNavigationDrawerFragment.getView().setLayoutParams(params);
            mNavigationDrawerFragment.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } catch (Exception e){
            FirebaseCrash.report(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public void onNavigationDrawerItemSelected(int position, NavItem navItem) {
        // Routing is by displayed title, so each special entry matches only while its title equals
        // the named string resource. Titles that match none of them fall through to
        // openNavigationItem.
        String title = navItem.getTitle();
        if(title.equals(getString(R.string.share))) {
            Helper.initShareApplication(this);
        } else if(title.equals(getString(R.string.rate))){
            Helper.initRateApplication(this);
        } else if(title.equals(getString(R.string.suggest_title))){
           Helper.suggestFile(this);
        } else if(title.equals(getString(R.string.activity_favorite))){
            Helper.openActivity(this, ActivityFavorite.class);
        } else if(title.equals(getString(R.string.remove_ads))){
            // Starts the "removeads" purchase through the inherited bp.
            bp.purchase(this, "removeads");
        } else if(title.equals(getString(R.string.offerwal_activity))){
            Helper.openActivity(this, ActivityOfferWall.class);
        } else if(title.equals(getString(R.string.settings))){
            Helper.openActivity(this, ActivitySettings.class);
        } else if(title.equals(getString(R.string.social))){
            DialogManager dialogManager = new DialogManager(this);
            dialogManager.initDialogListSocial();
        }else {
            Log.d(TAG, "onNavigationDrawerItemSelected: " + navItem.getTitle());
            openNavigationItem(navItem);
        }
    }

    @Override
    public void onBackPressed() {
        try{
            // Cases are checked in order. An open drawer is closed. With exactly one back-stack
            // entry, the rating prompt or the double-press exit applies. With more entries, only
            // the top entry is popped.
            if(mNavigationDrawerFragment.isDrawerOpen()) {
                mNavigationDrawerFragment.closeDrawer();
            }
            else if (getSupportFragmentManager().getBackStackEntryCount() == 1)
            {
                // Sets only the static flag; the stored preference is not written here. So the
                // first such press in a process shows the prompt, and later presses go to the exit
                // check.
                if(!Variables.isAppreciatedPref){
                    Variables.isAppreciatedPref = true;
                    Helper.initRateApplication(this);

                } else {
                    // The Handler clears the flag after 2000 ms. Presses at 0 ms and 1500 ms
                    // finish the activity, while presses at 0 ms and 2500 ms only show the toast
                    // twice.
                    if (doubleBackToExitPressedOnce) {
                        finish();
                    } else {
                        this.doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, R.string.back_pressed, Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 2000);
                    }
                }
            }
            else
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                // popBackStack is asynchronous, so the pop runs after this method returns.
                fragmentManager.popBackStack();
                transaction.commit();
            }

        } catch (Resources.NotFoundException e){
            // Only Resources.NotFoundException is caught here; any other exception propagates.
            FirebaseCrash.report(e);
        }
    }

    /**
     * Screen width minus the action bar height, capped at R.dimen.drawer_width. For example, 1080
     * px width, a 168 px bar and an 840 px cap give min(912, 840) = 840. A 720 px screen with a
     * 112 px bar gives 608.
     */
    private int getDrawerWidth() {
        int width = getResources().getDisplayMetrics().widthPixels;
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme does not resolve actionBarSize, nothing is subtracted.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        width = width - actionBarHeight;
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.drawer_width);
        width = Math.min(width, maxWidth);
        return width;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs only above LOLLIPOP_MR1, where runtime permissions apply. It checks only
     * WRITE_EXTERNAL_STORAGE but requests both storage permissions with request code 1. The result
     * arrives in onRequestPermissionsResult, which just passes it to super.
     */
    private void shouldAskPermission(Activity activity){

        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
            String[] permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity,permissionArray,1);
            }
        }

    }

    private void initFloatingButton(Boolean isPremium) {
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#52e29f")));
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        if(isPremium){
            floatingActionButton.setVisibility(View.GONE);
        }
    }

}
