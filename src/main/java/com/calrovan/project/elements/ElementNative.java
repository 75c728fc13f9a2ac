/*
 * Holds settings for a native ad row: an ad unit ID and separate phone and tablet heights. It
 * binds an AdsNative view into a RecyclerView row. The settings come from explicit values, from
 * the JSON keys "native_id", "native_height_phone" and "native_height_tablet", or stay at their
 * defaults with the context-only constructor. Every constructor uses the native_ads layout.
 * setHolder rebuilds the ad view on each bind and hides it when loading fails.
 */
package com.calrovan.project.elements;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calrovan.project.R;
import com.calrovan.project.ads.AdsNative;
import com.calrovan.project.fragment.FragmentAbstract;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONObject;

import com.google.android.gms.ads.AdListener;

public class ElementNative extends Element {

    private static final String TAG = "ElementNative";
    /**
     * An empty ID or a zero height means setHolder ignores these settings and builds the default
     * ad.
     */
    private String nativeID = "";
    private int nativeHeightPhone = 0;
    private int nativeHeightTablet = 0;

    /**
     * Конструктор без параметров, для потоков и сервисов.
     *
     * @param context Context
     */
    public ElementNative(Context context) {
        // Leaves the ID empty and both heights zero, so setHolder falls back to
        // AdsNative(context).
        setLayoutType(context.getResources().
                getIdentifier("native_ads", "layout", context.getPackageName()));
    }

    public ElementNative(Context context, String nativeID, int nativeHeightPhone, int nativeHeightTablet) {
        this.nativeID = nativeID;
        this.nativeHeightPhone = nativeHeightPhone;
        this.nativeHeightTablet = nativeHeightTablet;
        setLayoutType(context.getResources().
                getIdentifier("native_ads", "layout", context.getPackageName()));
    }

    /**
     * Конструктор NativeElement
     *
     * @param context    приложения
     * @param jsonObject данные для нативной рекламы
     */
    public ElementNative(Context context, JSONObject jsonObject) {
        Log.d(TAG, "ElementNative: " + jsonObject.toString());
        nativeID = jsonObject.optString("native_id");
        // optInt yields 0 for a missing or non-numeric value, which also makes setHolder use the
        // default ad.
        nativeHeightPhone = jsonObject.optInt("native_height_phone");
        nativeHeightTablet = jsonObject.optInt("native_height_tablet");

        setLayoutType(context.getResources().getIdentifier("native_ads", "layout", context.getPackageName()));
    }

    public String getNativeID() {
        return nativeID;
    }

    public int getNativeHeightPhone() {
        return nativeHeightPhone;
    }

    public int getNativeHeightTablet() {
        return nativeHeightTablet;
    }

    /**
     * Адаптер
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayout;
        private ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        /**
         * Устанавливаем нативную рекламу для адаптера
         *
         * @param context       контекст
         * @param fragmentCustom фрагмент
         * @param holder        адаптер
         */
        public static void setHolder(final Context context, final FragmentAbstract fragmentCustom,
                                     final ElementNative element, final ViewHolder holder) {
            // Removing all children first means each bind creates a new ad view rather than adding
            // one beside an ad left by an earlier bind. The child count checked just below is
            // therefore 0.
            holder.linearLayout.removeAllViews();
            Log.d(TAG, "setHolder: " + holder.linearLayout.getChildCount());
            if (holder.linearLayout.getChildCount() == 0) {
                AdsNative adsNative;
                // Custom settings are used only when all three are set. For example, an ID with
                // phone height 300 and tablet height 0 falls back to the default constructor.
                if (!element.getNativeID().isEmpty() &&
                        element.getNativeHeightPhone() != 0 &&
                        element.getNativeHeightTablet() != 0) {
                    adsNative = new AdsNative(context, element.getNativeID(),
                            element.getNativeHeightPhone(), element.getNativeHeightTablet());
                } else {
                    adsNative = new AdsNative(context);
                }

                try {
                    holder.linearLayout.addView(adsNative.getNativeAdView());
                    // When the ad fails to load, both the ad view and the progress bar are hidden,
                    // so the row shows neither.
                    adsNative.getAdView().setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            adsNative.getNativeAdView().setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });

                    // Unlike list elements, an ad spans every column whenever the grid has more
                    // than one column. Params that are not from a StaggeredGridLayoutManager make
                    // the cast fail, and that exception is caught and reported.
                    if ((holder.itemView != null && fragmentCustom.getColumnLayoutNumber() > 1)) {
                        StaggeredGridLayoutManager.LayoutParams layoutParams =
                                (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                        layoutParams.setFullSpan(true);
                    }
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                }
            }
        }
    }
}
