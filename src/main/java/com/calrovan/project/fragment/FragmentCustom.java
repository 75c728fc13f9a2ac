/*
 * Builds a list screen from two JSON strings in the fragment arguments: the settings object picks
 * column count, reverse order, native ad positions, a post cap and shuffling, and the data array
 * lists the elements. LoadElementsTask turns each array entry into an Element subclass chosen by
 * its "id" in the background, drops versioned elements that don't match the selected version, and
 * on the main thread shuffles, caps and hands the list to AdapterRecyclerViewCustom. The first
 * load also gathers every version seen into listVersion, which drives a version menu; picking an
 * entry sets version and reruns the same load.
 */
package com.calrovan.project.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrovan.project.R;
import com.calrovan.project.activity.ActivityAppParrent;
import com.calrovan.project.adapter.AdapterRecyclerViewCustom;
import com.calrovan.project.ads.AdsInterstitial;
import com.calrovan.project.elements.Element;
import com.calrovan.project.elements.ElementList;
import com.calrovan.project.elements.ElementMap;
import com.calrovan.project.elements.ElementMenu;
import com.calrovan.project.elements.ElementMod;
import com.calrovan.project.elements.ElementNative;
import com.calrovan.project.elements.ElementSeed;
import com.calrovan.project.elements.ElementServer;
import com.calrovan.project.elements.ElementSkins;
import com.calrovan.project.elements.ElementTexture;
import com.calrovan.project.elements.ElementWallpaper;
import com.calrovan.project.util.Variables;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v7.app.AlertDialog;

