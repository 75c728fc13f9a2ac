/*
 * Shows one seed entry, taken from the launching intent's JSON_OBJECT extra, and lets the user
 * download it, mark it as a favorite, share it and expand its description. onCreate runs the
 * shared parent setup, then parses the extra into an ElementSeed whose fields fill every view
 * below. Its download link and saved-file path feed the asynchronous download. Two fields hold
 * toggle state: isFavorite starts from the stored favorites and isExpand tracks the description
 * panel. A successful download rewires the main button to open the game app, premium users get no
 * ad views, and a related-items navigation item opens last.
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
import com.calrovan.project.elements.ElementSeed;
import com.calrovan.project.interfaces.DownloadInterface;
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

public class ActivitySeed extends ActivityAppParrent {
    private static final String TAG = "ActivitySeed";
    private static final int LAYOUT = R.layout.activity_seeds;
    /**
     * Parsed from the intent extra in onCreate; every listener and view setter below reads it, so
     * all of them depend on that parse having produced an object.
     */
    private ElementSeed elementSeed;
    /**
     * Download descriptor handed to FileManager.DownloadFileAsync; it carries only the save path
     * and the ads flag, while the URL goes separately to execute.
     */
    private ElementList elementList;
    /**
     * True while this seed's JSON is found in the stored favorites; it decides whether the next
     * tap on the favorite icon adds or removes the entry.
     */
    private boolean isFavorite = false;
    /**
     * Whether the long description is showing; it starts false and flips on each tap of the expand
     * icon.
     */
    private boolean isExpand = false;
    private TextView textViewDescriptionLong;
    private TextView textViewDescriptionShort;
    private ImageView imageViewExpand;
    private Button buttonDownload;
    /**
     * The ad container, its spinner and the ad wrapper are kept as fields so the ad-failure
     * callback can hide all three after onCreate has returned.
     */
    private LinearLayout nativeAdsView;
    private ProgressBar progressBarAds;
    private AdsNative adsNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHideStatusBar();
        initializeImageLoader();
        // The layout must be set before any findViewById call below, otherwise those lookups have
        // no view tree to search.
        setContentView(LAYOUT);
        initBilling();
        initToolbar(true);
        initColorTheme(true, false);


        // The extra holds the seed as a JSON string; a JSONException is only reported, so
        // elementSeed then stays unset for the code that follows.
        try {
            String jsonString = getIntent().getStringExtra("JSON_OBJECT");
            elementSeed = new ElementSeed(this, jsonString);
        } catch (JSONException e) {
            FirebaseCrash.report(e);
        }

        Log.d(TAG, "elementSeed.getLinkPreviewImage(): " + elementSeed.getLinkPreviewImage());
        elementList = new ElementList();
        // The download writes to the path the seed element supplies, so the finished file lands
        // where ElementSeed says the saved file lives.
        elementList.setPathSavedFile(elementSeed.getPathSavedFile());
        elementList.setAds(true);

        // The handler is built here but attached to buttonDownload further down; it reads
        // buttonDownload only inside the callback, after that field is assigned.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the app named by the minecraft_pe string isn't installed, only an explanatory
                // dialog appears and no download starts.
                if (!Helper.checkAppInDevice(ActivitySeed.this, getString(R.string.minecraft_pe))) {
                    new DialogManager(ActivitySeed.this, R.string.minecraft_not_installed_title, R.string.minecraft_not_installed_description,
                            R.string.ok, true);
                } else {
                    FileManager.DownloadFileAsync fileAsync = new FileManager.DownloadFileAsync(ActivitySeed.this, elementList, new DownloadInterface() {
                        @Override
                        public void downloadComplete(File file, boolean downloadSuccess) {
                            Log.d(TAG, "downloadComplete: " + downloadSuccess);
                            // On success the user is told the file was saved, and the same button
                            // switches to launching the app; on failure only an error dialog
                            // appears and the button keeps its download action.
                            if (downloadSuccess) {
                                new DialogManager(ActivitySeed.this, R.string.file_saved, R.string.seed_dialog_description,
                                        R.string.ok, true);
                                buttonDownload.setText(R.string.open_minecraft);
                                Helper.setBackgroundSuccessButton(buttonDownload);
                                // Replacing the listener means later taps open the app instead of
                                // downloading the seed again.
                                buttonDownload.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Helper.openApp(ActivitySeed.this, getString(R.string.minecraft_pe));
                                    }
                                });

                            } else {
                                new DialogManager(ActivitySeed.this, R.string.file_not_saved, R.string.error_download_description,
                                        R.string.ok, true);
                            }
                        }
                    });
                    // The seed's download URL is the single argument to the task; the target path
                    // already sits in elementList.
                    fileAsync.execute(elementSeed.getLinkDownload());
                }
            }
        };

        // Название сида
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(elementSeed.getTextTitle());
        // Описание сида
        textViewDescriptionLong = (TextView) findViewById(R.id.textViewDescriptionLong);
        // The long text is the seed code, a blank line, then the description, all passed through
        // Helper.onVerificationString before display.
        textViewDescriptionLong.setText(Helper.onVerificationString(elementSeed.getTextSeed() + "\n\n" + elementSeed.getTextDescription()));
        // Версия игры
        textViewDescriptionShort = (TextView) findViewById(R.id.textViewDescriptionShort);
        // The game version is shown in brackets, so a version of 1.2 reads "[1.2]".
        textViewDescriptionShort.setText("[" + elementSeed.getTextVersion() + "]");
        // Картинка сида
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView imageViewImagePreview = (ImageView) findViewById(R.id.imageViewItem);
        // The progress bar is handed to the loading listener, which shows and hides it as the
        // preview image loads.
        imageLoader.displayImage(elementSeed.getLinkPreviewImage(), imageViewImagePreview,
                Helper.getSimpleImageLoadingListener((ProgressBar) findViewById(R.id.progressBar)));

        // Избранное
        final ImageView imageViewFavorite = (ImageView) findViewById(R.id.imageViewFavorite);
        try {
            // Membership is a substring test: the seed counts as a favorite when the text of all
            // stored favorites contains this seed's JSON text exactly as serialized.
            String getAllFavs = getFavoriteOnPreference(this).toString();
            String strBase = elementSeed.getJsonObject().toString();
            boolean isContains = getAllFavs.contains(strBase);
            if (isContains) {
                isFavorite = true;
                imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
            }
            imageViewFavorite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The icon, the stored list, the toast and the flag change together, so
                        // isFavorite always matches what was last written to preferences.
                        if (!isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
                            addFavoriteToPreference(ActivitySeed.this, elementSeed.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivitySeed.this));
                            Toast.makeText(ActivitySeed.this, R.string.added_to_favorite, Toast.LENGTH_SHORT).show();
                            isFavorite = true;
                        } else if (isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_false);
                            deleteFavoriteToPreference(ActivitySeed.this, elementSeed.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivitySeed.this));
                            Toast.makeText(ActivitySeed.this, R.string.remove_from_favorite, Toast.LENGTH_SHORT).show();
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
        // Поделиться
        ImageView imageViewShare = (ImageView) findViewById(R.id.imageViewShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the seed title followed by a store link built from this app's
                // own package name; the preview image URL is what the task receives.
                ShareManager.ShareTask shareTask = new ShareManager.ShareTask(ActivitySeed.this,
                        elementSeed.getTextTitle() + "\n" + "Download it in the app " + "\n" +
                                "https://play.google.com/store/apps/details?id=" + getPackageName());
                shareTask.execute(elementSeed.getLinkPreviewImage());

            }
        });
        // Эспанд
        imageViewExpand = (ImageView) findViewById(R.id.imageViewExpand);
        imageViewExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsed to expanded shows the long description, and the next tap hides it with
                // GONE so it takes no layout space.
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
        // Скачать сид
        buttonDownload = (Button) findViewById(R.id.buttonView);
        Helper.setBackgroundButton(buttonDownload);
        buttonDownload.setOnClickListener(onClickListener);
        // Убрать рекламу
        final Button buttonRemoveAds = (Button) findViewById(R.id.buttonRemoveAds);
        Helper.setBackgroundButton(buttonRemoveAds);
        buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a purchase of the product id "removeads" through the billing object from
                // the parent class.
                bp.purchase(ActivitySeed.this, "removeads");
            }
        });

        // Реклама
        nativeAdsView = (LinearLayout) findViewById(R.id.nativeAdsView);
        progressBarAds = (ProgressBar) findViewById(R.id.progressBarAds);
        // An ad is built only while the container is empty, so a second ad view is not stacked
        // onto one already there.
        if (nativeAdsView.getChildCount() == 0) {
            try {
                adsNative = new AdsNative(this, "ca-app-pub-0000000000000000/0000000000", 320, 600);
                nativeAdsView.addView(adsNative.getNativeAdView());
                // If the ad fails to load, the ad view, its spinner and the container are all
                // hidden, leaving no empty box on the page.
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

        // Проверка на покупку
        final CardView cardView = (CardView) findViewById(R.id.nativeAdsCardView);
        // Premium users see neither the remove-ads button nor the ad card.
        if (Variables.isPremium) {
            buttonRemoveAds.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        }
        try {
            // The name of the activity_seeds string resource is the key into Variables.navItemMap,
            // which supplies the navigation item for the related list.
            String string = getString(getResources().getIdentifier("activity_seeds", "string", getPackageName()));
            NavItem navItem = Variables.navItemMap.get(string).getNavItem();
            // These settings ask for three posts chosen at random and replace whatever settings
            // the shared NavItem had.
            String json = "{\n        \"count_post\": 3,\n        \"random_post\": true\n      }";
            navItem.setmSettings(json);
            openNavigationItem(navItem);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }

    }
}
