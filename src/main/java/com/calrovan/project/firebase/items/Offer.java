/*
 * Plain data holder for one offer read from the Firebase Realtime Database, with name, image and
 * download URLs, category, rating and priority; stored keys it lacks are ignored.
 */
package com.calrovan.project.firebase.items;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Offer {
    private String name, imageUrl, downloadUrl, category;
    /**
     * Boxed so that a record without a rating or priority leaves null rather than 0; the full
     * constructor boxes its int priority.
     */
    private Integer rating, priority;

    public Offer() {
    }

    public Offer(String name, String imageUrl, Integer rating, String downloadUrl, int priority, String category) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.rating = rating;
        this.downloadUrl = downloadUrl;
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
