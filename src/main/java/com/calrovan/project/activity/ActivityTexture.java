/*
 * Shows one texture item, parsed from the JSON string in the "JSON_OBJECT" intent extra, with its
 * title, version, a collapsible long description, a preview image, a favorite toggle, sharing, a
 * download button, a remove-ads purchase, a native ad and a list of related items. Every view
 * reads from elementTexture, so it is built before anything else in onCreate. The download button
 * runs FileManager.DownloadFileAsync on the texture's download link, and the completion callback
 * branches on the success flag and on isBlocklauncher(). The isFavorite and isExpand fields hold
 * toggle state between clicks on the favorite and expand icons.
 */
package com.calrovan.project.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.calrovan.project.elements.ElementTexture;
import com.calrovan.project.interfaces.DownloadInterface;
import com.calrovan.project.interfaces.InterstitialBackListener;
import com.calrovan.project.items.NavItem;
import com.calrovan.project.util.DialogManager;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.ShareManager;
import com.calrovan.project.util.Variables;
import com.calrovan.project.util.files.FileManager;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;

import org.json.JSONException;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdListener;

public class ActivityTexture extends ActivityAppParrent {

    private static final String TAG = "ActivityTexture";
    private static final int LAYOUT = R.layout.activity_texture;
    /**
     * Hidden or shown by the expand icon; isExpand records which.
     */
    private TextView textViewDescriptionLong;
    private TextView textViewDescriptionShort;
    private ElementTexture elementTexture;
    private ElementList elementList;
    private Button buttonDownload;
    private ImageView imageViewExpand;
    private AdsNative adsNative;
    private LinearLayout nativeAdsView;
    private ProgressBar progressBarAds;

    /**
     * Mirrors whether this item's JSON is in the stored favorites; set once when the screen loads
     * and flipped by each favorite click.
     */
    private boolean isFavorite = false;
    /**
     * Starts false, so the first tap on the expand icon shows the long description.
     */
    private boolean isExpand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHideStatusBar();
        initializeImageLoader();
        setContentView(LAYOUT);
        initBilling();
        initToolbar(true);
        initColorTheme(true, false);

        try {
            // The whole item arrives as one JSON string; a JSONException from parsing it is only
            // reported to Firebase crash reporting.
            String jsonText = getIntent().getStringExtra("JSON_OBJECT");
            elementTexture = new ElementTexture(this, jsonText);
        } catch (JSONException e) {
            FirebaseCrash.report(e);
        }

        // DownloadFileAsync takes an ElementList, so the texture's save path and an ads flag of
        // true are copied into one here.
        elementList = new ElementList();
        elementList.setPathSavedFile(elementTexture.getPathSavedFile());
        elementList.setAds(true);

