/*
 * Loads the image named by the "IMAGE_URL" extra into a CropImageView and lets the user set the
 * cropped area as the device wallpaper. The floating button starts SetWallpaperTask. The task
 * shows a progress dialog, takes the cropped bitmap, applies it through WallpaperManager, and then
 * shows a success or failure dialog whose OK closes the screen. The progressDialog field is shared
 * between the task and onPause, so a pause can dismiss a dialog the task opened.
 */
package com.calrovan.project.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovan.project.R;
import com.calrovan.project.interfaces.InterstitialBackListener;
import com.calrovan.project.util.DialogManager;
import com.calrovan.project.util.ProgressDialogManager;
import com.calrovan.project.wallpaper.CropImageView;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ActivtityWallpaperSet extends ActivityAppParrent {

    private static final String TAG = "ActivtityWallpaperPreview";
    private static final int LAYOUT = R.layout.activity_wallpaper_set;


    FloatingActionButton fab;
    private CropImageView mCropImageView;
    private ProgressDialogManager progressDialog;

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


        mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
        fab = (FloatingActionButton) findViewById(R.id.setAsWallpaper);


        Intent intent = getIntent();

        String urlImage = intent.getStringExtra("IMAGE_URL");


        // Initializes ImageLoader with its default configuration, then loads the image as a bitmap
        // without a target view, so the result must be pushed into the crop view by hand.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        ImageLoader.getInstance().loadImage(urlImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only completion is handled; on failure or cancel the crop view is left without
                // an image.
                mCropImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "" argument is ignored by doInBackground.
                new SetWallpaperTask(ActivtityWallpaperSet.this).execute("");
            }
        });
    }

    public class SetWallpaperTask extends AsyncTask<String, String, Bitmap> {

        /**
         * Stays null unless getCroppedImage returns, so a thrown exception makes the task's result
         * null.
         */
        Bitmap bitmap;

        private Context context;

        public SetWallpaperTask(Context context){
            this.context=context;
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stored in the activity field rather than locally, so onPause can dismiss it too.
            progressDialog = new ProgressDialogManager(context);
            progressDialog.showProgressDialog();
        }


        @Override
        protected Bitmap doInBackground(String... args) {

            try {
                bitmap = mCropImageView.getCroppedImage();
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }

            return bitmap;
        }


        /**
         * Runs on the UI thread after the crop; a null bitmap means cropping failed and leads
         * straight to the failure dialog.
         */
        protected void onPostExecute(Bitmap bitmap) {
            progressDialog.dismissProgressDialog();

            if (bitmap != null) {

                // Applies the bitmap to the system wallpaper; a failure here also leads to the
                // failure dialog.
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    myWallpaperManager.setBitmap(bitmap);

                } catch (IOException e) {
                    FirebaseCrash.report(e);
                    // Not set: the failure dialog below is shown.
                    bitmap = null;
                }
            }
            // Both outcomes show a dialog whose OK calls finish(); only the title and description
            // differ.
            if (bitmap != null) {
                new DialogManager(ActivtityWallpaperSet.this, getString(R.string.wallpaper_set_title), getString(R.string.wallpaper_set_description), getString(R.string.ok), null, true, new InterstitialBackListener() {
                    @Override
                    public void onCallMethod() {
                        finish();
                    }
                }, null);
            } else {
                new DialogManager(ActivtityWallpaperSet.this, getString(R.string.wallpaper_not_set_title), getString(R.string.wallpaper_not_set_description), getString(R.string.ok), null, true, new InterstitialBackListener() {
                    @Override
                    public void onCallMethod() {
                        finish();
                    }
                }, null);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses an open progress dialog if the screen pauses while the task is still running.
        if (progressDialog != null) {
            progressDialog.dismissProgressDialog();
        }
    }
}
