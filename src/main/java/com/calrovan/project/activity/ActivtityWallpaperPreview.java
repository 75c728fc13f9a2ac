/*
 * Shows a wallpaper image from the "IMAGE_URL" intent extra and offers three floating buttons.
 * Set-as-wallpaper forwards the same URL to ActivtityWallpaperSet, share passes it to
 * ShareManager.ShareTask, and save downloads it into "/Download/Wallpapers/". After any save
 * attempt, successful or not, an interstitial ad is shown.
 */
package com.calrovan.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calrovan.project.R;
import com.calrovan.project.ads.AdsInterstitial;
import com.calrovan.project.interfaces.DownloadInterface;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.ProgressDialogManager;
import com.calrovan.project.util.ShareManager;
import com.calrovan.project.util.files.FileManager;
import com.github.clans.fab.FloatingActionButton;

import java.io.File;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivtityWallpaperPreview extends ActivityAppParrent {

    private static final String TAG = "ActivtityWallpaperPreview";
    private static final int LAYOUT = R.layout.activity_wallpaper_preview;

    private ProgressDialogManager progressDialog;

    /**
     * Kept as a field so every click listener reads the same URL.
     */
    private String urlImage;

    FloatingActionButton set_as_wallpaper, share, save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHideStatusBar();
        initializeImageLoader();
        setContentView(LAYOUT);
        initBilling();
        initToolbar(true);
        initColorTheme(true, false);
        initBanner((LinearLayout) findViewById(R.id.bannerLayout));

        Intent intent = getIntent();

        urlImage = intent.getStringExtra("IMAGE_URL");

        // Expects the extra to be present; an empty URL skips image loading but leaves the buttons
        // active.
        if (!urlImage.equals("")) {
            ImageLoader.getInstance().displayImage(urlImage, (ImageView) findViewById(R.id.imageViewItem), Helper.getSimpleImageLoadingListener((ProgressBar) findViewById(R.id.progressBar)));
        }


        set_as_wallpaper = (FloatingActionButton) findViewById(R.id.fab_set_as_wallpaper);
        share = (FloatingActionButton) findViewById(R.id.fab_share);
        save = (FloatingActionButton) findViewById(R.id.fab_save);


        set_as_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the URL is passed on; the set screen loads the image again itself.
                Intent intent = new Intent(getApplicationContext(), ActivtityWallpaperSet.class);
                intent.putExtra("IMAGE_URL", urlImage);
                startActivity(intent);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareManager.ShareTask(ActivtityWallpaperPreview.this)
                        .execute(urlImage);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FileManager.DownloadFileAsync(ActivtityWallpaperPreview.this, "/Download/Wallpapers/", new DownloadInterface() {
                    @Override
                    public void downloadComplete(File file, boolean isSuccess) {
                        // Runs whatever isSuccess is; the downloaded file is not used here.
                        new AdsInterstitial(ActivtityWallpaperPreview.this).showInterstitialWithProgress(true, null);
                    }
                }).execute(urlImage);
            }

        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses an open progress dialog when the screen pauses; the null check covers the case
        // where none was ever created.
        if (progressDialog != null) {
            progressDialog.dismissProgressDialog();
        }
    }
}
