/*
 * Read-only holder for one offered app: name, image URL, rating, download URL, priority and
 * category, set once in the constructor and exposed only through getters.
 */
package com.calrovan.project.items;

public class OfferItem {

  private static final String TAG = "Offer";

  private String category;
  private String name;
  private Integer rating;
  private String imageUrl;
  private String downloadUrl;
  private Integer priority;

  public OfferItem(String name,
                   String imageUrl,
                   Integer rating,
                   String downloadUrl,
                   int priority,
                   String category) {
    this.name = name;
    this.imageUrl = imageUrl;
    this.rating = rating;
    this.downloadUrl = downloadUrl;
    // The int priority is boxed into the Integer field, so getPriority never returns null, while
    // rating is null whenever null is passed in.
    this.priority = priority;
    this.category = category;
  }

  public String getName() {
    return name;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public Integer getRating() {
    return rating;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public Integer getPriority() {
    return priority;
  }

  public String getCategory() {
    return category;
  }
}
