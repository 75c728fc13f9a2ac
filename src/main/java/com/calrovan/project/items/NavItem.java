/*
 * Holds one navigation drawer entry: a title, an icon resource id, a type code, an optional
 * fragment class with its data string and settings string, and a visibility flag. The shorter
 * constructors leave fragment, data and settings null and visibility false, and getNavItem builds
 * a fresh instance from the current getter values.
 */
package com.calrovan.project.items;

import android.support.v4.app.Fragment;

/**
 * A class for storing the navigation item.
 */
public class NavItem {
  /**
   * Type codes passed as the type argument and returned by getType.
   */
  public static int ITEM = 1;
  public static int SECTION = 2;
  public static int EXTRA = 3;
  public static int TOP = 4;
  private String title;
  private Class<? extends Fragment> mFragment;
  private String mData;
  private String mSettings;
  private int mDrawableResource;
  private int mType;
  private boolean visible;

  public NavItem(String title, int drawable, int type, Class<? extends Fragment> fragment, String data, boolean visible) {
    this.title = title;
    this.mDrawableResource = drawable;
    this.mFragment = fragment;
    this.mData = data;
    this.mType = type;
    this.visible = visible;
  }

  /**
   * Same as the six-argument form, then adds the settings string, which every other constructor
   * leaves null.
   */
  public NavItem(String title, int drawable, int type, Class<? extends Fragment> fragment, String data, boolean visible, String settings) {
    this(title, drawable, type, fragment, data, visible);
    this.mSettings = settings;
  }

  public NavItem(String title, int drawable, int type) {
    this.title = title;
    this.mDrawableResource = drawable;
    this.mType = type;
  }

  public NavItem(String title, int type) {
    this.title = title;
    this.mType = type;
  }

  /**
   * Returns a new NavItem with the same field values; the fragment class and the strings are the
   * same references, not copies.
   */
  public NavItem getNavItem() {
    return new NavItem(getTitle(), getmDrawableInt(), getType(), getFragment(), getData(), isVisible(), getmSettings());
  }

  public String getTitle() {
    return title;
  }

  public int getmDrawableInt() {
    return mDrawableResource;
  }

  public Class<? extends Fragment> getFragment() {
    return mFragment;
  }

  public String getData() {
    return mData;
  }

  public String getmSettings() {
    return mSettings;
  }

  public void setmSettings(String settings) {
    this.mSettings = settings;
  }

  public int getType() {
    return mType;
  }

  public boolean isVisible() {
    return visible;
  }
}
