/*
 * Loads wall posts from the VK API page by page, driven by a JSON config in the fragment
 * arguments. onCreateView sets up the list and its scroll listener, reads the owner id, page size
 * and tag from the config, and fires the first request. Scrolling near the end of the list fires
 * further requests. Each response is parsed on a background AsyncTask that checks post texts for
 * the tag. A loading flag, the running offset and a static progress dialog are shared between the
 * request callbacks, the parse task and the scroll listener.
 */
package com.calrovan.project.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrovan.project.R;
import com.calrovan.project.activity.ActivityMain;
import com.calrovan.project.elements.Element;
import com.calrovan.project.util.ProgressDialogManager;
import com.calrovan.project.util.TimerManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class FragmentVk extends FragmentAbstract {

    private static final String TAG = "FragmentVk";

    private RequestQueue queue;

    /**
     * count is the page size sent to wall.get; offset is the index of the first post of the next
     * page.
     */
    private int count;
    private int offset;
    private String owner, tagPosts;

    private View rootView;

    /**
     * Static, so the parse task reaches it by class name; each request replaces it with a new
     * dialog.
     */
    private static ProgressDialogManager progressDialog;

    private TimerManager timerManager = new TimerManager();

    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_vk, container, false);
        setHasOptionsMenu(true);

        initRecyclerView();

        queue = Volley.newRequestQueue(getContext());

        // Only the first string of the FRAGMENT_DATA array is used, read as a JSON object with id,
        // count_posts and tag_posts keys.
        String data = getArguments().getStringArray(ActivityMain.FRAGMENT_DATA)[0];
        getJsonData(data);

        return rootView;
    }

    private void getJsonData(String data) {
        Log.d(TAG, "getJsonData: " + data);
        try {
            JSONObject json = new JSONObject(data);
            // optString and optInt give empty or zero defaults for missing keys instead of
            // throwing.
            owner = json.optString("id");
            count = json.optInt("count_posts");
            tagPosts = json.optString("tag_posts");

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // In finally, so the first request is sent even when the config is not valid JSON,
            // with the fields left at their defaults.
            getJsonVK();
        }

    }

    private void getJsonVK() {
        // The timer starts on every call, including calls the loading flag then turns away.
        timerManager.startTimer();
        // Scroll callbacks call this repeatedly; the flag lets only one request through until a
        // parsed page or a failed request clears it.
        if (!isLoading) {
            isLoading = true;
            progressDialog = new ProgressDialogManager(getContext());
            progressDialog.showProgressDialog();
            Log.d(TAG, "Post: count " + count);
            double version = 5.53;
            String baseUrl = "https://api.vk.com/method/wall.get?";
            String param = "owner_id=" + owner + "&offset=" + offset + "&count=" + count + "&v=" + version;
            // The offset advances when the request is built, not when it succeeds. With count 20,
            // the first request asks for offset 0 and the next for offset 20, even if the first
            // one fails.
            offset += count;
            String url = baseUrl + param;

            Log.d(TAG, "getJsonVK: " + url);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    timerManager.stopTimer("getJsonVK");
                    Log.d(TAG, "getJsonVK: " + response);
                    // Parsing runs off the main thread; the task's onPostExecute dismisses the
                    // dialog.
                    JsonParseTask task = new JsonParseTask(getContext());
                    task.execute(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "getJsonVK Error", error);
                    // A failed request lets the next scroll try again.
                    isLoading = false;
                    progressDialog.dismissProgressDialog();
                }
            });
            queue.add(request);
        }
    }

    public class JsonParseTask extends AsyncTask<String, String, List<Element>> {

        Context context;

        public JsonParseTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute");
        }

        @Override
        protected List<Element> doInBackground(String... params) {
            List<Element> data = new ArrayList<>();
            // A missing response or items entry leaves the list empty; a JSONException stops the
            // walk and returns what was built so far.
            try {
                JSONObject json = new JSONObject(params[0]);
                Log.d(TAG, "doInBackground: data " + json.toString());
                JSONObject response = json.optJSONObject("response");
                if (response != null) {
                    Log.d(TAG, "doInBackground: response " + response.toString());
                    JSONArray items = response.optJSONArray("items");
                    if (items != null) {
                        Log.d(TAG, "doInBackground: items " + items.toString());
                        for (int i = 0; i != items.length(); i++) {
                            JSONObject item = (JSONObject) items.get(i);
                            Log.d(TAG, "doInBackground: item " + item.toString());

                            // Matching posts are not collected into the list
                            if (!item.isNull("text") && item.optString("text").contains(tagPosts)) {
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return data;
        }

        @Override
        protected void onPostExecute(List<Element> result) {
            // The flag is cleared only for a non-empty result, so an empty page keeps later scroll
            // calls from requesting again. The dialog is dismissed in either case.
            if (result != null && !result.isEmpty()) {
                isLoading = false;
            }
            FragmentVk.progressDialog.dismissProgressDialog();
        }
    }

    public void initRecyclerView() {
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycleView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load more posts when the list is scrolled close to its end
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = llm.findLastVisibleItemPosition();

                // Fires when the last visible row is within three of the end. With 10 items, a
                // last visible position of 7 or more triggers a request, and the loading flag
                // absorbs the repeats while one is running.
                if (position >= llm.getItemCount() - 3) {
                    getJsonVK();
                }

            }
        });

    }
}
