/*
 * Models one server entry read from JSON and binds it to a RecyclerView card. The constructors
 * copy the server fields out of a JSON object. getJsonObject writes them back under base keys and
 * adds an "id" tag, giving a string that the String constructor here can parse again. The nested
 * ViewHolder shows the title and the preview image. A tap on the card hands that serialized string
 * to ActivityServer as the "JSON_OBJECT" extra.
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
import com.calrovan.project.activity.ActivityServer;
import com.calrovan.project.util.Helper;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ElementServer extends Element {
    private String textTitle;
    private String textVersion;
    private String textAddress;
    private String textPort;
    private String textDescription;
    private String linkPreviewImage;

    public ElementServer(Context context, JSONObject jsonObject) {
        textTitle = jsonObject.optString("server_name");
        textVersion = jsonObject.optString("server_version");
        textAddress = jsonObject.optString("server_ip_address");
        textPort = jsonObject.optString("server_port");
        // The description is read from whatever key Helper.checkLocaleJsonString returns for this
        // object, which need not be the base key; optString yields an empty string if that key is
        // absent.
        textDescription = jsonObject.optString(Helper.checkLocaleJsonString(jsonObject, "server_text_description"));
        linkPreviewImage = jsonObject.optString("server_link_preview_image");
        // getIdentifier resolves the layout by name at runtime and returns 0 if no layout named
        // card_type_server exists.
        setLayoutType(context.getResources().getIdentifier("card_type_server",
                "layout", context.getPackageName()));
        setType("Servers");
    }

    /**
     * Throws JSONException when json is not a valid JSON object; a valid one is handled exactly as
     * by the JSONObject constructor.
     */
    public ElementServer(Context context, String json) throws JSONException {
        this(context, new JSONObject(json));
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonData = new JSONObject();

        jsonData.put("id", "server_element");
        jsonData.put("server_name", getTextTitle());
        jsonData.put("server_version", getTextVersion());
        jsonData.put("server_ip_address", getTextAddress());
        jsonData.put("server_port", getTextPort());
        jsonData.put("server_text_description", getTextDescription());
        jsonData.put("server_link_preview_image", getLinkPreviewImage());
        return jsonData;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public String getTextVersion() {
        return textVersion;
    }

    public String getTextAddress() {
        return textAddress;
    }

    public String getTextPort() {
        return textPort;
    }

    public String getLinkPreviewImage() {
        return linkPreviewImage;
    }

    public String getTextDescription() {
        return textDescription;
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
         * animation, and that cast only runs after startActivity has already been called.
         */
        public static void setHolder(Context context, ElementServer elementServer, ElementServer.ViewHolder holder) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityServer.class);
                    try {
                        // If serialization fails, the exception is reported and the activity still
                        // starts, only without the JSON_OBJECT extra.
                        intent.putExtra("JSON_OBJECT", elementServer.getJsonObject().toString());
                    } catch (JSONException e) {
                        FirebaseCrash.report(e);
                    }
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            };

            // String.valueOf turns a null title into the text "null" instead of passing null to
            // the view.
            holder.title.setText(String.valueOf(elementServer.getTextTitle()));
            // The image loads asynchronously, and the card's progress bar is handed to the
            // listener that Helper builds for this load.
            ImageLoader.getInstance().displayImage(elementServer.getLinkPreviewImage(), holder.imageView, Helper.getSimpleImageLoadingListener(holder.progressBar));
            holder.cardView.setOnClickListener(clickListener);
        }
    }
}
