/*
 * Shows one server entry from the launching intent's JSON_OBJECT extra and lets the user add it to
 * the game app's external server list, mark it as a favorite, share it or expand its details.
 * onCreate parses the extra into an ElementServer and builds fullServer as name:address:port, the
 * text written to the list. The add button either creates the list with that server as entry 1 or
 * calls changeServersFile, which appends it with the next number unless a line already holds it.
 * Only after a successful write does the button switch to launching the app. Favorite, share,
 * expand, ads, premium and the related-items list work as in the seed screen.
 */
package com.calrovan.project.activity;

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
import com.calrovan.project.elements.ElementServer;
import com.calrovan.project.items.NavItem;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdListener;

public class ActivityServer extends ActivityAppParrent {
    private static final String TAG = "ActivityServer";
    private static final int LAYOUT = R.layout.activity_servers;
    /**
     * Cached from elementServer in onCreate; fullServer is the name, address and port joined with
     * colons, e.g. "Lobby:host:19132".
     */
    private String name;
    private String address;
    private String port;
    private String description;
    private String fullServer;
    private ElementServer elementServer;
    /**
     * True while this server's JSON is in the stored favorites; it picks add or remove on the next
     * favorite tap.
     */
    private boolean isFavorite = false;
    /**
     * Tracks whether the long description is visible; it flips on each expand tap.
     */
    private boolean isExpand = false;
    private TextView textViewDescriptionLong;
    private TextView textViewDescriptionShort;
    private ImageView imageViewExpand;
    private Button buttonDownload;
    /**
     * Held as fields so the ad-failure callback can hide them after onCreate returns.
     */
    private LinearLayout nativeAdsView;
    private ProgressBar progressBarAds;
    private AdsNative adsNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHideStatusBar();
        initializeImageLoader();
        // The layout is set before any findViewById call below, which needs the inflated views.
        setContentView(LAYOUT);
        initBilling();
        initToolbar(true);
        initColorTheme(true, false);

        // A JSONException is only reported; the getters below then run on whatever elementServer
        // holds.
        try {
            String jsonString = getIntent().getStringExtra("JSON_OBJECT");
            elementServer = new ElementServer(this, jsonString);
        } catch (JSONException e) {
            FirebaseCrash.report(e);
        }

        name = elementServer.getTextTitle();
        address = elementServer.getTextAddress();
        port = elementServer.getTextPort();
        description = elementServer.getTextDescription();

        // This colon-joined string is both what gets appended to the server list and what
        // changeServersFile searches for to detect a duplicate.
        fullServer = name + ":" + address + ":" + port;

        // Название сервера
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(name);

        // Описание сервера
        textViewDescriptionLong = (TextView) findViewById(R.id.textViewDescriptionLong);
        // The long text lists the labelled address, then the labelled port, then the description,
        // with blank lines between, and is passed through Helper.onVerificationString.
        textViewDescriptionLong.setText(Helper.onVerificationString(getString(R.string.server_address) + " " + address + "\n\n" +
                getString(R.string.server_port) + " " + port + "\n\n" + description));
        textViewDescriptionShort = (TextView) findViewById(R.id.textViewDescriptionShort);
        // The version appears in brackets, e.g. "[1.2]".
        textViewDescriptionShort.setText("[" + elementServer.getTextVersion() + "]");

        // Картинка сервера
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView imageViewImagePreview = (ImageView) findViewById(R.id.imageViewItem);
        imageLoader.displayImage(elementServer.getLinkPreviewImage(), imageViewImagePreview,
                Helper.getSimpleImageLoadingListener((ProgressBar) findViewById(R.id.progressBar)));

