/*
 * Represents a mod entry read from JSON keys prefixed "mod_" and shows it as a card whose tap
 * opens ActivityMods with the element serialised back to JSON. getJsonObject writes the same keys
 * the JSON constructor reads, plus an "id" of "mod_element". The String constructor parses that
 * text again, so the two carry the element between activities through the "JSON_OBJECT" extra. The
 * preview field may list several image URLs separated by commas; the card shows only the first.
 */
package com.calrovan.project.elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovan.project.R;
import com.calrovan.project.activity.ActivityMods;
import com.calrovan.project.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Mods for Minecraft PE.
 */
public class ElementMod extends Element {

    private String textTitle;  // title
    private String textDescription; // description
    private String textVersion; // version
    /**
     * May hold several comma-separated URLs rather than one.
     */
    private String linkPreviewImage; // url
    private String linkDownload; // url for download
    private String pathSavedFile;

    /**
     * Constructor
     *
     * @param activity   activity
     * @param jsonObject json
     */
    public ElementMod(Context activity, JSONObject jsonObject) {
        textTitle = jsonObject.optString("mod_text_title");
        textDescription = jsonObject.optString(Helper.checkLocaleJsonString(jsonObject, "mod_text_description"));
        textVersion = jsonObject.optString("mod_text_version");
        linkPreviewImage = jsonObject.optString("mod_link_preview_image");
        linkDownload = jsonObject.optString("mod_download_link_file");

        // Fixed save folder, one level above the minecraftWorlds folder used by maps and seeds; it
        // is not read from or written to JSON.
        pathSavedFile = "/games/com.mojang/";
        // The layout name card_type_mods and the type label "Mods" are fixed for every mod.
        setLayoutType(activity.getResources().getIdentifier("card_type_mods", "layout", activity.getPackageName()));
        setType("Mods");
    }

    /**
     * Constructor String
     *
     * @param activity   activity
     * @param jsonString json
     */
    public ElementMod(Context activity, String jsonString) throws JSONException {
        // Throws JSONException when the text is not a valid JSON object.
        this(activity, new JSONObject(jsonString));
    }

    /**
     * JSON
     *
     * @return JSON
     */
    public JSONObject getJsonObject() throws JSONException {
        // pathSavedFile is not written; after parsing, the constructor's fixed assignment restores
        // it.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", "mod_element");
        jsonObject.put("mod_text_title", getTextTitle());
        jsonObject.put("mod_text_description", getTextDescription());
        jsonObject.put("mod_text_version", getTextVersion());
        jsonObject.put("mod_link_preview_image", getLinkPreviewImage());
        jsonObject.put("mod_download_link_file", getLinkDownload());

        return jsonObject;
    }

    public String getTextVersion() {
        return textVersion;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public String getLinkPreviewImage() {
        return linkPreviewImage;
    }

    public String getLinkDownload() {
        return linkDownload;
    }

    public String getPathSavedFile() {
        return pathSavedFile;
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView imageView;
        private ProgressBar progressBar;
        private CardView cardView;

        public ViewHolder(View v) {
            super(v);

            title = v.findViewById(R.id.textViewTitle);
            imageView = v.findViewById(R.id.imageViewItem);
            progressBar = v.findViewById(R.id.progressBar);
            cardView = v.findViewById(R.id.cardView);
        }

        /**
         * Set for ViewHolder
         *
         * @param context Context
         */
        public static void setHolder(final Context context, final ElementMod elementMod, ViewHolder holder) {
            final View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityMods.class);
                    try {
                        // If serialisation fails, the stack trace is printed and ActivityMods
                        // still opens without the extra.
                        intent.putExtra("JSON_OBJECT", elementMod.getJsonObject().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The context must be an Activity, or the cast in the next statement throws
                    // after the launch.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            };

            holder.title.setText(elementMod.getTextTitle());

            // Preview links are comma separated; the first one is shown
            String[] imageLinks = elementMod.getLinkPreviewImage().replaceAll("\\s+","").split(",");
            // Whitespace is stripped before splitting, so "a.png, b.png" becomes "a.png,b.png" and
            // index 0 is "a.png". An empty field splits into one empty string, so index 0 always
            // exists.
            ImageLoader.getInstance().displayImage(imageLinks[0], holder.imageView,
                    Helper.getSimpleImageLoadingListener(holder.progressBar));
            holder.cardView.setOnClickListener(onClickListener);
        }
    }
}
