package com.calrovan.project.activity.skins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovan.project.R;
import com.calrovan.project.interfaces.DownloadInterface;
import com.calrovan.project.interfaces.InterstitialBackListener;
import com.calrovan.project.util.DialogManager;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.Variables;
import com.calrovan.project.util.files.FileManager;
import com.calrovan.project.util.files.chooser.FileUtils;
import com.github.clans.fab.FloatingActionButton;

import java.io.File;

/**
 * Shows one skin image in the viewer. The user can load an image file as the skin, save the
 * current skin into the Minecraft folder, or buy ad removal.
 */
public class ActivitySkinsViewer extends ActivitySkins {

    /**
     * Marks results from the file chooser in onActivityResult. Other request codes are only passed
     * on to super.
     */
    private static final int REQUEST_CODE = 6384;

    private static final int LAYOUT = R.layout.activity_skin_viewer;

    public static final String TAG = "ActivitySkinsViewer";
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOnCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the current skin each time the screen returns. onActivityResult runs before
        // onResume, so a newly picked file is the one shown here.
        setSkinBitmap(bitmap);
    }

    /**
     * The content view must be set before the findViewById calls in this method and in initFAB.
     * The skin bitmap is applied only after initGLSurfaceView.
     */
    public void initOnCreate() {
        initHideStatusBar();
        initializeImageLoader();
        setContentView(R.layout.activity_skin_viewer);

        initBilling();
        initToolbar(true);
        initColorTheme(true, false);
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        initBanner(linearLayout);
        initGLSurfaceView();
        // Starts with the bundled empty skin, so the save button always has a bitmap before any
        // file is picked.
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

        actionButton = (FloatingActionButton) findViewById(R.id.fab_save_to_minecraft);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skin is written only when the app named by minecraft_pe is installed.
                // Otherwise only a dialog is shown.
                if (!Helper.checkAppInDevice(context, getString(R.string.minecraft_pe))) {
                    new DialogManager(context, R.string.minecraft_not_installed_title,
                            R.string.minecraft_not_installed_description, R.string.ok, true);
                } else {
                    new FileManager.DownloadBitmapStorage(ActivitySkinsViewer.this, bitmap,
                            getString(R.string.path_folder_minecraft),
                            getString(R.string.file_skin_custom), new DownloadInterface() {
                        @Override
                        public void downloadComplete(File file, boolean isSuccess) {
                            // isSuccess reports whether the bitmap was written. On failure nothing else is
                            // changed.
                            if (isSuccess) {
                                File optionsPath = new File(Environment.getExternalStorageDirectory(),
                                        "games/com.mojang/minecraftpe/options.txt");

                                // The skin type is switched only when Minecraft's options.txt
                                // already exists. Without it the file stays saved, but an error
                                // dialog is shown.
                                if (optionsPath.exists()) {
                                    // Rewrites the game_skintypefull entry to
                                    // game_skintypefull:Standard_Custom.
                                    changeOptionsFile(context.getString(R.string.path_folder_minecraft),
                                            "options.txt", "game_skintypefull", "game_skintypefull" +
                                                    ":Standard_Custom");
                                    new DialogManager(context, R.string.file_saved, R.string.skin_dialog_description,
                                            R.string.open, R.string.cancel, true, new InterstitialBackListener() {
                                        @Override
                                        public void onCallMethod() {
                                            Helper.openApp(context, context.getString(R.string.minecraft_pe));
                                        }
                                    }, null);
                                } else {
                                    new DialogManager(context, R.string.error, R.string.skin_not_installed,
                                            R.string.ok, true);
                                }
                            } else {
                                new DialogManager(context, R.string.file_not_saved,
                                        R.string.error_download_description, R.string.ok, true);
                            }
                        }
                    }).execute();
                }
            }
        });

        actionButton = (FloatingActionButton) findViewById(R.id.fab_remove_ads);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bp.purchase((Activity) context, "removeads");
            }
        });

        // For premium users the button is hidden, but its listener stays attached.
        if (Variables.isPremium) {
            actionButton.setVisibility(View.GONE);
            findViewById(R.id.label_remove_ads).setVisibility(View.GONE);
        }
    }

    /**
     * Showing the file manager
     */
    private void showChooser() {
        // Use the GET_CONTENT intent from the utility class
        Intent target = FileUtils.createGetContentIntent();
        // Create the chooser Intent
        Intent intent = Intent.createChooser(target, getString(R.string.chooser_title));
        // If no app can handle the chooser, the exception is dropped and the button does nothing.
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // No activity can handle the chooser; ignore
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                // If the file selection was successful
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Called as soon as any data comes back, before the file is read or known
                        // to decode.
                        setSkinInv();
                        // Get the URI of the selected file
                        final Uri uri = data.getData();
                        Log.i(TAG, "Uri = " + uri.toString());
                        try {
                            // Get the file path
                            final String path = FileUtils.getPath(this, uri);
                            // If the path can't be resolved or the file doesn't exist, the
                            // previous bitmap is kept.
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
                                setSkinBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            // Errors while resolving the path or decoding are only logged.
                            Log.e(TAG, "File select error", e);
                        }
                    }
                }
                break;
        }
        // Runs for every request code, including the chooser's.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