public class FragmentCustom extends FragmentAbstract {
    private static final String TAG = "FragmentCustom";
    /**
     * Passed to the adapter; read from the "reverse" setting and false when it is absent.
     */
    private boolean isReverseAdapter = false;
    private View rootView;
    /**
     * Stays null when settings are missing or lack "native_ads_pos"; handed to the adapter as is.
     */
    private JSONArray nativeAdsPosArray;
    /**
     * Maximum number of elements shown; 0, which is also the value when unset, means no cap.
     */
    private int countPost;
    private boolean randomPost;
    /**
     * Menu entries: filled only by the first load, with "All Version" at index 0 followed by stems
     * such as "1.3.X". Empty means no version menu.
     */
    private List<String> listVersion = new ArrayList<>();
    /**
     * Selected version stem such as "1.2."; the empty string matches every element because
     * String.contains("") is true.
     */
    private String version = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom, container, false);
        adsInterstitial = new AdsInterstitial(getContext());
        // Arguments must hold title, settings and data. Settings are parsed before anything else
        // because applyFragmentSettings also starts the load.
        setTitle(getArguments().getString(ActivityAppParrent.FRAGMENT_TITLE));
        applyFragmentSettings(getArguments().getString(ActivityAppParrent.FRAGMENT_SETTINGS));
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This only runs after onPostExecute calls setHasOptionsMenu(true); the version group
        // shows only when versions were found and the host's class is named ActivityMain.
        if (!listVersion.isEmpty() && getContext().getClass().getSimpleName().equals("ActivityMain")){
            menu.setGroupVisible(R.id.group_one, true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.version:
                showVersionDialog(listVersion);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void applyFragmentSettings(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONObject jsonObject = new JSONObject(json);
                // optInt gives 0 for a missing key, and the layout switch treats 0 like 1.
                setColumnLayoutNumber(jsonObject.optInt("column"));
                isReverseAdapter = jsonObject.optBoolean("reverse");
                nativeAdsPosArray = jsonObject.optJSONArray("native_ads_pos");
                countPost = jsonObject.optInt("count_post");
                randomPost = jsonObject.optBoolean("random_post");
            }
        } catch (JSONException e) {
            // The opt getters do not throw, so only a malformed settings string lands here, and
            // then every setting keeps its default.
            FirebaseCrash.report(e);
        } finally {
            // In finally, so the elements load whether the settings were absent, valid or
            // malformed.
            new LoadElementsTask(getContext()).execute(getArguments().getString(ActivityAppParrent.FRAGMENT_DATA));
        }
    }

    /**
     * Inner class: it reads the fragment's version, countPost, randomPost and layout settings and
     * fills listVersion, so a reload sees the current selection.
     */
    public class LoadElementsTask extends AsyncTask<String, String, List<Element>> {
        private Context context;

        public LoadElementsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Element> doInBackground(String... strings) {
            List<Element> elementsList = null;
            HashSet<String> versionSet = new HashSet<>();
            try {
                // Created before parsing, so a JSONException returns an empty or partial list
                // instead of null.
                elementsList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(strings[0]);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    if (jsonObject != null) {
                        // A missing "id" gives the empty string, which, like any unknown id,
                        // matches no case, so the entry is dropped.
                        switch (jsonObject.optString("id")) {
                            case "list_element":
                                elementsList.add(new ElementList(context, jsonObject));
                                break;
                            case "menu_element":
                                elementsList.add(new ElementMenu(context, jsonObject));
                                break;
                            case "skin_element":
                                elementsList.add(new ElementSkins(context, jsonObject));
                                break;
                            case "texture_element":
                                ElementTexture elementTexture = new ElementTexture(context, jsonObject);
                                // Every version of every texture, mod, server, seed and map
                                // element is recorded before the filter, so the menu is not
                                // narrowed by the current selection.
                                Collections.addAll(versionSet, getVersionStrings(elementTexture.getTextVersion()));
                                // Plain substring test on the raw version text: stem "1.2." keeps
                                // an element listing "1.2.5, 1.3.0" and drops one listing only
                                // "1.3.0".
                                if (elementTexture.getTextVersion().contains(version))
                                    elementsList.add(elementTexture);
                                break;
                            case "mod_element":
                                ElementMod elementMod = new ElementMod(context, jsonObject);
                                Collections.addAll(versionSet, getVersionStrings(elementMod.getTextVersion()));
                                if (elementMod.getTextVersion().contains(version))
                                    elementsList.add(elementMod);
                                break;
                            case "server_element":
                                ElementServer elementServer = new ElementServer(context, jsonObject);
                                Collections.addAll(versionSet, getVersionStrings(elementServer.getTextVersion()));
                                if (elementServer.getTextVersion().contains(version))
                                    elementsList.add(elementServer);
                                break;
                            case "seed_element":
                                ElementSeed elementSeed = new ElementSeed(context, jsonObject);
                                Collections.addAll(versionSet, getVersionStrings(elementSeed.getTextVersion()));
                                if (elementSeed.getTextVersion().contains(version))
                                    elementsList.add(elementSeed);
                                break;
                            case "map_element":
                                ElementMap elementMap = new ElementMap(context, jsonObject);
                                Collections.addAll(versionSet, getVersionStrings(elementMap.getTextVersion()));
                                if (elementMap.getTextVersion().contains(version))
                                    elementsList.add(elementMap);
                                break;
                            case "native_ads_element":
                                // Native ad entries are left out for premium users.
                                if (!Variables.isPremium)
                                    elementsList.add(new ElementNative(context, jsonObject));
                                break;
                            case "wallpapers_element":
                                // One element per index from 1 to "wallpapers_count" inclusive; a
                                // count of 3 adds wallpapers 1, 2 and 3, and a missing count adds
                                // none.
                                for (int wallpaperNumber = 1; wallpaperNumber <= jsonObject.optInt("wallpapers_count"); wallpaperNumber++) {
                                    elementsList.add(new ElementWallpaper(context, jsonObject, wallpaperNumber));
                                }
                                break;
                            case "skins_elements":
                                // Same expansion for "skins_elements", numbered by
                                // "skins_file_count"; the single "skin_element" id above builds
                                // one element instead.
                                for (int skinNumber = 1; skinNumber <= jsonObject.optInt("skins_file_count"); skinNumber++) {
                                    elementsList.add(new ElementSkins(context, jsonObject, skinNumber));
                                }
                                break;
                        }
                    }
                }
                // Guarded so later reloads don't append the versions again to the list the menu
                // already shows.
                if (listVersion.isEmpty()) {
                    // An empty version is no choice in the menu.
                    versionSet.remove("");
                    listVersion.addAll(versionSet);
                    if (!listVersion.isEmpty()) {
                        // Sort then reverse gives descending string order, not numeric: "1.10.X",
                        // "1.2.X", "1.3.X" become "1.3.X", "1.2.X", "1.10.X".
                        Collections.sort(listVersion);
                        Collections.reverse(listVersion);
                        // Index 0 is the choice the dialog maps back to the empty version.
                        listVersion.add(0, "All Version");
                    }
                }
            } catch (JSONException e) {
                FirebaseCrash.report(e);

            }
            return elementsList;
        }

        @Override
        protected void onPostExecute(List<Element> elementList) {
            // A null or empty result leaves any earlier adapter in place and does not enable the
            // options menu.
            if (elementList != null && !elementList.isEmpty()) {
                Log.d(TAG, "onPostExecute: " + elementList.size());
                // Shuffling comes before the cap, so with both settings the cap keeps a random
                // subset.
                if (randomPost) Collections.shuffle(elementList);
                if (countPost != 0 && countPost < elementList.size()) {
                    // Clearing the sublist view removes from the list itself: with 10 elements and
                    // count_post 4, indices 4 to 9 go and 4 remain.
                    elementList.subList(countPost, elementList.size()).clear();
                    Log.d(TAG, "onPostExecute: " + elementList.size());
                }
                RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
                recyclerView.removeAllViews();
                // 0 (setting missing) and 1 give a vertical list; 2 or more give a staggered grid
                // with that many columns.
                switch (getColumnLayoutNumber()) {
                    case 0:
                    case 1:
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        break;
                    default:
                        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(getColumnLayoutNumber(), StaggeredGridLayoutManager.VERTICAL));
                        break;
                }
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(new AdapterRecyclerViewCustom(getContext(), FragmentCustom.this, elementList, isReverseAdapter, nativeAdsPosArray));
                // Turning the menu on here makes onCreateOptionsMenu run after listVersion has
                // been filled.
                setHasOptionsMenu(true);
            }
        }
    }

    public void showVersionDialog(List<String> stringList) {
        // Anonymous subclass that forces black row text, whatever the dialog theme's text color.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };
        arrayAdapter.addAll(stringList);
        try {
            AlertDialog.Builder builder;
            // The custom dialog style is applied only on API 24 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
            } else builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.sort_by_version).setCancelable(true).setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes listVersion, so 0 is "All Version" and resets the filter.
                    if (which == 0) {
                        version = "";
                    }else {
                        // Drops the trailing "X": "1.2.X" becomes "1.2.", which the load then
                        // matches by substring.
                        version = listVersion.get(which).substring(0, listVersion.get(which).length() - 1);
                        Log.d(TAG, "showVersionDialog: " + version);
                    }
                    // Reparses the same argument data; listVersion stays as the first load built
                    // it.
                    new LoadElementsTask(getContext()).execute(getArguments().getString(ActivityAppParrent.FRAGMENT_DATA));
                }
            });
            builder.create().show();
        } catch (Exception e) {
            // Any failure building or showing the dialog is only printed; no dialog appears and
            // the version stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Removes all whitespace, splits on commas and replaces each entry's last character with 'X':
     * "1.2.5, 1.3.0" gives ["1.2.X", "1.3.X"]. An empty entry stays empty.
     */
    public String[] getVersionStrings(String s) {
        // A blank text version yields one empty entry, which the load removes from versionSet; a
        // one-character entry such as "5" becomes "X".
        String[] string = s.replaceAll("\\s+", "").split(",");
        for (int i = 0; i < string.length; i++) {
            if (string[i].isEmpty()) continue;
            string[i] = string[i].substring(0, string[i].length() - 1) + "X";
        }
        return string;
    }

}
