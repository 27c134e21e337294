/*
 * Tests MusicAdapter rows against the shared state in BackgroundAudioService, its static
 * listOfMusics and player mp. The tests cover row titles, play and pause icons, seekbar and
 * spinner visibility, the foreground notification, the downloads-only filter, re-fetching after
 * failed requests, seeking, share, lyrics and time formatting. play clicks a row and waits for mp
 * to play. download creates empty files at song paths so those songs count as downloaded.
 * showDownloadsOnly clicks a filter and waits for the row count. startedService builds the service
 * from the last start intent, so its foreground notification can be inspected.
 */
package com.syvanix.hunterxhuntersongs.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvanix.hunterxhuntersongs.AppTestCase;
import com.syvanix.hunterxhuntersongs.MainActivity;
import com.syvanix.hunterxhuntersongs.R;
import com.syvanix.hunterxhuntersongs.models.Music;
import com.syvanix.hunterxhuntersongs.services.BackgroundAudioService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class MusicAdapterTest extends AppTestCase {

    private static final String SONGS = "ostkings/hunter/songs/hunter.json";

    private int icon(int position) {
        // Gives the resource id the play/pause drawable was built from, for comparison with
        // R.drawable.play or pause.
        return shadowOf(row(position).mPlayPause.getDrawable()).getCreatedFromResId();
    }

    private void play(int position) {
        row(position).mPlayPause.performClick();
        // Playback starts only once the player is prepared, so the click alone does not mean it is
        // playing.
        waitUntil(() -> BackgroundAudioService.mp.isPlaying());
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < rvMusics().getAdapter().getItemCount(); position++) {
            titles.add(row(position).mToolbar.getTitle().toString());
        }
        return titles;
    }

    private void download(int... songs) throws IOException {
        // createNewFile throws if the folder is missing, so the store folder is created first.
        new File(Music.storeDir).mkdirs();
        for (int song : songs) {
            // An empty file is enough, since the code only checks that a file exists at the song's
            // path.
            new File(BackgroundAudioService.listOfMusics.get(song).getPath()).createNewFile();
        }
    }

    private void showDownloadsOnly(boolean downloadsOnly, int rows) {
        activity.findViewById(downloadsOnly ? R.id.downloads_only : R.id.all_songs).performClick();
        // Waits until the adapter has exactly the expected number of rows, so the next step reads
        // the filtered list.
        waitUntil(() -> rvMusics().getAdapter().getItemCount() == rows);
    }

    private BackgroundAudioService startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Runs onStartCommand with flags 0 and start id 1, so the service posts its foreground
        // notification.
        return Robolectric.buildService(BackgroundAudioService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void rowsAreTheServedSongs() throws Exception {
        List<String> names = new ArrayList<>();
        for (Music music : served(SONGS, Music[].class)) {
            names.add(music.getName());
        }
        assertEquals(names, rowTitles());
    }

    @Test
    public void playPauseResumeAndSwitchSongs() throws Exception {
        row(0).mPlayPause.performClick();
        // While the song loads, the row shows the spinner and hides the seekbar.
        waitUntil(() -> row(0).mProgressBar.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(0).mSeekbar.getVisibility());

        waitUntil(() -> BackgroundAudioService.mp.isPlaying());
        waitUntil(() -> row(0).mSeekbar.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.pause, icon(0));
        // The seekbar's maximum is the song's length in milliseconds.
        assertEquals(SONG_MILLIS, row(0).mSeekbar.getMax());
        assertEquals(View.GONE, row(0).mProgressBar.getVisibility());

        // Clicking the playing row again pauses it.
        row(0).mPlayPause.performClick();
        assertFalse(BackgroundAudioService.mp.isPlaying());
        assertEquals(R.drawable.play, icon(0));
        play(0);
        assertEquals(R.drawable.pause, icon(0));

        play(1);
        // Switching to row 1 loads song 1's URL and resets row 0 to the play icon.
        assertEquals(DataSource.toDataSource(BackgroundAudioService.listOfMusics.get(1).getUrl()),
                shadowOf(BackgroundAudioService.mp).getDataSource());
        assertEquals(R.drawable.play, icon(0));
        assertEquals(R.drawable.pause, icon(1));

        // Advancing the clock by the song's length lets playback finish, after which the icon
        // returns to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MILLIS));
        waitUntil(() -> icon(1) == R.drawable.play);
    }

    @Test
    public void notificationNamesThePlayingSongAlsoWithTheFilterOn() throws Exception {
        // With songs 1 and 3 downloaded, the filtered list has two rows, and row 0 is song 1.
        download(1, 3);
        showDownloadsOnly(true, 2);
        play(0);

        Notification notification = shadowOf(startedService()).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        // The text names song 1, which shows that filtered row 0 maps to the full list's song 1.
        assertEquals(BackgroundAudioService.listOfMusics.get(1).getName(),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // A channel of importance none would block the notification.
        assertEquals(NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getImportance());

        // Pausing stops the service, so the notification goes away.
        row(0).mPlayPause.performClick();
        assertEquals(BackgroundAudioService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void rebindingKeepsOneProgressLoopPerRow() {
        // Counts queued main-thread messages before rebinding; the same count afterwards means
        // rebinding replaced each row's progress callback and did not add one.
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int messages = queue.internalGetSize();
        for (int i = 0; i < 5; i++) {
            rvMusics().getAdapter().notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(messages, queue.internalGetSize());
    }

    @Test
    public void songsAreAskedForAgainAfterAFailedRequest() throws Exception {
        int songs = served(SONGS, Music[].class).length;
        // The first failure is an HTTP 500, and the second drops the connection before any
        // response.
        for (MockResponse failure : new MockResponse[]{new MockResponse().setResponseCode(500),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)}) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return failure;
                }
            });
            // Clearing the static list makes the new activity fetch the songs again.
            BackgroundAudioService.listOfMusics = null;
            MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
            // After the failure, the list must stay null.
            waitUntil(() -> BackgroundAudioService.listOfMusics == null);
            // Using the filter with no list loaded must not crash.
            failed.findViewById(R.id.downloads_only).performClick();

            // Restores the normal dispatcher so the next activity's request succeeds.
            server.setDispatcher(files);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The adapter may be null until the songs arrive, hence the null check.
            waitUntil(() -> rvMusics().getAdapter() != null && rvMusics().getAdapter().getItemCount() == songs);
        }
    }

    @Test
    public void movingTheSeekbarSeeksThePlayer() throws Exception {
        play(0);
        SeekBar seekbar = row(0).mSeekbar;
        // Before layout the width is 0, and a touch position would mean nothing.
        waitUntil(() -> seekbar.getWidth() > 0);
        // Touching at half the width should seek to about half the song.
        float middle = seekbar.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle, 0, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, middle, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The allowed error is 5% of the length; for example, a 10000 ms song passes between 4500
        // and 5500.
        assertEquals(SONG_MILLIS / 2, BackgroundAudioService.mp.getCurrentPosition(), SONG_MILLIS / 20);
    }

    @Test
    public void downloadsOnlyShowsTheDownloadedSongs() throws Exception {
        download(0, 2);
        // Titles before filtering, to compare against after the filter is toggled.
        List<String> all = rowTitles();

        showDownloadsOnly(true, 2);
        // Filtered rows keep the full list's order, showing songs 0 and 2.
        assertEquals(List.of(all.get(0), all.get(2)), rowTitles());

        showDownloadsOnly(false, all.size());
        assertEquals(all, rowTitles());
        // The row that showed a downloaded song shows the Download entry for one that is not.
        assertTrue(row(1).mToolbar.getMenu().findItem(R.id.action_download).isVisible());
    }

    @Test
    public void shareSendsTheSongsShareText() throws Exception {
        menuAction(0, R.id.action_share);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the share_music string formatted with the song's name and the package
        // name.
        assertEquals(activity.getString(R.string.share_music, BackgroundAudioService.listOfMusics.get(0).getName(),
                activity.getPackageName()), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lyricsActionShowsTheSongsLyrics() throws Exception {
        menuAction(2, R.id.action_lyrics);

        Music music = BackgroundAudioService.listOfMusics.get(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title is the lyrics label, a space and the song's name.
        assertEquals(activity.getString(R.string.lyrics) + " " + music.getName(),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The message is the lyrics HTML rendered as plain text.
        assertEquals(Html.fromHtml(music.getLyrics()).toString(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void timeStringIsHoursMinutesSeconds() {
        MusicAdapter adapter = (MusicAdapter) rvMusics().getAdapter();
        assertEquals("00:00:00", adapter.getTimeString(0));
        // Milliseconds are dropped: 59999 ms is 59 s.
        assertEquals("00:00:59", adapter.getTimeString(59999));
        // 3723000 ms is 3723 s, which is 1 h, 2 min and 3 s.
        assertEquals("01:02:03", adapter.getTimeString(3723000));
    }

    @Test
    public void completionBeforeThePlayerIsPreparedKeepsTheService() throws Exception {
        // The click starts loading, but the player is not prepared yet.
        row(0).mPlayPause.performClick();
        shadowOf(BackgroundAudioService.mp).invokeCompletionListener();
        // An early completion must not stop the service.
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
