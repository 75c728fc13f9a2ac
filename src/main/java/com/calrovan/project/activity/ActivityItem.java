/*
 * Shows one downloadable item whose JSON arrives in the launching Intent, and lets the user
 * favorite, share, expand the description, download the file and buy ad removal. onCreate parses
 * the JSON_OBJECT extra into item, fills the views and then wires the click listeners. The CHILD
 * extra decides two things: which download behavior the button gets (only "maps" gets one), and
 * which navigation entry is opened at the end with fixed settings. Each download listener first
 * checks for the required apps, then runs FileManager.DownloadFileAsync into the path set on
 * elementList, and on success rebinds the same button to launch the game. The favorite state lives
 * in isFavorite and is mirrored into the parent's preference storage.
 */
package com.calrovan.project.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.calrovan.project.firebase.items.Item;
import com.calrovan.project.interfaces.DownloadInterface;
import com.calrovan.project.interfaces.InterstitialBackListener;
import com.calrovan.project.items.NavItem;
import com.calrovan.project.json.objects.ItemJsonObject;
import com.calrovan.project.util.DialogManager;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.ShareManager;
import com.calrovan.project.util.Variables;
import com.calrovan.project.util.files.FileManager;
import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdListener;

/**
 * Relies on the parent activity for the image loader, billing through bp, favorites storage and
 * openNavigationItem, all of which onCreate calls without defining them here.
 */
public class ActivityItem extends ActivityAppParrent {

    private static final String TAG = "ActivityMaps";
    private static final int LAYOUT = R.layout.activity_maps;
    private Button buttonDownload;
    private ImageView imageViewExpand;
    //boolean for favorite click button
    private boolean isFavorite = false;
    /**
     * False means the long description is treated as hidden; each tap on the expand icon flips
     * this flag and sets the view's visibility and icon to match.
     */
    private boolean isExpand = false;
    private Item item;
    private ItemJsonObject itemJsonObject;
    /**
     * Category key from the CHILD extra; it is compared with "maps" to choose the download
     * listener and with each navigation entry's data to pick the related content opened below.
     */
    private String child;
    /**
     * Download settings shared by every download listener: the save path and an ads flag, both set
     * once in onCreate before any click can start a download.
     */
    private ElementList elementList;
    private TextView textViewDescriptionLong;
    private TextView textViewDescriptionShort;

    /**
     * Kept as a field so the ad listener created in onCreate can hide this ad's view when loading
     * fails.
     */
    private AdsNative adsNative;
    private LinearLayout nativeAdsView;
    private ProgressBar progressBarAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHideStatusBar();
        initializeImageLoader();
        setContentView(LAYOUT);
        // Billing is set up here so that bp is ready by the time the remove-ads button is clicked.
        initBilling();
        initToolbar(true);
        initColorTheme(true, false);
        try {
            // Both extras come from whoever started this screen; a JSONException is only reported,
            // leaving item and itemJsonObject unset.
            String jsonObjectString = getIntent().getStringExtra("JSON_OBJECT");
            child = getIntent().getStringExtra("CHILD");
            itemJsonObject = new ItemJsonObject(new JSONObject(jsonObjectString));
            item = itemJsonObject.getItem();
        } catch (JSONException e) {
            FirebaseCrash.report(e);
        }

        elementList = new ElementList();
        // Relative folder that FileManager.DownloadFileAsync receives through elementList in every
        // download listener.
        elementList.setPathSavedFile("/games/com.mojang/minecraftWorlds/");
        elementList.setAds(true);

        ((TextView) findViewById(R.id.textViewTitle)).setText(item.getName());
        textViewDescriptionLong = (TextView) findViewById(R.id.textViewDescriptionLong);
        textViewDescriptionLong.setText(Helper.onVerificationString(item.getDescription()));
        textViewDescriptionShort = (TextView) findViewById(R.id.textViewDescriptionShort);
        // Shows the version in brackets, so version 1.2 appears as "[1.2]".
        textViewDescriptionShort.setText("[" + item.getVersion() + "]");
        // The image loads asynchronously; the listener from Helper receives the progress bar shown
        // next to the image.
        ImageLoader.getInstance().displayImage(item.getImage_link(), (ImageView) findViewById(R.id.imageViewItem), Helper.getSimpleImageLoadingListener((ProgressBar) findViewById(R.id.progressBar)));

