/*
 * Binds one Item to a RecyclerView row. setHolder sets the title, then starts an asynchronous
 * image load whose listener drives the row's progress bar. It then wires the card so a tap opens
 * ActivityItem with the item as a JSON string plus the child value. The holder keeps no state of
 * its own: each call looks its views up again on itemView and replaces the card's click listener.
 */
package com.calrovan.project.adapter.holders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovan.project.R;
import com.calrovan.project.activity.ActivityItem;
import com.calrovan.project.firebase.items.Item;
import com.calrovan.project.json.objects.ItemJsonObject;
import com.calrovan.project.util.Helper;

import org.json.JSONException;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewHolders {

    public static final String TAG = "ViewHolders";

    public static class ViewHolderItem extends RecyclerView.ViewHolder {

        public ViewHolderItem(View itemView) {
            super(itemView);
        }

        /**
         * Runs on every bind of the row. position is used only in the log line, and child is
         * passed through unchanged to the opened screen.
         */
        public void setHolder(final Context context, int position, final String child, final Item item) {
            Log.d(TAG, "setHolder: position: " + position + " child: " + child);

            TextView textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            textViewTitle.setText(item.getName());

            ImageView imageViewItem = (ImageView) itemView.findViewById(R.id.imageViewItem);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            ImageLoader.getInstance().displayImage(item.getImage_link(), imageViewItem, Helper.getSimpleImageLoadingListener(progressBar));

            CardView cardView = (CardView) itemView.findViewById(R.id.cardView);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityItem.class);
                    // The item is serialized only when the card is tapped, not when the row is
                    // bound. If getJsonObject throws, neither extra is added, but the activity is
                    // still started without them.
                    ItemJsonObject itemJsonObject = new ItemJsonObject(item);
                    try {
                        intent.putExtra("JSON_OBJECT", itemJsonObject.getJsonObject().toString());
                        intent.putExtra("CHILD", child);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // context must be an Activity, or the cast on the next line throws
                    // ClassCastException after the launch has already been requested; the
                    // transition override applies to that launch.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });

        }
    }

}
