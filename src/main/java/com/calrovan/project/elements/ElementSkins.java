/*
 * Models one skin entry, which holds only a preview image URL and a download file URL, and binds
 * it to a RecyclerView card. An element comes either from a shared path object plus a numeric key,
 * which builds both URLs from a naming pattern, or from a per-skin JSON object or string, which
 * stores the URLs directly. Every public constructor first runs the private one, which sets the
 * card layout and the "Skins" type. A tap on the card sends the element, serialized by
 * getJsonObject, to ActivitySkinsCustom.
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

import com.calrovan.project.R;
import com.calrovan.project.activity.skins.ActivitySkinsCustom;
import com.calrovan.project.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ElementSkins extends Element {
    private String linkPreviewImage;
    private String linkDownload;

    /**
     * Генерация элемента скина по его номеру.
     *
     * @param context - Контекст приложения.
     * @param jsonData - Json-данные с путями к скинам.
     * @param key - Номер скина.
     */
    public ElementSkins(Context context, JSONObject jsonData, int key) {
        this(context);
        // No separator is inserted, so the base path must end with one. For example, base
        // "dir/prev/" and key 3 give "dir/prev/skin3.png", and a missing base key gives just
        // "skin3.png".
        linkPreviewImage = jsonData.optString("skins_preview_image_array_path") + "skin" + key + ".png";
        // The download link uses the same file name under its own base path, so the preview and
        // the download for one key always share "skin" + key + ".png".
        linkDownload = jsonData.optString("skins_download_files_array_path") + "skin" + key + ".png";
    }

    /**
     * Генерация элемента скина из Json-данных.
     * @param context - Контекст приложения.
     * @param jsonData - Json-данные скина.
     */
    public ElementSkins(Context context, JSONObject jsonData){
        // Unlike the key constructor, this one expects the complete URLs stored directly in the
        // object.
        this(context);
        linkPreviewImage = jsonData.optString("skins_preview_image");
        linkDownload = jsonData.optString("skins_download_file");
    }

    /**
     * Генерация элемента скина из Json-строки.
     * @param context - Контекст приложения.
     * @param json - Json-данные скина.
     */
    public ElementSkins(Context context, String json) throws JSONException {
        this(context);
        // Throws JSONException on malformed input; the keys read are the same as in the JSONObject
        // constructor.
        JSONObject jsonData = new JSONObject(json);
        linkPreviewImage = jsonData.optString("skins_preview_image");
        linkDownload = jsonData.optString("skins_download_file");
    }

    private ElementSkins(Context context) {
        setLayoutType(context.getResources().getIdentifier("card_type_skin",
                "layout", context.getPackageName()));
        setType("Skins");
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        // These are the keys that the JSONObject and String constructors read, so any skin, even
        // one built from a key, can be parsed back into the same two links.
        jsonData.put("id", "skin_element");
        jsonData.put("skins_preview_image", getLinkPreviewImage());
        jsonData.put("skins_download_file", getLinkDownload());
        return jsonData;
    }

    public String getLinkPreviewImage() {
        return linkPreviewImage;
    }

    public String getLinkDownload() {
        return linkDownload;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;
        private CardView cardView;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageViewItem);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            cardView = (CardView) v.findViewById(R.id.cardView);
        }

        /**
         * Установка данных для данного ViewHolder'a
         * @param context Контекст приложения
         * @param elementSkins Обьект данного ViewHolder`a
         * @param holder ViewHolder
         */
        public static void setHolder(Context context, ElementSkins elementSkins, ElementSkins.ViewHolder holder) {
            // context must be an Activity, because the click handler casts it to set the
            // transition animation.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivitySkinsCustom.class);
                    try {
                        intent.putExtra("JSON_OBJECT", elementSkins.getJsonObject().toString());
                    } catch (JSONException e) {
                        // On failure the trace is printed and the activity still starts, only
                        // without the JSON_OBJECT extra.
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            };

            ImageLoader.getInstance().displayImage(elementSkins.getLinkPreviewImage(), holder.imageView, Helper.getSimpleImageLoadingListener(holder.progressBar));
            holder.cardView.setOnClickListener(clickListener);
        }
    }
}
