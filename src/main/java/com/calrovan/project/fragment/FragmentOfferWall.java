/*
 * Lists the offers from Variables.offerItemList whose category matches this fragment's getTitle()
 * value, highest priority first, in a RecyclerView. The list is rebuilt from the shared list each
 * time the view is created.
 */
package com.calrovan.project.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrovan.project.R;
import com.calrovan.project.adapter.AdapterRecyclerViewOffer;
import com.calrovan.project.firebase.items.Offer;
import com.calrovan.project.util.Variables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentOfferWall extends FragmentAbstract {

    private static final String TAG = "FragmentOfferWall";

    private List<Offer> offerItems;

    /**
     * The arguments are an empty bundle; the title that initOfferList filters on comes through
     * getTitle from FragmentAbstract.
     */
    public static FragmentOfferWall getInstance() {
        Bundle bundle = new Bundle();
        FragmentOfferWall fragment = new FragmentOfferWall();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offerwall, container, false);

        // Built before the adapter is created, since the adapter receives this list.
        initOfferList();

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        AdapterRecyclerViewOffer adapter = new AdapterRecyclerViewOffer(getContext(), offerItems);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycleView);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(llm);
        rv.setAdapter(adapter);

        return view;
    }

    private synchronized void initOfferList() {
        offerItems = new ArrayList<>();

        for (int i = 0; i < Variables.offerItemList.size(); i++) {

            // Offers of another category are left out, and so are offers whose download URL
            // contains this app's package name.
            if (Variables.offerItemList.get(i).getCategory().equals(getTitle())
                    && !Variables.offerItemList.get(i).getDownloadUrl().contains(getContext().getPackageName())) {
                offerItems.add(Variables.offerItemList.get(i));
            }
        }

        // reverseOrder flips the ascending priority comparison, so priorities 1, 5, 3 end up
        // ordered 5, 3, 1.
        Collections.sort(offerItems, Collections.reverseOrder(new Comparator<Offer>() {
            @Override
            public int compare(Offer offerItem, Offer t1) {
                return offerItem.getPriority().compareTo(t1.getPriority());
            }
        }));
    }
}
