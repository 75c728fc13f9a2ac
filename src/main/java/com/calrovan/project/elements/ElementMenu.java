/*
 * Builds a menu card whose title and target fragment come mainly from string resources named in
 * JSON, and binds it to a RecyclerView row. A tap on the card asks the hosting fragment to open
 * that target. Names are resolved once in the constructor, so the getters and getJsonObject return
 * resolved text, not resource names.
 */
package com.calrovan.project.elements;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovan.project.R;
import com.calrovan.project.fragment.FragmentAbstract;
import com.calrovan.project.util.Helper;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Menu item that opens a fragment.
 */
public class ElementMenu extends Element {

    private static final String TAG = "ElementMenu";
    private String textTitle, linkPreviewImage, linkFragment;

    /**
     * Constuctor
     *
     * @param activity   activity
     * @param jsonObject json
     */
    public ElementMenu(Context activity, JSONObject jsonObject) {

        // The JSON holds a string resource name. If the name is missing or unknown, getIdentifier
        // returns 0 and getString throws, so the title falls back to an empty string after the
        // error is reported.
        try {
            textTitle = activity.getString(activity.getResources().
                    getIdentifier(jsonObject.optString("menu_text_title"), "string", activity.getPackageName()));
        } catch (Exception e) {
            textTitle = "";
            FirebaseCrash.report(e);
        }
        try {
            linkPreviewImage = jsonObject.optString("menu_link_preview_image");
        } catch (Exception e) {
            linkPreviewImage = "";
            FirebaseCrash.report(e);
        }
        // A value containing "#" is kept exactly as written. Any other non-null value is treated
        // as a string resource name and replaced by that resource's text. An absent or JSON-null
        // key, for which isNull is true, leaves the link empty.
        if (jsonObject.optString("menu_link_fragment").contains("#")) {
            linkFragment = jsonObject.optString("menu_link_fragment");
        } else if (!jsonObject.isNull("menu_link_fragment")) {
            linkFragment = activity.getString(activity.getResources().
                    getIdentifier(jsonObject.optString("menu_link_fragment"), "string", activity.getPackageName()));
        } else linkFragment = "";
        // The layout is looked up by the fixed name card_type_menu.
        setLayoutType(activity.getResources().getIdentifier("card_type_menu", "layout", activity.getPackageName()));
    }

    /**
     * The keys match those the constructor reads, but the values are the resolved title and
     * fragment text rather than the original resource names.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("menu_text_title", getTextTitle());
        jsonObject.put("menu_link_preview_image", getLinkPreviewImage());
        jsonObject.put("menu_link_fragment", getLinkFragment());

        return jsonObject;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public String getLinkPreviewImage() {
        return linkPreviewImage;
    }

    public String getLinkFragment() {
        return linkFragment;
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private CardView cardView;
        private ImageView imageView;
        private ProgressBar progressBar;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.textViewTitle);
            cardView = v.findViewById(R.id.cardView);
            imageView = v.findViewById(R.id.imageViewItem);
            progressBar = v.findViewById(R.id.progressBar);
        }

        /**
         * Set values fro menu
         *
         * @param context context
         * @param fragment fragment
         * @param elementMenu ElementMenu
         * @param holder  ViewHolder
         */
        public static void setHolder(
                Context context, final FragmentAbstract fragment, final ElementMenu elementMenu, ViewHolder holder) {
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is passed exactly as stored, whether a raw "#" value, resolved
                    // resource text or an empty string.
                    fragment.openFragment(elementMenu.getLinkFragment());
                }
            };
            holder.title.setText(elementMenu.getTextTitle());
            holder.cardView.setOnClickListener(onClickListener);
            ImageLoader.getInstance().displayImage(elementMenu.getLinkPreviewImage(), holder.imageView,
                    Helper.getSimpleImageLoadingListener(holder.progressBar));
        }
    }
}