        final ImageView imageViewFavorite = (ImageView) findViewById(R.id.imageViewFavorite);
        try {
            // The item counts as a favorite when its whole serialized JSON appears as a substring
            // of the stored favorites text, so the match depends on the object serializing the
            // same way it did when it was saved.
            if (getFavoriteOnPreference(this).toString().contains(itemJsonObject.getJsonObject().toString())) {
                isFavorite = true;
                imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
            }
            imageViewFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Icon, stored list and isFavorite change together so that the next click
                        // takes the other branch; the log reads the stored favorites back after
                        // each change.
                        if (!isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
                            addFavoriteToPreference(ActivityItem.this, itemJsonObject.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivityItem.this));
                            Toast.makeText(ActivityItem.this, R.string.added_to_favorite, Toast.LENGTH_SHORT).show();
                            isFavorite = true;
                        } else if (isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_false);
                            deleteFavoriteToPreference(ActivityItem.this, itemJsonObject.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivityItem.this));
                            Toast.makeText(ActivityItem.this, R.string.remove_from_favorite, Toast.LENGTH_SHORT).show();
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

        ((ImageView) findViewById(R.id.imageViewShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the item name together with a store link built from this app's package
                // name, and hands the item's image URL to the task's execute call.
                new ShareManager.ShareTask(ActivityItem.this, item.getName() + "\nDownload it in the app \nhttps://play.google.com/store/apps/details?id=" + getPackageName()).execute(item.getImage_link());
            }
        });

        imageViewExpand = (ImageView) findViewById(R.id.imageViewExpand);
        imageViewExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding shows the long text and collapsing removes it from the layout with
                // GONE, and the icon swaps each time.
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
        // Only the "maps" category gets a download listener here; for any other CHILD value this
        // screen sets no click action on the button.
        if (child.equals("maps")) {
            buttonDownload.setOnClickListener(getOnClickListenerMap());
        }
        final Button button = (Button) findViewById(R.id.buttonRemoveAds);
        Helper.setBackgroundButton(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a purchase of the "removeads" product through the parent's billing
                // processor.
                bp.purchase(ActivityItem.this, "removeads");
            }
        });

        nativeAdsView = (LinearLayout) findViewById(R.id.nativeAdsView);
        progressBarAds = (ProgressBar) findViewById(R.id.progressBarAds);
        // Adds the native ad only while the container is still empty, so the same layout never
        // receives a second ad view.
        if (nativeAdsView.getChildCount() == 0) {
            try {
                adsNative = new AdsNative(this, "ca-app-pub-0000000000000000/0000000000", 320, 600);
                nativeAdsView.addView(adsNative.getNativeAdView());
                // If the ad fails to load, the ad view, its spinner and the container are all
                // hidden, so no blank block remains.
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

        final CardView cardViewNativeAds = (CardView) findViewById(R.id.nativeAdsCardView);

        // Premium users see neither the remove-ads button nor the ad card; the ad is still built
        // above and only its card is hidden.
        if (Variables.isPremium) {
            button.setVisibility(View.GONE);
            cardViewNativeAds.setVisibility(View.GONE);
        }

        try {
            NavItem navItem = null;
            // Scans the whole list and keeps the last entry whose data equals child. For example,
            // data values maps, seeds, maps with child maps pick index 2. With no match, navItem
            // stays null and nothing is opened.
            for (int i = 0; i < Variables.navItemList.size(); i++) {
                navItem = (Variables.navItemList.get(i).getData().equals(child)) ? Variables.navItemList.get(i).getNavItem() : navItem;
            }

            if (navItem != null) {
                // Replaces the entry's settings with JSON asking for count_post 3 and random_post
                // true before opening it on this screen.
                navItem.setmSettings("{\n" +
                        "        \"count_post\": 3,\n" +
                        "        \"random_post\": true\n" +
                        "      }");
                openNavigationItem(navItem);
            }

        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    /**
     * Builds the map download handler. It needs the app named by the minecraft_pe resource on the
     * device, and otherwise only shows a dialog. The download uses the item's file link and the
     * path held in elementList.
     */
    private View.OnClickListener getOnClickListenerMap() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Helper.checkAppInDevice(ActivityItem.this, getString(R.string.minecraft_pe))) {
                    new DialogManager(ActivityItem.this, R.string.minecraft_not_installed_title, R.string.minecraft_not_installed_description, R.string.ok, true);
                } else {
                    new FileManager.DownloadFileAsync(ActivityItem.this, elementList, new DownloadInterface() {
                        @Override
                        public void downloadComplete(File file, boolean isSuccess) {
                            Log.d(TAG, "downloadComplete: " + isSuccess);
                            if (isSuccess) {
                                new DialogManager(ActivityItem.this, R.string.file_saved, R.string.map_dialog_description, R.string.ok, true);
                                // After a successful download the same button is relabeled and
                                // rebound, so a second click launches the game instead of
                                // downloading again.
                                buttonDownload.setText(R.string.open_minecraft);
                                Helper.setBackgroundSuccessButton(buttonDownload);
                                buttonDownload.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Helper.openApp(ActivityItem.this, getString(R.string.minecraft_pe));
                                    }
                                });
                            } else if (!isSuccess) {
                                // A failed download leaves the button and its listener unchanged,
                                // so the user can tap it again to retry.
                                new DialogManager(ActivityItem.this, R.string.file_not_saved, R.string.error_download_description, R.string.ok, true);
                            }
                        }
                    }).execute(item.getFile_link());
                }
            }
        };
    }

    /**
     * Same flow as the map handler, differing only in the success dialog text, which uses the seed
     * description.
     */
    private View.OnClickListener getOnClickListenerSeed() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Helper.checkAppInDevice(ActivityItem.this, getString(R.string.minecraft_pe))) {
                    new DialogManager(ActivityItem.this, R.string.minecraft_not_installed_title, R.string.minecraft_not_installed_description, R.string.ok, true);
                } else {
                    new FileManager.DownloadFileAsync(ActivityItem.this, elementList, new DownloadInterface() {
                        @Override
                        public void downloadComplete(File file, boolean isSuccess) {
                            Log.d(TAG, "downloadComplete: " + isSuccess);
                            if (isSuccess) {
                                new DialogManager(ActivityItem.this, R.string.file_saved, R.string.seed_dialog_description, R.string.ok, true);
                                buttonDownload.setText(R.string.open_minecraft);
                                Helper.setBackgroundSuccessButton(buttonDownload);
                                buttonDownload.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Helper.openApp(ActivityItem.this, getString(R.string.minecraft_pe));
                                    }
                                });
                            } else if (!isSuccess) {
                                new DialogManager(ActivityItem.this, R.string.file_not_saved, R.string.error_download_description, R.string.ok, true);
                            }
                        }
                    }).execute(item.getFile_link());
                }
            }
        };
    }

    /**
     * Same flow as the map handler, differing only in the success dialog text, which uses the
     * texture description.
     */
    private View.OnClickListener getOnClickListenerTexture() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Helper.checkAppInDevice(ActivityItem.this, getString(R.string.minecraft_pe))) {
                    new DialogManager(ActivityItem.this, R.string.minecraft_not_installed_title, R.string.minecraft_not_installed_description, R.string.ok, true);
                } else {
                    new FileManager.DownloadFileAsync(ActivityItem.this, elementList, new DownloadInterface() {
                        @Override
                        public void downloadComplete(File file, boolean isSuccess) {
                            Log.d(TAG, "downloadComplete: " + isSuccess);
                            if (isSuccess) {
                                new DialogManager(ActivityItem.this, R.string.file_saved, R.string.texture_dialog_description, R.string.ok, true);
                                buttonDownload.setText(R.string.open_minecraft);
                                Helper.setBackgroundSuccessButton(buttonDownload);
                                buttonDownload.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Helper.openApp(ActivityItem.this, getString(R.string.minecraft_pe));
                                    }
                                });
                            } else if (!isSuccess) {
                                new DialogManager(ActivityItem.this, R.string.file_not_saved, R.string.error_download_description, R.string.ok, true);
                            }
                        }
                    }).execute(item.getFile_link());
                }
            }
        };
    }

    /**
     * Mod handler: it requires either of the two launcher apps and then the game, checked in that
     * order, so a missing launcher is reported before a missing game.
     */
    private View.OnClickListener getOnClickListenerMod() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Helper.checkAppInDevice(ActivityItem.this, getString(R.string.block_launcher)) && !Helper.checkAppInDevice(ActivityItem.this, getString(R.string.block_launcher_pro))) {
                    new DialogManager(ActivityItem.this, R.string.blocklauncher_dialog_title, R.string.blocklauncher_dialog_description, R.string.ok, true);
                } else if (!Helper.checkAppInDevice(ActivityItem.this, getString(R.string.minecraft_pe))) {
                    new DialogManager(ActivityItem.this, R.string.minecraft_not_installed_title, R.string.minecraft_not_installed_description, R.string.ok, true);
                } else {
                    new FileManager.DownloadFileAsync(ActivityItem.this, elementList, new DownloadInterface() {
                        @Override
                        public void downloadComplete(final File file, boolean isSuccess) {
                            Log.d(TAG, "downloadComplete: " + isSuccess);
                            if (isSuccess) {
                                // The listener passed to this dialog sends the downloaded file to
                                // the launcher's import-script action as text/plain with request
                                // code 1, but only if the file still exists; any exception from
                                // starting it is reported.
                                new DialogManager(ActivityItem.this, R.string.file_saved, R.string.mod_dialog_description, R.string.import_string, R.string.cancel, true, new InterstitialBackListener() {
                                    @Override
                                    public void onCallMethod() {
                                        if (file.exists()) {
                                            try {
                                                Intent intent = new Intent("net.zhuoweizhang.mcpelauncher.action.IMPORT_SCRIPT");
                                                intent.setDataAndType(Uri.fromFile(file), "text/plain");
                                                startActivityForResult(intent, 1);
                                            } catch (Exception e) {
                                                FirebaseCrash.report(e);
                                            }
                                        }
                                    }
                                }, null);
                            } else if (!isSuccess) {
                                new DialogManager(ActivityItem.this, R.string.file_not_saved, R.string.error_download_description, R.string.ok, true);
                            }
                        }
                    }).execute(item.getFile_link());
                }
            }
        };
    }

    /**
     * Makes sure server appears in a numbered list file. It reads every line while counting them
     * and noting whether any line contains server, appends "count+1:server" when none does, and
     * then rewrites the whole file. A two-line file without the server gets "3:server" added; an
     * empty file gets "1:server". Containment is a substring test, so a longer entry that includes
     * server also counts as present.
     */
    private void changeServersFile(File file, String server) {
        List<String> list = new ArrayList<String>();
        String line;
        boolean exist = false;
        // This storage check only logs; reading goes ahead anyway, and an unreadable file ends in
        // the IOException handler.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d(TAG, "SD-карта не доступна: " + Environment.getExternalStorageState());
        }
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            int i = 0;
            while ((line = bufferedReader.readLine()) != null) {
                Log.d(TAG, "readStringsFile: " + line);
                i++;
                if (line.contains(server)) {
                    exist = true;
                }
                list.add(line);
            }
            bufferedReader.close();

            if (!exist) {
                i++;
                list.add(i + ":" + server);
            }

            // FileWriter truncates the file, so the whole list, old lines included, is written
            // back with a newline after each entry.
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            for (String str : list) {
                bufferedWriter.write(str);
                bufferedWriter.write("\n");
                Log.d(TAG, "writeStringsFile: " + str);
            }
            bufferedWriter.close();
        } catch (IOException e) {
            FirebaseCrash.report(e);
        }
    }
}
