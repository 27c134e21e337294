/*
 * Callback receiving the File produced by a download.
 */
package com.syvanix.hunterxhuntersongs.listeners;

import java.io.File;

public interface OnDownloadListener {
    public void onDownloaded(File file);
}
