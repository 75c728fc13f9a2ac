/*
 * Shows one mod's details from a JSON string in the launching intent and lets the user favourite
 * it, share it, download it and import the saved file. onCreate parses the intent into elementMod,
 * fills the title, version and description views and a pager of preview images, and wires the
 * favourite, share, expand, download and remove-ads buttons. It also attaches a native ad and
 * opens a shared navigation item set to three random posts. The download listener saves the file,
 * then picks a dialog by the file's extension. An import handed to a launcher comes back through
 * onActivityResult with request code 1, which turns the download button into an "open" button.
 */
package com.calrovan.project.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import com.calrovan.project.adapter.ImageViewPagerAdapter;
import com.calrovan.project.ads.AdsNative;
import com.calrovan.project.elements.ElementList;
import com.calrovan.project.elements.ElementMod;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import org.apache.commons.io.FilenameUtils;
import com.google.android.gms.ads.AdListener;

public class ActivityMods extends ActivityAppParrent {

    private static final String TAG = "ActivityMods";
    private static final int LAYOUT = R.layout.activity_mods;

    /**
     * Parsed mod record from the intent; every view and listener below reads from it.
     */
    private ElementMod elementMod;
    /**
     * Passed to the download task, carrying the mod's saved-file path and the ads flag set in
     * onCreate.
     */
    private ElementList elementList;
    /**
     * Mirrors whether this mod's JSON is in the stored favourites, so each tap on the heart can
     * flip between adding and removing.
     */
    private boolean isFavorite = false;
    private ImageView imageViewExpand;
    private TextView textViewDescriptionLong;
    private TextView textViewDescriptionShort;
    /**
     * Whether the long description is showing; each tap on imageViewExpand flips it and swaps the
     * arrow icon.
     */
    private boolean isExpand = false;
    /**
     * Kept as a field because the download callback and onActivityResult later relabel and rebind
     * it.
     */
    private Button buttonDownload;
    private AdsNative adsNative;
    private LinearLayout nativeAdsView;
    private ProgressBar progressBarAds;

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
            String jsonText = getIntent().getStringExtra("JSON_OBJECT");
            elementMod = new ElementMod(this, jsonText);
        } catch (JSONException e) {
            FirebaseCrash.report(e);
        }
        elementList = new ElementList();
        // Copies the mod's target path onto the list element that the download task receives.
        elementList.setPathSavedFile(elementMod.getPathSavedFile());
        elementList.setAds(true);
        View.OnClickListener onClickListener = getOnClickListenerMod();
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(elementMod.getTextTitle());
        textViewDescriptionLong = (TextView) findViewById(R.id.textViewDescriptionLong);
        textViewDescriptionLong.setText(Helper.onVerificationString(elementMod.getTextDescription()));
        textViewDescriptionShort = (TextView) findViewById(R.id.textViewDescriptionShort);
        // The short description holds only the version in brackets, e.g. version 1.2 shows as
        // "[1.2]".
        textViewDescriptionShort.setText("[" + elementMod.getTextVersion() + "]");
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        List<String> itemsList = new ArrayList<>();
        // Strips all whitespace and splits on commas, so "a.png, b.png" gives two pages; an empty
        // string still gives one empty entry.
        Collections.addAll(itemsList, elementMod.getLinkPreviewImage().replaceAll("\\s+", "").split(","));
        viewPager.setAdapter(new ImageViewPagerAdapter(this, itemsList));
        final ImageView imageMoreDots = (ImageView) findViewById(R.id.imageMoreDots);
        // The dots hint that swiping works, so they appear only when there is more than one
        // preview.
        if (itemsList.size() > 1) {
            imageMoreDots.setVisibility(View.VISIBLE);
        }
        final ImageView imageViewFavorite = (ImageView) findViewById(R.id.imageViewFavorite);
        try {
            // Matches by substring: the mod counts as a favourite when its serialized JSON appears
            // anywhere inside the serialized favourites.
            if (getFavoriteOnPreference(this).toString().contains(elementMod.getJsonObject().toString())) {
                isFavorite = true;
                imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
            }
            imageViewFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Updates the icon, the stored favourites, the toast and isFavorite
                        // together so that the next tap takes the other branch.
                        if (!isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
                            addFavoriteToPreference(ActivityMods.this, elementMod.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivityMods.this));
                            Toast.makeText(ActivityMods.this, R.string.added_to_favorite, Toast.LENGTH_SHORT).show();
                            isFavorite = true;
                        } else if (isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_false);
                            deleteFavoriteToPreference(ActivityMods.this, elementMod.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivityMods.this));
                            Toast.makeText(ActivityMods.this, R.string.remove_from_favorite, Toast.LENGTH_SHORT).show();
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
                // The shared text is the title plus a store link built from this app's package
                // name; the preview-image link string goes to the task as its argument.
                new ShareManager.ShareTask(ActivityMods.this,
                        elementMod.getTextTitle() + "\nDownload it in the app " +
                                "\nhttps://play.google.com/store/apps/details?id=" + getPackageName())
                        .execute(elementMod.getLinkPreviewImage());
            }
        });

        imageViewExpand = (ImageView) findViewById(R.id.imageViewExpand);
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
        // The download button is looked up under the id buttonView.
        buttonDownload = (Button) findViewById(R.id.buttonView);
        Helper.setBackgroundButton(buttonDownload);
        buttonDownload.setOnClickListener(onClickListener);
        final Button buttonRemoveAds = (Button) findViewById(R.id.buttonRemoveAds);
        Helper.setBackgroundButton(buttonRemoveAds);
        buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bp.purchase(ActivityMods.this, "removeads");
            }
        });
        nativeAdsView = (LinearLayout) findViewById(R.id.nativeAdsView);
        progressBarAds = (ProgressBar) findViewById(R.id.progressBarAds);
        // Adds the native ad view only when the container has no child yet, so a second ad is not
        // stacked into it.
        if (nativeAdsView.getChildCount() == 0) {
            try {
                adsNative = new AdsNative(this, "ca-app-pub-0000000000000000/0000000000", 320, 600);
                nativeAdsView.addView(adsNative.getNativeAdView());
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
        // Premium users see neither the remove-ads button nor the ad card.
        if (Variables.isPremium) {
            buttonRemoveAds.setVisibility(View.GONE);
            cardViewNativeAds.setVisibility(View.GONE);
        }
        try {
            // Resolves the string resource named "activity_mods" at run time and uses its text as
            // the key into navItemMap; a missing resource or key throws and is reported below.
            NavItem navItem = Variables.navItemMap.get(getString(getResources().getIdentifier("activity_mods", "string", getPackageName()))).getNavItem();
            // Overrides the item's settings with JSON asking for three random posts before it is
            // opened.
            navItem.setmSettings("{\n" +
                    "        \"count_post\": 3,\n" +
                    "        \"random_post\": true\n" +
                    "      }");
            openNavigationItem(navItem);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    /**
     * Builds the download button's first click handler. It refuses with a dialog when the required
     * app is missing. Otherwise it downloads the mod's link through FileManager.DownloadFileAsync
     * and handles the result in downloadComplete.
     */
    private View.OnClickListener getOnClickListenerMod() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAppInstall = Helper.checkAppInDevice(ActivityMods.this, getString(R.string.minecraft_pe));
                if (!isAppInstall) {
                    new DialogManager(ActivityMods.this, R.string.minecraft_not_installed_title,
                            R.string.minecraft_not_installed_description, R.string.ok, true);
                } else {
                    new FileManager.DownloadFileAsync(ActivityMods.this, elementList,
                            new DownloadInterface() {
                                @Override
                                public void downloadComplete(final File file, boolean isSuccess) {
                                    Log.d(TAG, "downloadComplete: " + isSuccess);
                                    if (isSuccess) {
                                        // The saved file's name is passed to FilenameUtils.getExtension, and the result
                                        // is compared with "zip".
                                        String extension = FilenameUtils.getExtension(new File(file.getAbsoluteFile().toString()).getName());
                                        // A non-zip file, e.g. "mod.js" giving "js", is offered
                                        // for import into a launcher. A zip, e.g. "pack.zip", is
                                        // treated as finished at once.
                                        if (!extension.equals("zip")) {
                                            new DialogManager(ActivityMods.this, R.string.file_saved,
                                                    R.string.mod_dialog_description,
                                                    R.string.import_string, R.string.cancel,
                                                    true,
                                                    new InterstitialBackListener() {
                                                        @Override
                                                        public void onCallMethod() {
                                                            // The import runs only if the saved file still
                                                            // exists when the user confirms; otherwise
                                                            // confirming does nothing.
                                                            if (file.exists()) {
                                                                boolean isAppInstall = Helper.checkAppInDevice(ActivityMods.this,
                                                                        getString(R.string.block_launcher));
                                                                // Either launcher variant is accepted; the standard
                                                                // one is checked first.
                                                                if (isAppInstall || Helper.checkAppInDevice(ActivityMods.this,
                                                                        getString(R.string.block_launcher_pro))) {
                                                                    try {
                                                                        Intent intent = new Intent("net.zhuoweizhang.mcpelauncher.action.IMPORT_SCRIPT");
                                                                        intent.setDataAndType(Uri.fromFile(file), "text/plain");
                                                                        // Request code 1 is the value onActivityResult
                                                                        // checks to recognise a finished import.
                                                                        startActivityForResult(intent, 1);
                                                                    } catch (Exception e) {
                                                                        FirebaseCrash.report(e);
                                                                    }
                                                                } else {
                                                                    // Neither launcher is installed, so the user is told
                                                                    // instead of an intent being sent.
                                                                    new DialogManager(ActivityMods.this, R.string.blocklauncher_dialog_title,
                                                                            R.string.blocklauncher_dialog_description,
                                                                            R.string.ok, true);
                                                                }
                                                            }
                                                        }
                                                    },
                                                    null);
                                        } else {
                                            new DialogManager(ActivityMods.this, R.string.file_saved,
                                                    R.string.mod_dialog_description_success, R.string.ok, true);
                                            // After a zip download the button is relabelled and
                                            // rebound to open the target app, replacing the
                                            // download handler.
                                            buttonDownload.setText(R.string.open_minecraft);
                                            Helper.setBackgroundSuccessButton(buttonDownload);
                                            buttonDownload.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Helper.openApp(ActivityMods.this, getString(R.string.minecraft_pe));
                                                }
                                            });
                                        }
                                    } else {
                                        // A failed download leaves the button unchanged, so the
                                        // user can try again.
                                        new DialogManager(ActivityMods.this, R.string.file_not_saved,
                                                R.string.error_download_description, R.string.ok, true);
                                    }
                                }
                            }).execute(elementMod.getLinkDownload());
                }
            }
        };
    }

    /**
     * Handles the return from the import intent started in the download flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode " + requestCode);
        // Only a successful result for request code 1 counts; cancels and other request codes are
        // only logged.
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {
            new DialogManager(this, R.string.file_saved,
                    R.string.mod_dialog_description_success, R.string.ok, false);
            buttonDownload.setText(R.string.open_minecraft);
            Helper.setBackgroundSuccessButton(buttonDownload);
            buttonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens whichever launcher is installed, preferring the standard one; if
                    // neither is present the click does nothing.
                    boolean isAppInstall = Helper.checkAppInDevice(ActivityMods.this, getString(R.string.block_launcher));
                    if (isAppInstall) {
                        Helper.openApp(ActivityMods.this, getString(R.string.block_launcher));
                    } else if (Helper.checkAppInDevice(ActivityMods.this, getString(R.string.block_launcher_pro))) {
                        Helper.openApp(ActivityMods.this, getString(R.string.block_launcher_pro));
                    }
                }
            });
        }
    }
}
