/*
 * Screen that shows the user's saved favorites grouped into tabs by element type. onCreate
 * prepares the window, image loader, layout and billing, then hands the stored favorites JSON to a
 * background task. The task drops null entries, turns each remaining object into an Element
 * subclass chosen by its "id" field, and finishes the activity with a toast when none are left.
 * Back on the UI thread the distinct element types become one FragmentFavorite tab each, and the
 * toolbar and colors are set up only after the tabs exist.
 */
package com.calrovan.project.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.calrovan.project.R;
import com.calrovan.project.elements.Element;
import com.calrovan.project.elements.ElementMap;
import com.calrovan.project.elements.ElementMod;
import com.calrovan.project.elements.ElementSeed;
import com.calrovan.project.elements.ElementServer;
import com.calrovan.project.elements.ElementSkins;
import com.calrovan.project.elements.ElementTexture;
import com.calrovan.project.fragment.FragmentAbstract;
import com.calrovan.project.fragment.FragmentFavorite;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFavorite extends ActivityAppParrent {

    private final static String TAG = "ActivityFavorite";
    private static final int LAYOUT = R.layout.activity_favorite;
    /**
     * A set, so each element type yields one tab however many favorites share it; HashSet gives no
     * fixed tab order.
     */
    private Set<String> categoryList = new HashSet<>();
    /**
     * Filled by the background task and read on the UI thread afterwards; it is never cleared, so
     * running the task twice would duplicate elements.
     */
    private List<Element> elements = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView because the window feature request must precede any
        // content.
        initHideStatusBar();
        initializeImageLoader();
        setContentView(LAYOUT);
        initBilling();
        // The favorites are passed as a JSON string and parsed off the main thread.
        new LoadElementsTask(this).execute(getFavoriteOnPreference(this).toString());
    }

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
        protected List<Element> doInBackground(String... params) {
            try {
                // Null slots can appear after deleteFavoriteToPreference strips entries, so they
                // are removed first into a compacted array.
                JSONArray arrayJson = new JSONArray(params[0]);
                Log.d(TAG, "jsonArray.toString() " + arrayJson.toString());
                JSONArray jsonArrayCorrecting = new JSONArray();
                for (int i = 0; i < arrayJson.length(); i++) {
                    if (!arrayJson.isNull(i)) {
                        jsonArrayCorrecting.put(arrayJson.get(i));
                    }
                }
                // With no favorites left the activity closes and the empty-list message is posted
                // to the UI thread, since toasts cannot be shown from this background thread.
                if (jsonArrayCorrecting.length() == 0) {
                    finish();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.favorite_is_empty, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                Log.d(TAG, "elementsArray.toString() " + jsonArrayCorrecting.toString());
                Log.d(TAG, "elementsArray.length() " + jsonArrayCorrecting.length());

                for (int i = 0; i != jsonArrayCorrecting.length(); i++) {
                    if (!jsonArrayCorrecting.isNull(i)) {
                        Log.d(TAG, "doInBackground: " + jsonArrayCorrecting.get(i).toString());
                        JSONObject jsonObject = (JSONObject) jsonArrayCorrecting.get(i);
                        if (jsonObject != null) {
                            // The "id" field picks the element class; objects with a missing or
                            // unrecognised id are skipped and produce no tab.
                            switch (jsonObject.optString("id")) {
                                case "mod_element":
                                    elements.add(new ElementMod(context, jsonObject));
                                    break;
                                case "map_element":
                                    elements.add(new ElementMap(context, jsonObject));
                                    break;
                                case "seed_element":
                                    elements.add(new ElementSeed(context, jsonObject));
                                    break;
                                case "server_element":
                                    elements.add(new ElementServer(context, jsonObject));
                                    break;
                                case "texture_element":
                                    elements.add(new ElementTexture(context, jsonObject));
                                    break;
                                case "skin_element":
                                    elements.add(new ElementSkins(context, jsonObject));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                FirebaseCrash.report(e);
            }
            return elements;
        }

        @Override
        protected void onPostExecute(List<Element> elements) {
            // Nothing is built when the list is empty, because the activity is already finishing
            // in that case.
            if (elements != null && !elements.isEmpty()) {
                for (int i = 0; i < elements.size(); i++) {
                    categoryList.add(elements.get(i).getType());
                }
                // Order matters: the tabs map must exist before initTabs, and initTabs and
                // initToolbar must assign tabLayout and toolbar before initColorTheme colours
                // them.
                initTabsMap();
                initTabs(tabs);
                initTabLayout(tabs);
                initToolbar(true);
                initColorTheme(true, true);
            }
            Log.d(TAG, "onPostExecute");
        }
    }

    private void initTabsMap() {
        tabs = new HashMap<>();
        int count = 0;
        for (String string : categoryList) {
            // Each tab gets the full favorites JSON plus its type as title; for favorites of types
            // map and skin this creates two tabs at positions 0 and 1, in set iteration order.
            FragmentFavorite fragment = FragmentFavorite.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString(FRAGMENT_DATA, getFavoriteOnPreference(this).toString());
            fragment.setArguments(bundle);
            fragment.setTitle(string);
            Log.d(TAG, "initTabsMap: " + string);
            tabs.put(count++, fragment);
        }
    }

    private void initTabLayout(Map<Integer, FragmentAbstract> tabs) {
        Log.d(TAG, "initTabLayout: " + tabs.size());
        // With a single category, or none, the tab strip is hidden and only the pager content
        // shows.
        if (tabs.size() <= 1) {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.setVisibility(View.GONE);
        }
    }
}
