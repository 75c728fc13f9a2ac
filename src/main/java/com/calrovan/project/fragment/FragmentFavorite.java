/*
 * Lists the saved elements whose type matches this fragment's title. onCreateView starts
 * LoadElementsTask on the JSON array in the data argument; in the background each entry with a
 * map, mod, server, skin, texture or seed id becomes its Element subclass and is kept only if
 * getType() equals getTitle(). On the main thread the result is shown through
 * AdapterRecyclerViewCustom with no reversal and no ad positions. The title and arguments must
 * come from the caller, since this class sets neither.
 */
package com.calrovan.project.fragment;

import android.content.Context;
import android.os.AsyncTask;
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
import com.calrovan.project.adapter.AdapterRecyclerViewCustom;
import com.calrovan.project.elements.Element;
import com.calrovan.project.elements.ElementMap;
import com.calrovan.project.elements.ElementMod;
import com.calrovan.project.elements.ElementSeed;
import com.calrovan.project.elements.ElementServer;
import com.calrovan.project.elements.ElementSkins;
import com.calrovan.project.elements.ElementTexture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFavorite extends FragmentAbstract{
    private static final String TAG = "FragmentCustom";
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom, container, false);
        // Loading starts as soon as the view is created, so the data argument must already be set.
        new LoadElementsTask(getContext()).execute(getArguments().getString(ActivityAppParrent.FRAGMENT_DATA));
        return rootView;
    }

    /**
     * Returns a bare instance with no arguments; callers must supply them before the view is
     * created, as onCreateView reads them.
     */
    public static FragmentFavorite getInstance(){
        return new FragmentFavorite();
    }

    /**
     * Unlike FragmentCustom's task, this one has no version filter, ad entries, shuffle or cap.
     */
    public class LoadElementsTask extends AsyncTask<String, String, List<Element>> {
        private Context context;

        public LoadElementsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute");
        }

        @Override
        protected List<Element> doInBackground(String... strings) {
            List<Element> elementList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(strings[0]);
                // With a non-negative length, != stops at the same index as <.
                for (int i = 0; i != jsonArray.length(); i++) {
                    JSONObject jsonObject;
                    // isNull is true for JSON null entries, so they are skipped before the cast to
                    // JSONObject.
                    if (!jsonArray.isNull(i)) {
                         jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject != null) {
                            // Only these six ids are kept; list, menu, native ad, wallpaper and
                            // any other ids are ignored here.
                            switch (jsonObject.optString("id")) {
                                case "map_element":
                                    ElementMap map = new ElementMap(context, jsonObject);
                                    // Filtering by title: if no title was set, getTitle() is null,
                                    // equals returns false and no element of this kind is kept.
                                    if (map.getType().equals(getTitle())) {
                                        elementList.add(map);
                                    }
                                    break;
                                case "mod_element":
                                    ElementMod mod = new ElementMod(context, jsonObject);
                                    if (mod.getType().equals(getTitle())) {
                                        elementList.add(mod);
                                    }
                                    break;
                                case "server_element":
                                    ElementServer serverElement = new ElementServer(context, jsonObject);
                                    if (serverElement.getType().equals(getTitle())) {
                                        elementList.add(serverElement);
                                    }
                                    break;
                                case "skin_element":
                                    ElementSkins skins = new ElementSkins(context, jsonObject);
                                    if (skins.getType().equals(getTitle())) {
                                        elementList.add(skins);
                                    }
                                    break;
                                case "texture_element":
                                    ElementTexture textures = new ElementTexture(context, jsonObject);
                                    if (textures.getType().equals(getTitle())) {
                                        elementList.add(textures);
                                    }
                                    break;
                                case "seed_element":
                                    ElementSeed elementSeed = new ElementSeed(context, jsonObject);
                                    if (elementSeed.getType().equals(getTitle())) {
                                        elementList.add(elementSeed);
                                    }
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed data is only printed; the list collected up to the failure is still
                // returned, empty if the array itself did not parse.
                e.printStackTrace();
            }
            return elementList;
        }

        @Override
        protected void onPostExecute(List<Element> elementList) {
            // With no matches the RecyclerView gets no layout manager or adapter and stays empty.
            if (elementList != null && !elementList.isEmpty()) {
                RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
                // Nothing here sets the column count, so unless a caller does, the base default of
                // 1 gives a vertical list.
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
                // false for no reversal and null for no native ad positions.
                recyclerView.setAdapter(new AdapterRecyclerViewCustom(getContext(), FragmentFavorite.this, elementList, false, null));
            }
            Log.d(TAG, "onPostExecute");
        }
    }
}
