/*
 * Models one submenu entry and binds it to a card with a title, a description, an image and a
 * button. In the JSON, the title and the description are names of Android string resources, and
 * these are resolved to text during construction. The fragment link is either kept as given or
 * resolved in the same way. Both the card and its button call openFragment on the hosting
 * FragmentAbstract with that link.
 */
package com.calrovan.project.elements;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovan.project.R;
import com.calrovan.project.fragment.FragmentAbstract;
import com.calrovan.project.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ElementSubMenu extends Element {
    private String textTitle;
    private String textDescription;
    private String linkPreviewImage;
    private String jsonFile;
    private String linkFragment;

    public ElementSubMenu(Context context, JSONObject jsonObject) {
        try {
            // The JSON value is a resource name, not text. getIdentifier maps it to an id, and an
            // unknown name yields 0, for which getString throws Resources.NotFoundException and
            // control passes to the catch below.
            textTitle = context.getString(context.getResources().getIdentifier(jsonObject.optString("menu_text_title"), "string", context.getPackageName()));
            textDescription = context.getString(context.getResources().getIdentifier(jsonObject.optString("menu_text_description"), "string", context.getPackageName()));
            linkPreviewImage = jsonObject.optString("menu_link_preview_image");
            jsonFile = jsonObject.optString("menu_json_file");

            // A link containing "#", such as "news#2", is stored as given. Any other non-null
            // value, such as "menu_about", is treated as a string resource name and replaced by
            // that resource's text.
            if (jsonObject.optString("menu_link_fragment").contains("#")) {
                linkFragment = jsonObject.optString("menu_link_fragment");
            } else {
                // isNull is true both for a missing key and for an explicit JSON null, so in
                // either case linkFragment stays null.
                if (!jsonObject.isNull("menu_link_fragment")) {
                    linkFragment = context.getString(context.getResources().getIdentifier(jsonObject.optString("menu_link_fragment"), "string", context.getPackageName()));
                }
            }
            setLayoutType(context.getResources().getIdentifier("card_type_submenu",
                    "layout", context.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the title, the preview image and the fragment link are written, and the title is the
     * already resolved text.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put("menu_text_title", getTextTitle());
        jsonData.put("menu_link_preview_image", getLinkPreviewImage());
        jsonData.put("menu_link_fragment", getLinkFragment());
        return jsonData;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public String getLinkPreviewImage() {
        return linkPreviewImage;
    }

    public String getLinkFragment(){
        return linkFragment;
    }

    public String getJsonFile() {
        return jsonFile;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title, description;
        private Button button;
        private ImageView imageView;
        private ProgressBar progressBar;
        private CardView cardView;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.textViewTitle);
            description = (TextView) v.findViewById(R.id.textViewDescription);
            button = (Button) v.findViewById(R.id.buttonView);
            imageView = (ImageView) v.findViewById(R.id.imageViewItem);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            cardView = (CardView) v.findViewById(R.id.cardView);
        }

        /**
         * Установка данных для данного ViewHolder'a
         * @param context Контекст приложения
         * @param fragmentCustom Фрагмент, открывающий ссылку пункта меню
         * @param elementSubMenu Обьект данного ViewHolder`a
         * @param holder ViewHolder
         */
        public static void setHolder(Context context, FragmentAbstract fragmentCustom, ElementSubMenu elementSubMenu, ElementSubMenu.ViewHolder holder) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whatever the constructor stored, including null, is passed unchanged to
                    // openFragment.
                    fragmentCustom.openFragment(elementSubMenu.getLinkFragment());
                }
            };

            holder.title.setText(elementSubMenu.getTextTitle());
            holder.description.setText(elementSubMenu.getTextDescription());
            holder.button.setOnClickListener(clickListener);
            Helper.setBackgroundButton(holder.button);
            ImageLoader.getInstance().displayImage(elementSubMenu.getLinkPreviewImage(), holder.imageView, Helper.getSimpleImageLoadingListener(holder.progressBar));
            holder.cardView.setOnClickListener(clickListener);
        }
    }
}
