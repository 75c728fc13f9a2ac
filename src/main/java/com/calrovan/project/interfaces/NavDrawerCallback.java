package com.calrovan.project.interfaces;

import com.calrovan.project.items.NavItem;

/**
 * Called when a Navigation Drawer Item is selected.
 */
public interface NavDrawerCallback {
  /**
   * Passes both the position and the item, so receivers need not look the item up.
   */
  void onNavigationDrawerItemSelected(int position, NavItem item);
}
