/*
 * Models one texture-pack entry and binds it to a RecyclerView card. The constructors read the
 * title, description, version, preview and download links and a blocklauncher flag from JSON, and
 * set a fixed resource-pack path. getJsonObject writes the JSON fields back under their base keys
 * and adds an "id" tag. The ViewHolder shows the title and the preview image, and a tap sends the
 * serialized element to ActivityTexture as the "JSON_OBJECT" extra.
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
import com.calrovan.project.activity.ActivityTexture;
import com.calrovan.project.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ElementTexture extends Element {
    private String textCategory;
    private String textTitle;
    private String textDescription;
    private String textVersion;
    private String linkPreviewImage;
    private String linkDownload;
    private String pathSavedFile;
    /**
     * The only non-string field, copied from texture_for_blocklauncher and written back by
     * getJsonObject.
     */
    private boolean blocklauncher;

    public ElementTexture(Context context, JSONObject jsonObject) {
        textTitle = jsonObject.optString("texture_text_title");
        // The key comes from Helper.checkLocaleJsonString, so it can differ from the base key that
        // getJsonObject writes.
        textDescription = jsonObject.optString(Helper.checkLocaleJsonString(jsonObject, "texture_text_description"));
        textVersion = jsonObject.optString("texture_text_version");
        linkPreviewImage = jsonObject.optString("texture_link_preview_image");
        linkDownload = jsonObject.optString("texture_download_link_file");
        // This path is the same for every texture and is not read from JSON. getJsonObject leaves
        // it out, so an element rebuilt from that output gets it again from this line.
        pathSavedFile = "/games/com.mojang/resource_packs/";
        // optBoolean gives false when the key is missing or its value cannot be read as a boolean.
        blocklauncher = jsonObject.optBoolean("texture_for_blocklauncher");
        setLayoutType(context.getResources().getIdentifier("card_type_texture",
                "layout", context.getPackageName()));
        setType("Textures");
    }

    /**
     * Throws JSONException on malformed input; otherwise it behaves exactly like the JSONObject
     * constructor.
     */
    public ElementTexture(Context context, String json) throws JSONException {
        this(context, new JSONObject(json));
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put("id", "texture_element");
        jsonData.put("texture_text_title", getTextTitle());
        jsonData.put("texture_text_description", getTextDescription());
        jsonData.put("texture_text_version", getTextVersion());
        jsonData.put("texture_link_preview_image", getLinkPreviewImage());
        jsonData.put("texture_download_link_file", getLinkDownload());
        jsonData.put("texture_for_blocklauncher", isBlocklauncher());
        return jsonData;
    }

    public boolean isBlocklauncher() {
        return blocklauncher;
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView imageView;
        private ProgressBar progressBar;
        private CardView cardView;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.textViewTitle);
            imageView = (ImageView) v.findViewById(R.id.imageViewItem);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            cardView = (CardView) v.findViewById(R.id.cardView);
        }

        /**
         * context must be an Activity, because the click handler casts it to apply the transition
         * after starting ActivityTexture.
         */
        public static void setHolder(Context context, ElementTexture elementTexture, ElementTexture.ViewHolder holder) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityTexture.class);
                    try {
                        intent.putExtra("JSON_OBJECT", elementTexture.getJsonObject().toString());
                    } catch (JSONException e) {
                        // A serialization failure is only printed, and the activity still starts
                        // without the JSON_OBJECT extra.
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            };
            holder.title.setText(elementTexture.getTextTitle());
            // The preview loads asynchronously, and the card's progress bar is handed to the
            // listener that Helper builds.
            ImageLoader.getInstance().displayImage(elementTexture.getLinkPreviewImage(), holder.imageView, Helper.getSimpleImageLoadingListener(holder.progressBar));
            holder.cardView.setOnClickListener(clickListener);
        }
    }
}
