/*
 * Binds a list of Offer items to card_offer cards in a RecyclerView. Each bind fills in the name
 * and rating, starts an asynchronous icon load into the card's image view through the shared
 * ImageLoader, and sets a click listener. That listener starts a view intent for the offer's
 * download URL, using the context given to the adapter.
 */
package com.calrovan.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrovan.project.R;
import com.calrovan.project.firebase.items.Offer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Offer cards: icon, name and rating (0-5 stars). A tap opens the offer's download link.
 */
public class AdapterRecyclerViewOffer extends RecyclerView.Adapter<AdapterRecyclerViewOffer.ViewHolder> {

    /**
     * Used to start the link's activity; without FLAG_ACTIVITY_NEW_TASK, startActivity needs an
     * Activity context.
     */
    private Context context;
    private List<Offer> offerList;

    public AdapterRecyclerViewOffer(Context context, List<Offer> offerList) {
        this.context = context;
        this.offerList = offerList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Offer offer = offerList.get(position);
        holder.textViewName.setText(offer.getName());
        // A missing rating shows no stars.
        holder.ratingBar.setRating(offer.getRating() == null ? 0 : offer.getRating());
        // The loader ties each task to its ImageView, so a recycled card shows the icon of the
        // offer bound last, not a late-arriving earlier one.
        ImageLoader.getInstance().displayImage(offer.getImageUrl(), holder.imageViewIcon);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse does not check the link; when no installed app handles the URI,
                // startActivity throws ActivityNotFoundException.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getDownloadUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes the caller makes to it show only after a
        // notify call on this adapter.
        return offerList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ImageView imageViewIcon;
        private TextView textViewName;
        private RatingBar ratingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        }
    }
}