        // Built before buttonDownload is looked up and attached further down; a click can only
        // come after that assignment, so the callback may safely change buttonDownload.
        View.OnClickListener downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the app named by R.string.minecraft_pe is missing, only a notice dialog
                // appears and no download starts.
                if (!Helper.checkAppInDevice(ActivityTexture.this, getString(R.string.minecraft_pe))) {
                    new DialogManager(ActivityTexture.this, R.string.minecraft_not_installed_title, R.string.minecraft_not_installed_description, R.string.ok, true);
                } else {
                    new FileManager.DownloadFileAsync(ActivityTexture.this, elementList,
                            new DownloadInterface() {
                                @Override
                                public void downloadComplete(final File file, boolean isSuccess) {
                                    Log.d(TAG, "downloadComplete: " + isSuccess);

                                    if (isSuccess) {
                                        // Launcher-flagged textures are offered for import when
                                        // either launcher variant (block_launcher or
                                        // block_launcher_pro) is installed; if neither is, a
                                        // dialog says so instead.
                                        if (elementTexture.isBlocklauncher()) {
                                            if (Helper.checkAppInDevice(ActivityTexture.this, getString(R.string.block_launcher)) || Helper.checkAppInDevice(ActivityTexture.this, getString(R.string.block_launcher_pro))) {
                                                new DialogManager(ActivityTexture.this, R.string.file_saved,
                                                        R.string.texture_dialog_blocklauncher_description,
                                                        R.string.import_string,
                                                        R.string.cancel,
                                                        true, new InterstitialBackListener() {
                                                    @Override
                                                    public void onCallMethod() {
                                                        // This runs only when the user answers the dialog,
                                                        // so existence is checked before building the intent.
                                                        if(file.exists()) {
                                                            try {
                                                                // Hands the downloaded file to the launcher through
                                                                // its import action with request code 1; any
                                                                // exception, such as no activity handling the
                                                                // action, is reported instead of crashing.
                                                                Intent i = new Intent("net.zhuoweizhang.mcpelauncher.action.SET_TEXTUREPACK");
                                                                i.setDataAndType(Uri.fromFile(file), "text/plain");

                                                                startActivityForResult(i, 1);

                                                            }catch (Exception e){
                                                                FirebaseCrash.report(e);
                                                            }
                                                        }
                                                    }
                                                }, null);
                                            } else {
                                                new DialogManager(ActivityTexture.this, R.string.blocklauncher_dialog_title, R.string.blocklauncher_texture_dialog_description, R.string.ok, true);
                                            }

                                        } else {
                                            // For non-launcher textures the download button is
                                            // repurposed: its listener is replaced, so later taps
                                            // open the app rather than download again.
                                            new DialogManager(ActivityTexture.this, R.string.file_saved, R.string.texture_dialog_description, R.string.ok, true);
                                            buttonDownload.setText(R.string.open_minecraft);
                                            Helper.setBackgroundSuccessButton(buttonDownload);
                                            buttonDownload.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Helper.openApp(ActivityTexture.this, getString(R.string.minecraft_pe));
                                                }
                                            });
                                        }
                                    } else {
                                        new DialogManager(ActivityTexture.this, R.string.file_not_saved, R.string.error_download_description, R.string.ok, true);
                                    }

                                    // Runs for both outcomes, so the downloaded file does not
                                    // outlive this callback, unless a launcher is to import it
                                    // after a successful download.
                                    if (!(isSuccess && elementTexture.isBlocklauncher()) && file.delete()) {
                                        Log.d(TAG, "downloadComplete: " + file.getName() + " deleted");
                                    }
                                }
                            }).execute(elementTexture.getLinkDownload());
                }
            }
        };

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(elementTexture.getTextTitle());

        textViewDescriptionLong = (TextView) findViewById(R.id.textViewDescriptionLong);
        // The description is passed through Helper.onVerificationString before being displayed.
        textViewDescriptionLong.setText(Helper.onVerificationString(elementTexture.getTextDescription()));

        textViewDescriptionShort = (TextView) findViewById(R.id.textViewDescriptionShort);
        // Version is shown in brackets, e.g. "1.2" becomes "[1.2]".
        textViewDescriptionShort.setText("[" + elementTexture.getTextVersion() + "]");

        // Loads asynchronously; the progress bar is handed to the listener so it can track the
        // load.
        ImageLoader.getInstance().displayImage(elementTexture.getLinkPreviewImage(), (ImageView) findViewById(R.id.imageViewItem), Helper.getSimpleImageLoadingListener((ProgressBar) findViewById(R.id.progressBar)));


        final ImageView imageViewFavorite = (ImageView) findViewById(R.id.imageViewFavorite);
        try {
            // Favorite detection is a substring test on string forms: if the stored favorites
            // print as [{"id":5}] and this item prints as {"id":5}, it counts as a favorite.
            if (getFavoriteOnPreference(this).toString().contains(elementTexture.getJsonObject().toString())) {
                isFavorite = true;
                imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
            }

            // Each click updates the icon first, then adds or removes the item's JSON in
            // preferences, then flips isFavorite; a JSONException from the preference write is
            // reported and leaves isFavorite unchanged.
            imageViewFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);

                            addFavoriteToPreference(ActivityTexture.this, elementTexture.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivityTexture.this));
                            Toast.makeText(ActivityTexture.this, R.string.added_to_favorite, Toast.LENGTH_SHORT).show();
                            isFavorite = true;

                        } else if (isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_false);

                            deleteFavoriteToPreference(ActivityTexture.this, elementTexture.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivityTexture.this));
                            Toast.makeText(ActivityTexture.this, R.string.remove_from_favorite, Toast.LENGTH_SHORT).show();

                            isFavorite = false;
                        }

                    } catch (JSONException e) {
                        FirebaseCrash.report(e);
                    }
                }
            });

        } catch (JSONException e) {
            FirebaseCrash.report(e);
        }

        ImageView imageViewShare = (ImageView) findViewById(R.id.imageViewShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the title plus a Play Store link built from this app's package name, with
                // the preview image URL given to the task.
                new ShareManager.ShareTask(ActivityTexture.this, elementTexture.getTextTitle() + "\nDownload it in the app \n" + "https://play.google.com/store/apps/details?id=" + getPackageName())
                        .execute(elementTexture.getLinkPreviewImage());
            }
        });

        imageViewExpand = (ImageView) findViewById(R.id.imageViewExpand);
        // Toggles the long description between VISIBLE and GONE and swaps the arrow icon to match.
        imageViewExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isExpand) {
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

        buttonDownload = (Button) findViewById(R.id.buttonView);
        Helper.setBackgroundButton(buttonDownload);
        buttonDownload.setOnClickListener(downloadClickListener);


        Button buttonRemoveAds = (Button) findViewById(R.id.buttonRemoveAds);
        Helper.setBackgroundButton(buttonRemoveAds);
        // Starts the purchase of the "removeads" product.
        buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bp.purchase(ActivityTexture.this, "removeads");
            }
        });

        //------------------------------------NativeAds------------------------------------------------

        nativeAdsView = (LinearLayout) findViewById(R.id.nativeAdsView);
        progressBarAds = (ProgressBar) findViewById(R.id.progressBarAds);

        // An ad is only built into an empty container, so the layout never gets two ad views.
        if (nativeAdsView.getChildCount() == 0) {
            try {
                adsNative = new AdsNative(this, "ca-app-pub-0000000000000000/0000000000", 320, 600);

                nativeAdsView.addView(adsNative.getNativeAdView());

                // On a failed load the ad view, its spinner and the container are all hidden,
                // leaving no empty space on screen.
                adsNative.getAdView().setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        adsNative.getNativeAdView().setVisibility(View.GONE);
                        progressBarAds.setVisibility(View.GONE);
                        nativeAdsView.setVisibility(View.GONE);
                    }
                });

            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }

        CardView cardViewNativeAds = (CardView) findViewById(R.id.nativeAdsCardView);

        // For premium users the remove-ads button and the ad card are hidden; the ad above is
        // still created, only its card is not shown.
        if (Variables.isPremium) {
            buttonRemoveAds.setVisibility(View.GONE);
            cardViewNativeAds.setVisibility(View.GONE);
        }

        try {
            // The string resource named "activity_textures" is looked up by name and its text keys
            // Variables.navItemMap; a missing resource or map entry throws and ends up in the
            // catch.
            int idString = getResources().getIdentifier("activity_textures", "string", getPackageName());

            NavItem navItem = Variables.navItemMap.get(getString(idString)).getNavItem();
            // Settings ask the related list for 3 posts in random order before it is opened.
            navItem.setmSettings("{\n" +
                    "        \"count_post\": 3,\n" +
                    "        \"random_post\": true\n" +
                    "      }");
            openNavigationItem(navItem);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }
}
