/*
 * Song entry read from the songs JSON, carrying playback flags that the list and player code set,
 * and a local file path made from the URL's last path segment inside a shared folder.
 */
package com.syvanix.hunterxhuntersongs.models;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class Music {

    private String name;
    private String url;
    private String lyrics;

    /**
     * Computed once when the class loads, from the external storage root.
     */
    public static String storeDir = Environment.getExternalStorageDirectory().toString() + "/hunter_music";

    /**
     * Starts true, so a song not yet played shows as paused.
     */
    private boolean isPaused = true;

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    private boolean isPlaying = false;
    private boolean isPreparing = false;

    /**
     * A null path from getPath makes the File constructor throw, which is caught and reported as
     * not downloaded.
     */
    public boolean isDownloaded(Context context) {
        try {

            File file = new File(getPath());
            return file.exists();
        } catch (Exception e) {
            return false;
        }

    }

    public String getSourceURI(Context context) {
        return getUrl().trim();
    }

    public String getPath() {
        try {
            URL url = new URL(getUrl());
            String fileName = url.getPath();

            fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
            return storeDir + "/" + fileName;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;


    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }


    public boolean isPreparing() {
        return isPreparing;
    }

    public void setPreparing(boolean preparing) {
        isPreparing = preparing;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
