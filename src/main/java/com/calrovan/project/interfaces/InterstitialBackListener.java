/*
 * Abstract listener whose single hook, onCallMethod, does nothing unless a subclass overrides it.
 */
package com.calrovan.project.interfaces;

public abstract class InterstitialBackListener {
  public void onCallMethod() {
  }
}
