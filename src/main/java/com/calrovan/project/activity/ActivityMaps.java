/*
 * Shows one map entry whose JSON arrives in the JSON_OBJECT intent extra; ElementMap parses it and
 * supplies the title, description, version, preview image and download link shown here. The
 * download button runs FileManager.DownloadFileAsync with an ElementList carrying the map's save
 * path. The task's DownloadInterface callback then turns the button into a launcher for the
 * package named by the minecraft_pe resource. A favorite toggle keeps isFavorite in step with the
 * stored favorites. Share, expand, remove-ads and a native ad block are also wired up, and the
 * screen ends by opening the navigation item registered under the activity_maps title with fixed
 * settings.
 */
package com.calrovan.project.activity;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovan.project.R;
import com.calrovan.project.ads.AdsNative;
import com.calrovan.project.elements.ElementList;
import com.calrovan.project.elements.ElementMap;
import com.calrovan.project.interfaces.DownloadInterface;
import com.calrovan.project.items.NavItem;
import com.calrovan.project.util.DialogManager;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.ShareManager;
import com.calrovan.project.util.Variables;
import com.calrovan.project.util.files.FileManager;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;

public class ActivityMaps extends ActivityAppParrent {

    private static final String TAG = "ActivityMaps";
    private static final int LAYOUT = R.layout.activity_maps;

    /**
     * Parsed from the JSON_OBJECT extra; every text, image and link on this screen is read from
     * it.
     */
    private ElementMap elementMap;
    /**
     * Handed to the download task; here only its save path and ads flag are set.
     */
    private ElementList elementList;

    private TextView textViewDescriptionLong;
    private TextView textViewDescriptionShort;
    private ImageView imageViewExpand;
    private ProgressBar progressBarAds;
    private Button buttonDownload;

    /**
     * Mirrors whether this map's JSON is in the stored favorites. It is set from them in onCreate
     * and flipped by each tap on the favorite icon.
     */
    private boolean isFavorite = false;
    /**
     * Tracks whether the long description is shown; each tap on the expand icon flips it.
     */
    private boolean isExpand = false;

    private AdsNative adsNative;
    private LinearLayout nativeAdsView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHideStatusBar();
        // Must come before any displayImage call below, because the image loader's singleton
        // throws if it is used before it is initialised.
        initializeImageLoader();
        setContentView(LAYOUT);
        initBilling();
        initToolbar(true);
        initColorTheme(true, false);
        try{
            // A malformed JSON string makes ElementMap throw JSONException, which is only
            // reported.
            String jsonObjectMap = getIntent().getStringExtra("JSON_OBJECT");
            elementMap = new ElementMap(this, jsonObjectMap);
        } catch (JSONException e){
            FirebaseCrash.report(e);
        }
        elementList = new ElementList();
        elementList.setPathSavedFile(elementMap.getPathSavedFile());
        elementList.setAds(true);

