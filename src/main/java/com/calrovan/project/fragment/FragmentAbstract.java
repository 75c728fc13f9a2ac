/*
 * Base fragment shared by the list screens: it holds the host activity as a FragmentInterface
 * while attached and routes navigation keys. openFragment handles fixed '#' keys itself by
 * sharing, rating, opening activities or a social dialog, hands any other key's NavItem to the
 * host, then logs an analytics event. Subclasses assign adsInterstitial and set the title and
 * column count, which they read back to choose their list layout.
 */
package com.calrovan.project.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.calrovan.project.activity.ActivityFavorite;
import com.calrovan.project.activity.ActivityOfferWall;
import com.calrovan.project.activity.ActivitySettings;
import com.calrovan.project.ads.AdsInterstitial;
import com.calrovan.project.interfaces.FragmentInterface;
import com.calrovan.project.interfaces.InterstitialBackListener;
import com.calrovan.project.items.NavItem;
import com.calrovan.project.util.DialogManager;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.Variables;

public class FragmentAbstract extends Fragment {
    private static final String TAG = "FragmentCustom";
    private String title;
    /**
     * Starts at 1; subclasses treat 0 and 1 as a single-column list and larger values as the span
     * count of a staggered grid.
     */
    private int columnLayoutNumber = 1;
    /**
     * FragmentCustom and FragmentCustomArray assign it in onCreateView; initOpenUrl needs it
     * non-null.
     */
    public AdsInterstitial adsInterstitial;
    public FragmentInterface mFragmentInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        // The host activity must implement FragmentInterface, or this cast throws
        // ClassCastException on attach.
        mFragmentInterface = (FragmentInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
        if (mFragmentInterface != null) {
            // Dropped on detach so the fragment keeps no reference to the activity; the default
            // branch of openFragment and openNewFragment rely on it again after a new attach.
            mFragmentInterface = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    public void initOpenUrl(final String url, boolean onInterstitial) {
        // The activity start is deferred into the interstitial callback, so the URL opens only
        // when showInterstitialWithProgress calls back, after passing through
        // Helper.onVerificationUrl.
        adsInterstitial.showInterstitialWithProgress(onInterstitial, new InterstitialBackListener() {
            @Override
            public void onCallMethod() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.onVerificationUrl(url))));
            }
        });
    }

    public void openFragment(String string) {
        // Null or empty keys return here, before any analytics event is sent.
        if (string == null || string.equals("")) return;
        switch (string) {
            case "#Share":
                Helper.initShareApplication(getContext());
                break;
            case "#OfferWall":
                Helper.openActivity(getContext(), ActivityOfferWall.class);
                break;
            case "#Rate":
                Helper.initRateApplication(getContext());
                break;
            case "#Favorite":
                Helper.openActivity(getContext(), ActivityFavorite.class);
                break;
            case "#Social":
                new DialogManager(getContext()).initDialogListSocial();
                break;
            case "#Suggest":
                Helper.suggestFile(getContext());
                break;
            case "#Settings":
                Helper.openActivity(getContext(), ActivitySettings.class);
                break;
            default:
                // Any key not listed above is treated as a navigation item key and looked up in
                // the shared map.
                mFragmentInterface.openNavigationFragment(Variables.navItemMap.get(string));
                break;
        }
        Helper.sendEventAnalytics(getContext(), "Main", "Fragment", string);
    }

    public void openNewFragment(NavItem navItem){
        mFragmentInterface.openNavigationFragment(navItem);
    }

    public int getColumnLayoutNumber() {
        return columnLayoutNumber;
    }

    public void setColumnLayoutNumber(int columnLayoutNumber) {
        this.columnLayoutNumber = columnLayoutNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
