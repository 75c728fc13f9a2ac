/*
 * Plain data holder for one downloadable entry read from the Firebase Realtime Database: name,
 * description, category, version and two links, all strings. The annotation makes the mapper skip
 * stored keys with no matching property, and the empty constructor is what the mapper uses to
 * create instances.
 */
package com.calrovan.project.firebase.items;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Item {
    private String name, description, category, version, file_link, image_link;
    public Item() {}

    public Item(String name, String description, String category, String version, String file_link, String image_link) {
        this.name = name;
        this.description = description;
        this.category = category;
        this.version = version;
        this.file_link = file_link;
        this.image_link = image_link;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getVersion() {
        return version;
    }

    public String getFile_link() {
        return file_link;
    }

    public String getImage_link() {
        return image_link;
    }
}
