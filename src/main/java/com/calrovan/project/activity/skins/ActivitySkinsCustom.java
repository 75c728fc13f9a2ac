/*
 * Builds the viewer screen for one skin card. The base screen setup runs first; then the card's
 * JSON is parsed and its download link is loaded as a bitmap. setSkinBitmap both shows that bitmap
 * and keeps it as the one the save button writes, so skinBitmap stays null until the image
 * arrives.
 */
package com.calrovan.project.activity.skins;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovan.project.R;
import com.calrovan.project.elements.ElementSkins;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;

/**
 * Shows the skin of a skin card (extra "JSON_OBJECT", as ElementSkins writes it) and saves it into
 * the game with ActivitySkins' buttons.
 */
public class ActivitySkinsCustom extends ActivitySkins {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHideStatusBar();
        initializeImageLoader();
        // setContentView has to come before initBanner, initGLSurfaceView and initFAB, because
        // they look up views of activity_skin_viewer by id.
        setContentView(R.layout.activity_skin_viewer);
        initBilling();
        initToolbar(true);
        initColorTheme(true, false);
        initBanner((LinearLayout) findViewById(R.id.bannerLayout));
        // The ImageView has to exist before the load finishes; otherwise setSkinBitmap keeps the
        // bitmap but shows nothing.
        initGLSurfaceView();
        initFAB(this);
        try {
            ElementSkins elementSkins = new ElementSkins(this, getIntent().getStringExtra("JSON_OBJECT"));
            // Unscaled and with alpha, so the saved skin has the file's own pixels.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.NONE)
                    .build();
            ImageLoader.getInstance().loadImage(elementSkins.getLinkDownload(), options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Runs only on a successful load; a failed load calls no override
                            // here, so the view stays empty and skinBitmap stays null.
                            setSkinBitmap(loadedImage);
                        }
                    });
        } catch (JSONException e) {
            // On a bad JSON extra the screen stays open with no skin shown and nothing loaded.
            FirebaseCrash.report(e);
        }
    }
}
