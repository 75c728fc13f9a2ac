/*
 * Adapts the drawer's NavItem list to a RecyclerView with two view types: header types inflate
 * drawer_section and the rest inflate drawer_row. One holder class serves both layouts because it
 * tolerates a missing icon view. The adapter keeps a single selected position, which
 * selectPosition moves and onBindViewHolder paints as a light-blue background. Rows report taps
 * through the callback, which the owner can replace at any time with setNavigationDrawerCallbacks.
 */
package com.calrovan.project.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovan.project.R;
import com.calrovan.project.interfaces.NavDrawerCallback;
import com.calrovan.project.items.NavItem;

import java.util.List;

/**
 * Drawer rows: SECTION and TOP items are header titles, ITEM and EXTRA items are icon and title.
 * A tap on any row goes to the callback, which decides what a header tap does.
 */
public class AdapterNavDrawer extends RecyclerView.Adapter<AdapterNavDrawer.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    private List<NavItem> mData;
    private NavDrawerCallback mNavDrawerCallback;
    /**
     * -1 means no row is highlighted, because no adapter position matches it.
     */
    private int mSelectedPosition = -1;

    public AdapterNavDrawer(List<NavItem> data, NavDrawerCallback callback) {
        mData = data;
        mNavDrawerCallback = callback;
    }

    public void setNavigationDrawerCallbacks(NavDrawerCallback callback) {
        mNavDrawerCallback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        int type = mData.get(position).getType();
        // Any other type value, including unknown ones, is treated as a row.
        return type == NavItem.SECTION || type == NavItem.TOP ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.drawer_section : R.layout.drawer_row;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NavItem item = mData.get(position);
        holder.textViewTitle.setText(item.getTitle());
        if (holder.imageViewIcon != null) {
            // Items without an icon (id 0) show none.
            if (item.getmDrawableInt() != 0) {
                holder.imageViewIcon.setImageResource(item.getmDrawableInt());
            } else {
                holder.imageViewIcon.setImageDrawable(null);
            }
        }
        boolean selected = position == mSelectedPosition;
        // Both the selected state and the background are set in each branch because holders are
        // recycled; a holder last bound to the selected row would otherwise keep its highlight on
        // another row.
        holder.itemView.setSelected(selected);
        holder.itemView.setBackgroundColor(selected ? Color.parseColor("#E1F5FE") : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNavDrawerCallback != null) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // stays correct after inserts or moves without a rebind. It can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    mNavDrawerCallback.onNavigationDrawerItemSelected(holder.getAdapterPosition(), item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Highlights the row at position and clears the previous highlight.
     */
    public void selectPosition(int position) {
        int lastPosition = mSelectedPosition;
        mSelectedPosition = position;
        // Only the old and new rows are rebound to repaint them; for example, moving from 2 to 5
        // rebinds rows 2 and 5. The first call skips the rebind while nothing was highlighted yet.
        if (lastPosition >= 0) notifyItemChanged(lastPosition);
        notifyItemChanged(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewTitle;
        /**
         * Null in header rows.
         */
        private ImageView imageViewIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = (TextView) itemView.findViewById(R.id.drawerTitle);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.drawerIcon);
        }
    }
}
