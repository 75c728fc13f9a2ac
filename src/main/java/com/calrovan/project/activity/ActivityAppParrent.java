/*
 * Base activity that the app's screens extend, holding shared setup steps, the options menu,
 * in-app billing callbacks and a favorites list kept as JSON in default shared preferences.
 * Subclasses call the init methods from onCreate in an order the fields need: initToolbar or
 * initHideToolBar and initTabs assign toolbar and tabLayout, which initColorTheme then reads.
 * Fragments opened from navigation items get their data, title and settings through the FRAGMENT_*
 * bundle keys. Billing results set the global premium flag, persist it and restart the activity so
 * the menu is rebuilt. Favorites are read, appended and removed by reparsing the stored array on
 * each call.
 */
package com.calrovan.project.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.calrovan.project.R;
import com.calrovan.project.adapter.AdapterTabLayout;
import com.calrovan.project.ads.AdsBanner;
import com.calrovan.project.fragment.FragmentAbstract;
import com.calrovan.project.interfaces.FragmentInterface;
import com.calrovan.project.items.NavItem;
import com.calrovan.project.util.DialogManager;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.Variables;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.ImageCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ActivityAppParrent extends AppCompatActivity implements
        FragmentInterface, BillingProcessor.IBillingHandler {

    public static final String TAG = "ActivityAppParrent";
    /**
     * Bundle keys shared by showFragment and subclasses such as ActivityFavorite; fragments must
     * read their arguments with these same keys.
     */
    public static String FRAGMENT_DATA = "transaction_data";
    public static String FRAGMENT_TITLE = "transaction_title";
    public static String FRAGMENT_SETTINGS = "transaction_column";
    public static String FRAGMENT_CLASS = "transation_target";
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public AdapterTabLayout adapter;
    public ViewPager viewPager;
    /**
     * Position-to-fragment map filled by subclasses before initTabs; position 0 is the first tab.
     */
    public Map<Integer, FragmentAbstract> tabs;
    public boolean doubleBackToExitPressedOnce = false;
    /**
     * Created only by initBilling; onOptionsItemSelected uses it without a null check, so any
     * activity showing the remove-ads item must call initBilling first.
     */
    public BillingProcessor bp;
    public SharedPreferences prefs;

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Needs a layout containing tabLayout and pager; builds the adapter from the given map and
     * links the tab strip to the pager so tab titles and swipes stay in sync.
     */
    public void initTabs(Map<Integer, FragmentAbstract> tabs) {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new AdapterTabLayout(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Makes the layout's toolbar the action bar and routes its navigation icon to onBackPressed,
     * so tapping it closes the activity; a missing toolbar or action bar is reported to Firebase
     * instead of crashing.
     */
    public void initToolbar(boolean homeButtonEnable) {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(homeButtonEnable);
            getSupportActionBar().setHomeButtonEnabled(homeButtonEnable);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    public void initHideToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Only call after the matching view field is set, otherwise the background call is made on a
     * null field.
     */
    public void initColorTheme(boolean isToolbar, boolean isTablayout) {
        if (isToolbar) {
            toolbar.setBackgroundColor(Color.parseColor("#4FC3F7"));
        }
        if (isTablayout) {
            tabLayout.setBackgroundColor(Color.parseColor("#4FC3F7"));
        }
    }

    /**
     * Must run before setContentView, because requestWindowFeature is rejected once content has
     * been added; below Lollipop nothing changes.
     */
    public void initHideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Finishes the activity instead of calling super, so the toolbar arrow and the back key both
     * close the whole screen with a slide-out animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Synchronized and guarded by isInited so the process-wide loader singleton is configured
     * once, whichever activity gets there first.
     */
    public synchronized void initializeImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        //Create a new config only if the image loader isn't initialized yet
        if (!imageLoader.isInited()) {
            BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory; the
            // empty_image drawable covers loading, failure and empty URIs alike.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.empty_image)
                    .showImageOnFail(R.drawable.empty_image)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.empty_image)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .decodingOptions(decodingOptions)
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .build();
            // The memory cache may use 10 percent of the app's available memory, and up to 10
            // threads load images in parallel.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(defaultOptions)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new ImageCache())
                    .memoryCacheSizePercentage(10)
                    .threadPoolSize(10)
                    .build();
            imageLoader.init(config);
        }
    }

    /**
     * Wraps the three strings into the fragment's arguments, then swaps it into the container with
     * custom animations and adds the swap to the back stack; failures such as a fragment that
     * already has arguments attached are reported rather than thrown.
     */
    public void showFragment(Fragment fragment, String data, String title, String settings) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FRAGMENT_DATA, data);
            bundle.putString(FRAGMENT_TITLE, title);
            bundle.putString(FRAGMENT_SETTINGS, settings);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    public void openNavigationItem(NavItem item) {
        try {
            if (item != null && item.getFragment() != null) {
                // Instantiated by reflection, so the item's fragment class needs a public
                // no-argument constructor or one of the caught exceptions is printed and nothing
                // opens.
                Fragment fragment = (Fragment) item.getFragment().newInstance();
                showFragment(fragment, item.getData(), item.getTitle(), item.getmSettings());
                Log.d(TAG, "openNavigationItem: item.getTitle()" + item.getTitle());
                Log.d(TAG, "openNavigationItem: item.getmSettings()" + item.getmSettings());
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void initBilling() {
        String base64 = "YOUR_LICENSE_KEY";
        // This activity acts as the billing handler, so the purchase, restore and error callbacks
        // below receive the results.
        bp = new BillingProcessor(this, base64, this);
        if (bp.isInitialized()) {
            bp.initialize();

        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Variables.isPremium = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(getString(R.string.premium_pref), Variables.isPremium);
        editor.apply();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // The product id checked here is the premium_pref string resource; if it was bought, the
        // same save-and-relaunch path as a new purchase runs.
        if (bp.isPurchased(getString(R.string.premium_pref))) {
            Variables.isPremium = true;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean(getString(R.string.premium_pref), Variables.isPremium);
            editor.apply();
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast toast = Toast.makeText(this, "Error during the purchase", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onDestroy() {
        // bp is null when initBilling was never called.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.custom_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.removeads);
        // Premium users never see the remove-ads entry; the check runs each time the menu is
        // prepared, which after a purchase is the relaunched activity.
        if (Variables.isPremium || "removeads".isEmpty()) {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {

            // Starts the purchase flow for the removeads product; the outcome arrives in
            // onProductPurchased or onBillingError.
            case R.id.removeads:
                bp.purchase(ActivityAppParrent.this, "removeads");
                break;

            case R.id.social:
                DialogManager dialogManager = new DialogManager(this);
                dialogManager.initDialogListSocial();
                break;

            case R.id.favorite:
                Helper.openActivity(this, ActivityFavorite.class);
                break;

            case R.id.settings:
                Helper.openActivity(this, ActivitySettings.class);
                break;

            case R.id.offerwall:
                Helper.openActivity(this, ActivityOfferWall.class);
                break;

            case R.id.share:
                Helper.initShareApplication(this);
                break;

            case R.id.rate:
                Helper.initRateApplication(this);
                break;

            default:
                // Unhandled items, including the home arrow, fall through to the default activity
                // handling.
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    public void initBanner(LinearLayout linearLayout) {
        AdsBanner adsBanner = new AdsBanner(this);
        adsBanner.initBannerAds(linearLayout);
    }

    @Override
    public void openNavigationFragment(NavItem item) {
        openNavigationItem(item);
    }

    /**
     * Reads the stored array, defaulting to an empty one, appends the object and writes it back;
     * appending the same object twice stores it twice, and on a parse error the editor is applied
     * with no change.
     */
    public void addFavoriteToPreference(Context context, JSONObject jsonObject) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(prefs.getString(getString(R.string.favorite_pref), "[]"));
            jsonArray.put(jsonObject);
            editor.putString(getString(R.string.favorite_pref), jsonArray.toString());
        } catch (JSONException e) {
            FirebaseCrash.report(e);
        }
        editor.apply();
    }

    /**
     * Returns a new empty array when nothing is stored, and null if the stored text fails to
     * parse, so callers that call methods on the result depend on valid stored data.
     */
    public JSONArray getFavoriteOnPreference(Context context) {
        JSONArray jsonArray = null;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            jsonArray = new JSONArray(prefs.getString(getString(R.string.favorite_pref), "[]"));
        } catch (JSONException e) {
            FirebaseCrash.report(e);
        }
        return jsonArray;
    }

    /**
     * Removes an entry by deleting the object's exact JSON text from the serialized array and
     * reparsing it, so only entries whose serialization matches character for character are
     * removed. For [{"a":1},{"b":2}] removing {"a":1} leaves [,{"b":2}], which the Android JSON
     * parser reads as [null,{"b":2}]; readers of this list therefore skip null entries.
     */
    public void deleteFavoriteToPreference(Context context, JSONObject jsonObject) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray jsonArray = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(new JSONArray(prefs.getString(getString(R.string.favorite_pref), "[]")).toString().replace(jsonObject.toString(), ""));
            jsonArray = new JSONArray(stringBuilder.toString());
            editor.putString(getString(R.string.favorite_pref), jsonArray.toString());
        } catch (JSONException e) {
            FirebaseCrash.report(e);
        }
        editor.apply();
    }
}
