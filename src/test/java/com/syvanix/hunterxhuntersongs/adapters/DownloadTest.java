/*
 * Tests the download and ringtone actions in a music row's menu. Once the write permission is
 * granted, the file at the song's local path should hold the exact served bytes, and the download
 * entry should disappear. A refused permission should give a toast and no file. A failed request
 * should leave no file and keep the entry. The ringtone action should use the local file, or first
 * download the song after a confirming dialog. song reads the shared static song list, and
 * servedBytes reads the stub file that the song's URL points to.
 */
package com.syvanix.hunterxhuntersongs.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.syvanix.hunterxhuntersongs.AppTestCase;
import com.syvanix.hunterxhuntersongs.R;
import com.syvanix.hunterxhuntersongs.models.Music;
import com.syvanix.hunterxhuntersongs.services.BackgroundAudioService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class DownloadTest extends AppTestCase {

    private Music song(int position) {
        return BackgroundAudioService.listOfMusics.get(position);
    }

    private byte[] servedBytes(Music music) throws Exception {
        // The served copy lives under stubs/www at the path of the song's URL.
        return Files.readAllBytes(new File("stubs/www" + new URL(music.getUrl()).getPath()).toPath());
    }

    @Test
    public void downloadSavesTheSongOnceThePermissionIsGranted() throws Exception {
        menuAction(0, R.id.action_download);
        answerPermission(true);
        // The download entry is hidden once the download has finished, so waiting on it waits for
        // the file.
        waitUntil(() -> !row(0).mToolbar.getMenu().findItem(R.id.action_download).isVisible());

        assertArrayEquals(servedBytes(song(0)), Files.readAllBytes(new File(song(0).getPath()).toPath()));
        // The icon entry is hidden for a downloaded song; invoking it anyway must report that the
        // song is already downloaded and not fetch it again.
        assertFalse(row(0).mToolbar.getMenu().findItem(R.id.action_download_icon).isVisible());
        menuAction(0, R.id.action_download_icon);
        assertEquals(activity.getString(R.string.music_already_downloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionGivesItsToastAndNoFileAndIsAskedAgain() throws Exception {
        menuAction(0, R.id.action_download);
        answerPermission(false);

        assertEquals(activity.getString(R.string.write_external_storage_denied), ShadowToast.getTextOfLatestToast());
        // A refusal must not leave a partial or empty file behind.
        assertFalse(new File(song(0).getPath()).exists());

        // Once refused, Android has Dexter show a rationale before it asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        menuAction(0, R.id.action_download);
        answerPermission(true);
        // A second request must still reach the download once the permission is granted.
        waitUntil(() -> new File(song(0).getPath()).exists());
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        // Changes song 3's URL to a path with no stub file, so the request fails.
        song(3).setUrl(song(3).getUrl().replace("song4", "missing"));
        menuAction(3, R.id.action_download);
        answerPermission(true);
        // Waits for the progress dialog to close, which is when the failed download has ended.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(new File(song(3).getPath()).exists());
        // The song is still offered for download after the failure.
        assertTrue(row(3).mToolbar.getMenu().findItem(R.id.action_download).isVisible());
    }

    private byte[] ringtone() throws Exception {
        // Reads the bytes behind the default ringtone URI, so the check covers content and not
        // only a URI.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (InputStream input = app.getContentResolver().openInputStream(uri)) {
            return input.readAllBytes();
        }
    }

    @Test
    public void ringtoneIsTheDownloadedSongOrOneDownloadedFirst() throws Exception {
        // Writes song 1's served bytes straight to its local path, so it counts as downloaded and
        // no dialog or permission is expected.
        new File(Music.storeDir).mkdirs();
        Files.write(new File(song(1).getPath()).toPath(), servedBytes(song(1)));
        menuAction(1, R.id.action_ringtone);
        assertArrayEquals(servedBytes(song(1)), ringtone());

        menuAction(2, R.id.action_ringtone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click before the permission is answered.
        shadowOf(Looper.getMainLooper()).idle();
        answerPermission(true);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The song must be saved locally as well as set as the ringtone.
        assertArrayEquals(servedBytes(song(2)), Files.readAllBytes(new File(song(2).getPath()).toPath()));
        assertArrayEquals(servedBytes(song(2)), ringtone());
    }
}
