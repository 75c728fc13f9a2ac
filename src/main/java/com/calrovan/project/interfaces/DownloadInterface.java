package com.calrovan.project.interfaces;

import java.io.File;

/**
 * Called on the UI thread once a download or a save has ended.
 */
public interface DownloadInterface {
  void downloadComplete(File file, boolean success);
}
