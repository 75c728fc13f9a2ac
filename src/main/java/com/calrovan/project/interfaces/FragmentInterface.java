/*
 * Declares a callback for asking the host to open the fragment described by a NavItem.
 */
package com.calrovan.project.interfaces;

import com.calrovan.project.items.NavItem;

public interface FragmentInterface {
  void openNavigationFragment(NavItem navItem);
}
