/*
 * Loads configuration JSON from bundled assets, plain URL downloads or Volley requests, and
 * appends navigation items and offers to shared lists in Variables. A caller registers a
 * CallbackJson, then passes a JSONObject to getJsonMainData or getJsonOffers, which fill Variables
 * and fire the callback when done. getRemoteJson hands successful responses to the caller's
 * listener and fires the callback only on failure. The static URL helpers block the calling
 * thread, report failures to FirebaseCrash and return null instead of throwing.
 */
package com.calrovan.project.json;

import android.content.Context;
import android.util.Log;

import com.calrovan.project.R;
import com.calrovan.project.fragment.FragmentCustom;
import com.calrovan.project.fragment.FragmentCustomArray;
import com.calrovan.project.items.NavItem;
import com.calrovan.project.firebase.items.Offer;
import com.calrovan.project.util.Variables;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import unnamed.StreamUtils;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

public class JsonDataParser {

  private static final String TAG = "RemoteController";
  /**
   * Optional; each place that fires it checks for null first, so parsing also works without one.
   */
  private CallbackJson callbackJson;
  private Context context;
  private RequestQueue queue;

  public JsonDataParser(Context context) {
    this.context = context;
    // One Volley queue per parser, reused by every getRemoteJson call.
    queue = Volley.newRequestQueue(context);
  }

  public void registerCallback(CallbackJson callback) {
    this.callbackJson = callback;
  }

  /**
   * Reads the whole asset into a buffer sized by available(), decodes it with the platform default
   * charset and parses it; any read or parse error is printed and null is returned.
   */
  public JSONObject getJsonObjectFromStorage(String assetPath) {
    JSONObject jsonDataObject = null;
    try {
      InputStream is = context.getAssets().open(assetPath);
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      String jsonData = new String(buffer);
      Log.d(TAG, "getJsonObjectFromStorage: " + assetPath);
      jsonDataObject = new JSONObject(jsonData);
    } catch (JSONException | IOException e) {
      e.printStackTrace();
    }
    return jsonDataObject;
  }

  /**
   * Static counterpart of getJsonObjectFromStorage for a top-level array, so the context must be
   * passed in.
   */
  public static JSONArray getJsonArrayFromStorage(Context context, String assetPath) {
    JSONArray jsonArray = null;
    try {
      InputStream is = context.getAssets().open(assetPath);
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      String jsonData = new String(buffer);
      Log.d(TAG, "getJsonArrayFromStorage: " + assetPath);
      jsonArray = new JSONArray(jsonData);
    } catch (JSONException | IOException e) {
      e.printStackTrace();
    }
    return jsonArray;
  }

