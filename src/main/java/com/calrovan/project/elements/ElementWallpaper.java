/*
 * Models one wallpaper entry whose only data is an image URL, built from a base path and a numeric
 * key, and binds it to a RecyclerView card. A tap on the card opens ActivtityWallpaperPreview with
 * that same URL as the "IMAGE_URL" extra, so the link shown as the thumbnail is the one passed on.
 */
package com.calrovan.project.elements;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calrovan.project.R;
import com.calrovan.project.activity.ActivtityWallpaperPreview;
import com.calrovan.project.util.Helper;

import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ElementWallpaper extends Element {
    private String linkPreviewImage;

    public ElementWallpaper(Context context, JSONObject jsonData, int key) {
        // No separator is added. For example, base "walls/" and key 7 give "walls/wallpaper7.png",
        // and without the wallpapers_path key the result is "wallpaper7.png".
        linkPreviewImage = jsonData.optString("wallpapers_path") + "wallpaper" + key + ".png";
        setLayoutType(context.getResources().getIdentifier("card_type_wallpaper", "layout", context.getPackageName()));

    }

    public String getLinkPreviewImage() {
        return linkPreviewImage;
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
         * Here context is not cast to Activity, and no transition animation is set when the
         * preview activity starts.
         */
        public static void setHolder(Context context, ElementWallpaper elementWallpaper, ElementWallpaper.ViewHolder holder) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivtityWallpaperPreview.class);
                    intent.putExtra("IMAGE_URL", elementWallpaper.getLinkPreviewImage());
                    context.startActivity(intent);
                }
            };
            ImageLoader.getInstance().displayImage(elementWallpaper.getLinkPreviewImage(), holder.imageView, Helper.getSimpleImageLoadingListener(holder.progressBar));
            holder.cardView.setOnClickListener(clickListener);
        }
    }
}
