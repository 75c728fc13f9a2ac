/*
 * Shows a tabbed offer wall with one tab per distinct offer category. The offers live in the
 * shared list Variables.offerItemList, which is read once from the "apps" node of the Firebase
 * database when empty and reused as is otherwise. initOfferWall runs only once the list is ready,
 * from the database callback or straight from onCreate. It builds the tabs from the categories,
 * hides the tab strip when there is at most one tab, and closes the progress dialog opened at the
 * start of onCreate.
 */
package com.calrovan.project.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;

import com.calrovan.project.R;
import com.calrovan.project.firebase.items.Offer;
import com.calrovan.project.fragment.FragmentAbstract;
import com.calrovan.project.fragment.FragmentOfferWall;
import com.calrovan.project.util.ProgressDialogManager;
import com.calrovan.project.util.Variables;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ActivityOfferWall extends ActivityAppParrent {

    private static final String TAG = "ActivityOfferWall";
    private static final int LAYOUT = R.layout.activity_offerwall;
    /**
     * Distinct categories rebuilt by getCategories each time the tabs are built.
     */
    private Set<String> categoryList;
    private ProgressDialogManager progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialogManager(this);
        // Shown before the possibly slow database read; initOfferWall or onPause closes it.
        progressDialog.showProgressDialog();
        initHideStatusBar();
        initializeImageLoader();
        setContentView(LAYOUT);
        setTitle(R.string.offerwal_activity);
        initBilling();
        // The shared list acts as a cache, so later visits skip the database read.
        if (Variables.offerItemList.isEmpty()) {
            Log.d(TAG, "onCreate: offerItemList.isEmpty()");
            FirebaseDatabase.getInstance().getReference().child("apps")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.d(TAG, "onDataChange: " + dataSnapshot.getKey());
                            // Each child of "apps" is mapped onto an Offer and appended to the
                            // shared list.
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                Offer offer = snapshot.getValue(Offer.class);
                                Log.d(TAG, "onDataChange: " + offer.getName());
                                Variables.offerItemList.add(offer);
                            }
                            initOfferWall();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Builds the wall with what is loaded, and closes the progress dialog.
                            initOfferWall();
                        }
                    });
        } else {
            initOfferWall();
        }
    }

    /**
     * Keys the tabs 0, 1, 2… in the set's iteration order, which a HashSet does not sort. Each
     * fragment gets its category both as the FRAGMENT_TITLE argument and as its title.
     */
    private void initTabsMap() {
        getCategories();
        tabs = new HashMap<>();
        int i = 0;
        for (String category : categoryList){
            FragmentOfferWall fragmentOfferWall = FragmentOfferWall.getInstance();
            Bundle args = new Bundle();
            args.putString(FRAGMENT_TITLE, category);
            fragmentOfferWall.setArguments(args);
            fragmentOfferWall.setTitle(category);
            tabs.put(i, fragmentOfferWall);
            i++;
        }
    }

    private void initTabLayout(Map<Integer, FragmentAbstract> tabs) {
        Log.d(TAG, "initTabLayout: " + tabs.size());

        // A single category, or none, needs no tab strip, so it is hidden.
        if (tabs.size() <= 1) {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Duplicate categories collapse, e.g. offers in "games", "tools", "games" give two tabs.
     */
    private void getCategories(){
        categoryList = new HashSet<>();
        for (int i = 0; i < Variables.offerItemList.size(); i++){
            categoryList.add(Variables.offerItemList.get(i).getCategory());
        }
    }

    /**
     * Tabs must exist before initTabs and initTabLayout read them; the dialog is dismissed last,
     * once the wall is built.
     */
    public void initOfferWall() {
        initTabsMap();
        initTabs(tabs);
        initTabLayout(tabs);
        initToolbar(true);
        initColorTheme(true, true);
        progressDialog.dismissProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the dialog when the activity leaves the foreground, in case loading has not
        // finished yet.
        if (progressDialog != null) {
            progressDialog.dismissProgressDialog();
        }
    }
}
