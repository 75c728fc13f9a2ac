/*
 * Shows a skin bitmap in a viewer screen and lets the user replace it with an image file picked
 * through a system chooser. Setup in initOnCreate loads a bundled empty skin into the bitmap field
 * and displays it. The floating button opens the chooser, and onActivityResult decodes the chosen
 * file into the same field. onResume re-applies that field, so whichever bitmap was last loaded is
 * shown again when the screen returns to the foreground.
 */
package com.calrovan.project.activity.skins;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovan.project.R;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.files.chooser.FileUtils;
import com.github.clans.fab.FloatingActionButton;

import java.io.File;

public class ActivitySkinsViewer extends ActivitySkins {

    /**
     * Identifies the chooser request so that onActivityResult acts only on results it started
     * itself.
     */
    private static final int REQUEST_CODE = 6384;

    private static final int LAYOUT = R.layout.activity_skin_viewer;

    public static final String TAG = "ActivitySkinsViewer";
    /**
     * Current skin; it starts as the bundled empty skin and is replaced only by a file that
     * decodes successfully.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOnCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setSkinBitmap(bitmap);
    }

    public void initOnCreate() {
        initHideStatusBar();
        initializeImageLoader();
        // The content view must be set before findViewById can locate the banner layout and the
        // button used below.
        setContentView(R.layout.activity_skin_viewer);

        initBilling();
        initToolbar(true);
        initColorTheme(true, false);
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        initBanner(linearLayout);
        initGLSurfaceView();
        // Gives the viewer a default skin before any file is chosen, so onResume always has a
        // bitmap to re-apply.
        bitmap = Helper.getBitmapFromAsset(this, "skins/empty_skin.png");
        setSkinBitmap(bitmap);
        initFAB(this);
    }

    @Override
    public void initFAB(final Context context) {
        FloatingActionButton actionButton = (FloatingActionButton) findViewById(R.id.fab_load_skin);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooser();
            }
        });

        initSaveAndRemoveAdsButtons(context);
    }

    /**
     * Showing the file manager
     */
    private void showChooser() {
        // Use the GET_CONTENT intent from the utility class
        Intent target = FileUtils.createGetContentIntent();
        // Create the chooser Intent
        Intent intent = Intent.createChooser(target, getString(R.string.chooser_title));
        // If no app can handle the chooser, pressing the button has no effect.
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // No activity can handle the chooser; ignore
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every result, including one for this request, is also passed to the base implementation
        // at the end.
        switch (requestCode) {
            case REQUEST_CODE:
                // If the file selection was successful
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        setSkinInv();
                        // Get the URI of the selected file
                        final Uri uri = data.getData();
                        Log.i(TAG, "Uri = " + uri.toString());
                        try {
                            // Get the file path
                            final String path = FileUtils.getPath(this, uri);
                            // A null path or a file that does not exist leaves the displayed skin
                            // unchanged.
                            File file = null;
                            if (path != null) {
                                file = new File(path);
                            }
                            if (file != null && file.exists()) {
                                // BitmapFactory.decodeFile returns null when the file isn't a
                                // decodable image; the previous bitmap is then kept.
                                Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath());
                                if (decoded != null) {
                                    bitmap = decoded;
                                }
                                // Runs even when decoding failed, in which case it re-applies the
                                // previous skin.
                                setSkinBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            // Any failure while resolving the path or decoding is logged, and the
                            // bitmap field keeps its previous value.
                            Log.e(TAG, "File select error", e);
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
