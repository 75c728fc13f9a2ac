package com.calrovan.project.activity.skins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrovan.project.R;
import com.calrovan.project.activity.ActivityAppParrent;
import com.calrovan.project.interfaces.DownloadInterface;
import com.calrovan.project.interfaces.InterstitialBackListener;
import com.calrovan.project.util.DialogManager;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.Variables;
import com.calrovan.project.util.files.FileManager;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.crash.FirebaseCrash;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Base of the skin screens (layout activity_skin_viewer): shows the current skin, saves it into
 * the game folder and switches the game's options file to the custom skin.
 */
public class ActivitySkins extends ActivityAppParrent {

    /**
     * The skin last passed to setSkinBitmap; initFAB's save button writes this one.
     */
    protected Bitmap skinBitmap;
    private ImageView skinView;

    /**
     * The 3D skin renderer (a GLSurfaceView) is not rebuilt: a plain ImageView stands in for it in
     * the skinLayout container and shows the flat skin bitmap.
     */
    public void initGLSurfaceView() {
        ViewGroup skinLayout = (ViewGroup) findViewById(R.id.skinLayout);
        skinView = new ImageView(this);
        skinView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        skinLayout.addView(skinView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSkinBitmap(Bitmap bitmap) {
        skinBitmap = bitmap;
        if (skinView != null) {
            skinView.setImageBitmap(bitmap);
        }
    }

    /**
     * Marks the shown skin as stale: nothing is shown until the next setSkinBitmap.
     */
    public void setSkinInv() {
        if (skinView != null) {
            skinView.setImageDrawable(null);
        }
    }

    /**
     * Replaces every line of folder/fileName (under external storage) that starts with key by
     * line, or appends line when none does. Returns false when the file can't be read or written.
     */
    public boolean changeOptionsFile(String folder, String fileName, String key, String line) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), fileName);
        try {
            List<String> lines = FileUtils.readLines(file, "UTF-8");
            boolean found = false;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).startsWith(key)) {
                    lines.set(i, line);
                    found = true;
                }
            }
            if (!found) {
                lines.add(line);
            }
            FileUtils.writeLines(file, "UTF-8", lines);
            return true;
        } catch (IOException e) {
            FirebaseCrash.report(e);
            return false;
        }
    }

    /**
     * Save-to-game and remove-ads buttons; the load button is the viewer's own and stays hidden
     * here.
     */
    public void initFAB(final Context context) {
        findViewById(R.id.fab_load_skin).setVisibility(View.GONE);
        findViewById(R.id.label_load_skin).setVisibility(View.GONE);
        initSaveAndRemoveAdsButtons(context);
    }

    /**
     * Save-to-game and remove-ads buttons, shared with the viewer. The current skinBitmap is
     * saved.
     */
    protected void initSaveAndRemoveAdsButtons(final Context context) {
        FloatingActionButton actionButton = (FloatingActionButton) findViewById(R.id.fab_save_to_minecraft);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helper.checkAppInDevice(context, getString(R.string.minecraft_pe))) {
                    new DialogManager(context, R.string.minecraft_not_installed_title,
                            R.string.minecraft_not_installed_description, R.string.ok, true);
                } else {
                    new FileManager.DownloadBitmapStorage(ActivitySkins.this, skinBitmap,
                            getString(R.string.path_folder_minecraft),
                            getString(R.string.file_skin_custom), new DownloadInterface() {
                        @Override
                        public void downloadComplete(File file, boolean isSuccess) {
                            if (isSuccess) {
                                // The skin type is switched only in an existing options.txt.
                                if (changeOptionsFile(getString(R.string.path_folder_minecraft), "options.txt",
                                        "game_skintypefull", "game_skintypefull:Standard_Custom")) {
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
}
