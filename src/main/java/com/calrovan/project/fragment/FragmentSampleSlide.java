/*
 * Creates a slide fragment that inflates the layout resource id it is given. The id is stored in
 * the arguments bundle, not in a field, so it survives the system recreating the fragment.
 */
package com.calrovan.project.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An intro slide showing the layout it was made with.
 */
public class FragmentSampleSlide extends Fragment {

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";

    public static FragmentSampleSlide newInstance(int layoutResId) {
        FragmentSampleSlide sampleSlide = new FragmentSampleSlide();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        sampleSlide.setArguments(args);
        return sampleSlide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires creation through newInstance; without arguments, getArguments() is null and
        // this line throws.
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_RES_ID), container, false);
    }
}
