// Small replacement for FirebaseUI's FirebaseRecyclerAdapter: reads the reference's children once
// (a single-value read of the Realtime Database replacement) and shows one item per child, built from
// modelLayout and the holder class's (View) constructor, bound through populateViewHolder.
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "FirebaseRecyclerAdapter";

    private final Class<T> modelClass;
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private final List<DataSnapshot> snapshots = new ArrayList<>();

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, DatabaseReference ref) {
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        // One read only, so later changes to the data never reach the list, unlike FirebaseUI,
        // which keeps listening and updates items as children are added, changed, moved or
        // removed.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshots.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    snapshots.add(child);
                }
                notifyDataSetChanged();
                onDataChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                FirebaseRecyclerAdapter.this.onCancelled(databaseError);
            }
        });
    }

    /** Called once the children have been read, also when there are none. */
    protected void onDataChanged() {
    }

    /** Called when the read fails. */
    protected void onCancelled(DatabaseError error) {
        Log.w(TAG, "onCancelled: " + error.getMessage());
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    public T getItem(int position) {
        return snapshots.get(position).getValue(modelClass);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + viewHolderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, getItem(position), position);
    }
}