        // Called when the download task ends; isDownload separates success from failure. On
        // success, the same button is given new text and a new listener, so the next tap launches
        // the app instead of downloading again.
        DownloadInterface downloadInterface = new DownloadInterface() {
            @Override
            public void downloadComplete(File fileDownload, boolean isDownload) {
                Log.d(TAG, "downloadComplete: " + isDownload);
                if (isDownload) {
                    new DialogManager(ActivityMaps.this, R.string.file_saved, R.string.map_dialog_description, R.string.ok, true);
                    buttonDownload.setText(R.string.open_minecraft);
                    Helper.setBackgroundSuccessButton(buttonDownload);
                    buttonDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Helper.openApp(ActivityMaps.this, getString(R.string.minecraft_pe));
                        }
                    });

                } else {
                    new DialogManager(ActivityMaps.this, R.string.file_not_saved, R.string.error_download_description, R.string.ok, true);
                }
            }
        };

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads only when the package named by the minecraft_pe resource is installed;
                // otherwise a dialog is shown and nothing is fetched. Each click builds a new
                // task, because an AsyncTask instance can execute only once.
                if(Helper.checkAppInDevice(ActivityMaps.this, getString(R.string.minecraft_pe))){
                FileManager.DownloadFileAsync fileAsyncTask = new FileManager.DownloadFileAsync(ActivityMaps.this, elementList, downloadInterface);
                fileAsyncTask.execute(elementMap.getLinkDownload());
                } else {
                    new DialogManager(ActivityMaps.this, R.string.minecraft_not_installed_title, R.string.minecraft_not_installed_description, R.string.ok, true);
                }
            }
        };
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(elementMap.getTextTitle());
        textViewDescriptionLong = (TextView) findViewById(R.id.textViewDescriptionLong);
        textViewDescriptionLong.setText(Helper.onVerificationString(elementMap.getTextDescription()));
        textViewDescriptionShort = (TextView) findViewById(R.id.textViewDescriptionShort);
        // Wraps the version in brackets, so version 1.2 is shown as "[1.2]".
        textViewDescriptionShort.setText("[" + elementMap.getTextVersion() + "]");
        ImageView imageViewItem = (ImageView) findViewById(R.id.imageViewItem);

        ProgressBar progressBarDetails = (ProgressBar) findViewById(R.id.progressBar);
        // Loads the preview asynchronously; progressBarDetails is handed to Helper's loading
        // listener.
        ImageLoader.getInstance().displayImage(elementMap.getLinkPreviewImage(),imageViewItem,
                Helper.getSimpleImageLoadingListener(progressBarDetails));

        ImageView imageViewFavorite = (ImageView) findViewById(R.id.imageViewFavorite);

        try{
            // Detection is a substring test: the stored favorites' string form must contain this
            // map's JSON text exactly. The same map serialised with different key order or spacing
            // is not recognised.
            if(getFavoriteOnPreference(this).toString().contains(elementMap.getJsonObject().toString())){
                isFavorite = true;
                imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
            }
            imageViewFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The icon, the stored favorites and isFavorite change together, so the
                        // next tap takes the other branch.
                        if(!isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
                            addFavoriteToPreference(ActivityMaps.this, elementMap.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivityMaps.this));
                            Toast.makeText(ActivityMaps.this, R.string.added_to_favorite, Toast.LENGTH_SHORT).show();
                            isFavorite = true;
                        } else if(isFavorite){
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_false);
                            deleteFavoriteToPreference(ActivityMaps.this, elementMap.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivityMaps.this));
                            Toast.makeText(ActivityMaps.this, R.string.remove_from_favorite, Toast.LENGTH_SHORT).show();
                            isFavorite = false;
                        }
                    } catch (JSONException e){
                        FirebaseCrash.report(e);
                    }
                }
            });
        } catch (JSONException e){
            FirebaseCrash.report(e);
        }

        ImageView imageViewShare = (ImageView) findViewById(R.id.imageViewShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is the title, a line of text and a store link built from this
                // app's package name. The task is given the preview image URL.
                ShareManager.ShareTask shareTask = new ShareManager.ShareTask(ActivityMaps.this, elementMap.getTextTitle() + "\nDownload it in the app " + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                shareTask.execute(elementMap.getLinkPreviewImage());
            }
        });
        imageViewExpand = (ImageView) findViewById(R.id.imageViewExpand);
        imageViewExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the long description and swaps the arrow icon to match the new
                // state.
                if(!isExpand){
                    imageViewExpand.setImageResource(R.drawable.ic_expand_more_black);
                    textViewDescriptionLong.setVisibility(View.VISIBLE);
                    isExpand = true;
                } else {
                    imageViewExpand.setImageResource(R.drawable.ic_expand_less_black);
                    textViewDescriptionLong.setVisibility(View.GONE);
                    isExpand = false;
                }
            }
        });

        // Held in a field so the download callback can replace its text and listener after the
        // task finishes.
        buttonDownload = (Button) findViewById(R.id.buttonView);
        Helper.setBackgroundButton(buttonDownload);
        buttonDownload.setOnClickListener(onClickListener);

        Button buttonRemoveAds = (Button) findViewById(R.id.buttonRemoveAds);
        Helper.setBackgroundButton(buttonRemoveAds);
        buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the same "removeads" purchase that the main screen's drawer offers.
                bp.purchase(ActivityMaps.this, "removeads");
            }
        });

        //Create AdView
        nativeAdsView = (LinearLayout) findViewById(R.id.nativeAdsView);
        progressBarAds = (ProgressBar) findViewById(R.id.progressBarAds);
        // Adds the native ad only while the container has no children yet.
        if(nativeAdsView.getChildCount() == 0){
            try {
                String idNativeAds = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
                adsNative = new AdsNative(this, idNativeAds, 320, 600);
                nativeAdsView.addView(adsNative.getNativeAdView());
                // On a failed load, the ad view, its spinner and the container are all hidden, so
                // no empty block stays on screen.
                adsNative.getAdView().setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adsNative.getNativeAdView().setVisibility(View.GONE);
                        progressBarAds.setVisibility(View.GONE);
                        nativeAdsView.setVisibility(View.GONE);
                    }
                });
            }catch (Exception e){
                // Any exception during ad setup is reported, and the rest of the screen still gets
                // built.
                FirebaseCrash.report(e);
            }
        }

        CardView nativeAdsCardView = (CardView) findViewById(R.id.nativeAdsCardView);
        // Premium users see neither the remove-ads button nor the ad card, though the ad view was
        // still created above.
        if (Variables.isPremium) {
            buttonRemoveAds.setVisibility(View.GONE);
            nativeAdsCardView.setVisibility(View.GONE);
        }

        try{
            // Looks up the activity_maps string by resource name, then the entry registered under
            // that title in Variables.navItemMap. A missing entry throws inside this try, is
            // reported, and nothing is opened.
            int titleId = getResources().getIdentifier("activity_maps", "string", getPackageName());
            String title = getString(titleId);
            NavItem navItem = Variables.navItemMap.get(title).getNavItem();
            // These settings are written onto a copy, so the NavItem held in the static map keeps
            // its own.
            navItem.setmSettings("{\n" +
                    "        \"count_post\": 3,\n" +
                    "        \"random_post\": true\n" +
                    "      }");
            // Opens the item with the settings just written, count_post 3 and random_post true.
            openNavigationItem(navItem);
        } catch (Exception e){
            FirebaseCrash.report(e);
        }
    }
}
