/*
 * Represents a map entry read from JSON keys prefixed "map_" and shows it as a card whose tap
 * opens ActivityMaps. getJsonObject turns the element back into JSON, which is passed as a string
 * extra under "JSON_OBJECT". The String constructor parses such text back through the JSONObject
 * constructor, so the pair carries the element between screens. The save path, layout and type
 * label are fixed in code rather than read from JSON.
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
import com.calrovan.project.activity.ActivityMaps;
import com.calrovan.project.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Maps Minecraft PE.
 */
public class ElementMap extends Element {

    private String textTitle, textDescription, textVersion;
    private String linkPreviewImage;
    private String linkDownload;
    private String pathSavedFile;

    /**
     * Constructor
     *
     * @param activity   Activity
     * @param jsonObject json
     */
    public ElementMap(Context activity, JSONObject jsonObject) {
        textTitle = jsonObject.optString("map_text_title");
        textDescription = jsonObject.optString(Helper.checkLocaleJsonString(jsonObject, "map_text_description"));
        textVersion = jsonObject.optString("map_text_version");
        linkPreviewImage = jsonObject.optString("map_link_preview_image");
        linkDownload = jsonObject.optString("map_download_link_file");
        // Every map uses the same relative folder. getJsonObject does not write this value, so
        // after a round trip it comes from this assignment again.
        pathSavedFile = "/games/com.mojang/minecraftWorlds/";
        // The layout is looked up by the fixed name card_type_maps; getIdentifier returns 0 if the
        // app has no such layout.
        setLayoutType(activity.getResources().getIdentifier("card_type_maps", "layout", activity.getPackageName()));
        setType("Maps");
    }

    /**
     * Constructor jsonString
     *
     * @param activity   activity
     * @param jsonString json
     */
    public ElementMap(Context activity, String jsonString) throws JSONException {
        // Throws JSONException when the text is not a valid JSON object.
        this(activity, new JSONObject(jsonString));
    }

    /**
     * The description is written under the plain "map_text_description" key. The added "id" of
     * "map_element" is not read by the JSON constructor.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", "map_element");
        jsonObject.put("map_text_title", getTextTitle());
        jsonObject.put("map_text_description", getTextDescription());
        jsonObject.put("map_text_version", getTextVersion());
        jsonObject.put("map_link_preview_image", getLinkPreviewImage());
        jsonObject.put("map_download_link_file", getLinkDownload());
        return jsonObject;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public String getTextVersion() {
        return textVersion;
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
     * Return view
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
         * Enter values for the map.
         *
         * @param context Contenxt
         * @param element ElementMap
         * @param holder  ViewHolder
         */
        public static void setHolder(final Context context, final ElementMap element, ViewHolder holder) {
            final View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityMaps.class);
                    // If serialisation fails, the stack trace is printed and the activity still
                    // starts, only without the JSON_OBJECT extra.
                    try {
                        intent.putExtra("JSON_OBJECT", element.getJsonObject().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The context must be an Activity. The following cast, which applies the enter
                    // and exit animations, throws ClassCastException otherwise, and by then the
                    // activity has already been launched.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            };

            holder.title.setText(element.getTextTitle());
            ImageLoader.getInstance().displayImage(element.getLinkPreviewImage(), holder.imageView,
                    Helper.getSimpleImageLoadingListener(holder.progressBar));

            // Only the card is clickable; the title and image are plain content of that card.
            holder.cardView.setOnClickListener(onClickListener);
        }
    }
}
