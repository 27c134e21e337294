/*
 * onPreExecute shows a dialog on the main thread. doInBackground creates the store folder,
 * requests the song's URL and streams the body into the song's path with Utils.copy. It returns
 * the file, or null on failure. onPostExecute closes the dialog and hands only a non-null file on.
 */
package com.syvanix.hunterxhuntersongs.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syvanix.hunterxhuntersongs.R;
import com.syvanix.hunterxhuntersongs.listeners.OnDownloadListener;
import com.syvanix.hunterxhuntersongs.models.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a song's file to music.getPath() behind a progress dialog, then hands the file to the
 * listener on the main thread. A failed download leaves no file and does not call the listener.
 */
public class DownloadMusicAsync extends AsyncTask<Void, Void, File> {
    private Context mContext;
    private Music mMusic;
    private OnDownloadListener mOnDownloadListener;
    /**
     * Created only in onPreExecute, which AsyncTask runs before doInBackground, so onPostExecute
     * can always dismiss it.
     */
    private ProgressDialog mProgressDialog;

    public DownloadMusicAsync(Context context, Music music, OnDownloadListener onDownloadListener) {
        mContext = context;
        mMusic = music;
        mOnDownloadListener = onDownloadListener;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(R.string.download);
        mProgressDialog.setMessage(mMusic.getName());
        // The user cannot close the dialog while the download runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected File doInBackground(Void... voids) {
        // Built outside the try so that the catch can delete it.
        File file = new File(mMusic.getPath());
        try {
            new File(Music.storeDir).mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(mMusic.getUrl()).openConnection();
            // Any status but 200 returns before the output file is opened, so nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Both streams close even when the copy throws, which lets the catch delete the file.
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(file)) {
                Utils.copy(input, output);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file would count as downloaded.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        mProgressDialog.dismiss();
        if (file != null) {
            mOnDownloadListener.onDownloaded(file);
        }
    }
}
