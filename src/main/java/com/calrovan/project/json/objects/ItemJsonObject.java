/*
 * Converts in either direction between an Item and a JSON object with the keys name, description,
 * category, version, file_link and image_link.
 */
package com.calrovan.project.json.objects;

import com.calrovan.project.firebase.items.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemJsonObject {

  private Item item;

  public ItemJsonObject(Item item) {
    this.item = item;
  }

  /**
   * Missing keys give optString's default instead of throwing.
   */
  public ItemJsonObject(JSONObject jsonObject) {
    item = new Item(
        jsonObject.optString("name"),
        jsonObject.optString("description"),
        jsonObject.optString("category"),
        jsonObject.optString("version"),
        jsonObject.optString("file_link"),
        jsonObject.optString("image_link"));
  }

  /**
   * A null getter value leaves its key out, because JSONObject.put with a null value removes that
   * key.
   */
  public JSONObject getJsonObject() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("name", item.getName());
    jsonObject.put("description", item.getDescription());
    jsonObject.put("category", item.getCategory());
    jsonObject.put("version", item.getVersion());
    jsonObject.put("file_link", item.getFile_link());
    jsonObject.put("image_link", item.getImage_link());
    return jsonObject;
  }

  public Item getItem() {
    return item;
  }

}
