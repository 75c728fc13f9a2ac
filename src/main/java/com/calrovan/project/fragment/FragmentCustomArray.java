/*
 * Shows the children stored under one Firebase Realtime Database path as cards, with the path
 * taken from the fragment's data argument and the column count from its settings JSON. Each child
 * is mapped to an Item and bound by ViewHolderItem through a FirebaseUI FirebaseRecyclerAdapter,
 * which keeps listening for changes. A progress dialog opens before the adapter is attached and is
 * closed once data arrives, a card attaches or the read is cancelled.
 */
package com.calrovan.project.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrovan.project.R;
import com.calrovan.project.activity.ActivityAppParrent;
import com.calrovan.project.adapter.holders.ViewHolders;
import com.calrovan.project.ads.AdsInterstitial;
import com.calrovan.project.firebase.items.Item;
import com.calrovan.project.util.ProgressDialogManager;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.firebase.ui.database.FirebaseRecyclerAdapter;

public class FragmentCustomArray extends FragmentAbstract {
    private static final String TAG = "FragmentCustomArray";
    private View rootView;
    private FirebaseRecyclerAdapter adapter;
    private ProgressDialogManager progressDialogManager;
    /**
     * Database path relative to the root; also handed to each card holder.
     */
    private String child;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom, container, false);
        adsInterstitial = new AdsInterstitial(getContext());
        setTitle(getArguments().getString(ActivityAppParrent.FRAGMENT_TITLE));
        applyFragmentSettings(getArguments().getString(ActivityAppParrent.FRAGMENT_SETTINGS));
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void applyFragmentSettings(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONObject jsonObject = new JSONObject(json);
                // Only "column" is read here; a missing key gives 0, which is laid out as one
                // column.
                setColumnLayoutNumber(jsonObject.optInt("column"));
            }
        } catch (JSONException e) {
            FirebaseCrash.report(e);
        } finally {
            // In finally, so the dialog and list are set up even when settings are absent or
            // malformed.
            progressDialogManager = new ProgressDialogManager(getContext());
            progressDialogManager.showProgressDialog();
            // Unlike FragmentCustom, the data argument here is a database path, not a JSON array.
            child = getArguments().getString(ActivityAppParrent.FRAGMENT_DATA);
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child(child);
            Log.d(TAG, "applyFragmentSettings: " + child);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
            recyclerView.removeAllViews();
            switch (getColumnLayoutNumber()) {
                case 1:
                case 0:
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    break;
                default:
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(getColumnLayoutNumber(), StaggeredGridLayoutManager.VERTICAL));
                    break;
            }
            recyclerView.setHasFixedSize(true);
            // FirebaseUI maps each child snapshot under the path to an Item, creating it through
            // Item's empty constructor, and inflates card_type_item_array for each row.
            adapter = new FirebaseRecyclerAdapter<Item, ViewHolders.ViewHolderItem>(Item.class, R.layout.card_type_item_array, ViewHolders.ViewHolderItem.class, databaseReference) {
                @Override
                protected void populateViewHolder(ViewHolders.ViewHolderItem viewHolderItem, Item item, int position) {
                    // The holder gets the path and position along with the item.
                    viewHolderItem.setHolder(getContext(), position, child, item);
                }

                @Override
                public void onViewAttachedToWindow(ViewHolders.ViewHolderItem holder) {
                    super.onViewAttachedToWindow(holder);
                    // Runs on every attach; the dialog shown above is already closed by
                    // onDataChanged, and these calls repeat the dismiss.
                    progressDialogManager.dismissProgressDialog();
                }

                @Override
                protected void onDataChanged() {
                    // The read is done, so the dialog closes also when no card comes.
                    progressDialogManager.dismissProgressDialog();
                }

                @Override
                protected void onCancelled(DatabaseError error) {
                    super.onCancelled(error);
                    progressDialogManager.dismissProgressDialog();
                }
            };
            recyclerView.setAdapter(adapter);
        }
    }
}