  public void getJsonMainData(final JSONObject jsonObject) throws JSONException {
    // Without navigation_items nothing is added, but the callback at the end still runs.
    if (!jsonObject.isNull("navigation_items")) {
      JSONArray jsonArray = jsonObject.getJSONArray("navigation_items");
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject object = (JSONObject) jsonArray.get(i);
        int iconId;
        if (object.isNull("icon")) {
          // Entries without an icon key get the default drawer icon; a name that matches no
          // drawable gives resource id 0 from getIdentifier.
          iconId = R.drawable.ic_drawer_item;
        } else {
          iconId = context.getResources()
              .getIdentifier(
                  object.optString("icon"),
                  "drawable",
                  context.getPackageName());
        }
        if (!object.isNull("fragment")) {
          String fragmentClass = object.optString("fragment");
          // Element data comes from the first key present, checked in the order assets, elements,
          // storage; storage is downloaded synchronously on this thread.
          if (fragmentClass.equals("FragmentCustom")) {
            JSONArray jsonArrayFragment = null;
            if (!object.isNull("assets")) {
              jsonArrayFragment = getJsonArrayFromStorage(
                  context, object.optString("assets"));
            } else if (!object.isNull("elements")) {
              jsonArrayFragment = object.getJSONArray("elements");
            } else if (!object.isNull("storage")) {
              jsonArrayFragment = JsonDataParser.getJSONArrayFromUrl(object.optString("storage"));
            }
            // navName stays empty if the title string resource is missing, and the failure is
            // reported instead of ending the loop.
            String navName = "";
            try {
              navName = context.getString(
                  context.getResources()
                      .getIdentifier(
                          object.optString("title"),
                          "string",
                          context.getPackageName()));
            } catch (Exception ex) {
              FirebaseCrash.report(ex);
            }
            // An item is added only when an element array was found, and it stores the array's
            // string form as its data; missing visible and settings keys fall back to the
            // optBoolean and optString defaults.
            if (jsonArrayFragment != null) {
              Log.d(TAG, "getJsonMainData: " + navName);
              NavItem navItem = new NavItem(navName, iconId,
                  NavItem.ITEM,
                  FragmentCustom.class,
                  jsonArrayFragment.toString(),
                  object.optBoolean("visible"),
                  object.optString("settings"));
              Variables.navItemList.add(navItem);
              Variables.navItemMap.put(navItem.getTitle(), navItem);
            }
          }
          // Here the child value is stored as is, and the title lookup is not guarded, so an
          // unknown title throws out of the method and skips the remaining entries and the
          // callback.
          if (fragmentClass.equals("FragmentCustomArray")) {
            NavItem navItem = new NavItem(
                context.getString(
                    context.getResources()
                        .getIdentifier(
                            object.optString("title"),
                            "string",
                            context.getPackageName())),
                iconId,
                NavItem.ITEM,
                FragmentCustomArray.class,
                object.optString("child"),
                object.optBoolean("visible"),
                object.optString("settings"));
            Variables.navItemList.add(navItem);
            Variables.navItemMap.put(navItem.getTitle(), navItem);
          }
        }
      }
    }
    // Fires once, after the whole array has been processed.
    if (callbackJson != null) {
      callbackJson.callingBack();
    }
  }

  /**
   * Adds each app to Variables.offerItemList. The apps key is required. If it is missing,
   * JSONException is thrown before the callback runs.
   */
  public void getJsonOffers(JSONObject jsonObject) throws JSONException {
    JSONArray jsonArray = jsonObject.getJSONArray("apps");
    for (int i = 0; i < jsonArray.length(); i++) {
      // Each entry must be a JSON object; missing fields come back as 0 for the ints and as
      // optString's default for the strings.
      JSONObject tempObject = (JSONObject) jsonArray.get(i);
      Variables.offerItemList.add(new Offer(
          tempObject.optString("app_name"),
          tempObject.optString("app_url_icon"),
          tempObject.optInt("app_rating"),
          tempObject.optString("app_download_link"),
          tempObject.optInt("app_priority"),
          tempObject.optString("app_category")));
    }
    if (callbackJson != null) {
      callbackJson.callingBack();
    }
  }

  /**
   * Success goes only to the given listener and failure only to the registered callback, so the
   * callback alone does not show whether the request worked.
   */
  public void getRemoteJson(String url, final Response.Listener<String> listener) {
    StringRequest stringRequest = new StringRequest(
        Request.Method.GET,
        url,
        listener,
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (callbackJson != null) {
              callbackJson.callingBack();
            }
          }
        });
    // Volley runs the request on its own threads and delivers the result later on the main thread.
    queue.add(stringRequest);
  }

  /**
   * Reads the full response body as a string, or returns null after reporting an IOException.
   */
  private static String getDataFromUrl(String url) {
    Log.v("INFO", "Requesting: " + url);
    String jsonString = null;
    try {
      URL jsonUrl = new URL(url);
      URLConnection urlConnection = jsonUrl.openConnection();
      InputStream inputStream = urlConnection.getInputStream();
      jsonString = StreamUtils.readStream(inputStream);
    } catch (IOException e) {
      FirebaseCrash.report(e);
    }
    return jsonString;
  }

  public static JSONObject getJSONObjectFromUrl(String url) {
    JSONObject jsonObject = null;
    String jsonString = getDataFromUrl(url);
    try {
      Log.d(TAG, "getJSONObjectFromUrl: " + jsonString);
      // Catching Exception also covers a null string from a failed download, so the result is null
      // rather than a thrown exception.
      jsonObject = new JSONObject(jsonString);
    } catch (Exception e) {
      FirebaseCrash.report(e);
    }
    return jsonObject;
  }

  public static JSONArray getJSONArrayFromUrl(String url) {
    JSONArray jsonArray = null;
    String jsonString = getDataFromUrl(url);
    try {
      Log.d(TAG, "getJSONArrayFromUrl: " + jsonString);
      // Same handling as getJSONObjectFromUrl, for a top-level array.
      jsonArray = new JSONArray(jsonString);
    } catch (Exception e) {
      FirebaseCrash.report(e);
    }
    return jsonArray;
  }

  /**
   * Signals that a parse has finished, or that a getRemoteJson request failed.
   */
  public interface CallbackJson {
    void callingBack();
  }

}