        // Избранное
        final ImageView imageViewFavorite = (ImageView) findViewById(R.id.imageViewFavorite);
        try {
            String getAllFavs = getFavoriteOnPreference(this).toString();
            String strBase = elementServer.getJsonObject().toString();
            // The server counts as a favorite when the text of all stored favorites contains its
            // JSON text exactly as serialized.
            boolean isContains = getAllFavs.contains(strBase);
            if (isContains) {
                isFavorite = true;
                imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
            }
            imageViewFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The icon, the stored favorites, the toast and isFavorite change together
                        // so the flag matches what was last saved.
                        if (!isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_true);
                            addFavoriteToPreference(ActivityServer.this, elementServer.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivityServer.this));
                            Toast.makeText(ActivityServer.this, R.string.added_to_favorite, Toast.LENGTH_SHORT).show();
                            isFavorite = true;
                        } else if (isFavorite) {
                            imageViewFavorite.setBackgroundResource(R.drawable.ic_favorite_false);
                            deleteFavoriteToPreference(ActivityServer.this, elementServer.getJsonObject());
                            Log.d(TAG, "onClick: " + getFavoriteOnPreference(ActivityServer.this));
                            Toast.makeText(ActivityServer.this, R.string.remove_from_favorite, Toast.LENGTH_SHORT).show();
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
                // Shares the server title plus a store link built from this app's package name,
                // along with the preview image URL.
                ShareManager.ShareTask shareTask = new ShareManager.ShareTask(ActivityServer.this,
                        elementServer.getTextTitle() + "\n" + "Download it in the app " + "\n" +
                                "https://play.google.com/store/apps/details?id=" + getPackageName());
                shareTask.execute(elementServer.getLinkPreviewImage());
            }
        });

        // Эспанд
        imageViewExpand = (ImageView) findViewById(R.id.imageViewExpand);
        imageViewExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding shows the long description; collapsing sets it to GONE so it takes no
                // space.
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

        // Загрузить сервер
        buttonDownload = (Button) findViewById(R.id.buttonView);
        Helper.setBackgroundButton(buttonDownload);
        // The handler comes from getOnClickListenerServer; it reads fullServer and buttonDownload
        // only when tapped, after both are set.
        buttonDownload.setOnClickListener(getOnClickListenerServer());
        // Убрать рекламу
        final Button buttonRemoveAds = (Button) findViewById(R.id.buttonRemoveAds);
        Helper.setBackgroundButton(buttonRemoveAds);
        buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a purchase of product id "removeads" through the parent's billing object.
                bp.purchase(ActivityServer.this, "removeads");
            }
        });

        // Реклама
        nativeAdsView = (LinearLayout) findViewById(R.id.nativeAdsView);
        progressBarAds = (ProgressBar) findViewById(R.id.progressBarAds);
        // An ad is built only while the container is empty, so a second ad view is not stacked
        // onto the first.
        if (nativeAdsView.getChildCount() == 0) {
            try {
                adsNative = new AdsNative(this, "ca-app-pub-0000000000000000/0000000000", 320, 600);
                nativeAdsView.addView(adsNative.getNativeAdView());
                // When the ad fails, the ad view, its spinner and its container are all hidden.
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
            // The activity_servers string resource's value is the key into Variables.navItemMap
            // for the related-items navigation item.
            String string = getString(getResources().getIdentifier("activity_servers", "string", getPackageName()));
            NavItem navItem = Variables.navItemMap.get(string).getNavItem();
            // Overrides that item's settings to show three randomly chosen posts.
            String json = "{\n        \"count_post\": 3,\n        \"random_post\": true\n      }";
            navItem.setmSettings(json);
            openNavigationItem(navItem);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }

    }

    /**
     * The returned listener leaves the button unchanged when the app is missing or the write
     * fails, and rewires it to open the app only after the list is saved.
     */
    private View.OnClickListener getOnClickListenerServer() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helper.checkAppInDevice(ActivityServer.this, getString(R.string.minecraft_pe))) {
                    new DialogManager(ActivityServer.this, R.string.minecraft_not_installed_title, R.string.minecraft_not_installed_description,
                            R.string.ok, true);
                } else {
                    // The server list is a text file at a fixed path under external storage, one
                    // "number:name:address:port" entry per line.
                    File fileServers = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/external_servers.txt");
                    boolean saved;
                    // An existing list is rewritten with the new entry appended; a missing one is
                    // created holding just this server as entry 1, e.g. "1:Lobby:host:19132".
                    if (fileServers.exists()) {
                        saved = changeServersFile(fileServers, fullServer);
                    } else {
                        saved = FileManager.createNewFile(fileServers, 1 + ":" + fullServer);
                    }
                    // A list that can't be read or written leaves the button as it was.
                    if (!saved) {
                        new DialogManager(ActivityServer.this, R.string.file_not_saved, R.string.error_download_description,
                                R.string.ok, true);
                        return;
                    }
                    new DialogManager(ActivityServer.this, R.string.file_saved, R.string.server_dialog_description,
                            R.string.ok, true);
                    buttonDownload.setText(R.string.open_minecraft);
                    Helper.setBackgroundSuccessButton(buttonDownload);
                    // After a save, later taps launch the app instead of writing the list again.
                    buttonDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Helper.openApp(ActivityServer.this, getString(R.string.minecraft_pe));
                        }
                    });
                }
            }
        };
    }

    /**
     * Rewrites the server list and appends fullServer as the next numbered line unless some line
     * already contains it. Every existing line is kept as read and written back with a "\n"
     * ending. Returns false when the list can't be read or written.
     */
    private boolean changeServersFile(File serversFile, String fullServer) {
        // Set when any existing line contains fullServer, which suppresses the append.
        boolean isContains = false;
        List<String> listStrings = new ArrayList<>();
        BufferedWriter bufferedWriter;
        BufferedReader bufferedReader;
        // Ends up as the count of lines read; the new entry takes the next number, so three
        // existing lines give "4:" + fullServer.
        int serverNumb = 0;

        // An unmounted external storage state is only logged; reading goes ahead anyway, and a
        // failure then surfaces as an IOException that returns false.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdState = Environment.getExternalStorageState();
            Log.d(TAG, "SD-карта не доступна: " + sdState);
        }
        try {
            bufferedReader = new BufferedReader(new FileReader(serversFile));
            String readString;
            // Every line is kept in order, so the rewrite reproduces the file and adds at most one
            // line at the end.
            while ((readString = bufferedReader.readLine()) != null) {
                Log.d(TAG, "readStringsFile: " + readString);
                serverNumb++;
                // This is a substring test, so a longer line that includes fullServer also counts
                // as already present.
                if (readString.contains(fullServer)) {
                    isContains = true;
                }
                listStrings.add(readString);
            }
            bufferedReader.close();
            // A duplicate still leads to a rewrite and a true result; only the extra line is
            // skipped.
            if (!isContains) {
                serverNumb++;
                String writeString = serverNumb + ":" + fullServer;
                listStrings.add(writeString);
            }
            // The whole file is read into memory and closed before FileWriter truncates it for the
            // rewrite.
            bufferedWriter = new BufferedWriter(new FileWriter(serversFile));
            for (String string : listStrings) {
                bufferedWriter.write(string);
                bufferedWriter.write("\n");
                Log.d(TAG, "writeStringsFile: " + string);
            }
            bufferedWriter.close();
            return true;
        } catch (IOException e) {
            FirebaseCrash.report(e);
            return false;
        }
    }
}
