/*
 * Represents a seed entry read from JSON keys prefixed "seed_", including the seed value itself,
 * and shows it as a card that opens ActivitySeed on tap. As with maps and mods, getJsonObject and
 * the String constructor carry the element as text in the "JSON_OBJECT" extra. The save path,
 * layout name and type label are fixed in code.
 */
package com.calrovan.project.elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovan.project.R;
import com.calrovan.project.activity.ActivitySeed;
import com.calrovan.project.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Seeds Minecraft PE
 */
public class ElementSeed extends Element {

    private String textTitle, textDescription, textVersion, textSeed;
    private String linkPreviewImage, linkDownload;
    private String pathSavedFile;

    /**
     * Constructor
     *
     * @param activity   Activity
     * @param jsonObject json
     */
    public ElementSeed(Context activity, JSONObject jsonObject) {
        textTitle = jsonObject.optString("seed_text_title");
        textDescription = jsonObject.optString(Helper.checkLocaleJsonString(jsonObject, "seed_text_description"));
        textVersion = jsonObject.optString("seed_text_version");
        textSeed = jsonObject.optString("seed_text_seed");
        linkPreviewImage = jsonObject.optString("seed_link_preview_image");
        linkDownload = jsonObject.optString("seed_download_link_file");
        // Same fixed world folder as maps; getJsonObject does not write it, so it is restored here
        // after a round trip.
        pathSavedFile = "/games/com.mojang/minecraftWorlds/";
        // The layout name card_type_seed and the type label "Seeds" are fixed for every seed.
        setLayoutType(activity.getResources().getIdentifier("card_type_seed", "layout", activity.getPackageName()));
        setType("Seeds");
    }

    /**
     * Constructor jsonString
     *
     * @param activity   activity
     * @param jsonString json
     */
    public ElementSeed(Context activity, String jsonString) throws JSONException {
        // Throws JSONException when the text is not a valid JSON object.
        this(activity, new JSONObject(jsonString));
    }

    /**
     * Includes seed_text_seed so the seed value survives the round trip. The "id" of
     * "seed_element" is not read back by the constructor.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", "seed_element");
        jsonObject.put("seed_text_title", getTextTitle());
        jsonObject.put("seed_text_description", getTextDescription());
        jsonObject.put("seed_text_version", getTextVersion());
        jsonObject.put("seed_text_seed", getTextSeed());
        jsonObject.put("seed_link_preview_image", getLinkPreviewImage());
        jsonObject.put("seed_download_link_file", getLinkDownload());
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

    public String getTextSeed() {
        return textSeed;
    }

    public String getPathSavedFile() {
        return pathSavedFile;
    }

    public String getLinkDownload() {
        return linkDownload;
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title, description;
        private Button button;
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
         * Binds only the title, preview image and tap. The description, version and seed reach
         * ActivitySeed only through the JSON extra.
         */
        public static void setHolder(final Context context, final ElementSeed elementSeed, ViewHolder holder) {
            final View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivitySeed.class);
                    try {
                        // If serialisation fails, the stack trace is printed and ActivitySeed
                        // still opens without the extra.
                        intent.putExtra("JSON_OBJECT", elementSeed.getJsonObject().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The context must be an Activity, or the cast in the next statement throws
                    // after the launch.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            };

            holder.title.setText(elementSeed.getTextTitle());

            ImageLoader.getInstance().displayImage(elementSeed.getLinkPreviewImage(), holder.imageView,
                    Helper.getSimpleImageLoadingListener(holder.progressBar));
            holder.cardView.setOnClickListener(onClickListener);
        }
    }
}
